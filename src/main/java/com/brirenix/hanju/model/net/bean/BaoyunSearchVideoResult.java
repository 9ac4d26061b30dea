/*
 * Bean posted by both video search listeners. A new one has censored 0 and a null seriesList, and
 * failed or unparsable searches deliver exactly that.
 */
package com.brirenix.hanju.model.net.bean;

import com.brirenix.hanju.model.db.SeriesView;

import java.util.List;

/**
 * The server's search answer. The search word is not in the JSON; the client sets it. censored is
 * 1 for a word the server or the black words refuse.
 */
public class BaoyunSearchVideoResult {

    private String searchWord;

    private int censored;

    /**
     * Null and empty differ: null means the list was never set, while empty means the answer held
     * no series.
     */
    private List<SeriesView> seriesList;

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public int getCensored() {
        return censored;
    }

    public void setCensored(int censored) {
        this.censored = censored;
    }

    public List<SeriesView> getSeriesList() {
        return seriesList;
    }

    public void setSeriesList(List<SeriesView> seriesList) {
        this.seriesList = seriesList;
    }
}
