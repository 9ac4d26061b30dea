/*
 * Immutable event wrapping a list of stored series; the list is kept as passed, not copied, so
 * later changes to it show through.
 */
package com.brirenix.hanju.model.net.bean;

import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

/**
 * The series stored on the phone, posted before the network page arrives.
 */
public class SeriesLocalData {

    private final List<SeriesView> seriesViewList;

    public SeriesLocalData(List<SeriesView> seriesViewList) {
        this.seriesViewList = seriesViewList;
    }

    public List<SeriesView> getSeriesViewList() {
        return seriesViewList;
    }
}
