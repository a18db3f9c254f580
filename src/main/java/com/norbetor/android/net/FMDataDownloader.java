package com.norbetor.android.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * 网络请求，Get,Post等
 * 步骤：
 * 	 创建Downloader对象
 *   执行commitRequestUseGet或commitRequestUsePost方法
 *   如果要取消任务，调用cancelDownloadTask方法，并传入RequestHandle,如果要取消当前程序关联的全部任务，调用cancelAllDownloadTask
 *   在onDestroy()中调用cancelAllDownloadTask
 */
public final class FMDataDownloader {

	/**
	 * Each downloader builds its own sender, so cancelAllDownloadTask reaches only requests
	 * started through this instance.
	 */
	final Context context;
	final RequestSender requestSender;

	/**
	 * 采用网络下载数据的时候，需要申明应用上下文
	 * @param context 上下文
	 */

	public FMDataDownloader(Context context) {
		this.context = context;
		requestSender = new RequestSender(context);
	}

	/**
	 * 提交一个Get请求
	 * @param url  url
	 * @param params 请求参数
	 * @param responseHandler 返回回调
	 * @return RequestHandle
	 */

	public RequestHandle commitRequestUseGet(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// A null or empty url sends nothing and returns null. That null may still be passed to
		// cancelDownloadTask, which ignores it.
		return requestSender.doGet(url, params, responseHandler);
	}

	/**
	 * 提价一个post请求
	 * @param url 地址
	 * @param params 请求参数
	 * @param responseHandler 返回回调
	 * @return
	 */
	public RequestHandle commitRequestUsePost(String url,
			RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return requestSender.doPost(url, params, responseHandler);
	}


	/**
	 * Posts a prepared entity with the given content type instead of form parameters.
	 */
	public RequestHandle commitRequestUsePost(String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		return requestSender.doPostEntity(url, entity, contentType, responseHandler);
	}

	/**
	 * 取消所有的请求
	 */
	public void cancelAllDownloadTask() {
		// Passing true also interrupts requests already running, not just queued ones.
		requestSender.cancelAllTasks(true);
	}

	/**
	 * 取消一个请求
	 * @param requestHandle
	 */
	public void cancelDownloadTask(RequestHandle requestHandle) {
		requestSender.cancelTask(requestHandle, true);
	}

}
