/*
 * Plain holder filled by setters and read by getters, with no checks. A field never set reads as
 * null, or as 0 for the numbers, so an unset position gives episode index 0.
 */
package com.brirenix.hanju.tv_library.media.record;

/**
 * What the player screen hands the player about the series: its id, name, episode count and the
 * position of the episode to play. The bridge reads them as sid, series name and episode
 * index.
 */
public class PlaybackController {

    private String sid;
    private String name;
    private int count;
    private int position;

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSid() {
        return sid;
    }

    public String getSeriesName() {
        return name;
    }

    /**
     * Returns position unchanged; nothing here checks it against count.
     */
    public int getEpisodeIndex() {
        return position;
    }
}
