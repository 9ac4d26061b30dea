/*
 * Immutable holder for one suggestion string, set once in the constructor; null is kept as given.
 */
package com.brirenix.hanju.model.net.bean;

/**
 * One typing suggestion.
 */
public class BaiduTip {

    private final String tipName;

    public BaiduTip(String tipName) {
        this.tipName = tipName;
    }

    public String getTipName() {
        return tipName;
    }
}
