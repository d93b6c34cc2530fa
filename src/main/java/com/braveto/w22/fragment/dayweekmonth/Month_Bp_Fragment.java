/*
 * Shows a month of blood-pressure readings: a 31-day chart of the two numbers of each "a/b"
 * reading, a square plot of the month's extremes, and labels for those four extremes and the
 * latest reading time. On creation it draws the JSON cached under a preferences key. It then
 * requests monthly statistics, and if the response has no error and the fragment is still
 * attached, it caches and redraws it through showData. A second route, getData, fetches another
 * response shape on a worker thread and posts message 1001 to a handler; upDateUi then parses that
 * shape with paresJson before drawing. Both drawing methods share the arrays and summary strings
 * held in fields.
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
import com.braveto.w22.view.BPSquare;
import com.braveto.w22.view.BpMonthView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Month_Bp_Fragment extends Fragment {
    private MyHandler handler;
    /**
     * Latest raw month JSON, taken from the cache or the last successful fetch. On the getData
     * route it is written on the worker thread.
     */
    private String week_bp_json;

    /**
     * Scratch fields overwritten for each info entry during parsing.
     */
    private String measureDataStr;
    private String date;
    /**
     * dataUp holds the first number of each "a/b" reading and dataDwon the second. Both are
     * indexed by day - 1 across 31 slots. Days absent from a response parsed in showData are 0.
     */
    private float[] dataUp = new float[31];
    private float[] dataDwon = new float[31];
    /**
     * The four extremes, kept as text. Starting at "" keeps the labels and the square untouched
     * until a parse fills all four. Once every check passes, each must parse as a float.
     */
    private String upDataStrMaxSys = "";
    private String upDataStrMaxDia = "";
    private String upDataStrMinSys = "";
    private String upDataStrMinDia = "";

    private BPSquare BPSquare;// 血压方格图
    private BpMonthView BpMonthView;// 血压月报表
    private TextView tv_up_big_min;
    private TextView tv_up_little_min;
    private TextView tv_up_big_max;
    private TextView tv_up_little_max;
    private TextView tv_title_date;

    private View view;
    private String upDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_bp_month2, container, false);
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        tv_title_date = (TextView) view.findViewById(R.id.tv_bp_month_titledate);
        tv_up_big_min = (TextView) view.findViewById(R.id.bp_up_big_tv_min_month);
        tv_up_little_min = (TextView) view.findViewById(R.id.bp_up_little_tv_min_month);
        tv_up_big_max = (TextView) view.findViewById(R.id.bp_up_big_tv_max_month);
        tv_up_little_max = (TextView) view.findViewById(R.id.bp_up_little_tv_max_month);
        BpMonthView = (BpMonthView) view.findViewById(R.id.BpMonthView);
        BPSquare = (BPSquare) view.findViewById(R.id.BPSquare);
    }

    private void loadData() {
        // Drawing the cache first gives the screen content before the request returns.
        week_bp_json = PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Month", "");
        showData(week_bp_json);

        HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action"), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse response) {
                // isAdded guards getActivity and the views, because the response may arrive after
                // the fragment has been detached.
                if (!response.hasError() && isAdded()) {
                    week_bp_json = response.response();
                    PrefUtils2MyReport.setString(getActivity(), "MyReport_BP_Month", week_bp_json);
                    showData(week_bp_json);
                }
            }
        });
        httpTask.add(HttpUrlRequest.getInstance().getMapMonthly());
        httpTask.exec();
    }

    private void showData(String hrJsonStr) {
        if (!TextUtils.isEmpty(hrJsonStr)) {
            try {
                JSONObject jsonObject = JSONHelper.json(hrJsonStr);
                // Only status code 1 is parsed. Any other status, or a missing key (default -1),
                // leaves every field as it was, and the old values are redrawn.
                if (JSONHelper.getInt(jsonObject, "statusCode", -1) == 1) {
                    JSONObject jsonObject1 = JSONHelper.json(hrJsonStr, "summaryObj");
                    upDate = DateUtils.date(JSONHelper.getLong(jsonObject1, "measureTimestamp", -1));

                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    // Cleared in place rather than reallocated, so the same array objects are
                    // passed to BpMonthView on every draw.
                    Arrays.fill(dataUp, 0f);
                    Arrays.fill(dataDwon, 0f);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        measureDataStr = JSONHelper.getString(jsonObject2, "measureData");
                        date = DateUtils.date(JSONHelper.getLong(jsonObject2, "measureTimestamp", -1));
                        // Each measureData is split on "/". For example, "130/85" on day 05 puts
                        // 130 in dataUp[4] and 85 in dataDwon[4]. A reading without "/" or a day
                        // outside 1–31 throws, and the catch then skips the remaining entries and
                        // the summary values read after the loop.
                        String[] split = measureDataStr.split("/");
                        String dateStr = date.substring(8, 10);

                        int dateInt = Integer.parseInt(dateStr) - 1;
                        dataUp[dateInt] = Float.parseFloat(split[0]);
                        dataDwon[dateInt] = Float.parseFloat(split[1]);
                    }

                    upDataStrMaxSys = JSONHelper.getString(jsonObject1, "maxHighbp");
                    upDataStrMaxDia = JSONHelper.getString(jsonObject1, "maxLowbp");
                    upDataStrMinSys = JSONHelper.getString(jsonObject1, "minHighbp");
                    upDataStrMinDia = JSONHelper.getString(jsonObject1, "minLowbp");

                    // If any of the four is the text "null", all four are cleared, so the labels
                    // and the square update only when the whole set is present.
                    if (upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null")
                            || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")) {
                        upDataStrMaxSys = null;
                        upDataStrMaxDia = null;
                        upDataStrMinSys = null;
                        upDataStrMinDia = null;
                    }
                }
            } catch (Exception e) { }
        }

        // enable stays false here, so showData always draws the square with addDataStatic.
        boolean enable = false;
        if (hrJsonStr != null) {
            // Only null skips this; an empty string still redraws the current arrays. The second
            // numbers are passed first.
            BpMonthView.addValue(dataDwon, dataUp);
            if (upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null) {
                if (!"".equals(upDataStrMaxSys) && !"".equals(upDataStrMaxDia) && !"".equals(upDataStrMinSys) && !"".equals(upDataStrMinDia)) {
                    // "0" counts as missing as well, alongside null and "".
                    if (!"0".equals(upDataStrMaxSys) && !"0".equals(upDataStrMaxDia) && !"0".equals(upDataStrMinSys) && !"0".equals(upDataStrMinDia)) {
                        if (upDate != null) {
                            StringBuffer sb = new StringBuffer(upDate);
                            // upDate needs at least 16 characters: index 10 becomes a space and
                            // the first 16 are shown.
                            sb.replace(10, 11, " ");
                            tv_title_date.setText("" + sb.substring(0, 16));
                        }

                        tv_up_big_min.setText(upDataStrMinSys);
                        tv_up_little_min.setText(upDataStrMinDia);
                        tv_up_big_max.setText(upDataStrMaxSys);
                        tv_up_little_max.setText(upDataStrMaxDia);

                        if (enable) {
                            // Argument order is max second number, max first number, min second
                            // number, min first number.
                            BPSquare.addDataAnimon(
                                    Float.parseFloat(upDataStrMaxDia),
                                    Float.parseFloat(upDataStrMaxSys),
                                    Float.parseFloat(upDataStrMinDia),
                                    Float.parseFloat(upDataStrMinSys));
                        } else {
                            BPSquare.addDataStatic(
                                    Float.parseFloat(upDataStrMaxDia),
                                    Float.parseFloat(upDataStrMaxSys),
                                    Float.parseFloat(upDataStrMinDia),
                                    Float.parseFloat(upDataStrMinSys));
                        }
                    }
                }
            }
        }
    }

    private void getData() {
        // Created before the worker thread starts, because getDataFromNet2Show posts 1001 to it.
        // That message redraws with enable true, animating the square, while the cached draw just
        // below uses false.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:// 更新布局
                        upDateUi(true);
                        break;
                }
            }
        };

        week_bp_json = PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Month", "");
        if (!"".equals(week_bp_json)) {
            upDateUi(false);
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
        // Uses a different endpoint and response shape from loadData, but writes the same cache
        // key, "MyReport_BP_Month".
        week_bp_json = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", "0", "findBpMonthMyreport.do");
        if (week_bp_json != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_BP_Month", week_bp_json);
        }
    }

    private void upDateUi(boolean enable) {
        if (week_bp_json != null) {
            paresJson(week_bp_json);
            BpMonthView.addValue(dataDwon, dataUp);
            if (upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null) {
                if (!"".equals(upDataStrMaxSys) && !"".equals(upDataStrMaxDia) && !"".equals(upDataStrMinSys) && !"".equals(upDataStrMinDia)) {
                    if (!"0".equals(upDataStrMaxSys) && !"0".equals(upDataStrMaxDia) && !"0".equals(upDataStrMinSys) && !"0".equals(upDataStrMinDia)) {
                        if (upDate != null) {
                            StringBuffer sb = new StringBuffer(upDate);
                            sb.replace(10, 11, " ");
                            tv_title_date.setText("" + sb.substring(0, 16));
                        }
                        tv_up_big_min.setText(upDataStrMinSys);
                        tv_up_little_min.setText(upDataStrMinDia);
                        tv_up_big_max.setText(upDataStrMaxSys);
                        tv_up_little_max.setText(upDataStrMaxDia);
                        if (enable) {
                            BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys),
                                    Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                        } else {
                            BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys),
                                    Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads a different shape: measuredate, info entries with measureData and date, and a minMaxBp
     * object with camel-case keys. The arrays are not cleared first, so days missing from this
     * response keep earlier values.
     */
    private void paresJson(String week_bp_json) {
        try {
            JSONObject jsonObject = new JSONObject(week_bp_json);
            upDate = jsonObject.getString("measuredate");

            JSONArray jsonArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                measureDataStr = jsonObject2.getString("measureData");
                date = jsonObject2.getString("date");
                String[] split = measureDataStr.split("/");
                String dateStr = date.substring(8, 10);

                int dateInt = Integer.parseInt(dateStr) - 1;
                dataUp[dateInt] = Float.parseFloat(split[0]);
                dataDwon[dateInt] = Float.parseFloat(split[1]);
            }

            // Read after the loop, so a failed entry or a missing minMaxBp or key keeps the
            // previous extremes while the arrays may already be partly updated.
            JSONObject jsonObject3 = jsonObject.getJSONObject("minMaxBp");
            upDataStrMaxSys = jsonObject3.getString("maxHighBp");
            upDataStrMaxDia = jsonObject3.getString("maxLowBp");
            upDataStrMinSys = jsonObject3.getString("minHighBp");
            upDataStrMinDia = jsonObject3.getString("minLowBp");

            if (upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null")
                    || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")) {
                upDataStrMaxSys = null;
                upDataStrMaxDia = null;
                upDataStrMinSys = null;
                upDataStrMinDia = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
