/*
 * Lists the merchant's goods in a paged list with pull-to-refresh and load-more, and lets the user
 * open, add or delete an item. onRefresh and onLoadMoreRequested both move the shared page counter
 * and call loadGoods, whose reply appends items and sets the adapter's load-more state. Taps and
 * long presses record clickedPosition, which the delete reply and the broadcast receiver later use
 * to find the row to remove or overwrite. The receiver is registered in onCreate and unregistered
 * in onDestroy: an add broadcast reloads from page 1, and a modify broadcast patches the clicked
 * row in place.
 */
package com.torlezo.merchant.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torlezo.merchant.R;
import com.torlezo.merchant.adapter.GoodsAdapter;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.entity.GoodsEntity;
import com.torlezo.merchant.listener.DialogClickListener;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.RefreshUtil;
import com.torlezo.merchant.util.ToastUtil;
import com.torlezo.merchant.widget.dialog.AlertDialogFragment;

import java.util.HashMap;
import java.util.List;

public class GoodsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Page number sent with the next list request; onRefresh sets it to 1, each load-more raises
     * it by one, and a failed load-more lowers it back.
     */
    private int page;
    private GoodsAdapter adapter;
    /**
     * Adapter position of the last row tapped or long-pressed; the delete reply and the modify
     * broadcast both act on this row rather than on a position they carry themselves.
     */
    private int clickedPosition;
    private BroadcastReceiver goodsReceiver;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavLeftIcon(R.mipmap.home_icon_back_black, new View.OnClickListener() {
            @Override public void onClick(View view) {
                GoodsActivity.this.finish();
            }
        });
        setNavTitle("商品管理");
        setNavRightText("新增", new View.OnClickListener() {
            @Override public void onClick(View v) {
                GoodsInfoActivity.start(GoodsActivity.this);
            }
        });
        recyclerView = findView(R.id.rv_list);
        refreshLayout = findView(R.id.SwipeRefreshLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GoodsAdapter();
        recyclerView.setAdapter(adapter);
        // A tap opens the detail screen with that row's entity, while a long press asks for
        // confirmation first, and only option index 0, the first button, deletes.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                clickedPosition = position;
                GoodsInfoActivity.start(GoodsActivity.this, GoodsActivity.this.adapter.getData().get(position));
            }

            @Override public void onItemLongClick(final BaseQuickAdapter adapter, View view, int position) {
                super.onItemLongClick(adapter, view, position);
                clickedPosition = position;
                new AlertDialogFragment.Builder()
                        .setDimAmount(0.5f)
                        .setGravity(Gravity.CENTER)
                        .setMsg("是否删除当前商品")
                        .setOptions(new String[] {"确定", "取消"})
                        .setListener(new DialogClickListener() {
                            @Override public void onClick(Dialog dialog, int which) {
                                if (which == 0) {
                                    // The id is looked up again through clickedPosition when the
                                    // button is pressed, not taken from the long-press arguments.
                                    GoodsActivity.this.deleteGoods(GoodsActivity.this.adapter.getData()
                                            .get(clickedPosition).getId());
                                }
                            }
                        })
                        .build()
                        .display(getSupportFragmentManager(), null);
            }
        });
        adapter.setOnLoadMoreListener(this, recyclerView);
        // The spinner is shown before the first onRefresh so the initial load looks like a
        // pull-to-refresh; onFinish in loadGoods hides it again.
        RefreshUtil.startRefresh(refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        onRefresh();
        goodsReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                if ("action_goods_modify".equals(intent.getAction())) {
                    // The entity comes under the same "data" key that GoodsInfoActivity.start
                    // uses. Every field is copied onto the existing row object, so the adapter
                    // keeps its instance and only that one row is redrawn.
                    GoodsEntity entity = intent.getParcelableExtra("data");
                    if (entity != null) {
                        GoodsEntity old = GoodsActivity.this.adapter.getData().get(clickedPosition);
                        old.setClassify(entity.getClassify());
                        old.setId(entity.getId());
                        old.setTitle(entity.getTitle());
                        old.setStock(entity.getStock());
                        old.setCreate_time(entity.getCreate_time());
                        old.setPrice(entity.getPrice());
                        old.setUnit(entity.getUnit());
                        old.setClassify_id(entity.getClassify_id());
                        old.setDescribe(entity.getDescribe());
                        old.setUnion_id(entity.getUnion_id());
                        old.setDescribeImgs(entity.getDescribeImgs());
                        old.setStatus(entity.getStatus());
                        old.setImgs(entity.getImgs());
                        GoodsActivity.this.adapter.notifyItemChanged(clickedPosition);
                    }
                } else if ("action_goods_add".equals(intent.getAction())) {
                    // A newly added item has no row yet, so the whole list is reloaded from page 1
                    // instead.
                    GoodsActivity.this.onRefresh();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_goods_add");
        filter.addAction("action_goods_modify");
        // Registered with the local broadcast manager, so only broadcasts sent through that
        // manager inside this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(goodsReceiver, filter);
    }


    /**
     * Requests one page of goods for the stored token; page is captured when the call is made so
     * that replies can be checked against it.
     */
    private void loadGoods() {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("token", Prefs.get("key_token", ""));
        params.put("page", page);
        // A reply for a page that a refresh has since replaced is dropped.
        final int requestedPage = page;
        HttpRequest.getInstance()
                .with(this)
                .callback(new HttpCallback() {
                    @Override public void onFinish() {
                        // Runs for every reply, including one dropped below, so the refresh
                        // spinner does not stay on.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override public void onSuccess(String msg, String data) {
                        // Example: a load-more sends page 3, then a pull-to-refresh sets page to 1
                        // before that reply comes back; 3 differs from 1, so its items are not
                        // appended to the fresh list and its error does not touch page.
                        if (requestedPage != page) {
                            return;
                        }
                        List<GoodsEntity> list = JsonUtils.parseList(data, GoodsEntity.class);
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        // Fewer than 10 items is taken as the last page: a reply of 7 ends
                        // load-more, while a reply of exactly 10 leaves it open and the next
                        // request decides.
                        if (list.size() < 10) {
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override public void onError(int code, String msg) {
                        if (requestedPage != page) {
                            return;
                        }
                        // A failed first page only shows the message and leaves the list empty. A
                        // failed later page undoes its increment, e.g. page 3 goes back to 2, so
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
                .url("https://api.shop-service.example/union/goods/list")
                .execute(true);
    }

    /**
     * Deletes the goods with the given id on the server and, on success, removes the row at
     * clickedPosition from the adapter; a failure only shows the server message.
     */
    private void deleteGoods(String id) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("token", Prefs.get("key_token", ""));
        params.put("id", id);
        HttpRequest.getInstance()
                .with(this)
                .url("https://api.shop-service.example/union/goods/del")
                .params(params)
                .callback(new HttpCallback() {
                    @Override public void onFinish() {
                        hideLoading();
                    }

                    @Override public void onSuccess(String msg, String data) {
                        ToastUtil.showShort(msg);
                        adapter.remove(clickedPosition);
                    }

                    @Override public void onError(int code, String msg) {
                        ToastUtil.showShort(msg);
                    }
                })
                .execute(true);
    }


    /**
     * The adapter is emptied and redrawn before the request, so when the page 1 reply is appended
     * by addData it starts from an empty list.
     */
    @Override public void onRefresh() {
        page = 1;
        adapter.getData().clear();
        adapter.notifyDataSetChanged();
        loadGoods();
    }

    @Override public void onLoadMoreRequested() {
        page++;
        loadGoods();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(goodsReceiver);
        super.onDestroy();
    }
}
