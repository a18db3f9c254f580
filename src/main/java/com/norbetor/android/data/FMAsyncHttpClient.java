package com.norbetor.android.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.concurrent.ExecutorService;

import org.apache.http.HttpEntity;

/**
 * 地图数据下载的异步HTTP客户端
 */
class FMAsyncHttpClient {

	/**
	 * Requests are tagged with this context, which is what cancelAllRequest(Context, boolean)
	 * matches on.
	 */
	private final Context context;
	/**
	 * Every request from this wrapper goes through this one client, so cancelAllRequest reaches
	 * all of them.
	 */
	private final AsyncHttpClient client; // The AsyncHttpClient reference

	/**
	 * 构造方法
	 * @param cxt 上下文对象
	 * @param threadPool 线程池
	 */
	public FMAsyncHttpClient(Context cxt, ExecutorService threadPool) {
		this.context = cxt;
		client = new AsyncHttpClient();
		// Requests are executed on the supplied pool.
		setThreadPool(threadPool);
	}

	/**
	 * 传入线程池
	 *
	 * @param executorService
	 */
	public void setThreadPool(ExecutorService executorService) {
		client.setThreadPool(executorService);
	}

	public AsyncHttpClient getAsyncHttpClient() {
		return client;
	}

	/**
	 * GET方法请求
	 * 
	 * @param requestUrl
	 *            URL地址
	 * @param requestParams
	 *            url参数
	 * @param respHandler
	 *            异步请求返回
	 */
	public RequestHandle get(String requestUrl, RequestParams requestParams,
			ResponseHandlerInterface respHandler) {
		// A null or empty URL sends nothing and returns null, so callers must check the handle
		// before using it.
		if (requestUrl != null && !"".equals(requestUrl)) {
			RequestHandle handle = client.get(context, requestUrl,
					requestParams, respHandler);
			return handle;
		} else {
			return null;
		}
	}

	/**
	 * POST方式请求
	 * 
	 * @param requestUrl
	 *            请求URL
	 * @param requestParams
	 *            参数
	 * @param respHandler
	 *            异步请求返回
	 */
	public RequestHandle post(String requestUrl, RequestParams requestParams,
			ResponseHandlerInterface respHandler) {
		// Same rule as get: a null or empty URL sends nothing and returns null.
		if (requestUrl != null && !"".equals(requestUrl)) {
			RequestHandle handle = client.post(context, requestUrl,
					requestParams, respHandler);
			return handle;
		} else {
			return null;
		}
	}

	/**
	 * 直接POST请求
	 * 
	 * @param requestUrl
	 *            请求URL
	 * @param entity
	 *            发送内容
	 * @param ContentType
	 *            格式类型
	 * @param respHandler
	 *            返回
	 * @return
	 */
	public RequestHandle post(String requestUrl, HttpEntity entity,
			String ContentType, ResponseHandlerInterface respHandler) {
		if (requestUrl != null && !"".equals(requestUrl)) {
			RequestHandle handle = client.post(context, requestUrl, entity,
					ContentType, respHandler);
			return handle;
		} else {
			return null;
		}
	}

	/**
	 * 中断所有HTTP请求
	 * @param mayInterruptIfRunning
	 */
	public void cancelAllRequest(boolean mayInterruptIfRunning) {
		client.cancelAllRequests(mayInterruptIfRunning);
	}

	/**
	 * 中断上下文对象中所有的请求
	 * @param context
	 * @param mayInterruptIfRunning
	 */
	public void cancelAllRequest(Context context, boolean mayInterruptIfRunning) {
		client.cancelRequests(context, mayInterruptIfRunning);
	}

	/**
	 * 终止指定请求
	 * @param handle
	 * @param mayInterruptIfRunning
	 */
	public void cancelRequest(RequestHandle handle, boolean mayInterruptIfRunning){
		// A null handle, as returned for an empty URL, is ignored.
		if(handle != null){
			handle.cancel(mayInterruptIfRunning);
		}
	}
}
