package com.brirenix.hanju.event;

/**
 * A download's state for one episode (pid): 1 failed, 2 done, 3 progress, 5 cancelled.
 */
public class VideoDownEvent {
    private final int state;
    private final String sid;
    private final String pid;
    private long totalLength;
    private long currentLength;

    public VideoDownEvent(int state, String sid, String pid) {
        this.state = state;
        this.sid = sid;
        this.pid = pid;
    }

    public VideoDownEvent(int state, String sid, String pid, long totalLength, long currentLength) {
        this(state, sid, pid);
        this.totalLength = totalLength;
        this.currentLength = currentLength;
    }

    public int getState() {
        return state;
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
