package com.torlezo.merchant.util;

import android.support.annotation.ColorRes;
import android.support.v4.widget.SwipeRefreshLayout;

import com.torlezo.merchant.R;

public class RefreshUtil {

    /**
     * @param srl        srl
     * @param colorResId colorResId
     * @param startY     startY
     */
    public static void setupRefresh(SwipeRefreshLayout srl, @ColorRes int colorResId, float startY) {
        if (srl != null) {
            srl.setColorSchemeResources(colorResId);
            // startY is in dp and converted to px for the spinner's end offset.
            srl.setProgressViewOffset(false, 0, AppUtils.dp2px(srl.getContext(), startY));
            // The spinner starts at once; the caller has to stop it.
            srl.setRefreshing(true);
        }
    }

    /**
     * 默认刷新动画位置
     */
    public static void startRefresh(SwipeRefreshLayout srl) {
        // Defaults to the accent colour with a 20dp offset.
        setupRefresh(srl, R.color.accent, 20f);
    }
}
