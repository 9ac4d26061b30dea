/*
 * Reacts to cache changes from the episode adapter. Both callbacks refresh the activity's count.
 * An added episode also starts a one-second animation of a number label flying from the tapped
 * cell's centre to the centre of showLayout. The path is the parabola y = scale·(x − a)² + topY,
 * whose vertex lies 100 px above the cell and which is solved to pass through both centres.
 * TextFlyAnimationUpdater moves the label along it and TextFlyAnimatorListener removes the label
 * at the end.
 */
package com.brirenix.hanju.ui.activity;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.brirenix.hanju.ui.adapter.CacheSeriesAdapter;

class FlyToCacheListener
	implements CacheSeriesAdapter.CacheListener {
final CacheAdapterUpdateTask updateTask;

FlyToCacheListener(CacheAdapterUpdateTask task) {
	this.updateTask = task;
}

@Override
public void onCacheAdded(int seriesNo, int left, int top, int width, int height) {
	updateTask.loader.activity.updateCount();

	int iconX = left + width / 2;
	int iconY = top + height / 2;
	int[] buttonLocation = new int[2];
	updateTask.loader.activity.showLayout.getLocationInWindow(buttonLocation);

	final int buttonX = buttonLocation[0] + updateTask.loader.activity.showLayout.getWidth() / 2;
	final int buttonY = buttonLocation[1] + updateTask.loader.activity.showLayout.getHeight() / 2;

	int []rootLocation = new int[2];
	updateTask.loader.activity.contentLayout.getLocationInWindow(rootLocation);
	// The content layout's window offset is stored on the activity before the animation starts, so
	// each flight uses fresh values.
	updateTask.loader.activity.offsetX = rootLocation[0];
	updateTask.loader.activity.offsetY = rootLocation[1];

	// Example: icon at (100, 300) and button at (500, 600) give topY = 200 and b = −4, then −2.
	// That makes a = 700/3 ≈ 233.3, and the curve reaches y = 600 at x = 500.
	float topY = iconY - 100;
	float b = -((buttonY - topY) / (iconY - topY));
	b = (float) -Math.sqrt(Math.abs(b));
	float a = 1.0f * (buttonX - iconX * b) / (1 - b);

	final TextView textView = updateTask.loader.activity.createNumberView(seriesNo);

	int startP = iconX;
	int endP = buttonX;
	ValueAnimator animation = ValueAnimator.ofFloat(startP, endP);
	animation.setDuration(1000);
	final int num = 100;
	final float dx = (iconX - a);
	final float scale = 1.0f * num / (dx * dx);
	animation.addUpdateListener(new TextFlyAnimationUpdater(this, scale, a, topY, endP, startP, width, height, textView));
	animation.addListener(new TextFlyAnimatorListener(this, textView));
	animation.start();
}

@Override
public void onCacheChanged() {
	updateTask.loader.activity.updateCount();
}
}
