package com.torlezo.merchant.http;

/**
 * 网络请求回调，都在主线程调用
 */
public interface HttpCallback {

    /**
     * Called first, whatever the outcome, before onSuccess or onError.
     */
    void onFinish();

    /**
     * The reply's code was 0. data is the reply's data as JSON text, "" when it has none.
     */
    void onSuccess(String msg, String data);

    /**
     * The reply's code was not 0, or no reply came (code -1, msg tells why).
     */
    void onError(int code, String msg);
}
