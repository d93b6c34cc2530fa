/*
 * Shows a weekly breathing report: a seven-slot chart of daily average breath, the summary average
 * with its time, and the week's minimum and maximum. loadData first renders the reply cached under
 * MyReport_BR_CACHE_WEEK. It then requests weekly statistics through HttpTask and, if the fragment
 * is still added, caches and renders the new reply. showData parses summaryObj and info into
 * upBrData, upMeasuredate, min, max and data, then writes those fields to the views. getData,
 * getDataFromNet2Show, upDateUi and paresJson form a separate thread-and-handler path for another
 * reply shape that fills the same fields.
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
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.BrWeekView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 呼吸周报
 */
public class Week_BR_Fragment extends Fragment {
    private View view;
    private BrWeekView BrWeekView;
    private MyHandler handler;
    private String brweekJson;
    private TextView tv_updata;
    private TextView tv_date;
    private TextView tv_min;
    private TextView tv_max;
    /**
     * Indexed by JsonUtil.dayForWeek, seven slots. It is cleared before each weekly reply is
     * parsed in showData, so a day missing from that reply shows no value.
     */
    private float[] data = new float[7];
    private String upMeasuredate = "";
    /**
     * These are sentinels for no value. -1 leaves the average text unchanged, and min 50 and max 0
     * are shown as "--".
     */
    private double upBrData = -1;
    private int max = 0;
    private int min = 50;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_br_week2, container, false);
        initView(view);
        loadData();
        return view;
    }
    
    private void initView(View view) {
        BrWeekView = (BrWeekView) view.findViewById(R.id.BrWeekView);
        tv_updata = (TextView) view.findViewById(R.id.tv_updata_br_week);
        tv_date = (TextView) view.findViewById(R.id.tv_myreport_br_week_titledate);
        tv_min = (TextView) view.findViewById(R.id.br_report_MIN_value);
        tv_max = (TextView) view.findViewById(R.id.br_report_MAX_value);
    }
    
    private void loadData() {
        // The cached reply is rendered before the request so the screen has content at once. An
        // empty cache still goes through showData, which then draws the current data array and the
        // "--" placeholders.
        brweekJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_WEEK", "");
        showData(brweekJson);

        final HttpTask httpTask = new HttpTask(
                HttpUrlRequest.getInstance().getUriRead("findBreathStatisticsByGroupType.action"),
                new HttpTask.IHTTP() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResults(HttpServerResponse response) {
                        // An error reply leaves both the cache and the screen as they were.
                        if (response.hasError()) {
                            return;
                        }
                        // Guards against a reply arriving after the fragment has left its
                        // activity, when getActivity would return null for the cache write.
                        if (isAdded()) {
                            brweekJson = response.response();
                            PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_WEEK", brweekJson);
                            showData(brweekJson);
                        }
                    }
                });
        httpTask.add(HttpUrlRequest.getInstance().getMapWeekly());
        httpTask.exec();
    }

    private void showData(String hrJsonStr){
        if(!TextUtils.isEmpty(hrJsonStr)){
            try{
                JSONObject jsonObject = JSONHelper.json(hrJsonStr);
                int status = JSONHelper.getInt(jsonObject , "statusCode", -1);
                // A missing statusCode, read as -1, or a status of 2 skips parsing. The fields
                // then keep their earlier values for the display step below.
                if(status != -1&&status != 2){
                    JSONObject jsonObject1 = JSONHelper.json(hrJsonStr,"summaryObj");
                    upBrData = JSONHelper.getDouble(jsonObject1, "avgBreath");
                    upMeasuredate = DateUtils.date(JSONHelper.getLong(jsonObject1, "measureTimestamp", -1L));
                    max = JSONHelper.getInt(jsonObject1, "maxBreath");
                    min = JSONHelper.getInt(jsonObject1,"minBreath");
                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    data = new float[7];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        String measuredate2 = DateUtils.date(JSONHelper.getLong(jsonObject2,"measureTimestamp",-1L));
                        double downAvg = JSONHelper.getDouble(jsonObject2,"avgBreath");
                        if(!TextUtils.isEmpty(measuredate2)){
                            // The first ten characters of the formatted date go to
                            // JsonUtil.dayForWeek, and its result is used as the index into data.
                            // Entries whose date text is empty are skipped.
                            String substring = measuredate2.substring(0, 10);
                            int dayForWeek = JsonUtil.dayForWeek(substring);
                            data[dayForWeek] = (float) downAvg;
                        }
                    }
                }
            }catch (Exception ex){
                // On a parse failure a toast is shown and the method returns before the display
                // step, so the views keep what they showed before.
                if (getActivity() != null) {
                    UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.text_myreport_getDatafail));
                }
                return;
            }
        }
        // An empty string also reaches this step, so the chart and labels are redrawn even when
        // nothing was parsed.
        if (hrJsonStr != null) {
            BrWeekView.addValue(data);
            if(upMeasuredate != null && !upMeasuredate.equals("") && !upMeasuredate.equals("null")){
                // Replaces the character at index 10 with a space and keeps the first 16
                // characters. upMeasuredate must therefore be at least 16 characters long, or
                // substring throws.
                StringBuffer sb = new StringBuffer(upMeasuredate);
                sb.replace(10, 11," ");
                tv_date.setText(sb.substring(0,16));
            }
            if (upBrData != -1) {
                tv_updata.setText((int) upBrData + "");
            }
            if (min == 50) {
                tv_min.setText("--");
            } else {
                tv_min.setText(min + "");
            }
            if (max == 0) {
                tv_max.setText("--");
            } else {
                tv_max.setText(max + "");
            }
        }
    }

    private void getData() {
        // The handler is created before the thread starts, because getDataFromNet2Show sends 1001
        // through it.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1001:
                    upDateUi();
                    break;
                
                default:
                    break;
                }
            }
        };
        brweekJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_BR_CACHE_WEEK", "");
        if (!"".equals(brweekJson)) {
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
        brweekJson = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", "0", "getWeekBreath.do");
        if (brweekJson != null) {
            // The message is sent before the reply is cached. upDateUi reads the brweekJson field,
            // which this thread has just set.
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_BR_CACHE_WEEK", brweekJson);
        }
    }
    
    private void upDateUi() {
        if (brweekJson != null) {
            paresJson(brweekJson);
            BrWeekView.addValue(data);
            if(upMeasuredate != null && !upMeasuredate.equals("") && !upMeasuredate.equals("null")){
                StringBuffer sb = new StringBuffer(upMeasuredate);
                sb.replace(10, 11," ");
                tv_date.setText(sb.substring(0,16));
            }
            if (upBrData != -1) {
                tv_updata.setText((int) upBrData + "");
            }

            if (min == 50) {
                tv_min.setText("--");
            } else {
                tv_min.setText(min + "");
            }
            if (max == 0) {
                tv_max.setText("--");
            } else {
                tv_max.setText(max + "");
            }
        }
    }
    
    
    /**
     * Writes into the existing data array without resetting it, so a day absent from the reply
     * keeps its earlier value. min becomes the lowest positive minBr below 50, and max becomes the
     * highest maxBr. For example, minBr 0, 14, 12 and maxBr 20, 25 give min 12 and max 25. A minBr
     * of 50 or more never replaces the sentinel. A missing key stops parsing at that point, and
     * the values set so far stay.
     */
    private void paresJson(String brweekJson) {
        try {
            JSONObject jsonObject = new JSONObject(brweekJson);
            upBrData = jsonObject.getDouble("breath");
            upMeasuredate = jsonObject.getString("measuredate");
            JSONArray jsonArray = jsonObject.getJSONArray("info");
            min = 50;
            max = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String measuredate2 = jsonObject2.getString("date");
                double downAvg = jsonObject2.getDouble("avgBr");
                double minBr = jsonObject2.getDouble("minBr");
                double maxBr = jsonObject2.getDouble("maxBr");
                
                String substring = measuredate2.substring(0, 10);
                int dayForWeek = JsonUtil.dayForWeek(substring);
                data[dayForWeek] = (float) downAvg;
                if (minBr < min && minBr > 0) {
                    min = (int) minBr;
                }
                if (maxBr > max) {
                    max = (int) maxBr;
                }
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
}
