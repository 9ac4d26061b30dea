/*
 * Names, in a final field, the series whose episodes were queued, so receivers can reload just
 * that series.
 */
package com.brirenix.hanju.event;

/**
 * Episodes of a series were queued for the offline cache; the cache lists reload.
 */
public class VideoCacheItemAddEvent {

    private final String seriesId;

    public VideoCacheItemAddEvent(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesId() {
        return seriesId;
    }
}
