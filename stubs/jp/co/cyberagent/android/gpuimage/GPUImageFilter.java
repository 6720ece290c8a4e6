/*
 * Stand-in for GPUImage's base filter (see GPUImage): its shaders are not run; it passes the
 * picture through unchanged, as the app's copying shaders do.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    /** The picture with this filter applied, computed on the CPU. */
    Bitmap apply(Bitmap image) {
        return image;
    }
}
