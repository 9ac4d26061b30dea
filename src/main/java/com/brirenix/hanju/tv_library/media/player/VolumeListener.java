/*
 * Changes the user makes in VolumeBrightnessPanel, on the same scales the panel displays.
 */
package com.brirenix.hanju.tv_library.media.player;

/**
 * The volume and brightness panel: volume 0..1, brightness 0..255.
 */
public interface VolumeListener {
    void setVolume(float volume);

    void setBrightness(int brightness);
}
