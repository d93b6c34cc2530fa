/*
 * Shows one day of ECG results: normal and abnormal counts per hour in a bar view, their day
 * totals, and a title date. A worker thread requests hourly statistics for the day in dateObj,
 * which is set first from the endDate argument and later by loadSelectedData. The worker then
 * posts message 1001 so that updateUi parses ecgJson and fills the views. custom_date is set by
 * loadSelectedData; it makes an unfinished default request discard its reply and makes the title
 * use the picked date instead of the newest reading.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.res.Resources;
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
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.ECGDayView2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_ECG_Fragment extends Fragment{

    private View view;
    private TextView tv_title_date ;//具体日期
    private TextView tv_ecg_day_normalcnt ;//正常次数
    private TextView tv_ecg_day_abnormalcnt ;//异常次数
    private ECGDayView2 ecgDayView2;
    private MyHandler handler;
    /**
     * Written by worker threads and read in updateUi, hence volatile.
     */
    private volatile String ecgJson;
    private Resources resources;
    private int status;
    /**
     * One slot per hour, 0 to 23, rebuilt on each successful parse; the two sums are their totals.
     */
    private   int[] abnormalCount = new int[24];
    private   int[] normalCount = new int[24];
    private int abnormalCountSum = 0;
    private int normalCountSum = 0;
    private String date = null;
    private long endDate = -1;
    Date dateObj = new Date();
    volatile boolean custom_date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_ecg_day4,container,false);
        // The arguments must carry "endDate" in milliseconds; the default-day request covers the
        // day that contains it.
        endDate = getArguments().getLong("endDate");
        dateObj = new Date();
        dateObj.setTime(endDate);
        resources = getActivity().getResources();
        initView(view);
        // The handler is created before getData starts the worker that posts to it.
        intiHandler();
        getData();
        return view;
    }

    private void intiHandler() {
        handler = new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1001:
                        updateUi();
                        break;
                }
            }
        };
    }

    private void initView(View view) {
        ecgDayView2 = (ECGDayView2) view.findViewById(R.id.ECGDayView2);
        tv_title_date = (TextView) view.findViewById(R.id.tv_ecg_day_titledate);
        tv_ecg_day_normalcnt = (TextView)view.findViewById(R.id.tv_ecg_day_normalcnt);
        tv_ecg_day_abnormalcnt = (TextView)view.findViewById(R.id.tv_ecg_day_abnormalcnt);
    }

    private void getData() {
        // The cached string is only a starting value. The network result below replaces ecgJson,
        // even with null, unless a date has been picked meanwhile.
        ecgJson = PrefUtils2MyReport.getString(getActivity(),"MyReport_Ecg_Day","");
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        }).start();
    }

    public void loadSelectedData(final long startDate){
        // dateObj and custom_date are set before the thread starts, so a default request still
        // running sees custom_date and drops its reply.
        dateObj.setTime(startDate);
        custom_date = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show(startDate);
            }
        }).start();
    }

    private void getDataFromNet2Show(){
        getDataFromNet2Show(0);
    }

    /**
     * Runs off the main thread. startime 0 means the begin stamp comes from dateObj. The end stamp
     * is the end of that same day.
     */
    private void getDataFromNet2Show(long startime) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String userId = PrefUtils.getString(getActivity(), "User_Info_UserId","");
        long begingTimestamp;
        if(startime == 0) {
            begingTimestamp = TimeUtils.String2DateStart(dateObj);
        }else{
            // A picked start arrives in milliseconds and is sent in seconds, while the end stamp
            // is built from the same instant as a Date.
            begingTimestamp = startime / 1000;
        }
        long endTimestamp = TimeUtils.String2DateEnd(startime == 0 ? dateObj : new Date(startime));
        TimeZone tz = TimeZone.getDefault();
        long time_zone = tz.getRawOffset();//毫秒
        long time_dst = tz.getDSTSavings();//毫秒
        // Raw offset plus the zone's DST saving in milliseconds, added whether or not DST is in
        // effect now. For example, 3600000 plus 3600000 sends 7200000.
        long time_zone_dst = time_zone + time_dst;
        params.add(new BasicNameValuePair("groupType", "hour"));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("begingTimestamp",String.valueOf(begingTimestamp)));
        params.add(new BasicNameValuePair("endTimestamp", String.valueOf(endTimestamp)));
        params.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone_dst)));
        params.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));
        String json = HttpUrlRequest.getInstance().queryAllFriendsData1(getActivity(), params,
                "findEcgStatisticsByGroupType.action");
        // Drops a default-day reply that arrives after a day was picked.
        if(startime == 0 && custom_date) {
            return;
        }
        // A null reply still replaces ecgJson but posts no update, so the views keep what they
        // show.
        ecgJson = json;
        Log.v("lpy","ecgJson = " + ecgJson);
        if(ecgJson != null){
            handler.sendEmptyMessage(1001);
        }
    }

    private void updateUi() {
        paresStatus(ecgJson);
        // When the reply is not valid JSON, status keeps its value from the last parse. A status
        // of 2 leaves the views as they are.
        if(ecgJson != null && status != 2) {
            parseJson(ecgJson);
            if(date != null) {
                StringBuffer sb = new StringBuffer(date);
                sb.replace(10, 11, " ");
                tv_title_date.setText(sb.substring(0, 16));
            }
            String normalBegin = resources.getString(R.string.text_myreport_normalecg);
            String abnormalBegin = resources.getString(R.string.text_myreport_abnormalecg);
            tv_ecg_day_normalcnt.setText(normalBegin + " (" + normalCountSum + ")");
            tv_ecg_day_abnormalcnt.setText(abnormalBegin + " (" + abnormalCountSum + ")");
            ecgDayView2.addValue(abnormalCount, normalCount);
        }
    }


    private void parseJson(String ecgJson) {
        if(ecgJson != null && !"".equals(ecgJson)) {
            try {
                JSONObject json = new JSONObject(ecgJson);
                JSONObject newestEcg = json.getJSONObject("newestEcg");

                if(!custom_date) {
                    // Reply timestamps are in seconds and are multiplied into milliseconds for
                    // stamp2String.
                    long dateTimeStamp = newestEcg.getLong("measuredateTimestamp") * 1000;
                    date = TimeUtils.stamp2String(dateTimeStamp);
                }else{
                    date = TimeUtils.stamp2String(dateObj.getTime());
                }

                JSONArray infoArr = json.getJSONArray("info");
                // Reset before the loop so each reply starts from zero. A JSONException thrown
                // earlier, such as for a missing newestEcg, leaves the previous arrays and sums in
                // place.
                abnormalCount = new int[24];
                normalCount = new int[24];
                abnormalCountSum = 0;
                normalCountSum = 0;
                for (int i = 0; i < infoArr.length(); i++) {
                    JSONObject childJson = infoArr.getJSONObject(i);
                    long dateInChildJson = childJson.getLong("measuredateTimestamp") * 1000;
                    String childDate = TimeUtils.stamp2String(dateInChildJson);
                    // Characters 11 and 12 of the formatted time give the hour, and only 0 to 23
                    // fill a slot. If two entries share an hour, the slot keeps the later counts
                    // while both entries add to the sums.
                    String substring = childDate.substring(11, 13);
                    int hour = Integer.parseInt(substring);
                    if(hour >= 0 && hour < 24){
                        abnormalCount[hour] = childJson.getInt("abNormalCount");
                        normalCount[hour] = childJson.getInt("normalCount");
                        abnormalCountSum += abnormalCount[hour];
                        normalCountSum += normalCount[hour];
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void paresStatus(String ecgJson) {
        try {
            JSONObject jsonObject = new JSONObject(ecgJson);
            status = jsonObject.getInt("statusCode");
        } catch (Exception e) {
        }

    }
}
