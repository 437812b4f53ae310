/*
 * Edits the first page of a goods record: name, category, price and unit fields plus a grid of
 * description photos, filled from a GoodsEntity in the arguments or from a new empty one.
 * submitGoods checks the fields, copies them into goods and posts them to the add endpoint when
 * goods has no id yet, or to the put endpoint otherwise. A successful add stores the returned id
 * and moves straight on to photo picking, while a successful put, or an error with code 1, hands
 * goods to the host activity through ValueCallback. Each picked photo is compressed, uploaded as a
 * file by uploadPhoto, then linked to the goods id by addDescribeImage. pendingUploads counts the
 * images of one batch so that the loading indicator is hidden only when the last chain ends.
 */
package com.torlezo.merchant.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.adapter.PhotoAdapter;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.listener.PermissionCallback;
import com.torlezo.merchant.listener.ValueCallback;
import com.torlezo.merchant.entity.CategoryEntity;
import com.torlezo.merchant.entity.GoodsEntity;
import com.torlezo.merchant.entity.ImageEntity;
import com.torlezo.merchant.util.ImageCompressor;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.PermissionUtil;
import com.torlezo.merchant.util.PhotoPicker;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.StorageUtil;
import com.torlezo.merchant.util.ToastUtil;
import com.torlezo.merchant.util.UserSession;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PhotoAdapter.PhotoListener to receive the add and delete taps from the photo grid.
 * Implements PermissionCallback so PermissionUtil can continue in onGranted or onDenied after
 * asking for camera and storage access.
 */
