/*
 * Bean for one source of an episode and its list of play levels; getTargetLevel holds the only
 * logic, choosing a level entry by number with a fallback.
 */
package com.brirenix.hanju.model.db.bean;

import java.util.List;

/**
 * One source of an episode: the site, its page and video id, and the play levels it offers.
 */
public class PlayItemSource {

    private String src;
    private String page;
    private String vid;
    private int type;
    private List<PlayItemSourceLevel> levels;

    /**
     * A public no-argument constructor lets reflection-based parsers create instances.
     */
    public PlayItemSource() {
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<PlayItemSourceLevel> getLevels() {
        return levels;
    }

    public void setLevels(List<PlayItemSourceLevel> levels) {
        this.levels = levels;
    }

    /** The entry of the given level, else the first one; null when there are no levels. */
    public PlayItemSourceLevel getTargetLevel(int level) {
        if (levels == null || levels.isEmpty()) {
            return null;
        }
        // Linear scan in list order, so with duplicate level numbers the first match wins.
        for (PlayItemSourceLevel entry : levels) {
            if (entry.getLevel() == level) {
                return entry;
            }
        }
        // Fallback example: levels listed as 2 then 1 and a request for 3 returns the level-2
        // entry, because it comes first in the list.
        return levels.get(0);
    }
}
