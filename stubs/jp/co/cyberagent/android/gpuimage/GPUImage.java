/*
 * Stand-in for GPUImage (an OpenGL renderer, not rebuilt here): nothing is drawn on the GL surface;
 * getBitmapWithFilterApplied() computes the filtered picture on the CPU through the filter.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {

    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    /** No GL here: the surface stays empty. */
    public void setGLSurfaceView(GLSurfaceView view) {
    }

    /** Only the surface's preview is scaled; the filtered picture keeps the image's size. */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return filter.apply(image);
    }
}
