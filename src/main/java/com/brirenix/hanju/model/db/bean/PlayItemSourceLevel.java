/*
 * Bean for one play level: its number, the URL, an extra string and two format flags. getFullUrl
 * returns the stored playUrl unchanged, so it and getPlayUrl give the same value, null included.
 */
package com.brirenix.hanju.model.db.bean;

/**
 * One play level of a source: 1 normal, 2 high, 3 super, with its play URL.
 */
public class PlayItemSourceLevel {

    private int level;
    private String playUrl;
    private String extra;
    private boolean isM3U8;
    private boolean isBaiduYun;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /** The whole URL to play; the play URL is already absolute. */
    public String getFullUrl() {
        return playUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The flag getters are named getIsM3U8 and getIsBaiduYun, so bean-based mappers see properties
     * isM3U8 and isBaiduYun.
     */
    public boolean getIsM3U8() {
        return isM3U8;
    }

    public void setIsM3U8(boolean isM3U8) {
        this.isM3U8 = isM3U8;
    }

    public boolean getIsBaiduYun() {
        return isBaiduYun;
    }

    public void setIsBaiduYun(boolean isBaiduYun) {
        this.isBaiduYun = isBaiduYun;
    }
}
