/*
 * Bean of two getter and setter pairs with no logic; both fields are null until set.
 */
package com.brirenix.hanju.model.net.bean;

import java.util.List;

/**
 * The search configs: the hot words to offer, and the black words as the text of a JSON array.
 */
public class HotSearchResult {

    private List<String> hotWords;

    /**
     * Kept as a String, so nothing checks that it is valid JSON until a reader parses it.
     */
    private String blackWords;

    public List<String> getHotWords() {
        return hotWords;
    }

    public void setHotWords(List<String> hotWords) {
        this.hotWords = hotWords;
    }

    public String getBlackWords() {
        return blackWords;
    }

    public void setBlackWords(String blackWords) {
        this.blackWords = blackWords;
    }
}
