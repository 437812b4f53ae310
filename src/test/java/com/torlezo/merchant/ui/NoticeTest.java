/*
 * Checks the notice screen. Opening it loads the current notice and refreshes the cached merchant,
 * and saving sends the new text, shows the toast and returns home.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.torlezo.merchant.ServerTestBase;
import com.torlezo.merchant.util.UserSession;

import org.junit.Test;

public class NoticeTest extends ServerTestBase {

    @Test public void noticeIsLoadedRefreshingCachedMerchantAndSaved() {
        signIn();
        host.launch();
        // The name is changed after launch, so only a fetch made by the notice screen can bring it
        // into the cache.
        server.unionName = "新店名";
        host.click("我的公告");
        assertEquals(server.notice, ((EditText) host.find("edt_notice")).getText().toString());
        assertEquals("新店名", UserSession.getMerchant().getUnion().getName());

        host.type("edt_notice", "周末全场九折").click("确定");
        assertEquals("周末全场九折", server.notice);
        assertEquals("公告设置成功", host.toast());
        assertTrue(host.top() instanceof MainActivity);
    }
}
