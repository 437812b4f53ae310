/*
 * Static shortcuts that load an image URL into an ImageView with Glide. They show the same
 * placeholder while loading and on failure, then cross-fade in the result; loadCircle also crops
 * the image to a circle.
 */
package com.torlezo.merchant.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torlezo.merchant.R;

public class GlideHelper {
    /**
     * 加载图片,显示占位图
     */
    public static void loadPlaceholder(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the request to that context's lifecycle, so it stops when the
        // screen goes away.
        Glide.with(context)
                .load(url)
                .placeholder(R.mipmap.placeholder_picture_error)
                .error(R.mipmap.placeholder_picture_error)
                .crossFade()
                .into(imageView);
    }

    public static void loadCircle(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .transform(new BitmapTransformation[]{new CircleCropTransformation(context)})
                .placeholder(R.mipmap.placeholder_picture_error)
                .error(R.mipmap.placeholder_picture_error)
                .crossFade()
                .into(imageView);
    }
}
