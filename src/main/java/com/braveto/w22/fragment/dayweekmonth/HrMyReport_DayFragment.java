/*
 * Shows three 24-hour heart-rate charts. getData requests myreportHr.do on a worker thread, and
 * paresJsonData fills one hour-indexed array per series from the response. The arrays are then
 * passed to the three chart views through runOnUiThread, and hours with no entry stay 0.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.view.HrDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrMyReport_DayFragment extends Fragment{
	private View view;
	/**
	 * One slot per hour of the day, 0 to 23; data1 to data3 feed the three chart views in the same
	 * order.
	 */
	private float[] data1 = new float[24];
	private float[] data2 = new float[24];
	private float[] data3 = new float[24];
	private HrDataView mHrDataView1;
	private HrDataView mHrDataView2;
	private HrDataView mHrDataView3;
	private ScrollView mScrollView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_day, container,false);
		initView(view);
		getData();
		return view;
	}
	private void initView(View view) {
		mScrollView = (ScrollView) view.findViewById(R.id.sv_dataview);
		mHrDataView1 = (HrDataView) view.findViewById(R.id.myreport_dataview_hr1);
		mHrDataView2 = (HrDataView) view.findViewById(R.id.myreport_dataview_hr2);
		mHrDataView3 = (HrDataView) view.findViewById(R.id.myreport_dataview_hr3);
	}
	/**
	 * The activity is captured before the thread starts and used both for the request and to post
	 * the chart update back.
	 */
	private void getData() {
		final Activity activity = getActivity();
		// The query and parse run on a worker thread; the charts are set on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String hrJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(activity, "1", "myreportHr.do");
				paresJsonData(hrJsonData);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mHrDataView1.setData(data1);
						mHrDataView2.setData(data2);
						mHrDataView3.setData(data3);
					}
				});
			}
		}).start();

	}



	/**
	 * Reads info[1], which must hold at least three arrays, one per chart. For each entry, the
	 * characters at positions 11 and 12 of measuredate become the hour index, so a value shaped
	 * "yyyy-MM-dd HH:mm:ss" with hour 09 writes its avgHr into slot 9. A later entry for the same
	 * hour overwrites an earlier one. A JSONException stops parsing and leaves the arrays partly
	 * filled.
	 */
	private void paresJsonData(String jsonData) {
		try {
			JSONObject jsonInfo = new JSONObject(jsonData);
			JSONArray jsonArray1 = jsonInfo.getJSONArray("info");
			JSONArray jsonArray2 = jsonArray1.getJSONArray(1);
			JSONArray todayJsonArray0 = jsonArray2.getJSONArray(0);
			JSONArray todayJsonArray1 = jsonArray2.getJSONArray(1);
			JSONArray todayJsonArray2 = jsonArray2.getJSONArray(2);
			String measuredateStr;
			String substring;
			int parseInt ;
			// measuredate 中的小时作为数组下标
			for(int i =0 ;i<todayJsonArray0.length() ;i++){
				JSONObject hourJsonObject = todayJsonArray0.getJSONObject(i);
				double avgHr = hourJsonObject.getDouble("avgHr");
				measuredateStr = hourJsonObject.getString("measuredate");
				substring = measuredateStr.substring(11,13);
				parseInt = Integer.parseInt(substring);
				data1[parseInt] = (float) avgHr;
			}
			for(int i =0 ;i<todayJsonArray1.length() ;i++){
				JSONObject hourJsonObject = todayJsonArray1.getJSONObject(i);
				double avgHr = hourJsonObject.getDouble("avgHr");
				measuredateStr = hourJsonObject.getString("measuredate");
				substring = measuredateStr.substring(11,13);
				parseInt = Integer.parseInt(substring);
				data2[parseInt] = (float) avgHr;
			}
			for(int i =0 ;i<todayJsonArray2.length() ;i++){
				JSONObject hourJsonObject = todayJsonArray2.getJSONObject(i);
				double avgHr = hourJsonObject.getDouble("avgHr");
				measuredateStr = hourJsonObject.getString("measuredate");
				substring = measuredateStr.substring(11,13);
				parseInt = Integer.parseInt(substring);
				data3[parseInt] = (float) avgHr;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
