package com.brirenix.hanju.event;

/**
 * 当前视频无视频源
 */
public class NoSrcEvent {

}
