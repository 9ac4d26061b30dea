/*
 * A mutable holder, filled through setters, for the searched word and the series found for it. The
 * word lets a receiver match a result to its search, and a null list means the search failed.
 */
package com.brirenix.hanju.model.baidusearch.event;

import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

/**
 * The series the Baidu search found for a word; the list is null when the search failed.
 */
public class WordSearchEvent {

    private String searchWord;

    private List<SeriesView> seriesViewList;

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public List<SeriesView> getSeriesViewList() {
        return seriesViewList;
    }

    public void setSeriesViewList(List<SeriesView> seriesViewList) {
        this.seriesViewList = seriesViewList;
    }
}
