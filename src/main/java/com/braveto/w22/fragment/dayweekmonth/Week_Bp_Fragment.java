/*
 * Shows one week of blood-pressure readings: a line chart of the daily values, the week's minimum
 * and maximum figures, the summary time, and a BPSquare block. onCreateView binds the views, then
 * loadData draws the last cached response at once and starts an HttpTask whose successful result
 * replaces the cache and is drawn again through showData. Parsing and drawing communicate only
 * through shared fields (the two per-day arrays, the four min/max strings and upDate), so a parse
 * must finish before the views are set. A second path (getData, getDataFromNet2Show, upDateUi,
 * paresJson) fetches on a worker thread, posts back through a MyHandler and parses a different
 * JSON layout into the same fields.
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
import com.braveto.w22.view.BPSquare;
import com.braveto.w22.view.BpWeekView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class Week_Bp_Fragment extends Fragment {
    private View view;
    /**
     * Indexed by JsonUtil.dayForWeek, 0..6. showData clears them before each parse; in paresJson
     * days with no entry keep whatever value they held before, which starts as 0.
     */
    private float[] dataUp = new float[7];
    /**
     * Second number of each measureData pair, per day, with the same indexing and clearing as
     * dataUp.
     */
    private float[] dataDwon = new float[7];

    private TextView tv_title_date, tv_up_big_min, tv_up_little_min, tv_up_big_max, tv_up_little_max;

    /**
     * The four summary values as text; the summary views and BPSquare are only set when all four
     * are non-null, non-empty and not "0".
     */
    private String upDataStrMaxSys = "";
    private String upDataStrMaxDia = "";
    private String upDataStrMinSys = "";
    private String upDataStrMinDia = "";
    /**
     * upDate is the summary measure time shown in the title; date is scratch space for the entry
     * being parsed.
     */
    private String upDate, date;
    private BpWeekView BpWeekView;
    private BPSquare BPSquare;
    private String measureDataStr;
    private String week_bp_json;
    /**
     * Only created in getData; getDataFromNet2Show posts message 1001 to it from the worker
     * thread.
     */
    private MyHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_bp_week2, container, false);

        // Views must be bound before loadData, because showData writes to them synchronously.
        initView(view);

        loadData();
        return view;
    }

    private void initView(View view) {
        //顶部的日期
        tv_title_date = (TextView) view.findViewById(R.id.tv_bp_week_title_date);
        //收缩压和舒张压的最小值，最大值
        tv_up_big_min = (TextView) view.findViewById(R.id.bp_up_big_tv_min_week);
        tv_up_little_min = (TextView) view.findViewById(R.id.bp_up_little_tv_min_week);
        tv_up_big_max = (TextView) view.findViewById(R.id.bp_up_big_tv_max_week);
        tv_up_little_max = (TextView) view.findViewById(R.id.bp_up_little_tv_max_week);
        //折线图
        BpWeekView = (BpWeekView) view.findViewById(R.id.BpWeekView);
        //小方块
        BPSquare = (BPSquare) view.findViewById(R.id.BPSquare);
    }

    private void loadData() {
        // Same cache key as the getData path; the default "" makes showData skip parsing but still
        // hand the current arrays to the chart.
        week_bp_json = PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Week", "");

        // The cached response is drawn first so the screen has content while the request runs.
        showData(week_bp_json);

        HttpTask task = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action"), new HttpTask.IHTTP() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onResults(HttpServerResponse result) {
                // isAdded guards getActivity and the views once the fragment is detached; an error
                // response leaves the cached display and cache untouched.
                if (!result.hasError() && isAdded()) {
                    week_bp_json = result.response();
                    PrefUtils2MyReport.setString(getActivity(), "MyReport_BP_Week", week_bp_json);

                    showData(week_bp_json);
                }
            }
        });

        // Parameters are added before exec starts the request.
        task.add(HttpUrlRequest.getInstance().getMapWeekly());

        task.exec();
    }

    private void showData(String week_bp_json) {
        // An empty string skips parsing, but the drawing step below still runs with whatever the
        // fields hold.
        if (!TextUtils.isEmpty(week_bp_json)) {
            try {
                JSONObject json = JSONHelper.json(week_bp_json);
                int statusCode = JSONHelper.getInt(json, "statusCode", -1);
                // Only statusCode 1 is parsed; any other code, or -1 when the key is absent,
                // leaves every field as it was.
                if (statusCode == 1) {
                    // summaryObj supplies the summary timestamp and the four min/max values; info
                    // below holds the per-day entries.
                    JSONObject map = JSONHelper.json(week_bp_json, "summaryObj");
                    upDate = DateUtils.date(JSONHelper.getLong(map, "measureTimestamp", -1L));
                    JSONArray info = json.getJSONArray("info");
                    // Cleared before filling so days missing from this response chart as 0 rather
                    // than keeping values from the cached response.
                    Arrays.fill(dataUp, 0f);
                    Arrays.fill(dataDwon, 0f);
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject jsonObject = info.getJSONObject(i);
                        measureDataStr = JSONHelper.getString(jsonObject, "measureData");
                        long timestampCurrent = JSONHelper.getLong(jsonObject, "measureTimestamp", -1L);
                        date = DateUtils.date(timestampCurrent);
                        // For example "135/85" sets dataUp[day] to 135 and dataDwon[day] to 85; a
                        // later entry for the same day overwrites an earlier one.
                        String[] split = measureDataStr.split("/");
                        int dayForWeek = JsonUtil.dayForWeek(date);
                        // Only writes when dayForWeek is 0..6, so any other result drops the
                        // entry.
                        for (int j = 0; j < dataUp.length; j++) {
                            if (dayForWeek == j) {
                                dataUp[j] = Float.parseFloat(split[0]);
                                dataDwon[j] = Float.parseFloat(split[1]);
                            }
                        }
                    }
                    upDataStrMaxSys = JSONHelper.getString(map, "maxHighbp");
                    upDataStrMaxDia = JSONHelper.getString(map, "maxLowbp");
                    upDataStrMinSys = JSONHelper.getString(map, "minHighbp");
                    upDataStrMinDia = JSONHelper.getString(map, "minLowbp");

                    // If any one value reads "null", all four are cleared so the summary is not
                    // drawn from a mix of values.
                    boolean b = upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null") || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null");
                    if (b) {
                        upDataStrMaxSys = null;
                        upDataStrMaxDia = null;
                        upDataStrMinSys = null;
                        upDataStrMinDia = null;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Selects the animated BPSquare update below; addDataStatic is the non-animated
        // alternative.
        boolean b = true;
        if (week_bp_json != null) {
            // The chart is updated even when the summary below is skipped; diastolic values go
            // first.
            BpWeekView.addValue(dataDwon, dataUp);
            boolean isAllowDraw = upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null
                    && !("".equals(upDataStrMaxSys)) && !("".equals(upDataStrMaxDia)) && !("".equals(upDataStrMinSys)) && !("".equals(upDataStrMinDia))
                    && !("0".equals(upDataStrMaxSys)) && !("0".equals(upDataStrMaxDia)) && !("0".equals(upDataStrMinSys)) && !("0".equals(upDataStrMinDia));
            if (isAllowDraw) {
                if (upDate != null) {
                    // Replaces the character at index 10 with a space and keeps the first 16
                    // characters, so upDate needs at least 16 characters.
                    StringBuffer sb = new StringBuffer(upDate);
                    sb.replace(10, 11, " ");
                    tv_title_date.setText(sb.substring(0, 16) + "");
                }
                tv_up_big_min.setText(upDataStrMinSys);
                tv_up_little_min.setText(upDataStrMinDia);
                tv_up_big_max.setText(upDataStrMaxSys);
                tv_up_little_max.setText(upDataStrMaxDia);
                if (b) {
                    // Argument order is max diastolic, max systolic, min diastolic, min systolic.
                    BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                } else {
                    BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                }
            }
        }
    }

    private void getData() {
        // Created before the worker thread starts so the thread has a handler to post 1001 to;
        // handleMessage runs on the handler's thread.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        upDateUi(true);
                        break;
                }
            }
        };

        week_bp_json = PrefUtils2MyReport.getString(getActivity(), "MyReport_BP_Week", "");
        // A cached response is drawn without animation (false); the network result arrives through
        // 1001 and is drawn with animation (true).
        if (!("".equals(week_bp_json))) {
            upDateUi(false);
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
        // Runs on the worker thread and writes the shared week_bp_json field that upDateUi reads
        // once message 1001 is handled.
        week_bp_json = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(), "", "0", "findBpWeekMyreport.do");

        if (week_bp_json != null) {
            // The message is posted before the response is saved to the cache.
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(), "MyReport_BP_Week", week_bp_json);
        }
    }

    private void upDateUi(boolean b) {
        if (week_bp_json != null) {
            paresJson(week_bp_json);
            // Same drawing rules as in showData, but fed by paresJson's layout.
            BpWeekView.addValue(dataDwon, dataUp);
            boolean isAllowDraw = upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null
                    && !("".equals(upDataStrMaxSys)) && !("".equals(upDataStrMaxDia)) && !("".equals(upDataStrMinSys)) && !("".equals(upDataStrMinDia))
                    && !("0".equals(upDataStrMaxSys)) && !("0".equals(upDataStrMaxDia)) && !("0".equals(upDataStrMinSys)) && !("0".equals(upDataStrMinDia));
            if (isAllowDraw) {
                if (upDate != null) {
                    StringBuffer sb = new StringBuffer(upDate);
                    sb.replace(10, 11, " ");
                    tv_title_date.setText(sb.substring(0, 16) + "");
                }
                tv_up_big_min.setText(upDataStrMinSys);
                tv_up_little_min.setText(upDataStrMinDia);
                tv_up_big_max.setText(upDataStrMaxSys);
                tv_up_little_max.setText(upDataStrMaxDia);
                if (b) {
                    BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                } else {
                    BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                }
            }
        }
    }

    private void paresJson(String week_bp_json) {
        try {
            JSONObject json = new JSONObject(week_bp_json);
            // This layout uses a "measuredate" string, a "date" string per entry and a minMaxBp
            // object with camel-case keys such as "maxHighBp".
            upDate = json.getString("measuredate");

            JSONArray info = json.getJSONArray("info");
            for (int i = 0; i < info.length(); i++) {
                JSONObject jsonObject = info.getJSONObject(i);
                measureDataStr = jsonObject.getString("measureData");
                date = jsonObject.getString("date");
                String[] split = measureDataStr.split("/");
                int dayForWeek = JsonUtil.dayForWeek(date);
                for (int j = 0; j < dataUp.length; j++) {
                    if (dayForWeek == j) {
                        dataUp[j] = Float.parseFloat(split[0]);
                        dataDwon[j] = Float.parseFloat(split[1]);
                    }
                }
            }
            JSONObject minMaxBp = json.getJSONObject("minMaxBp");
            upDataStrMaxSys = minMaxBp.getString("maxHighBp");
            upDataStrMaxDia = minMaxBp.getString("maxLowBp");
            upDataStrMinSys = minMaxBp.getString("minHighBp");
            upDataStrMinDia = minMaxBp.getString("minLowBp");

            boolean b = upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null") || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null");
            if (b) {
                upDataStrMaxSys = null;
                upDataStrMaxDia = null;
                upDataStrMinSys = null;
                upDataStrMinDia = null;
            }

        } catch (Exception e) {
            // Fields set before the failing read keep their new values; the rest keep their old
            // ones.
            e.printStackTrace();
        }
    }
}
