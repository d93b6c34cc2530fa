/*
 * Stand-in for afinal's FinalHttp, written from this app's calls; not the original.
 *
 * Sends GET and POST requests with HttpURLConnection on a small pool of background threads and
 * reports to an AjaxCallBack on the main thread: onStart, then onSuccess(body) for a 2xx answer
 * or onFailure otherwise. Headers added with addHeader go with every request. A request that
 * fails with an I/O error is tried again, up to the configured retry count.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final int POOL_SIZE = 4;

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private volatile int timeout = 30000;
	private volatile int retryCount = 0;

	/** Adds a header sent with every later request. */
	public void addHeader(String name, String value) {
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** How many more times a request is tried after an I/O error. */
	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	/** GET with the params in the query string. */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
		}
		send("GET", url, null, callBack);
	}

	/** POST as a URL-encoded form, or as multipart/form-data when a file is attached. */
	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send("POST", url, params, callBack);
	}

	private <T> void send(final String method, final String url, final AjaxParams params,
			final AjaxCallBack<T> callBack) {
		final Map<String, String> requestHeaders;
		synchronized (headers) {
			requestHeaders = new LinkedHashMap<String, String>(headers);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				IOException lastError = null;
				for (int attempt = 0; attempt <= retryCount; attempt++) {
					try {
						deliver(callBack, execute(method, url, params, requestHeaders));
						return;
					} catch (IOException e) {
						lastError = e;
					}
				}
				final IOException error = lastError;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, 0, error.getMessage());
					}
				});
			}
		});
	}

	/** Status code and body of one answered request. */
	private static class Response {
		final int code;
		final String body;

		Response(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	private Response execute(String method, String url, AjaxParams params, Map<String, String> requestHeaders)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				if (params != null && params.hasFiles()) {
					String boundary = "----FinalHttp" + Long.toHexString(System.nanoTime());
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					conn.setChunkedStreamingMode(0);
					OutputStream out = conn.getOutputStream();
					try {
						params.writeMultipart(out, boundary);
					} finally {
						out.close();
					}
				} else {
					byte[] body = (params == null ? "" : params.getParamString()).getBytes("UTF-8");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return new Response(code, in == null ? "" : readAll(in));
		} finally {
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	@SuppressWarnings("unchecked")
	private <T> void deliver(final AjaxCallBack<T> callBack, final Response response) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (response.code >= 200 && response.code < 300) {
					// The app's callbacks all take the body as a String.
					callBack.onSuccess((T) response.body);
				} else {
					callBack.onFailure(new IOException("HTTP " + response.code), response.code, response.body);
				}
			}
		});
	}
}
