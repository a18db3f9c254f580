/*
 * Wraps one AsyncHttpClient bound to the given Context and forwards GET, form POST and entity POST
 * calls to it, returning the library's RequestHandle so a caller can cancel one request later. The
 * constructor gives the client a fixed pool of two threads, so requests beyond two wait in the
 * pool's queue unless setThreadPool installs another pool. Each request method sends nothing and
 * returns null for a null or empty url. cancelAllTasks stops every request the client holds, while
 * cancelTask acts on one handle.
 */
package com.norbetor.android.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;

class RequestSender {

    private final AsyncHttpClient httpClient;
    private final Context context;

    /**
     *
     * @param  context 上下文
     */
    public RequestSender(final Context context) {
        this.context = context;
        httpClient = new AsyncHttpClient();
        // Called after the client exists because the pool is set on it; calling setThreadPool
        // later swaps the pool for requests submitted afterwards.
        setThreadPool(Executors.newFixedThreadPool(2));
    }

    /**
     *
     *  默认给新建的 client 设置线程池为  newFixedThreadPool.
     *  这里可以设置一个自己的线程池来使用
     * @param threadPool
     */
    public void setThreadPool(ExecutorService threadPool) {
        httpClient.setThreadPool(threadPool);
    }

    /**
     * 请求Get
     *
     */
    public RequestHandle doGet(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // A null return here means no request was made, so callers holding the handle must allow
        // for null.
        if (url != null && !"".equals(url)) {
            return httpClient.get(context, url, params, responseHandler);
        }
        return null;
    }
    
    /**
     * 请求Post
     *
     */
    public RequestHandle doPost(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        if (url != null && !"".equals(url)) {
            return httpClient.post(context, url, params, responseHandler);
        }
        return null;
    }

    /**
     * 请求Post
     *
     */
    public RequestHandle doPostEntity(String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
        if (url != null && !"".equals(url)) {
            return httpClient.post(context, url, entity, contentType, responseHandler);
        }
        return null;
    }

    /**
     * 停止所有请求
     * @param mayInterruptIfRunning 如果设置为true，底层的线程可以使用Thread.interrupt()方法中断
     */
    public void cancelAllTasks(boolean mayInterruptIfRunning) {
        httpClient.cancelAllRequests(mayInterruptIfRunning);
    }

    /**
     * 取消当前请求任务
     * @param requestHandle
     */
    public void cancelTask(RequestHandle requestHandle, boolean mayInterruptIfRunning) {
        // A null handle, as returned for an empty url, is ignored rather than cancelled.
        if (requestHandle != null) {
            requestHandle.cancel(mayInterruptIfRunning);
        }
    }
    
}
