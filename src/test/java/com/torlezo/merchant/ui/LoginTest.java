/*
 * Checks LoginActivity against the server. A correct account and password store a token the server
 * issued and open MainActivity with the fetched merchant. Empty fields are refused on screen,
 * account first, without sending anything. A wrong password shows the server's message and stores
 * nothing.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.torlezo.merchant.R;
import com.torlezo.merchant.ServerTestBase;
import com.torlezo.merchant.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends ServerTestBase {

    @Test public void seededAccountOpensHomeWithServersMerchant() {
        host.launch().type("edt_tel", server.account).type("edt_pwd", server.password).click("登录");

        assertTrue(host.screen(), host.top() instanceof MainActivity);
        // The stored token must be one the server actually issued.
        assertTrue(server.tokens.contains(UserSession.getToken()));
        assertTrue(host.screen(), host.screen().contains("商家名字：" + server.unionName));

        // A new LoginActivity fills edt_tel from the saved account, proving the login stored it.
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(server.account, ((EditText) next.findViewById(R.id.edt_tel)).getText().toString());
    }

    @Test public void emptyFieldShowsItsToastAndSendsNothing() {
        host.launch().click("登录");
        assertEquals("请输入账号", host.toast());

        host.type("edt_tel", server.account).click("登录");
        assertEquals("请输入密码", host.toast());

        assertTrue(host.top() instanceof LoginActivity);
        // No token issued means neither tap reached the server.
        assertTrue(server.tokens.isEmpty());
    }

    @Test public void wrongPasswordShowsServersMessageAndStays() {
        host.launch().type("edt_tel", server.account).type("edt_pwd", "000000").click("登录");

        assertEquals("账号或密码错误", host.toast());
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("", UserSession.getToken());
        assertTrue(server.tokens.isEmpty());
    }
}
