/*
 * Shows one month of step data: a 31-slot chart with one slot per day, plus totals for steps,
 * distance in metres or kilometres with a mile conversion, calories and a title date. onCreateView
 * binds the views. loadData then draws the cached JSON at once and requests fresh data; on success
 * that data is cached under the same preference key and drawn again through showData.
 * loadSelectedData does the same for a month chosen by its start timestamp, which also sets the
 * title. Parsed values live in fields shared by parsing and drawing, so a parse that stops partway
 * leaves earlier values on screen. getData, getDataFromNet2Show, upDateUi and paresJson form a
 * second path that uses a thread and a handler and reads a different JSON layout.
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
import com.braveto.w22.view.Month_StepDataView;
import com.braveto.w22.view.StepMonthView;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Month_Step_Fragment extends Fragment{


	private Month_StepDataView mMonth_StepDataView;
	private StepMonthView StepMonthView;// 线性图
	private TextView tv_step_total;//总共走了多少步
	private TextView tv_distance;//总距离
	private TextView tv_step_kll;//总卡路里
	private TextView tv_step_title_date;
    private TextView tv_distance_text;
    private TextView tv_distance_text_mile;
    private TextView tv_distance_text_mile1;
    /**
     * Unit labels as the layout sets them, saved in initView so the short-distance case can put
     * them back after the km and miles strings have replaced them.
     */
    private CharSequence distanceUnitText;
    private CharSequence mileUnitText;

	private View view;
	private MyHandler handler;
	/**
	 * Sum of the integer part of each day's value in info; this is what the total label shows.
	 */
	private int stepTot;//总共走的步数
	/**
	 * Read from summaryObj or from the top level, but never displayed.
	 */
	private String stepTotal;//总共走了多少步
	/**
	 * Metres as sent by the server: below 1000 it is shown as whole metres, from 1000 up as
	 * kilometres with one decimal.
	 */
	private double distance;// 距离
	private int calorie;
	private 	String measuredate;
	private 	String titleDate;
	/**
	 * Index is day of month minus one; showData swaps in a new zeroed array for each non-empty
	 * input, so days missing from the response stay 0.
	 */
	private float []data = new float[31];

	private String stepMonthJson;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_steps_month2, container, false);
		initView(view);
		// Must come after initView, because showData writes straight to the bound views.
		loadData();
		return view;
	}

	private void initView(View view){

		mMonth_StepDataView = (Month_StepDataView) view.findViewById(R.id.dataview_steps_myreport_month);
		StepMonthView = (StepMonthView) view.findViewById(R.id.StepMonthView);
		tv_step_total = (TextView) view.findViewById(R.id.tv_myreport_month_stepstotal);
		tv_distance = (TextView) view.findViewById(R.id.tv_myreport_month_steps_distance);
		tv_step_kll = (TextView) view.findViewById(R.id.tv_myreport_steps_kll_month);
		tv_step_title_date = (TextView) view.findViewById(R.id.tv_step_title_date_month);
        tv_distance_text = (TextView)view.findViewById(R.id.tv_child_rangedata_text_month);
        tv_distance_text_mile = (TextView)view.findViewById(R.id.tv_myreport_month_steps_distance_mile_data);
        tv_distance_text_mile1 = (TextView)view.findViewById(R.id.tv_myreport_month_steps_distance_mile);
        distanceUnitText = tv_distance_text.getText();
        mileUnitText = tv_distance_text_mile1.getText();
    }

	private void loadData() {
		// Returns "" when nothing is cached; showData then skips parsing but still draws the zero
		// defaults, since "" is not null.
		stepMonthJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_MONTH", "");
		showData(stepMonthJson);

		HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"), new HttpTask.IHTTP() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onResults(HttpServerResponse response) {
				if(!response.hasError()) {
					// Once the fragment is detached, the cache write and the view updates are
					// skipped.
					if (Month_Step_Fragment.this.isAdded() == false) return;
					stepMonthJson = response.response();
                    PrefUtils2MyReport.setString(Month_Step_Fragment.this.getActivity(), "MyReport_STEP_CACHE_MONTH",stepMonthJson);

                    showData(stepMonthJson);
				}
			}
		});
		httpTask.add(HttpUrlRequest.getInstance().getMapMonthly());
		httpTask.exec();
	}

	/**
	 * startDate is in milliseconds, since showData divides it by 1000 for the title; the result
	 * overwrites the current-month cache key, so the next loadData first shows this selected
	 * month.
	 */
	public void loadSelectedData(final long startDate) {
		HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findStepStatisticsByGroupType.action"), new HttpTask.IHTTP() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onResults(HttpServerResponse response) {
				if(!response.hasError()) {
					if (Month_Step_Fragment.this.isAdded() == false) return;
					stepMonthJson = response.response();
                    Log.v("report_data",""+startDate);
                    Log.v("report_data", stepMonthJson);
                    PrefUtils2MyReport.setString(Month_Step_Fragment.this.getActivity(), "MyReport_STEP_CACHE_MONTH",stepMonthJson);
                    showData(stepMonthJson, startDate);
				}
			}
		});
		httpTask.add(HttpUrlRequest.getInstance().getMapMonthly(startDate));
		httpTask.exec();
	}

    private void showData(String hrJsonStr){
        // 0 means no month was selected, so the title uses the current time.
        showData(hrJsonStr, 0L);
    }

    private void showData(String hrJsonStr, long stepTime){
        if (!TextUtils.isEmpty(hrJsonStr)) {
            boolean is_empty = false;
            // A new array keeps one month's days from showing through in the next.
            data = new float[31];
            try {
                JSONObject jsonObject =JSONHelper.json(hrJsonStr);
                int status = JSONHelper.getInt(jsonObject,"statusCode",-1);
                // Any other statusCode, including a missing one read as -1, leaves the totals from
                // the previous draw in place; only the chart is cleared.
                if(status == 1)
                {
                    // Distance comes from summaryObj, while the daily values come from the
                    // top-level info array.
                    JSONObject jsonObject1 = JSONHelper.json(hrJsonStr, "summaryObj");
                    if(stepTime != 0) {
                        titleDate = DateUtils.date(stepTime / 1000);
                    }else{
                        titleDate = DateUtils.date(System.currentTimeMillis() / 1000);
                    }
                    distance = JSONHelper.getDouble(jsonObject1,"distance");
                    stepTotal = JSONHelper.getString(jsonObject1,"step");
                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    if(jsonArray.length()==0) {
                        is_empty = true;
                    }
                    stepTot = 0;
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        String measureData = JSONHelper.getString(jsonObject2, "measureData");
                        long measureTimestamp = JSONHelper.getLong(jsonObject2,"measureTimestamp");
                        // measureTimestamp is passed as is, while stepTime above is divided by
                        // 1000, so the server value is taken as seconds.
                        measuredate = DateUtils.date(measureTimestamp);//MeasureData时间标记
                        float dataDouble = Float.parseFloat(measureData);
                        // Each day is truncated before summing: 1234.7 and 10.9 add up to 1234 +
                        // 10 = 1244.
                        stepTot += (int) dataDouble;
                        // Characters 8 and 9 of the formatted date are read as the day; if they
                        // are "17", the value goes to data[16].
                        String date_str = measuredate.substring(8,10);
                        measuredate = measuredate.substring(0,10);
                        int date = Integer.parseInt(date_str);
                        // A day outside 1 to 31 throws; the empty catch then ends the loop with
                        // stepTot partial and calorie still from the previous parse.
                        data[date-1] = dataDouble;
                    }
                    double mCalkCargories = 4.5*stepTot;
                    // For 10000 steps: 45000 × 1.75 / 4 / 2 × 75 / 1800 ≈ 410.16, stored as 410.
                    calorie = (int) (mCalkCargories * 1.75 / 4.0 / 2.0 * 75.0 / 1800.0);
                }

            } catch (Exception e) {
            }

            // An empty info array zeroes the chart and totals but keeps the title date just set.
            if(is_empty){
                data = new float[31];
                distance = 0.0d;
                stepTot = 0;
                calorie = 0;
            }
        }

        if(hrJsonStr != null && getActivity() != null) {
            StepMonthView.addValue(data);
            tv_step_total.setText(stepTot+"");
			// Both branches show the raw double, e.g. "0.0"; the zero branch also sets the mile
			// value, because neither unit branch below runs for 0.
			if(distance!=0){
				tv_distance.setText(distance+"");
			}else{
				tv_distance.setText(distance+"");
                tv_distance_text_mile.setText(distance+"");

			}
			if(calorie!=0){
				tv_step_kll.setText(calorie + "");
			}else{
				tv_step_kll.setText(calorie+"");
			}
			if(titleDate != null){
				// Needs a title of at least 16 characters; anything past that is cut off.
				tv_step_title_date.setText(titleDate.substring(0,16)+"");
			}

            // 0.621 miles per kilometre.
            double totalMile = distance/1000*0.621;
            if(distance>0&&distance<1000){
                tv_distance.setText(((int)distance) + "");
                // Short distances are shown in feet: 500 m gives 0.3105 miles × 5280 ≈ 1639.
                String  mile = ((int)(totalMile*5280)) + "";
                // Restores the saved unit labels in case an earlier draw of 1000 m or more had
                // switched them.
                tv_distance_text.setText(distanceUnitText);
                tv_distance_text_mile1.setText(mileUnitText);
                tv_distance_text_mile.setText(mile+"");
            }else if(distance>=1000){
                //这一个主要是单位的显示
                DecimalFormat decimalFormat=new DecimalFormat("0.0");
                // For 2500 m this shows "2.5" km, and 2.5 × 0.621 = 1.5525 miles is shown as
                // "1.6".
                String  mile_km  = decimalFormat.format(distance / 1000);//format 返回的是字符串
                tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext) + "");
                tv_distance.setText(mile_km + "");
                DecimalFormat decimalFormat_mile = new DecimalFormat("0.0");
                String totalMile_str = decimalFormat_mile.format(totalMile);
                tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles)+"");
                tv_distance_text_mile.setText(totalMile_str+"");
            }
        }
    }

	private void getData() {

		// The handler is built before the worker thread starts, because getDataFromNet2Show posts
		// message 1001 to it.
		handler = new MyHandler(getActivity()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1001:
						upDateUi();//更新ui
						break;
				}
			}
		};


		stepMonthJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_STEP_CACHE_MONTH", "");//从缓存取出来
		// A cached copy is drawn at once; the network result redraws it later.
		if (!"".equals(stepMonthJson)) {
			upDateUi();
		}

		Thread s = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();// 请求网络获得Json数据
			}
		});
		s.start();//开启子线程
	}

	private void getDataFromNet2Show() {
		// A blocking call made on the worker thread; its result goes into the field that upDateUi
		// reads on the main thread.
		stepMonthJson = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(),
				"1",
				"0", "getmonthStepMyreport.do");// stepMonthJson数据
		if(stepMonthJson!=null) {
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(getActivity(), "MyReport_STEP_CACHE_MONTH", stepMonthJson);//现在获得json保存到缓存
		}
	}

	/**
	 * Unlike showData, a zero distance or calorie leaves those labels as they are, and the
	 * short-distance branch does not restore the unit labels.
	 */
	private void upDateUi() {
		if(stepMonthJson != null && getActivity() != null) {
			Log.d("stepMonthJsonstepMonthJson", stepMonthJson + "");
			paresJson(stepMonthJson);
			StepMonthView.addValue(data);
			tv_step_total.setText(stepTot+"");
			if(distance!=0){
				tv_distance.setText(distance+"");
			}
			if(calorie!=0){
				tv_step_kll.setText(calorie+"");
			}
			if(titleDate != null){
				tv_step_title_date.setText(titleDate.substring(0,16)+"");
			}

            double totalMile = distance/1000*0.621;
            if(distance>0&&distance<1000){
                tv_distance.setText(((int)distance) + "");
                String  mile = ((int)(totalMile*5280)) + "";
                tv_distance_text_mile.setText(mile + "");
            }else if(distance>=1000){
                //这一个主要是单位的显示
                DecimalFormat decimalFormat=new DecimalFormat("0.0");
                String  mile_km  = decimalFormat.format(distance / 1000);//format 返回的是字符串
                tv_distance_text.setText(getResources().getString(R.string.mainclick_utils_kmtext) + "");
                tv_distance.setText(mile_km+"");
                DecimalFormat decimalFormat_mile = new DecimalFormat("0.0");
                String totalMile_str = decimalFormat_mile.format(totalMile);
                tv_distance_text_mile1.setText(getResources().getString(R.string.mainclick_utils_miles) + "");
                tv_distance_text_mile.setText(totalMile_str + "");
            }
		}
	}


	/**
	 * Reads a different layout from showData: measuredate, distance and stepsInTotal at the top
	 * level, and a "date" string in each info entry. It does not reset data, so days absent here
	 * keep values from earlier parses.
	 */
	private 	void paresJson(String stepDayJson) {

		try {
			JSONObject jsonObject =new JSONObject(stepDayJson);
			if(stepDayJson != null){
				//总评数据
				titleDate = jsonObject.getString("measuredate");
				distance = jsonObject.getDouble("distance");
				stepTotal = jsonObject.getString("stepsInTotal");
			}
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			stepTot = 0;
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measureData = jsonObject2.getString("measureData");//MeasureData数据
				measuredate = jsonObject2.getString("date");//MeasureData时间标记

				//总共走的步数
				float dataDouble = Float.parseFloat(measureData);
				stepTot += (int) dataDouble;

				// Same day slicing as in showData, so the same 1 to 31 range holds; a JSON error
				// stops the loop and leaves calorie unchanged.
				String date_str = measuredate.substring(8,10);
				measuredate = measuredate.substring(0,10);
				int date = Integer.parseInt(date_str);
				data[date-1] = dataDouble;
			}
			double mCalkCargories = 4.5*stepTot;
			calorie = (int) (mCalkCargories * 1.75 / 4.0 / 2.0 * 75.0 / 1800.0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



}
