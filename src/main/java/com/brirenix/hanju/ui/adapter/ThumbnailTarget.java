/*
 * A Glide target that receives a series thumbnail as a file and then loads that file with Glide
 * again, fit-centred, into the holder's thumbnail view.
 */
package com.brirenix.hanju.ui.adapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

class ThumbnailTarget extends SimpleTarget<File> {
    final CachedSeriesAdapter.SeriesViewHolder holder;
    final CachedSeriesAdapter adapter;

    ThumbnailTarget(CachedSeriesAdapter.SeriesViewHolder holder, CachedSeriesAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
        displayThumb(resource, glideAnimation);
    }

    public void displayThumb(File path, GlideAnimation<? super File> glideAnimation) {
        // A second request, made with the adapter's context, decodes the file the first request
        // delivered.
        Glide.with(adapter.context).load(path).fitCenter().into(holder.thumbIv);
    }
}
