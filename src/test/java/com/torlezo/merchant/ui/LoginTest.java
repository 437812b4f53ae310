package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlezo.merchant.ServerTestBase;
import com.torlezo.merchant.util.UserSession;

import org.junit.Test;

public class LoginTest extends ServerTestBase {

    @Test public void seededAccountOpensHomeWithServersMerchant() {
        host.launch().type("edt_tel", server.account).type("edt_pwd", server.password).click("登录");

        assertTrue(host.top() instanceof MainActivity);
        assertTrue(server.tokens.contains(UserSession.getToken()));
        assertTrue(host.screen(), host.screen().contains("商家名字：" + server.unionName));
    }
}
