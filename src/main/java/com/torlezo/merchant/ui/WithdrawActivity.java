/*
 * Submits a withdrawal request. On open it prefills the account name, bank, card number and amount
 * from the last withdrawal info the server returns. The password field is never prefilled. The
 * withdraw handler checks each field in a fixed order and posts all five values with the stored
 * token. The screen closes only when the server accepts the request. Both requests show the shared
 * loading dialog, which onFinish hides.
 */
package com.torlezo.merchant.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torlezo.merchant.R;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity {

    private EditText accountNameInput, cardNumberInput, bankInput, moneyInput, passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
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
        setNavTitle("提现申请");
        accountNameInput = findViewById(R.id.edt_name);
        cardNumberInput = findViewById(R.id.edt_bankcard);
        bankInput = findViewById(R.id.edt_bank);
        moneyInput = findViewById(R.id.edt_money);
        passwordInput = findViewById(R.id.edt_pwd);

        loadInfo();
    }

    private void loadInfo() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("token", Prefs.get("key_token", ""));
        HttpRequest.getInstance().with(this)
                .url("https://api.example/union/point/get-last-enchashment-info")
                .params(params)
                .callback(new HttpCallback() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String msg, String data) {
                        // Only the JSONObject constructor can throw here, because optString does
                        // not. So a reply that is not a JSON object leaves all four fields
                        // unchanged.
                        try {
                            JSONObject json = new JSONObject(data);
                            accountNameInput.setText(json.optString("account_belong"));
                            // The server's promotion_type value fills the bank field. withdraw
                            // sends the bank field back under the same key.
                            bankInput.setText(json.optString("promotion_type"));
                            cardNumberInput.setText(json.optString("account"));
                            // The amount field is filled from the integral key, and the edited
                            // amount is posted back under that key.
                            moneyInput.setText(json.optString("integral"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                    }
                }).execute(true);
    }

    /**
     * Layout click handler. The checks run in the order name, bank, card, amount, password, and
     * only the first empty field gets a toast. For example, with both bank and password empty,
     * only "请输入开户银行" is shown. Fields are checked only for emptiness, so the amount is not checked
     * as a number.
     */
    public void withdraw(View view) {
        if (TextUtils.isEmpty(accountNameInput.getText().toString())) {
            ToastUtil.showShort("请输入账户名");
        } else if (TextUtils.isEmpty(bankInput.getText().toString())) {
            ToastUtil.showShort("请输入开户银行");
        } else if (TextUtils.isEmpty(cardNumberInput.getText().toString())) {
            ToastUtil.showShort("请输入银行卡号");
        } else if (TextUtils.isEmpty(moneyInput.getText().toString())) {
            ToastUtil.showShort("请输入提现金额");
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtil.showShort("请输入登录密码");
        } else {
            showLoading();
            HashMap<String, Object> params = new HashMap<>(6);
            // Every value is sent as the raw text of its field. The amount stays a string, unlike
            // the Float that RateActivity posts.
            params.put("token", Prefs.get("key_token", ""));
            params.put("password", passwordInput.getText().toString());
            params.put("promotion_type", bankInput.getText().toString());
            params.put("account", cardNumberInput.getText().toString());
            params.put("account_belong", accountNameInput.getText().toString());
            params.put("integral", moneyInput.getText().toString());
            HttpRequest.getInstance().with(this)
                    .url("https://api.example/union/point/enchashment")
                    .params(params)
                    .callback(new HttpCallback() {
                        @Override
                        public void onFinish() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String msg, String data) {
                            // The server's message is shown on success too, and the screen closes
                            // only then. An error keeps the typed values in place for another try.
                            ToastUtil.showShort(msg);
                            finish();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            ToastUtil.showShort(msg);
                        }
                    }).execute(true);
        }
    }
}
