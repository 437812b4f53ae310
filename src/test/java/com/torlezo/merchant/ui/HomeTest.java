/*
 * Checks the home screen and merchant profile. With nothing cached the profile is fetched, and 刷新
 * fetches it again. The goods entry opens only for the right pay password. A merchant without a
 * union still shows its points. Logout clears the session and returns to login with the account
 * filled in.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.torlezo.merchant.ServerTestBase;
import com.torlezo.merchant.util.UserSession;

import org.junit.Test;

import java.math.BigDecimal;

public class HomeTest extends ServerTestBase {

    @Test public void profileFetchedWhenNoneCachedAndRefreshFetchesAgain() {
        signIn();
        host.launch();

        String screen = host.screen();
        assertTrue(screen, screen.contains("商家名字：" + server.unionName));
        assertTrue(screen, screen.contains("积分余额：5000积分"));
        assertTrue(screen, screen.contains("商家ID：" + server.userId));
        // The fetched merchant is also cached in UserSession.
        assertEquals(server.unionName, UserSession.getMerchant().getUnion().getName());

        // Changing the server's points first shows that 刷新 fetches anew rather than reusing the
        // cache.
        server.integral = new BigDecimal("4321");
        host.click("刷新");
        assertTrue(host.screen(), host.screen().contains("积分余额：4321积分"));
        assertEquals("4321", UserSession.getMerchant().getIntegral());
    }

    @Test public void goodsRowOpensGoodsOnlyForTheRightPayPassword() {
        signIn();
        host.launch().click("商品管理").type("edt_password", "000000");
        assertEquals("支付密码错误", host.toast());
        // A wrong pay password shows the server's message and keeps MainActivity on top.
        assertTrue(host.top() instanceof MainActivity);

        host.click("商品管理").type("edt_password", server.payPassword);
        assertTrue(host.top() instanceof GoodsActivity);
    }

    @Test public void aMerchantWithoutAUnionStillShowsItsPoints() {
        // With no union id the profile lacks union data, but the points and merchant ID must still
        // show.
        server.unionId = null;
        signIn();
        assertTrue(host.launch().screen(), host.screen().contains("积分余额：5000积分"));
        host.click("商家信息");
        assertTrue(host.top() instanceof PersonalActivity);
        assertTrue(host.screen(), host.screen().contains("积分余额：5000积分 | 商家ID：" + server.userId));
    }

    @Test public void personalShowsCachedMerchantAndLogoutReturnsToLogin() {
        signIn();
        host.launch().click("商家信息");
        assertTrue(host.top() instanceof PersonalActivity);
        assertTrue(host.screen(), host.screen().contains("商家名字：" + server.unionName));

        host.click("注销登录");
        assertEquals("注销成功", host.toast());
        // Logout empties the token and the cached merchant but keeps the stored account, which the
        // login screen then fills into edt_tel.
        assertEquals("", UserSession.getToken());
        assertNull(UserSession.getMerchant());
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals(server.account, ((EditText) host.find("edt_tel")).getText().toString());
    }
}
