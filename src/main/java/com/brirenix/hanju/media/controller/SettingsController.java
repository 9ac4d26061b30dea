/*
 * Two bars let the user set volume and brightness, and changes go to the callback; the player sets
 * the bars back through setVolume and setBrightness. Volume travels as a float from 0 to 1 and is
 * scaled to the bar's 0..100; brightness passes through unchanged as 0..255.
 */
package com.brirenix.hanju.media.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.brirenix.hanju.R;
import com.brirenix.hanju.tv_library.media.controller.VolumeBrightnessPanel;

/**
 * The volume and brightness panel: two bars, volume 0..100 %, brightness 0..255.
 */
public class SettingsController extends VolumeBrightnessPanel implements SeekBar.OnSeekBarChangeListener {

    private SeekBar volumeBar;
    private SeekBar brightnessBar;

    public SettingsController(Context context) {
        super(context);
    }

    public SettingsController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_settings_controller;
    }

    @Override
    protected void initViews() {
        volumeBar = (SeekBar) findViewById(R.id.video_settings_volume_bar);
        volumeBar.setMax(100);
        volumeBar.setOnSeekBarChangeListener(this);
        brightnessBar = (SeekBar) findViewById(R.id.video_settings_brightness_bar);
        brightnessBar.setMax(255);
        brightnessBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made through setVolume and setBrightness also arrive here; the fromUser check
        // keeps them from being sent back to the callback.
        if (!fromUser || callback == null) {
            return;
        }
        if (bar == volumeBar) {
            // A bar position of 40 sends 0.4f.
            callback.setVolume(progress / 100f);
        } else {
            callback.setBrightness(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    public void setVolume(float volume) {
        // The cast truncates: 0.555f becomes 55.
        volumeBar.setProgress((int) (volume * 100));
    }

    @Override
    public void setBrightness(int brightness) {
        brightnessBar.setProgress(brightness);
    }
}
