/*
 * Wraps a loopj AsyncHttpClient bound to one Android context and an external worker pool. It turns
 * GET and POST calls into request handles and forwards cancellation.
 */
package com.norbetor.android.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.concurrent.ExecutorService;

/**
 * HttpClient的wrapper,调用{@link com.loopj.android.http.AsyncHttpClient}进行网络请求
 * 
 */
class HttpClientWrapper {
	private final AsyncHttpClient client;
	private final Context context;

	public HttpClientWrapper(Context context, ExecutorService httpWorkerPool) {
		this.context = context;
		this.client = new AsyncHttpClient();
		setThreadPool(httpWorkerPool);
	}

	public void setThreadPool(ExecutorService threadPool) {
		client.setThreadPool(threadPool);
	}

	public RequestHandle get(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		// A null or empty URL sends nothing and returns null, so callers that store the handle can
		// receive null.
		if (url != null && !"".equals(url)) {
			return client.get(context, url, params, responseHandler);
		}
		return null;
	}

	public RequestHandle post(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		if (url != null && !"".equals(url)) {
			return client.post(context, url, params, responseHandler);
		}
		return null;
	}

	public void cancelAllRequests(boolean mayInterruptIfRunning) {
		client.cancelAllRequests(mayInterruptIfRunning);
	}

	public void cancelRequest(RequestHandle handle,
			boolean mayInterruptIfRunning) {
		// A null handle, as returned for an empty URL, is ignored.
		if (handle != null) {
			handle.cancel(mayInterruptIfRunning);
		}
	}
}
