/*
 * Abstract top strip with the title and buttons, whose clicks a subclass forwards to a
 * PanelListener. The casting button goes through openDlna, which ignores clicks while no listener
 * is set.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;

import com.brirenix.hanju.tv_library.media.player.PanelListener;

/**
 * The player's top bar: title and the buttons that go to the listener; openDlna toggles casting.
 */
public abstract class TopBar extends ControlPanel {

    public TopBar(Context context) {
        super(context);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null until setCallback is called.
     */
    protected PanelListener listener;

    public void setCallback(PanelListener listener) {
        this.listener = listener;
    }

    protected void openDlna() {
        // A click that arrives before setCallback is dropped rather than failing.
        if (listener != null) {
            listener.onDlnaToggle();
        }
    }

    public abstract void setTitle(String title);

    /** Names the current source site; this app's top bar shows none. */
    public void setType(String type) {
    }

    /**
     * Empty here, as setType is; a subclass that shows a source overrides both.
     */
    public void hideType() {
    }
}
