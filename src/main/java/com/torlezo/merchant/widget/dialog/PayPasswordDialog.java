/*
 * Shows a centred pay-password dialog over a dimmed screen. newInstance puts the amount in the
 * fragment arguments, and setListener attaches the receiver. onCreateDialog builds the view and
 * wires the password field, so a full entry reaches the receiver and then closes the dialog.
 */
package com.torlezo.merchant.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.listener.ResultCallback;
import com.torlezo.merchant.widget.PassWordEditText;

/**
 * Asks for the pay password, showing the amount when one is given. Once every cell is filled the
 * password goes to the listener as (true, password) and the dialog closes.
 */
public class PayPasswordDialog extends DialogFragment {

    /**
     * Held only in this field, so a fragment the system recreates has no listener. The null check
     * below then just closes the dialog without passing the password on.
     */
    private ResultCallback listener;

    public static PayPasswordDialog newInstance(String total) {
        Bundle arguments = new Bundle();
        // The amount goes into the arguments, so it survives the fragment being recreated.
        arguments.putString("total", total);
        PayPasswordDialog fragment = new PayPasswordDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns this for chaining; the listener is not kept in the arguments.
     */
    public PayPasswordDialog setListener(ResultCallback listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_pay_password_dialog, null);
        dialog.setContentView(view);

        TextView totalView = view.findViewById(R.id.tv_total);
        String total = getArguments().getString("total");
        // An empty amount hides the amount line.
        if (TextUtils.isEmpty(total)) {
            totalView.setVisibility(View.GONE);
        } else {
            totalView.setText("消费金额：" + total);
        }

        PassWordEditText passwordView = view.findViewById(R.id.edt_password);
        passwordView.setOnPassWordInputListener(new ResultCallback() {
            @Override
            public void onResult(boolean full, String password) {
                // Partial input reports full as false and is ignored; only a complete password
                // closes the dialog.
                if (full) {
                    if (listener != null) {
                        listener.onResult(true, password);
                    }
                    // dismissAllowingStateLoss still closes the dialog after the activity has
                    // saved its state, where dismiss would throw.
                    dismissAllowingStateLoss();
                }
            }
        });

        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own background show. FLAG_DIM_BEHIND
        // with dimAmount 0.5 darkens the screen behind by half.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = 0.5f;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        return dialog;
    }
}
