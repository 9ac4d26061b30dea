/*
 * Callbacks that GestureHandler sends for taps and for the one kind of drag it chose.
 */
package com.brirenix.hanju.tv_library.media.gesture;

import android.view.MotionEvent;

/**
 * Gestures on the player. The scroll distances are the total offsets since the finger went down:
 * positive to the right (seek forward) and downwards.
 */
public interface GestureListener {
    void onSingleTap();

    void onDoubleTap();

    /**
     * e2 is the latest event of the drag.
     */
    void onSeekScroll(MotionEvent e2, float distanceX);

    /**
     * e1 is the down event where the drag began.
     */
    void onVolumeScroll(MotionEvent e1, float distanceY);
}
