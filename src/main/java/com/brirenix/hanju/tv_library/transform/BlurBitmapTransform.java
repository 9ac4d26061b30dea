/*
 * The blur works on a copy one eighth the size, which keeps it cheap and, once scaled back up,
 * spreads it wider. Each round blurs rows, then columns, and two rounds of box blur smooth the
 * falloff. The result always has the source's size, whatever outWidth and outHeight ask. getId
 * names SCALE and RADIUS, so cache keys change when they do.
 */
package com.brirenix.hanju.tv_library.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs a bitmap, for page backgrounds: it shrinks the bitmap by
 * SCALE, runs a box blur of RADIUS over it twice each way, and scales it back up.
 */
public class BlurBitmapTransform extends BitmapTransformation {

    private static final int SCALE = 8;
    private static final int RADIUS = 4;

    public BlurBitmapTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // Integer division with a floor of 1, so a 100x6 source becomes 12x1 rather than 0 pixels
        // high.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        int[] pixels = new int[w * h];
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            blur(pixels, w, h, 1, w);
            blur(pixels, h, w, w, 1);
        }
        // The blurred pixels go into a new ARGB_8888 bitmap, which is then scaled back up with
        // filtering.
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, source.getWidth(), source.getHeight(), true);
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction: lines of
     * length len, step apart inside a line and lineStep apart from line to line.
     */
    private static void blur(int[] pixels, int len, int lines, int step, int lineStep) {
        // Each line is copied out first, so every average uses that line's values from before this
        // pass, not ones already written back.
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < len; i++) {
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut at the ends, and n counts the pixels actually summed: 9 in the
                // middle, 5 at either end with RADIUS 4.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++, n++) {
                    int c = line[k];
                    // >>> keeps alpha unsigned; each channel is summed and averaged on its own,
                    // then packed back as ARGB.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                pixels[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurBitmapTransform(scale=" + SCALE + ", radius=" + RADIUS + ")";
    }
}
