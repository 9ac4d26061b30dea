/*
 * Base for each piece of the player's overlay. Subclasses name a layout and bind its views. The
 * player shows or hides a panel only by switching its visibility between VISIBLE and GONE.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * A part of the player's controls. When inflated it inflates its own layout into itself, then
 * binds its views in initViews.
 */
public abstract class ControlPanel extends FrameLayout {

    public ControlPanel(Context context) {
        super(context);
    }

    public ControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflated only after the XML children are done and attached into this FrameLayout, so
        // initViews can find the new views. A panel built with new gets no onFinishInflate, and so
        // gets no layout and no bound views.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this);
        initViews();
    }

    protected abstract int getLayoutRes();

    protected abstract void initViews();

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so a hidden panel takes no layout space. isShowing also
        // counts INVISIBLE as not showing.
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
