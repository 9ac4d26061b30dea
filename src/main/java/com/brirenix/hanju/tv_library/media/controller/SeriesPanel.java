/*
 * Abstract download panel of a series. The player supplies the series and its episode serial
 * numbers, and moves the highlighted position with setCurrentPos.
 */
package com.brirenix.hanju.tv_library.media.controller;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download panel of a series' episodes.
 */
public abstract class SeriesPanel extends ControlPanel {

    public SeriesPanel(Context context) {
        super(context);
    }

    public SeriesPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeriesPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setCurrentPos(int position);

    public abstract void setSeriesInfo(String sid, int[] serialNos);

    /**
     * Forwards both arguments unchanged to setSeriesInfo, the same (sid, array) shape as
     * EpisodePanel.setData.
     */
    public void setData(String sid, int[] serialNos) {
        setSeriesInfo(sid, serialNos);
    }
}
