/*
 * Posts a map of string parameters to one URL on a background thread and reports to an IHTTP
 * delegate: onPreExecute before the request and onResults with the response after it, both on the
 * UI thread as AsyncTask provides. Parameters must be added before exec, because doInBackground
 * reads the map, and as an AsyncTask each instance runs once. A null response never reaches the
 * delegate.
 */
package com.braveto.w22.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.braveto.w22.http.HttpPostClient;
import com.braveto.w22.http.HttpServerResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/* Help exec http server */
public class HttpTask extends AsyncTask<Void, Void, HttpServerResponse> {

	/* The callback interface for a delegate */
	public interface IHTTP {
		void onPreExecute();

		void onResults(HttpServerResponse result);
	}

	private String url;
	private HashMap<String, String> map;
	private IHTTP delegate;
	public String description;
	public boolean print;

	/**
	 * Constructor
	 * 
	 * @param arg
	 *            Url address
	 * @param d
	 *            Delegate for http task
	 */
	public HttpTask(String arg, IHTTP d) {
		url = arg;
		delegate = d;
		map = new HashMap<String, String>();
	}

	/* Adder payload */

	public void add(String key, String value) {
		map.put(key, value);
	}

	/**
	 * Stores the number in decimal, so 42L becomes "42". In every add overload, a repeated key
	 * replaces the earlier value.
	 */
	public void add(String key, long value) {
		map.put(key, String.valueOf(value));
	}

	public void add(HashMap<String, String> arg) {
		Set<String> keys = arg.keySet();
		for (String key : keys) {
			map.put(key, arg.get(key));
		}
	}

	public void add(Map<String, String> arg) {
		Set<String> keys = arg.keySet();
		for (String key : keys) {
			map.put(key, arg.get(key));
		}
	}

	public void stat() {
		exec();
	}

	/* Execute */

	public void exec() {
		AsyncTaskHelper.execute(this);
	}

	/**
	 * Set human readable description for debugging purposes
	 * 
	 * @param arg
	 *            Description
	 */
	public void setDescription(String arg) {
		description = arg;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (delegate != null) {
			delegate.onPreExecute();
		}
	}

	/**
	 * Do in background
	 * @param p
	 * @return
	 */
	@Override
	protected HttpServerResponse doInBackground(Void... p) {
		print(description);
		HttpServerResponse response = HttpPostClient.postRequest(url, map);
		// A null from postRequest is replaced with an HttpServerResponse built with true, before
		// printing or returning.
		if (response == null) {
			response = new HttpServerResponse(true);
		}
		if (print) {
			response.print();
		}
		return response;
	}
	
	/**
	 * Logs only when the public print flag is set: first the description if it is non-empty, then
	 * the URL and the parameter map, under the tag Heka.
	 */
	public void print(String desc) {
		if (print) {
			String m = map.toString();
			if (!TextUtils.isEmpty(desc)) {
				Log.v("Heka", desc);
			}
			Log.v("Heka", url);
			Log.v("Heka", m);
		}
	}
	/**
	 * Post execute
	 * @param result
	 */
	@Override
	protected void onPostExecute(HttpServerResponse result) {
		super.onPostExecute(result);
		// Used when the task gives no result, and flagged as a connection error so that the
		// delegate always receives an object.
		if (result == null) {
			result = new HttpServerResponse();
			result.setConnectionError(true);
		}
		if (delegate != null) {
			delegate.onResults(result);
		}
	}
}
