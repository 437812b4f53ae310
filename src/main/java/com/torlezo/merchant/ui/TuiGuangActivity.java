/*
 * Lists the merchant's promoters in pages of ten with pull-to-refresh and load-more. It also lets
 * the user add a promoter by ID from a nav-bar dialog and remove one by long-pressing a row. page
 * and isRefreshing are shared between the triggers and the one request method. onRefresh resets to
 * page 1, and onLoadMoreRequested advances it. The reply handler reads both fields to choose
 * between replacing rows and appending them. A successful add or remove calls onRefresh, so the
 * list and the count in the title are reloaded from page 1.
 */
package com.torlezo.merchant.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torlezo.merchant.R;
import com.torlezo.merchant.adapter.PromotionAdapter;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.RefreshUtil;
import com.torlezo.merchant.util.ToastUtil;
import com.torlezo.merchant.entity.TuiGuangEntity;
import com.torlezo.merchant.widget.dialog.NoticeDialogBuilder;
import com.torlezo.merchant.widget.dialog.PromotionDialog;

import java.util.HashMap;
import java.util.List;

/*
 * 我的推广员
 * */
public class TuiGuangActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private PromotionAdapter promoterAdapter;
    private List<TuiGuangEntity.ListEntity> promoters;

    /**
     * Page number of the latest request, starting at 1. The reply handlers compare it against the
     * page they asked for.
     */
    private int page;
    /**
     * True for a page-1 reload, false for a load-more. It decides whether rows are replaced or
     * appended, and whether an empty or failed reply shows the no-data layout.
     */
    private boolean isRefreshing;
    /**
     * Kept in a field so the remove success callback can dismiss the dialog. A failed request
     * leaves it open.
     */
    private NoticeDialogBuilder deleteDialog;

    private PromotionDialog addDialog;

    /**
     * Replaced by the sub value of each list reply and passed to the add dialog. Until the first
     * reply arrives, the dialog gets this initial value.
     */
    private String subCode = "xx";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tuiguang;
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
        setNavRightText("新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // subCode is read when the button is tapped, so the dialog gets the value from the
                // latest list reply.
                addDialog = new PromotionDialog(TuiGuangActivity.this, subCode).build()
                        .setCallback(new PromotionDialog.OnIdConfirmListener() {
                            @Override
                            public void onConfirm(String idStr) {
                                addPromoter(idStr);
                            }
                        })
                        .setCompact(true);
                addDialog.show();
            }
        });
        setNavTitle("我的推广员");
        refreshLayout = findView(R.id.srl);
        recyclerView = findView(R.id.recyclerView);
        noDataLayout = findView(R.id.layout_no_data);
        initList();
    }

    private void initList() {
        // Shows the refresh spinner for the first load, which onRefresh at the end of this method
        // starts. loadPromoters turns it off in onFinish.
        RefreshUtil.startRefresh(refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        promoterAdapter = new PromotionAdapter();
        promoterAdapter.setOnLoadMoreListener(this);
        promoterAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final BaseQuickAdapter adapter, View view, final int position) {
                deleteDialog = new NoticeDialogBuilder(TuiGuangActivity.this).build()
                        .setContent("您是否要删除该推广员？")
                        .setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 适配器持有全部已加载的数据
                                removePromoter(((TuiGuangEntity.ListEntity) adapter.getItem(position)).getUser_id());
                            }
                        });
                deleteDialog.show();
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(promoterAdapter);

        onRefresh();
    }

    /*
     * 删除推广员
     * */
    private void removePromoter(String userId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", Prefs.get("key_token", ""));
        param.put("user_id", userId);
        HttpRequest.getInstance().with(this).callback(new HttpCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String msg, String data) {
                ToastUtil.showShort("已成功删除该推广员");
                deleteDialog.dismiss();
                // Reloading from page 1 makes the list and the title count match the server after
                // the delete.
                onRefresh();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showLong(msg);
            }
        }).params(param).url("https://api.example/union/promoter/remove").execute(true);
    }

    /*
     * 添加推广员
     * */
    private void addPromoter(String userId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", Prefs.get("key_token", ""));
        param.put("user_id", userId);
        HttpRequest.getInstance().with(this).callback(new HttpCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(String msg, String data) {
                ToastUtil.showShort("已成功添加该推广员");
                addDialog.dismiss();
                // Same as after a delete: the list restarts at page 1 so the new promoter and the
                // new count show.
                onRefresh();
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showLong(msg);
            }
        }).params(param).url("https://api.example/union/promoter/add").execute(true);
    }

    /*
     * 请求推广员列表
     * */
    private void loadPromoters() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("token", Prefs.get("key_token", ""));
        param.put("page", page);
        // The page size of 10 is what the reply handler tests against: a page with fewer than 10
        // rows ends load-more.
        param.put("limit", 10);
        // A reply for a page that a refresh has since replaced is dropped.
        final int requestedPage = page;
        HttpRequest.getInstance().with(this).callback(new HttpCallback() {
            @Override
            public void onFinish() {
                // This runs for stale replies too, since it is not behind the page check.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(String msg, String data) {
                // Example: a load-more asks for page 3, then a pull-to-refresh sets page back to
                // 1. When the page-3 reply arrives, 3 != 1, so its rows are not added to the fresh
                // list.
                if (requestedPage != page) {
                    return;
                }
                if (!TextUtils.isEmpty(data)) {
                    TuiGuangEntity entity = JsonUtils.fromJson(data, TuiGuangEntity.class);
                    // The title shows the total count from the reply, not the number of loaded
                    // rows.
                    subCode = entity.getSub();
                    setNavTitle("我的推广员 (" + entity.getCount() + ")");
                    promoters = entity.getList();
                    if (promoters != null && promoters.size() >= 1) {
                        if (isRefreshing) {
                            recyclerView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            promoterAdapter.setNewData(promoters);
                            // Example: a refresh returning 7 rows sets them as the list and ends
                            // load-more right away. A full 10 leaves load-more enabled.
                            if (promoters.size() < 10) {
                                promoterAdapter.loadMoreEnd();
                            }
                        } else {
                            promoterAdapter.addData(promoters);
                            // Example: a load-more returning 10 rows marks this load complete so
                            // the next one can be requested. Returning 4 appends them and ends
                            // load-more.
                            if (promoters.size() > 9) {
                                promoterAdapter.loadMoreComplete();
                            } else {
                                promoterAdapter.loadMoreEnd();
                            }
                        }
                    } else {
                        // An empty first page swaps the list for the no-data layout. An empty
                        // later page only ends load-more and keeps the rows already shown.
                        if (isRefreshing) {
                            recyclerView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            promoterAdapter.loadMoreEnd();
                        }
                    }
                } else {
                    if (isRefreshing) {
                        recyclerView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        promoterAdapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                // A failed refresh clears the list view and shows the message. A failed load-more
                // leaves the loaded rows, steps page back and lets the adapter offer another
                // attempt at the same page.
                if (requestedPage != page) {
                    return;
                }
                if (isRefreshing) {
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showLong(msg);
                } else {
                    page--;
                    promoterAdapter.loadMoreFail();
                }
            }
        }).params(param).url("https://api.example/union/promoter/list").execute(true);
    }

    @Override
    public void onRefresh() {
        // The flag and page are set before the request so that loadPromoters and its reply handler
        // see the new values.
        isRefreshing = true;
        page = 1;
        loadPromoters();
    }

    @Override
    public void onLoadMoreRequested() {
        isRefreshing = false;
        // Incremented before the request, so loadPromoters always reads the page it should fetch;
        // onError undoes this if the page fails.
        page++;
        loadPromoters();
    }
}
