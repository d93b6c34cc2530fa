package com.braveto.w22.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.braveto.helolx.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;

/**
 * Blocking form POST for the report, WeCare and update requests.
 */
public class HttpNetworkAccess {

	private static final String TAG = HttpNetworkAccess.class.getSimpleName();
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/** The longest a caller on the main thread is kept waiting for a reply. */
	private static final int MAIN_THREAD_WAIT = 10 * 1000;
	private static ExecutorService threadPool = Executors.newCachedThreadPool();

	/**
	 * Whether the active network is connected. Does not block; any thread.
	 */
	public static boolean isNetworkAvailableIntime(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkAvailableIntime(context);
	}

	/**
	 * POSTs the pairs form-encoded (UTF-8, list order, pairs with a null value left out) and
	 * returns the reply body when the status is 200, otherwise null. Never throws. Called on the
	 * main thread, the exchange runs on a worker thread and the caller waits at most
	 * MAIN_THREAD_WAIT for it.
	 */
	public static String getPostRequest(Context context, final String url, List<NameValuePair> params) {
		final byte[] body;
		try {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (pair == null || pair.getValue() == null) {
						continue;
					}
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			body = form.toString().getBytes("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "getPostRequest " + url + " : " + e);
			return null;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body);
		}
		Future<String> reply = threadPool.submit(new Callable<String>() {
			@Override
			public String call() {
				return post(url, "application/x-www-form-urlencoded; charset=UTF-8", body);
			}
		});
		try {
			return reply.get(MAIN_THREAD_WAIT, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			reply.cancel(true);
			Log.e(TAG, "getPostRequest " + url + " : " + e);
			return null;
		}
	}

	/**
	 * One POST exchange on the calling thread, with the time_zone, time_dst and vipFlag headers
	 * that NetWorkAccessTools sends. Returns the body (UTF-8) on status 200, otherwise null.
	 */
	static String post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			Log.v(TAG, "post " + url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			TimeZone timeZone = TimeZone.getDefault();
			conn.setRequestProperty("time_zone", (timeZone.getRawOffset() + timeZone.getDSTSavings()) + "");
			conn.setRequestProperty("time_dst", timeZone.getDSTSavings() + "");
			conn.setRequestProperty("vipFlag", MyApplication.Application_Vip + "");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "post " + url + " status " + status);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return new String(reply.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "post " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
