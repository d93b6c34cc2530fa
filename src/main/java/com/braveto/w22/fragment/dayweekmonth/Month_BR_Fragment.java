/*
 * Shows a month of breathing-rate figures: a 31-slot chart of daily averages, plus labels for the
 * latest average, its time, and the month's lowest and highest values. On creation it draws
 * whatever JSON is cached under a preferences key. It then requests monthly data, and when the
 * response arrives without error while the fragment is still attached, it caches and redraws it.
 * showData both parses the summaryObj/info response shape and pushes the shared fields into the
 * views. A second route, getData, fetches another response shape on a worker thread and passes it
 * through a handler to upDateUi, which parses it with paresJson.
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
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.BrMonthView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Month_BR_Fragment extends Fragment{
	private BrMonthView BrMonthView;
	private View view;
	private MyHandler handler;
	/**
	 * Latest raw JSON for the month, taken from the cache or from the last fetched response. On
	 * the getData route it is written on the worker thread and read later on the handler's thread.
	 */
	private String brMonthJson;
	private TextView tv_date;
	private TextView tv_updata;
	private TextView tv_min;
	private TextView tv_max;
	/**
	 * One slot per day of the month, at index day - 1. Each parsed response starts from zeros, so
	 * days missing from it read 0.
	 */
	private float[] data = new float[31];
	/**
	 * The values "", -1, 0 and 50 act as "no value" markers. The date and latest-value labels are
	 * skipped for them, and a minimum still at 50 or a maximum still at 0 is shown as "--".
	 */
	private String upMeasuredate = "";
	private double upBrData = -1;
	private int max = 0 , min = 50;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_br_month2, container, false);
		initView(view);
		loadData();
		return view;
	}
	
	private void initView(View view) {
		BrMonthView=(BrMonthView)view.findViewById(R.id.BrMonthView);
		tv_date = (TextView)view.findViewById(R.id.tv_month_br_itemtitledate);
		tv_updata = (TextView)view. findViewById(R.id.tv_updata);
		tv_min = (TextView)view.findViewById(R.id.br_report_MIN_value);
		tv_max = (TextView)view.findViewById(R.id.br_report_MAX_value);
	}

	private void loadData()
	{
		// The cache is drawn first so the screen has content before the request returns. An empty
		// default still reaches showData, which then draws the current array and the "--" labels.
		brMonthJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_MONTH", "");
		showData(brMonthJson);

		HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBreathStatisticsByGroupType.action"), new HttpTask.IHTTP() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onResults(HttpServerResponse response) {
				// isAdded guards getActivity and the views, since the response can arrive after
				// the fragment has been detached.
				if (!response.hasError() && isAdded()) {
					brMonthJson = response.response();
					PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_MONTH", brMonthJson);
					showData(brMonthJson);
				}
			}
		});
		httpTask.add(HttpUrlRequest.getInstance().getMapMonthly());
		httpTask.exec();
	}

	/**
	 * 显示报表内容
	 * @param hrJsonStr
	 */
	private void showData(String hrJsonStr)
	{
		if (!TextUtils.isEmpty(hrJsonStr)) {
			try {
				JSONObject jsonObject = JSONHelper.json(hrJsonStr);

				int status = JSONHelper.getInt(jsonObject, "statusCode", -1);
				// Only status codes other than -1 (the default when the key is missing) and 2 are
				// parsed. Otherwise the fields keep their previous values but are still drawn
				// below.
				if (status != -1 && status != 2) {
					JSONObject jsonObject1 = JSONHelper.json(hrJsonStr, "summaryObj");
					upBrData = JSONHelper.getDouble(jsonObject1, "avgBreath");
					upMeasuredate = DateUtils.date(JSONHelper.getLong(jsonObject1, "measureTimestamp", -1));
					max = JSONHelper.getInt(jsonObject1, "maxBreath");
					min = JSONHelper.getInt(jsonObject1, "minBreath");

					JSONArray jsonArray = jsonObject.getJSONArray("info");
					data = new float[31];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						String measuredate2 = DateUtils.date(JSONHelper.getLong(jsonObject2, "measureTimestamp", -1));
						double downAvg = JSONHelper.getDouble(jsonObject2, "avgBreath");
						if (!TextUtils.isEmpty(measuredate2)) {
							// Characters 8–9 of the formatted date are taken as the day of month,
							// so "07" fills slot 6. Any exception, including a day outside 1–31,
							// is swallowed below and skips the remaining entries.
							String substring = measuredate2.substring(8, 10);
							int paresInt = Integer.parseInt(substring);
							data[paresInt - 1] = (float) downAvg;
						}
					}
				}
			} catch (Exception e) { }
		}

		// An empty string passes this check and still redraws; only null stops here.
		if (hrJsonStr == null) {
			return;
		}

		BrMonthView.addValue(data);
		if (upMeasuredate != null && !upMeasuredate.equals("") && !upMeasuredate.equals("null")) {
			// The timestamp text needs at least 16 characters: the character at index 10 becomes a
			// space and the first 16 are shown.
			StringBuffer sb = new StringBuffer(upMeasuredate);
			sb.replace(10, 11, " ");
			tv_date.setText("" + sb.substring(0, 16));
		}
		if (upBrData != -1) {
			tv_updata.setText("" + (int)upBrData);
		}
		if (min == 50) {
			tv_min.setText("--");
		}else {
			tv_min.setText("" + min);
		}
		if (max == 0) {
			tv_max.setText("--");
		}else {
			tv_max.setText("" + max);
		}
	}

	private void getData()
	{
		// The handler must exist before the worker thread starts, because getDataFromNet2Show
		// posts message 1001 to it, and 1001 runs upDateUi.
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1001:
						upDateUi();
						break;
				}
			}
		};
		brMonthJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_MONTH", "");
		if(!"".equals(brMonthJson) ){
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

	private void getDataFromNet2Show() {
		brMonthJson = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(),"", "0", "getMonthBreath.do");
		Log.d("brMonthJson", "" + brMonthJson);
		if(brMonthJson !=null){
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_MONTH", brMonthJson);
		}
	}

	private void upDateUi() {
		if(brMonthJson!=null){
			paresJson(brMonthJson);
			BrMonthView.addValue(data);
			if (upMeasuredate != null && !upMeasuredate.equals("") && !upMeasuredate.equals("null")) {
				StringBuffer sb = new StringBuffer(upMeasuredate);
				sb.replace(10, 11, " ");
				tv_date.setText("" + sb.substring(0, 16));
			}
			if (upBrData != -1) {
				tv_updata.setText("" + (int)upBrData);
			}
			if (min == 50) {
				tv_min.setText("--");
			}else {
				tv_min.setText("" + min);
			}
			if (max == 0) {
				tv_max.setText("--");
			}else {
				tv_max.setText("" + max);
			}
		}
	}

	/**
	 * Reads a different shape: breath, measuredate, and info entries with date, avgBr, minBr and
	 * maxBr. Unlike showData it does not reset data, so days missing from this response keep
	 * earlier values. min and max are recomputed from the entries.
	 */
	private void paresJson(String brMonthJson) {
		try {
			JSONObject jsonObject = new JSONObject(brMonthJson);
			upBrData = jsonObject.getDouble("breath");
			upMeasuredate = jsonObject.getString("measuredate");		
			
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			max = 0 ;min = 50;
			
			for(int i = 0 ; i <jsonArray.length() ; i ++){
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measuredate2 = jsonObject2.getString("date");
				double downAvg = jsonObject2.getDouble("avgBr");
				double ms = jsonObject2.getDouble("minBr");
				double mx = jsonObject2.getDouble("maxBr");
				String substring = measuredate2.substring(8, 10);
				int paresInt = Integer.parseInt(substring);
				data[paresInt - 1] = (float)downAvg;
				// Only positive minima count, and values are truncated to int. For example, minBr
				// values 0, 14.6 and 12.3 leave min at 12, and a day minimum of 50 or more never
				// replaces the starting 50.
				if (ms < min && ms > 0) {
					min = (int)ms;
				}
				if (mx > max) {
					max = (int)mx; 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
}
