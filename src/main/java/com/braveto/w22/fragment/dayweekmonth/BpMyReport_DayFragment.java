/*
 * Fetches one day of readings and draws them on three BloodDataView charts, one for each of the
 * first three arrays in the response's "info" list. onCreateView inflates the layout and binds the
 * charts, then calls getData. getData runs the query on a worker thread, where paresJsonData fills
 * six 24-slot arrays indexed by hour, and only then hands each pair of arrays to its chart on the
 * UI thread. The arrays are fields shared between those two threads, and slots with no reading
 * stay 0.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.view.BloodDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpMyReport_DayFragment extends Fragment {
	private View view;
	private ScrollView mScrollView;
	private BloodDataView mBloodDataView1;
	private BloodDataView mBloodDataView2;
	private BloodDataView mBloodDataView3;

	/**
	 * Each chart gets one up/down pair with one slot per hour, 0 to 23. Response array 0 feeds
	 * pair 1, array 1 feeds pair 2 and array 2 feeds pair 3.
	 */
	private float[] dataUp1 = new float[24];
	private float[] dataDown1 = new float[24];

	private float[] dataUp2 = new float[24];
	private float[] dataDown2 = new float[24];

	private float[] dataUp3 = new float[24];
	private float[] dataDown3 = new float[24];
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_bp_day, container,
				false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		mScrollView = (ScrollView) view.findViewById(R.id.sv_dataview);
		mBloodDataView1 = (BloodDataView) view.findViewById(R.id.dataview_blood1);
		mBloodDataView2 = (BloodDataView) view.findViewById(R.id.dataview_blood2);
		mBloodDataView3 = (BloodDataView) view.findViewById(R.id.dataview_blood3);
	}

	private void getData() {
		// The Activity is read once on the calling thread, so the request and runOnUiThread both
		// use that same reference.
		final Activity activity = getActivity();
		// The query and parse run on a worker thread; the charts are set on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String bpJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(activity, "1", "myrepotBp.do");
				// A null or empty response is not parsed, but the charts below still receive the
				// arrays, so they show their current contents, which are zeros at first.
				if (bpJsonData != null && !"".equals(bpJsonData)) {
					Log.i("bpJsonData", ""+bpJsonData);
					paresJsonData(bpJsonData);
				}
				// This is posted only after parsing in this thread has finished, so the charts
				// read fully written arrays.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBloodDataView1.setData(dataUp1, dataDown1);
						mBloodDataView2.setData(dataUp2, dataDown2);
						mBloodDataView3.setData(dataUp3, dataDown3);
					}
				});
			}
		}).start();
	}
	
    private void paresJsonData( String jsonStr){
    	try {
			// A missing key or fewer than three arrays throws JSONException, which is logged and
			// stops parsing; slots already written keep their values.
			JSONObject jsonObjInfo = new JSONObject(jsonStr);
			JSONArray jsonArrayInfo = jsonObjInfo.getJSONArray("info");

			JSONArray jsonArray0 = jsonArrayInfo.getJSONArray(0);
			JSONArray jsonArray1 = jsonArrayInfo.getJSONArray(1);
			JSONArray jsonArray2 = jsonArrayInfo.getJSONArray(2);
			
			// measuredate is "yyyy-MM-dd HH:mm:ss"; the hour selects the slot
			for (int i = 0; i < jsonArray0.length(); i++) {
				JSONObject jsonObject = jsonArray0.getJSONObject(i);
				String measureData = jsonObject.getString("measureData");
				String measuredate = jsonObject.getString("measuredate");
				String measuretype = jsonObject.getString("measuretype");
				// measureData "80/120" splits into "80" and "120". The second part goes to the up
				// array and the first to the down array, and all three loops do the same.
				String[] split = measureData.split("/");
				// Characters 11 and 12 are the hour, so a time part of 08:15:00 gives slot 8. A
				// later reading in the same hour overwrites the earlier one.
				String substring = measuredate.substring(11, 13);
				int j = Integer.parseInt(substring);
				dataUp1[j]=Float.parseFloat(split[1]);
				dataDown1[j]=Float.parseFloat(split[0]);
			}
			
			for (int i = 0; i < jsonArray1.length(); i++) {
				JSONObject jsonObject = jsonArray1.getJSONObject(i);
				String measureData = jsonObject.getString("measureData");
				String measuredate = jsonObject.getString("measuredate");
				String measuretype = jsonObject.getString("measuretype");
				
				String[] split = measureData.split("/");
				String substring = measuredate.substring(11, 13);
				int j = Integer.parseInt(substring);
				dataUp2[j]=Float.parseFloat(split[1]);
				dataDown2[j]=Float.parseFloat(split[0]);
			}
			
			for (int i = 0; i < jsonArray2.length(); i++) {
				JSONObject jsonObject = jsonArray2.getJSONObject(i);
				String measureData = jsonObject.getString("measureData");
				String measuredate = jsonObject.getString("measuredate");
				String measuretype = jsonObject.getString("measuretype");
				String substring = measuredate.substring(11, 13);
				String[] split = measureData.split("/");
				int j = Integer.parseInt(substring);
				dataUp3[j]=Float.parseFloat(split[1]);
				dataDown3[j]=Float.parseFloat(split[0]);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

}
