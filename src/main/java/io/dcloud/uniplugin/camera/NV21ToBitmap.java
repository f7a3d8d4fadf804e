/*
 * Turns a camera frame into a Bitmap by computing each pixel's RGB from its own luma and the
 * chroma pair it shares with its 2x2 block. It also encodes a Bitmap as JPEG at quality 100 and
 * returns it as Base64.
 */
package io.dcloud.uniplugin.camera;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Camera preview frames (NV21: a full Y plane, then interleaved V/U at half resolution) to Bitmaps.
 */
public class NV21ToBitmap {
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // Row y/2 of the chroma plane starts after the width*height luma bytes, and x&~1
                // rounds x down to even. For width 4, height 2 and pixel (3,1) this gives 8 + 0 +
                // 2 = 10, so V is at 10 and U at 11.
                int vu = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[vu] & 0xff) - 128;
                int u = (nv21[vu + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.402 * v) << 16
                        | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        // Rounds the value and limits it to 0 to 255, so a channel cannot spill into its neighbour
        // when shifted. For example, luma 250 with v 100 gives 390.2, which is clamped to 255.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * The bitmap as JPEG, in Base64 without line breaks.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
