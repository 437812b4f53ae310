/*
 * Callback for dialog buttons, giving the dialog and which button was pressed.
 */
package com.torlezo.merchant.listener;

import android.app.Dialog;

/**
 * 按钮回调接口
 */
public interface DialogClickListener {

    void onClick(Dialog dialog, int which);
}
