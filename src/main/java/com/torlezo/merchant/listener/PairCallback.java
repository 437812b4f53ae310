/*
 * Callback that delivers two string results together in one call.
 */
package com.torlezo.merchant.listener;

/**
 * 多结果回调接口
 */
public interface PairCallback {

    void onResult(String left, String right);
}
