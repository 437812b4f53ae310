package com.torlezo.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Small screen helpers shared by activities: dp to pixel conversion and room for a translucent
 * status bar.
 */
public class AppUtils {

    /**
     * dp 转 px, rounded to the nearest pixel
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Pads the view's top by the status bar height, so it sits below a translucent status bar.
     */
    public static void adjustStatusBar(Activity activity, View view) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform dimen is missing the height is 0. The padding is added to what is
        // there, so a second call adds it again.
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
