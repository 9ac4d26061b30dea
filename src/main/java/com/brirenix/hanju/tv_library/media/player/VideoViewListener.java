/*
 * Single callback carrying the quality level picked in TypePanel.
 */
package com.brirenix.hanju.tv_library.media.player;

/**
 * The quality panel: the level picked, 1..3.
 */
public interface VideoViewListener {
    void onTypeChanged(int type);
}
