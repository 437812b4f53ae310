/*
 * Home screen for a logged-in merchant: it shows the cached or fetched merchant profile, opens the
 * other screens from its tiles, and handles scanned promotion codes. refreshUser runs on create
 * and on each new intent, and either sends the user to login, shows the cached merchant or fetches
 * the profile. showMerchant stores the union id that onActivityResult compares with a scanned
 * code. A scan goes from the camera permission to the capture screen with request code 123, then
 * to the pay password dialog and promote. The goods tile also asks for the pay password and opens
 * GoodsActivity only once the server accepts it.
 */
package com.torlezo.merchant.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.entity.MerchantEntity;
import com.torlezo.merchant.glide.GlideHelper;
import com.torlezo.merchant.listener.PermissionCallback;
import com.torlezo.merchant.listener.ResultCallback;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.PermissionUtil;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.ToastUtil;
import com.torlezo.merchant.util.UserSession;
import com.torlezo.merchant.widget.dialog.PayPasswordDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements PermissionCallback {

    TextView shopNameView, shopIntegralView, shopIdView;
    ImageView logoView;
    /**
     * Union id of the merchant on screen; it starts empty, so scanned codes are refused until
     * showMerchant has set it.
     */
    private String unionId = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavTitle(getString(R.string.app_name));
        setNavLeftIcon(R.mipmap.ic_scanner, new View.OnClickListener() {
            @Override public void onClick(View view) {
                PermissionUtil.requestPermission(MainActivity.this, Manifest.permission.CAMERA, MainActivity.this);
            }
        });
        setNavRightText("刷新", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Always asks the server, even when a merchant is cached.
                fetchProfile(UserSession.getToken());
            }
        });
        shopNameView = findView(R.id.tv_shop_name);
        shopIntegralView = findView(R.id.tv_shop_integral);
        logoView = findView(R.id.iv_logo);
        shopIdView = findView(R.id.tv_shop_id);
        refreshUser();
    }

    /**
     * With no token the user is sent to log in and this screen closes. Otherwise a cached merchant
     * is shown without a request, and only a missing one triggers fetchProfile.
     */
    private void refreshUser() {
        String token = UserSession.getToken();
        if (TextUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            MerchantEntity entity = UserSession.getMerchant();
            if (entity != null) {
                showMerchant(entity);
            } else {
                fetchProfile(token);
            }
        }
    }

    /**
     * Shows the merchant and takes its union id. A merchant without a union keeps the name, logo
     * and union id it had.
     */
    private void showMerchant(MerchantEntity entity) {
        shopIntegralView.setText("积分余额：" + entity.getIntegral() + "积分");
        shopIdView.setText("商家ID：" + entity.getUser_id());
        if (entity.getUnion() != null) {
            shopNameView.setText("商家名字：" + entity.getUnion().getName());
            GlideHelper.loadPlaceholder(this, entity.getUnion().getLogo(), logoView);
            unionId = entity.getUnion().getId();
        }
    }


    /**
     * Loads the profile for the given token. A reply that parses into a merchant is shown and its
     * raw JSON is saved under "key_merchant"; a reply that does not parse changes nothing.
     */
    private void fetchProfile(String token) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("token", token);
        HttpRequest.getInstance()
                .with(this)
                .url("https://api.shop-service.example/union/profile/get")
                .params(params)
                .callback(new HttpCallback() {
                    @Override public void onFinish() {
                        hideLoading();
                    }

                    @Override public void onSuccess(String msg, String data) {
                        MerchantEntity merchantEntity = JsonUtils.fromJson(data, MerchantEntity.class);
                        if (merchantEntity != null) {
                            showMerchant(merchantEntity);
                            Prefs.put("key_merchant", data);
                        }
                    }

                    @Override public void onError(int code, String msg) {

                    }
                })
                .execute(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Dispatches on the clicked view's id; only the goods tile needs a check before its screen
     * opens.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_rate:
                startActivity(new Intent(this, RateActivity.class));
                break;
            case R.id.layout_personal:
                startActivity(new Intent(this, PersonalActivity.class));
                break;
            case R.id.layout_withdraw:
                startActivity(new Intent(this, WithdrawActivity.class));
                break;
            case R.id.layout_fans:
                FansActivity.start(this);
                break;
            case R.id.layout_notice:
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            case R.id.layout_category:
                startActivity(new Intent(this, CategoryActivity.class));
                break;
            case R.id.layout_goods:
                // The dialog opens with an empty amount, and the password it returns is checked by
                // the server. GoodsActivity opens only on success, and a rejection shows the
                // server message.
                PayPasswordDialog.newInstance("")
                        .setListener(new ResultCallback() {
                            @Override public void onResult(boolean isOk, String value) {
                                if (isOk) {
                                    showLoading();
                                    HashMap<String, Object> params = new HashMap<>(2);
                                    params.put("token", Prefs.get("key_token", ""));
                                    params.put("password", value);
                                    HttpRequest.getInstance()
                                            .with(MainActivity.this)
                                            .params(params)
                                            .url("https://api.shop-service.example/union/goods/check-pwd")
                                            .callback(new HttpCallback() {
                                                @Override public void onFinish() {
                                                    hideLoading();
                                                }

                                                @Override public void onSuccess(String msg, String data) {
                                                    startActivity(new Intent(MainActivity.this, GoodsActivity.class));
                                                }

                                                @Override public void onError(int code, String msg) {
                                                    ToastUtil.showShort(msg);
                                                }
                                            })
                                            .execute(true);
                                }
                            }
                        })
                        .show(getSupportFragmentManager(), null);
                break;
            case R.id.layout_integral:
                startActivity(new Intent(this, IntegralActivity.class));
                break;
            case R.id.layout_tuiguang:
                startActivity(new Intent(this, TuiGuangActivity.class));
                break;
        }
    }


    /**
     * Sends the scanned promotion to the server with this merchant's token and the pay password;
     * the reply message is shown whether it succeeds or fails.
     */
    private void promote(String userId, String payPassword, String total, String unionId, String promoterId) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("token", Prefs.get("key_token", ""));
        params.put("password", payPassword);
        params.put("total", total);
        params.put("user_id", userId);
        params.put("promoter_id", promoterId);
        HttpRequest.getInstance()
                .with(this)
                .url("https://api.shop-service.example/union/point/promotion-v2")
                .params(params)
                .callback(new HttpCallback() {
                    @Override public void onFinish() {
                        hideLoading();
                    }

                    @Override public void onSuccess(String msg, String data) {
                        ToastUtil.showShort(msg);
                    }

                    @Override public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                    }
                })
                .execute(true);
    }


    @Override public void onDenied(String[] permissions) {
        ToastUtil.showLong("请打开相机权限，否则将不能使用扫一扫!");
    }

    @Override public void onGranted(String[] permissions) {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Request code 123 ties the capture result to the check in onActivityResult.
        startActivityForResult(intent, 123);
    }

    @Override public String getRationale() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent, and refreshUser then checks
        // the token again.
        setIntent(intent);
        refreshUser();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the capture screen started in onGranted are handled, and only when it
        // returned data.
        if (requestCode == 123 && data != null) {
            //处理扫描结果
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Result type 1 carries the code text, which is Base64-decoded and parsed as a
                // JSON object holding union_id, total, user_id and promoter_id.
                if (bundle.getInt("result_type") == 1) {
                    try {
                        final String result = new String(Base64.decode(bundle.getString("result_string"), Base64.DEFAULT));
                        final JSONObject obj = new JSONObject(result);
                        // A code for another merchant, or any code while this merchant's union id
                        // is unknown, is rejected before the pay password is asked for.
                        if (!TextUtils.isEmpty(unionId) && unionId.equals(obj.optString("union_id"))) {
                            // The scanned total is passed to the dialog, and the password it
                            // returns goes to promote together with the code's user_id, total,
                            // union_id and promoter_id.
                            PayPasswordDialog.newInstance(obj.optString("total"))
                                    .setListener(new ResultCallback() {
                                        @Override
                                        public void onResult(boolean isOk, String value) {
                                            if (isOk) {
                                                promote(obj.optString("user_id"), value, obj.optString("total"), obj.optString("union_id"), obj.optString("promoter_id"));
                                            }
                                        }
                                    })
                                    .show(getSupportFragmentManager(), null);
                        } else {
                            ToastUtil.showLong("不是本店铺的二维码");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        ToastUtil.showLong("二维码解析失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showLong("二维码解析失败");
                    }
                } else if (bundle.getInt("result_type") == 2) {
                }
            }
        }

    }


}
