/*
 * Checks the points record list. IntegralActivity pages records twenty at a time and prints each
 * amount with a plus or minus sign beside its status text. onRefresh clears the list and reloads
 * from page one.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.ServerTestBase;

import org.junit.Test;

import merchantserver.MerchantServer;

public class IntegralTest extends ServerTestBase {

    private RecyclerView list() {
        return host.top().findViewById(R.id.rv_list);
    }

    private int scrollDown() {
        // This scrolls straight to the last row; from 20 rows that is already a new position,
        // enough to ask for page 2.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        host.settle();
        return list().getAdapter().getItemCount();
    }

    @Test public void recordsPageByTwentyWithSignAndStatus() {
        signIn();
        host.launch().click("积分记录");

        assertTrue(host.top() instanceof IntegralActivity);
        String screen = host.screen();
        assertTrue(screen, screen.contains("积分充值") && screen.contains("状态：有效 | +1000"));
        assertTrue(screen, screen.contains("状态：有效 | -50") && screen.contains("状态：无效 | -200"));
        assertEquals(20, list().getAdapter().getItemCount());
        // The 27 seeded records arrive as pages of 20 and 7.
        assertEquals(27, scrollDown());
    }

    @Test public void refreshClearsAndReloadsFromPageOne() {
        signIn();
        host.launch().click("积分记录");
        assertEquals(27, scrollDown());

        MerchantServer.Record r = new MerchantServer.Record();
        r.title = "新记录";
        r.integral = "8.5";
        r.status = "1";
        // Adding a record at the front makes 28, and the refreshed first page must start with it,
        // shown as +8.5.
        server.records.add(0, r);
        ((IntegralActivity) host.top()).onRefresh();
        host.settle();

        assertEquals(20, list().getAdapter().getItemCount());
        assertTrue(host.screen(), host.screen().contains("新记录 | 状态：有效 | +8.5"));
        // After the refresh the second page brings 8, giving 28.
        assertEquals(28, scrollDown());
    }
}
