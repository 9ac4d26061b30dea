/*
 * Glide target that receives a downloaded poster file and draws it twice. It goes center-cropped
 * and blurred into the detail activity's background view, and center-cropped with rounded corners
 * into its icon view.
 */
package com.brirenix.hanju.ui.activity;

import android.content.Context;

import com.brirenix.hanju.tv_library.transform.BlurBitmapTransform;
import com.brirenix.hanju.tv_library.image.RoundedCornersTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

class PosterLoadTarget extends SimpleTarget {
    final HanjuDetailActivity activity;

    PosterLoadTarget(HanjuDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
        // Glide passes the resource untyped. This target casts it to a File, so a request for any
        // other resource type would fail the cast.
        loadImage((File) resource, glideAnimation);
    }

    public void loadImage(File file, GlideAnimation<? super File> glideAnimation) {
        // Both loads are skipped when the background view or its context is missing. The icon load
        // also takes its context from the background view.
        if (activity.backgroundView != null) {
            Context context = activity.backgroundView.getContext();
            if (context != null) {
                Glide.with(context)
                        .load(file)
                        .bitmapTransform(new CenterCrop(context), new BlurBitmapTransform(context))
                        .into(activity.backgroundView);
                Glide.with(activity.backgroundView.getContext())
                        .load(file)
                        .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, 5, 0))
                        .into(activity.iconView);
            }
        }
    }
}
