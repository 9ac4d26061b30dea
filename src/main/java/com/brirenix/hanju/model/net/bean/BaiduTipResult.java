/*
 * Immutable result built by SearchReporter.parseTips, pairing the request time with the tips
 * parsed from one answer.
 */
package com.brirenix.hanju.model.net.bean;

import java.util.List;

/**
 * The suggestions for the text typed at requestTime; subscribers drop answers older than the last
 * one they showed.
 */
public class BaiduTipResult {

    private final long requestTime;

    private final List<BaiduTip> tipList;

    public BaiduTipResult(long requestTime, List<BaiduTip> tipList) {
        this.requestTime = requestTime;
        this.tipList = tipList;
    }

    /**
     * A null list and an empty one both count as no data, for example an answer without an s
     * array.
     */
    public boolean hasData() {
        return tipList != null && tipList.size() > 0;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public List<BaiduTip> getTipList() {
        return tipList;
    }
}
