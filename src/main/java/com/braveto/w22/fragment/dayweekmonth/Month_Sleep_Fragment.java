/*
 * Shows one month of sleep data. getData renders the cached JSON first, then a background thread
 * fetches fresh JSON, sends message 1001 to the handler and writes the JSON to the cache. The
 * handler calls showUi, which reads statusCode, has paresJson fill the fields (last sleep summary,
 * minutes per day in sleepSumData, 24-hour axis flag) and then updates the chart and the text
 * views. sleepMonthJson is the state shared between the worker thread that writes it and showUi
 * that reads it.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.Month_SleepDataView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * 我的报告月的睡眠的界面
 */

public class Month_Sleep_Fragment extends Fragment {


    private View view;
    private MyHandler handler;
    private Month_SleepDataView mMonth_SleepDataView;


    private String startSleepTime;
    private String stopSleepTime;
    private String deepSleepTime;
    private String lightSleepTime;
    private int wakeUptimes;
    /**
     * One slot per day of month, indexed by day minus one, so at most 31 days fit. Slots are
     * reset at the start of each parse.
     */
    private float[] sleepSumData = new float[31];

    private String sleepMonthJson = "";
    /**
     * Set by paresJson when any day exceeds 12 hours; passed to the chart together with
     * sleepSumData.
     */
    private boolean y_axis_24_hour_forma;
    private TextView tv_date;//睡眠时间
    private TextView tv_up_duration_hour;
    private TextView tv_up_duration_min;
    private TextView tv_up_deep_hour;
    private TextView tv_up_deep_min;
    private TextView tv_up_light_hour;
    private TextView tv_up_light_min;
    private TextView tv_up_times;

