/*
 * Draws the grey track across the whole view first, then a theme-coloured rectangle over its left
 * part, whose width comes from the fraction last set by setProgress.
 */
package com.brirenix.hanju.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brirenix.hanju.R;

/**
 * Horizontal progress bar of a download: a grey track filled in the theme colour.
 */
public class ProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fraction;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows current of total bytes; nothing is filled while total is unknown (0 or less).
     */
    public void setProgress(long current, long total) {
        // Computed in float and clamped to 0..1. For example, 300 of 1200 gives 0.25, which fills
        // 100 px of a 400-px view; current above total fills the whole bar, and a negative value
        // fills none.
        fraction = total > 0 ? Math.min(1f, Math.max(0f, (float) current / total)) : 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFFDDDDDD);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(getResources().getColor(R.color.selected_theme_color));
        canvas.drawRect(0, 0, getWidth() * fraction, getHeight(), paint);
    }
}
