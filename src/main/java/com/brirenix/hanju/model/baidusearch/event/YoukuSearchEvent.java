/*
 * A mutable holder for a searched word and the YoukuSearchItem list found for it. The word tells a
 * receiver which search a result belongs to; check the list for null.
 */
package com.brirenix.hanju.model.baidusearch.event;

import java.util.List;

/**
 * The shows the Youku search found for a word; the list is null when the search failed.
 */
public class YoukuSearchEvent {

    private String searchWord;

    private List<YoukuSearchItem> youkuItemList;

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }

    public List<YoukuSearchItem> getYoukuItemList() {
        return youkuItemList;
    }

    public void setYoukuItemList(List<YoukuSearchItem> youkuItemList) {
        this.youkuItemList = youkuItemList;
    }
}
