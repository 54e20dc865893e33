package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class GraphicsHelper {

    private GraphicsHelper() {
    }

    /**
     * Box blur of the given area of the bitmap, done in plain Java so that it runs on every
     * device. The area is clipped to the bitmap; the result has the clipped area's size.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius, int width, int height, int x, int y) {
        final int left = Math.max(0, Math.min(x, source.getWidth() - 1));
        final int top = Math.max(0, Math.min(y, source.getHeight() - 1));
        final int w = Math.max(1, Math.min(width, source.getWidth() - left));
        final int h = Math.max(1, Math.min(height, source.getHeight() - top));
        final int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, left, top, w, h);
        final int[] tmp = new int[w * h];
        // Two passes of a one-dimensional box: rows into tmp, then columns back into pixels.
        boxPass(pixels, tmp, w, h, radius, 1, w);
        boxPass(tmp, pixels, h, w, radius, w, 1);
        final Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours within radius along one axis. step moves along the
     * line, lineStep from one line to the next.
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            final int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    final int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * The drawable scaled to the given width, keeping its aspect ratio.
     */
    public static Bitmap getScaledBitmap(int drawableId, int width) {
        final Bitmap bitmap = BitmapFactory.decodeResource(App.get().getResources(), drawableId);
        if (bitmap == null || bitmap.getWidth() == 0) {
            return bitmap;
        }
        final int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
