/*
 * Exercises category management from the home screen against the server's category list. It covers
 * adding, renaming and delisting, drag reordering, deleting, server refusals, and paging. Pages
 * hold twenty rows, a failed page is asked for again, and a refresh starts over. categories()
 * writes the server list as name followed by status, e.g. 饮品1 for a listed 饮品, so each step is
 * checked where it lands.
 */
package com.torlezo.merchant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.torlezo.merchant.ServerTestBase;

import java.util.stream.Collectors;

import merchantserver.MerchantServer;

import org.junit.Test;

public class CategoryTest extends ServerTestBase {

    private String categories() {
        return server.categories.stream().map(c -> c.name + c.status).collect(Collectors.joining(" "));
    }

    /** Scrolls to the top and back to the last row, as a user does to see more; returns the rows then loaded. */
    private int scrollToEnd() {
        RecyclerView list = (RecyclerView) host.find("rv_list");
        list.scrollToPosition(0);
        host.settle();
        // Reaching the last row is what makes the list ask for the next page, if any.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.settle();
        return list.getAdapter().getItemCount();
    }

    @Test public void addEditSortAndDeleteFromHome() {
        signIn();
        host.launch().click("分类管理").click("新增").type("edt_content", "甜品").click("确定");
        assertEquals("添加成功", host.toast());
        // A new category goes to the end of the list and is listed (status 1).
        assertEquals("饮品1 小吃1 主食1 甜品1", categories());

        host.longClick("甜品").click("编辑");
        // The checkbox mirrors status 1. Tapping 上架 unchecks it, so the save sends status 0 along
        // with the new name.
        assertTrue(((CheckBox) host.find("checkBox")).isChecked());
        host.type("edt_content", "糕点").click("上架").click("确定");
        assertEquals("饮品1 小吃1 主食1 糕点0", categories());

        View row = (View) host.find("iv_drag").getParent();
        // Dragging up two and a half row heights moves the fourth row past two others. 糕点 thus
        // goes from fourth to second place, and the new order is sent to the server.
        host.drag("iv_drag", -5 * row.getHeight() / 2);
        assertEquals("排序成功", host.toast());
        assertEquals("饮品1 糕点0 小吃1 主食1", categories());
        // Each row also shows its goods count; 糕点 shows 0.
        assertTrue(host.screen(), host.screen().contains("饮品 | 商品数量：4 | 糕点 | 商品数量：0 | 小吃"));

        host.longClick("糕点").click("删除").click("确定");
        assertEquals("饮品1 小吃1 主食1", categories());
        assertFalse(host.screen().contains("糕点"));
    }

    @Test public void refusedOrCancelledChangesKeepTheList() {
        signIn();
        host.launch().click("分类管理").click("新增").type("edt_content", "小吃").click("确定");
        assertEquals("分类名称已存在", host.toast());
        // Cancelling the confirm dialog sends nothing, so no toast appears.
        host.longClick("饮品").click("删除").click("取消");
        assertNull(host.toast());
        host.longClick("饮品").click("删除").click("确定");
        assertEquals("分类下还有商品，不能删除", host.toast());
        // A 20-pixel drag crosses no row, so no sort request is made and no toast shows.
        host.drag("iv_drag", 20);
        assertNull(host.toast());
        assertEquals("饮品1 小吃1 主食1", categories());
        // With only three rows there is no second page to load.
        assertEquals(3, scrollToEnd());
    }

    @Test public void pagesOfTwentyRetryAFailedPageAndRefreshStartsOver() {
        // These 40 rows, added to the three seeded ones, make 43, which arrive as pages of 20, 20
        // and 3.
        for (int i = 1; i <= 40; i++) {
            MerchantServer.Category c = new MerchantServer.Category();
            c.id = String.valueOf(900 + i);
            c.name = "分类" + i;
            c.status = "1";
            server.categories.add(c);
        }
        signIn();
        host.launch().click("分类管理");
        assertEquals(20, ((RecyclerView) host.find("rv_list")).getAdapter().getItemCount());
        // With the token gone the page-2 request fails and the count stays 20. Once the token is
        // back, the next scroll asks for page 2 again and reaches 40.
        server.tokens.clear();
        assertEquals(20, scrollToEnd());
        server.tokens.add("test-token");
        assertEquals(40, scrollToEnd());
        assertEquals(43, scrollToEnd());
        // The short page of 3 ended paging, so a further scroll loads nothing.
        assertEquals(43, scrollToEnd());
        assertTrue(host.screen().contains("分类40"));

        // Removing the first category leaves 42 rows. The refreshed first page starts at 小吃, and
        // two pages now hold 40 of them.
        server.categories.remove(0);
        ((SwipeRefreshLayout.OnRefreshListener) host.top()).onRefresh();
        host.settle();
        assertEquals(20, ((RecyclerView) host.find("rv_list")).getAdapter().getItemCount());
        assertTrue(host.screen(), host.screen().contains("分类管理 | 新增 | 小吃"));
        assertEquals(40, scrollToEnd());
    }
}
