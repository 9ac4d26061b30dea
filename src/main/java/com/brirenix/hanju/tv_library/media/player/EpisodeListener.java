/*
 * Single callback through which EpisodePanel reports a tapped episode's position.
 */
package com.brirenix.hanju.tv_library.media.player;

/**
 * The episode panel: the position of the episode picked.
 */
public interface EpisodeListener {
    void onEpisodeSelected(int episode);
}
