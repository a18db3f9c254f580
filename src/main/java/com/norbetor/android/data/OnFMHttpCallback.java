package com.norbetor.android.data;

/**
 * Receives either the string result of a request or a failure notice.
 */
public interface OnFMHttpCallback {
    /**
     * 发起http请求成功获取通知
     * @param result  返回json字符串结果
     */
    void onResponse(String result);

    /**
     * 发起http请求失败获取通知
     */
    void onFailed();
}
