/*
 * Static helpers that find the device position and turn coordinates into a one-line address.
 * getAddressInfo prefers the network provider to GPS, stores the last known Location in a static
 * field and registers the listener for updates. updateWithNewLocation(Context) reverse-geocodes
 * that stored Location with the platform Geocoder. getLocation takes another path: it serializes a
 * Locate to JSON, posts it to a geolocation endpoint, then reverse-geocodes the returned
 * coordinates over HTTP and returns a status map. All state is static and shared by every caller.
 */
package com.braveto.w22.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.braveto.getLocation.GetLocationInfo;
import com.braveto.getLocation.Locate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoUtil {
	private static double latitude, longitude;// 维度和经度

	private static String address = "";// 返回位置信息

	private static final String TAG = AddressInfoUtil.class.getName();



	/**
	 * The manager, provider name and last Location are set by getAddressInfo and read by onDestroy
	 * and updateWithNewLocation(Context).
	 */
	private static LocationManager locationManager;
	private static String locationProvider;

	private static Location location;

	//检查GPS是否开启
	public static boolean openGPSSettings(Context context) {
		boolean flag = false;
		LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Log.i(TAG, "open success");
			flag = true;

		}
		return flag;
	}

	/**
	 * Its callbacks are empty, so position changes it receives are discarded; getAddressInfo
	 * registers it and onDestroy removes it.
	 */
	static LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public static String getAddressInfo(Context context) {
		String locationString = null;

		// The whole lookup depends on GPS being enabled: with GPS off the method returns null even
		// if the network provider is available.
		if (openGPSSettings(context)) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = locationManager.getProviders(true);//获得当前所有可用的Providers
			// Network is checked first, so GPS is used only when network is not among the enabled
			// providers.
			if (providers.contains("network")) {
				locationProvider = "network";
				Log.i(TAG, "NETWORK");
			} else {
				if (providers.contains(LocationManager.GPS_PROVIDER)) {
					locationProvider = LocationManager.GPS_PROVIDER;
					Log.i(TAG, "GPS ");
				} else {
					Log.i(TAG, "no GPS AND NETWORK");
					return null;
				}
			}
			//LocationManager可以通过getLastKnownLocation(String provider)方法可以获取到上次的位置信息。
			location = locationManager.getLastKnownLocation(locationProvider);


			// With no last known fix the method returns null and registers no updates.
			if (location != null) {
				latitude = location.getLatitude();// 获得维度

				longitude = location.getLongitude();// 获得经度

				// Under the platform API this asks for updates at least 3000 ms apart and after at
				// least 1 metre of movement.
				locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);// 注册一个监听情况

				locationString = String.valueOf(latitude + "/" + longitude);

			}
		}
		return locationString;
	}



	/**
	 * Unregisters the listener from the stored manager when one has been obtained.
	 */
	protected void onDestroy() {
		if (locationManager != null) {
			// 关闭程序时关闭locationManager对象避免一直在后台运行
			locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * Asks the Geocoder for at most one match and returns its first address line. It returns null
	 * when the list is empty or the lookup throws IOException.
	 */
	public static String updateWithNewLocation(Context context, double lat, double lng) {


		String addressStr = null;
		Geocoder gc = new Geocoder(context, Locale.getDefault());

		try {
			List<Address> addrList = gc.getFromLocation(lat, lng, 1);

			StringBuilder sb = new StringBuilder();

			if (addrList.size() > 0) {

				sb.append(addrList.get(0).getAddressLine(0));

				addressStr = sb.toString();
				Log.i("addressStr",addressStr);


			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return addressStr;
	}

	/**
	 * Does the same lookup with the Location stored by getAddressInfo, so it returns null until a
	 * fix has been stored there.
	 */
	public static String updateWithNewLocation(Context context) {

		String addressStr = null;
		if (location != null) {


			location.getLatitude();
			double lat = location. getLatitude();
			double lng = location. getLongitude();

			Geocoder gc = new Geocoder(context, Locale.getDefault());

			try {
				List<Address> addrList = gc.getFromLocation(lat, lng, 1);

				StringBuilder sb = new StringBuilder();

				if (addrList.size() > 0) {

					sb.append(addrList.get(0).getAddressLine(0));

					addressStr = sb.toString();
					Log.i("addressStr",addressStr);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return addressStr;
	}




	/**
	 * Returns null when GetLocationInfo provides no Locate; otherwise the Locate is serialized
	 * with Gson and sent by getLocat.
	 */
	public static Map<String,String> getLocation(final Context context){
		GetLocationInfo getlocation = new GetLocationInfo(context);
		Locate locate = getlocation.getLocate();
		if (locate==null) {
			return null;
		}else {
			Gson gson = new Gson();
			String json = gson.toJson(locate);
			return getLocat(json);

		}

	}

	/**
	 * Posts the JSON and returns a map. On HTTP 200 it holds status "ok", lat, lng and address,
	 * with address set to "" when the reverse lookup failed. On any other code it holds status
	 * "exception" and data "Server Error". On any exception, including a response with no location
	 * object, it holds status "exception", data "Internet Error" and two error strings.
	 */
	private static Map<String,String> getLocat(String json){
		String url = com.braveto.w22.utils.HttpUtil.getAccountURL("geolocation/v1/geolocate?key=YOUR_GOOGLE_API_KEY");
		HttpPost post = new HttpPost(url);
		post.setHeader("Content-Type", "application/json");
		System.out.println("HttpAsynctask start...");
		Log.d("lys","获取谷歌定位信息HttpAsynctask start...");
		Map<String,String> map = new HashMap<String,String>();
		try {
			Log.i("lys","json1 = "+json);
			StringEntity s = new StringEntity(json);

			post.setEntity(s);

			//通过DefaultHttpClient类来发送post请求  
			DefaultHttpClient httpcClient = new DefaultHttpClient();
			Log.e("lys","httpClient"+httpcClient.hashCode());
			//设置超时
			httpcClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
			HttpResponse res = httpcClient.execute(post);

			//判断状态码是否是200，正常结果  
			Log.e("lys","RESULTCODE = "+res.getStatusLine().getStatusCode());
			Log.i("lys","httpClient = "+httpcClient.toString());
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				//获得返回的result数据  
				String param = EntityUtils.toString(res.getEntity());
				Log.d("lys","RESULT = "+param);
				JSONObject obj = new JSONObject(param);
				// The reply must contain a location object; lat and lng are copied from it as
				// strings.
				JSONObject obj1 = obj.getJSONObject("location");
				String  address = getAddressInfoMaster(obj1.getString("lat"),obj1.getString("lng"));//获取详细地址
				if(address!=null){
					map.put("address", address);
				}else{
					map.put("address", "");
				}
				map.put("status", "ok");
				map.put("lat", obj1.getString("lat"));
				map.put("lng", obj1.getString("lng"));
			} else {
				Log.i("httpResponse.getStatusLine().getStatusCode()=", ""+res.getStatusLine().getStatusCode());
				System.out.println(EntityUtils.toString(res.getEntity()));
				map.put("status", "exception");
				map.put("data", "Server Error");

			}


		} catch (Exception e) {
			map.put("status", "exception");
			map.put("data", "Internet Error");
			map.put("errorMessage", "ERROR IS:"+e.getMessage());
			map.put("errorToString", "ERROR IS:"+e.toString());
			e.printStackTrace();
		}




		return map;
	}

	/**
	 * Fills the %1$s and %2$s slots with the strings converted to Double, so "22.5" becomes 22.5.
	 * The conversion happens before the try block, so a non-numeric value throws out to getLocat,
	 * which records it as "Internet Error". The language parameter is fixed to en; the country is
	 * only logged.
	 */
	private static String getAddressInfoMaster(String latStr,String lngStr) {
		String countryCheck = Locale.getDefault().getCountry(); 
		Log.d("sqs","当前手机语言国家为:!"+countryCheck);
		String INFO_URL = com.braveto.w22.utils.HttpUtil.getAccountURL("maps/api/geocode/json?language=en&sensor=true&latlng=%1$s,%2$s");

		String infoUrl = String.format(INFO_URL, Double.valueOf(latStr), Double.valueOf(lngStr));

		String host = null;

		URL cityInfoUrl;
		try {
			cityInfoUrl = new URL(infoUrl);
			HttpURLConnection conn = (HttpURLConnection) cityInfoUrl.openConnection();
			//设置响应时间
			conn.setReadTimeout(5 * 1000);
			//设置提交方式
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			byte[] data = readInputStream(inStream);
			// The bytes are decoded with the platform default charset.
			String info = new String(data);
			host = phraseGoogleData(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return host;
	}

	/**
	 * google返回的JSON格式，只获取大概地址
	 */
	private static String phraseGoogleData(String info) {
		try {
			JSONObject json = new JSONObject(info);
			String status = json.getString("status");
			if ("OK".equals(status)) {
				JSONArray array = json.getJSONArray("results");
				JSONObject object = array.getJSONObject(0);
				if (object != null) {
					return object.getString("formatted_address");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 从输入流中读取数据
	 */
	private static byte[] readInputStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		return outStream.toByteArray();
	}

}
