/*
 * Pairs a series with its episode list in final fields; receivers must check items for null before
 * using the episodes.
 */
package com.brirenix.hanju.event;

import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

/**
 * A series for the detail page and its episodes; items is null while only the series is known.
 */
public class HanjuDetailSourceEvent {

    public final SeriesView series;

    public final List<PlayItemView> items;

    public HanjuDetailSourceEvent(SeriesView series, List<PlayItemView> items) {
        this.series = series;
        this.items = items;
    }
}
