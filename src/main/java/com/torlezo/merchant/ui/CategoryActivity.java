/*
 * Lists the merchant's categories page by page with pull-to-refresh and load-more. The user can
 * add, edit, delete and drag to reorder them, each through a server call that sends the stored
 * token. Started with the "pick" extra, a tap returns that category as the "data" result and
 * closes the screen. selectedPosition links a tap or long press to the later edit and delete
 * callbacks. page and requestedPage keep late replies for a replaced page out of the list.
 * Dragging sets a flag that blocks the long-press menu, and on release the new position is sent.
 */
package com.torlezo.merchant.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.torlezo.merchant.R;
import com.torlezo.merchant.adapter.CategoryAdapter;
import com.torlezo.merchant.entity.CategoryEntity;
import com.torlezo.merchant.listener.DialogClickListener;
import com.torlezo.merchant.listener.PairCallback;
import com.torlezo.merchant.http.HttpCallback;
import com.torlezo.merchant.http.HttpRequest;
import com.torlezo.merchant.util.JsonUtils;
import com.torlezo.merchant.util.Prefs;
import com.torlezo.merchant.util.RefreshUtil;
import com.torlezo.merchant.util.ToastUtil;
import com.torlezo.merchant.widget.dialog.AlertDialogFragment;
import com.torlezo.merchant.widget.dialog.CategoryDialogFragment;

import java.util.HashMap;
import java.util.List;

