package com.brirenix.hanju.event;

/**
 * Cached episodes were deleted; the cache lists reload.
 */
public class VideoCacheItemDeleteEvent {
}
