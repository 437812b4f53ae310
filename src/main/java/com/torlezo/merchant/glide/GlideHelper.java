package com.torlezo.merchant.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.e_2;
import com.torlezo.merchant.R;

public class GlideHelper {
    /**
     * 加载图片,显示占位图
     */
    public static void loadPlaceholder(Context context, String url, ImageView imageView) {
        // The same placeholder drawable is passed to both resource calls.
        e_2.b(context)
                .a(url)
                .a(R.mipmap.placeholder_picture_error)
                .b(R.mipmap.placeholder_picture_error)
                .c()
                .a(imageView);
    }

    /**
     * Same chain as loadPlaceholder, with CircleCropTransformation added so the image is cut to a
     * circle.
     */
    public static void loadCircle(Context context, String url, ImageView imageView) {
        e_2.b(context)
                .a(url)
                .a(new com.bumptech.glide.load.resource.bitmap.d[]{new CircleCropTransformation(context)})
                .a(R.mipmap.placeholder_picture_error)
                .b(R.mipmap.placeholder_picture_error)
                .c()
                .a(imageView);
    }
}
