/*
 * Base for the app's screens. onCreate fixes portrait orientation, makes the status bar
 * translucent, and places the subclass layout below a NavigationBar inside a vertical
 * LinearLayout. The class also gives helpers that fill that bar and that show or hide a loading
 * dialog. Each nav helper creates its bar view once under a fixed id, and later calls find and
 * update that view. super.onCreate must therefore run before any helper is used.
 */
package com.torlezo.merchant.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.util.AppUtils;
import com.torlezo.merchant.widget.NavigationBar;
import com.torlezo.merchant.widget.dialog.LoadingDialogFragment;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Vertical root of the content area: the NavigationBar first, the subclass layout below it.
     */
    private LinearLayout contentLayout;
    private NavigationBar navigationBar;
    /**
     * Holds only the most recent dialog from showLoading; hideLoading dismisses that one.
     */
    private LoadingDialogFragment loadingDialog;

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initContentLayout();
        // With attachToRoot true, inflate returns contentLayout itself, which setContentView then
        // installs as the whole content view.
        setContentView(LayoutInflater.from(this).inflate(getLayoutId(), contentLayout, true));
        // Runs after the bar exists, since the translucent status bar set above lets content draw
        // beneath it.
        AppUtils.adjustStatusBar(this, navigationBar);
    }

    private void initContentLayout() {
        // Empties the window's content frame before the new root is added, so only contentLayout
        // sits in it.
        ViewGroup parent = findViewById(android.R.id.content);
        parent.removeAllViews();
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        parent.addView(contentLayout);
        navigationBar = new NavigationBar(this);
        navigationBar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        contentLayout.addView(navigationBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A wrong T fails with ClassCastException where the caller assigns the result.
     */
    protected final <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    protected void setNavTitle(CharSequence text) {
        setNavTitle(text, R.color.text_dark);
    }

    protected void setNavTitle(CharSequence text, @ColorRes int color) {
        // Default title size is 17; TextView.setTextSize(float) reads it as sp.
        setNavTitle(text, color, 17.0F);
    }

    protected void setNavTitle(CharSequence text, @ColorRes int color, float size) {
        TextView tvNavTitle;
        // The title view is made only on the first call and found by id afterwards, so repeated
        // calls change one TextView rather than stacking new ones.
        if (navigationBar.findViewById(R.id.tv_nav_title) == null) {
            tvNavTitle = new TextView(this);
            // Full bar width and 44 dp tall, converted to pixels for the layout params.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(this, 44.0F));
            lp.gravity = Gravity.CENTER;
            navigationBar.addView(tvNavTitle, lp);
            tvNavTitle.setId(R.id.tv_nav_title);
        } else {
            tvNavTitle = navigationBar.findViewById(R.id.tv_nav_title);
        }
        tvNavTitle.setGravity(Gravity.CENTER);
        tvNavTitle.setText(text);
        tvNavTitle.setTextColor(ContextCompat.getColor(this, color));
        tvNavTitle.setTextSize(size);
    }

    protected void setNavLeftIcon(@DrawableRes int res, View.OnClickListener listener) {
        ImageView ivNavLeft;
        if (navigationBar.findViewById(R.id.iv_nav_left) == null) {
            ivNavLeft = new ImageView(this);
            ivNavLeft.setScaleType(ImageView.ScaleType.CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppUtils.dp2px(this, 44.0F), AppUtils.dp2px(this, 44.0F));
            lp.gravity = Gravity.LEFT;
            navigationBar.addView(ivNavLeft, lp);
            ivNavLeft.setId(R.id.iv_nav_left);
            // The listener is attached only when the icon is first created; later calls change the
            // image but keep the first listener, and a null listener then can never be replaced.
            if (listener != null) {
                ivNavLeft.setOnClickListener(listener);
            }
        } else {
            ivNavLeft = navigationBar.findViewById(R.id.iv_nav_left);
        }
        ivNavLeft.setImageResource(res);
    }

    protected void setNavRightText(CharSequence text, View.OnClickListener listener) {
        setNavRightText(text, R.color.accent, 14.0F, listener);
    }

    protected void setNavRightText(CharSequence text, @ColorRes int color, float size, View.OnClickListener listener) {
        TextView tvNavRight;
        if (navigationBar.findViewById(R.id.tv_nav_right) == null) {
            tvNavRight = new TextView(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(this, 44.0F));
            lp.gravity = Gravity.RIGHT;
            // Keeps the text 15 dp from the bar's right edge.
            lp.rightMargin = AppUtils.dp2px(this, 15.0F);
            navigationBar.addView(tvNavRight, lp);
            tvNavRight.setId(R.id.tv_nav_right);
            // As with the left icon, only the listener from the call that creates the view is
            // kept.
            if (listener != null) {
                tvNavRight.setOnClickListener(listener);
            }
        } else {
            tvNavRight = navigationBar.findViewById(R.id.tv_nav_right);
        }
        tvNavRight.setGravity(Gravity.CENTER);
        tvNavRight.setText(text);
        tvNavRight.setTextColor(ContextCompat.getColor(this, color));
        tvNavRight.setTextSize(size);
    }

    protected void showLoading() {
        // Each call creates and shows a fresh dialog and replaces the reference held in
        // loadingDialog.
        loadingDialog = LoadingDialogFragment.newInstance("loading", .5f, true);
        loadingDialog.display(getSupportFragmentManager(), null);
    }

    protected void hideLoading() {
        // loadingDialog is null before the first showLoading, so hiding early does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }
}
