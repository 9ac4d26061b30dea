/*
 * Holds a list of series views with one getter and setter; the list is null until set and is kept
 * as passed.
 */
package com.brirenix.hanju.model.bean;

import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

public class SvrSeries {

    private List<SeriesView> seriesList;

    public List<SeriesView> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<SeriesView> seriesList) {
        this.seriesList = seriesList;
    }
}
