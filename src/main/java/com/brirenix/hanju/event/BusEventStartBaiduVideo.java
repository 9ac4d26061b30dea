/*
 * Holds one path in a final field; the event's type alone tells receivers what to do with it.
 */
package com.brirenix.hanju.event;

/**
 * An episode to be opened in the Baidu cloud app, by its path.
 */
public class BusEventStartBaiduVideo {

    public final String path;

    public BusEventStartBaiduVideo(String path) {
        this.path = path;
    }
}