    private String upStartSleepTime;
    private String upStopSleepTime;
    private String upMeasureDuration;
    private String measureData;
    /**
     * Keeps its previous value when the JSON cannot be read, so a bad response inherits the last
     * status (0 at first).
     */
    private int statusCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_sleep_month2, container, false);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        mMonth_SleepDataView = (Month_SleepDataView) view.findViewById(R.id.sleepDataView_myreport_month);
        tv_date = (TextView) view.findViewById(R.id.tv_sleep_myreport_day_date);
        tv_up_duration_hour = (TextView) view.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
        tv_up_duration_min = (TextView) view.findViewById(R.id.tv_duration_min_day_sleepdata_data);
        tv_up_deep_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
        tv_up_deep_min = (TextView) view.findViewById(R.id.tv_min_day_child_Deepdata_data);
        tv_up_light_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);
        tv_up_light_min = (TextView) view.findViewById(R.id.tv_min_day_child_Lightdata_data);
        tv_up_times = (TextView) view.findViewById(R.id.tv_day_child_Wakeupsdata_data);
    }

    /**
     * 获取Month月睡眠数据
     */
    private void getData() {
        //handler 收到数据后刷新界面
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 1001 is the only message sent, by getDataFromNet2Show once fresh JSON has
                    // arrived.
                    case 1001:
                        showUi();
                        break;
                }
            }
        };
        sleepMonthJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_SLEEP_CACHE_MONTH", "");
        Log.d("sleepMonthJson1", "" + sleepMonthJson);
        // An empty cache skips the first render, so the views stay at their layout defaults until
        // the network result arrives.
        if (!"".equals(sleepMonthJson)) {
            showUi();
        }
        // The network call runs on its own thread; the results reach showUi through the handler
        // message.
        Thread s = new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        });
        s.start();
    }

    /**
     * 从网络获取到数据并显示
     */
    private void getDataFromNet2Show() {
        Activity context = getActivity();
        // A detached fragment has no context for the request or the cache, so the fetch is
        // dropped.
        if (context == null) {
            return;
        }
        sleepMonthJson = HttpUrlRequest.getInstance().getEcgWeekData(context,
                "", "0", "getMonthSleepMyreport.do");
        Log.d("sleepMonthJson", "" + sleepMonthJson);
        if (sleepMonthJson != null) {
            // The message is sent before the cache write; both use the same string, so the render
            // does not depend on the write.
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(context, "MyReport_SLEEP_CACHE_MONTH", sleepMonthJson);
        }
    }

    /**
     * 显示Ui界面
     */
    private void showUi() {
        // Status 2 means nothing to show, and the views keep whatever they held before.
        getStatusCode();//获取状态码，为2时不显示
        if (sleepMonthJson != null && statusCode != 2) {
            paresJson(sleepMonthJson);
            mMonth_SleepDataView.addValue(sleepSumData, y_axis_24_hour_forma);
            if (upStopSleepTime != null) {
                // Keeps the first 10 characters of the last stop time, the date part.
                String substring = upStopSleepTime.substring(0, 10);
                tv_date.setText("" + substring);
            }
            if (upMeasureDuration != null) {
                // The duration is split on the colon, so "7:45" shows hour "7" and minutes "45"; a
                // string without a colon throws here.
                String[] split = upMeasureDuration.split(":");
                tv_up_duration_hour.setText("" + split[0]);
                tv_up_duration_min.setText("" + split[1]);
            }
            if (deepSleepTime != null) {
                // Fixed positions expect "HH:MM", so "01:30" gives "01" and "30".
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
     * 首先解析json数据到数组里面 data字段为上次睡眠的数据 info字段为每天的数据
     */
    private void paresJson(String json) {
        y_axis_24_hour_forma = false;
        // Clearing first stops days from an earlier parse from staying on the chart after new data
        // arrives.
        Arrays.fill(sleepSumData, 0f);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArray = jsonObject.getJSONArray("data");
            //先获取data字段数据（包含上次睡眠时间，上次睡眠到时间，上次睡眠分钟，唤醒次数，深睡时长，浅睡时长 等信息）
            JSONObject data = dataArray.getJSONObject(0);
            upMeasureDuration = data.getString("measureData");//上次睡眠时长
            upStartSleepTime = data.getString("startSleepTime");//睡眠开始时间
            upStopSleepTime = data.getString("stopSleepTime");//睡眠结束时间
            wakeUptimes = data.getInt("wakeupTimes");// 唤醒次数
            deepSleepTime = data.getString("deepSleepTime");   ///深睡时长
            lightSleepTime = data.getString("lightSleepTime");  ///浅睡时长

            JSONArray getinfoAllarray = jsonObject.getJSONArray("info");//每天的数据
            for (int i = 0; i < getinfoAllarray.length(); i++) {
                JSONObject jsonObject1 = getinfoAllarray.getJSONObject(i);
                measureData = jsonObject1.getString("measureData");
                startSleepTime = jsonObject1.getString("startSleepTime");
                stopSleepTime = jsonObject1.getString("stopSleepTime");
                //将时长 时:分 换算为分钟数
                String[] parts = measureData.split(":");

                // For "7:45", part1 is 7 and part2 is 45.
                int part1 = Integer.parseInt(parts[0]);
                int part2 = Integer.parseInt(parts[1]);

                // Any day longer than 12:00 switches the chart to the 24-hour axis. "12:01" sets
                // the flag, while "12:00" does not. The flag is reset at the start of each parse.
                if ((part1 == 12 && part2 > 0) || part1 > 12) {
                    y_axis_24_hour_forma = true;
                }

                // Minutes for the day, e.g. 7 * 60 + 45 = 465.
                int part3 = part1 * 60;
                int sleepSum = part3 + part2;
                // The day of month comes from characters 8 and 9 of the stop time, so a night
                // ending on day 16 is stored in slot 15.
                String startTimeStr = stopSleepTime.substring(8, 10);
                int dateInt = Integer.parseInt(startTimeStr);
                sleepSumData[dateInt - 1] = (float) sleepSum;
                Log.d("dataUp[dateInt]", sleepSumData[dateInt - 1] + "****");

            }

        } catch (Exception e) {
            // A failure stops the loop; fields and days filled before the error remain and are
            // still drawn by showUi.
            e.printStackTrace();
        }

    }

    private void getStatusCode() {
        if (sleepMonthJson != null) {
            String json = sleepMonthJson;
            if (!"".equals(json)) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(json);
                    // On a parse error statusCode is left unchanged.
                    statusCode = jsonObj.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
