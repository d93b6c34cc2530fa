/*
 * Shows one day of breathing data: an hourly chart of average breath rates in BrDayView, plus the
 * date, average, minimum and maximum. On creation it draws the reply cached under
 * MyReport_BR_CACHE_DAY, then requests the daily statistics with HttpTask. It caches and redraws
 * that reply unless loadSelectedData has since switched to a chosen day. loadSelectedData fetches
 * the chosen day without caching it and shows that day's date. The summary fields and the 24-slot
 * data array are shared state that each parse overwrites before the display step reads them. A
 * second path, getData with upDateUi and paresJson, reads another endpoint with other field names
 * through a MyHandler.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.braveto.w22.view.BrDayView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的报告：------->呼吸-------->日View
 *
 */
public class Day_BR_Fragment extends Fragment{
    private BrDayView BrDayView;
    /**
     * Index is the hour of day, 0 to 23. Each slot holds that hour's average breath rate, or 0
     * where the reply had none.
     */
    private float[] data = new float[24];
    private View view;
    private String brJson;
    private MyHandler handler;
    private TextView tv_date;
    private TextView tv_max;
    private TextView tv_min;
    private TextView tv_up_data;

    private String upMeasuredate = "";// 界面显示的时间
    /**
     * -1 means no average yet, and the average text is then left as it was.
     */
    private double upBrData = -1;// 平均值
    /**
     * max 0 and min 50 are the no-data values that make the display show "--" in place of a
     * number.
     */
    private int max = 0;
    private int min = 50;
    /** Set once a day is picked; a late reply for the default day is then dropped. */
    private boolean custom_date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_br_day2, container, false);
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        BrDayView = (BrDayView) view.findViewById(R.id.BrDayView);
        tv_date = (TextView) view.findViewById(R.id.tv_br_day_titledate);
        tv_up_data = (TextView) view.findViewById(R.id.tv_br_day_up_data);
        tv_min = (TextView) view.findViewById(R.id.br_report_MIN_value);
        tv_max = (TextView) view.findViewById(R.id.br_report_MAX_value);
    }

    private void loadData() {
        // The cached reply is shown first so the screen is filled before the request returns. An
        // empty cache still redraws the chart from the current array.
        brJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_DAY", "");
        //先显示本地数据.
        showData(brJson);
        HttpTask httpTask = new HttpTask(
                HttpUrlRequest.getInstance().getUriRead("findBreathStatisticsByGroupType.action"),
                new HttpTask.IHTTP() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResults(HttpServerResponse response) {
                        // Drops a failed reply, a reply arriving after the fragment is detached,
                        // and any default-day reply once loadSelectedData has picked a day.
                        if (response.hasError() || !isAdded() || custom_date) return;
                        brJson = response.response();
                        // Only the default day's reply is cached; loadSelectedData never writes
                        // this key.
                        PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_DAY", brJson);
                        showData(brJson);
                    }
                }
        );
        httpTask.add(HttpUrlRequest.getInstance().getMapDaily());
        httpTask.exec();
    }

    private void showData(String hrJsonStr) {
        // 0L means no chosen day, so the date shown comes from the reply.
        showData(hrJsonStr, 0L);
    }

    private void showData(String hrJsonStr, long startdate) {
        if(!TextUtils.isEmpty(hrJsonStr)) {
            try {
                JSONObject jsonObject = JSONHelper.json(hrJsonStr);
                // A missing statusCode reads as -1. Both -1 and 2 skip parsing, leaving the
                // previous summary values and hourly array in place.
                int status = JSONHelper.getInt(jsonObject, "statusCode", -1);
                if (status != -1 && status != 2) {
                    JSONObject jsonObject1 = JSONHelper.json(hrJsonStr, "summaryObj");
                    upBrData = JSONHelper.getDouble(jsonObject1, "avgBreath");
                    upMeasuredate = DateUtils.date(JSONHelper.getLong(jsonObject1, "measureTimestamp", -1));
                    max = JSONHelper.getInt(jsonObject1, "maxBreath");
                    min = JSONHelper.getInt(jsonObject1, "minBreath");

                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    // A fresh array per reply, so hours missing from this reply show 0 instead of
                    // earlier values.
                    data = new float[24];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        String measuredate2 = DateUtils.date(JSONHelper.getLong(jsonObject2, "measureTimestamp", -1));
                        double downAvg = JSONHelper.getDouble(jsonObject2, "avgBreath");

                        if (!TextUtils.isEmpty(measuredate2)) {
                            // Characters 11 and 12 of the formatted timestamp are taken as the
                            // hour. For example, an hour field of "08" stores the average in
                            // data[8]; a value outside 0 to 23 throws and ends the parse.
                            String substring = measuredate2.substring(11, 13);
                            int arrays = Integer.parseInt(substring);
                            data[arrays] = (float) downAvg;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if (startdate != 0L) {
            // startdate is scaled down by 1000 before formatting, unlike reply timestamps, which
            // go to DateUtils.date as they are.
            upMeasuredate = DateUtils.date(startdate / 1000);
        }

        // Runs even for an empty string, so the chart and labels are redrawn from whatever values
        // are current.
        if (hrJsonStr != null) {
            BrDayView.addValue(data);
            if (upMeasuredate != null && !"".equals(upMeasuredate) && !"null".equals(upMeasuredate)) {
                StringBuffer sb = new StringBuffer(upMeasuredate);
                // Replaces the character at index 10 with a space and keeps the first 16
                // characters. The formatted date must be at least 16 characters long, because this
                // step is outside the try.
                sb.replace(10, 11, " ");
                tv_date.setText(sb.substring(0, 16));
            }
            if (upBrData != -1) {
                tv_up_data.setText("" + (int)upBrData);
            }
            if (min == 50){
                tv_min.setText("--");
            } else {
                tv_min.setText("" + min);
            }

            if (max == 0){
                tv_max.setText("--");
            } else{
                tv_max.setText("" + max);
            }
        }
    }

    private void getData() {
        // The handler exists only after getData runs, and getDataFromNet2Show sends to it, so
        // getDataFromNet2Show must not be called before getData.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 1001:
                        upDateUi();
                        break;
                }
            }
        };
        brJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_DAY", "");
        // Cached data is drawn at once; the network reply then overwrites it through message 1001.
        if (!"".equals(brJson)) {
            upDateUi();
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                getDataFromNet2Show();
            }
        });
        thread.start();
    }

    private void getDataFromNet2Show() {
        if (getActivity() != null) {
            // If the fragment is detached, brJson keeps its previous value, which is still sent on
            // for display.
            brJson = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "", "getBreathMyreport.do");
        }
        if (brJson != null) {
            // The message is sent before the cache write. upDateUi reads the shared brJson field
            // rather than a copy carried in the message.
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_DAY", brJson);
        }

    }

    private void upDateUi() {
        if (brJson != null) {
            paresJson(brJson);
            BrDayView.addValue(data);

            if (upMeasuredate != null && !"".equals(upMeasuredate)
                    && !"null".equals(upMeasuredate)) {
                StringBuffer sb = new StringBuffer(upMeasuredate);
                sb.replace(10, 11, " ");
                tv_date.setText(sb.substring(0, 16));
            }

            if(upBrData != -1){
                tv_up_data.setText("" + (int)upBrData);
            }

            if(min == 50){
                tv_min.setText("--");
            } else{
                tv_min.setText("" + min);
            }

            if(max == 0){
                tv_max.setText("--");
            } else{
                tv_max.setText("" + max);
            }
        }

    }

    private void paresJson(String brJson2) {
        try {
            JSONObject jsonObject = new JSONObject(brJson2);
            upBrData = jsonObject.getDouble("breath");
            upMeasuredate = jsonObject.getString("measuredate");
            JSONArray jsonArray = jsonObject.getJSONArray("info");
            max = 0;// 刷新后重置为0，不然会算入去。
            min = 50;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String measuredate2 = jsonObject2.getString("measuredate");
                double downAvg = jsonObject2.getDouble("avgBr");
                double ms = jsonObject2.getDouble("minBr");
                double mx = jsonObject2.getDouble("maxBr");
                // The hour is read from characters 11 and 12 of measuredate, as in showData.
                String substring = measuredate2.substring(11, 13);
                int arrays = Integer.parseInt(substring);
                // min keeps the smallest positive minBr below 50, and max keeps the largest maxBr.
                // For example, minBr 12, 0, 18 and maxBr 20, 25, 22 give min 12 and max 25. With
                // no usable values they stay 50 and 0 and show as "--".
                if (ms < min && ms > 0) {
                    min = (int) ms;
                }
                if (mx > max) {
                    max = (int) mx;
                }
                // data is not reset in this path, so hours absent from this reply keep values from
                // an earlier parse.
                data[arrays] = (float) downAvg;
            }
        } catch (JSONException e) {
            // A missing key stops the loop; values gathered before it remain.
            e.printStackTrace();
        }

    }

    public void loadSelectedData(final long startDate) {
        // Set before the request so a default-day reply arriving later is ignored. Nothing here
        // sets it back to false, so later default replies stay ignored for this fragment.
        custom_date = true;
        HttpTask httpTask = new HttpTask(
                HttpUrlRequest.getInstance().getUriRead("findBreathStatisticsByGroupType.action"),
                new HttpTask.IHTTP() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResults(HttpServerResponse response) {
                        // custom_date is not checked here, so each chosen-day reply is shown as it
                        // arrives, and it is not cached.
                        if (response.hasError() || !isAdded()) return;
                        brJson = response.response();
                        showData(brJson, startDate);
                    }
                }
        );
        // getMapDaily with the chosen start time selects that day in place of the default.
        httpTask.add(HttpUrlRequest.getInstance().getMapDaily(startDate));
        httpTask.exec();
    }
}
