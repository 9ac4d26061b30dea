/*
 * Abstract panel with volume and brightness controls. The player sets the values shown, and the
 * user's changes are reported through a VolumeListener on the same scales.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.brirenix.hanju.tv_library.media.player.VolumeListener;

/**
 * The volume (0..1) and brightness (0..255) panel.
 */
public abstract class VolumeBrightnessPanel extends ControlPanel {

    public VolumeBrightnessPanel(Context context) {
        super(context);
    }

    public VolumeBrightnessPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeBrightnessPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until setCallback is called.
     */
    protected VolumeListener callback;

    public void setCallback(VolumeListener callback) {
        this.callback = callback;
    }

    public abstract void setVolume(float volume);

    /**
     * On the 0..255 scale that BrightnessUtil reads and sets, while volume is a 0..1 fraction.
     */
    public abstract void setBrightness(int brightness);
}
