/*
 * Shows one day of a child's sleep record. It takes the date label and day from static fields on
 * ChildMainClickDataActivity, fetches the day's sleep JSON on a worker thread and parses it into
 * SleepDayCount. It then fills in the total, deep and light sleep durations as hours and minutes,
 * plus the wake-up count, from the first record.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.constant.SleepDayCount;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.view.SleepDataView;

import java.util.ArrayList;
import java.util.List;

public class MySleepChildenFragment extends Fragment{
	private TextView titledate_tv;
	private TextView titleDuration_tv;
	private TextView Duration_hours_tv;
	private TextView Duration_min_tv;
	private TextView Deep_hour_tv;
	private TextView Deep_min_tv;
	private TextView Light_hour_tv;
	private TextView Light_min_tv;
	private TextView WakeUpTime_tv;

	private SleepDataView mSleepDataView;

	/**
	 * Replaced by the lists from the parsed response; the initial empty lists are not read before
	 * that.
	 */
	private List<SleepDayCount.SleepAll> sleepAll = new ArrayList<SleepDayCount.SleepAll>();
	private List<SleepDayCount.SleepDeep> deepsleep = new ArrayList<SleepDayCount.SleepDeep>();
	private List<SleepDayCount.SleepWakeUp> wakeuptime = new ArrayList<SleepDayCount.SleepWakeUp>();

	/**
	 * Reused for each duration; it holds the colon-separated parts of the most recently split
	 * value.
	 */
	private String[] hourMinSecondArray = new String[3];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_mainchilren_sleep, null);
		initUI(view);
		getData();
		return view;
	}
	private void initUI(View view) {
		mSleepDataView = (SleepDataView) view
				.findViewById(R.id.sleepDataView_oneday);
		titledate_tv = (TextView) view
				.findViewById(R.id.tv_childensleep_itemtitledate);
		titledate_tv.setText(ChildMainClickDataActivity.datadate + "");
		titleDuration_tv = (TextView) view.findViewById(R.id.tv_childensleep_itemtitledata);

		Duration_min_tv = (TextView) view.findViewById(R.id.tv_child_sleepdata_data);
		Duration_hours_tv = (TextView) view
				.findViewById(R.id.tv_child_sleepdata_hourdata);
		Deep_min_tv = (TextView) view.findViewById(R.id.tv_child_Deepdata_data);
		Deep_hour_tv = (TextView) view
				.findViewById(R.id.tv_child_Deepdata_hourdata);
		Light_min_tv = (TextView) view.findViewById(R.id.tv_child_Lightdata_data);
		Light_hour_tv = (TextView) view
				.findViewById(R.id.tv_child_Lightdata_hourdata);
		WakeUpTime_tv = (TextView) view
				.findViewById(R.id.tv_child_Wakeupsdata_data);
	}

	// 得到小孩的睡眠数据
	private String dataday;

	private void getData() {
		// "".equals(null) is false, so a null day reaches the second test; in both cases the
		// method returns without making a request and the labels keep their layout text.
		if ("".equals(ChildMainClickDataActivity.dataday)
				|| ChildMainClickDataActivity.dataday == null) {
			return;
		}
		// Keeps the first ten characters, so "YYYY-MM-DD hh:mm" becomes "YYYY-MM-DD". A shorter
		// value makes substring throw.
		dataday = ChildMainClickDataActivity.dataday.substring(0, 10);
		// Captured before the thread starts so that the worker and the UI callback both use this
		// activity reference.
		final Activity activity = getActivity();
		// 得到天的睡眠数据
		// The query runs on a worker thread; its result is shown on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String jsonStepsDay = HttpUrlRequest.getInstance().queryMainStepsDataUp(
						activity, "1", dataday, "getSleep.do");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SleepDayCount mSleepDayCount;
					mSleepDayCount = JsonUtil.parseOneDay(jsonStepsDay,
							SleepDayCount.class);
					sleepAll = mSleepDayCount.getData();
					deepsleep = mSleepDayCount.getDeepsleep();
					wakeuptime = mSleepDayCount.getWakeuptime();
					// An empty day leaves every duration label unchanged.
					if (sleepAll.isEmpty()) {
						return;
					}
					// 睡眠的总时间
					String measureData = sleepAll.get(0).getMeasureData();
					titleDuration_tv.setText(measureData);
					// For a value such as "07:35:00" the split gives ["07","35","00"], where index
					// 0 is the hours and index 1 is the minutes. A value without a colon makes
					// index 1 throw.
					hourMinSecondArray = measureData.split(":");
					Duration_min_tv.setText(hourMinSecondArray[1]);
					Duration_hours_tv.setText(hourMinSecondArray[0]);

					// 深睡的数据
					hourMinSecondArray = sleepAll.get(0).getDeepSleepTime().split(":");
					Deep_min_tv.setText(hourMinSecondArray[1]);
					Deep_hour_tv.setText(hourMinSecondArray[0]);

					// 浅睡的数据
					hourMinSecondArray = sleepAll.get(0).getLightSleepTime().split(":");
					Light_min_tv.setText(hourMinSecondArray[1]);
					Light_hour_tv.setText(hourMinSecondArray[0]);

					// 醒来次数的数据
					int wakeupTimes = sleepAll.get(0).getWakeupTimes();
					WakeUpTime_tv.setText(wakeupTimes + "");
					}
				});
			}
		}).start();

	}
}
