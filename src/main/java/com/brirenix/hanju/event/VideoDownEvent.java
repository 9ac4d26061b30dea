/*
 * An immutable report on one download, keyed by series id and episode id. The short constructor
 * sets both lengths to 0 for states that carry no progress.
 */
package com.brirenix.hanju.event;

/**
 * A download's news: state 1 failed, 2 finished, 3 progress (with the lengths), 5 paused.
 */
public class VideoDownEvent {

    private final int state;
    private final String sid;
    private final String pid;
    private final long totalLength;
    private final long currentLength;

    public VideoDownEvent(int state, String sid, String pid) {
        this(state, sid, pid, 0, 0);
    }

    /**
     * Total comes before current, so 3 MB of 10 MB in progress is (3, sid, pid, 10 MB, 3 MB).
     */
    public VideoDownEvent(int state, String sid, String pid, long totalLength, long currentLength) {
        this.state = state;
        this.sid = sid;
        this.pid = pid;
        this.totalLength = totalLength;
        this.currentLength = currentLength;
    }

    public int getState() {
        return state;
    }

    public String getSid() {
        return sid;
    }

    public String getPid() {
        return pid;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public long getCurrentLength() {
        return currentLength;
    }
}
