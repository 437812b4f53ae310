/*
 * Shows the merchant's points history as a paged list with pull-to-refresh and load-more.
 * onRefresh resets page to 1 and clears the adapter, onLoadMoreRequested advances page, and both
 * call loadLogs. The reply to loadLogs appends the rows and sets the adapter's load-more state,
 * and onFinish stops the refresh spinner after either outcome.
 */
package com.torlezo.merchant.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torlezo.merchant.R;
import com.torlezo.merchant.adapter.IntegralAdapter;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.entity.IntegralEntity;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.RefreshUtil;
import com.torlezo.merchant.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class IntegralActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private IntegralAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page number for the next request; it is 1 after each refresh, goes up on load-more, and
     * comes back down when a load-more fails.
     */
    private int page;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }


    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavLeftIcon(R.mipmap.home_icon_back_black, new View.OnClickListener() {
            @Override public void onClick(View view) {
                IntegralActivity.this.finish();
            }
        });
        setNavTitle("积分记录");
        recyclerView = findView(R.id.rv_list);
        refreshLayout = findView(R.id.SwipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new IntegralAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        // The spinner is shown for the first load and cleared by onFinish in loadLogs.
        RefreshUtil.startRefresh(refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        onRefresh();
    }

    private void loadLogs() {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("token", Prefs.get("key_token", ""));
        params.put("page", page);
        HttpRequest.getInstance()
                .with(this)
                .callback(new HttpCallback() {
                    @Override public void onFinish() {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override public void onSuccess(String msg, String data) {
                        List<IntegralEntity> list = JsonUtils.parseList(data, IntegralEntity.class);
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        // Fewer than 20 rows is taken as the last page: a reply of 12 ends
                        // load-more, while a reply of 20 keeps it open.
                        if (list.size() < 20) {
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override public void onError(int code, String msg) {
                        // A failed first page only shows the message. For a later page, e.g. a
                        // load-more that moved page from 2 to 3 and failed, page returns to 2 so
                        // the next load-more asks for page 3 again.
                        if (page == 1) {
                            ToastUtil.showShort(msg);
                        } else {
                            page--;
                            adapter.loadMoreFail();
                        }
                    }
                })
                .params(params)
                .url("https://api.shop-service.example/union/profile/log-list")
                .execute(true);
    }

    /**
     * Clearing before the request means the page 1 reply is appended to an empty list rather than
     * after the old rows.
     */
    @Override public void onRefresh() {
        page = 1;
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        loadLogs();
    }

    @Override public void onLoadMoreRequested() {
        page++;
        loadLogs();
    }
}
