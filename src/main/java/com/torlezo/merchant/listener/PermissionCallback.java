/*
 * Receives granted or denied permissions; getRationale supplies PermissionUtil's explanation text.
 */
package com.torlezo.merchant.listener;

public interface PermissionCallback {
    void onGranted(String[] permissions);
    void onDenied(String[] permissions);
    String getRationale();
}
