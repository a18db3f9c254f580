/*
 * Wraps an FMAsyncHttpClient built from the given context and thread pool, and lets callers submit
 * GET or POST requests and cancel one request or all of them. Each request method returns the
 * handle from that client, which is null when the URL is null or empty. That handle can later be
 * passed to cancelDownloadTask, which does nothing for null.
 */
package com.norbetor.android.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.ExecutorService;

/**
 * 数据下载器（异步）
 */
final class FMDataDownloader {

	protected final Context context;

	private final FMAsyncHttpClient asyncClient;

	/**
	 * 构造方法
	 *
	 * @param ctx 上下文对象
	 */
	public FMDataDownloader(Context ctx, ExecutorService threadPool) {
		context = ctx;
		asyncClient = new FMAsyncHttpClient(context, threadPool);
	}

	/**
	 * 请求数据，GET方式
	 * 
	 * @param urlPath
	 *            请求数据的url
	 * @param requestParams
	 *            请求的参数
	 * @param asyncHttpResponseHandler
	 *            返回
	 */
	public RequestHandle commitRequestUseGet(String urlPath,
			RequestParams requestParams,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		return asyncClient.get(urlPath, requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 使用post方式请求
	 * 
	 * @param urlPath
	 *            请求数据的url
	 * @param requestParams
	 *            请求的参数
	 * @param asyncHttpResponseHandler
	 *            返回回调
	 */
	public RequestHandle commitRequestUsePost(String urlPath,
			RequestParams requestParams,
			AsyncHttpResponseHandler asyncHttpResponseHandler) {
		return asyncClient.post(urlPath, requestParams,
				asyncHttpResponseHandler);
	}

	/**
	 * 中断所有下载请求
	 */
	public void cancelAllDownloadTask() {
		// Always passes true, so requests that are already running may be interrupted, not only
		// queued ones.
		asyncClient.cancelAllRequest(true);
	}
	
	/**
	 * 中断指定的请求
	 * @param handle
	 */
	public void cancelDownloadTask(RequestHandle handle){
		asyncClient.cancelRequest(handle, true);
	}
}
