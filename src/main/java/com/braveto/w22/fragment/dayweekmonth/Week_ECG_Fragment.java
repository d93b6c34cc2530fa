/*
 * Shows a week of ECG results: per-day counts of normal and abnormal readings in ECGWeekView2, the
 * two weekly totals, and the time of the newest reading. onCreateView binds the views, creates the
 * MyHandler and then calls getData, which draws any cached JSON at once and starts a worker thread
 * to fetch the current week. The thread stores the response in ecgJson, posts message 1001 so
 * updateUi runs through the handler, and saves the response to the cache. updateUi reads the
 * status code first, stops on status 2, and otherwise parses counts into the shared arrays and
 * sums before setting the views.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.braveto.w22.view.ECGWeekView2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Week_ECG_Fragment extends Fragment {
    private View view;
    private TextView tv_title_date;
    private ECGWeekView2 ecgWeekView2;
    /**
     * Indexed 0..6 by TimeUtils.dayForWeekUs. Entries are cleared at each parse, like the
     * two sums.
     */
    private int[] abnormalCount = new int[7];
    private int[] normalCount = new int[7];
    private String ecgJson;
    private MyHandler handler;
    private Resources resources;
    private TextView tv_ecg_week_normalcnt;
    private TextView tv_ecg_week_abnormalcnt;
    private int abnormalCountSum = 0;
    private int normalCountSum = 0;
    /**
     * Last statusCode read by paresStatus; a failed parse leaves the previous value in place.
     */
    private int status;
    /**
     * Formatted time of the newest reading; stays null until a response with newestEcg has been
     * parsed.
     */
    private String date = null;
    private Activity context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_ecg_week4, container, false);

        resources = getActivity().getResources();
        // Kept in a field because the worker thread reads it for preferences and the request.
        context = getActivity();

        initView(view);

        // The handler must exist before getData starts the thread that posts to it.
        intiHandler();

        getData();

        return view;
    }

    private void intiHandler() {
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        updateUi();
                        break;
                }
            }
        };
    }

    private void initView(View view) {
        ecgWeekView2 = (ECGWeekView2) view.findViewById(R.id.ECGWeekView2);

        tv_title_date = (TextView) view.findViewById(R.id.tv_ecg_week_titledate);
        tv_ecg_week_normalcnt = (TextView) view.findViewById(R.id.tv_ecg_week_normalcnt);
        tv_ecg_week_abnormalcnt = (TextView) view.findViewById(R.id.tv_ecg_week_abnormalcnt);
    }

    private void getData() {
        ecgJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_Ecg_Week", "");
        // With an empty cache nothing is drawn until the network response arrives.
        if (!("".equals(ecgJson))) {
            updateUi();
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
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        String userId = PrefUtils.getString(context, "User_Info_UserId", "");
        long begingTimestamp = TimeUtils.String2Stamp_Thisweek();
        long endTimestamp = TimeUtils.String2Stamp_Thisweek_end();
        TimeZone timeZone = TimeZone.getDefault();
        long time_zone = timeZone.getRawOffset();
        long time_dst = timeZone.getDSTSavings();

        params.add(new BasicNameValuePair("groupType", "day"));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("begingTimestamp", String.valueOf(begingTimestamp)));
        params.add(new BasicNameValuePair("endTimestamp", String.valueOf(endTimestamp)));
        // Sends raw offset plus DST savings in milliseconds, e.g. 3,600,000 + 3,600,000 gives
        // "7200000"; getDSTSavings returns the zone's DST amount whether or not DST is in effect
        // now, and time_dst carries it separately.
        params.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone + time_dst)));
        params.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));

        String url = "findEcgStatisticsByGroupType.action";
        ecgJson = HttpUrlRequest.getInstance().queryAllFriendsData1(context, params, url);

        if (ecgJson != null) {
            // Message 1001 makes the handler call updateUi with the new ecgJson; the cache is
            // written after posting.
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(context, "MyReport_Ecg_Week", ecgJson);
        }
    }

    //更新UI
    private void updateUi() {
        paresStatus(ecgJson);
        // On status 2 the views keep their previous content.
        if (ecgJson == null || status == 2) {
            return;
        }
        parseJson(ecgJson);

        // Index 10 becomes a space and the first 16 characters are kept, so the formatted time
        // needs at least 16 characters.
        if (date != null) {
            StringBuffer sb = new StringBuffer(date);
            sb.replace(10, 11, " ");
            tv_title_date.setText(sb.substring(0, 16));
        }

        String normalecg = resources.getString(R.string.text_myreport_normalecg);
        String abnormalecg = resources.getString(R.string.text_myreport_abnormalecg);
        // Label text followed by the total in brackets, e.g. a total of 12 gives "(12)".
        tv_ecg_week_normalcnt.setText(normalecg+" (" + normalCountSum + ")");
        tv_ecg_week_abnormalcnt.setText(abnormalecg+" (" + abnormalCountSum + ")");

        // Abnormal counts are passed first.
        ecgWeekView2.addValue(abnormalCount, normalCount);
    }

    //解析返回的数据
    private void parseJson(String ecgJson) {
        if (ecgJson == null || "".equals(ecgJson)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(ecgJson);
            JSONObject newestEcg = object.getJSONObject("newestEcg");
            // The timestamps are multiplied by 1000, so they are treated as seconds and converted
            // to milliseconds.
            long measuredateTimestamp = newestEcg.getLong("measuredateTimestamp") * 1000;
            date = TimeUtils.stamp2String(measuredateTimestamp);
            JSONArray info = object.getJSONArray("info");
            // Reset only after newestEcg and info are read, so a response missing either keeps the
            // previous counts and sums.
            abnormalCountSum = 0;
            normalCountSum = 0;
            Arrays.fill(abnormalCount, 0);
            Arrays.fill(normalCount, 0);
            for (int i = 0; i < info.length(); i++) {
                JSONObject jsonObject = info.getJSONObject(i);
                long measuredateTimestamp3 = jsonObject.getLong("measuredateTimestamp") * 1000;
                String date3 = TimeUtils.stamp2String(measuredateTimestamp3);
                // The first 10 characters of the formatted time are passed to dayForWeekUs.
                String substring = date3.substring(0, 10);
                int day = TimeUtils.dayForWeekUs(substring);
                if (day >= 0 && day < 7) {
                    abnormalCount[day] = jsonObject.getInt("abNormalCount");
                    normalCount[day] = jsonObject.getInt("normalCount");
                    // Sums add every entry while the arrays keep only the last one per day: two
                    // day-3 entries with normal counts 2 and 5 leave normalCount[3] at 5 and
                    // normalCountSum at 7.
                    abnormalCountSum += abnormalCount[day];
                    normalCountSum += normalCount[day];
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void paresStatus(String ecgJson) {
        try {
            JSONObject object = new JSONObject(ecgJson);
            // A response without statusCode throws, and the empty catch keeps the old status.
            int statusCode = object.getInt("statusCode");
            status = statusCode;
        } catch (Exception e) {
        }
    }
}
