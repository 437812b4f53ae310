/*
 * Second page of goods editing: shows a single cover image and a status checkbox for the goods
 * passed in the arguments, and saves them. Tapping the cover asks for camera and storage
 * permission. The capture or gallery result is then compressed, uploaded by uploadCover and linked
 * to the goods by addImage, which keeps the returned ImageEntity in image, and deleteImage removes
 * it on the server and locally. The OK button sends every goods field again, with the checkbox
 * status, to the put endpoint. On success it sends a local add or modify broadcast and finishes
 * the activity. setGoods lets the host swap in a newer record without reloading the cover.
 */
package com.torlezo.merchant.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.listener.PermissionCallback;
import com.torlezo.merchant.entity.GoodsEntity;
import com.torlezo.merchant.entity.ImageEntity;
import com.torlezo.merchant.glide.GlideHelper;
import com.torlezo.merchant.util.ImageCompressor;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.PermissionUtil;
import com.torlezo.merchant.util.PhotoPicker;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.StorageUtil;
import com.torlezo.merchant.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cover photos are picked through PhotoPicker, and their results return to onActivityResult.
 */
public class GoodsInfoTwoFragment extends BaseTakePhotoFragment implements
        View.OnClickListener, PermissionCallback {
    private GoodsEntity goods;
    private Button btnOk;
    private ImageView ivDelete;
    private ImageView ivCover;
    private CheckBox cbStatus;
    /**
     * Cover currently shown, or null when there is none; only the first entry of the goods images
     * is used, and on save it becomes a one-item list.
     */
    private ImageEntity image;

    public static GoodsInfoTwoFragment newInstance(GoodsEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", entity);
        GoodsInfoTwoFragment fragment = new GoodsInfoTwoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_info_two;
    }

    @Override
    protected void initView() {
        ivCover = findView(R.id.iv_cover);
        ivDelete = findView(R.id.iv_del);
        btnOk = findView(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        cbStatus = findView(R.id.checkBox);
        cbStatus.setOnClickListener(this);
        ivCover.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A null argument makes updateView finish the activity.
        goods = getArguments().getParcelable("data");
        updateView(true);
    }

    /**
     * Passing false leaves image and the cover view as they are and only refreshes the checkbox
     * from the new status.
     */
    public void setGoods(GoodsEntity goods) {
        this.goods = goods;
        updateView(false);
    }

    private void updateView(boolean loadImage) {
        if (goods != null) {
            if (loadImage) {
                // With no images the delete icon is hidden and the error placeholder is shown
                // instead of a cover.
                if (goods.getImgs() == null || goods.getImgs().isEmpty()) {
                    ivDelete.setVisibility(View.INVISIBLE);
                    ivCover.setImageResource(R.mipmap.placeholder_picture_error);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                    image = goods.getImgs().get(0);
                    GlideHelper.loadPlaceholder(getContext(), image.getImage(), ivCover);
                }
            }
            // Only status "1" checks the box; any other value, including null, leaves it
            // unchecked.
            cbStatus.setChecked("1".equals(goods.getStatus()));
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends all goods fields again, not only the status, so the server keeps what the
            // first page saved; status is read from the checkbox at tap time.
            case R.id.btn_ok:
                showLoading();
                HashMap<String, Object> params = new HashMap<>();
                params.put("token", Prefs.get("key_token", ""));
                params.put("goods_id", goods.getId());
                params.put("title", goods.getTitle());
                params.put("price", goods.getPrice());
                params.put("classify_id", goods.getClassify().getId());
                params.put("stock", goods.getStock());
                params.put("unit", goods.getUnit());
                params.put("status", cbStatus.isChecked() ?
                        "1" : "0");
                HttpRequest.getInstance()
                        .with(getContext())
                        .url("https://shop-api.example/union/goods/put")
                        .params(params)
                        .callback(new HttpCallback() {
                            @Override
                            public void onFinish() {
                                hideLoading();
                            }

                            @Override
                            public void onSuccess(String msg, String data) {
                                // Puts the current cover into goods so the modify broadcast
                                // carries it; when image is null, goods keeps its existing images
                                // list.
                                if (image != null) {
                                    List<ImageEntity> list = new ArrayList<>(1);
                                    list.add(image);
                                    goods.setImgs(list);
                                }

                                // The first page sets isAdd to "1" for new goods. The add
                                // broadcast has no extras, while the modify broadcast carries the
                                // updated goods under "data".
                                if ("1".equals(goods.getIsAdd())) {
                                    LocalBroadcastManager.getInstance(getContext())
                                            .sendBroadcast(new Intent("action_goods_add"));
                                } else {
                                    LocalBroadcastManager.getInstance(getContext())
                                            .sendBroadcast(new Intent("action_goods_modify")
                                                    .putExtra("data", goods));
                                }
                                getActivity().finish();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                ToastUtil.showShort(msg);
                            }
                        })
                        .execute(true);
                break;
            case R.id.iv_cover:
                PermissionUtil.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        this);
                break;
            case R.id.iv_del:
                deleteImage();
                break;
            case R.id.checkBox:
                // Keeps goods status in step with the box as it is toggled.
                goods.setStatus(cbStatus.isChecked() ? "1" : "0");
                break;
        }
    }

    /**
     * Needs image to be non-null. goods_id is parsed to an int here, unlike the other requests, so
     * a non-numeric id throws before any request is sent.
     */
    private void deleteImage() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("token", Prefs.get("key_token", ""));
        params.put("goods_id", Integer.parseInt(goods.getId()));
        params.put("id", image.getId());
        HttpRequest.getInstance()
                .with(getActivity())
                .callback(new HttpCallback() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String msg, String data) {
                        ToastUtil.showShort(msg);
                        // Clearing both image and the goods images stops a later save from
                        // attaching the deleted cover again.
                        image = null;
                        goods.setImgs(null);
                        ivDelete.setVisibility(View.INVISIBLE);
                        ivCover.setImageResource(R.mipmap.placeholder_picture_error);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                    }
                })
                .params(params)
                .url("https://shop-api.example/union/goods/del-goods-img")
                .execute(true);
    }

    /**
     * Compressed output file that uploadCover sends.
     */
    private String photoPath;
    /**
     * Camera target path; set in onGranted and read when result 42 arrives.
     */
    private String capturePath;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result carrying a content Uri: turned into a file path, compressed with 800 by
                // 800 size arguments, then uploaded.
                case 43:
                    photoPath = StorageUtil.createImagePath(getActivity());
                    ImageCompressor.compress(PhotoPicker.getPath(getActivity(),
                            data.getData()), photoPath, 800, 800);
                    uploadCover();
                    break;
                // Result read back from capturePath, then compressed and uploaded in the same way.
                case 42:
                    photoPath = StorageUtil.createImagePath(getActivity());
                    ImageCompressor.compress(capturePath, photoPath, 800, 800);
                    uploadCover();
                    break;
            }
        }
    }

    /**
     * Links the uploaded src to the goods, and the response body becomes the new ImageEntity that
     * replaces image. Its onFinish hides the loading indicator that uploadCover showed.
     */
    private void addImage(String src) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("token", Prefs.get("key_token", ""));
        params.put("goods_id", goods.getId());
        params.put("src", src);
        HttpRequest.getInstance()
                .with(getActivity())
                .callback(new HttpCallback() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String msg, String data) {
                        ToastUtil.showShort(msg);
                        image = JsonUtils.fromJson(data, ImageEntity.class);
                        ivDelete.setVisibility(View.VISIBLE);
                        GlideHelper.loadPlaceholder(getContext(), image.getImage(), ivCover);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                    }
                })
                .params(params)
                .url("https://shop-api.example/union/goods/add-goods-img")
                .execute(true);
    }


    /**
     * Shows loading and leaves hiding it to whichever step ends the chain: addImage on success, or
     * the parse-failure and error branches here. That is why onFinish stays empty.
     */
    private void uploadCover() {
        showLoading();
        HashMap<String, File> files = new HashMap<>(1);
        files.put("file", new File(photoPath));
        HttpRequest.getInstance()
                .with(getActivity())
                .callback(new HttpCallback() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(String msg, String data) {
                        try {
                            JSONObject object = new JSONObject(data);
                            addImage(object.optString("src"));
                        } catch (JSONException e) {
                            hideLoading();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                        hideLoading();
                    }
                })
                .files(files)
                .url("https://shop-api.example/tools/upload-img")
                .upload();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onGranted(String[] permissions) {
        // Option 0 captures into a new capturePath and option 1 opens the gallery; both results
        // come back through onActivityResult.
        new AlertDialog.Builder(getActivity())
                .setItems(R.array.photos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                capturePath = StorageUtil.createImagePath(getActivity());
                                PhotoPicker.capture(GoodsInfoTwoFragment.this, capturePath);
                                break;
                            case 1:
                                PhotoPicker.pickFromGallery(GoodsInfoTwoFragment.this);
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onDenied(String[] permissions) {
        ToastUtil.showShort("用户拒绝授权");
    }

    @Override
    public String getRationale() {
        return null;
    }
}
