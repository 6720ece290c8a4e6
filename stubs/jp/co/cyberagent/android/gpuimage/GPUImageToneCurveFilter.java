/*
 * Stand-in for GPUImage's tone-curve filter (see GPUImage): reads a curve file (.acv: big-endian
 * shorts: version, curve count, then per curve its point count and (output, input) pairs; curves in
 * the order composite, red, green, blue) and maps each channel through its curve, then the composite
 * one, joining the points with straight lines.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    /** composite, red, green, blue: 256 output values each */
    private final int[][] curves = new int[4][];

    public GPUImageToneCurveFilter() {
        for (int c = 0; c < 4; c++) curves[c] = curve(new int[]{0, 255}, new int[]{0, 255});
    }

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort();
            int count = in.readShort();
            for (int c = 0; c < count; c++) {
                int points = in.readShort();
                int[] xs = new int[points], ys = new int[points];
                for (int i = 0; i < points; i++) {
                    ys[i] = in.readShort();
                    xs[i] = in.readShort();
                }
                if (c < 4) curves[c] = curve(xs, ys);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int[] curve(int[] xs, int[] ys) {
        int[] out = new int[256];
        for (int v = 0, i = 0; v < 256; v++) {
            while (i < xs.length - 2 && v > xs[i + 1]) i++;
            int x0 = xs[i], x1 = xs[i + 1];
            float t = x1 == x0 ? 0 : Math.min(1, Math.max(0, (v - x0) / (float) (x1 - x0)));
            out[v] = Math.min(255, Math.max(0, Math.round(ys[i] + t * (ys[i + 1] - ys[i]))));
        }
        return out;
    }

    @Override
    Bitmap apply(Bitmap image) {
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] all = curves[0];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), all[curves[1][Color.red(p)]],
                    all[curves[2][Color.green(p)]], all[curves[3][Color.blue(p)]]);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
