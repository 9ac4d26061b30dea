/*
 * Holds two strings, desc and videoid, each with a plain getter and setter and null until set.
 */
package com.brirenix.hanju.model.net.bean;

public class YoukuDetail {

    private String desc;

    private String videoid;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoid() {
        return videoid;
    }

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }
}
