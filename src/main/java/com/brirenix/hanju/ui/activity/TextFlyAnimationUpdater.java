/*
 * Moves and shrinks the flying number label on each frame. The animated value is the x coordinate,
 * and y comes from the parabola FlyToCacheListener solved. Size and font shrink linearly to zero
 * at the target.
 */
package com.brirenix.hanju.ui.activity;

import android.animation.ValueAnimator;
import android.util.TypedValue;
import android.widget.TextView;

class TextFlyAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
	final FlyToCacheListener outerListener;
	final float curveFactor;
	final float peakX;
	final float baseY;
	final int targetX;
	final int startX;
	final int width;
	final int height;
	final TextView textView;

	TextFlyAnimationUpdater(FlyToCacheListener outerListener, float curveFactor, float peakX, float baseY, int targetX, int startX, int width, int height, TextView textView) {
		this.outerListener = outerListener;
		this.curveFactor = curveFactor;
		this.peakX = peakX;
		this.baseY = baseY;
		this.targetX = targetX;
		this.startX = startX;
		this.width = width;
		this.height = height;
		this.textView = textView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {

		float x = (float) valueAnimator.getAnimatedValue();
		float y = curveFactor * (x - peakX) * (x - peakX) + baseY;
		// ratio falls from 1 at startX to 0 at targetX. With start 100, target 500 and x = 300 it
		// is 0.5, giving half the cell size and an 8 dip font.
		float ratio = (targetX - x) / (targetX - startX);
		int w = (int) (ratio * width);
		int h = (int) (ratio * height);
		int fontSize = (int) (ratio * 16);

		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

		outerListener.updateTask.loader.activity.placeView(textView, (int) x, (int) y, w, h);
	}
}
