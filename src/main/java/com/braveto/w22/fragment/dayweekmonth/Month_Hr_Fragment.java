/*
 * Shows one month of heart-rate data. onCreateView inflates the layout and binds the views, then
 * loadData renders the cached JSON at once and starts an HTTP request whose successful,
 * still-attached result replaces the cache and is rendered again. showData parses the summary
 * (average, max, min, last measure time) into fields and the per-day averages into dataFloatArray,
 * then pushes them to the month chart, the text views and the progress bar. A value picked on the
 * month chart is forwarded to the same progress bar. The parsed values live in fields, so a
 * response whose parse is skipped is drawn with the values left from the previous parse.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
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
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.HrMonthView;
import com.braveto.w22.view.HrProgressView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的报告月的心率界面
 */
public class Month_Hr_Fragment extends Fragment {
    private View view;
    private HrProgressView hrProgress;
    private HrMonthView HrMonthView;
    private MyHandler handler;

    /**
     * 这个等有数据的时候显示
     */
    private TextView tv_title_date;
    private TextView tv_avg;
    private TextView tv_max;
    private TextView tv_min;

    /**
     * Indexed by day of month minus one, so day 31 lands in slot 30. The array is cleared before
     * each parsed info list, so only days in the latest response hold values.
     */
    private float[] dataFloatArray = new float[32];

    /**
     * 最大的和最小的
     */
    private String maxHrStr;
    private String minHrStr;
    private double avgHrDouble;
    private String upMeasuredate = "";
    private String hrMonthJson;
    /**
     * Last statusCode read by showData. It starts at 0, so an empty cache goes straight to
     * rendering the default field values.
     */
    private int status;
    private int statusCode = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_month2, container, false);
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        tv_title_date = (TextView) view.findViewById(R.id.tv_hr_month_titledate);
        tv_max = (TextView) view.findViewById(R.id.average_title_tv_month_max2);
        tv_min = (TextView) view.findViewById(R.id.average_title_tv_month_min2);
        tv_avg = (TextView) view.findViewById(R.id.average_title_textmonth_tv2);
        hrProgress = (HrProgressView) view.findViewById(R.id.hrProgress);
        HrMonthView = (HrMonthView) view.findViewById(R.id.HrMonthView);


        /**
         * 选中的值同步显示到进度条
         */
        HrMonthView.setSelectListener(new HrMonthView.OnSelectListener() {
            @Override
            public void onSelect(int value) {
                // Moves the progress bar to the value picked on the chart, the same bar showData
                // seeds with the first day that has data.
                hrProgress.addValue(value);
            }
        });

    }

    /**
     * 联网请求数据之前先读取一次数据
     */
    private void loadData() {
        // The cached copy is drawn before the request returns, so the screen shows the last known
        // month instead of staying empty.
        hrMonthJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_Hr_Month", "");
        showData(hrMonthJson);
        HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findHrDayReportByGrouType.action"),
                new HttpTask.IHTTP() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onResults(HttpServerResponse response) {
                        // The callback can arrive after the fragment is detached; isAdded guards
                        // getActivity and the views against that case.
                        if (!response.hasError() && isAdded()) {
                            hrMonthJson = response.response();
                            // The cache is written before rendering, so the next loadData starts
                            // from this response even if parsing it fails.
                            PrefUtils2MyReport.setString(getActivity(), "MyReport_Hr_Month", hrMonthJson);
                            showData(hrMonthJson);
                        }
                    }
                });
        httpTask.add(HttpUrlRequest.getInstance().getMapMonthly());
        httpTask.exec();
    }

    private void showData(String jsonstr) {
        if (!TextUtils.isEmpty(jsonstr)) {
            try {
                JSONObject jsonObject = JSONHelper.json(jsonstr);
                status = JSONHelper.getInt(jsonObject, "statusCode", -1);
                // A missing statusCode (-1) or status 2 leaves every field untouched. On any
                // exception the failure toast is shown and the views are not refreshed.
                if (status == -1 || status == 2) {

                } else {
                    JSONObject summaryObj = JSONHelper.json(jsonstr, "summaryObj");
                    avgHrDouble = JSONHelper.getDouble(summaryObj, "avgHr");
                    maxHrStr = JSONHelper.getString(summaryObj, "maxHr");
                    minHrStr = JSONHelper.getString(summaryObj, "minHr");
                    //最后刷新数据的日期
                    upMeasuredate = DateUtils.date(JSONHelper.getLong(summaryObj, "measureTimestamp", -1L));
                    JSONArray jsonResults = jsonObject.getJSONArray("info");
                    dataFloatArray = new float[32];
                    for (int i = 0; i < jsonResults.length(); i++) {
                        JSONObject obj = jsonResults.getJSONObject(i);
                        double avgHrStr = JSONHelper.getDouble(obj, "avgHr");
                        String measuredateStr = DateUtils.date(JSONHelper.getLong(obj, "measureTimestamp", -1L));

                        if (!TextUtils.isEmpty(measuredateStr)) {
                            // Characters 8 and 9 of the formatted date are read as the day of
                            // month, which holds for a string that starts yyyy-MM-dd; day 15 goes
                            // to slot 14. A second entry for the same day overwrites the first.
                            String dateStr = measuredateStr.substring(8, 10);
                            int dateInt = Integer.parseInt(dateStr);
                            dataFloatArray[dateInt - 1] = (float) avgHrStr;
                        }
                    }
                }
            } catch (Exception e) {
                // The toast is skipped when the fragment has no activity, because getResources
                // needs an attached fragment.
                if (getActivity() != null) {
                    UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.text_myreport_getDatafail));
                }
                return;
            }
        }


        // Renders unless the cached or server string is null or the status is 2; status -1 still
        // renders the values left from earlier.
        if ((hrMonthJson != null) && (status != 2)) {
            HrMonthView.addValue(dataFloatArray);

            // The cast truncates, so an average of 72.9 is shown as "72 BPM".
            int avgTrue = (int) avgHrDouble;
            tv_avg.setText("" + avgTrue + " BPM");
            tv_max.setText("" + maxHrStr);
            tv_min.setText("" + minHrStr);

            // The character at index 10 is replaced with a space and 16 characters are kept,
            // giving the date plus hours and minutes. The string must hold at least 16 characters.
            if ((upMeasuredate != null) && !upMeasuredate.equals("") && !upMeasuredate.equals("null")) {
                StringBuffer sb = new StringBuffer(upMeasuredate);
                sb.replace(10, 11, " ");
                tv_title_date.setText("" + sb.substring(0, 16));
            }

            // Only the first day with a positive value seeds the progress bar; if no day is
            // positive, the bar is left as it was.
            for (int i = 0; i < dataFloatArray.length; i++) {
                if (dataFloatArray[i] > 0) {
                    hrProgress.addValue((int) dataFloatArray[i]);
                    break;
                }
            }
        } else {
            // Reached only when hrMonthJson is null; status 2 is treated as nothing to show and
            // gets no toast.
            if (status != 2) {
                if(getActivity()!=null)
                {
                    UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.text_myreport_getDatafail));
                }
            }
        }
    }

}
