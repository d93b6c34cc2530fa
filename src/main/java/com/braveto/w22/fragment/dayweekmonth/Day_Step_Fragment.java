/*
 * Shows one day's step report: a 24-hour step chart, total steps, calories, and distance in metres
 * or km with feet or miles. On creation loadData draws the cached reply, then requests the daily
 * statistics through HttpTask. A reply without error is cached and drawn unless the fragment is
 * detached or a day has already been picked. loadSelectedData draws the cache, then fetches the
 * picked day and titles it with that day's time. A second path (getData, upDateUi, paresJson)
 * reads another JSON shape via handler message 1001 and a plain thread.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.StepDataView;
import com.braveto.w22.view.StepDayView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_Step_Fragment extends Fragment {

	private MyHandler handler;
	private View view;

	private String stepDayJson;
	private StepDataView mStepDataView;
	private String upDate,stepTotal;
	private double distance;
	private StepDayView StepDayView;
	private TextView tv_step_total,tv_step_distance,tv_step_caluli,tv_step_day_date;
	private int calorie;
	/**
	 * Steps per hour, indexed 0 to 23 by the hour of each measurement.
	 */
	private float test[] = new float[24];
	private int stepTot;
	private String measuredate;

	private TextView tv_distance_text,tv_distance_text_mile, tv_distance_text_mile1;
	/**
	 * Unit labels from the layout, kept so the metre branch can restore them after the km branch
	 * has replaced them.
	 */
	private CharSequence distanceUnitText, mileUnitText;
	/** Set once a day is picked; a late reply for the default day is then dropped. */
	private boolean custom_date;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view =inflater.inflate(R.layout.fragment_myreport_steps_day2, container,false);
    	initView(view);
		loadData();
		String userIds = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.d("***userIds111","list userid give me :"+userIds);
		return view;
    }
    
    
    private void initView(View view){
		mStepDataView = (StepDataView) view.findViewById(R.id.dataview_steps_myreport_day);
    	StepDayView = (com.braveto.w22.view.StepDayView) view.findViewById(R.id.StepDayView);
    	tv_step_total = (TextView) view.findViewById(R.id.tv_myreport_day_stepstotal);
    	tv_step_distance = (TextView) view.findViewById(R.id.tv_myreport_day_steps_distance);
    	tv_step_caluli = (TextView) view.findViewById(R.id.tv_myreport_steps_kll_day);
    	tv_step_day_date = (TextView) view.findViewById(R.id.tv_step_day_title_date);
		tv_distance_text = (TextView)view.findViewById(R.id.tv_child_rangedata_text);
		tv_distance_text_mile = (TextView)view.findViewById(R.id.tv_myreport_day_steps_distance_mile_data);
		tv_distance_text_mile1 = (TextView)view.findViewById(R.id.tv_myreport_day_steps_distance_mile);
		distanceUnitText = tv_distance_text.getText();
		mileUnitText = tv_distance_text_mile1.getText();

	}

	private void loadData() {
		stepDayJson= PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_DAY", "");
		showData(stepDayJson);
		// On error the reply is ignored and the cached view stays on screen.
		HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"), new HttpTask.IHTTP() {
			@Override
			public void onPreExecute() { }

			@Override
			public void onResults(HttpServerResponse r) {
				if(r.hasError()) return;
				// Once a day has been picked, a late reply for the default day would overwrite
				// that day, so it is dropped.
				if(!isAdded() || custom_date) return;
				stepDayJson = r.response();
				PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_DAY",stepDayJson);
				showData(stepDayJson);
			}
		});
		// The request parameters for today; loadSelectedData passes the picked time instead.
		httpTask.add(HttpUrlRequest.getInstance().getMapDaily());
		httpTask.exec();
	}

	private void showData(String hrJsonStr) {
		showData(hrJsonStr, 0);
	}

	/**
	 * stepTime is in milliseconds; 0 means the title uses the current time. Both are passed to
	 * DateUtils.date in seconds.
	 */
	private void showData(String hrJsonStr, long stepTime) {
		Log.e("ioo", hrJsonStr);
		if (!TextUtils.isEmpty(hrJsonStr)) {
		boolean is_empty = false;
			try {
				List<Float> list = new ArrayList<Float>();
				JSONObject jsonObject = JSONHelper.json(hrJsonStr);
				int status = JSONHelper.getInt(jsonObject, "statusCode", -1);
				if (status == 1) {
					// A fresh array, so hours missing from the reply show 0 instead of the
					// previous day's values.
					test = new float[24];
					JSONObject jsonObject1 = JSONHelper.json(hrJsonStr, "summaryObj");
					distance = JSONHelper.getDouble(jsonObject1, "distance");
					stepTotal = JSONHelper.getString(jsonObject1, "step");
					if (stepTime != 0) {
						upDate = DateUtils.date(stepTime / 1000);
					} else {
						upDate = DateUtils.date(System.currentTimeMillis() / 1000);
					}
					stepTot = 0;
					JSONArray jsonArray = jsonObject.getJSONArray("info");
					if(jsonArray.length() == 0) {
						is_empty = true;
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						Log.d("json", "showData: " + jsonObject2);
						String measureData = JSONHelper.getString(jsonObject2, "measureData");// step
						measuredate = DateUtils.date(JSONHelper.getLong(jsonObject2, "measureTimestamp"));
						// A value that is not an integer throws NumberFormatException, and the
						// empty catch keeps whatever was filled before it.
						int stepFloat = Integer.parseInt(measureData);
						list.add((float) stepFloat);
						// stepTot is the sum of all info entries, as in the week and month charts.
						if (list != null) {
							stepTot += stepFloat;
						}
						// Characters 11-12 of the formatted time are the hour, so a measurement at
						// 14:05 puts its steps in test[14].
						String dateFrom = measuredate.substring(11, 13);
						measuredate = measuredate.substring(0, 10);
						int k = Integer.parseInt(dateFrom);
						test[k] = stepFloat;
					}
					// For 10000 steps: 4.5*10000*1.75 = 78750, /4/2 = 9843.75, *75 = 738281.25,
					// /1800 = 410.16, shown as 410.
					calorie = (int) ((4.5 * stepTot * 1.75) / 4 / 2 * 75 / 1800);
				}
			} catch (Exception e) {}
		// An empty info list zeroes the chart and totals. With distance at 0 the metre branch
		// shows zero distance and miles.
		if(is_empty) {
			test = new float[24];
			distance = 0;
			stepTot = 0;
			calorie = 0;
		}
		}
		// Drawing happens even when statusCode is not 1, using values from the last good parse.
		// upDate stays null until a parse succeeds, so an empty cache draws nothing.
		if (hrJsonStr != null) {
			Log.d("stepDayJson", "" + stepDayJson);
			if (upDate != null) {
				Log.d("stepDate", "showData: " + upDate);
				// The title shows the first 16 characters of the formatted date.
				tv_step_day_date.setText("" + upDate.substring(0, 16));
				StepDayView.addValue(test);
				tv_step_total.setText(stepTot + " ");
				tv_step_caluli.setText(calorie + " ");

				DecimalFormat decimalFormat;
				String p;
				// 0.621 miles per km: 800 m gives 0.4968 miles, shown as (int)(0.4968*5280) = 2623
				// feet.
				double miles = (distance/1000) * 0.621;

				// Under 1000 m the raw double is shown, such as "800.0". From 1000 m on, km and
				// miles get one decimal: 2500 m shows 2.5 and 1.6. A negative distance matches
				// neither branch and leaves the old text.
				if (distance >= 0 && distance < 1000) {
					tv_distance_text.setText(distanceUnitText);
					tv_distance_text_mile1.setText(mileUnitText);
					tv_step_distance.setText(distance + " ");//distance
					int stepDistance_mile = (int) (miles * 5280);

					tv_distance_text_mile.setText(stepDistance_mile + "");
				} else if (distance >= 1000) {


					decimalFormat = new DecimalFormat("0.0");//格式化小数，不足的补0
					p = decimalFormat.format(distance / 1000);//返回的是String类型

					decimalFormat = new DecimalFormat("0.0");//格式化小数，不足的补0
					String p_mile = decimalFormat.format(miles);//返回的是String类型
					tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_kmtext));
					tv_step_distance.setText(p + "");//distance

					tv_distance_text_mile1.setText("" + getResources().getString(R.string.mainclick_utils_miles));
					tv_distance_text_mile.setText(p_mile + "");


				}

			}
		}
	}

    private void getData() {
		// Message 1001 runs upDateUi on the main thread after the fetch thread has stored the new
		// JSON in stepDayJson.
		handler = new MyHandler(getActivity()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1001:
						upDateUi();
						break;
			
					default:
						break;
				}
			};
		};
		stepDayJson= PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_DAY",
				"");
		if(!"".equals(stepDayJson)){
			upDateUi();
		}
		Thread s = new Thread(new Runnable() {
			
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		s.start();
	}
    
    private void getDataFromNet2Show(){
		stepDayJson = HttpUrlRequest
				.getInstance()
				.queryAllFriendsData(
						getActivity(),
						"0", "getDayStepMyreport.do");
		// The message is sent before the cache is written; both use the stepDayJson field that
		// this thread assigned.
		if(stepDayJson!=null){
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_DAY", stepDayJson);
		}
    }
    
    
    
    private void upDateUi(){
    	// Returns when the fragment is detached or nothing was fetched.
    	if(getActivity()==null||getActivity()==null||stepDayJson==null){
    		return;
    	}
    	Log.d("stepDayJson", ""+stepDayJson);
    			paresJson(stepDayJson);
    			if (upDate!=null) {
					tv_step_day_date.setText(""+upDate.substring(0, 16));
					StepDayView.addValue(test);
					tv_step_total.setText(stepTot+" ");
					tv_step_caluli.setText(calorie+" ");
    			
					DecimalFormat decimalFormat;
					String p;
					double miles = (distance/1000) * 0.621;
					// Here a distance of exactly 0 matches neither branch, so the distance views
					// keep their previous text and unit labels.
					if (distance>0&&distance<1000) {
						tv_step_distance.setText(distance+" ");//distance
						int stepDistance_mile = (int) (miles*5280);

						tv_distance_text_mile.setText(""+stepDistance_mile);
					}else if (distance>=1000) {
						
						
					decimalFormat = new DecimalFormat("0.0");//格式化小数，不足的补0
					p = decimalFormat.format(distance/1000);//返回的是String类型

					decimalFormat = new DecimalFormat("0.0");//格式化小数，不足的补0
					String p_mile = decimalFormat.format(miles);//返回的是String类型
						tv_distance_text.setText(""+getResources().getString(R.string.mainclick_utils_kmtext));
					tv_step_distance.setText(""+p);//distance

						tv_distance_text_mile1.setText(""+getResources().getString(R.string.mainclick_utils_miles));
						tv_distance_text_mile.setText(""+p_mile);
					}
    			}
    }


	/**
	 * Reads top-level distance, stepsInTotal and measuredate instead of summaryObj. A
	 * JSONException keeps the values parsed before it.
	 */
	private void paresJson(String stepDayJson) {
		boolean is_empty = false;
		test = new float[24];
		try {
			JSONObject jsonObject = new JSONObject(stepDayJson);
			distance = jsonObject.getDouble("distance");
			stepTotal = jsonObject.getString("stepsInTotal");
			upDate = jsonObject.getString("measuredate");
			stepTot = 0;
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			if(jsonArray.length() == 0) {
				is_empty = true;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measureData = jsonObject2.getString("measureData");// step
				measuredate = jsonObject2.getString("measuredate");
				float stepFloat = Float.parseFloat(measureData);
				// The compound assignment casts back to int after each addition, so fractional
				// step values are dropped.
				stepTot += stepFloat;
				String dateFrom = measuredate.substring(11, 13);
				measuredate = measuredate.substring(0, 10);
				int k = Integer.parseInt(dateFrom);
				test[k] = stepFloat;
			}
			calorie = (int) ((4.5 * stepTot * 1.75) / 4 / 2 * 75 / 1800);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(is_empty) {
			test = new float[24];
			distance = 0;
			stepTot = 0;
			calorie = 0;
		}
	}

    
    
    
    public void loadSelectedData(final  long startDate){
    	// Set before the request, so a reply to loadData that arrives later is dropped.
    	custom_date = true;
    	stepDayJson= PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_DAY", "");
    	showData(stepDayJson);
		HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"), new HttpTask.IHTTP() {
			@Override
			public void onPreExecute() { }

			@Override
			public void onResults(HttpServerResponse r) {
				if(r.hasError()) return;
				if(!isAdded()) return;
				stepDayJson = r.response();
				Log.v("report_data",stepDayJson);
				// The picked day's reply is stored under the same key as the default day, so the
				// next cold start shows it first.
				PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_DAY", stepDayJson);
				// startDate is passed so the title shows the picked day instead of today.
				showData(stepDayJson, startDate);
			}
		});
		httpTask.add(HttpUrlRequest.getInstance().getMapDaily(startDate));
		httpTask.exec();
    }
    
    
	
}
