/*
 * Shows one day's hourly step counts for the user. On creation it reads the day, time and total
 * from the host activity's intent and fills a 24-slot array, either from the stored "Steps" rows
 * or, for a friend's data, with one slot from the intent. It hands that array to both chart views
 * and writes the total, distance, miles and calories into text views. A receiver registered on the
 * host activity for STEPSAVE_SUCCESS stores the broadcast's day-time string and total, then posts
 * a message to the handler, whose refresh reloads the array for that day and rewrites the texts.
 * The share button sends whichever total and date were shown last.
 */
package com.braveto.w22.fragment.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.StepDataView;
import com.braveto.w22.view.StepDayDetailView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailStepFragment extends Fragment {

    private TextView tv_date, tv_up_data, tv_distance, tv_calorie, tv_distance_text, tv_distance_text_mile, tv_distance_text_mile1;
    private StepDataView mStepDataView;
    private String title;
    private String datacount;
    private String datadate = null;
    private String dataday;
    /**
     * One slot per hour of the day, index 0 to 23. Both chart views are drawn from this array, so
     * every hour read from storage must fall in that range.
     */
    private float[] dataStepArray = new float[24];
    private StepDayDetailView StepDayView;
    private DBManager dbManager;
    /**
     * Static, so it is shared by every instance and is rewritten from preferences on each database
     * load.
     */
    public static int USER_ID;
    private View view;
    private boolean isFriendMain;
    private float dataStep;
    private BroadcastReceiver mBroadcastReceiver;//广播
    private String dataType_byBd;   //从侧边栏传过来的type
    private String dataDate_byBd;   //从侧边栏传过来的date
    /**
     * The day and time parts of the broadcast date, split on a space. initMainDataFromDB2 writes
     * it and getDataFromLeft reads it afterwards, so that call must come first.
     */
    private String[] splits;
    private String dataSource_byBd; //从侧边栏传过来的data
    public static final String BROADCAST_RECEIVER_TAG = "STEPSAVE_SUCCESS";
    /**
     * Only message 1 is handled. The receiver posts it instead of refreshing directly, and the
     * getActivity check skips the refresh once the fragment is detached, when getString and
     * getResources would throw.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (getActivity() != null){
                        getDataFromLeft();
                    }
                    break;
            }
        }
    };
    private TextView detail_info_tv;
    private TextView ig_share;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before getData, since both loaders query it; they skip the query only when it is
        // null.
        dbManager = new DBManager(getActivity());

        view = inflater.inflate(R.layout.detail_step_fragment_new, container, false);
        // Registered before the data loads so that a later save broadcast triggers a refresh;
        // onDestroy unregisters it from the same activity.
        intentFilter();
        initView(view);
        // Must be read before getData, which uses it to choose between the database and the single
        // value from the intent.
        isFriendMain = getActivity().getIntent().getBooleanExtra("isFriendData", false);
        getData();
        return view;

    }
    //注册侧边栏刷新的广播
    private void intentFilter() {
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_RECEIVER_TAG);
        getActivity().registerReceiver(mBroadcastReceiver , intentFilter);
    }
    private void initView(View view) {
        tv_date = (TextView) view.findViewById(R.id.tv_step_detail_title_date);
        tv_up_data = (TextView) view.findViewById(R.id.tv_detail_stepstotal);
        mStepDataView = (StepDataView) view.findViewById(R.id.dataview_steps_myreport_day);
        StepDayView = (StepDayDetailView) view.findViewById(R.id.StepDayDetailView);
        tv_distance = (TextView) view.findViewById(R.id.tv_detail_steps_distance);
        tv_calorie = (TextView) view.findViewById(R.id.tv_detail_steps_kll_day);
        tv_distance_text = (TextView) view.findViewById(R.id.tv_detail_rangedata_text);
        tv_distance_text_mile = (TextView) view.findViewById(R.id.tv_detail_steps_distance_mile_data);
        tv_distance_text_mile1 = (TextView) view.findViewById(R.id.tv_detail_steps_distance_mile);
        detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv);
        detail_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(),
                        Hlep_MyReport_Activity.class);
                intent.putExtra("help_flag", 6);
                startActivity(intent);
            }
        });

        ig_share = (TextView) view.findViewById(R.id.tv_step_day_detail_share);
        ig_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ShareActivity.class);
                intent.putExtra("flag", 7);
                // Sends the currently shown total and date; getDataFromLeft overwrites both, so
                // sharing after a refresh carries the refreshed values. Because the activity
                // starts it, the result with request code 7 goes to the activity's
                // onActivityResult, not this fragment's.
                intent.putExtra("data", datacount);
                intent.putExtra("date", datadate);
                getActivity().startActivityForResult(intent, 7);
            }
        });

    }



    /**
     * Fills dataStepArray with this user's stored step rows for the day in dataday, keeping only
     * hours up to the hour shown in datadate. A row's day is the first ten characters of its
     * measuredate, and its hour is the two characters at positions 11 and 12. The cut-off hour is
     * the two characters five and four places before the end of datadate, so a date ending in
     * "14:30" keeps hours 0 through 14. The array is not cleared first, and a later row for the
     * same hour overwrites an earlier one.
     */
    private void initMainDataFromDB() {
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("userIdStr", userIdStr);
        USER_ID = Integer.parseInt(userIdStr);
        List<MainDataList> dataLists = new ArrayList<MainDataList>();
        List<String> datadateLists = new ArrayList<String>();
        if (dbManager != null) {
            List<Person> persons = dbManager.queryFromType("" + USER_ID, "Steps");
            for (Person person : persons) {
                MainDataList dataList = new MainDataList();
                dataList.setMeasureData(person.measureData);
                dataList.setMeasuredate(person.measuredate);
                dataList.setMeasuretype(person.measuretype);

                dataLists.add(dataList);

                datadateLists.add(person.measuredate);

            }
        }
        for (int i = 0; i < dataLists.size(); i++) {
            if (dataLists.get(i).getMeasuredate().substring(0, 10).equals(dataday)) {
                dataStep = Float.parseFloat(dataLists.get(i).getMeasureData());
                String hour = dataLists.get(i).getMeasuredate().substring(0 + 11, 2 + 11);
                String trueHour = datadate.substring(datadate.length() - 5, datadate.length() - 3);

                int hourInt = Integer.parseInt(hour);
                int trueHourInt = Integer.parseInt(trueHour);
                if (hourInt <= trueHourInt) {
                    dataStepArray[hourInt] = dataStep;
                }
            }


        }


    }



    /**
     * Reads the title, total, date and day from the host activity's intent, builds the hourly
     * array and pushes it to both charts. It then fills the text views, unless the total is null,
     * empty or "--"; in those cases the layout's default texts stay.
     */
    private void getData() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            datacount = intent.getStringExtra("data");
            datadate = intent.getStringExtra("date");
            dataday = intent.getStringExtra("dateday");
            Log.i("sqs", dataday + "正常点进来dataday");
            Log.i("sqs", datadate + "正常点进来datadate");


            if (!isFriendMain) {
                initMainDataFromDB();
            } else if (datadate != null && datacount != null) {
                if (!"--".equals(datacount)) {
                    String substring = datadate.substring(6, 8);
                    dataStepArray[Integer.valueOf(substring)] = Float.valueOf(datacount);
                }
            }

            mStepDataView.setData(dataStepArray);
            StepDayView.addValue(dataStepArray);

            if (datacount != null && !"".equals(datacount)) {
                if (!"--".equals(datacount)){

                    tv_date.setText("" + datadate);
                    tv_up_data.setText("" + datacount);
                    int count = Integer.parseInt(datacount);
                    // A calorie estimate truncated to an int: for 1000 steps, 4.5 × 1000 × 1.75 /
                    // 4 / 2 × 75 / 1800 ≈ 41.0, shown as 41.
                    int calorie = (int) ((4.5 * count * 1.75 / 4 / 2 * 75 / 1800));
                    // Each step counts as 0.762 metres, and each kilometre as 0.621 miles.
                    float distance = (float) (count * 0.762);
                    double miles = distance / 1000 * 0.621;
                    // Under a kilometre, the distance shows as whole metres and the mile field as
                    // whole feet (miles × 5280); 1000 steps gives 762 and about 2498. This branch
                    // does not touch the unit labels.
                    if (distance < 1000) {
                        tv_distance.setText("" + (int) distance);
                        String p = "" + (int) (miles * 5280);
                        tv_distance_text_mile.setText("" + p);
                    } else if (distance >= 1000) {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        String p = decimalFormat.format(distance / 1000);
                        tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_kmtext));
                        tv_distance.setText("" + p);

                        DecimalFormat decimalFormat_mile = new DecimalFormat("0.0");
                        String p_mile = decimalFormat_mile.format(miles);
                        tv_distance_text_mile1.setText("" + getResources().getString(R.string.mainclick_utils_miles));
                        tv_distance_text_mile.setText("" + p_mile);
                    }
                    tv_calorie.setText("" + calorie);
                }

            }


        }

    }

    //收到侧边栏刷新的广播后获取传过来的数据
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the type, the day-time string and the total from the extras; dataType_byBd is
            // only logged. The refresh runs later through the handler, not here.
            String action = intent.getAction();
            if (BROADCAST_RECEIVER_TAG.equals(action)){
                dataType_byBd = intent.getStringExtra("dataType");
                dataDate_byBd = intent.getStringExtra("dataDate");
                dataSource_byBd = intent.getStringExtra("dataSource");
                Log.i("ZABQQ","dataType_byBd"+dataType_byBd);
                Log.i("ZABQQ","dataDate_byBd"+dataDate_byBd);
                Log.i("ZABQQ","dataSource_byBd"+dataSource_byBd);
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Refreshes the fragment from the last broadcast. It reloads the hourly array for the
     * broadcast day and redraws both charts. Then, if a total was sent, it rebuilds the date label
     * and recomputes distance and calories the same way getData does.
     */
    private void getDataFromLeft(){
        Log.i("ZABQQ",dataDate_byBd+"侧边栏进来dataday");
        Log.i("ZABQQ", dataSource_byBd + "侧边栏进来刷新datadate");
        int dayForWeek = 0;
        String[] weeks;
        // Ordered Monday to Sunday, so the number from TimeUtils.dayForWeek is used minus one: 1
        // picks the Monday text and 7 the Sunday text.
        weeks = new String[]{getString(R.string.text_myreport_monday), getString(R.string.text_myreport_tuesday), getString(R.string.text_myreport_wendesday),
                getString(R.string.text_myreport_thursday), getString(R.string.text_myreport_friday), getString(R.string.text_myreport_saturday),
                getString(R.string.text_myreport_sunday) };
        initMainDataFromDB2();
        mStepDataView.setData(dataStepArray);
        StepDayView.addValue(dataStepArray);

        if(dataSource_byBd != null && !"".equals(dataSource_byBd)){
            try {
                // If the broadcast date was missing or had no time part, splits has fewer than two
                // entries and an index below throws. The catch then leaves the text views as they
                // were, while the charts were already redrawn.
                dayForWeek = TimeUtils.dayForWeek(splits[0]);
                // Updating datacount and datadate makes the share button send the refreshed
                // values.
                datacount = dataSource_byBd;
                // The label is the weekday text, characters 8 and 9 of the day part, " /" and the
                // first five characters of the time, so a time of "14:30:00" contributes "14:30".
                datadate = weeks[dayForWeek - 1] +" " + splits[0].substring(8, 10)+" /"+splits[1].substring(0, 5) ;
                tv_date.setText(datadate);
                tv_up_data.setText("" + dataSource_byBd);
                int count = Integer.parseInt(dataSource_byBd);
                int calorie = (int) ((4.5 * count * 1.75 / 4 / 2 * 75 / 1800));
                float distance = (float) (count * 0.762);
                double miles = distance / 1000 * 0.621;
                if (distance < 1000) {
                    tv_distance.setText("" + (int) distance);
                    String p = "" + (int) (miles * 5280);
                    tv_distance_text_mile.setText("" + p);
                } else if (distance >= 1000) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    String p = decimalFormat.format(distance / 1000);
                    tv_distance_text.setText("" + getResources().getString(R.string.mainclick_utils_kmtext));
                    tv_distance.setText("" + p);

                    DecimalFormat decimalFormat_mile = new DecimalFormat("0.0");
                    String p_mile = decimalFormat_mile.format(miles);
                    tv_distance_text_mile1.setText("" + getResources().getString(R.string.mainclick_utils_miles));
                    tv_distance_text_mile.setText("" + p_mile);
                }
                tv_calorie.setText("" + calorie);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
    // 按广播传来的日期和时刻，从数据库取出当天各小时的步数
    private void initMainDataFromDB2() {
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("userIdStr", userIdStr);
        USER_ID = Integer.parseInt(userIdStr);

        // Splitting on a space expects a "day time" string. A null date gives an empty array, so
        // the checks below return early without clearing the array, and the charts keep the
        // previous hours.
        splits = dataDate_byBd == null ? new String[0] : dataDate_byBd.split(" ");

        if(splits == null || splits.length < 2 || splits[1].length() < 2){
            return;
        }
        int trueHourInt;
        try {
            // The first two characters of the time are the cut-off hour; a non-numeric hour also
            // returns early.
            trueHourInt = Integer.parseInt(splits[1].substring(0, 2));
        } catch (NumberFormatException e) {
            return;
        }
        List<MainDataList> dataLists = new ArrayList<MainDataList>();
        List<String> datadateLists = new ArrayList<String>();
        if (dbManager != null) {

            List<Person> persons = dbManager.queryFromType("" + USER_ID, "Steps");
            for (Person person : persons) {
                MainDataList dataList = new MainDataList();
                dataList.setMeasureData(person.measureData);
                dataList.setMeasuredate(person.measuredate);
                dataList.setMeasuretype(person.measuretype);

                dataLists.add(dataList);

                datadateLists.add(person.measuredate);

            }
        }
        // Cleared before refilling, so hours with no row for the new day show zero instead of the
        // values from the day shown before.
        Arrays.fill(dataStepArray, 0f);
        for (int i = 0; i < dataLists.size(); i++) {
            // Uses the same day and hour extraction as initMainDataFromDB, but compares against
            // the broadcast's day part. Rows after the cut-off hour are skipped, and a later row
            // for the same hour replaces an earlier one.
            if (dataLists.get(i).getMeasuredate().substring(0, 10).equals(splits[0])) {
                dataStep = Float.parseFloat(dataLists.get(i).getMeasureData());
                String hour = dataLists.get(i).getMeasuredate().substring(0 + 11, 2 + 11);
                int hourInt = Integer.parseInt(hour);
                if (hourInt <= trueHourInt) {
                    dataStepArray[hourInt] = dataStep;
                }
            }


        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver that intentFilter registered on the same activity, so save
        // broadcasts stop reaching this fragment.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }
}
