/*
 * Modal loading dialog showing an animated indicator and a message, with its dim level and
 * cancelability taken from the factory's arguments. onCreateDialog builds the window and caches
 * the indicator. onActivityCreated then shows it, and onDestroyView hides it before the views are
 * torn down.
 */
package com.torlezo.merchant.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torlezo.merchant.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LoadingDialogFragment extends DialogFragment {
    AVLoadingIndicatorView loadingView;

    /**
     * dimAmount is annotated to the range 0 to 1, the range the window's dim accepts.
     */
    public static LoadingDialogFragment newInstance(CharSequence message,
                                                    @FloatRange(from = 0f, to = 1f) float dimAmount,
                                                    boolean cancelable) {
        Bundle arguments = new Bundle();
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        arguments.putCharSequence("msg", message);
        arguments.putBoolean("cancelable", cancelable);
        arguments.putFloat("dimAmount", dimAmount);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_loading_dialog, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // There are no defaults here: without the arguments newInstance sets, dim reads 0 and
        // cancelable reads false.
        layoutParams.dimAmount = getArguments().getFloat("dimAmount");
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        loadingView = view.findViewById(R.id.avi);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(getArguments().getCharSequence("msg"));
        setCancelable(getArguments().getBoolean("cancelable"));
        return dialog;
    }

    public void dismissDialog() {
        // Works even after the host's state is saved, where plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    public void display(FragmentManager fm, String tag) {
        FragmentTransaction transaction;
        transaction = fm.beginTransaction();
        transaction.add(this, tag);
        // A state-loss commit lets the dialog be added even after the host has saved its state. It
        // is then not restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so loadingView has already been found.
        loadingView.show();
    }

    @Override
    public void onDestroyView() {
        // Hidden before super tears the view down, so each show is paired with a hide.
        loadingView.hide();
        super.onDestroyView();
    }
}
