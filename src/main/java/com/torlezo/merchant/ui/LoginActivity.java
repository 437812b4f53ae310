/*
 * Login screen: checks that account and password are filled in, sends them to the login endpoint,
 * and on success stores the returned token and the phone number in Prefs before opening
 * MainActivity and closing itself. The account field is prefilled from UserSession when it holds a
 * phone number.
 */
package com.torlezo.merchant.ui;

import android.content.Intent;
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
import com.torlezo.merchant.util.UserSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText phoneEdit, passwordEdit;


    @Override protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavTitle(getString(R.string.app_name));
        phoneEdit = findView(R.id.edt_tel);
        passwordEdit = findView(R.id.edt_pwd);
        if (!TextUtils.isEmpty(UserSession.getTel())) {
            phoneEdit.setText(UserSession.getTel());
        }
    }


    /**
     * The account is checked first, so with both fields empty only the account prompt shows; no
     * request is sent until both fields hold text.
     */
    public void login(View view) {
        if (TextUtils.isEmpty(phoneEdit.getText())) {
            ToastUtil.showShort("请输入账号");
        } else if (TextUtils.isEmpty(passwordEdit.getText())) {
            ToastUtil.showShort("请输入密码");
        } else {
            // The loading view stays up until onFinish runs after success or error.
            showLoading();
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("username", phoneEdit.getText().toString());
            params.put("password", passwordEdit.getText().toString());
            HttpRequest.getInstance()
                    .with(this)
                    .url("https://api.shop-service.example/union/sign/do-login")
                    .params(params)
                    .callback(new HttpCallback() {
                        @Override public void onFinish() {
                            hideLoading();
                        }

                        @Override public void onSuccess(String msg, String data) {
                            ToastUtil.showShort(msg);
                            try {
                                JSONObject obj = new JSONObject(data);
                                // The token is saved under "key_token", the key the other screens
                                // read it from with Prefs.get.
                                Prefs.put("key_token", obj.optString("token"));
                                Prefs.put("tel", phoneEdit.getText().toString());
                                // Navigation happens only after the reply parses as JSON; if
                                // parsing fails, the server message has already been shown and the
                                // user stays on this screen.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                LoginActivity.this.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override public void onError(int code, String msg) {
                            ToastUtil.showShort(msg);
                        }
                    })
                    .execute(true);
        }
    }


}
