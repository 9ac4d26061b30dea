package com.brirenix.hanju.tv_library.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that can hand its surface out again. A TextureView gets no surface without
 * hardware acceleration; then this view makes an off-screen one while its window is visible, so
 * the player still has somewhere to draw, and takes it back as a real one would be.
 */
public class ExTextureView extends TextureView {

    private SurfaceTexture ownTexture;

    public ExTextureView(Context context) {
        super(context);
    }

    public ExTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Tells the listener again about the surface it has now. */
    public void resetSurface() {
        SurfaceTexture texture = getSurfaceTexture() != null ? getSurfaceTexture() : ownTexture;
        if (texture != null && getSurfaceTextureListener() != null) {
            getSurfaceTextureListener().onSurfaceTextureAvailable(texture, getWidth(), getHeight());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (isHardwareAccelerated() || getSurfaceTextureListener() == null) {
            return;
        }
        if (visibility == VISIBLE && ownTexture == null) {
            ownTexture = new SurfaceTexture(0);
            getSurfaceTextureListener().onSurfaceTextureAvailable(ownTexture, getWidth(), getHeight());
        } else if (visibility != VISIBLE && ownTexture != null) {
            SurfaceTexture gone = ownTexture;
            ownTexture = null;
            getSurfaceTextureListener().onSurfaceTextureDestroyed(gone);
            gone.release();
        }
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return ownTexture != null ? ownTexture : super.getSurfaceTexture();
    }
}
