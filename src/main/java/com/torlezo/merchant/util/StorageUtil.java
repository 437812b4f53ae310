/*
 * Resolves the app's file directories, preferring a folder named after the package on external
 * storage when it is mounted and falling back to the internal cache, and builds unique image paths
 * under an image subfolder.
 */
package com.torlezo.merchant.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.UUID;

public class StorageUtil {

    /**
     * 包目录
     */
    public static File getStorageDir(Context context) {
        File dir;
        if (isExternalMounted()) {
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/");
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * 外部存储是否可用
     */
    public static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 图片目录
     */
    public static File getImageDir(Context context) {
        File dir = new File(getStorageDir(context), "/image/");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * 随机命名的图片路径
     */
    public static String createImagePath(Context context) {
        // A random UUID names each file, giving <dir>/image/<uuid>.jpg, so repeated calls do not
        // collide; only the directory is created, not the file.
        return getImageDir(context).getAbsolutePath() + File.separator + UUID.randomUUID() + ".jpg";
    }
}
