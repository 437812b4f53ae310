/*
 * Makes a loaded bitmap circular for Glide. transform ignores the requested output size and crops
 * the largest centered square from the source. It then paints that square through a clamped bitmap
 * shader as an anti-aliased circle, onto a square bitmap taken from Glide's pool or newly
 * allocated.
 */
package com.torlezo.merchant.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransformation extends BitmapTransformation {

    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int
            outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    private static Bitmap cropCircle(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) return null;
        // The square's side is the shorter edge, so the crop never goes past the source bounds.
        final int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For a 300x200 source, size is 200 and the crop starts at x = 50, y = 0.
        final Bitmap toCrop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toCrop, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * The class name is the cache key for this transformation, so every instance counts as the
     * same transformation.
     */
    @Override
    public String getId() {
        return getClass().getName();
    }
}
