/*
 * Shows the merchant's followers in a list loaded 20 at a time, with the total count shown in the
 * title. onCreate loads page 1, and each load-more request raises page before fetching the next. A
 * failed later page lowers page again, so the next request retries it. The loading dialog is shown
 * and hidden only while page is 1.
 */
package com.torlezo.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torlezo.merchant.R;
import com.torlezo.merchant.adapter.FansAdapter;
import com.torlezo.merchant.entity.FansEntity2;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class FansActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private FansAdapter adapter;

    /**
     * 1-based page of the latest request; starts at 1 for the first load.
     */
    private int page = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FansActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.actiivty_fans;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavLeftIcon(R.mipmap.home_icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setNavTitle("关注列表");
        recyclerView = findView(R.id.rv_list);
        adapter = new FansAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        loadFans();
    }

    private void loadFans() {
        // Only the first page blocks the screen with the loading dialog; later pages rely on the
        // list's load-more footer.
        if (page == 1) {
            showLoading();
        }
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("token", Prefs.get("key_token", ""));
        params.put("page", page);
        params.put("limit", 20);
        HttpRequest.getInstance().with(this)
                .params(params)
                .callback(new HttpCallback() {

                    @Override
                    public void onFinish() {
                        if (page == 1) {
                            hideLoading();
                        }
                    }

                    @Override
                    public void onSuccess(String feedback, String data) {
                        FansEntity2 entity = JsonUtils.fromJson(data, FansEntity2.class);
                        // Each page's reply rewrites the title with the total, giving for example
                        // "关注列表 (35)".
                        setNavTitle("关注列表" + " (" + entity.getCount() + ")");
                        List<FansEntity2.ListEntity> list = entity.getList();
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        // A page shorter than 20 rows ends paging, and true hides the end footer.
                        if (list.size() < 20) {
                            adapter.loadMoreEnd(true);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // A failed first page only shows the message; a failed later page undoes
                        // page++, so the footer's retry asks for the same page.
                        if (page == 1) {
                            ToastUtil.showShort(errMsg);
                        } else {
                            page--;
                            adapter.loadMoreFail();
                        }
                    }
                })
                .url("https://merchant.example/union/follow/list-v2")
                .execute(true);
    }

    @Override
    public void onLoadMoreRequested() {
        // Raised first, because loadFans sends the current value of page.
        page++;
        loadFans();
    }
}
