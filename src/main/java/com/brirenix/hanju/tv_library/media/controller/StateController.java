/*
 * A touch overlay for a video player that shows at most one layer at a time (loading spinner,
 * error panel, volume, seek or slider text), chosen by an integer state code. The layout is
 * inflated into the view itself once inflation finishes, and then the child views are looked up.
 * setState hides the layer of the old code before showing the new one. The show and set methods
 * only change a layer's content, so callers must also pick the state that makes the layer visible.
 * Retry and back clicks on the error panel go to a SourceListener, and touches are swallowed while
 * loading or in error.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.tv_library.R;
import com.brirenix.hanju.tv_library.media.player.SourceListener;

public class StateController extends RelativeLayout {


    private ImageView seekIcon;
    private TextView seekText;

    private ImageView loadingIcon;
    private TextView loadingHint;

    private ImageView soundIcon;
    private TextView soundText;

    private RelativeLayout seekLayout;
    private RelativeLayout errorLayout;
    private LinearLayout loadingLayout;
    private RelativeLayout soundLayout;
    private TextView sliderText;

    // 0 loading, 1 error, 2 sound, 4 seek, 5 slider, -1 none
    private int state = -1;
    /**
     * Read only by onTouchEvent: while the state is loading, a true value lets touches pass on to
     * the normal handling.
     */
    private boolean buffering = false;

    private TextView errorInfo ;
    private TextView replayText;

    /**
     * Stays null until setCallback runs, so both click handlers check it first.
     */
    SourceListener callback;

    public StateController(Context context) {
        super(context);
    }

    public StateController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the inflated children to this view, so initViews can only find them after this
        // call.
        LayoutInflater.from(getContext()).inflate(R.layout.video_state_controller, this);
        initViews();
    }

    private void initViews() {
        seekLayout = (RelativeLayout) findViewById(R.id.small_video_layout_seek_rl);
        seekText = (TextView) findViewById(R.id.small_video_layout_seek_tv);
        seekIcon = (ImageView) findViewById(R.id.small_video_layout_seek_iv);

        loadingLayout = (LinearLayout) findViewById(R.id.small_video_layout_loading_rl);

        loadingIcon = (ImageView) findViewById(R.id.small_video_layout_loading_iv);
        loadingHint = (TextView) findViewById(R.id.small_video_layout_loading_hint_tv);

        soundLayout = (RelativeLayout) findViewById(R.id.small_video_layout_sound_rl);
        soundText = (TextView) findViewById(R.id.small_video_layout_sound_tv);
        soundIcon = (ImageView) findViewById(R.id.small_video_layout_sound_iv);

        sliderText = (TextView) findViewById(R.id.small_video_layout_slider_tv);

        errorLayout = (RelativeLayout) findViewById(R.id.small_video_layout_error_rl);
        errorInfo = (TextView) findViewById(R.id.small_video_layout_error_info_tv);
        replayText = (TextView) findViewById(R.id.small_video_layout_replay_tv);
        findViewById(R.id.small_video_layout_replay_iv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) callback.onRetryClick();
            }
        });

        findViewById(R.id.small_video_layout_error_back_rl).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) callback.onBackClick();
            }
        });

        // The spinner turns about its own centre once per second, with a linear interpolator and
        // infinite repeat, from the moment the views are set up.
        RotateAnimation animation = getRotateAnimation();
        loadingIcon.setAnimation(animation);
        animation.startNow();
    }

    public void setCallback(SourceListener callback) {
        this.callback = callback;
    }

    /**
     * Setting the current code again does nothing, so each layer is toggled only when the code
     * really changes.
     */
    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        //hide the old state's layer
        setLayerVisible(this.state, false);
        // The field must change between the two calls, because the hide uses the old code and the
        // show uses the new one.
        this.state = state;
        setLayerVisible(this.state, true);
    }

    /**
     * Codes 0, 1 and 6 count as busy; 6 has no layer in setLayerVisible, so it is busy with
     * nothing shown.
     */
    public boolean isBusy() {
        return (state == 0 || state == 6 || state == 1);
    }

    public boolean isError(){
        return state == 1;
    }

    /**
     * Changes only the icon and text; the seek layer shows only after setState(4).
     */
    public void showSeek(boolean forward, String text) {
        seekIcon.setImageResource(forward ? R.drawable.play_gesture_forward : R.drawable.play_gesture_rewind);
        seekText.setText(text);
    }

    public void showVolume(boolean up, String text) {
        soundIcon.setImageResource(up ? R.drawable.play_gesture_volume : R.drawable.play_gesture_volume_no);
        soundText.setText(text);
    }


    public void setCenterPlay(boolean b) {
    }

    public void setSliderViews(String status) {
        sliderText.setText(status);
    }

    /**
     * Clears only if the given code is still current, so an outdated reset cannot hide a layer
     * that took over since.
     */
    public void resetStateIfMatch(int state){
        if(this.state == state){
            setState(-1);
        }
    }

    /**
     * Drops the volume or seek overlay (codes 2 and 4) and code 3; loading and error stay.
     */
    public void resetLoadingState() {
        if(state == 4 || state == 2 || state == 3)
        setState(-1);
    }
    /**
     * Clears loading, error and code 6 but leaves any gesture overlay showing.
     */
    public void resetPlayingState() {
        if(state == 0 || state == 1 || state == 6)
        setState(-1);
    }

    /**
     * Uses INVISIBLE, so hidden layers keep their layout space; codes with no case, such as -1, 3
     * and 6, change nothing.
     */
    private void setLayerVisible(int state, boolean visible) {
       int visibility = (visible? View.VISIBLE: View.INVISIBLE);

        switch (state) {
            case 0:
                loadingLayout.setVisibility(visibility);
                break;
            case 1:
                errorLayout.setVisibility(visibility);
                break;
            case 2:
                soundLayout.setVisibility(visibility);
                break;
            case 4:
                seekLayout.setVisibility(visibility);
                break;
            case 5:
                sliderText.setVisibility(visibility);
                break;
            default:
                break;
        }
    }

    private RotateAnimation getRotateAnimation() {
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        return rotate;
    }

    /**
     * Returning true consumes the event, so during loading without buffering, or on error,
     * super.onTouchEvent never sees it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if((this.state == 0 && !buffering) || this.state == 1){
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setBuffering(boolean buffering){
        this.buffering = buffering;
    }

    /**
     * Appends the code to the error_code string; for code 7 the text is that string followed by
     * "7".
     */
    public void setErrorHintRes(int code) {
        String errorHint = getResources().getText(R.string.error_code).toString()+ code;
        errorInfo.setText(errorHint);
    }

    public void setErrorStr(String str) {
        replayText.setText(str);
    }

    public void setErrorStr(int res) {
        replayText.setText(res);
    }

    public void setLoadingRes(int res){
        loadingIcon.setImageResource(res);
    }

    public void setLoadingHintTV(int serialNo) {
        // A negative serialNo shows the plain loading text. Otherwise the serialNo goes between
        // "playing_video_no" and "video_unit", as for serialNo 3.
        String text = ((serialNo < 0) ? getResources().getString(R.string.loading) : getResources().getString(R.string.playing_video_no) + serialNo + getResources().getString(R.string.video_unit));
        loadingHint.setText(text);
    }
}
