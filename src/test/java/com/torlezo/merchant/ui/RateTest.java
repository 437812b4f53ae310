/*
 * Checks the discount rate screen. It loads the server's rate and saves an edited one, and shows
 * an empty field for a merchant without a union. Empty, lone-dot and negative input is refused on
 * screen.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.torlezo.merchant.ServerTestBase;

import org.junit.Test;

public class RateTest extends ServerTestBase {

    @Test public void loadedRateIsEditedAndSaved() {
        signIn();
        host.launch().click("活动折扣");
        assertEquals("9.5", ((EditText) host.find("edt_number")).getText().toString());

        host.type("edt_number", "8.50").click("确定");
        // The server stores 8.5 for the typed 8.50.
        assertEquals("8.5", server.rate);
        assertEquals("设置成功", host.toast());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test public void aMerchantWithoutAUnionGetsAnEmptyRate() {
        server.unionId = null;
        signIn();
        host.launch().click("活动折扣");
        assertTrue(host.top() instanceof RateActivity);
        assertEquals("", ((EditText) host.find("edt_number")).getText().toString());
    }

    @Test public void emptyAndNegativeRatesAreRefusedOnScreen() {
        signIn();
        host.launch().click("活动折扣");

        host.type("edt_number", "").click("确定");
        assertEquals("请输优惠比例", host.toast());
        // A lone dot is refused with the same message as an empty field.
        host.type("edt_number", ".").click("确定");
        assertEquals("请输优惠比例", host.toast());
        host.type("edt_number", "-1").click("确定");
        assertEquals("优惠比例要大于0", host.toast());
        // None of the refused inputs changed the server's rate.
        assertEquals("9.5", server.rate);
        assertTrue(host.top() instanceof RateActivity);
    }
}
