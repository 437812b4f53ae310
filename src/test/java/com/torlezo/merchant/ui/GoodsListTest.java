/*
 * Checks the goods list that opens once the pay password is entered. It shows ten rows per page
 * and loads the second page when row 9 comes into view, and deletes only after confirmation. A
 * refresh drops a page-2 reply that is still pending. A goods deleted on the server stays listed
 * until a refresh.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.torlezo.merchant.ServerTestBase;

import org.junit.Test;

public class GoodsListTest extends ServerTestBase {

    private int rows() {
        return ((RecyclerView) host.find("rv_list")).getAdapter().getItemCount();
    }

    @Test public void pagesOfTenBehindThePayPasswordThenDeleteAfterConfirm() {
        signIn();
        host.launch().click("商品管理").type("edt_password", server.payPassword);
        // The 12 seeded goods make a full page of 10, then a page of 2.
        assertEquals(10, rows());
        assertTrue(host.screen(), host.screen().contains("商品名称：沙拉 | 商品价格：19 | 商品分类：主食"));
        RecyclerView list = (RecyclerView) host.find("rv_list");
        list.scrollToPosition(9);
        host.settle();
        assertEquals(12, rows());
        // Scrolls back to the top so 沙拉, the first row, is on screen for the long press.
        list.scrollToPosition(0);
        host.settle();

        host.longClick("商品名称：沙拉").click("确定");
        assertEquals("删除成功", host.toast());
        assertEquals(11, rows());
        assertFalse(host.screen().contains("沙拉"));
        assertFalse(server.goods.stream().anyMatch(g -> g.title.equals("沙拉")));
    }

    @Test public void aRefreshDropsTheLaterPageStillOnItsWay() throws InterruptedException {
        signIn();
        host.launch().click("商品管理").type("edt_password", server.payPassword);
        GoodsActivity screen = (GoodsActivity) host.top();
        // Starts page 2 directly. The loop then waits up to ten seconds for its reply to be queued
        // on the main looper without letting it run.
        screen.onLoadMoreRequested();
        // Page 2's reply waits on the main thread while the refresh starts.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The refresh starts while that reply waits. After settling only page 1 may be shown, so
        // the late page-2 reply must be ignored.
        screen.onRefresh();
        host.settle();
        assertEquals(10, rows());
        assertTrue(host.screen(), host.screen().contains("新增 | 商品名称：沙拉"));
    }

    @Test public void aGoodsGoneFromTheServerStaysUntilRefresh() {
        signIn();
        host.launch().click("商品管理").type("edt_password", server.payPassword);
        // Cancelling sends no delete, so the server keeps all 12 goods.
        host.longClick("商品名称：沙拉").click("取消");
        assertEquals(12, server.goods.size());

        // Removing the server's first goods, 沙拉, makes the next delete fail with the server's
        // message. The row stays on screen.
        server.goods.remove(0);
        host.longClick("商品名称：沙拉").click("确定");
        assertEquals("商品不存在", host.toast());
        assertTrue(host.screen().contains("沙拉"));

        ((SwipeRefreshLayout.OnRefreshListener) host.top()).onRefresh();
        host.settle();
        // 11 goods remain, so a fresh first page again has 10, now starting at 蛋挞.
        assertEquals(10, rows());
        assertTrue(host.screen(), host.screen().contains("新增 | 商品名称：蛋挞"));
    }
}
