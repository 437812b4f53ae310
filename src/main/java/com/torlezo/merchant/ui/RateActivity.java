/*
 * Lets the merchant view and change the discount rate. On open it reads the rate from the profile
 * endpoint into the input. The withdraw handler checks the text is a number that is not negative,
 * posts it as a float, and closes the screen on success. Each request shows the shared loading
 * dialog, which onFinish hides.
 */
package com.torlezo.merchant.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.MerchantEntity;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.ToastUtil;

import java.util.HashMap;

public class RateActivity extends BaseActivity {

    private EditText rateInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rate;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavLeftIcon(R.mipmap.home_icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setNavTitle("活动折扣");
        rateInput = findViewById(R.id.edt_number);
        loadRate();
    }

    private void loadRate() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(1);
        // The token comes from Prefs under key_token, as on the other screens.
        params.put("token", Prefs.get("key_token", ""));
        HttpRequest.getInstance().with(this).url("https://api.example/union/profile/get").params(params).callback(new HttpCallback() {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(String msg, String response) {
                // The rate comes from the same profile endpoint the notice screen uses. The
                // response is not cached here. Like there, a missing merchant or union leaves the
                // input as it was.
                MerchantEntity entity = JsonUtils.fromJson(response, MerchantEntity.class);
                if (entity != null && entity.getUnion() != null) {
                    rateInput.setText(entity.getUnion().getRate());
                    // Puts the cursor after the loaded text so typing continues from the end.
                    rateInput.setSelection(rateInput.getText().length());
                }
            }

            @Override
            public void onError(int status, String msg) {
                ToastUtil.showShort(msg);
            }
        }).execute(true);
    }

    /**
     * Layout click handler that validates the typed rate, then posts it to set-rate. Text that is
     * no number, such as a lone "." or "-", counts as no rate.
     */
    public void withdraw(View view) {
        if (TextUtils.isEmpty(rateInput.getText().toString())
                || !rateInput.getText().toString().matches("-?(\\d+\\.?\\d*|\\.\\d+)")) {
            ToastUtil.showShort("请输优惠比例");
        } else if (Float.parseFloat(rateInput.getText().toString()) < 0) {
            ToastUtil.showShort("优惠比例要大于0");
        } else {
            showLoading();
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("token", Prefs.get("key_token", ""));
            // The rate is sent as a Float, not as the typed text, so "007" goes to the server as
            // 7.0.
            params.put("rate", Float.parseFloat(rateInput.getText().toString()));
            HttpRequest.getInstance().with(this).url("https://api.example/union/profile/set-rate").params(params).callback(new HttpCallback() {
                @Override
                public void onFinish() {
                    hideLoading();
                }

                @Override
                public void onSuccess(String msg, String response) {
                    // The toast shows the server's message, and the screen closes only on success.
                    ToastUtil.showShort(msg);
                    finish();
                }

                @Override
                public void onError(int status, String msg) {
                    ToastUtil.showShort(msg);
                }
            }).execute(true);
        }
    }
}
