/*
 * Abstract panel listing the sites a series can be played from. The player fills it with a map
 * keyed by display name, leaving order to the map given.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Map;

/**
 * The source site panel: name to site key.
 */
public abstract class SourcePanel extends ControlPanel {

    public SourcePanel(Context context) {
        super(context);
    }

    public SourcePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SourcePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setSources(Map<String, String> sources);
}
