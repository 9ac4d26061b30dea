/*
 * Abstract FrameLayout video player view that shows a TextureView, turns touch gestures into seek
 * and volume changes, and passes control bar and panel events to an attached PlayerControl. A
 * subclass supplies the layout and binds the widgets in onFinishInflate. initViews then wires the
 * texture listener, gesture detection and the auto-hide handler, so it must run after binding.
 * Much of the shared state decides how input is handled: panelShowing blocks gestures and changes
 * what a tap does, seekProgress keeps the position as a 0–100 percentage, volume and tempVolume
 * separate the committed level from the level during a drag, and casting changes where volume
 * goes.
 */
package com.brirenix.hanju.tv_library.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirenix.hanju.tv_library.R;
import com.brirenix.hanju.tv_library.media.controller.BottomControlBar;
import com.brirenix.hanju.tv_library.media.controller.DLNAController;
import com.brirenix.hanju.tv_library.media.controller.EpisodePanel;
import com.brirenix.hanju.tv_library.media.controller.SeriesPanel;
import com.brirenix.hanju.tv_library.media.controller.SourcePanel;
import com.brirenix.hanju.tv_library.media.controller.StateController;
import com.brirenix.hanju.tv_library.media.controller.TopBar;
import com.brirenix.hanju.tv_library.media.controller.TypePanel;
import com.brirenix.hanju.tv_library.media.controller.VolumeBrightnessPanel;
import com.brirenix.hanju.tv_library.media.gesture.GestureHandler;
import com.brirenix.hanju.tv_library.media.gesture.GestureListener;
import com.brirenix.hanju.tv_library.media.player.ControlEventListener;
import com.brirenix.hanju.tv_library.media.player.EpisodeListener;
import com.brirenix.hanju.tv_library.media.player.PanelListener;
import com.brirenix.hanju.tv_library.media.player.PlayerControl;
import com.brirenix.hanju.tv_library.media.player.SeekListener;
import com.brirenix.hanju.tv_library.media.player.SourceListener;
import com.brirenix.hanju.tv_library.media.player.VideoViewListener;
import com.brirenix.hanju.tv_library.media.player.VolumeListener;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.webview.BaoyunWebView;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class PlayerView extends FrameLayout implements TextureView.SurfaceTextureListener,
        GestureListener, VideoViewListener,
        ControlEventListener, PanelListener, SeekListener,
        VolumeListener, SourceListener,
        EpisodeListener {

    /**
     * Hides the controls and small panels 3000 ms after the last scheduling call. Holding the view
     * through a WeakReference means a pending delayed message does not keep a detached view alive,
     * and a cleared reference turns the message into a no-op.
     */
    public static class ControlHandler extends Handler {

        WeakReference<PlayerView> viewRef;

        private static final int MESSAGE_HIDE_CONTROL_ALL = 1;


        ControlHandler(PlayerView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_HIDE_CONTROL_ALL:
                    PlayerView view = viewRef.get();
                    if (view != null) {
                        // While casting is set, the hide message does nothing, and the controls and
                        // panels stay as they are.
                        if (view.casting) {
                            return;
                        }
                        view.hideControls();
                        if (view.typePanel != null) {
                            view.typePanel.hide();
                        }
                        if (view.sourcePanel != null) {
                            view.sourcePanel.hide();
                        }
                        if (view.volumeBrightnessPanel != null) {
                            view.volumeBrightnessPanel.hide();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }


        /**
         * Removing any pending hide message before posting a new one restarts the 3-second
         * countdown instead of letting an older message fire early.
         */
        public void resetHideTimer() {
            cancelHide();
            scheduleHide();
        }

        public void scheduleHide() {
            sendMessageDelayed(obtainMessage(MESSAGE_HIDE_CONTROL_ALL), 3000);
        }

        public void cancelHide() {
            removeMessages(MESSAGE_HIDE_CONTROL_ALL);
        }
    }

    protected ExTextureView textureView;
    public ImageView lockView;
    public ControlHandler controlHandler;

    protected int currentEpisode;

    private String title;

    // control value
    private int videoLength = 0;
    /**
     * Playback position as a percentage from 0 to 100, not milliseconds. It is written by
     * updateProgress and by the seek bar callbacks, and it is the base that a drag gesture
     * offsets.
     */
    private int seekProgress = 0;
    /**
     * Target percentage built up during a horizontal drag. It is committed on finger-up only if it
     * differs from seekProgress.
     */
    private int newSeekProgress = 0;
    /**
     * Committed volume as a fraction from 0 to 1. Vertical drags are measured from this value, and
     * onTouchEvent replaces it with tempVolume when the gesture ends.
     */
    private float volume = 0f;
    private float tempVolume = 0f;
    private int brightness = 0;
    private int tempBrightness = 0;
    private SurfaceTexture surfaceTexture;
    /**
     * Starts true and stays true until the TextureView reports an available surface, so
     * restoreSurface does nothing before the first surface exists.
     */
    private boolean surfaceDestroyed = true;
    public boolean panelShowing = false;
    private boolean casting = false;

    // control widgets
    protected TopBar topBar;
    protected BottomControlBar bottomBar;
    protected VolumeBrightnessPanel volumeBrightnessPanel;
    protected StateController statePanel;
    protected TypePanel typePanel;
    protected SourcePanel sourcePanel;
    protected SeriesPanel seriesPanel;
    protected EpisodePanel episodePanel;
    protected ImageView overlayView;
    protected DLNAController dlnaController;

    // web view
    protected BaoyunWebView webView;

    // gesture
    private GestureHandler gestureHandler;
    private GestureDetector gestureDetector;

    /**
     * Obtained from getContext() when the object is constructed, so it is usable in every
     * constructor path before inflation.
     */
    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

    // listener
    public PlayerControl playerControl = null;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the layout into this view. bindViews here is the subclass hook that binds the
        // controls.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);
        bindViews();
    }

    protected abstract int getLayoutRes();

    /**
     * Dereferences textureView and the Activity context, so it has to run after bindViews has
     * assigned the widgets. Touch and control methods use controlHandler and gestureDetector,
     * which are created here. The starting volume is the music stream level divided by its
     * maximum, for example 7 of 15 gives about 0.467.
     */
    protected void initViews() {
        controlHandler = new ControlHandler(this);
        textureView.setSurfaceTextureListener(this);
        gestureHandler = new GestureHandler(this);
        gestureDetector = new GestureDetector(getContext(), gestureHandler);
        brightness = BrightnessUtil.getBrightness((Activity) this.getContext());

        // 获取当前音量大小
        volume = 1.0f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        tempVolume = volume;
        if (volumeBrightnessPanel != null) {
            volumeBrightnessPanel.setVolume(volume);
            volumeBrightnessPanel.setBrightness(brightness);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceDestroyed = false;
        surfaceTexture = surface;
        // If a PlayerControl is attached only after this callback, the texture is not pushed here.
        // getTexture can still supply it later.
        if (null != playerControl) {
            playerControl.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceDestroyed = true;
        surfaceTexture = null;
        if (null != playerControl) {
            playerControl.onSurfaceDestroyed();
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself, so releasing
        // it is left to the code that holds it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        surfaceTexture = surface;
    }

    public void setPlayerControl(PlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    public void setVideoSize(int w, int h) {
        // The cast assumes the TextureView's parent gives it FrameLayout.LayoutParams. Width and
        // height are raw pixel sizes.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        textureView.setLayoutParams(layoutParams);
    }

    /*========================================================================================
        Touch Event
     *=======================================================================================*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, and the method always returns true, so the view
        // also consumes ACTION_DOWN and keeps receiving the rest of each gesture.
        gestureDetector.onTouchEvent(event);

        // Finger-up ends a gesture. A seek is committed only when the position actually changed,
        // and reset clears the gesture mode so the next drag is classified again.
        if (!panelShowing &&
                (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
            statePanel.resetLoadingState();
            if (gestureHandler.isSeeking()) {
                // seek
                if (playerControl != null && seekProgress != newSeekProgress) {
                    seekProgress = newSeekProgress;
                    bottomBar.setProgress(newSeekProgress);
                    playerControl.seekTo(newSeekProgress);
                }
            } else if (gestureHandler.isVolumeAdjusting()) {
                // adjust volume
                volume = tempVolume;
                brightness = tempBrightness;
            }
            gestureHandler.reset();
        }
        return true;
    }

    /**
     * Checked in priority order. A tap closes a full-screen panel and restores controls first.
     * Then, while panelShowing is set, it only toggles the lock icon. Next it closes a small panel,
     * then it is ignored while busy. Only after all of these does it toggle the controls.
     */
    @Override
    public void onSingleTap() {
        if (volumeBrightnessPanel != null && volumeBrightnessPanel.isShowing()) {
            volumeBrightnessPanel.hide();
            panelShowing = false;
            showControls();
            return;
        }

        if (seriesPanel != null && seriesPanel.isShowing()) {
            seriesPanel.hide();
            panelShowing = false;
            showControls();
            return;
        }

        if (episodePanel != null && episodePanel.isShowing()) {
            episodePanel.hide();
            panelShowing = false;
            showControls();
            return;
        }
        // panelShowing is also set by the loading screens, so taps during loading only toggle the
        // lock icon.
        if (panelShowing) {
            if (lockView.getVisibility() == View.VISIBLE) {
                lockView.setVisibility(View.INVISIBLE);
            } else {
                lockView.setVisibility(View.VISIBLE);
                controlHandler.resetHideTimer();
            }
            return;
        }

        if (typePanel != null && typePanel.isShowing()) {
            typePanel.hide();
            controlHandler.resetHideTimer();
            return;
        }
        if (sourcePanel != null && sourcePanel.isShowing()) {
            sourcePanel.hide();
            controlHandler.resetHideTimer();
            return;
        }

        if (statePanel.isBusy()) {
            return;
        }
        // Visibility of the bottom bar stands for the whole control set, so it decides whether the
        // tap hides or shows the controls.
        if (bottomBar.getVisibility() == VISIBLE) {
            hideControls();

            if (null != typePanel && typePanel.isShowing()) {
                typePanel.hide();
            }
            if (null != sourcePanel && sourcePanel.isShowing()) {
                sourcePanel.hide();
            }
        } else {
            showControls();
        }
    }

    @Override
    public void onSeekScroll(MotionEvent e2, float distanceX) {
        if (panelShowing || statePanel.isBusy()) {
            // 展开面板或者当前状态不允许的时候不能seek
            return;
        }

        // 在视频横向旋转的情况下才能seek
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        if (playerControl != null) {
            playerControl.onSeekDrag();
        }

        // Converts drag distance into percentage points at one point per fifth of the view width.
        // For example, with a width of 1000 and distanceX of 50: 50*100/5/1000 = 1, so the target
        // moves by 1 from seekProgress before being clamped to 0–100.
        int seek = (int) (distanceX * 100 / 5 / getWidth());
        newSeekProgress = seekProgress + seek;
        if (newSeekProgress < 0) {
            newSeekProgress = 0;
        }
        if (newSeekProgress > 100) {
            newSeekProgress = 100;
        }

        bottomBar.setProgress(newSeekProgress);
        statePanel.setState(4);
        // videoLength is in milliseconds, so with 600000 and a target of 25 the label shows the
        // formatted 150000 against the formatted total.
        String seekTime = TimeFormatter.format(videoLength * newSeekProgress / 100) + "/" +
                TimeFormatter.format(videoLength);
        statePanel.showSeek(distanceX > 0, seekTime);
    }

    @Override
    public void onVolumeScroll(MotionEvent e1, float distanceY) {
        if (!panelShowing) {
            float volWeight = 0.8f;
            // The new level is measured from the committed volume and not from the previous frame,
            // so distanceY is the total drag offset. For example, volume 0.5, distanceY 100 and
            // width 1000 give 0.5 - 0.8*100/1000 = 0.42, shown as 42%.
            tempVolume = volume - volWeight * distanceY / getWidth();
            if (tempVolume > 1.0f) {
                tempVolume = 1.0f;
            }

            // isUp only becomes false when the level reaches zero, so it marks "muted" rather than
            // the drag direction.
            boolean isUp = true;
            if (tempVolume <= 1e-6f) {// 处理float转int精度丢失问题
                tempVolume = 0.0f;
                isUp = false;
            }
            String volumeText = ((int) (tempVolume * 100)) + "%";
            statePanel.setState(2);
            statePanel.showVolume(isUp, volumeText);
            if (playerControl != null) {
                if (volumeBrightnessPanel != null) {
                    volumeBrightnessPanel.setVolume(tempVolume);
                }
                // When casting is set, the level goes to the player instead of the system music
                // stream.
                if (casting) {
                    playerControl.setVolume(tempVolume);
                } else {
                    // Scales the fraction to the stream's integer range and truncates. With a
                    // maximum of 15, 0.42 gives 6.
                    int streamVolume = (int) (tempVolume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                }
            }
        }
    }

    @Override
    public void onDoubleTap() {
        if (!panelShowing && playerControl != null) {
            playerControl.pause();
        }
    }

    /**
     * Showing the loading state uses a hint value of -1. Any visibility other than VISIBLE clears
     * the state with -1.
     */
    public void setLoadingVisibility(int visibility) {
        if (visibility == VISIBLE) {
            statePanel.setLoadingHintTV(-1);
            statePanel.setState(0);
        } else {
            statePanel.setState(-1);
        }
    }

    public void setBuffering(int visibility, boolean buffering) {
        statePanel.setBuffering(buffering);
        setLoadingVisibility(visibility);
    }

    /**
     * Clears the panelShowing flag that showLoadingHint and showLoadingForEpisode set, so gestures
     * and normal tap handling resume.
     */
    public void hideLoadingAndUnlock() {
        statePanel.setState(-1);
        panelShowing = false;
    }

    public void hideCenterPlay() {
        bottomBar.setPlayState(false);
        statePanel.setCenterPlay(false);
    }

    public void showCenterPlay() {
        bottomBar.setPlayState(true);
        statePanel.setCenterPlay(true);
    }

    public void setVideoInfo(String title, int episode, int totalCount) {
        this.title = title;
        setEpisodeTitle(episode, totalCount);
    }

    /**
     * currentEpisode is updated even when no title is set. A totalCount of 10000 or more switches
     * the unit suffix used in the top bar text.
     */
    public void setEpisodeTitle(int episode, int totalCount) {
        currentEpisode = episode;
        String unit = "集";
        if (totalCount >= 10000) {
            unit = "期";
        }
        if (!StringUtils.isEmpty(title)) {
            topBar.setTitle(title + "第" + totalCount + unit);
        }
    }

    /**
     * Converts seconds to milliseconds, for example 90 becomes 90000, because the seek labels
     * compute positions in milliseconds.
     */
    public void setVideoLength(int seconds) {
        videoLength = seconds * 1000;
        bottomBar.setVideoLength(videoLength);
    }

    public void updateProgress(int currentPosition, int duration) {
        // A zero duration would make the percentage division fail, so the bar is zeroed instead
        // and seekProgress keeps its old value.
        if (duration == 0) {
            bottomBar.setCurrentProgress(0);
            bottomBar.setProgress(0);
        } else {
            bottomBar.setCurrentProgress(currentPosition);
            // Integer percentage, for example 30000 of 120000 gives 25. It is truncated, so a
            // position short of the end can read 99.
            seekProgress = 100 * currentPosition / duration;
            bottomBar.setProgress(seekProgress);
        }
    }

    public void setCurrentBuffProgress(int currentBuffProgress) {
        bottomBar.setSecondProgress(currentBuffProgress);
    }

    public void setChoices(boolean[] choices, int level) {
    }

    public void setBottomLLVisibility(int visibility) {
        bottomBar.setVisibility(visibility);

        if (visibility == VISIBLE) {
            // reset
            controlHandler.resetHideTimer();
        }
    }

    public void setCenterRLVisibility(int visibility) {
        if (visibility == VISIBLE) {
            statePanel.setState(7);
        } else {
            statePanel.resetStateIfMatch(7);
        }
    }

    public void playNextEpisode() {
        if (null == playerControl) {
            return;
        }
        // Searches from the episode after currentEpisode, and -1 marks that none was found.
        // playEpisode gets -1 in the argument that onTypeChanged fills with a type.
        int nextPosition = playerControl.findPlayablePosition(currentEpisode + 1, true);
        // -1 means there is no next episode. Here that ends the hosting Activity, while onNextClick
        // only shows a toast.
        if (nextPosition != -1) {
            currentEpisode = nextPosition;
            showLoadingForEpisode(currentEpisode);
            playerControl.playEpisode(currentEpisode, -1);
        } else {
            Toast.makeText(getContext(), "已经是最后一集", Toast.LENGTH_SHORT).show();
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Both error paths switch the state panel to state 1. This one always uses the reload string
     * resource as the action text, while showErrorMessage takes caller text.
     */
    public void showError(int code) {
        statePanel.setErrorHintRes(code);
        statePanel.setErrorStr(R.string.reload);
        statePanel.setState(1);
    }

    public void showErrorMessage(int code, String msg) {
        statePanel.setErrorHintRes(code);
        statePanel.setErrorStr(msg);
        statePanel.setState(1);
    }

    @Override
    public void onPauseClick() {
        controlHandler.resetHideTimer();
        if (playerControl != null) {
            playerControl.pause();
        }
    }

    /**
     * Only user drags of the seek bar count. seekProgress follows the slider at once and the label
     * shows the matching time, for example 40 of 600000 ms gives 240000 ms. The real seek waits
     * for onSeekTo.
     */
    @Override
    public void onSeekChanged(int progress, boolean fromUser) {
        if (fromUser && playerControl != null) {
            seekProgress = progress;
            controlHandler.resetHideTimer();
            statePanel.setState(5);
            int newPosition = videoLength * progress / 100;
            statePanel.setSliderViews(TimeFormatter.format(newPosition));
            playerControl.onSeekDrag();
        }
    }

    @Override
    public void onSeekStart(int progress) {
        controlHandler.resetHideTimer();
        seekProgress = progress;
    }

    /**
     * State 5 is cleared only if it is still the one showing, so a state set meanwhile, such as
     * loading, is not overwritten. seekTo receives a 0–100 percentage here, as in onTouchEvent.
     */
    @Override
    public void onSeekTo(int progress) {
        statePanel.resetStateIfMatch(5);
        if (playerControl != null) {
            seekProgress = progress;
            playerControl.seekTo(seekProgress);
        }
    }

    /**
     * Toggles the type panel. While it is open the auto-hide is cancelled so the controls stay up,
     * and closing it restarts the 3-second countdown.
     */
    @Override
    public void onTypeClick(int type) {
        if (typePanel.isShowing()) {
            typePanel.hide();
            controlHandler.resetHideTimer();
        } else {
            typePanel.setCurrentType(type);
            typePanel.show();
            controlHandler.cancelHide();
        }
    }

    /**
     * Setting panelShowing makes touch gestures ignored and routes the next tap to the branch that
     * closes this panel and brings the controls back.
     */
    @Override
    public void onEpisodeClick() {
        hideControls();
        panelShowing = true;
        episodePanel.setFocusItem(currentEpisode);
        episodePanel.show();
        controlHandler.cancelHide();
    }

    @Override
    public void onNextClick() {
        if (null == playerControl) {
            return;
        }
        int nextPosition = playerControl.findPlayablePosition(currentEpisode + 1, true);
        if (nextPosition != -1) {
            currentEpisode = nextPosition;
            showLoadingForEpisode(currentEpisode);
            playerControl.playEpisode(currentEpisode, -1);
        } else {
            Toast.makeText(getContext(), "已经是最后一集", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same full-screen panel pattern as onEpisodeClick. The series panel is focused on
     * currentEpisode and closed by onSingleTap.
     */
    @Override
    public void onSeriesClick() {
        hideControls();
        panelShowing = true;
        seriesPanel.setCurrentPos(currentEpisode);
        seriesPanel.show();
        controlHandler.cancelHide();
    }

    /** Nothing in the app shares a series. */
    @Override
    public void onShareClick() {
    }

    /**
     * Uses the same full-screen panel pattern for the volume and brightness panel. The first
     * onSingleTap branch closes it.
     */
    @Override
    public void onBrightnessClick() {
        hideControls();
        panelShowing = true;
        volumeBrightnessPanel.show();
        controlHandler.cancelHide();
    }

    /**
     * casting flips only when a PlayerControl is attached, keeping it paired with the toggle sent
     * to the player. While set, it stops the auto-hide and sends drag volume to the player.
     */
    @Override
    public void onDlnaToggle() {
        if (playerControl != null) {
            casting = !casting;
            playerControl.toggleDlna();
        }
    }

    @Override
    public void onRetryClick() {
        if (playerControl != null) {
            playerControl.showRetryPopup();
        }
    }

    /**
     * Stores the level as the new baseline and applies it to the music stream with the same
     * truncating scale that onVolumeScroll uses.
     */
    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        int streamVolume = (int) (this.volume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
    }

    @Override
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        BrightnessUtil.setBrightness((Activity) getContext(), this.brightness);
    }

    @Override
    public void onBackClick() {
        if (playerControl != null) {
            playerControl.reloadEpisode();
        }
    }

    /**
     * A click on the type already shown does nothing. Otherwise the bar is updated, loading is
     * shown, and the current episode is replayed with the chosen type.
     */
    @Override
    public void onTypeChanged(int type) {
        if (bottomBar.getType() != type) {
            bottomBar.setType(type);
            showLoadingHint();
            if (playerControl != null) {
                playerControl.playEpisode(currentEpisode, type);
            }

        }
    }

    /**
     * panelShowing is not cleared here. showLoadingForEpisode keeps it set until
     * hideLoadingAndUnlock runs.
     */
    @Override
    public void onEpisodeSelected(int episode) {
        episodePanel.hide();
        currentEpisode = episode;
        showLoadingForEpisode(currentEpisode);

        if (playerControl != null) {
            playerControl.playEpisode(currentEpisode, -1);
        }
    }

    public void restoreSurface() {
        if (!surfaceDestroyed) {
            textureView.resetSurface();
        }
    }

    /**
     * Re-syncs the cached texture with the one the TextureView currently holds, so callers get a
     * live texture even if setPlayerControl came after onSurfaceTextureAvailable.
     */
    public SurfaceTexture getTexture() {
        if (textureView.getSurfaceTexture() != surfaceTexture) {
            surfaceTexture = textureView.getSurfaceTexture();
        }
        return surfaceTexture;
    }

    public void dismissError() {
        statePanel.resetPlayingState();
    }

    public void showLoadingHint() {
        hideControls();
        panelShowing = true;
        statePanel.setLoadingHintTV(-1);
        statePanel.setState(0);
    }

    /**
     * Sets the loading hint from the serial number of the given episode, but only when a
     * PlayerControl is attached. The state switch happens either way.
     */
    public void showLoadingForEpisode(int episode) {
        hideControls();
        panelShowing = true;
        if (null != playerControl) {
            statePanel.setLoadingHintTV(playerControl.getSerialNo(episode));
        }
        statePanel.setState(0);
    }

    /**
     * Shows the top bar, bottom bar and lock icon and schedules the 3-second hide.
     */
    public void showControls() {
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);

        statePanel.setState(7);

        lockView.setVisibility(VISIBLE);
        controlHandler.scheduleHide();
    }

    /**
     * Also hides the small type and source panels and cancels any pending hide, so a delayed
     * message cannot act after a full-screen panel has opened.
     */
    public void hideControls() {
        topBar.setVisibility(INVISIBLE);
        statePanel.setState(-1);
        bottomBar.setVisibility(INVISIBLE);
        lockView.setVisibility(INVISIBLE);

        if (typePanel != null) {
            typePanel.hide();
        }
        if (sourcePanel != null) {
            sourcePanel.hide();
        }
        controlHandler.cancelHide();
    }

    protected abstract void bindViews();

    public void setEpisodeData(String sid, int[] flags) {
        episodePanel.setData(sid, flags);
    }

    public void setSeriesNoList(int[] seriesList) {
        episodePanel.setSeriesNoList(seriesList);
    }

    public void setSourceData(String sid, int[] serialNos) {
        if (seriesPanel != null) {
            seriesPanel.setData(sid, serialNos);
        }
    }

    /**
     * Shows as the type label the key of the first entry whose value equals currentSource. If no
     * entry matches, the label is left unchanged, and a null or empty map hides it. The panel
     * receives the map even when it is null.
     */
    public void selectSource(Map<String, String> sourceMap, String currentSource) {
        if (sourcePanel != null) {
            sourcePanel.setSources(sourceMap);
        }

        if (sourceMap != null && sourceMap.size() > 0) {
            for (Map.Entry<String, String> entry : sourceMap.entrySet()) {
                if (entry.getValue().toString().equals(currentSource)) {
                    topBar.setType(entry.getKey().toString());
                    return;
                }
            }

        } else {
            topBar.hideType();
        }
    }

    public BaoyunWebView getWebView(){
        return webView;
    }

    public void showOverlay(boolean show) {
        if (overlayView != null) {
            overlayView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setLocalLevelView(int level){
        bottomBar.setLocalType(level);
    }

    /**
     * An empty hint hides the casting controller. Any other text is shown in it.
     */
    public void setDLNAHint(String hint){
        if (dlnaController != null) {
            if (StringUtils.isEmpty(hint)) {
                dlnaController.hide();
            } else {
                dlnaController.setStateHint(hint);
                dlnaController.show();
            }
        }
    }

    /**
     * Sets both the baseline and the in-drag level without touching the audio stream, so the next
     * vertical drag starts from this value.
     */
    public void setVolumeValue(float volume){
        this.volume = volume;
        tempVolume = this.volume;
    }
}
