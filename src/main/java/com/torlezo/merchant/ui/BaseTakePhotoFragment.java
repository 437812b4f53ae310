/*
 * Gives fragments built on the photo-picking fragment base a fixed setup order and a shared
 * loading dialog. The subclass supplies the layout and two hooks. initView runs once the view is
 * inflated, and initData runs after the host activity is created. findView only works after
 * onCreateView has stored the root view.
 */
package com.torlezo.merchant.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlezo.merchant.widget.dialog.LoadingDialogFragment;
import com.jph.takephoto.app.TakePhotoFragment;

public abstract class BaseTakePhotoFragment extends TakePhotoFragment {

    private View rootView;
    private LoadingDialogFragment loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is assigned before initView so that findView calls inside initView can resolve
        // against it.
        this.rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    protected <T extends View> T findView(@IdRes int viewId) {
        return rootView.findViewById(viewId);
    }

    protected void showLoading() {
        // Each call makes a new dialog and overwrites the field, so hideLoading only dismisses the
        // most recent one.
        loadingDialog = LoadingDialogFragment.newInstance("loading", 0.5f, true);
        loadingDialog.display(getFragmentManager(), null);
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();
}
