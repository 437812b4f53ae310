/*
 * Builder for a plain notice dialog with a message, a cancel area and a confirm area. build
 * inflates the layout, wires cancel to dismiss and creates the Dialog. It must therefore run
 * before setContent, setConfirmListener or show, which all use the views and dialog it creates.
 */
package com.torlezo.merchant.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlezo.merchant.R;

/**
 * 自定义对话框构造器类
 *
 */
public class NoticeDialogBuilder {
    /**
     * 上下文
     */
    private Context context;
    /**
     * Display对象
     */
    private Display display;
    /**
     * Dialog对象
     */
    private Dialog dialog;
    /**
     *分割线
     */
    private View lineView;
    /**
     * 布局对象
     */
    private LinearLayout cancelLayout, confirmLayout;
    /**
     * 内容文本对象
     */
    private TextView contentView;

    public NoticeDialogBuilder(Context context) {
        this.context = context;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }
    /**
     * 创建对话框
     */
    public NoticeDialogBuilder build() {
        // 获取自定义Dialog布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_normal_notice, null);
        // 获取自定义Dialog布局中的控件
        lineView = contentView.findViewById(R.id.line);
        cancelLayout = contentView.findViewById(R.id.layout_cancel_dialog);
        confirmLayout = contentView.findViewById(R.id.layout_confirm_dialog);
        this.contentView = contentView.findViewById(R.id.txt_content_dialog);
        // 定义Dialog布局
        dialog = new Dialog(context, R.style.NormalNoticeDialog);
        // Calling build again creates a new Dialog and views and replaces the fields. An earlier
        // dialog still showing is then no longer reachable through dismiss.
        dialog.setContentView(contentView);
        // 取消监听
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog itself; no caller callback runs.
                dismiss();
            }
        });
        // Returns itself so the content and listener setters can be chained after build.
        return this;
    }
    /**
     * 设置内容
     */
    public NoticeDialogBuilder setContent(String content) {
        this.contentView.setText(content);
        return this;
    }

    /**
     * 设置确定按钮监听(OnClickListener)
     */
    public NoticeDialogBuilder setConfirmListener(View.OnClickListener onClickListener) {
        // The confirm listener replaces any earlier one and does not dismiss. It must call dismiss
        // itself to close the dialog.
        confirmLayout.setOnClickListener(onClickListener);
        return this;
    }
    /**
     * 显示对话框
     */
    public void show() {
        dialog.show();
    }

    /**
     * 对话框消失
     */
    public void dismiss(){
        dialog.dismiss();
    }
}
