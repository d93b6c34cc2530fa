/*
 * Sends one upload and reports its outcome through a RequestTaskListener. postRequest chooses the
 * thread: on the main thread it hands exchange to the shared cached pool together with a
 * main-looper Handler, and elsewhere it calls exchange directly. exchange reports the start,
 * builds a form or multipart body, posts it with HttpNetworkAccess.post, parses the reply as JSON
 * and reports the result. Both reports go through deliver, which posts them to the Handler or,
 * when there is none, runs them inline. The single instance holds no state; the thread pool is
 * static.
 */
package com.braveto.w22.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads of stored band data. Same wire format and success rule as
 * NetWorkAccessTools.postRequest, but called from a service worker: there the request runs on
 * the calling thread and the listener is called on it. Called on the main thread, the request
 * runs on a worker thread and the listener is called on the main thread.
 */
public class BleOffDataTools {

	/**
	 * 任务申请到数据后的回调接口
	 */
	public interface RequestTaskListener<T> {
		public void onRequestStart(int requestCode);
		public void onRequestSuccess(T obj, int requestCode);
		public void onRequestLoading(int requestCode, long current, long count);
		public void onRequestFail(int requestCode);
		public void onRequestFinish();
	}

	private final static String TAG = BleOffDataTools.class.getSimpleName();
	/**
	 * Created once by initBeloffDataTools under the class lock.
	 */
	private static BleOffDataTools bleOffDataTools;
	/**
	 * Only main-thread calls use this pool; idle threads are reused and new ones are made when all
	 * are busy.
	 */
	private static ExecutorService threadPool = Executors.newCachedThreadPool();

	private BleOffDataTools() {
	}

	public static synchronized BleOffDataTools initBeloffDataTools(Context context) {
		if (bleOffDataTools == null) {
			bleOffDataTools = new BleOffDataTools();
		}
		return bleOffDataTools;
	}

	/**
	 * POSTs the parameters form-encoded, or as multipart/form-data when files are given (a file
	 * that cannot be read is left out). Success is a reply that parses as a JSON object; the sent
	 * parameters are put into it under "params". The listener gets onRequestStart, then
	 * onRequestSuccess or onRequestFail, then onRequestFinish.
	 */
	public void postRequest(final String url, final Map<String, String> params, final Map<String, File> files,
			final int requestCode, final RequestTaskListener<JSONObject> listener) {
		// Blocking network I/O is not allowed on the main thread, so the work moves to the pool
		// and the Handler created here brings the callbacks back to the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					exchange(url, params, files, requestCode, listener, mainHandler);
				}
			});
		} else {
			// Off the main thread this call blocks, and every listener call has happened by the
			// time it returns.
			exchange(url, params, files, requestCode, listener, null);
		}
	}

	private void exchange(String url, final Map<String, String> params, Map<String, File> files,
			final int requestCode, final RequestTaskListener<JSONObject> listener, Handler handler) {
		// Start and result go through the same Handler, and its queue runs them in order, so
		// onRequestStart always comes first.
		deliver(handler, new Runnable() {
			@Override
			public void run() {
				listener.onRequestStart(requestCode);
			}
		});
		String reply = null;
		try {
			if (files == null || files.isEmpty()) {
				// post returns null on a non-200 status or any exchange error, so only building
				// the body can throw here.
				reply = HttpNetworkAccess.post(url, "application/x-www-form-urlencoded; charset=UTF-8",
						formBody(params));
			} else {
				// The boundary must not appear inside any part.
				String boundary = "----BleOffData" + System.currentTimeMillis();
				reply = HttpNetworkAccess.post(url, "multipart/form-data; boundary=" + boundary,
						multipartBody(boundary, params, files));
			}
		} catch (IOException e) {
			Log.e(TAG, "postRequest " + url + " : " + e);
		}
		JSONObject object = null;
		if (reply != null) {
			try {
				object = new JSONObject(reply);
				// The listener receives the sent parameters together with the reply.
				object.put("params", params);
			} catch (JSONException e) {
				Log.e(TAG, "postRequest " + url + " decodeError: " + reply);
				// A reply that is not a JSON object counts as a failure, the same as no reply.
				object = null;
			}
		}
		final JSONObject result = object;
		deliver(handler, new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					listener.onRequestSuccess(result, requestCode);
				} else {
					listener.onRequestFail(requestCode);
				}
				// Called after both success and failure.
				listener.onRequestFinish();
			}
		});
	}

	private static void deliver(Handler handler, Runnable callback) {
		// A null handler means the caller is already off the main thread.
		if (handler == null) {
			callback.run();
		} else {
			handler.post(callback);
		}
	}

	private static byte[] formBody(Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// A null value drops the key entirely: {a=1, b=null, c="x y"} gives "a=1&c=x+y".
				if (entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		// Null or empty params give an empty body.
		return form.toString().getBytes("UTF-8");
	}

	private static byte[] multipartBody(String boundary, Map<String, String> params, Map<String, File> files)
			throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// Names and values go into the part unescaped.
				body.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		// files is non-empty here, because exchange uses the multipart body only in that case.
		for (Map.Entry<String, File> entry : files.entrySet()) {
			File file = entry.getValue();
			byte[] content;
			try {
				content = readFile(file);
			} catch (IOException e) {
				Log.e(TAG, "file left out: " + file + " : " + e);
				// The other parts are still sent.
				continue;
			}
			body.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			body.write(content);
			body.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter ends with "--".
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				content.write(buffer, 0, n);
			}
			return content.toByteArray();
		} finally {
			// Runs even when a read fails.
			in.close();
		}
	}
}
