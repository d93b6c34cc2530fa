/*
 * Shows this month's HRV-derived fatigue and mood: a gauge with the newest level and a per-day
 * chart for each. onCreateView binds the views and seeds the gauges with 0; getData builds the
 * main-thread handler, draws from cache if either cache is non-empty, and starts a thread fetching
 * mood then fatigue statistics. Each non-null reply replaces its field, posts message 1001 and is
 * cached, so one fetch can redraw twice. upDateUi parses both replies: per-day counts are tallied
 * into 31-slot arrays, then each day's most frequent state becomes a level of 25, 50 or 75.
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
import com.braveto.w22.view.HrvGraphFatigueView;
import com.braveto.w22.view.HrvGraphMoodView;
import com.braveto.w22.view.HrvMonthView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Month_HRV_Fragment extends Fragment {
    private View view;
    private HrvMonthView hrvMonthView_mood, hrvMonthView_energy;
    /**
     * Per-day counts for each state, indexed by day of month minus one; the parse methods clear
     * and refill them.
     */
    private int[] fatigueNormal = new int[31], fatigueTired = new int[31], fatigueVeryTired = new int[31], moodCalm = new int[31], moodExcitement = new int[31], moodLow = new int[31];
    private float[] fatigueTrueData = new float[31], moodTrueData = new float[31];//数据最重赋值到这里
    /**
     * Passed alongside the real day series to the two HrvMonthView charts; nothing in this class
     * writes them, so they stay zero.
     */
    private float[] emptyEnergyData = new float[24], emptyMoodTrueData = new float[24];
    /**
     * Levels used for a day whose two top counts tie; no code in this class writes them, so they
     * stay 0.
     */
    private int[] priorFatigue = new int[31], priorMood = new int[31];
    /**
     * Newest fatigue and mood levels shown by the gauges; measureData text that matches no case
     * leaves the previous level.
     */
    private float upFatigue = 0, upMood = 0;
    /**
     * The two reply or cache JSON strings, and the formatted time of the newest fatigue and mood
     * measurement used for the title.
     */
    private String monthHrvJsonMood = "", monthHrvJsonFatigue = "", upDateStrMood = "", upDateStrFatigue = "";
    private HrvGraphFatigueView fatigueView;
    private HrvGraphMoodView moodView;
    /**
     * Shared by both parses; upDateUi checks it right after each paresStatus call.
     */
    private int status;
    private MyHandler handler;
    private String upDataM;
    private TextView tv_title_date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hrv_month2, container, false);
        initView(view); //2个月视图初始化
        getData();      //获取网络数据，并且呈现到视图
        return view;
    }

    //控件初始化
    private void initView(View view) {
        hrvMonthView_energy = (HrvMonthView) view.findViewById(R.id.hrvMonthView_energy);
        hrvMonthView_mood = (HrvMonthView) view.findViewById(R.id.hrvMonthView_mood);
        tv_title_date = (TextView) view.findViewById(R.id.tv_month_hrv_itemtitledate);  //顶部标题
        fatigueView = (HrvGraphFatigueView) view.findViewById(R.id.hrvMonthFatigue);
        // Draws the gauge with upFatigue still 0, before any data arrives; the other arguments are
        // the same on every redraw.
        fatigueView.setData(upFatigue, 2, 20, 4, 20, 5, 16);
        moodView = (HrvGraphMoodView) view.findViewById(R.id.hrvMonthMood);
        moodView.addValue(upMood, 2, 12, 8, 5, 10, 2, 2, 2);
        Log.e("info", "upMood--->" + upMood);
    }

    //获取数据并绘制图形
    private void getData() {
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
        //获取之前的缓存
        monthHrvJsonMood = PrefUtils2MyReport.getString(getActivity(), "MyReport_Mood_CACHE_MONTH", "");
        monthHrvJsonFatigue = PrefUtils2MyReport.getString(getActivity(), "MyReport_Fatigue_CACHE_MONTH", "");
        //如果缓存的数据不为空就绘制视图
        if (!"".equals(monthHrvJsonMood) || !"".equals(monthHrvJsonFatigue)) {
            upDateUi(false);
        }
        //开启一个线程去服务器抓取数据
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        });
        thread.start();
    }

    /*服务器抓取数据*/
    private void getDataFromNet2Show() {
        final Activity context = getActivity();
        List<NameValuePair> pairList = new ArrayList<>();
        String userId = PrefUtils.getString(context, "User_Info_UserId", "");
        long begingTimestamp = TimeUtils.String2Stamp_Thismonth();
        long endTimestamp = TimeUtils.String2Stamp_Thismonth_end();
        TimeZone timeZome = TimeZone.getDefault();
        long time_zone = timeZome.getRawOffset();
        // time_zone here is the raw offset alone, and time_dst is always sent as 0.
        long time_dst = 0L;
        pairList.add(new BasicNameValuePair("groupType", "day"));
        pairList.add(new BasicNameValuePair("userId", userId));
        pairList.add(new BasicNameValuePair("begingTimestamp", String.valueOf(begingTimestamp)));
        pairList.add(new BasicNameValuePair("endTimestamp", String.valueOf(endTimestamp)));
        pairList.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone)));
        pairList.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));
        //获取数据并存到缓存
        monthHrvJsonMood = HttpUrlRequest.getInstance().queryAllFriendsData1(context, pairList, "findMoodStatisticsByGroupType.action");
        // The mood reply triggers a redraw before fatigue is fetched, so that redraw still uses
        // the older fatigue JSON.
        if (monthHrvJsonMood != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(context, "MyReport_Mood_CACHE_MONTH", monthHrvJsonMood);
        }
        // The same parameter list is reused for the fatigue request.
        monthHrvJsonFatigue = HttpUrlRequest.getInstance().queryAllFriendsData1(context, pairList, "findFatigueStatisticsByGroupType.action");
        if (monthHrvJsonFatigue != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(context, "MyReport_Fatigue_CACHE_MONTH", monthHrvJsonFatigue);
        }
    }


    /*各个图形视图渲染函数*/
    private void upDateUi(boolean isNetData) {
        // If a JSON fails to parse, status keeps the value from the previous call, so this check
        // can rest on the other reply's code.
        paresStatus(monthHrvJsonFatigue);
        if (monthHrvJsonFatigue != null && status != 2) {
            paresJsonFatigue(monthHrvJsonFatigue);
            fatigueView.setData(upFatigue, 2, 20, 4, 20, 5, 16);
        }

        paresStatus(monthHrvJsonMood);
        if (monthHrvJsonMood != null && status != 2) {
            paresJsonMood(monthHrvJsonMood);
            moodView.addValue(upMood, 2, 12, 8, 5, 10, 2, 2, 2);
        }

        // The title prefers the newest fatigue time, then mood, and shows its first 16 characters,
        // so those strings need at least 16.
        if (upDateStrFatigue != null && !upDateStrFatigue.equals(""))
            tv_title_date.setText(upDateStrFatigue.substring(0, 16));
        else if (upDateStrMood != null && !upDateStrMood.equals(""))
            tv_title_date.setText(upDateStrMood.substring(0, 16));
        else
            tv_title_date.setText("");

        // Both day charts are redrawn on every call, even if neither reply parsed, using whatever
        // the arrays hold.
        hrvMonthView_energy.addValue(emptyEnergyData, fatigueTrueData);
        hrvMonthView_mood.addValue(moodTrueData, emptyMoodTrueData);
    }

    private void paresJsonMood(String hrvWeekJson) {
        try {
            JSONObject jsonObject = new JSONObject(hrvWeekJson);
            JSONObject newestMood = jsonObject.getJSONObject("newestMood");
            long measuredateTimestamp = newestMood.getLong("measuredateTimestamp") * 1000L;
            upDateStrMood = TimeUtils.stamp2String(measuredateTimestamp);
            String upDataM = newestMood.getString("measureData");
            // Calm maps to 50, Depression to 25, Excitement to 75 for the gauge.
            if ("Calm".equals(upDataM))
                upMood = 50;
            else if ("Depression".equals(upDataM))
                upMood = 25;
            else if ("Excitement".equals(upDataM))
                upMood = 75;
            JSONArray fatigueArray = jsonObject.getJSONArray("info");
            Arrays.fill(moodCalm, 0);
            Arrays.fill(moodLow, 0);
            Arrays.fill(moodExcitement, 0);
            Arrays.fill(moodTrueData, 0);
            for (int i = 0; i < fatigueArray.length(); i++) {
                JSONObject mood = fatigueArray.getJSONObject(i);
                // Characters 8-9 of the formatted time give the day; day 0 is skipped, while a day
                // above 31 throws on the array index and the catch ends the parse there.
                int day = Integer.parseInt(TimeUtils.stamp2String(mood.getLong("measuredateTimestamp") * 1000L).substring(8, 10));
                // The counts add to the arrays, cleared above for this parse; caculateMood recomputes
                // all 31 days after each entry.
                if (day > 0) {
                    int days = day - 1;
                    int calmCount = mood.getInt("calmCount");
                    moodCalm[days] += calmCount;
                    int depressionCounty = mood.getInt("depressionCount");
                    moodLow[days] += depressionCounty;
                    int excitementCount = mood.getInt("excitementCount");
                    moodExcitement[days] += excitementCount;
                    caculateMood();
                    /**************计算[心情]最近一个月数据*************/
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggingManager.getInstance().log(e);
        }
    }

    private void paresJsonFatigue(String hrvWeekJson) {
        try {
            JSONObject jsonObject = new JSONObject(hrvWeekJson);
            JSONObject newestMood = jsonObject.getJSONObject("newestFatigue");
            long measuredateTimestamp = newestMood.getLong("measuredateTimestamp") * 1000L;
            upDateStrFatigue = TimeUtils.stamp2String(measuredateTimestamp);
            String upDataF = newestMood.getString("measureData");
            // Tired maps to 50, Normal to 25, Very tired to 75 for the gauge.
            if ("Tired".equals(upDataF))
                upFatigue = 50;
            else if ("Normal".equals(upDataF))
                upFatigue = 25;
            else if ("Very tired".equals(upDataF))
                upFatigue = 75;
            JSONArray fatigueArray = jsonObject.getJSONArray("info");
            Arrays.fill(fatigueNormal, 0);
            Arrays.fill(fatigueTired, 0);
            Arrays.fill(fatigueVeryTired, 0);
            Arrays.fill(fatigueTrueData, 0);
            for (int i = 0; i < fatigueArray.length(); i++) {
                JSONObject mood = fatigueArray.getJSONObject(i);
                // There is no day check here, so day 0 or a day over 31 throws and the catch stops
                // the loop; counts are added, so entries sharing a day accumulate.
                int day = Integer.parseInt(TimeUtils.stamp2String(mood.getLong("measuredateTimestamp") * 1000L).substring(8, 10));
                int normalCount = mood.getInt("normalCount");
                fatigueNormal[day - 1] += normalCount;
                int tiredCount = mood.getInt("tiredCount");
                fatigueTired[day - 1] += tiredCount;
                int veryTiredCount = mood.getInt("veryTiredCount");
                fatigueVeryTired[day - 1] += veryTiredCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggingManager.getInstance().log(e);
        }
        // Runs once after all entries, and also when parsing failed, over whatever the arrays then
        // hold.
        caculateFatigue();
    }

    /*返回次大和最大的索引值index*/
    private int[] sort(int[] value) {
        // Returns the index of the largest of value[0..2] and the index of the largest of the
        // other two. Ties keep the lower index: {3,5,5} gives {1,2}, which callers read as a tie
        // since both are 5. max starts at -1, so zero counts still get an index.
        int[] sorted2Index = new int[2];
        int max = -1;
        for (int i = 0; i < 3; i++) {
            if (value[i] > max) {
                max = value[i];
                sorted2Index[0] = i;
            }
        }
        max = -1;
        for (int i = 0; i < 3; i++) {
            if (i == sorted2Index[0]) continue;
            if (value[i] > max) {
                max = value[i];
                sorted2Index[1] = i;
            }
        }
        return sorted2Index;
    }

    private void caculateFatigue() {
        int[] value = new int[3];
        for (int i = 0; i < 31; i++) {
            try {
                value[0] = fatigueNormal[i];
                value[1] = fatigueTired[i];
                value[2] = fatigueVeryTired[i];
                int[] sorted2Index = sort(value);
                // A day with no counts keeps its current level, 0 after the clear in the parse.
                if (value[sorted2Index[0]] > 0) {
                    if (value[sorted2Index[0]] == value[sorted2Index[1]])
                        fatigueTrueData[i] = priorFatigue[i];
                    else {
                        // Otherwise the winning state sets the level: normal 75, tired 50, very
                        // tired 25. For example, counts 1, 4, 2 give indices {1,2}; 4 differs from
                        // 2, so the day gets 50.
                        if (sorted2Index[0] == 0) {
                            fatigueTrueData[i] = 75;
                        } else if (sorted2Index[0] == 1) {
                            fatigueTrueData[i] = 50;
                        } else {
                            fatigueTrueData[i] = 25;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception is logged and stops the loop, leaving later days as they were.
                LoggingManager.getInstance().log(e);
                break;
            }
        }
    }

    private void caculateMood() {
        int[] value = new int[3];
        for (int i = 0; i < 31; i++) {
            // The order low, calm, excitement fixes which index means which state below.
            value[0] = moodLow[i];
            value[1] = moodCalm[i];
            value[2] = moodExcitement[i];
            int[] sorted2Index = sort(value);
            if (value[sorted2Index[0]] > 0) {
                if (value[sorted2Index[0]] == value[sorted2Index[1]]) {
                    moodTrueData[i] = priorMood[i];
                } else {
                    // Levels are low 50, calm 75, excitement 25. For example, counts 0, 2, 2 give
                    // indices {1,2}; 2 equals 2, so the day takes priorMood, 0.
                    if (sorted2Index[0] == 0) {
                        moodTrueData[i] = 50;
                    } else if (sorted2Index[0] == 1) {
                        moodTrueData[i] = 75;
                    } else {
                        moodTrueData[i] = 25;
                    }
                }
            }
        }
    }

    private void paresStatus(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            status = jsonObject.getInt("statusCode");
            return;
        } catch (Exception e) {
            // A parse failure is logged and leaves status as it was, starting at 0.
            LoggingManager.getInstance().log(e);
        }
    }
}