public class GoodsInfoOneFragment extends BaseTakePhotoFragment implements View.OnClickListener,
        PhotoAdapter.PhotoListener, PermissionCallback {
    /**
     * initData replaces a null argument with an empty GoodsEntity holding an empty ClassifyEntity,
     * so later code calls getClassify() without a null check.
     */
    private GoodsEntity goods;
    /**
     * Stays null when the host activity does not implement ValueCallback, because onAttach
     * swallows the failed cast; every onValue call below checks for that.
     */
    private ValueCallback<GoodsEntity> callback;
    private EditText edtName;
    private TextView tvCategory;
    private EditText edtPrice;
    private TextView tvUnit;
    private EditText edtStock;
    /**
     * Sent as classify_id; it comes from the loaded goods or from the category result, while
     * tvCategory only shows the name.
     */
    private String classifyId;
    private Button btnNext;
    private RecyclerView rvPhoto;
    private PhotoAdapter photoAdapter;
    /**
     * Fixed in initData from whether goods had an id; the add request does not reset it, so
     * onAddClick also checks uploaded, and submitGoods keeps marking the record with isAdd "1" for
     * the second page.
     */
    private boolean isAdd;
    /**
     * Images of the current takeSuccess batch whose upload chains are still running; the chain
     * that brings it to 0 hides the loading indicator and shows the message.
     */
    private int pendingUploads;
    /**
     * Output path of the latest compressed image; uploadPhoto reads it at call time, so it must be
     * written just before each uploadPhoto call.
     */
    private String imagePath;
    /**
     * Set once the add request succeeds, so onAddClick goes on to picking photos instead of
     * submitting the record again.
     */
    private boolean uploaded;

    /**
     * Stores data under the "data" key that initData reads back; pass null to create new goods.
     */
    public static GoodsInfoOneFragment newInstance(GoodsEntity data) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("data", data);
        GoodsInfoOneFragment fragment = new GoodsInfoOneFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast is unchecked for the generic type, so only the ValueCallback interface
            // itself is verified here.
            callback = (ValueCallback<GoodsEntity>) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_info_one;
    }

    @Override
    protected void initView() {
        edtName = findView(R.id.edt_goods_name);
        tvCategory = findView(R.id.tv_goods_category);
        edtPrice = findView(R.id.edt_goods_price);
        tvUnit = findView(R.id.edt_goods_unit);
        edtStock = findView(R.id.edt_goods_stock);
        // Both the row layout and tvUnit get this listener, but onClick only acts on the tvUnit
        // id.
        findView(R.id.layout_unit).setOnClickListener(this);
        btnNext = findView(R.id.btn_next);
        btnNext.setOnClickListener(this);

        tvCategory.setOnClickListener(this);
        tvUnit.setOnClickListener(this);

        rvPhoto = findView(R.id.rv_photo);
        photoAdapter = new PhotoAdapter();
        rvPhoto.setAdapter(photoAdapter);
        photoAdapter.setListener(this);
        // The photo grid shows three photos per row.
        rvPhoto.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        goods = arguments.getParcelable("data");
        if (goods != null) {
            edtName.setText(goods.getTitle());
            // getClassify() is used without a check, so goods passed in for editing must carry a
            // classify.
            tvCategory.setText(goods.getClassify().getName());
            edtPrice.setText(goods.getPrice());
            tvUnit.setText(goods.getUnit());
            edtStock.setText(goods.getStock());
            classifyId = goods.getClassify().getId();
            if (goods.getDescribeImgs() != null) {
                photoAdapter.addPhotos(goods.getDescribeImgs());
            }
        } else {
            goods = new GoodsEntity();
            goods.setClassify(new GoodsEntity.ClassifyEntity());
            // Only new goods relabel the button; their first submit creates the record before any
            // photo can be attached.
            btnNext.setText("添加商品");
        }
        // Computed after the else branch so that a new empty GoodsEntity also counts as an add.
        isAdd = TextUtils.isEmpty(goods.getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edt_goods_unit:
                // The unit list is fetched once and then cached; a failed or empty fetch leaves
                // units null, so the next tap fetches again.
                if (units == null) {
                    loadUnits();
                } else {
                    showUnitDialog();
                }
                break;
            case R.id.tv_goods_category:
                // Request code 123 comes back in onActivityResult, which fills classifyId and the
                // category name.
                CategoryActivity.start(this, 123);
                break;
            case R.id.btn_next:
                submitGoods();
                break;
        }
    }

    /**
     * Checks name, category, price and unit in that order and shows a toast for the first empty
     * one only. The stock field is not checked because stock is sent as the fixed value "9999".
     */
    private void submitGoods() {
        String goodsName = edtName.getText().toString();
        if (TextUtils.isEmpty(goodsName)) {
            ToastUtil.showShort("商品名称不能为空");
        } else if (TextUtils.isEmpty(tvCategory.getText().toString())) {
            ToastUtil.showShort("请选择商品分类");
        } else if (TextUtils.isEmpty(edtPrice.getText().toString())) {
            ToastUtil.showShort("商品价格不能为空");
        } else if (TextUtils.isEmpty(tvUnit.getText().toString())) {
            ToastUtil.showShort("商品单位不能为空");
        } else {
            // The values are copied into goods rather than only sent, because the same object is
            // later passed to the host and shown on the next page.
            goods.setTitle(goodsName);
            goods.getClassify().setId(classifyId);
            goods.getClassify().setName(tvCategory.getText().toString());
            goods.setPrice(edtPrice.getText().toString());
            goods.setUnit(tvUnit.getText().toString());
            goods.setStock("9999");
            goods.setIsAdd(isAdd ? "1" : "0");
            // The adapter's current photo list goes into goods so the host receives the photos
            // along with the fields.
            goods.setDescribeImgs(photoAdapter.getPhotos());

            showLoading();
            HashMap<String, Object> params = new HashMap<>();
            params.put("token", Prefs.get("key_token", ""));
            // An empty id means add: goods_id is left out and the add URL is chosen below;
            // otherwise the put URL updates that id.
            if (!TextUtils.isEmpty(goods.getId())) {
                params.put("goods_id", goods.getId());
            }
            params.put("title", goods.getTitle());
            params.put("price", goods.getPrice());
            params.put("classify_id", goods.getClassify().getId());
            params.put("stock", goods.getStock());
            params.put("unit", goods.getUnit());
            HttpRequest.getInstance()
                    .with(getContext())
                    .url(TextUtils.isEmpty(goods.getId()) ? "https://shop-api.example/union/goods/add"
                            : "https://shop-api.example/union/goods/put")
                    .params(params)
                    .callback(new HttpCallback() {
                        @Override
                        public void onFinish() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String msg, String data) {
                            // Add path: the response id is stored so photos can be linked to it,
                            // the button switches to the next-step label, and onAddClick runs
                            // again with uploaded now true, which leads on to permission and photo
                            // picking. The host only gets goods on a later submit, which then goes
                            // through put.
                            if (TextUtils.isEmpty(goods.getId())) {
                                try {
                                    JSONObject object = new JSONObject(data);
                                    goods.setId(object.optString("id"));
                                    btnNext.setText("下一步");
                                    uploaded = true;
                                    onAddClick();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (callback != null) {
                                callback.onValue(goods);
                            }
                        }


                        @Override
                        public void onError(int code, String msg) {
                            // Error code 1 is handed to the host in the same way as a successful
                            // update; any other code only shows the server message.
                            if (code == 1) {
                                if (callback != null) {
                                    callback.onValue(goods);
                                }
                            } else {
                                ToastUtil.showShort(msg);
                            }
                        }
                    })
                    .execute(true);
        }
    }

    /**
     * Fetches the unit names as a JSON list of strings and opens the picker when parsing succeeds.
     * The token here comes from UserSession, while the other requests read key_token from Prefs.
     */
    private void loadUnits() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("token", UserSession.getToken());
        HttpRequest.getInstance()
                .with(getContext())
                .url("https://shop-api.example/union/goods/get-unit")
                .params(params)
                .callback(new HttpCallback() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String msg, String data) {
                        units = JsonUtils.parseList(data, String.class);
                        if (units != null) {
                            showUnitDialog();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                    }
                })
                .execute(true);
    }

    /**
     * Cached unit names; null until loadUnits parses a list.
     */
    private List<String> units;

    /**
     * Needs units to be non-null. The dialog index which maps directly into units, so the order
     * shown is the server order.
     */
    private void showUnitDialog() {
        new AlertDialog.Builder(getActivity())
                .setItems(units.toArray(new String[units.size()]),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tvUnit.setText(units.get(which));
                            }
                        })
                .create()
                .show();
    }

    /**
     * File the camera writes into; set in onGranted before capture starts and read when result 42
     * arrives.
     */
    private String capturePath;

    /**
     * Called from the grid's add tile and again from the add request's success handler.
     */
    @Override
    public void onAddClick() {
        // A new goods has to be saved first so that photos can be attached to its id
        if (isAdd && !uploaded) {
            // submitGoods returns while the request is still running; its success handler calls
            // back here with uploaded set.
            submitGoods();
            return;
        }
        // Once permission is granted, onGranted offers capture or multi-pick.
        PermissionUtil.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                this);
    }

    @Override
    public void onDeleteClick(final int position) {
        deleteDescribeImage(position);
    }

    /**
     * Deletes on the server first and removes the photo from the adapter only on success, using
     * the position captured at tap time.
     */
    private void deleteDescribeImage(final int position) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("token", Prefs.get("key_token", ""));
        params.put("goods_id", goods.getId());
        params.put("id", photoAdapter.getPhotos().get(position).getId());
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
                        photoAdapter.removePhoto(position);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                    }
                })
                .params(params)
                .url("https://shop-api.example/union/goods/del-goods-de-img")
                .execute(true);
    }

    /**
     * Second step for each photo: links the uploaded src to goods_id, and the response body is
     * parsed as the ImageEntity added to the grid.
     */
    private void addDescribeImage(String src) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("token", Prefs.get("key_token", ""));
        params.put("goods_id", goods.getId());
        params.put("src", src);
        HttpRequest.getInstance()
                .with(getActivity())
                .callback(new HttpCallback() {
                    @Override
                    public void onFinish() {
                        // The decrement is placed in onFinish so it happens once for this request,
                        // whether it succeeds or fails.
                        pendingUploads--;
                    }

                    @Override
                    public void onSuccess(String msg, String data) {
                        photoAdapter.addPhoto(JsonUtils.fromJson(data, ImageEntity.class));
                        // Only the request that completes the batch hides loading and shows the
                        // message. For example, with 3 images the first two successes just add
                        // their photos.
                        if (pendingUploads == 0) {
                            hideLoading();
                            ToastUtil.showShort(msg);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (pendingUploads == 0) {
                            hideLoading();
                            ToastUtil.showShort(msg);
                        }
                    }
                })
                .params(params)
                .url("https://shop-api.example/union/goods/add-goods-de-img")
                .execute(true);
    }


    /**
     * First step for each photo: sends the file at imagePath as the multipart field "file" and
     * passes the returned src on to addDescribeImage. onFinish stays empty because the counter is
     * handled in the failure branches here, and in addDescribeImage once the chain continues.
     */
    private void uploadPhoto() {
        HashMap<String, File> files = new HashMap<>(1);
        files.put("file", new File(imagePath));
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
                            addDescribeImage(object.optString("src"));
                        } catch (JSONException e) {
                            // This image never reaches addDescribeImage either.
                            pendingUploads--;
                            if (pendingUploads == 0) {
                                hideLoading();
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                        // A failed upload ends this image's chain here, so the image is counted as
                        // done.
                        pendingUploads--;
                        if (pendingUploads == 0) {
                            hideLoading();
                        }
                    }
                })
                .files(files)
                .url("https://shop-api.example/tools/upload-img")
                .upload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled category pick, leaves the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Result carrying a content Uri: it is turned into a file path, compressed into a
                // new file with 800 by 800 size arguments, then uploaded. pendingUploads is not
                // set on this path.
                case 43:
                    imagePath = StorageUtil.createImagePath(getActivity());
                    ImageCompressor.compress(PhotoPicker.getPath(getActivity(),
                            data.getData()), imagePath, 800, 800);
                    uploadPhoto();
                    break;
                // Result read back from capturePath, compressed in the same way as the Uri result.
                case 42:
                    imagePath = StorageUtil.createImagePath(getActivity());
                    ImageCompressor.compress(capturePath, imagePath, 800, 800);
                    uploadPhoto();
                    break;
                case 123:
                    // A result without a "data" extra keeps the previous category.
                    CategoryEntity entity = data.getParcelableExtra("data");
                    if (entity != null) {
                        classifyId = entity.getId();
                        tvCategory.setText(entity.getName());
                    }

                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil turns the raw result into onGranted or onDenied on this fragment.
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Option 0 captures into a new capturePath. Option 1 multi-picks up to 9 minus the photos
     * already shown, so 4 existing photos allow 5 more; the picked images arrive in takeSuccess.
     */
    @Override
    public void onGranted(String[] permissions) {
        new AlertDialog.Builder(getActivity())
                .setItems(R.array.photos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                capturePath = StorageUtil.createImagePath(getActivity());
                                getTakePhoto().onPickFromCapture(Uri.fromFile(new File(capturePath)));
                                break;
                            case 1:
                                getTakePhoto().onPickMultiple(9 - photoAdapter.getPhotos().size());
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

    /**
     * Returns no rationale text to PermissionUtil.
     */
    @Override
    public String getRationale() {
        return null;
    }

    /**
     * Sets pendingUploads to the batch size before any upload starts, so an early finish cannot
     * reach 0 too soon. Each image gets its own compressed file path, which uploadPhoto reads at
     * once.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        if (result.getImages() != null) {
            List<TImage> images = result.getImages();
            pendingUploads = images.size();
            showLoading();
            for (TImage image : images) {
                imagePath = StorageUtil.createImagePath(getActivity());
                ImageCompressor.compress(image.getOriginalPath(), imagePath, 800, 800);
                uploadPhoto();
            }
        }
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Shows the failure message on top of the base handling.
        super.takeFail(result, msg);
        ToastUtil.showShort(msg);
    }
}
