/*
 * Callback that hands over a single value of type T.
 */
package com.torlezo.merchant.listener;

/**
 * 带有范型数据的回调接口
 */
public interface ValueCallback<T> {

    void onValue(T data);
}
