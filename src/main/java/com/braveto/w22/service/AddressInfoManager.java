/*
 * A lazily created singleton that reads the last known position and turns it into an address
 * through a geocode HTTP request. getAddressLocationStatus must run first, because it stores the
 * latitude and longitude fields that getAddressInfo formats into the request URL; until then both
 * are 0.0. getAddressInfo runs the request on a worker thread but joins it, so the caller blocks
 * until it finishes. The worker and JsonParse both write the shared result field.
 */
package com.braveto.w22.service;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoManager {

	private double latitude, longitude;
	/**
	 * The {0} and {1} placeholders are filled by MessageFormat with the latitude and longitude.
	 */
	private String mapUriStr = com.braveto.w22.utils.HttpUtil.getAccountURL("maps/api/geocode/json?latlng={0},{1}&sensor=true");
	private HttpResponse httpResponse = null;
	private HttpEntity entity = null;

	private String result;
	private static AddressInfoManager instance = null;

	/**
	 * Created on the first call and reused by every later call.
	 */
	public static AddressInfoManager getInstance() {
		if (instance == null) {
			instance = new AddressInfoManager();
		}
		return instance;
	}


	/**
	 * Asks for the best enabled provider that is free and low-accuracy, and returns its last fix
	 * as "lat/lng", for example "22.5/113.9". It returns null when no provider matches, and also
	 * when reading the location throws, since the catch ignores the error.
	 */
	public String getAddressLocationStatus(Context context) {

		String locationString = null;


		LocationManager loctionManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = loctionManager.getAllProviders();
		for (String provider : providers) {
		}

		Criteria criteria = new Criteria();
		criteria.setCostAllowed(false);//是否允许付费
		criteria.setAccuracy(Criteria.ACCURACY_LOW);// 设置低精度
		String provider = loctionManager.getBestProvider(criteria, true);
		if (provider!= null) {
			Location location = loctionManager.getLastKnownLocation(provider);
			try {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				locationString = latitude+"/"+longitude;
			} catch (Exception e) {
			}
		}
		return locationString;
	}

	public String getAddressInfo() {

		result = "";
		Thread worker = new Thread(new Runnable() {

			public void run() {
				// The coordinates are passed as Strings so that MessageFormat does not apply
				// locale number formatting, such as digit grouping, to them.
				String urlStr = MessageFormat.format(mapUriStr, String.valueOf(latitude), String.valueOf(longitude));
				HttpGet request = new HttpGet(urlStr);
				HttpClient client = new DefaultHttpClient();
				BufferedReader br = null;
				try {
					httpResponse = client.execute(request);
					entity = httpResponse.getEntity();
					br = new BufferedReader(new InputStreamReader(entity.getContent()));
					result = "";
					String line;
					// The lines are joined with no separator between them.
					while ((line = br.readLine()) != null) {
						result += line;
					}
					System.out.println("google:" + result);
					// On success, result is replaced by the first formatted_address. If parsing
					// fails, result keeps the raw response body.
					JsonParse(result);
				} catch (Exception e) {

					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		worker.start();
		try {
			// Joining makes the call synchronous. On interruption the interrupt flag is restored
			// and the method returns whatever result holds at that moment.
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (result != "") {
			return result;
		} else {
			return null;
		}
	}

	/**
	 * Takes formatted_address from the first element of the results array. A missing key or an
	 * empty array is printed and leaves result unchanged.
	 */
	public void JsonParse(String jsonText) {
		JSONObject jsonObj = null;
		JSONArray jsonArr = null;
		JSONObject formattedAdrressObj = null;
		try {

			jsonObj = new JSONObject(jsonText);
			jsonArr = jsonObj.getJSONArray("results");
			formattedAdrressObj = jsonArr.getJSONObject(0);//获得数组中的第一个对象
			result = formattedAdrressObj.getString("formatted_address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
