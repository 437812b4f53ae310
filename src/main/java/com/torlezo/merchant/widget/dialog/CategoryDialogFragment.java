/*
 * Dialog for entering or editing a category name, with an optional check box that toggles a status
 * between "1" and "0". The name and status arrive as arguments. onCreateDialog pre-fills the field
 * and box from them and keeps the status in a field that the box updates. The left button hands
 * name and status to a PairCallback and closes, but only when the name is non-empty and a callback
 * is set. The right button just closes.
 */
package com.torlezo.merchant.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.listener.PairCallback;

public class CategoryDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText editText;

    private AppCompatCheckBox statusCheckBox;

    private TextView leftButton;
    private TextView rightButton;

    /**
     * Kept only in this field, so a dialog re-created by the framework has no callback and the
     * left button does nothing.
     */
    private PairCallback listener;
    private String status;

    public static CategoryDialogFragment newInstance(String category, String status) {
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        arguments.putString("status", status);
        CategoryDialogFragment fragment = new CategoryDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public PairCallback getListener() {
        return listener;
    }

    public CategoryDialogFragment setListener(PairCallback listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_category_dialog, null);
        dialog.setContentView(view);

        editText = view.findViewById(R.id.edt_content);
        leftButton = view.findViewById(R.id.btn_left);
        rightButton = view.findViewById(R.id.btn_right);
        statusCheckBox = view.findViewById(R.id.checkBox);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        String category = getArguments().getString("category");
        if (!TextUtils.isEmpty(category)) {
            editText.setText(category);
            // Selecting the whole pre-filled name lets the first keystroke replace it.
            Selection.selectAll(editText.getText());
        }

        status = getArguments().getString("status");
        // Without a status, the check box's visibility is left as the layout sets it and status
        // stays empty or null.
        if (!TextUtils.isEmpty(status)) {
            statusCheckBox.setVisibility(View.VISIBLE);
            // Only "1" counts as checked. Any other value, such as "0", leaves the box unchecked
            // with the second label.
            statusCheckBox.setChecked("1".equals(status));
            statusCheckBox.setText("1".equals(status) ? "上架" : "下架");
        }

        // Attached after the initial setChecked, so pre-filling does not fire it and status keeps
        // its passed value until the user toggles.
        statusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                statusCheckBox.setText(isChecked ? "上架" : "下架");
                status = isChecked ? "1" : "0";
            }
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.5f;
        layoutParams.gravity = Gravity.CENTER;
        // Unlike the other dialogs in this package, this window spans the full screen width.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;

    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }

    public void display(FragmentManager fm, String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // An empty name, or no callback, leaves the dialog open with nothing reported.
                if (!TextUtils.isEmpty(editText.getText()) && getListener() != null) {
                    getListener().onResult(editText.getText().toString(), status);
                    dismissDialog();
                }
                break;
            case R.id.btn_right:
                dismissDialog();
                break;
            default:
                break;
        }
    }
}
