/*
 * A lazily created singleton. doGet and doPost both end in request, which submits one Runnable per
 * call to the shared executor. That Runnable opens an HttpURLConnection, writes a form body only
 * for POST, reads the whole response into memory and reports to the listener. Cancellation is
 * noticed through the worker thread's interrupt flag.
 */
package com.norbetor.android.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * HTTP请求工具，请求在FMExecutorServiceManager的线程池中执行，结果通过FMCallBackListener返回：
 * 2xx回调onFinish(连接, 响应体)，其他状态码回调onError(状态码, 错误响应体)，连接失败回调onError(-1, null)。
 * 返回的Future可取消请求，取消后不再回调。
 */
public class FMHttpUtils {

	private static FMHttpUtils instance;

	private FMHttpUtils() {
	}

	/**
	 * Synchronized, so two threads asking at the same moment cannot create two instances.
	 */
	public static synchronized FMHttpUtils getFMHttpUtils() {
		if (instance == null) {
			instance = new FMHttpUtils();
		}
		return instance;
	}

	/**
	 * GET请求
	 */
	public Future<?> doGet(String url, FMCallBackListener listener) {
		// A null body is what makes request issue a GET.
		return request(url, null, listener);
	}

	/**
	 * POST请求，参数以表单形式发送
	 */
	public Future<?> doPost(String url, Map<String, Object> params, FMCallBackListener listener) {
		// Joins URL-encoded key=value pairs with &, using UTF-8; for {a=1, b=x y} the body is
		// a=1&b=x+y, in the map's iteration order. A null value becomes "null", and an empty map
		// gives an empty body that is still sent as a POST.
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (IOException e) {
			// Reported on the caller's thread, and null is returned instead of a Future.
			listener.onError(-1, null);
			return null;
		}
		return request(url, body.toString(), listener);
	}

	private Future<?> request(final String url, final String body, final FMCallBackListener listener) {
		return FMExecutorServiceManager.getFMExecutorServiceManager().getExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				int code;
				byte[] data;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// 10 s to connect and 30 s for each read.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					// Codes of 400 and above read the error stream, which may be null, and readAll
					// then gives null data.
					data = readAll(code < 400 ? conn.getInputStream() : conn.getErrorStream());
				} catch (IOException e) {
					if (conn != null) {
						conn.disconnect();
					}
					// A thread interrupted by Future.cancel(true) ends without any callback.
					if (!Thread.currentThread().isInterrupted()) {
						listener.onError(-1, null);
					}
					return;
				}
				// Checked again after a successful read, so a cancel that lands during the
				// transfer suppresses both callbacks.
				if (Thread.currentThread().isInterrupted()) {
					conn.disconnect();
					return;
				}
				// Only 2xx counts as success; 3xx answers go to onError along with their body.
				if (code >= 200 && code < 300) {
					listener.onFinish(conn, data);
				} else {
					listener.onError(code, data);
				}
				// Disconnected only after the callback, so onFinish can still read from conn.
				conn.disconnect();
			}
		});
	}

	/**
	 * Reads in 8 KB chunks until end of stream, then closes it; a null stream yields null, not an
	 * empty array.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}
}
