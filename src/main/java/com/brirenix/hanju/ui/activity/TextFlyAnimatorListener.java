/*
 * Shows the flying label when its animation starts and removes it from the content layout when the
 * animation ends.
 */
package com.brirenix.hanju.ui.activity;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

class TextFlyAnimatorListener implements Animator.AnimatorListener {

	final FlyToCacheListener outerListener;
	final TextView textView;

	TextFlyAnimatorListener(FlyToCacheListener outerListener, TextView textView) {
		this.outerListener = outerListener;
		this.textView = textView;
	}

	@Override
	public void onAnimationStart(Animator animator) {
		textView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		outerListener.updateTask.loader.activity.contentLayout.removeView(textView);
	}

	/**
	 * Nothing happens here: Android still calls onAnimationEnd after a cancel, and that removes
	 * the label.
	 */
	@Override
	public void onAnimationCancel(Animator animator) {}

	@Override
	public void onAnimationRepeat(Animator animator) {}
}
