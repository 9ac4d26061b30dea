/*
 * Draws grid divider lines under a RecyclerView's items: a line along each attached child's bottom
 * edge, plus a line along its right edge unless that child ends a row of columnCount.
 */
package com.brirenix.hanju.media;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int columnCount;
    public DividerDecoration(int columnCount) {
        super();
        paint.setDither(true);
        paint.setColor(0x33FFFFFF);
        paint.setStrokeWidth(1);
        this.columnCount  =columnCount;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas,parent,state);
        int count = parent.getChildCount();
        for( int i = 0; i < count; i++ ) {
            View v = parent.getChildAt(i);
            canvas.drawLine(v.getLeft(), v.getBottom(), v.getRight(), v.getBottom(), paint);
            // i counts attached children, not adapter positions; with columnCount 3, children 0
            // and 1 get right lines and child 2 does not. columnCount must be nonzero.
            if((i+1)%columnCount != 0) {
                canvas.drawLine(v.getRight(), v.getBottom(), v.getRight(), v.getTop(), paint);
            }
        }
    }
}
