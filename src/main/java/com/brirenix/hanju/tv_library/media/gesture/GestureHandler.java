/*
 * Gesture callback for the player's touch area. Taps become single- and double-tap events, and
 * each drag is sorted into a seek or a volume drag on its first scroll. The total offset from the
 * down point then goes to a GestureListener. The owner must call reset when the finger lifts, or
 * the next drag keeps the previous kind.
 */
package com.brirenix.hanju.tv_library.media.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Classifies a drag by its first scroll: mostly sideways seeks, mostly up or down sets the volume.
 * The class holds until reset.
 */
public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    private final GestureListener listener;
    /**
     * seeking and volumeAdjusting are never both true; both false means no drag has been
     * classified yet.
     */
    private boolean seeking;
    private boolean volumeAdjusting;

    public GestureHandler(GestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Always true, so the down event counts as handled.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // e1 can be null when the detector did not see the down event. With no start point there
        // is nothing to measure from.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (!seeking && !volumeAdjusting) {
            // Ties go to volume: dx 30, dy 30 is a volume drag, while dx 31, dy 30 is a seek.
            seeking = Math.abs(dx) > Math.abs(dy);
            volumeAdjusting = !seeking;
        }
        if (seeking) {
            // dx is the total since the down point, not the step since the last scroll: after
            // moving 120 px right in several steps, the listener gets 120.
            listener.onSeekScroll(e2, dx);
        } else {
            // Volume gets the down event, while seek gets the current one.
            listener.onVolumeScroll(e1, dy);
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        listener.onSingleTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isVolumeAdjusting() {
        return volumeAdjusting;
    }

    public void reset() {
        seeking = false;
        volumeAdjusting = false;
    }
}
