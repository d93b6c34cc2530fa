/*
 * Shows one day's HRV mood and fatigue: a gauge for the newest reading of each, plus hourly charts
 * of the dominant level. A background thread requests the mood statistics and then the fatigue
 * statistics for one day, stores each reply in a field, and posts message 1001 for every non-null
 * reply. The handler runs upDateUi, which parses both stored replies, rebuilds per-hour counts,
 * reduces each hour to one level and pushes everything to the views. loadSelectedData repeats the
 * fetch for a chosen day and sets custom_date, which drops later default-day replies and switches
 * the title to the chosen time. Only default-day replies are cached in preferences.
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
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.HrvDayView;
import com.braveto.w22.view.HrvGraphFatigueView;
import com.braveto.w22.view.HrvGraphMoodView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Day_Hrv_Fragment extends Fragment {

    private static final String TAG = Day_Hrv_Fragment.class.toString();

    /**
     * Per-hour counts for each category, indexed 0-23. They are added to with += and reset at
     * the start of every parse.
     */
    private int[] fatigueNormal = new int[24];
    private int[] fatigueTired = new int[24];
    private int[] fatigueVeryTired = new int[24];

    private int[] moodCalm = new int[24];
    private int[] moodExcitement = new int[24];
    private int[] moodLow = new int[24];

    /**
     * Winning level for each hour, as chosen by sortLevel or sortLevelMood; 0 means that hour had
     * no counts.
     */
    private float[] fatigueTrueData = new float[24];
    private float[] moodTrueData = new float[24];

    /**
     * Only ever reallocated, never written, so these stay all zero; they are passed as the second
     * series to the day charts.
     */
    private float[] emptyEnergyData = new float[24];
    private float[] emptyMoodTrueData = new float[24];

    /**
     * Gauge values taken from the newest reading: 25, 50 or 75, or left unchanged when the label
     * is not recognised.
     */
    private int upFatigue = 0;
    private int upMood = 0;

    private TextView tv_titleDate;

    private String upDateStrMood = "", upDateStrFatigue = "";

    private String upDataM = null;

    private HrvDayView hrvDayView_energy, hrvDayView_mood;

    private HrvGraphFatigueView hrvDayFatigue;

    private HrvGraphMoodView hrvDayMood;

    private View view;

    /**
     * statusCode of the last reply parsed by paresStatus, shared by the mood and fatigue checks in
     * upDateUi; a failed parse leaves it unchanged.
     */
    private int status = -1;
    private MyHandler handler;

    /**
     * Day being reported: set from endDate on creation and to the picked time by loadSelectedData.
     */
    Date dateObj = new Date();
    /**
     * Set by loadSelectedData. The fetch thread checks it to drop default-day replies, and the
     * parsers check it to choose the title time.
     */
    boolean custom_date;
    /**
     * Latest raw replies, written by the fetch thread and read by upDateUi after message 1001.
     */
    private String hrvDayJsonMood, hrvDayJsonFatigue;

    private long endDate = -1;

    //自定义静态数据结构
    private static class StructHrv {
        int level;
        Integer count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_myreport_hrv_day2, container, false);

        Bundle bundle = getArguments();
        // With no arguments, getLong returns 0, so dateObj lands on the epoch day.
        if (bundle == null) bundle = new Bundle();
        endDate = bundle.getLong("endDate");
        dateObj = new Date();
        dateObj.setTime(endDate);

        initView(view);

        getData();

        return view;
    }

    private void initView(View view) {
        hrvDayView_energy = (HrvDayView) view
                .findViewById(R.id.hrvDayView_energy);
        hrvDayView_mood = (HrvDayView) view
                .findViewById(R.id.hrvDayView_mood);
        hrvDayFatigue = (HrvGraphFatigueView) view
                .findViewById(R.id.hrvDayFatigue);
        // Gauges start from upFatigue and upMood, both 0 before any data; the remaining arguments
        // are the same fixed values upDateUi passes later.
        hrvDayFatigue.setData(upFatigue, 2, 20,
                4, 20,
                5, 16);

        hrvDayMood = (HrvGraphMoodView) view
                .findViewById(R.id.hrvDayMood);
        hrvDayMood.addValue(upMood, 2, 12,
                8, 5,
                10, 2,
                2, 2);

        tv_titleDate = (TextView) view
                .findViewById(R.id.tv_hrvday_titledate);
    }

    private void getData() {
        // Message 1001 triggers a full upDateUi, so the views are redrawn once for each reply that
        // arrives.
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        upDateUi(true);
                        break;

                    default:
                        break;
                }
            }
        };

        // The requests block, so they run on their own thread; mood is fetched first, then
        // fatigue.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                getDataFromNet2Show();
            }
        });
        thread.start();
    }

    private void getDataFromNet2Show() {
        getDataFromNet2Show(0);
    }

    /**
     * A givenTimestamp of 0 means the default day, starting at the start of dateObj's day. The end
     * is the end of the same day.
     */
    private void getDataFromNet2Show(long givenTimestamp) {
        Activity activity = getActivity();
        List<NameValuePair> params = new ArrayList<>();
        String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
        long begingTimestamp;
        // The default day begins at whatever TimeUtils.String2DateStart returns for dateObj. A
        // picked day begins at the given milliseconds divided by 1000, with no rounding to
        // midnight.
        if(givenTimestamp == 0){
            begingTimestamp = TimeUtils.String2DateStart(dateObj);
        }else{
            begingTimestamp = givenTimestamp / 1000;
        }
        long endTimestamp = TimeUtils.String2DateEnd(givenTimestamp == 0 ? dateObj : new Date(givenTimestamp));
        TimeZone defaultTZ = java.util.TimeZone.getDefault();
        // Raw offset in milliseconds, excluding daylight saving; time_dst is always sent as 0.
        long time_zone = defaultTZ.getRawOffset();
        long time_dst = 0;

        params.add(new BasicNameValuePair("groupType", "hour"));
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("begingTimestamp", String.valueOf(begingTimestamp)));
        params.add(new BasicNameValuePair("endTimestamp", String.valueOf(endTimestamp)));
        params.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone)));
        params.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));

        String moodJson = HttpUrlRequest.getInstance().queryAllFriendsData1(activity, params, "findMoodStatisticsByGroupType.action");                    //获取返回Json数据
        // Under the lock, a default-day reply that arrives after a day was picked is discarded and
        // the method returns. Neither that reply nor the fatigue request then touches the picked
        // day's data.
        synchronized (this) {
            if (givenTimestamp == 0 && custom_date) return;
            hrvDayJsonMood = moodJson;
        }
        if(moodJson != null){
            // Sent once for each non-null reply, so upDateUi can run twice per fetch; on the first
            // run the fatigue field may still hold the previous reply.
            handler.sendEmptyMessage(1001);
            if(givenTimestamp == 0)    // 仅缓存默认日期的数据
                PrefUtils2MyReport.setString(activity, "MyReport_Mood_CACHE_DAY", moodJson);
        }

        // Uses the same parameters, so both series cover the same time span.
        String fatigueJson = HttpUrlRequest.getInstance().queryAllFriendsData1(activity, params, "findFatigueStatisticsByGroupType.action");
        synchronized (this) {
            if (givenTimestamp == 0 && custom_date) return;
            hrvDayJsonFatigue = fatigueJson;
        }
        if(fatigueJson != null){
            handler.sendEmptyMessage(1001);
            if(givenTimestamp == 0)    // 仅缓存默认日期的数据
                PrefUtils2MyReport.setString(activity, "MyReport_Fatigue_CACHE_DAY", fatigueJson);
        }
    }

    private void upDateUi(boolean succeed) {

        // Each series is gated separately: a null reply or status 2 leaves that series' arrays and
        // gauge as they were. If parsing fails, status keeps the previous reply's value.
        paresStatus(hrvDayJsonMood);  //解析返回状态码,没数据不修改视图显示数据
        if (hrvDayJsonMood != null && status != 2) {
            paresJsonMood(hrvDayJsonMood);
            hrvDayMood.addValue(upMood, 2, 12,
                    8, 5,
                    10, 2,
                    2, 2);
        }

        paresStatus(hrvDayJsonFatigue);
        if (hrvDayJsonFatigue != null && status != 2) {
            paresJsonFatigue(hrvDayJsonFatigue);
            hrvDayFatigue.setData(upFatigue, 2, 20,
                    4, 20,
                    5, 16);
        }

        // The fatigue time takes priority over the mood time; whichever is used must be at least
        // 16 characters long.
        if (upDateStrFatigue != null && !upDateStrFatigue.equals("")) {
            tv_titleDate.setText(upDateStrFatigue.substring(0, 16));
        } else if (upDateStrMood != null && !upDateStrMood.equals("")) {
            tv_titleDate.setText(upDateStrMood.substring(0, 16));
        } else {
            tv_titleDate.setText("");
        }

        // These charts are drawn on every call, even when both series were skipped, so they show
        // whatever arrays the last parse left.
        hrvDayView_energy.addValue(emptyEnergyData, fatigueTrueData);  //HRV能量视图赋值
        hrvDayView_mood.addValue(moodTrueData, emptyMoodTrueData);  //HRV心情视图赋值
    }

    private void paresJsonMood(String moodJason) {   //解析心情数据
        try {
            JSONObject jsonHrvObj = new JSONObject(moodJason);
            //心情视图数据解析
            JSONObject objChild = jsonHrvObj.getJSONObject("newestMood");
            // On the default day, the title time is the newest reading's timestamp times 1000; on
            // a picked day, it is the picked time itself.
            if (!custom_date) {   //普通日期取最新测量时间
                long stampMillsYes = objChild.getLong("measuredateTimestamp") * 1000;
                upDateStrMood = TimeUtils.stamp2String(stampMillsYes);
            } else {  //自定义日期获取传过来的时间
                upDateStrMood = TimeUtils.stamp2String(dateObj.getTime());
            }
            String upDataM = objChild.getString("measureData");
            Log.e("into", "----->" + upDataM);

            // Any label other than these three keeps the previous upMood.
            if ("Calm".equals(upDataM)) {
                upMood = 50;
            } else if ("Depression".equals(upDataM)) {
                upMood = 25;
            } else if ("Excitement".equals(upDataM)) {
                upMood = 75;
            }

            JSONArray arrayChild = jsonHrvObj.getJSONArray("info");

            // Each parse starts from cleared mood arrays. An empty info list marks the chart empty.
            moodExcitement = new int[24];
            moodCalm = new int[24];
            moodLow = new int[24];
            moodTrueData = new float[24];
            emptyMoodTrueData = new float[24];
            if (arrayChild.length() == 0) {  //没有数据置空
                if (hrvDayMood != null) hrvDayMood.is_empty = true;
            } else {
                if (hrvDayMood != null) hrvDayMood.is_empty = false;
            }

            for (int i = 0; i < arrayChild.length(); i++) {
                JSONObject obj = arrayChild.getJSONObject(i);
                long stampMills2 = obj.getLong("measuredateTimestamp") * 1000;
                String measuredeteStr2 = TimeUtils.stamp2String(stampMills2);
                // The hour comes from characters 11-12 of the formatted time. Entries in the same
                // hour add up; for example, calmCount 2 and 3 at hour 8 give moodCalm[8] = 5.
                int hour = Integer.parseInt(measuredeteStr2.substring(11, 13));

                int calmCount2 = obj.getInt("calmCount");
                moodCalm[hour] += calmCount2;

                int depressionCount2 = obj.getInt("depressionCount");
                moodLow[hour] += depressionCount2;

                int excitementCount = obj.getInt("excitementCount");
                moodExcitement[hour] += excitementCount;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggingManager.getInstance().log(e);
        }

        // Runs even after a parse error. If the error came before the arrays were reset, the
        // previous counts are reduced again.
        caculateMood();
    }

    private void paresJsonFatigue(String fatigueJason) {   //解析疲劳数据
        try {
            JSONObject jsonHrvObj = new JSONObject(fatigueJason);
            //能量视图数据解析
            JSONObject objChild = jsonHrvObj.getJSONObject("newestFatigue");
            if (!custom_date) {   //普通日期取最新测量时间
                long stampMillsYes = objChild.getLong("measuredateTimestamp") * 1000;
                upDateStrFatigue = TimeUtils.stamp2String(stampMillsYes);
            } else {  //自定义日期获取传过来的时间
                upDateStrFatigue = TimeUtils.stamp2String(dateObj.getTime());
            }
            String upDataF = objChild.getString("measureData");
            // Tired maps to 50, Normal to 25 and Very tired to 75; any other label keeps the
            // previous upFatigue.
            if ("Tired".equals(upDataF)) {
                upFatigue = 50;
            } else if ("Normal".equals(upDataF)) {
                upFatigue = 25;
            } else if ("Very tired".equals(upDataF)) {
                upFatigue = 75;
            }

            JSONArray arrayChild = jsonHrvObj.getJSONArray("info");

            // Same clearing rule as the mood data.
            fatigueNormal = new int[24];
            fatigueTired = new int[24];
            fatigueVeryTired = new int[24];
            fatigueTrueData = new float[24];
            emptyEnergyData = new float[24];
            if (arrayChild.length() == 0) {  //没有数据 置空
                if (hrvDayFatigue != null)  hrvDayFatigue.is_empty = true;
            } else {
                if (hrvDayFatigue != null) hrvDayFatigue.is_empty = false;
            }

            for (int i = 0; i < arrayChild.length(); i++) {
                JSONObject obj = arrayChild.getJSONObject(i);
                long stampMills2 = obj.getLong("measuredateTimestamp") * 1000;
                String measuredeteStr2 = TimeUtils.stamp2String(stampMills2);
                // Same hour extraction and summing as the mood loop.
                int hour = Integer.parseInt(measuredeteStr2.substring(11, 13));

                int calmCount2 = obj.getInt("normalCount");
                fatigueNormal[hour] += calmCount2;

                int depressionCount2 = obj.getInt("tiredCount");
                fatigueTired[hour] += depressionCount2;

                int excitementCount = obj.getInt("veryTiredCount");
                fatigueVeryTired[hour] += excitementCount;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggingManager.getInstance().log(e);
        }

        // Runs even after a parse error, with the same effect as caculateMood in the mood parser.
        caculateFatigue();
    }

    /**
     * Returns the level with the largest count: tired 50, deeper 75, somber 25. Collections.sort
     * is stable, so a tie goes to whichever comes first among tired, deeper and somber; for
     * example, counts 3, 3, 1 give 50.
     */
    private int sortLevel(int tiredCount2, int deeperCount2, int somberCount) {
        StructHrv tired = new StructHrv();
        StructHrv deeper = new StructHrv();
        StructHrv somber = new StructHrv();

        tired.level = 50;
        tired.count = tiredCount2;

        deeper.level = 75;
        deeper.count = deeperCount2;

        somber.level = 25;
        somber.count = somberCount;

        List<StructHrv> list = new ArrayList<>();
        list.add(tired);
        list.add(deeper);
        list.add(somber);

        // 大到小排序
        Collections.sort(list, new Comparator<StructHrv>() {
            @Override
            public int compare(StructHrv arg0, StructHrv arg1) {
                return arg1.count.compareTo(arg0.count);
            }
        });

        return list.get(0).level;
    }

    /**
     * Same rule with calm 75, the second count 50 and the third 25. Counts 0, 2, 2 give 50,
     * because the tie keeps list order.
     */
    private int sortLevelMood(int peopleCalmCount, int peopleOCount, int peopleEnthusiaCount) {
        StructHrv peopleCalm = new StructHrv();
        StructHrv people = new StructHrv();
        StructHrv peopleEnthusia = new StructHrv();

        peopleCalm.level = 75;
        peopleCalm.count = peopleCalmCount;

        people.level = 50;
        people.count = peopleOCount;

        peopleEnthusia.level = 25;
        peopleEnthusia.count = peopleEnthusiaCount;

        List<StructHrv> list = new ArrayList<>();
        list.add(peopleCalm);
        list.add(people);
        list.add(peopleEnthusia);

        // 大到小排序
        Collections.sort(list, new Comparator<StructHrv>() {
            @Override
            public int compare(StructHrv arg0, StructHrv arg1) {
                return arg1.count.compareTo(arg0.count);
            }
        });

        return list.get(0).level;
    }

    /**
     * Arguments map tired counts to 50, normal to 75 and very tired to 25; for example, normal 4,
     * tired 1, very tired 0 gives 75. Hours where all counts are 0 keep the 0 from the reset.
     */
    private void caculateFatigue() {

        for (int i = 0; i < 24; i++) {
            if (fatigueTired[i] != 0 || fatigueNormal[i] != 0 || fatigueVeryTired[i] != 0) {
                fatigueTrueData[i] = sortLevel(fatigueTired[i], fatigueNormal[i], fatigueVeryTired[i]);
            }
        }
    }

    /**
     * Calm counts map to 75, low to 50 and excitement to 25; for example, calm 1, low 0,
     * excitement 3 gives 25. Hours where all counts are 0 stay 0.
     */
    private void caculateMood() {
        for (int i = 0; i < 24; i++) {
            if (moodCalm[i] != 0 || moodLow[i] != 0 || moodExcitement[i] != 0) {
                moodTrueData[i] = sortLevelMood(moodCalm[i], moodLow[i], moodExcitement[i]);
            }
        }
    }

    /**
     * Any parse failure is swallowed, so a null or malformed reply leaves status at its previous
     * value.
     */
    private void paresStatus(String json) {  //取得标签值statusCode
        try {
            JSONObject jsonHrvObj = new JSONObject(json);
            status = jsonHrvObj.getInt("statusCode");
        } catch (Exception e) {
        }
    }

    /**
     * Sets custom_date and dateObj before starting the thread, so any pending default-day reply is
     * dropped and the parsers use the picked time for the title. The fetch starts at
     * startDate/1000 and ends at the end of startDate's day.
     */
    public void loadSelectedData(final long startDate) {
        custom_date = true;
        dateObj.setTime(startDate);
        new Thread(new Runnable() {
            public void run() {
                getDataFromNet2Show(startDate);
            }
        }).start();
    }
}
