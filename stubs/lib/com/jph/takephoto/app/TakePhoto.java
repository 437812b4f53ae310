// Stand-in for TakePhoto's TakePhoto: starts the system camera or image picker from its fragment and answers
// the fragment's takeSuccess (original file paths), takeCancel or takeFail from the activity result.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A concrete class made by TakePhotoFragment here, unlike the library, where TakePhoto is an
 * interface whose implementation also offers compression and crop options, none of which exist in
 * this class.
 */
public class TakePhoto {

    /** Kept clear of the codes the app's fragments use (42, 43, 123). */
    static final int REQUEST_CAPTURE = 1001;
    static final int REQUEST_PICK = 1002;

    private final TakePhotoFragment fragment;
    private Uri captureUri;
    private int pickLimit;

    TakePhoto(TakePhotoFragment fragment) {
        this.fragment = fragment;
    }

    /** Takes a picture with the system camera into outPutUri. */
    public void onPickFromCapture(Uri outPutUri) {
        captureUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, outPutUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, REQUEST_CAPTURE);
    }

    /** Picks up to limit images from the system picker. */
    public void onPickMultiple(int limit) {
        pickLimit = limit;
        // Opens the system picker, where allowing several images is only a hint, and pickLimit
        // then trims the results, unlike the library, which opens its own album screen for
        // multiple picks.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        start(intent, REQUEST_PICK);
    }

    private void start(Intent intent, int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            fragment.takeFail(new TResult(new ArrayList<TImage>()), "无法打开: " + e.getMessage());
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            fragment.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        TResult result = new TResult(images);
        if (resultCode != Activity.RESULT_OK) {
            fragment.takeFail(result, "操作失败");
            return;
        }
        try {
            if (requestCode == REQUEST_CAPTURE) {
                images.add(new TImage(toPath(captureUri)));
            } else {
                ArrayList<Uri> uris = new ArrayList<>();
                ClipData clip = data == null ? null : data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                } else if (data != null && data.getData() != null) {
                    uris.add(data.getData());
                }
                for (int i = 0; i < uris.size() && i < pickLimit; i++) {
                    images.add(new TImage(toPath(uris.get(i))));
                }
            }
        } catch (Exception e) {
            fragment.takeFail(result, "图片读取失败: " + e.getMessage());
            return;
        }
        if (images.isEmpty()) {
            fragment.takeFail(result, "没有选择图片");
        } else {
            fragment.takeSuccess(result);
        }
    }

    /** A file URI's path; a content URI's media file path, else a copy of its bytes in the cache folder. */
    private String toPath(Uri uri) throws Exception {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Context context = fragment.getActivity();
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException ignored) {
            // No _data column: fall back to copying the stream.
        }
        File copy = File.createTempFile("pick_", ".jpg", context.getCacheDir());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new java.io.FileNotFoundException(uri.toString());
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getAbsolutePath();
    }
}