public class CategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * 1-based page of the latest request; raised before a load-more request and lowered again if
     * that page fails.
     */
    private int page;
    /**
     * Row last tapped or long-pressed; the edit and delete success handlers write to this row, not
     * to a position captured at call time.
     */
    private int selectedPosition;
    /**
     * Row where the current drag began, compared with the drop row in saveSort.
     */
    private int dragStartPosition;
    /**
     * True from drag start to drag end, and checked by the long-press handler.
     */
    private boolean dragging;

    /**
     * Sets pick, so a tap returns the chosen category to the fragment's onActivityResult with
     * requestCode instead of only selecting the row.
     */
    public static void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CategoryActivity.class)
                .putExtra("pick", true), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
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

        // Pick mode and manage mode share the screen and differ only in this title and in what a
        // tap does.
        setNavTitle(getIntent().getBooleanExtra("pick", false) ? "选择分类" : "分类管理");

        setNavRightText("新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name and status open the dialog blank, and the empty id passed on makes
                // saveCategory add rather than update.
                CategoryDialogFragment.newInstance("", "")
                        .setListener(new PairCallback() {
                            @Override
                            public void onResult(String name, String status) {
                                saveCategory(name, "", status);
                            }
                        })
                        .display(getSupportFragmentManager(), null);
            }
        });

        refreshLayout = findView(R.id.SwipeRefreshLayout);

        recyclerView = findView(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryAdapter();
        // The callback and touch helper drive drags; enableDragItem limits them to the iv_drag
        // handle, and its false argument means no long press on the row is needed to start one.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.enableDragItem(itemTouchHelper, R.id.iv_drag, false);
        adapter.setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                dragging = true;
                dragStartPosition = position;
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                dragging = false;
                // position is where the row was dropped; saveSort sends nothing if it equals
                // dragStartPosition.
                saveSort(position);
            }
        });
        // Load-more fires as the list nears its end and calls onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
                selectedPosition = position;
                // Outside pick mode a tap only records the position.
                if (getIntent().getBooleanExtra("pick", false)) {
                    CategoryEntity entity = CategoryActivity.this.adapter.getData().get(position);
                    setResult(RESULT_OK, new Intent().putExtra("data", entity));
                    finish();
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                super.onItemLongClick(adapter, view, position);
                // A long press that arrives while a drag is under way opens no menu.
                if (dragging) {
                    return;
                }
                selectedPosition = position;
                final CategoryEntity entity = CategoryActivity.this.adapter.getData().get(position);
                CharSequence[] items = new CharSequence[]{"编辑", "删除"};
                new AlertDialog.Builder(CategoryActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Edit sends the id of the entity captured here, while its
                                        // success handler writes the new name and status to the
                                        // row at selectedPosition.
                                        CategoryDialogFragment.newInstance(entity.getName(), entity.getStatus())
                                                .setListener(new PairCallback() {
                                                    @Override
                                                    public void onResult(String name, String status) {
                                                        saveCategory(name, entity.getId(), status);
                                                    }
                                                })
                                                .display(getSupportFragmentManager(), null);
                                        break;
                                    case 1:
                                        new AlertDialogFragment.Builder()
                                                .setDimAmount(.5f)
                                                .setGravity(Gravity.CENTER)
                                                .setMsg("是否删除当前分类")
                                                .setOptions(new String[]{"确定", "取消"})
                                                .setListener(new DialogClickListener() {
                                                    @Override
                                                    public void onClick(Dialog dialog, int which) {
                                                        if (which == 0) {
                                                            // On confirmation the id is read from the row at
                                                            // selectedPosition at that moment, not from the
                                                            // captured entity.
                                                            deleteCategory(CategoryActivity.this.adapter.getData().get(selectedPosition).getId());
                                                        }
                                                    }
                                                })
                                                .build()
                                                .display(getSupportFragmentManager(), null);
                                        break;
                                }
                            }
                        })
                        .create()
                        .show();
            }
        });
        // Shows the refresh spinner for the first load, since onRefresh is called directly here
        // rather than by a pull.
        RefreshUtil.startRefresh(refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        onRefresh();
    }

    private void loadCategories() {
        HashMap<String, Object> params = new HashMap<>(3);
        // Token saved in Prefs, or an empty string when none is stored.
        params.put("token", Prefs.get("key_token", ""));
        params.put("page", page);
        params.put("limit", 20);
        // A reply for a page that a refresh has since replaced is dropped.
        final int requestedPage = page;
        HttpRequest.getInstance().with(this)
                .params(params)
                .callback(new HttpCallback() {

                    @Override
                    public void onFinish() {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(String feedback, String data) {
                        if (requestedPage != page) {
                            return;
                        }
                        List<CategoryEntity> list = JsonUtils.parseList(data, CategoryEntity.class);
                        adapter.addData(list);
                        adapter.loadMoreComplete();
                        // Fewer than 20 rows means the last page: 20 rows keeps load-more on,
                        // while 7 ends it, and true hides the end footer.
                        if (list.size() < 20) {
                            adapter.loadMoreEnd(true);
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        if (requestedPage != page) {
                            return;
                        }
                        // A failed first page only shows the message; a failed later page undoes
                        // the page++ from onLoadMoreRequested, so a retry asks for the same page.
                        if (page == 1) {
                            ToastUtil.showShort(errMsg);
                        } else {
                            page--;
                            adapter.loadMoreFail();
                        }
                    }
                })
                .url("https://merchant.example/union/classify/list")
                .execute(true);
    }

    private void saveCategory(final String name, final String id, final String status) {
        showLoading();
        // A null or empty id means a new category.
        final boolean isNew = TextUtils.isEmpty(id);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("token", Prefs.get("key_token", ""));
        params.put("name", name);
        // Only updates send id and status, and both must parse as integers, or parseInt throws
        // NumberFormatException before any request is made.
        if (!isNew) {
            params.put("id", Integer.parseInt(id));
            params.put("status", Integer.parseInt(status));
        }
        HttpRequest.getInstance().with(this)
                .params(params)
                .callback(new HttpCallback() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String feedback, String data) {
                        // A new category's id and place come from the server, so the whole list
                        // reloads; an edit patches the row in place.
                        if (isNew) {
                            onRefresh();
                        } else {
                            adapter.getData().get(selectedPosition).setName(name);
                            adapter.getData().get(selectedPosition).setStatus(String.valueOf(status));
                            adapter.notifyItemChanged(selectedPosition);
                        }
                        ToastUtil.showShort(feedback);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ToastUtil.showShort(errMsg);
                    }
                })
                .url(isNew ? "https://merchant.example/union/classify/add"
                        : "https://merchant.example/union/classify/put")
                .execute(true);
    }

    private void deleteCategory(String ids) {
        showLoading();
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("token", Prefs.get("key_token", ""));
        // The single id is sent as the list[] parameter.
        params.put("list[]", ids);
        HttpRequest.getInstance().with(this)
                .params(params)
                .callback(new HttpCallback() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String feedback, String data) {
                        ToastUtil.showShort(feedback);
                        // The row at selectedPosition is removed only after the server confirms
                        // the delete.
                        adapter.remove(selectedPosition);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        ToastUtil.showShort(errMsg);
                    }
                })
                .url("https://merchant.example/union/classify/del")
                .execute(true);
    }

    private void saveSort(int to) {
        // Dropping a row where it started makes no request.
        if (dragStartPosition != to) {
            showLoading();
            HashMap<String, Object> params = new HashMap<>(3);
            params.put("token", Prefs.get("key_token", ""));
            // The adapter has already moved the dragged row, so the row now at to is the one sent,
            // with its id parsed as an integer and to as its new position.
            params.put("id", Integer.parseInt(adapter.getData().get(to).getId()));
            params.put("sort_at", to);

            HttpRequest.getInstance().with(this)
                    .params(params)
                    .callback(new HttpCallback() {
                        @Override
                        public void onFinish() {
                            hideLoading();
                        }

                        @Override
                        public void onSuccess(String feedback, String data) {
                            ToastUtil.showShort(feedback);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            ToastUtil.showShort(errMsg);
                        }
                    })
                    .url("https://merchant.example/union/classify/put-sort")
                    .execute(true);
        }
    }

    @Override
    public void onRefresh() {
        // Resets the page and empties the list before fetching, so new rows are never appended to
        // old ones. setNewData also turns paging back on after a short page ended it.
        page = 1;
        adapter.getData().clear();
        adapter.setNewData(adapter.getData());
        loadCategories();
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances before loading; onError in loadCategories steps it back if that page fails.
        page++;
        loadCategories();
    }
}
