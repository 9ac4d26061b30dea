/*
 * Bean of five plain fields, each with a getter and setter and no logic or checks. A field that is
 * never set reads as 0 for the numbers and null for showMsg and playItem, so callers must handle
 * both for an answer that lacks them.
 */
package com.brirenix.hanju.model.bean;

import com.brirenix.hanju.model.db.PlayItemView;

/**
 * The /api/series/itemRefV3 answer for one episode: rescode (10301: refused, showMsg says why),
 * the server time ts, how to play it (mode 0 the app's player, 1 the in-app browser, 2 the
 * system browser) and the episode with its sources.
 */
public class SvrVideoSource {
    private int rescode;
    private String showMsg;
    /**
     * Unlike the int code and mode, ts is a long, so values past the int limit fit.
     */
    private long ts;
    private int mode;
    private PlayItemView playItem;

    public int getRescode() {
        return rescode;
    }

    public void setRescode(int rescode) {
        this.rescode = rescode;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public PlayItemView getPlayItem() {
        return playItem;
    }

    public void setPlayItem(PlayItemView playItem) {
        this.playItem = playItem;
    }
}
