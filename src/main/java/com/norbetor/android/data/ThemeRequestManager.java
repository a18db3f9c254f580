/*
 * Thin layer over HttpClientWrapper that theme code calls for GET, POST and cancellation. It fixes
 * mayInterruptIfRunning to true, so cancelling also interrupts requests that are already running.
 */
package com.norbetor.android.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.ExecutorService;

final class ThemeRequestManager {

	protected final Context context;
	private final HttpClientWrapper client;

	public ThemeRequestManager(Context context,
			ExecutorService httpWorkerPool) {
		this.context = context;
		this.client = new HttpClientWrapper(context, httpWorkerPool);
	}

	public RequestHandle get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		// Returns null without sending anything when the URL is null or empty.
		return client.get(url, params, responseHandler);
	}

	public RequestHandle post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		return client.post(url, params, responseHandler);
	}

	public void cancelAllRequests() {
		client.cancelAllRequests(true);
	}

	public void cancelRequest(RequestHandle handle) {
		client.cancelRequest(handle, true);
	}

}
