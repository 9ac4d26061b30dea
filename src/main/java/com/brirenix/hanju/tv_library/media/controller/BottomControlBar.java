/*
 * Abstract bottom strip that the player drives through setters. User actions come back through a
 * ControlEventListener, which also carries the seek bar's events. Progress values are percentages
 * while the current time and the length are milliseconds, so callers convert before calling.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.brirenix.hanju.tv_library.media.player.ControlEventListener;

/**
 * The player's bottom bar: play button, seek bar (percent), times (ms), next, episodes and quality.
 */
public abstract class BottomControlBar extends ControlPanel {

    public BottomControlBar(Context context) {
        super(context);
    }

    public BottomControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until setCallback is called, so subclasses must check it before reporting.
     */
    protected ControlEventListener callback;

    public void setCallback(ControlEventListener callback) {
        this.callback = callback;
    }

    public abstract void setProgress(int percent);

    public abstract void setCurrentProgress(int ms);

    /**
     * The secondary bar, e.g. the buffered part, on the same percent scale as setProgress.
     */
    public abstract void setSecondProgress(int percent);

    /**
     * Length in ms, the same unit as setCurrentProgress, so TimeFormatter can format both.
     */
    public abstract void setVideoLength(int ms);

    /** True while playing. */
    public abstract void setPlayState(boolean playing);

    public abstract int getType();

    /**
     * Quality level the bar shows; getType reads it back.
     */
    public abstract void setType(int level);

    /** The quality of a downloaded file, which cannot be switched. */
    public abstract void setLocalType(int level);
}
