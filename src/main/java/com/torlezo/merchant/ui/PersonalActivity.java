/*
 * Shows the signed-in merchant's points balance, ID, name and logo from the locally stored
 * merchant record, without any network call. It also offers a logout handler that clears the
 * stored token and merchant record, then opens MainActivity.
 */
package com.torlezo.merchant.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.entity.MerchantEntity;
import com.torlezo.merchant.glide.GlideHelper;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.ToastUtil;
import com.torlezo.merchant.util.UserSession;

public class PersonalActivity extends BaseActivity {

    TextView shopNameView, integralView;
    ImageView logoView;
    TextView shopIdView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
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
        setNavTitle(getString(R.string.app_name));
        shopNameView = findView(R.id.tv_shop_name);
        integralView = findView(R.id.tv_shop_integral);
        logoView = findView(R.id.iv_logo);
        shopIdView = findView(R.id.tv_shop_id);

        MerchantEntity entity = UserSession.getMerchant();
        // With no stored merchant, the views keep their layout defaults.
        // A merchant without a union keeps the name and logo defaults, as the notice screen does.
        if (entity != null) {
            integralView.setText("积分余额：" + entity.getIntegral() + "积分");
            shopIdView.setText("商家ID：" + entity.getUser_id());
            if (entity.getUnion() != null) {
                shopNameView.setText("商家名字：" + entity.getUnion().getName());
                GlideHelper.loadPlaceholder(this, entity.getUnion().getLogo(), logoView);
            }
        }
    }

    /**
     * Layout click handler. The two removed Prefs keys are the ones other screens read for the
     * token and the cached profile reply. This screen is not finished here, so it stays on the
     * back stack beneath the new MainActivity.
     */
    public void logout(View view) {
        Prefs.remove("key_token");
        Prefs.remove("key_merchant");
        ToastUtil.showShort("注销成功");
        startActivity(new Intent(PersonalActivity.this, MainActivity.class));
    }
}
