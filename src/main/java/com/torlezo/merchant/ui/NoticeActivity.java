/*
 * Shows the merchant's notice in an editable field and posts the edited text back. On open it
 * fetches the merchant profile, caches the raw reply, and fills the input with any non-empty
 * notice. Confirm sends the current text and closes the screen once the server accepts it.
 */
package com.torlezo.merchant.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.MerchantEntity;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.ToastUtil;
import com.torlezo.merchant.util.UserSession;

import java.util.HashMap;

public class NoticeActivity extends BaseActivity {

    private Button confirmButton;
    private EditText noticeInput;
    private String notice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notice;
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
        setNavTitle("我的公告");
        noticeInput = findView(R.id.edt_notice);
        confirmButton = findView(R.id.btn_ok);

        // The load reads the token through UserSession, while saveNotice reads key_token from
        // Prefs directly.
        loadNotice(UserSession.getToken());

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches yield the typed text, so an empty field is sent as an empty notice
                // rather than being blocked.
                notice = TextUtils.isEmpty(noticeInput.getText().toString()) ? "" : noticeInput.getText().toString();
                saveNotice();
            }
        });
    }

    /**
     * No loading dialog is shown here and onFinish does nothing. A failure only shows the server
     * message and keeps the screen open for another try.
     */
    private void saveNotice() {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("token", Prefs.get("key_token", ""));
        params.put("notice", notice);
        HttpRequest.getInstance().with(this).callback(new HttpCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String msg, String response) {
                ToastUtil.showShort("公告设置成功");
                finish();
            }

            @Override
            public void onError(int status, String msg) {
                ToastUtil.showShort(msg);
            }
        }).params(params).url("https://api.example/union/profile/set-notice").execute(true);
    }

    private void loadNotice(String token) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("token", token);
        HttpRequest.getInstance().with(this).url("https://api.example/union/profile/get").params(params).callback(new HttpCallback() {
            @Override
            public void onFinish() {
                hideLoading();
            }

            @Override
            public void onSuccess(String msg, String response) {
                // A reply that does not parse leaves both the cache and the input untouched.
                MerchantEntity entity = JsonUtils.fromJson(response, MerchantEntity.class);
                if (entity != null) {
                    // The whole reply string is stored under key_merchant, the same key that
                    // logout in PersonalActivity removes.
                    Prefs.put("key_merchant", response);//本地持久化更新商户数据
                    if (entity.getUnion() != null) {
                        // A blank server notice does not overwrite the input, so its layout
                        // default stays.
                        if (!TextUtils.isEmpty(entity.getUnion().getNotice())) {
                            noticeInput.setText(entity.getUnion().getNotice());
                        }
                    }
                }
            }

            @Override
            public void onError(int status, String msg) {

            }
        }).execute(true);
    }
}
