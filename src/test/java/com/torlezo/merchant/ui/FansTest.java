/*
 * Checks the followers list. FansActivity shows the total in its title and loads twenty rows per
 * page as the last row comes into view. It stops asking for pages once one comes back short. A
 * failed first page shows the server's message as a toast. A failed later page shows nothing and
 * is requested again on the next scroll.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.ServerTestBase;

import org.junit.Test;

import merchantserver.MerchantServer;

public class FansTest extends ServerTestBase {

    private RecyclerView list() {
        return host.top().findViewById(R.id.rv_list);
    }

    /** Shows the last row, as a user scrolling down does; the adapter then asks for the next page. */
    private int scrollDown() {
        list().scrollToPosition(0);
        host.settle();
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        host.settle();
        return list().getAdapter().getItemCount();
    }

    @Test public void fansPageByTwentyUntilAShortPage() {
        // The title then reads 46, so the pages are 20, 20 and a short 6.
        for (int i = 0; i < 20; i++) server.fans.add(0, new MerchantServer.User());
        signIn();
        host.launch().click("关注列表");

        assertTrue(host.top() instanceof FansActivity);
        assertTrue(host.screen(), host.screen().contains("关注列表 (46)"));
        assertEquals(20, list().getAdapter().getItemCount());
        assertEquals(40, scrollDown());
        assertEquals(46, scrollDown());

        // The short third page ended paging: rows the server gains later are not asked for.
        for (int i = 0; i < 20; i++) server.fans.add(new MerchantServer.User());
        assertEquals(46, scrollDown());
        assertTrue(host.screen(), host.screen().contains("会员1 | 10001"));
    }

    @Test public void firstPageErrorShowsToastLaterPageErrorRetriesSamePage() {
        signIn();
        host.launch();
        // Clearing the token before opening makes the very first page fail.
        server.tokens.clear();
        host.click("关注列表");
        assertEquals("请重新登录", host.toast());
        assertEquals(0, list().getAdapter().getItemCount());

        server.tokens.add("test-token");
        host.back().click("关注列表");
        // The token is cleared only after page 1 has loaded, so it is the page-2 request that
        // fails, quietly.
        server.tokens.clear();
        assertEquals(20, scrollDown());
        assertNull(host.toast());

        // Page 2 again, not page 3 (which would bring nothing).
        server.tokens.add("test-token");
        // Without the twenty extra users the server holds 26. Page 2 brings the remaining 6, which
        // shows page 2 was asked for again.
        assertEquals(26, scrollDown());
    }
}
