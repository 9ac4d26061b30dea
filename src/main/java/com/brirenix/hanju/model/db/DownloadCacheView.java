/*
 * Row of the offline cache table stored through LitePal: extending DataSupport maps each private
 * field to a column and gives the object save and query methods. Every field is a plain getter and
 * setter pair with no checks, so keeping the values consistent is up to the code that writes them.
 */
package com.brirenix.hanju.model.db;

import org.litepal.crud.DataSupport;

/**
 * One episode in the offline cache. state: 1 downloading, 2 done, 3 failed, 4 paused.
 */
public class DownloadCacheView extends DataSupport {

    private String pid;
    private String sid;
    private int serialNo;
    private int serialTotalNo;
    private String seriesName;
    private String thumb;
    /**
     * A new object has state 0, which none of the listed states use, until setState is called.
     */
    private int state;
    /**
     * Both lengths are long, so byte counts past the int limit of about 2.1 GB fit; nothing here
     * keeps cacheLength at or below totalLength.
     */
    private long totalLength;
    private long cacheLength;
    private String cachePath;
    /**
     * level is an int like PlayItemSourceLevel's level, so it can be passed to
     * PlayItemSource.getTargetLevel, which falls back to the first level when none matches.
     */
    private int level;
    private String src;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public int getSerialTotalNo() {
        return serialTotalNo;
    }

    public void setSerialTotalNo(int serialTotalNo) {
        this.serialTotalNo = serialTotalNo;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getCacheLength() {
        return cacheLength;
    }

    public void setCacheLength(long cacheLength) {
        this.cacheLength = cacheLength;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
