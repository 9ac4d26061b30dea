/*
 * Callbacks for the error overlay's two buttons: try again, or go back.
 */
package com.brirenix.hanju.tv_library.media.player;

/**
 * The error overlay's buttons.
 */
public interface SourceListener {
    void onRetryClick();

    void onBackClick();
}
