package com.norbetor.android.data;

import java.net.HttpURLConnection;

/**
 * One HTTP call reports through onFinish with the connection and body, or through onError with a
 * code and bytes.
 */
public interface FMCallBackListener {
	/**
	 * 请求完成的回调
	 *
	 * @param conn
	 *            HttpURLConnection链接
	 * @param data
	 *            响应数据
	 */
	void onFinish(HttpURLConnection conn, byte[] data);

	void onError(int code, byte[] firmware);

}
