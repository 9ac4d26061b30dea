/*
 * Carries a parsed history update: a result code, a timestamp and the series list that
 * HistoryParseThread saves and posts. Nothing in these files reads rescode or ts.
 */
package com.brirenix.hanju.model.net.bean;

import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

public class HistoryUpdateResult {

    private int                 rescode;

    private long                ts;

    /**
     * This is null when the response lacks the list, which makes HistoryParseThread skip both the
     * save and the post.
     */
    private List<SeriesView>    seriesList;

    public int getRescode() {
        return rescode;
    }

    public long getTs() {
        return ts;
    }

    public List<SeriesView> getSeriesList() {
        return seriesList;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setSeriesList(List<SeriesView> seriesList) {
        this.seriesList = seriesList;
    }



}
