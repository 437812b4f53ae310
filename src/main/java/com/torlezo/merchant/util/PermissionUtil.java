/*
 * Wraps runtime permission requests for an activity or a fragment. A request reports onGranted at
 * once when everything is already granted; otherwise it asks the system with request code 1. The
 * host's onRequestPermissionsResult must then pass its arguments to this class's
 * onRequestPermissionsResult, which reports onDenied or onGranted. The single-permission path can
 * first show a confirm dialog with the callback's rationale.
 */
package com.torlezo.merchant.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torlezo.merchant.listener.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请
 */
public class PermissionUtil {

    /**
     * 申请单个权限
     */
    public static void requestPermission(final FragmentActivity activity, final String permission, PermissionCallback callback) {
        // With a null callback and a missing permission nothing is requested, since every request
        // call sits inside the callback check.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                if (!TextUtils.isEmpty(callback.getRationale())) {
                    // The system returns true here after an earlier denial without never ask
                    // again, so the explanation appears only then; with an empty rationale the
                    // request goes out directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        showDialog(activity, callback.getRationale(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons share this listener; only the positive one
                                // leads to the request, so cancel just closes the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                                }
                            }
                        });
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                    }
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
                }
            }
        } else {
            if (callback != null) {
                callback.onGranted(new String[]{permission});
            }
        }
    }

    /**
     * 申请多个权限
     */
    public static void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                // Only missing permissions are requested: asking for camera and storage with
                // camera already granted requests storage alone.
                deniedPermissions.add(permission);
            }
        }
        if (!deniedPermissions.isEmpty()) {
            // Requesting through the fragment delivers the result to the fragment's own
            // onRequestPermissionsResult.
            fragment.requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 1);
        } else {
            if (callback != null) {
                callback.onGranted(permissions);
            }
        }
    }

    /**
     * {@link FragmentActivity#onRequestPermissionsResult} {@link Fragment#onRequestPermissionsResult}
     */
    public static void onRequestPermissionsResult(PermissionCallback callback, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored, and an empty result array, which the system sends when
        // a request is interrupted, reports nothing.
        if (requestCode == 1 && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permissions[i]);
                }
            }
            if (!deniedPermissions.isEmpty()) {
                if (callback != null) {
                    callback.onDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
                }
            } else {
                if (callback != null) {
                    // Passes the permissions from the result, which after the fragment path are
                    // only those that were missing.
                    callback.onGranted(permissions);
                }
            }
        }
    }

    /**
     * @param context  context
     * @param message  message
     * @param listener listener
     */
    public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        // Closing the dialog with back or an outside tap calls neither button, so no request
        // follows.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", listener)
                .create().show();
    }
}
