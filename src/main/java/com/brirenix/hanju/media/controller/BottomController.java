/*
 * Draws the player's bottom bar (play/pause, elapsed and total time, a seek bar and a quality
 * button) and turns taps and drags into calls on the inherited callback. The player pushes state
 * back through the setters: percentages for the bar, milliseconds for the times. The quality level
 * (1 standard, 2 high, 3 super, going by the labels) starts at 2 and changes only through setType,
 * which ignores values outside 1..3. setLocalType also disables the quality button.
 */
package com.brirenix.hanju.media.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.tv_library.media.TimeFormatter;
import com.brirenix.hanju.tv_library.media.controller.BottomControlBar;

public class BottomController extends BottomControlBar implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Index 0 is empty and never shown, so a level number indexes its label directly.
     */
    private static final String[] LEVEL_NAMES = {"", "标清", "高清", "超清"};

    private TextView playView;
    private TextView currentView;
    private TextView lengthView;
    private TextView typeView;
    private SeekBar seekBar;
    /**
     * Level 2 is what getType reports and what a type tap sends until the player sets another
     * level.
     */
    private int type = 2;

    public BottomController(Context context) {
        super(context);
    }

    public BottomController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_bottom_controller;
    }

    @Override
    protected void initViews() {
        playView = (TextView) findViewById(R.id.video_bottom_play_tv);
        currentView = (TextView) findViewById(R.id.video_bottom_current_tv);
        lengthView = (TextView) findViewById(R.id.video_bottom_length_tv);
        typeView = (TextView) findViewById(R.id.video_bottom_type_tv);
        seekBar = (SeekBar) findViewById(R.id.video_bottom_seek_bar);
        // The bar works in percent, so setProgress and the seek callbacks use 0..100, not
        // milliseconds.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        playView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        findViewById(R.id.video_bottom_next_tv).setOnClickListener(this);
        findViewById(R.id.video_bottom_episode_tv).setOnClickListener(this);
        setType(type);
    }

    @Override
    public void onClick(View v) {
        // With no callback attached, taps do nothing.
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.video_bottom_play_tv) {
            callback.onPauseClick();
        } else if (v.getId() == R.id.video_bottom_next_tv) {
            callback.onNextClick();
        } else if (v.getId() == R.id.video_bottom_episode_tv) {
            callback.onEpisodeClick();
        } else if (v.getId() == R.id.video_bottom_type_tv) {
            // Passes the current level so the receiver knows which one to mark.
            callback.onTypeClick(type);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (callback != null) {
            // setProgress calls made by the player also land here; fromUser tells them apart from
            // the user's drags.
            callback.onSeekChanged(progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (callback != null) {
            // A drag reports its starting percent here and its final percent once, in onSeekTo,
            // when the finger lifts.
            callback.onSeekStart(bar.getProgress());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (callback != null) {
            callback.onSeekTo(bar.getProgress());
        }
    }

    @Override
    public void setProgress(int percent) {
        seekBar.setProgress(percent);
    }

    @Override
    public void setCurrentProgress(int ms) {
        currentView.setText(TimeFormatter.format(ms));
    }

    @Override
    public void setSecondProgress(int percent) {
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void setVideoLength(int ms) {
        lengthView.setText(TimeFormatter.format(ms));
    }

    /** The button offers what a tap does: pause while playing. */
    @Override
    public void setPlayState(boolean playing) {
        // The label offers the opposite action: "pause" while playing, "play" while paused.
        playView.setText(playing ? R.string.video_pause : R.string.video_play);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int level) {
        // Levels outside 1..3, including 0, are ignored, leaving both type and the label
        // unchanged.
        if (level > 0 && level < LEVEL_NAMES.length) {
            type = level;
            typeView.setText(LEVEL_NAMES[level]);
        }
    }

    @Override
    public void setLocalType(int level) {
        setType(level);
        // Shows the level but disables the button, so a tap on it no longer reaches onClick.
        typeView.setEnabled(false);
    }
}
