/*
 * Centred alert dialog with an optional title, a message and one or two buttons, created through
 * the nested Builder. The Builder's values travel to the fragment as arguments. onCreateDialog
 * inflates the layout, caches its views and applies dim and cancelable, then onActivityCreated,
 * which runs later, fills those views from the arguments. A button click reports its index to the
 * listener, if any, and the dialog is then dismissed.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlezo.merchant.R;
import com.torlezo.merchant.listener.DialogClickListener;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    TextView titleView;
    TextView msgView;
    TextView leftButton;
    View dividerView;
    TextView rightButton;

    /**
     * Held only in this field, not in the arguments, so a fragment re-created by the framework has
     * no listener and its buttons just dismiss.
     */
    private DialogClickListener listener;

    /**
     * Private: instances come from Builder.build, which supplies every key read back in
     * onCreateDialog and bindData.
     */
    private static AlertDialogFragment newInstance(CharSequence title,
                                                   CharSequence msg,
                                                   int gravity,
                                                   float dimAmount,
                                                   boolean cancelable,
                                                   CharSequence... options) {
        Bundle arguments;
        AlertDialogFragment fragment;

        fragment = new AlertDialogFragment();
        arguments = new Bundle();
        arguments.putCharSequence("title", title);
        arguments.putCharSequence("msg", msg);
        arguments.putBoolean("cancelable", cancelable);
        arguments.putFloat("dimAmount", dimAmount);
        arguments.putInt("gravity", gravity);
        arguments.putCharSequenceArray("option", options);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog has cached the views, which bindData relies on.
        bindData();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        View content;
        Window window;
        WindowManager.LayoutParams layoutParams;

        dialog = new Dialog(getActivity(), R.style.DialogTheme);
        content = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_dialog, null);
        dialog.setContentView(content);
        titleView = content.findViewById(R.id.tv_title);
        msgView = content.findViewById(R.id.tv_msg);
        leftButton = content.findViewById(R.id.btn_left);
        rightButton = content.findViewById(R.id.btn_right);
        dividerView = content.findViewById(R.id.div_View);
        window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // FLAG_DIM_BEHIND is what makes dimAmount take effect; 0.5 is used if the argument is
        // missing.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams = window.getAttributes();
        layoutParams.dimAmount = getArguments().getFloat("dimAmount", 0.5f);
        // The window is always centred. The gravity argument applies only to the message text in
        // bindData.
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        // Read from the arguments on each creation, so a re-created dialog keeps the same cancel
        // behaviour.
        setCancelable(getArguments().getBoolean("cancelable", true));
        return dialog;
    }

    private void bindData() {
        CharSequence[] options;
        // An empty or null title removes the title view from the layout rather than leaving a
        // blank row.
        if (!TextUtils.isEmpty(getArguments().getCharSequence("title"))) {
            titleView.setText(getArguments().getCharSequence("title"));
        } else {
            titleView.setVisibility(View.GONE);
        }
        msgView.setText(getArguments().getCharSequence("msg"));
        msgView.setGravity(getArguments().getInt("gravity"));
        options = getArguments().getCharSequenceArray("option");
        // One option uses the right button alone, with the btn_alert background and the divider
        // and left button hidden. Two options map to left and right in order. Any other count
        // leaves the buttons as the layout defines them, with no click handlers.
        if (options.length == 1) {
            leftButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            rightButton.setBackgroundResource(R.drawable.btn_alert);
            rightButton.setText(options[0]);
            rightButton.setOnClickListener(this);
        } else if (options.length == 2) {
            leftButton.setText(options[0]);
            rightButton.setText(options[1]);
            rightButton.setOnClickListener(this);
            leftButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            if (listener != null) {
                // The left button reports which = 0 and the right reports 1, matching the order of
                // the options array.
                listener.onClick(getDialog(), 0);
            }
        } else if (v.getId() == R.id.btn_right) {
            if (listener != null) {
                listener.onClick(getDialog(), 1);
            }
        }
        // Dismisses after any button click, with or without a listener.
        dismissDialog();
    }

    public void dismissDialog() {
        // Works even after the host has saved its state, where plain dismiss would throw. The
        // change may then not survive a restore.
        dismissAllowingStateLoss();
    }

    public void display(FragmentManager fm, String tag) {
        FragmentTransaction transaction;

        transaction = fm.beginTransaction();
        transaction.add(this, tag);
        // Committing with state loss lets the dialog be added even after onSaveInstanceState, at
        // the cost of the transaction not surviving a state restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Collects the dialog's settings. build expects options to have been set. Title and cancelable
     * stay at null and false here, so the title row is hidden and back or outside touches do not
     * close the dialog.
     */
    public static class Builder {

        private CharSequence title;
        private CharSequence msg;
        private boolean cancelable;
        /**
         * These defaults match what onCreateDialog falls back to: half dim and a centred message.
         */
        private float dimAmount = 0.5f;
        private int gravity = Gravity.CENTER;
        private CharSequence[] options;
        private DialogClickListener listener;

        public CharSequence getTitle() {
            return title;
        }

        public CharSequence getMsg() {
            return msg;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public float getDimAmount() {
            return dimAmount;
        }

        public int getGravity() {
            return gravity;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setMsg(CharSequence msg) {
            this.msg = msg;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public CharSequence[] getOptions() {
            return options;
        }

        public Builder setOptions(CharSequence[] options) {
            if (options == null || options.length == 0) {
                // Null and empty arrays are both rejected with a NullPointerException.
                throw new NullPointerException("option can't be empty!");
            }
            this.options = options;
            return this;
        }

        public DialogClickListener getListener() {
            return listener;
        }

        public Builder setListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialogFragment build(){
            AlertDialogFragment fragment;

            fragment = AlertDialogFragment.newInstance(
                    getTitle(),
                    getMsg(),
                    getGravity(),
                    getDimAmount(),
                    isCancelable(),
                    getOptions()
            );
            // A null listener is simply not passed on, leaving the fragment's field null.
            if (getListener() != null) {
                fragment.setListener(getListener());
            }
            return fragment;
        }
    }
}
