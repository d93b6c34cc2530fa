/*
 * Shows one day's heart-rate report: an hourly average curve, the day's average, maximum and
 * minimum, and the measurement time. On creation it first draws the JSON cached in preferences,
 * then requests the report for the endDate argument. If the fragment is still added and no day has
 * been picked, it caches that reply and redraws. loadSelectedData fetches a chosen day instead and
 * sets custom_date, so a late default-day reply is dropped; the chosen day's reply is drawn but
 * never cached. Both paths go through showData, which parses the reply into fields and then pushes
 * them to the views.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.HrDataView;
import com.braveto.w22.view.HrDayView;
import com.braveto.w22.view.HrProgressView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Day_Hr_Fragment extends Fragment {

    private HrProgressView mHrProgressView;

    /**
     * One slot per hour of the day, 0-23, holding that hour's average heart rate; hours without a
     * reading stay 0.
     */
    private float[] dataFloatArray = new float[24];            //心率数据数组初始化

    private HrDayView mHrDayView;
    private TextView tv_date, tv_average_title, tv_average_title_max, tv_average_title_min;

    private String measuredateStr, minHrStr, maxHrStr, ss;
    private double avgHrDouble;
    private MyHandler handler;

    /**
     * statusCode of the last parsed reply. It keeps its old value when parsing fails, and a value
     * of 2 suppresses both drawing and the error toast.
     */
    private int status;
    private String upMeasuredate = "";
    private HrDataView mHrDataView;

    private String hrJsonStr;
    private View view;

    private long endDate = -1;
    /** Set once a day is picked; a late reply for the default day is then dropped. */
    private boolean custom_date;

    private int statusCode = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_myreport_hr_day2, container, false);

        // End date supplied by the host; loadData sends it as the request parameters built by
        // getMapForEndDate.
        endDate = getArguments().getLong("endDate");

        initView(view);

        // Must follow initView, because showData writes into the bound views.
        loadData();

        return view;
    }

    private void initView(View view) {
        mHrDayView = (HrDayView) view
                .findViewById(R.id.hrdayview);
        mHrProgressView = (HrProgressView) view
                .findViewById(R.id.hrProgress);
        tv_date = (TextView) view
                .findViewById(R.id.tv_childenhr_itemtitledate);
        tv_average_title = (TextView) view
                .findViewById(R.id.average_title_text_tv2);
        tv_average_title_max = (TextView) view
                .findViewById(R.id.average_title_tv_max2);
        tv_average_title_min = (TextView) view
                .findViewById(R.id.average_title_tv_min2);
        tv_date.setTypeface(MyApplication.sRegular);
        tv_average_title.setTypeface(MyApplication.sBold);
        tv_average_title_max.setTypeface(MyApplication.sBold);
        tv_average_title_min.setTypeface(MyApplication.sBold);

        TextView average_title_tv = (TextView) view
                .findViewById(R.id.average_title_tv);
        average_title_tv.setTypeface(MyApplication.sRegular);
        TextView average_title_tv_max = (TextView) view
                .findViewById(R.id.average_title_tv_max);
        average_title_tv_max.setTypeface(MyApplication.sRegular);
        TextView hr_day_min = (TextView) view
                .findViewById(R.id.hr_day_min);
        hr_day_min.setTypeface(MyApplication.sRegular);
        TextView hr_day_uint_1 = (TextView) view
                .findViewById(R.id.hr_day_uint_1);
        hr_day_uint_1.setTypeface(MyApplication.sBold);
        TextView hr_day_uint_2 = (TextView) view
                .findViewById(R.id.hr_day_uint_2);
        hr_day_uint_2.setTypeface(MyApplication.sBold);


        //心率日视图选择准星监听，
        mHrDayView.setSelectListener(
                new HrDayView.OnSelectListener() {
                    @Override
                    public void onSelect(int value) {
                        mHrProgressView.addValue(value);
                    }
                });
    }

    private void loadData() {
        //读取缓存数据
        hrJsonStr = PrefUtils2MyReport.getString(getActivity(), "MyReport_Hr_Day", "");
        showData(hrJsonStr);

        HttpTask taskHr = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action"),
                new HttpTask.IHTTP() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onResults(HttpServerResponse hrJson) {
                        if (!hrJson.hasError()) {
                            // isAdded guards getActivity and the views after detachment.
                            // custom_date drops this default-day reply once another day has been
                            // picked, so it can overwrite neither that day's chart nor the cache.
                            if (isAdded() && !custom_date) {
                                hrJsonStr = hrJson.response();
                                //缓存
                                PrefUtils2MyReport.setString(getActivity(), "MyReport_Hr_Day", hrJsonStr);
                                showData(hrJsonStr);
                            }
                        }
                    }
                });
        taskHr.add(HttpUrlRequest.getInstance().getMapForEndDate(endDate));
        taskHr.exec();
    }

    private void showData(String hrJsonStr) {
        showData(hrJsonStr, 0);
    }

    /**
     * startDate is 0 for default-day data; a non-zero value is the picked day in milliseconds and
     * replaces the title time. Fields are refilled only when statusCode is present and not 2;
     * otherwise the previous values stay and are drawn again.
     */
    private void showData(String hrJsonStr, long startDate) {
        if (!TextUtils.isEmpty(hrJsonStr)) {
            try {
                JSONObject jsonObject = JSONHelper.json(hrJsonStr);
                status = JSONHelper.getInt(jsonObject, "statusCode", -1);
                if (status != -1 && status != 2) {
                    JSONObject summaryObj = JSONHelper.json(hrJsonStr, "summaryObj");
                    avgHrDouble = JSONHelper.getDouble(summaryObj, "avgHr");
                    maxHrStr = JSONHelper.getString(summaryObj, "maxHr");
                    minHrStr = JSONHelper.getString(summaryObj, "minHr");
                    long upMeasuredateStamp = JSONHelper.getLong(summaryObj, "measureTimestamp", -1L);
                    upMeasuredate = DateUtils.date(upMeasuredateStamp);

                    JSONArray infoArray = jsonObject.getJSONArray("info");            //拼接心率视图动态曲线数据
                    // Reset before filling, so hours missing from this reply do not keep values
                    // from the previous parse.
                    dataFloatArray = new float[24];
                    for (int i = 0; i < infoArray.length(); i++) {
                        JSONObject info = infoArray.getJSONObject(i);
                        double avgHrStr2 = JSONHelper.getDouble(info, "avgHr");
                        long measuredateTimestamp = JSONHelper.getLong(info, "measureTimestamp", -1L);
                        measuredateStr = DateUtils.date(measuredateTimestamp);
                        if (!TextUtils.isEmpty(measuredateStr)) {
                            // The hour is read from characters 11-12 of the formatted time. For
                            // example, an entry whose time has 14 there and whose avgHr is 72.6
                            // puts 72.6f in slot 14. When two entries fall in the same hour, the
                            // later one wins.
                            String hourStr = measuredateStr.substring(11, 13);
                            int hourInt = Integer.parseInt(hourStr);
                            dataFloatArray[hourInt] = (float) avgHrStr2;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (startDate != 0) {
            // Divided by 1000 to match the unit in which measureTimestamp is passed to
            // DateUtils.date above.
            upMeasuredate = DateUtils.date(startDate / 1000);
        }
        if (hrJsonStr != null && status != 2) {
            mHrDayView.addValue(dataFloatArray);

            int avgHr;
            // A null maxHrStr is treated as no summary, so the average is shown as 0.
            if(maxHrStr == null){

                avgHr = 0;
            }else{
                avgHr = (int) avgHrDouble;
            }
            tv_average_title.setText(avgHr + " BPM");
            tv_average_title_max.setText(maxHrStr + "");
            tv_average_title_min.setText(minHrStr + "");

            if (upMeasuredate != null && !upMeasuredate.equals("") && !upMeasuredate.equals("null")) {
                StringBuffer sb = new StringBuffer(upMeasuredate);
                // Replaces the character at index 10 with a space, then keeps the first 16
                // characters for the title; shorter strings would throw here.
                sb.replace(10, 11, " ");
                tv_date.setText(sb.substring(0, 16) + "");
            }

            // Scans from hour 23 downward. Each empty slot passed sends 0, and the first non-zero
            // slot sends its value and stops, so the progress view ends on the latest hour with
            // data. For example, data only in slot 9 gives fourteen calls with 0 (hours 23 to 10),
            // then the slot-9 value. Slot 0 is never checked.
            for (int j = dataFloatArray.length - 1; j > 0; j--) {  //自动加载到有数据的那个点
                if (dataFloatArray[j] > 0) {
                    mHrProgressView.addValue((int) (dataFloatArray[j]));
                    break;
                } else {
                    mHrProgressView.addValue(0);
                }
            }

        } else {
            // A null reply with any status other than 2 shows the load-failure toast, but only
            // while the fragment is attached to an activity.
            if (status != 2) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_getDatafail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests the day starting at startDate (milliseconds) through getMapDaily. custom_date is
     * set first, so any default-day reply still in flight is ignored. This reply is drawn but
     * never written to the cache.
     */
    public void loadSelectedData(final long startDate) {
        custom_date = true;
        final String url;
        url = HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action");

        HttpTask task = new HttpTask(url, new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onResults(HttpServerResponse result) {
                if (!result.hasError()) {
                    if (isAdded()) {
                        hrJsonStr = result.response();
                        showData(hrJsonStr, startDate);
                    }
                }
            }
        });
        task.add(HttpUrlRequest.getInstance().getMapDaily(startDate));
        task.exec();
    }

}
