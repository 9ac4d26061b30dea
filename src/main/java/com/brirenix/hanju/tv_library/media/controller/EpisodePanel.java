/*
 * Abstract episode chooser. The player hands it per-episode flags and serial numbers and marks the
 * current item with setFocusItem. A tapped episode comes back through an EpisodeListener as its
 * position.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.brirenix.hanju.tv_library.media.player.EpisodeListener;

/**
 * The episode panel: one item per episode; a tap goes to the listener with its position.
 */
public abstract class EpisodePanel extends ControlPanel {

    public EpisodePanel(Context context) {
        super(context);
    }

    public EpisodePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpisodePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Public, unlike the other panels' callbacks, and null until setCallback is called.
     */
    public EpisodeListener callback;

    public void setCallback(EpisodeListener callback) {
        this.callback = callback;
    }

    public abstract void setFocusItem(int position);

    /** Per episode: 1 new, 2 not selectable, 0 otherwise. */
    public abstract void setNumberList(int[] numbers);

    /**
     * The serial numbers shown for the episodes, one per position as in setNumberList.
     */
    public abstract void setSeriesNoList(int[] serialNos);

    /**
     * Passes only the flags on to setNumberList; sid plays no part here.
     */
    public void setData(String sid, int[] numbers) {
        setNumberList(numbers);
    }
}
