package com.zenbetia.os13.imusic.until;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap helpers for the notification cover and the player's blurred background. Neither method
 * changes the bitmap it is given.
 */
public class BitmapUtils {

    /**
     * A copy of bitmap with corners rounded by 8dp.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = 8 * context.getResources().getDisplayMetrics().density;
        new Canvas(out).drawRoundRect(new RectF(0, 0, out.getWidth(), out.getHeight()), r, r, paint);
        return out;
    }

    /**
     * A copy of source scaled by scale and blurred by two box-blur passes (rows, then columns) of
     * the given radius.
     */
    public static Bitmap fastblur(Bitmap source, float scale, int radius) {
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        int[] pix = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, false).getPixels(pix, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            // Each pass blurs rows and writes them transposed, so two passes cover both axes and
            // end in the original layout.
            boxPass(pix, tmp, w, h, radius);
            boxPass(tmp, pix, h, w, radius);
        }
        return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Box-blurs each row of in (w by h, edges clamped) and writes the result transposed into out
     * (h by w).
     */
    private static void boxPass(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                // Slide the window one pixel right.
                int add = in[row + Math.min(x + r + 1, w - 1)];
                int sub = in[row + Math.max(x - r, 0)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }
}
