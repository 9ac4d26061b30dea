/*
 * A TextureView whose resetSurface replays the surface-available callback. A listener attached
 * after the surface already exists still receives the current SurfaceTexture and size, without
 * waiting for a new surface.
 */
package com.brirenix.hanju.tv_library.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that can hand its surface out again.
 */
public class ExTextureView extends TextureView {

    public ExTextureView(Context context) {
        super(context);
    }

    public ExTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Tells the listener again about the surface this view has, as when it first became available. */
    public void resetSurface() {
        SurfaceTexture texture = getSurfaceTexture();
        // Does nothing before the surface exists or when no listener is set. The view's current
        // width and height are passed as the surface size.
        if (texture != null && getSurfaceTextureListener() != null) {
            getSurfaceTextureListener().onSurfaceTextureAvailable(texture, getWidth(), getHeight());
        }
    }
}
