/*
 * Shows a week of heart-rate data: a per-day chart, the average, maximum and minimum, the newest
 * measurement time, and a progress view holding one day's value. loadData renders any cached JSON
 * at once, then an HttpTask fetches this week's report; a successful reply is cached and rendered,
 * a failed one re-renders what is cached. showData parses into the fragment's fields and then
 * draws from them, and selecting a day in the chart moves that day's value into the progress view.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.HrProgressView;
import com.braveto.w22.view.HrWeekView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Week_Hr_Fragment extends Fragment {
    private View view;
    /**
     * Daily average heart rate, with slots indexed by JsonUtil.dayForWeek; days absent from the
     * reply stay 0.
     */
    private float[] dataFloatArray = new float[8];
    private HrWeekView hrweekday;
    private HrProgressView hrProgress;
    private TextView tv_date;
    private TextView tv_avg;
    private TextView tv_max;
    private TextView tv_min;
    private String upMeasureDate = "";
    private MyHandler handler;
    /**
     * statusCode of the last parsed reply, -1 when the key is missing; stays 0 until something is
     * parsed.
     */
    private int status=0;
    private double avgHrDouble;
    private double maxHrStr;
    private String minHrStr;
    private String weekHrJson;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_week2, container, false);
        initView(view);
        loadData();
        return view;
    }


    private void initView(View view) {
        hrProgress = (HrProgressView) view.findViewById(R.id.hrProgress);
        hrweekday = (HrWeekView) view.findViewById(R.id.hrweekday);
        hrweekday.setSelectListener(new HrWeekView.OnSelectListener() {
            @Override
            public void onSelect(int value) {
                hrProgress.addValue(value);
            }
        });
        tv_date = (TextView) view.findViewById(R.id.tv_hr_week_itemtitledate);
        tv_avg = (TextView) view.findViewById(R.id.average_title_text_tv2);
        tv_max = (TextView) view.findViewById(R.id.average_title_tv_week_max2);
        tv_min = (TextView) view.findViewById(R.id.average_title_tv_week_min2);
        tv_min = (TextView) view.findViewById(R.id.average_title_tv_week_min2);
    }


    private void loadData() {
        weekHrJson= PrefUtils2MyReport.getString(getActivity(),"MyReport_Hr_Week","");
        if(!TextUtils.isEmpty(weekHrJson)){
            showData(weekHrJson);
        }
        HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action"), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                // isAdded is checked because the callback may run after the fragment has left its
                // activity, when getActivity and the views are no longer usable.
                if(!(response.hasError())&&Week_Hr_Fragment.this.isAdded()){
                    weekHrJson=response.response();
                    PrefUtils2MyReport.setString(getActivity(),"MyReport_Hr_Week",weekHrJson);
                    showData(weekHrJson);
                }else if(Week_Hr_Fragment.this.isAdded()){
                    // On error the cached JSON is shown again; if it is empty this ends in the
                    // failure toast.
                    showData(weekHrJson);
                }
            }
        });
        httpTask.add(HttpUrlRequest.getInstance().getMapWeekly());
        httpTask.exec();
    }


    /**
     * Parsing is skipped for empty input and any exception is swallowed, so the fields keep their
     * previous values. The drawing part checks the weekHrJson field rather than jsonstr, and a
     * status of 2 draws nothing and shows no toast.
     */
    private void showData(String jsonstr) {
        if (!TextUtils.isEmpty(jsonstr)) {
            try {
                JSONObject jsonObject = JSONHelper.json(jsonstr);
                status= JSONHelper.getInt(jsonObject,"statusCode",-1);
                // status 2 means the server has no data
                if(status!=-1&&status!=2) {
                    JSONObject jsonObject1 = JSONHelper.json(jsonstr, "summaryObj");

                    avgHrDouble = JSONHelper.getDouble(jsonObject1, "avgHr");
                    maxHrStr = JSONHelper.getDouble(jsonObject1, "maxHr");
                    minHrStr = JSONHelper.getString(jsonObject1, "minHr");
                    long meastamp = JSONHelper.getLong(jsonObject1, "measureTimestamp", -1L);

                    upMeasureDate = DateUtils.date(meastamp);

                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    // Reset before filling so a day missing from this reply does not keep an older
                    // value; an entry whose formatted date is empty is skipped.
                    dataFloatArray = new float[8];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        double avgHrStr2 = JSONHelper.getDouble(jsonObject2, "avgHr");
                        String measuredateStr = DateUtils.date(JSONHelper.getLong(jsonObject2, "measureTimestamp", -1L));
                        if (!TextUtils.isEmpty(measuredateStr)) {
                            int dayForWeek = JsonUtil.dayForWeek(measuredateStr);
                            Log.d("WeekdayForWeek", "" + dayForWeek);
                            dataFloatArray[dayForWeek] = (float) avgHrStr2;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        if(!TextUtils.isEmpty(weekHrJson)&&status!=2){
            hrweekday.addValue(dataFloatArray);
            int avg = (int) avgHrDouble;
            tv_avg.setText(avg + " BPM");
            int max = (int) maxHrStr;
            tv_max.setText(max + "");
            tv_min.setText(minHrStr + "");
            if (upMeasureDate != null && !upMeasureDate.equals("") && !upMeasureDate.equals("null")) {
                StringBuffer sb = new StringBuffer(upMeasureDate);
                // Replaces the character at index 10 with a space and keeps the first 16
                // characters for the title.
                sb.replace(10, 11, " ");
                tv_date.setText(sb.substring(0, 16) + "");
            }

            // Scans from the last slot down to index 1 and shows the latest day with a positive
            // average; slot 0 is not checked.
            for(int i=dataFloatArray.length - 1;i>0;i--){
                if(dataFloatArray[i]>0){

                    hrProgress.addValue((int) (dataFloatArray[i]));
                    break;
                }
            }
        }else if(status!=2&&getActivity()!=null){
            // Reached when nothing is cached and status is not 2; a failed request with an empty
            // cache leaves status at 0 and shows the toast.
            Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_getDatafail),Toast.LENGTH_LONG).show();
        }
    }
}
