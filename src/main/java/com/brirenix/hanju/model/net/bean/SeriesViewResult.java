/*
 * Holds one page of series for the recommend list: the ts value, the client-set offset and the
 * list of SeriesView rows. Each is read and written through a plain getter and setter pair.
 */
package com.brirenix.hanju.model.net.bean;

import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

/**
 * One page of the recommend list. The offset is not in the JSON; the client sets it.
 */
public class SeriesViewResult {

    private long ts;

    /**
     * Starts at 0 on every new page object, so a page the client has not placed yet reads as
     * offset 0.
     */
    private int offset;

    private List<SeriesView> seriesList;

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public List<SeriesView> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<SeriesView> seriesList) {
        this.seriesList = seriesList;
    }
}
