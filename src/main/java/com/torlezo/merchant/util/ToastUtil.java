/*
 * Shows short or long toasts with the application context, so callers need no Activity, but
 * HPYHApplication must already be created.
 */
package com.torlezo.merchant.util;

import android.widget.Toast;

import com.torlezo.merchant.HPYHApplication;

public class ToastUtil {

    public static void showShort(CharSequence message) {
        Toast.makeText(HPYHApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(CharSequence message) {
        Toast.makeText(HPYHApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
