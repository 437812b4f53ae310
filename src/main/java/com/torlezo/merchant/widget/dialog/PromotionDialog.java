/*
 * Builds a dialog that shows the merchant's sub code and an input for a promoter id. The
 * constructor keeps the context and the default display. build inflates the layout, creates the
 * Dialog, wires cancel and confirm, then sizes the window. setCompact, show and dismiss all use
 * the Dialog that build creates, so calling them first throws a NullPointerException.
 */
package com.torlezo.merchant.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torlezo.merchant.R;

/**
 * 新增推广员对话框: shows the merchant's sub code and hands the typed promoter id to the
 * OnIdConfirmListener. Like NoticeDialogBuilder, build() must be called before anything else.
 */
public class PromotionDialog {

    private Context context;
    private Display display;
    private String sub;
    private Dialog dialog;
    private EditText idView;
    private OnIdConfirmListener callback;

    public PromotionDialog(Context context, String sub) {
        this.context = context;
        this.sub = sub;
        // The display is read once here and used only to size the window in setCompact.
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public PromotionDialog build() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_promotion, null);
        ((TextView) contentView.findViewById(R.id.txt_sub_dialog)).setText("推广码：" + sub);
        idView = contentView.findViewById(R.id.edt_id_dialog);
        dialog = new Dialog(context, R.style.NormalNoticeDialog);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.layout_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Like NoticeDialogBuilder, confirm does not dismiss; the caller does once the id is
        // accepted. An empty id is not passed on.
        contentView.findViewById(R.id.layout_confirm_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects only a field with no text, so an id made of spaces is
                // passed on. The callback is read at click time, so setCallback may come after
                // build.
                if (callback != null && !TextUtils.isEmpty(idView.getText())) {
                    callback.onConfirm(idView.getText().toString());
                }
            }
        });
        // build sizes the dialog to 85% of the screen by default; calling setCompact(true)
        // afterwards switches it to wrapping the content.
        setCompact(false);
        return this;
    }

    public PromotionDialog setCallback(OnIdConfirmListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Compact: the dialog wraps its content; otherwise it takes 85% of the screen width.
     */
    public PromotionDialog setCompact(boolean compact) {
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Example: a 1080 px wide display gives (int)(1080 * 0.85) = 918 px.
        layoutParams.width = compact ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (display.getWidth() * 0.85);
        dialog.getWindow().setAttributes(layoutParams);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnIdConfirmListener {
        /**
         * Receives the promoter id typed into the dialog.
         */
        void onConfirm(String id);
    }
}
