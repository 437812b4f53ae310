/*
 * Checks the withdrawal form against the fake server. The form arrives prefilled from the server's
 * data. Submitting an amount with the login password records a withdrawal, lowers the balance and
 * returns to MainActivity. Empty fields are refused one at a time, and a wrong password keeps the
 * form as typed.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlezo.merchant.ServerTestBase;

import org.junit.Test;

import java.math.BigDecimal;

public class WithdrawTest extends ServerTestBase {

    @Test public void prefilledFormIsSubmitted() {
        signIn();
        host.launch().click("提现申请");
        assertTrue(host.screen(), host.screen().contains(
                "edt_name=张三 | edt_bank=中国银行 | edt_bankcard=6222020200112233445 | edt_money=200"));

        host.type("edt_money", "300").type("edt_pwd", server.password).click("提现");
        assertEquals("提现申请已提交", host.toast());
        assertTrue(host.top() instanceof MainActivity);
        // The server already held one withdrawal, so the new one is at index 1, and the integral
        // balance falls by the 300 submitted, from 5000 to 4700.
        assertEquals(2, server.withdrawals.size());
        assertEquals("6222020200112233445", server.withdrawals.get(1).account);
        assertEquals("300", server.withdrawals.get(1).integral);
        assertEquals(new BigDecimal("4700"), server.integral);
    }

    @Test public void emptyFieldsAreNamedInOrderAndWrongPasswordKeepsForm() {
        signIn();
        host.launch().click("提现申请");
        String[] fields = {"edt_name", "edt_bank", "edt_bankcard", "edt_money"};
        String[] values = {"李四", "工商银行", "6212260000000001", "50"};
        String[] toasts = {"请输入账户名", "请输入开户银行", "请输入银行卡号", "请输入提现金额", "请输入登录密码"};
        // Every field is blanked first, so each click of 提现 meets exactly one empty field. Filling
        // that field after its toast moves the check on to the next one, in the order of the
        // toasts array, and the last toast is the one for the password.
        for (String f : fields) host.type(f, "");
        for (int i = 0; i < toasts.length; i++) {
            host.click("提现");
            assertEquals(toasts[i], host.toast());
            if (i < fields.length) host.type(fields[i], values[i]);
        }
        assertEquals(1, server.withdrawals.size());

        // 000000 is not server.password, so the request is refused, no withdrawal is added and the
        // values typed above stay in the form.
        host.type("edt_pwd", "000000").click("提现");
        assertEquals("登录密码错误", host.toast());
        assertTrue(host.top() instanceof WithdrawActivity);
        assertTrue(host.screen(), host.screen().contains("edt_name=李四"));
        assertEquals(1, server.withdrawals.size());
    }
}
