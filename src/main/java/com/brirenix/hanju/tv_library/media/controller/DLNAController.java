/*
 * Casting overlay panel that inflates the video_dlna_controller layout and shows one line of text.
 * The player sets that text to describe the state of playback on the remote device.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brirenix.hanju.tv_library.R;

/**
 * The casting hint over the player: what the TV is doing.
 */
public class DLNAController extends ControlPanel {

    private TextView hintView;

    public DLNAController(Context context) {
        super(context);
    }

    public DLNAController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DLNAController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_dlna_controller;
    }

    @Override
    protected void initViews() {
        // Runs from onFinishInflate, so hintView stays null for a panel not inflated from XML.
        hintView = (TextView) findViewById(R.id.video_dlna_hint_tv);
    }

    public void setStateHint(String hint) {
        // Calling this before initViews has run would hit a null hintView.
        hintView.setText(hint);
    }
}
