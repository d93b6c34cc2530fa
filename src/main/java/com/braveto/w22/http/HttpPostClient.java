package com.braveto.w22.http;

import com.braveto.w22.net.HttpNetworkAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form POST (UTF-8) of a parameter map, over HttpNetworkAccess.
 */
public class HttpPostClient {

	/**
	 * @return the reply; hasError() is true when there was no reply with status 200 and a body
	 */
	public static HttpServerResponse postRequest(String url, HashMap<String, String> params) {
		return new HttpServerResponse(postRequest1(url, params));
	}

	/**
	 * @return the reply body on status 200, otherwise null
	 */
	public static String postRequest1(String url, Map<String, String> params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return HttpNetworkAccess.getPostRequest(null, url, pairs);
	}
}
