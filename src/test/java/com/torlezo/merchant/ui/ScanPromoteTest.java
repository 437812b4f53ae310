/*
 * Checks scan-to-promote, started from the home screen's scan button. A code is Base64 of JSON
 * holding union_id, total, user_id and promoter_id. For this shop's code the app shows the amount,
 * and after the pay password the server deducts the total from the shop's points and logs a
 * record. Another shop's code, unparsable text, a wrong pay password or a denied camera change
 * nothing on the server.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.torlezo.merchant.ServerTestBase;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ScanPromoteTest extends ServerTestBase {

    private void openHome(boolean camera) {
        signIn();
        if (camera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.launch();
    }

    private void scan(String text) {
        // Opens the capture screen, then enters the code text into its input and confirms.
        host.click("iv_nav_left");
        assertTrue(host.top() instanceof CaptureActivity);
        host.type("二维码内容", text).click("确定");
    }

    /**
     * Builds a code the way the app reads it: JSON, then UTF-8 bytes, then Base64. The user and
     * promoter ids reappear in the record title.
     */
    private String code(String unionId, String total) {
        String json = "{\"union_id\":\"" + unionId + "\",\"total\":\"" + total + "\",\"user_id\":\"10001\",\"promoter_id\":\"10002\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test public void codeOfThisShopPromotesAfterPayPassword() {
        openHome(true);
        scan(code(server.unionId, "120"));

        assertTrue(host.screen(), host.screen().contains("消费金额：120"));
        host.type("edt_password", server.payPassword);
        assertEquals("赠送成功", host.toast());
        // 5000 - 120 = 4880. The newest record, at index 0, is the -120 deduction.
        assertEquals(new BigDecimal("4880"), server.integral);
        assertEquals("推广赠送积分：会员1（推广员 10002）", server.records.get(0).title);
        assertEquals("-120", server.records.get(0).integral);
    }

    @Test public void wrongPayPasswordShowsServersMessageAndChangesNothing() {
        openHome(true);
        scan(code(server.unionId, "120"));
        host.type("edt_password", "111111");

        assertEquals("支付密码错误", host.toast());
        assertEquals(new BigDecimal("5000"), server.integral);
        // 27 is the seeded record count, so no record was added.
        assertEquals(27, server.records.size());
    }

    @Test public void codeOfAnotherShopOrUnreadableTextIsRefusedWithoutAsking() {
        openHome(true);
        // Union 99 does not match the server's union id, so the code is refused before any amount
        // is shown.
        scan(code("99", "120"));
        assertEquals("不是本店铺的二维码", host.toast());
        assertTrue(host.top() instanceof MainActivity);

        // This text is not Base64 JSON, so parsing fails and no pay-password prompt appears.
        scan("http://example.com/not-a-code");
        assertEquals("二维码解析失败", host.toast());
        assertTrue(host.screen(), !host.screen().contains("请输入支付密码"));
        assertEquals(new BigDecimal("5000"), server.integral);
    }

    @Test public void deniedCameraShowsToastAndOpensNoScanner() {
        openHome(false);
        // Without CAMERA granted, the scan button only shows the toast and the app stays on
        // MainActivity.
        host.click("iv_nav_left");

        assertEquals("请打开相机权限，否则将不能使用扫一扫!", host.toast());
        assertTrue(host.top() instanceof MainActivity);
    }
}
