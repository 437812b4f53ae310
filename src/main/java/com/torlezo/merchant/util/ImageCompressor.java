/*
 * Shrinks a photo file to a JPEG at quality 80 in two passes. A bounds-only decode measures the
 * image, then a sampled decode loads a reduced bitmap, which is written out and then recycled.
 */
package com.torlezo.merchant.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class ImageCompressor {

    /**
     * Decodes src at the largest power-of-two reduction that fits maxWidth x maxHeight and writes
     * it to dst as a JPEG. Nothing is written when src cannot be decoded.
     */
    public static void compress(String src, String dst, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int sampleSize = 1;
        // Example: a 4000x3000 image with a 1280x1280 limit tries 1, then 2 (2000 is still too
        // wide), then 4 (1000x750), and stops there.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) return;
        try {
            FileOutputStream out = new FileOutputStream(dst);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally, so the bitmap's memory is freed even when writing fails.
            bitmap.recycle();
        }
    }
}
