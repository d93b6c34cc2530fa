/*
 * Shows a week of fatigue and mood statistics: one view per kind with a value per weekday, plus a
 * gauge for the newest reading of each. getData first renders from two cached JSON strings in
 * PrefUtils2MyReport, then a background thread fetches both statistics from the server, caches
 * them and posts message 1001 so the handler re-runs upDateUi. upDateUi parses each JSON into
 * per-weekday counts, reduces each day to a single level through sort and the caculate methods,
 * and pushes the results into the views. Parsing and drawing share the fragment's fields, so every
 * render reads whatever the last parse left there.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.braveto.w22.view.HrvWeekView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Week_HRV_Fragment extends Fragment {
    private View view;
    private HrvWeekView hrvWeekView_energy;
    private TextView tv_title_date;
    private HrvWeekView hrvWeekView_mood;
    private MyHandler handler;
    private String upDataF;
    private String upDataM;
    /**
     * Per-weekday sums of each category count, indexed 0 for Sunday through 6 for Saturday as
     * computed in the pares methods.
     */
    private int[] fatigueNormal = new int[7];
    private int[] fatigueTired = new int[7];
    private int[] fatigueVeryTired = new int[7];
    private int[] moodCalm = new int[7];
    private int[] moodExcitement = new int[7];
    private int[] moodLow = new int[7];
    /**
     * One level per weekday (25, 50 or 75) set by caculateFatigue and caculateMood; a day with no
     * counts stays 0 after its pares method resets the array.
     */
    private float[] fatigueTrueData = new float[7];
    private float[] moodTrueData = new float[7];
    /**
     * Passed unchanged to the week views as their second series.
     */
    private float[] emptyEnergyData = new float[24];
    private float[] emptyMoodTrueData = new float[24];
    /**
     * Level used for a day whose top two counts tie.
     */
    private int[] priorFatigue = new int[7];
    private int[] priorMood = new int[7];
    private HrvGraphFatigueView fatigueView;

    private HrvGraphMoodView moodView;
    /**
     * Gauge values for the newest reading, set from its measureData string; a string matching none
     * of the known labels leaves the previous value.
     */
    private float upFatigue=0f;
    private float upMood = 0f;
    private String upDateStr = "";
    /**
     * Shared statusCode from the most recent successful paresStatus call; 2 means the server has
     * no data.
     */
    private int status = 0;
    private String upDateStrMood = "";
    private String upDateStrFatigue="";
    /**
     * Raw JSON for fatigue and mood, loaded from cache and then overwritten by the network thread;
     * a request that returns null leaves the field null.
     */
    private String hrvWeekJsonFatigue = "";
    private String hrvWeekJsonMood = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hrv_week2, container, false);
        initView(view);
        getData();

        return view;

    }

    private void initView(View view) {
        hrvWeekView_energy = (HrvWeekView) view.findViewById(R.id.hrvWeekView_energy);
        hrvWeekView_mood = (HrvWeekView) view.findViewById(R.id.hrvWeekView_mood);

        tv_title_date = (TextView) view.findViewById(R.id.tv_week_hrv_itemtitledate);
        fatigueView = (HrvGraphFatigueView) view.findViewById(R.id.hrvWeekFatigue);
        // Draws the gauges before any data arrives, with upFatigue and upMood still 0.
        fatigueView.setData(upFatigue, 2, 20, 4,20,5,16);
        moodView = (HrvGraphMoodView) view.findViewById(R.id.hrvWeekMood);
        moodView.addValue(upMood, 2, 12, 8, 5, 10, 2, 2,2);

    }

    private void getData() {

        // Created before the fetch thread starts, since getDataFromNet2Show posts to it; message
        // 1001 re-renders from whatever JSON is in the fields at that moment.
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
        hrvWeekJsonFatigue = PrefUtils2MyReport.getString(getActivity(), "MyReport_Fatigur_CACHE_WEEK", "");
        hrvWeekJsonMood = PrefUtils2MyReport.getString(getActivity(), "MyReport_Mood_CACHE_WEEK", "");
        // Renders from cache when either kind is present, so the screen is filled before the
        // network answers.
        if(!"".equals(hrvWeekJsonMood) || !"".equals(hrvWeekJsonFatigue)) {
            upDateUi(false);
        }

        // Network calls run off the main thread; the result comes back through the handler rather
        // than by touching views here.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet2Show();
            }
        });
        thread.start();
    }

    /**
     * Builds the query for this week grouped by day, then requests mood and then fatigue with the
     * same parameters. Each non-null reply is stored in its field, signalled with message 1001 and
     * cached; a null reply leaves the cache untouched.
     */
    private void getDataFromNet2Show() {
        Activity activity = getActivity();
        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
        long begingTimestamp = TimeUtils.String2Stamp_Thisweek();
        long endTimestamp = TimeUtils.String2Stamp_Thisweek_end();
        TimeZone timeZone = TimeZone.getDefault();
        // getRawOffset gives the zone's standard offset in milliseconds without daylight saving;
        // time_dst is sent as 0.
        long time_zone = timeZone.getRawOffset();
        long time_dst = (long) 0;
        pairList.add(new BasicNameValuePair("groupType", "day"));
        pairList.add(new BasicNameValuePair("userId", userId));
        pairList.add(new BasicNameValuePair("begingTimestamp", String.valueOf(begingTimestamp)));
        pairList.add(new BasicNameValuePair("endTimestamp", String.valueOf(endTimestamp)));
        pairList.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone)));
        pairList.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));

        hrvWeekJsonMood = HttpUrlRequest.getInstance().queryAllFriendsData1(activity, pairList, "findMoodStatisticsByGroupType.action");
        if (hrvWeekJsonMood != null) {
            // The message goes out before the cache write, and each kind sends its own, so the UI
            // can render twice, once per reply, each time redrawing both kinds.
            handler.sendEmptyMessage(1001);
           PrefUtils2MyReport.setString(activity,"MyReport_Mood_CACHE_WEEK",hrvWeekJsonMood);

        }

        hrvWeekJsonFatigue = HttpUrlRequest.getInstance().queryAllFriendsData1(activity, pairList, "findFatigueStatisticsByGroupType.action");
        if (hrvWeekJsonFatigue != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(activity,"MyReport_Fatigur_CACHE_WEEK",hrvWeekJsonFatigue);

        }

    }

    /**
     * Parses and draws mood, then fatigue, then the title and week views. paresStatus runs right
     * before each check because status is one shared field; if a parse fails, status keeps the
     * value from before.
     */
    private void upDateUi(boolean isCache) {

        paresStatus(hrvWeekJsonMood);
        // status 2 means the server has no data
        if (hrvWeekJsonMood != null&&status!=2) {
            paresJsonMood(hrvWeekJsonMood);
            moodView.addValue(upMood, 2, 12, 8, 5, 10, 2, 2,2);

        }

        paresStatus(hrvWeekJsonFatigue);
        if (hrvWeekJsonFatigue != null&&status!=2) {
           paresJsonFatigue(hrvWeekJsonFatigue);
            fatigueView.setData(upFatigue, 2, 20, 4,20,5,16);
        }

        // The title prefers the newest fatigue time, falls back to the mood time, and keeps the
        // first 16 characters of the formatted string.
        if (upDateStrFatigue == null || upDateStrFatigue.equals("")) {
            if(upDateStrMood == null || upDateStrMood.equals("")) {
                tv_title_date.setText("");
            }else{
                tv_title_date.setText(upDateStrMood.substring(0,16));
            }

        } else {
            tv_title_date.setText(upDateStrFatigue.substring(0,16));

        }
        // The week views are redrawn even when both JSONs were skipped, using the arrays from the
        // last parse.
        hrvWeekView_mood.addValue(moodTrueData, emptyMoodTrueData);
        hrvWeekView_energy.addValue(fatigueTrueData, emptyEnergyData);

    }


    /**
     * Resets the mood arrays, reads newestMood for the gauge and title time, then sums each
     * entry's counts into its weekday. Timestamps are in seconds, hence the multiply by 1000. A
     * parse error is logged and the counts gathered so far are kept; caculateMood still runs
     * afterwards.
     */
    private void paresJsonMood(String hrvWeekJson) {
        long dateTimeStamp;
        moodCalm = new int[7];
        moodLow = new int[7];
        moodExcitement = new int[7];
        moodTrueData = new float[7];
        try {
            JSONObject jsonObject = new JSONObject(hrvWeekJson);
            JSONObject newestMood = jsonObject.getJSONObject("newestMood");
            dateTimeStamp = newestMood.getLong("measuredateTimestamp") * 1000;
            upDateStrMood = TimeUtils.stamp2String(dateTimeStamp);
            String upDataM = newestMood.getString("measureData");
            // Gauge mapping: Depression 25, Calm 50, Excitement 75.
            if ("Calm".equals(upDataM)) {
                upMood = 50f;
            } else if ("Depression".equals(upDataM)) {
                upMood = 25f;
            } else if ("Excitement".equals(upDataM)) {
                upMood = 75f;
            }
            JSONArray fatigueArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < fatigueArray.length(); i++) {
                JSONObject obj = fatigueArray.getJSONObject(i);
                dateTimeStamp = obj.getLong("measuredateTimestamp") * 1000;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateTimeStamp);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so w is 0..6; a Wednesday
                // reading gives 4 - 1 = 3. Several entries on the same weekday add up.
                String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                int w = Integer.parseInt(week);

                int calmCount = obj.getInt("calmCount");
                moodCalm[w] = moodCalm[w] + calmCount;

                int depressionCount = obj.getInt("depressionCount");
                moodLow[w] = moodLow[w] + depressionCount;

                int excitementCount = obj.getInt("excitementCount");
                moodExcitement[w] = moodExcitement[w] + excitementCount;
            }

            //caculate
            caculateFatigue();

        } catch (Exception e) {
            e.printStackTrace();
            LoggingManager.getInstance().log(e);

        }

        //calulate data
        caculateMood();
    }

    /**
     * Same flow as paresJsonMood for the newestFatigue object and the normal, tired and very tired
     * counts; caculateFatigue runs whether or not parsing succeeded.
     */
    private void paresJsonFatigue(String hrvWeekJson) {
        long dateTimeStamp;
        fatigueNormal = new int[7];
        fatigueTired = new int[7];
        fatigueVeryTired = new int[7];
        fatigueTrueData = new float[7];
        try {
            JSONObject jsonObject = new JSONObject(hrvWeekJson);
            JSONObject newestMood = jsonObject.getJSONObject("newestFatigue");
            dateTimeStamp = newestMood.getLong("measuredateTimestamp") * 1000;
            upDateStrFatigue = TimeUtils.stamp2String(dateTimeStamp);
            String upDataF = newestMood.getString("measureData");
            // Gauge mapping: Normal 25, Tired 50, Very tired 75.
            if ("Tired".equals(upDataF)) {
                upFatigue = 50f;
            } else if ("Normal".equals(upDataF)) {
                upFatigue = 25f;
            } else if ("Very tired".equals(upDataF)) {
                upFatigue = 75f;
            }

            JSONArray fatigueArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < fatigueArray.length(); i++) {
                JSONObject mood = fatigueArray.getJSONObject(i);
                dateTimeStamp = mood.getLong("measuredateTimestamp") * 1000;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateTimeStamp);
                String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                int w = Integer.parseInt(week);

                int normalCount = mood.getInt("normalCount");
                fatigueNormal[w] = fatigueNormal[w] + normalCount;

                int tiredCount = mood.getInt("tiredCount");
                fatigueTired[w] = fatigueTired[w] + tiredCount;

                int veryTiredCount = mood.getInt("veryTiredCount");
                fatigueVeryTired[w] = fatigueVeryTired[w] + veryTiredCount;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LoggingManager.getInstance().log(e);

        }
        caculateFatigue();
    }

    //删选出前两名
    private int[] sort(int[] value) {
        // Returns the indices of the largest and second-largest of value[0..2]. Strict > means
        // ties go to the lower index: for {3,5,5} the first pass picks 1, the second skips 1 and
        // picks 2, giving {1,2}.
        int[] sorted2Index = new int[2];
        // Starting below zero lets a zero count still be chosen.
        int shold = -1;
        for (int i = 0; i < 3; i++) {
            if (value[i] > shold) {
                shold = value[i];
                sorted2Index[0] = i;
            }
        }
        shold = -1;
        for (int i = 0; i < 3; i++) {
            if (i != sorted2Index[0] && value[i] > shold) {
                shold = value[i];
                sorted2Index[1] = i;
            }
        }
        return sorted2Index;
    }

    /**
     * Reduces each day's three fatigue counts to one level: Normal dominant gives 75, Tired 50,
     * Very tired 25. A day whose counts are all 0 keeps its current value, and a tie between the
     * top two takes priorFatigue. For counts {1,4,2}, sort gives {1,2}, 4 differs from 2, index 1
     * wins, so 50.
     */
    private void caculateFatigue() {
        int[] value = new int[3];
        for (int i = 0; i < 7; i++) {
            value[0] = fatigueNormal[i];
            value[1] = fatigueTired[i];
            value[2] = fatigueVeryTired[i];
            int[] sorted2Index = sort(value);
            if (value[sorted2Index[0]] > 0) {
                if (value[sorted2Index[0]] == value[sorted2Index[1]]) {
                    fatigueTrueData[i] = priorFatigue[i];
                } else {
                    if (sorted2Index[0] == 0) {
                        fatigueTrueData[i] = 75;
                    } else if (sorted2Index[0] == 1) {
                        fatigueTrueData[i] = 50;
                    } else {
                        fatigueTrueData[i] = 25;
                    }
                }
            }
        }
    }

    /**
     * Same reduction for mood, with the order low, calm, excitement mapped to 50, 75, 25. For
     * {0,0,3} index 2 wins, giving 25; {2,2,0} ties and takes priorMood.
     */
    private void caculateMood() {
        int[] value = new int[3];
        for (int i = 0; i < 7; i++) {
            value[0] = moodLow[i];
            value[1] = moodCalm[i];
            value[2] = moodExcitement[i];
            int[] sorted2Index = sort(value);
            if (value[sorted2Index[0]] > 0) {
                if (value[sorted2Index[0]] == value[sorted2Index[1]]) {
                    moodTrueData[i] = priorMood[i];
                } else {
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

    /**
     * Reads statusCode into the shared status field; any exception, such as from malformed JSON,
     * is swallowed and status keeps its earlier value.
     */
    private void paresStatus(String json) {
        try {
            JSONObject jsonStatus = new JSONObject(json);
            status = jsonStatus.getInt("statusCode");
        } catch (Exception e) {
        }
    }
}
