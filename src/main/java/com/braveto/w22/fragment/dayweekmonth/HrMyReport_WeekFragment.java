/*
 * Shows three weekly heart-rate charts. A worker thread fetches getWeekHrMyreport.do, and
 * parseJsonData turns each entry's date into a weekday slot and stores its avgHr there. Only after
 * that are the three chart views looked up and handed their arrays on the UI thread. Days with no
 * entry keep 0.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.view.Week_HrDataView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Week report with three 7-slot series, filled from info[0], info[1] and info[2]. Each slot is
 * indexed by the weekday that dayForWeek returns, Sunday's 7 going to slot 0 (Sunday first).
 */
public class HrMyReport_WeekFragment extends Fragment {
	private float[] data1 = new float[7];
	private float[] data2 = new float[7];
	private float[] data3 = new float[7];
	private View view;
	private Week_HrDataView mWeek_HrDataView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_week, container,false);
		initView(view);
		return view;
	}

	/**
	 * The views are looked up inside the posted runnable, after parsing; the single field
	 * mWeek_HrDataView is reused for all three charts and ends up holding the third.
	 */
	private void initView(final View view) {
		final Activity activity = getActivity();
		// Data is fetched and parsed on a worker thread before the views are looked up on the UI
		// thread, so each setData call gets an already-filled array.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getData();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWeek_HrDataView = (Week_HrDataView) view.findViewById(R.id.myreport_dataview_hr1_week);
						mWeek_HrDataView.setData(data1);
						mWeek_HrDataView = (Week_HrDataView) view.findViewById(R.id.myreport_dataview_hr2_week);
						mWeek_HrDataView.setData(data2);
						mWeek_HrDataView = (Week_HrDataView) view.findViewById(R.id.myreport_dataview_hr3_week);
						mWeek_HrDataView.setData(data3);
					}
				});
			}
		}).start();
	}

	/**
	 * Runs on the worker thread started in initView and logs the raw response before parsing it.
	 */
	private void getData() {
		String hrWeekData = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "1", "getWeekHrMyreport.do");
		Log.e("info","data----"+">"+hrWeekData);
		parseJsonData(hrWeekData);
	}

	private void parseJsonData(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray info = jsonObject.getJSONArray("info");
			JSONArray array1 = info.getJSONArray(0);
			JSONArray array2 = info.getJSONArray(1);
			JSONArray array3 = info.getJSONArray(2);
			// Each entry's date selects its slot. An unparsable date throws from dayForWeek and is
			// caught inside the loop, so only that entry is skipped, whereas a JSONException such
			// as a missing avgHr ends the whole parse. A repeated weekday overwrites the earlier
			// value.
			for(int i =0 ;i<array1.length();i++){
				JSONObject jsonObject1 = array1.getJSONObject(i);
				double avgDouble = jsonObject1.getDouble("avgHr");
				String dateStr = jsonObject1.getString("date");
				int weekDay;
				try {
					weekDay = dayForWeek(dateStr);
					data1[weekDay % 7] = (float) avgDouble;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for(int i =0 ;i<array2.length();i++){
				JSONObject jsonObject1 = array2.getJSONObject(i);
				double avgDouble = jsonObject1.getDouble("avgHr");
				String dateStr = jsonObject1.getString("date");
				int weekDay;
				try {
					weekDay = dayForWeek(dateStr);
					data2[weekDay % 7] = (float) avgDouble;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			for(int i =0 ;i<array3.length();i++){
				JSONObject jsonObject1 = array3.getJSONObject(i);
				double avgDouble = jsonObject1.getDouble("avgHr");
				String dateStr = jsonObject1.getString("date");
				int weekDay;
				try {
					weekDay = dayForWeek(dateStr);
					data3[weekDay % 7] = (float) avgDouble;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a yyyy-MM-dd date to a Monday-based weekday number. Calendar gives Sunday as 1 and
	 * Saturday as 7, so Sunday maps to 7 and every other day to DAY_OF_WEEK minus 1; a Wednesday
	 * (4), for example, returns 3. The lenient default SimpleDateFormat ignores text after the
	 * date, and a string that does not start with a date throws ParseException.
	 */
	public static int dayForWeek(String pTime) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(pTime));
		int dayForWeek = 0;
		if(c.get(Calendar.DAY_OF_WEEK) == 1){
			dayForWeek = 7;
		}else{
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return dayForWeek;
	}
}
