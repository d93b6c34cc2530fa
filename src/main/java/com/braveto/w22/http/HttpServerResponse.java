package com.braveto.w22.http;

import android.text.TextUtils;
import android.util.Log;

/**
 * Reply of one HttpPostClient request: the body, or an error when there was no usable reply.
 */
public class HttpServerResponse {

	private boolean connectionError;
	private String response;

	public HttpServerResponse() {
	}

	/**
	 * @param error true when the request got no reply
	 */
	public HttpServerResponse(boolean error) {
		connectionError = error;
	}

	/**
	 * @param body the reply body, null when the request failed or the status was not 200
	 */
	HttpServerResponse(String body) {
		response = body;
		connectionError = body == null;
	}

	public void setConnectionError(boolean error) {
		connectionError = error;
	}

	/**
	 * True on a connection error, a status other than 200 or an empty body.
	 */
	public boolean hasError() {
		return connectionError || TextUtils.isEmpty(response);
	}

	/**
	 * The raw reply body.
	 */
	public String response() {
		return response;
	}

	public void print() {
		if (hasError()) {
			Log.v("Heka", "response error (connection error: " + connectionError + ")");
		} else {
			Log.v("Heka", response);
		}
	}
}
