/*
 * Callback reporting whether an operation succeeded, with an accompanying message.
 */
package com.torlezo.merchant.listener;

/**
 * 结果回调接口
 */
public interface ResultCallback {

    void onResult(boolean success, String msg);
}
