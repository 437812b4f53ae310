/*
 * Drives the promoter list screen through the shared test host and the fake server. It checks that
 * the list pages by ten as it is scrolled, that a promoter is added through the dialog, and that
 * the last one is removed after a confirmation. host finds views by id, text or hint and waits for
 * requests to finish. server holds the promoters, the accepted tokens and the merchant's sub code.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.ServerTestBase;

import org.junit.Test;

public class TuiGuangTest extends ServerTestBase {

    private int rows() {
        RecyclerView list = host.top().findViewById(R.id.recyclerView);
        return list.getAdapter().getItemCount();
    }

    /**
     * Scrolls to the last loaded row, which is what asks for the next page, then settles so the
     * request completes; returns the new row count, for example 10 before and 12 after when two
     * promoters remain.
     */
    private int scrollDown() {
        RecyclerView list = host.top().findViewById(R.id.recyclerView);
        list.scrollToPosition(rows() - 1);
        host.settle();
        return rows();
    }

    @Test public void promotersPageByTenAndOneIsAddedThroughTheDialog() {
        signIn();
        host.launch().click("我的推广员");

        // The title carries the server's total of 12, even though only the first page of 10 rows
        // is loaded.
        assertTrue(host.screen(), host.screen().contains("我的推广员 (12)"));
        assertEquals(10, rows());
        // With no token accepted, the page-2 request fails and the list must stay at 10 rows; the
        // token is put back right after.
        server.tokens.clear();
        assertEquals(10, scrollDown());
        server.tokens.add("test-token");
        ((RecyclerView) host.find("recyclerView")).scrollToPosition(0);
        host.settle();
        // Going to the top first makes the next scroll a fresh reach of the end, so page 2 is
        // asked for again and now brings the last two rows.
        assertEquals(12, scrollDown());

        host.click("新增");
        assertTrue(host.screen(), host.screen().contains("推广码：" + server.sub));
        // 10012 is already in the server's promoter list, so this first try is refused with a
        // toast and the same dialog takes a second ID.
        host.type("请输入推广员ID", "10012").click("确定");
        assertEquals("该用户已是推广员", host.toast());
        host.type("请输入推广员ID", "10020").click("确定");

        assertEquals("已成功添加该推广员", host.toast());
        // The server puts the new promoter at the head of its list, which is why 10020 shows as
        // the first row after the reload.
        assertEquals("10020", server.promoters.get(0).user_id);
        // Reloaded from page 1 (the bottom row still shows, so page 2 follows), not appended.
        assertEquals(13, rows());
        ((RecyclerView) host.find("recyclerView")).scrollToPosition(0);
        assertTrue(host.settle().screen(), host.screen().contains("我的推广员 (13) | 会员20 | 10020"));
    }

    @Test public void removingTheLastPromoterAfterConfirmShowsNoData() {
        signIn();
        // Keeps only the first of the 12 seeded promoters, so removing it empties the list.
        server.promoters.subList(1, 12).clear();
        host.launch().click("我的推广员");
        assertTrue(host.screen(), host.screen().contains("我的推广员 (1) | 会员12 | 10012"));

        // The long click is aimed at the row's text; the host walks up to the nearest
        // long-clickable parent.
        host.longClick("会员12");
        assertTrue(host.screen(), host.screen().contains("您是否要删除该推广员？"));
        host.click("确定");

        assertEquals("已成功删除该推广员", host.toast());
        assertTrue(server.promoters.isEmpty());
        assertTrue(host.screen(), host.screen().contains("我的推广员 (0) | 暂无推广员"));
    }
}
