/*
 * Stand-in for the maker's common library (com.baoyun.common, not served): its bitmap helper,
 * written from the app's one caller.
 */
package com.baoyun.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /** The resource image decoded at the screen's density. */
    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
