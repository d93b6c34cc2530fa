/*
 * Gets a latitude and longitude as strings, preferring the device's last GPS fix when it is at
 * most an hour old and otherwise asking AddressInfoUtil. Either result passes through
 * MarsAdreess.transFormLatLngChinaOfMars, and the converted pair is saved to preferences for
 * getLatAndLngFromSp to read. Separately, startGPSListener registers a GPSListener that removes
 * itself after its first fix or after a provider status other than AVAILABLE. The fields
 * locationManager and gps_listener are shared by start and remove, and are cleared together.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.braveto.w22.service.AddressInfoUtil;

import java.util.HashMap;
import java.util.Map;

public class GetLatAndLng {
	
	private LocationManager locationManager;
	private Context context;
	private GPSListener gps_listener;
	private static long delayTime = 0;
	
	private static final String TAG = "GetLatAndLng.class";
	
	public GetLatAndLng(Context context) {
		
		this.context = context;
	}

	public void startGPSListener(Context context) {
		Log.d("devlog", "开始启动gps监听");
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSProvider = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGPSProvider) {
			Log.d("devlog", "gps没打开啊啊啊");
		}else {
			gps_listener = new GPSListener();
			// Asks for updates at most every 300000 ms (5 minutes) with no minimum distance;
			// nothing is registered when the GPS provider is off.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 0,
					gps_listener);
		}
	}
	
	public void removeGPSListener() {
		Log.d("devlog", "开始移除gps监听");
		// Does nothing unless a listener is registered, so a second call, such as from both
		// callbacks, has no effect.
		if (gps_listener != null && locationManager != null) {
			locationManager.removeUpdates(gps_listener);
			locationManager = null;
			gps_listener = null;
		}
	}

	/**
	 * A map that lacks lat or lng is returned as it is, with no conversion or saving. A
	 * non-numeric value makes Double.valueOf throw NumberFormatException. Null comes back only
	 * when both sources give null.
	 */
	public Map<String, String> getLatAndLng() {
		Map<String, String> locat = getGpsLocation(context);
		if (locat == null) {
			locat = AddressInfoUtil.getLocation(context);
			if (locat != null) {
				String lng = locat.get(KEY_LNG);
				String lat = locat.get(KEY_LAT);
				if (lat == null || lng == null) {
					return locat;
				}
				double d_lat = Double.valueOf(lat);
				double d_lng = Double.valueOf(lng);
				double[] transFormLatLngChinaOfMars = MarsAdreess.transFormLatLngChinaOfMars(d_lat, d_lng);
				lat = transFormLatLngChinaOfMars[0] + "";
				lng = transFormLatLngChinaOfMars[1] + "";
				// The map is changed in place, so the caller receives the converted values, and
				// the same pair is stored for later reads.
				locat.put(KEY_LAT, transFormLatLngChinaOfMars[0] + "");
				locat.put(KEY_LNG, transFormLatLngChinaOfMars[1] + "");
				PrefUtils.setString(context, KEY_SP_LAT_EVERY_MIN, lat);
				PrefUtils.setString(context, KEY_SP_LNG_EVERY_MIN, lng);
			}
		}else{
			if (locat != null) {
				String lng = locat.get(KEY_LNG);
				String lat = locat.get(KEY_LAT);
				if (lat == null || lng == null) {
					return locat;
				}
				double d_lat = Double.valueOf(lat);
				double d_lng = Double.valueOf(lng);
				double[] transFormLatLngChinaOfMars = MarsAdreess.transFormLatLngChinaOfMars(d_lat, d_lng);
				lat = transFormLatLngChinaOfMars[0] + "";
				lng = transFormLatLngChinaOfMars[1] + "";
				locat.put(KEY_LAT, transFormLatLngChinaOfMars[0] + "");
				locat.put(KEY_LNG, transFormLatLngChinaOfMars[1] + "");
				PrefUtils.setString(context, KEY_SP_LAT_EVERY_MIN, lat);
				PrefUtils.setString(context, KEY_SP_LNG_EVERY_MIN, lng);
			}
		}
		return locat;
	}

	private static final String KEY_LAT = "lat";
	private static final String KEY_LNG = "lng";
	public static final String KEY_SP_LAT_EVERY_MIN = "KEY_SP_LAT_EVERY_MIN";
	public static final String KEY_SP_LNG_EVERY_MIN = "KEY_SP_LNG_EVERY_MIN";
	private static final int post_TIME = 15 * 60 * 1000;
	private static final int DELTA_TIME = 60 * 60 * 1000;
	/**
	 * Reads only the cached last GPS fix and never waits for a new one. Returns null when there is
	 * no fix or the fix is too old; otherwise returns a map with status, lat and lng.
	 */
	private static Map<String, String> getGpsLocation(Context context) {
		LocationManager locaManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Map<String,String>  locat = null;
		String locationProvider = LocationManager.GPS_PROVIDER;
		Location lastKnownLocation = locaManager
				.getLastKnownLocation(locationProvider);
		if (lastKnownLocation != null) {
			// Age in milliseconds: a fix taken 40 minutes ago gives 2,400,000, within the
			// 3,600,000 limit, while a fix from 61 minutes ago gives 3,660,000 and is dropped.
			long timeSpanMillis = (System.currentTimeMillis() - lastKnownLocation.getTime());
			// only use a fix that is at most one hour old
			if (timeSpanMillis <= DELTA_TIME) {
				locat = new HashMap<String,String>();
				locat.put("status", "ok");
				locat.put("lat", String.valueOf(lastKnownLocation.getLatitude()));
				locat.put("lng", String.valueOf(lastKnownLocation.getLongitude()));
			}
		}
		return locat;
	}

	/**
	 * Returns {lat, lng} as last saved by getLatAndLng, each falling back to "1000" when nothing
	 * is stored.
	 */
	public static String[] getLatAndLngFromSp(Context context) {
		String[] latAndLng = {PrefUtils.getString(context, KEY_SP_LAT_EVERY_MIN, "1000"),PrefUtils.getString(context, KEY_SP_LNG_EVERY_MIN, "1000")};
		return latAndLng;
	}

	private class GPSListener implements LocationListener {
		/**
		 * Logs the fix and unregisters at once, so each startGPSListener call yields at most one
		 * update.
		 */
		@Override
		public void onLocationChanged(Location location) {
			StringBuilder sb = new StringBuilder();
			Log.i("devlog", "--->>精确度：" + location.getAccuracy());
			Log.i(TAG, "--->>移动的速度：" + location.getSpeed());
			Log.i("devlog", "--->>纬度：" + location.getLatitude());
			Log.i("devlog", "--->>经度：" + location.getLongitude());
			Log.i(TAG, "--->>海拔：" + location.getAltitude());
			sb.append("weidu:" + location.getLatitude() + "\n");
			sb.append("jingdu:" + location.getLongitude() + "\n");
			removeGPSListener();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("devlog", "gps位置提供者发生改变： provider = " + provider + ", status = " + status	+ ", extras = " + extras);
			if (status != LocationProvider.AVAILABLE) {
				removeGPSListener();
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("devlog", "位置提供者可用..");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("devlog", "位置提供者不可用");
		}

	}
	
}
