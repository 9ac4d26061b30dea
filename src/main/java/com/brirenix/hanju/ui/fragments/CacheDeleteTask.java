/*
 * Adds nothing to CacheAddTask, so the same reload runs; only the type differs.
 */
package com.brirenix.hanju.ui.fragments;

/**
 * The same reload as CacheAddTask, after episodes were deleted elsewhere.
 */
class CacheDeleteTask extends CacheAddTask {

    CacheDeleteTask(VideoCacheFragment fragment) {
        super(fragment);
    }
}
