/*
 * Starts the camera or the gallery from a fragment, so the result comes back to that fragment's
 * onActivityResult. It also turns a returned Uri into a file path. Callers tell the two results
 * apart by request code 42 or 43.
 */
package com.torlezo.merchant.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 拍照 / 相册选图，结果回到 fragment 的 onActivityResult
 */
public class PhotoPicker {

    /**
     * The camera writes the photo to path; request code 42.
     */
    public static void capture(Fragment fragment, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Because the output Uri points at path, the photo is read from path afterwards, not from
        // the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        fragment.startActivityForResult(intent, 42);
    }

    /**
     * One image from the gallery; request code 43, the picked Uri comes back as the result's data.
     */
    public static void pickFromGallery(Fragment fragment) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 43);
    }

    /**
     * File path of a picked image: the path of a file Uri, else the content resolver's DATA column;
     * null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Only the DATA column is asked for, so getString(0) is that column; an empty cursor gives
        // null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
