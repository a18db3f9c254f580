/*
 * Holds per-request state for an HTTP file fetch: an id, a listener for the fetched file, a
 * failure code or progress, a completion flag, and total and current byte counts. The id and the
 * listener expose only getters, while the completion flag and the current count are set from
 * outside through setters.
 */
package com.norbetor.android.data;

import java.io.File;

/**
 * Http请求接口基类
 *
 */
class FMHttpRequest {

	private String id;
	private OnFMRequstListener listener;
	private boolean complete;
	private long totalSize;
	private long currenSize;

	public String getId() {
		return id;
	}

	public OnFMRequstListener getOnFMRequstListener() {
		return listener;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setCurrenSize(long currenSize) {
		this.currenSize = currenSize;
	}

	/**
	 * HTTP请求监听器
	 *
	 */
	public interface OnFMRequstListener {
		/**
		 * 成功回调
		 *
		 * @param file 获取的文件
		 */
		void onSuccess(File file);

		/**
		 * 失败回调
		 *
		 * @param retcode 失败回调ID
		 */
		void onFailure(int retcode);

		/**
		 * 进度回调
		 *
		 * @param key     文件KEY
		 * @param percent 当前的进度
		 */
		void onProgress(long key, long percent);
	}

}
