/*
 * Abstract quality chooser. The player marks the current level and enables or disables each of
 * levels 1..3 to match the source. The user's pick goes back through a VideoViewListener.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.brirenix.hanju.tv_library.media.player.VideoViewListener;

/**
 * The quality panel: levels 1..3, those the source has enabled.
 */
public abstract class TypePanel extends ControlPanel {

    public TypePanel(Context context) {
        super(context);
    }

    public TypePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until setCallback is called.
     */
    protected VideoViewListener callback;

    public void setCallback(VideoViewListener callback) {
        this.callback = callback;
    }

    public abstract void setCurrentType(int level);

    /**
     * Called once per level, so a level the source lacks can be turned off while the others stay.
     */
    public abstract void setTypeEnabled(int level, boolean enabled);
}
