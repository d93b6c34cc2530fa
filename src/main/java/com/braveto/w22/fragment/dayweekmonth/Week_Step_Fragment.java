/*
 * Shows a week of step counts with a step total, calories, and distance in metric and imperial
 * units. onCreateView starts loadData, an HttpTask whose callback stores the response, caches it
 * under MyReport_STEP_CACHE_WEEK and passes it to showData; loadSelectedData does the same for a
 * week chosen by start time. showData parses JSON with a summaryObj and an info array and updates
 * the views only when statusCode is 1. getData, getDataFromNet2Show, upDateUi and parseJson form a
 * second path: cached JSON first, then a worker-thread fetch posted back through the handler,
 * parsed from a flatter shape with top-level distance and measuredate.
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
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.StepWeekView;
import com.braveto.w22.view.Week_StepDataView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class Week_Step_Fragment extends Fragment {

	private Week_StepDataView mWeek_StepDataView;

	/**
	 * Steps per weekday, at the index JsonUtil.dayForWeek returns. It is rebuilt as zeros on each
	 * parse, so days missing from the response chart as 0.
	 */
	private float[] data = new float[7];

	private float[] temps = new float[7];

	private String stepWeekJson = null;

	private View view;

	private double distance;

	private int stepTot;

	private int calorie;

	/**
	 * statusCode of the last parse; only 1 leads to a view update.
	 */
	private Integer status;

	private String date;

	private String measuredate;

	private String stepTotal;

	private TextView tv_step_total;

	private StepWeekView StepWeekView;

	private TextView tv_step_distance;

	private TextView tv_distance_text;

	private TextView tv_distance_text_mile;

	private TextView tv_distance_text_mile1;

	private CharSequence distanceUnitText, mileUnitText;

	private MyHandler handler;

	private TextView tv_step_caluli;

	private TextView tv_step_day_date;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.fragment_myreport_steps_week2,
				container, false);
		initView(view);
		loadData();
		return view;
	}

	/*
	 * 初始化View
	 */
	private void initView(View view) {

		mWeek_StepDataView = (Week_StepDataView) view
				.findViewById(R.id.dataview_steps_myreport_week);
		StepWeekView = (StepWeekView) view.findViewById(R.id.StepWeekView);
		tv_step_total = (TextView) view
				.findViewById(R.id.tv_myreport_week_stepstotal);
		tv_step_distance = (TextView) view
				.findViewById(R.id.tv_myreport_week_steps_distance);

		tv_step_caluli = (TextView) view
				.findViewById(R.id.tv_myreport_steps_kll_week);
		tv_step_day_date = (TextView)view.findViewById(R.id.tv_step_title_date_week);
		tv_distance_text = (TextView)view.findViewById(R.id.tv_child_rangedata_text_week);

		tv_distance_text_mile = (TextView)view.findViewById(R.id.tv_myreport_week_steps_distance_mile_data);
		tv_distance_text_mile1 = (TextView)view.findViewById(R.id.tv_myreport_week_steps_distance_mile);
		// Captured once, before any update changes the labels, so the below-1000 branch of
		// showData can restore them after the km/miles branch has replaced them.
		distanceUnitText = tv_distance_text.getText();
		mileUnitText = tv_distance_text_mile1.getText();

	}

	private void loadData() {
		HttpTask mTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead(
				"findStepStatisticsByGroupType.action"),
				new HttpTask.IHTTP() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onResults(HttpServerResponse response) {

						// isAdded guards against a response arriving after the fragment has left
						// its activity, when getActivity would return null. An error response
						// leaves both the views and the cache unchanged.
						if (!response.hasError() && isAdded()) {
							stepWeekJson = response.response();
							Log.v("report_data", stepWeekJson);
							PrefUtils2MyReport.setString(getActivity(),
									"MyReport_STEP_CACHE_WEEK",
									stepWeekJson);
							showData(stepWeekJson);

						}

					}
				});
		mTask.add(HttpUrlRequest.getInstance().getMapWeekly());
		mTask.exec();

	}

	/**
	 * Same request as loadData, but built with getMapWeekly(startDate); showData divides startDate
	 * by 1000 before formatting the header date.
	 */
	public void loadSelectedData(final long startDate) {
		HttpTask mTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead(
				"findStepStatisticsByGroupType.action"),
				new HttpTask.IHTTP() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onResults(HttpServerResponse response) {

						if (!response.hasError() && isAdded()) {
							stepWeekJson = response.response();
							Log.v("report_data", ""
									+ startDate);
							Log.v("report_data", stepWeekJson);
							PrefUtils2MyReport.setString(getActivity(),
									"MyReport_STEP_CACHE_WEEK",
									stepWeekJson);
							showData(stepWeekJson, startDate);

						}

					}
				});
		mTask.add(HttpUrlRequest.getInstance().getMapWeekly(startDate));
		mTask.exec();

	}

	private void showData(String hrJsonStr) {
		showData(hrJsonStr, 0);

	}

	/**
	 * A stepTime of 0 means no week was chosen, so the header uses System.currentTimeMillis. Empty
	 * input parses nothing, and the views update only for non-empty input whose status ends as 1.
	 */
	private void showData(String hrJsonStr, long stepTime) {
		if (!TextUtils.isEmpty(hrJsonStr)) {
			boolean is_empty = false;
			data = new float[7];
			try {
				JSONObject e = JSONHelper.json(hrJsonStr);
				status = JSONHelper.getInt(e, "statusCode", -1);
				if (status == 1) {
					JSONObject hr = JSONHelper.json(hrJsonStr, "summaryObj");

					if (stepTime != 0) {
						measuredate = DateUtils.date(stepTime / 1000);
					} else {
						measuredate = DateUtils.date(System.currentTimeMillis() / 1000);
					}
					distance = JSONHelper.getDouble(hr, "distance");
					stepTotal = JSONHelper.getString(hr, "step");
					JSONArray jsonArray = e.getJSONArray("info");

					if (jsonArray.length() == 0) {
						is_empty = true;
					}
					stepTot = 0;
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String measureData = JSONHelper.getString(jsonObject,
								"measureData");
						
						date = DateUtils.date(JSONHelper.getLong(jsonObject,
								"measureTimestamp"));

						// Each info row's measureData is its step count. Rows on the same weekday
						// overwrite each other in data but all add to stepTot, so the total can
						// exceed the sum of the chart.
						int dayForWeek1 = JsonUtil.dayForWeek(date);
						Log.d("dayForWeek", dayForWeek1 + "");
						float step = Float.parseFloat(measureData);
						stepTot += (int) step;
						data[dayForWeek1] = step;

					}

					// Calories are derived from the step total alone: 10000 steps gives 4.5 *
					// 10000 * 1.75 / 4 / 2 * 75 / 1800 ≈ 410.16, truncated to 410.
					calorie = (int) (4.5 * stepTot * 1.75 / 4.0 / 2.0 * 75.0 / 1800.0);
				}
			} catch (Exception ex) {
				// A parse failure is treated like a non-1 status, so the views are not updated.
				status = -1;
			}
			// An empty info array still leaves status at 1, so the views show zeros instead of the
			// previous week's values.
			if (is_empty) {
				data = new float[7];
				distance = 0;
				stepTot = 0;
				calorie = 0;
			}
		}

		if (!TextUtils.isEmpty(hrJsonStr) && status.equals(1)) {

			StepWeekView.addValue(data);
			tv_step_day_date.setText("" + measuredate.substring(0, 16));

			tv_step_total.setText("" + stepTot);
			tv_step_caluli.setText(calorie + " ");

			// Below 1000, the raw distance is shown and the second view shows feet: a distance of
			// 500 gives 500 / 1000 * 0.621 = 0.3105 miles, times 5280 = 1639 after truncation.
			// From 1000 up, 2500 shows 2.5 with the km label, and 1.5525 miles shows as 1.6.
			double miles = distance / 1000.00*0.621;
			if (distance < 1000) {

				tv_distance_text.setText(distanceUnitText);
				tv_distance_text_mile1.setText(mileUnitText);
				tv_step_distance.setText(distance + " ");
				String p = ""+(int) (miles*5280);
				
				tv_distance_text_mile.setText(p+ "");
				
			} else {

				DecimalFormat decimalFormat = new DecimalFormat("0.0");
				String p = decimalFormat.format(distance / 1000.00);

				// getResources needs an attached activity. When the fragment is detached the label
				// change is skipped, while the number still updates.
				if (getActivity() != null) {
					tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_kmtext));
				}
				tv_step_distance.setText(p + "");
				
				DecimalFormat decimalFormat_mile = new DecimalFormat("0.0");
				String p_mile = decimalFormat_mile.format(miles);
				
				if (getActivity() != null) {
					tv_distance_text_mile1.setText(""+ getResources().getString(R.string.mainclick_utils_miles));
				}
				
				tv_distance_text_mile.setText(p_mile + "");
			}

		}

	}

	/**
	 * Cache-first loader: a non-empty cached string renders at once, then a worker thread fetches
	 * getWeekStepMyreport.do and posts 1001 so upDateUi renders again. The handler is built before
	 * the thread starts because the worker posts to it.
	 */
	private void getData() {
		handler = new MyHandler(getActivity()) {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1001:
					upDateUi();
					break;
				default:
					break;
				}
			}
		};
		stepWeekJson = PrefUtils2MyReport.getString(getActivity(),
				"MyReport_STEP_CACHE_WEEK", "");
		Log.d("stepWeekJson",stepWeekJson+"********");
		if (!("").equals(stepWeekJson)) {
			upDateUi();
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
		stepWeekJson = HttpUrlRequest.getInstance().getEcgWeekData(
				getActivity(), userId, "0", "getWeekStepMyreport.do");
		Log.d("stepWeekJson",stepWeekJson+"......");
		// A null response posts nothing and leaves the cache unchanged. The message is sent before
		// the cache write, and upDateUi reads the shared stepWeekJson field at the time it handles
		// the message.
		if (stepWeekJson != null) {
			handler.sendEmptyMessage(1001);
			// 缓存本次获取到的数据
			PrefUtils2MyReport.setString(getActivity(),
					"MyReport_STEP_CACHE_WEEK", stepWeekJson);
		}
	}

	/*
	 * 更新UI
	 */
	private void upDateUi() {
		// Applies showData's view logic to parseJson's output. Its below-1000 branch sets the
		// numbers but leaves the unit labels as they are.
		if (stepWeekJson != null) {
			parseJson(stepWeekJson);
			Log.d("stepWeekJson",""+stepWeekJson);

			if (status.equals(1)) {
				StepWeekView.addValue(data);
				tv_step_day_date.setText("" + measuredate.substring(0, 16));

				tv_step_total.setText("" + stepTot);
				tv_step_caluli.setText(calorie + " ");

				double miles = distance / 1000.00 *0.621;
				if (distance < 1000) {

					tv_step_distance.setText(distance + " ");
					
					String p = ""+(int) (miles *5280);
					tv_distance_text_mile.setText(p+ "");

				} else {

					DecimalFormat decimalFormat = new DecimalFormat("0.0");
					String p = decimalFormat.format(distance / 1000.00);
					if (getActivity() != null) {
						tv_distance_text.setText(""+ getResources().getString(R.string.mainclick_utils_kmtext));
					}
					tv_step_distance.setText(p + "");
					
					DecimalFormat decimalFormat_mile = new DecimalFormat("0.0");
					String p_mile = decimalFormat_mile.format(miles);
					if (getActivity() != null) {
						tv_distance_text_mile1.setText(""+ getResources().getString(R.string.mainclick_utils_miles));
					}
					tv_distance_text_mile.setText(p_mile + "");
					
				}
			}
		}
	}

	/**
	 * 解析json数据
	 */
	private void parseJson(String stepWeekJson2) {
		// Reads the flat shape: top-level distance, stepsInTotal and measuredate, plus info rows
		// holding measureData and a date string for dayForWeek. Status 2 leaves every field as it
		// was. An exception stops the loop, and steps already added stay in data and stepTot.
		boolean is_empty = false;
		data = new float[7];
		try {
			JSONObject ecgWeekObj = new JSONObject(stepWeekJson2);
			status = ecgWeekObj.getInt("statusCode");
			if (status == 1) {
				// 总体数据
				distance = ecgWeekObj.getDouble("distance");
				stepTotal = ecgWeekObj.getString("stepsInTotal");
				measuredate = ecgWeekObj.getString("measuredate");
				Log.d("measuredate",""+measuredate);
				// 详细数据
				JSONArray jsonArray = ecgWeekObj.getJSONArray("info");

				if (jsonArray.length() == 0) {
					is_empty = true;
				}

				stepTot = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String measureData = jsonObject.getString("measureData");
					Log.d("measureData",""+measureData);
					date = jsonObject.getString("date");
					int dayForWeek = JsonUtil.dayForWeek(date);
					Log.d("dayForWeek",""+dayForWeek);
					float step = Float.parseFloat(measureData);
					stepTot += (int) step;
					data[dayForWeek] = step;
				}
				calorie = (int) (4.5 * stepTot * 1.75 / 4.0 / 2.0 * 75.0 / 1800.0);

			} else if (status == 2) {

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is_empty) {
			data = new float[7];
			distance = 0;
			stepTot = 0;
			calorie = 0;
		}

	}

}
