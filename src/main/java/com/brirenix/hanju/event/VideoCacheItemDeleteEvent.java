package com.brirenix.hanju.event;

/**
 * Cached episodes were deleted; the cache tab reloads.
 */
public class VideoCacheItemDeleteEvent {

}
