/*
 * Plain holder pairing one series with its list of episode views, with getters and setters and no
 * checks; both fields are null until set.
 */
package com.brirenix.hanju.model.baidusearch.event;

import com.brirenix.hanju.model.db.PlayItemView;
import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

/**
 * One Youku show with its episodes, as warpYoukuSearchResult gives it.
 */
public class YoukuSearchItem {

    private SeriesView seriesView;

    /**
     * The list is stored as passed, not copied, so the caller and every reader share the same list
     * object.
     */
    private List<PlayItemView> playItemViewList;

    public SeriesView getSeriesView() {
        return seriesView;
    }

    public void setSeriesView(SeriesView seriesView) {
        this.seriesView = seriesView;
    }

    public List<PlayItemView> getPlayItemViewList() {
        return playItemViewList;
    }

    public void setPlayItemViewList(List<PlayItemView> playItemViewList) {
        this.playItemViewList = playItemViewList;
    }
}
