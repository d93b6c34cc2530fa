/*
 * Shows a week of sleep results: cached JSON from preferences is rendered first, then a worker
 * thread fetches fresh JSON, caches it and posts message 1001 so showUi renders it again. The JSON
 * string lives in sleepWeekJson, which both the worker and showUi read and write. Rendering runs
 * getStatusCode, then paresJson, which fills the per-day minutes array and the summary fields that
 * showUi copies into the chart and text views. initView must run before showUi, since showUi
 * writes to the views it looks up.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.Week_SleepDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Week_Sleep_Fragment extends Fragment {

	private Week_SleepDataView mWeek_SleepDataView;

	/**
	 * Minutes of sleep per weekday, indexed by JsonUtil.dayForWeek. Each parse starts from zeros,
	 * so days missing from the latest response read 0.
	 */
	private float[] data = new float[7];

	private View view;

	private String sleepWeekJson = "";

	/**
	 * Status from the last JSON that parsed; getStatusCode leaves it unchanged for empty or
	 * unparsable input, so an earlier value can carry into the next showUi.
	 */
	private int statusCode;

	/**
	 * measureData, startSleepTime and stopSleepTime are scratch values for the info loop in
	 * paresJson; afterwards they hold the last row's values.
	 */
	private String measureData;

	private String startSleepTime;

	private String stopSleepTime;

	/**
	 * The up fields, wakeUptimes, deepSleepTime and lightSleepTime come from the first element of
	 * the data array and feed only the summary text views.
	 */
	private String upMeasureDuration;

	private String upStartSleepTime;

	private String upStopSleepTime;

	private int wakeUptimes;

	private String deepSleepTime;

	private String lightSleepTime;

	private TextView tv_date;

	private TextView tv_up_duration_hour;

	private TextView tv_up_duration_min;

	private TextView tv_up_deep_hour;

	private TextView tv_up_deep_min;

	private TextView tv_up_light_hour;

	private TextView tv_up_light_min;

	private TextView tv_up_times;

	private MyHandler handler;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.fragment_myreport_sleep_week2, container, false);
		initView(view);
		getData();

		return view;
	}

	/*
	 * 初始化View
	 */
	private void initView(View view) {
		mWeek_SleepDataView = (Week_SleepDataView) view
				.findViewById(R.id.sleepDataView_myreport_week);
		tv_date = (TextView) view
				.findViewById(R.id.tv_sleep_myreport_week_date);
		tv_up_duration_hour = (TextView) view
				.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
		tv_up_duration_min = (TextView) view
				.findViewById(R.id.tv_duration_min_day_sleepdata_data);

		tv_up_deep_hour = (TextView) view
				.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
		tv_up_deep_min = (TextView) view
				.findViewById(R.id.tv_min_day_child_Deepdata_data);
		tv_up_light_min = (TextView) view
				.findViewById(R.id.tv_min_day_child_Lightdata_data);
		tv_up_light_hour = (TextView) view
				.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);

		tv_up_times = (TextView) view
				.findViewById(R.id.tv_day_child_Wakeupsdata_data);

	}

	/**
	 * Status 2 or a null string skips rendering and leaves the views unchanged. Otherwise the
	 * summary strings must have the expected shapes: upStopSleepTime at least ten characters,
	 * upMeasureDuration containing a colon, and deep and light times as two-digit hour, separator,
	 * two-digit minute, e.g. "07:45" shows 07 and 45.
	 */
	private void showUi() {
		getStatusCode();
		if (this.sleepWeekJson == null || this.statusCode == 2) {
		} else {
			paresJson(this.sleepWeekJson);
			mWeek_SleepDataView.setData(data);

			if (upStopSleepTime != null) {
				String f = upStopSleepTime.substring(0, 10);
				tv_date.setText("" + f);
			}

			// 时长
			if (upMeasureDuration != null) {
				
				String[] uptime = upMeasureDuration.split(":");
				tv_up_duration_hour.setText("" + uptime[0]);
				tv_up_duration_min.setText("" + uptime[1]);
			}
			if (deepSleepTime != null) {
				
				tv_up_deep_hour.setText("" + deepSleepTime.subSequence(0, 2));
				tv_up_deep_min.setText("" + deepSleepTime.subSequence(3, 5));
			}
			if (lightSleepTime != null) {
				
				tv_up_light_hour.setText("" + lightSleepTime.subSequence(0, 2));
				tv_up_light_min.setText("" + lightSleepTime.subSequence(3, 5));

			}
			
			tv_up_times.setText("" + wakeUptimes);
		}
	}

	/**
	 * Cache first, then network. An empty cached string skips the early render, so a first launch
	 * shows nothing until the worker's message arrives. The handler is created before the thread
	 * starts because the worker posts to it.
	 */
	private void getData() {
		handler = new MyHandler(getActivity()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1001:
					showUi();
					break;
				default:
					break;
				}
			};
		};
		
		sleepWeekJson = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_SLEEP_CACHE_WEEK", "");
		Log.d("sleepWeekJson0",""+sleepWeekJson);
		if (!("").equals(sleepWeekJson)) {
			showUi();
		}

		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		mThread.start();
	}

	/**
	 * 从网络获取数据并显示
	 */
	private void getDataFromNet2Show() {
		String userId = "";
		final FragmentActivity activity = getActivity();
		// The fragment may be detached by the time the worker runs. Without an activity there is
		// no context for the request or the cache write, so the method returns.
		if (activity == null) {
			return;
		}
		sleepWeekJson = HttpUrlRequest.getInstance().getEcgWeekData(
				activity, userId, "0", "getWeekSleepMyreport.do");
		Log.d("sleepWeekJson",""+sleepWeekJson);
		if (sleepWeekJson != null) {
			handler.sendEmptyMessage(1001);
			// 缓存本次获取到的数据
			PrefUtils2MyReport.setString(activity,
					"MyReport_SLEEP_CACHE_WEEK", sleepWeekJson);
		}

	}

	/**
	 * Summary fields come from data[0], and per-day minutes come from each info row: measureData
	 * "7:30" gives 7 * 60 + 30 = 450 at the index dayForWeek returns for its startSleepTime. Rows
	 * on the same day overwrite each other, so the last one wins. An exception stops parsing where
	 * it occurs, and fields set before it keep their new values.
	 */
	private void paresJson(String sleepWeekJson2) {
		data = new float[7];
		try {

			JSONObject obj = new JSONObject(sleepWeekJson2);// 获取最外层JSON对象
			JSONArray jsonArray = obj.getJSONArray("data");// 获取data数组
			JSONObject jsonObject = jsonArray.getJSONObject(0);// 获取data数组的第一个元素

			upMeasureDuration = jsonObject.getString("measureData");
			upStartSleepTime = jsonObject.getString("startSleepTime");
			upStopSleepTime = jsonObject.getString("stopSleepTime");
			wakeUptimes = jsonObject.getInt("wakeupTimes");
			deepSleepTime = jsonObject.getString("deepSleepTime");
			lightSleepTime = jsonObject.getString("lightSleepTime");

			JSONArray jsonArray1 = obj.getJSONArray("info");
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
				measureData = jsonObject1.getString("measureData");
				startSleepTime = jsonObject1.getString("startSleepTime");
				stopSleepTime = jsonObject1.getString("stopSleepTime");

				String[] times = measureData.split(":");
				int hour = Integer.parseInt(times[0]);
				int min = Integer.parseInt(times[1]);
				int sleepTime = hour * 60 + min;


				int dayForWeek = JsonUtil.dayForWeek(startSleepTime);
				data[dayForWeek] = sleepTime;
				Log.d("data[dayForWeek]",""+data[dayForWeek]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 从json中获取状态码
	 */
	private void getStatusCode() {
		if (this.sleepWeekJson == null || "".equals(this.sleepWeekJson)) {
			return;
		}
		try {
			JSONObject ecgWeekObj;
			ecgWeekObj = new JSONObject(this.sleepWeekJson);
			this.statusCode = ecgWeekObj.getInt("statusCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
