/*
 * A mutable holder for one search word, set after construction through the setter; the word is
 * null until then.
 */
package com.brirenix.hanju.event;

/**
 * A word was searched on the result screen; the search page stores it in its history.
 */
public class SearchWordEvent {
    private String searchWord;

    public String getSearchWord() {
        return searchWord;
    }

    public void setSearchWord(String searchWord) {
        this.searchWord = searchWord;
    }
}
