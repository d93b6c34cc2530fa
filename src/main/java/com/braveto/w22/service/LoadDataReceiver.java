/*
 * Receives broadcasts carrying hex-encoded device packets, decodes scheduled measurements and
 * sleep records from fixed character offsets, and stores each reading in local databases and in a
 * JSON backlog kept in preferences. onReceive picks the decoder by action; the decoders pull a
 * type byte, a little-endian timestamp and a value, then call loadDeviceData, which writes the
 * record and merges it into the backlog that hasScheduledData and getDeviceDataJsonString later
 * read and drain. Static state shared by all instances holds a listener, the latest context,
 * notification flags and countdowns driven by one Handler. These raise one notification per burst
 * of packets and, 20 seconds after the last scheduled packet, hand buffered heart rate, blood
 * pressure and breath rate readings to the guardian check.
 */
package com.braveto.w22.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.MeasureData;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.utils.AppendFile;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TimeUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All state that spans packets (countdowns, flags, guardian buffer, listener, context) is static
 * and shared by every instance; only dbManager and outLineEntities belong to one instance.
 */
public class LoadDataReceiver extends BroadcastReceiver {

    private static final String TAG = LoadDataReceiver.class.getSimpleName();
    private DBManager dbManager;
    /**
     * Buffer for loadDeviceData: it receives one entity, is merged into the stored JSON and is
     * then cleared.
     */
    private ArrayList<OutLineEntity> outLineEntities = new ArrayList<>();
    /**
     * Overwritten on every onReceive and read by the static handler and updateDeviceDataJson,
     * which have no context of their own, so they use whatever context the latest broadcast
     * delivered.
     */
    private static Context context;

    /**
     * Sleep labels passed as dataType into DBManager rows and the JSON backlog, so changing the
     * text changes what is saved.
     */
    private static final String SleepDeep = "SLEEP DEEP";
    private static final String SleepLight = "SLEEP LIGHT";
    private static final String TurnOver = "TURN OVER";

    /**
     * Labels for scheduled readings; they are compared with equals to route the guardian buffer
     * and the notification, and are also saved as the record type.
     */
    private static final String Steps = "Steps";
    private static final String ECG = "ECG";
    private static final String BloodPressure = "Blood Pressure";
    private static final String HeartRate = "Heart Rate";
    private static final String Sleep = "Sleep";
    private static final String Calories = "Calories";
    private static final String Mood = "Mood";
    private static final String BreathRate = "Breath Rate";
    private static final String Fatigue = "Fatigue";
    /**
     * Both flags start true, so the first packet of a burst raises a notification; each is set
     * false after notifying and set true again by the handler once its countdown reaches zero.
     */
    private static boolean isScheduleDataNotificationReady = true;
    private static boolean isSleepDataNotificationReady = true;
    /**
     * Seconds of quiet needed after the latest packet before the matching flag is set again; every
     * packet resets the value to 3.
     */
    private static int scheduleDataDelay = 3;
    private static int sleepDataDelay = 3;
    private static final int SCHEDULE_DATA_MESSAGE = 0;
    private static final int SLEEP_DATA_MESSAGE = 1;
    /**
     * Heart rate, blood pressure and breath rate readings collected since the last guardian run,
     * with abnormalMeasureData holding the date string of the latest reading that guardianCheck
     * flagged; both are reset when the 20-second countdown ends.
     */
    private static List<MeasureData> measureDataList = new ArrayList<>();
    private static String abnormalMeasureData = "";
    /**
     * Guardian countdown in seconds; every scheduled packet resets it to 20.
     */
    private static int truesecond = 20;
    private static boolean isGuardianNotificationReady = false;

    private static final int GUARDIAN_TIME_TASK = 2;
    /**
     * Each runnable takes one second off its counter and sends a message, and the handler then
     * either posts the runnable again one second later or finishes, so the checks and resets run
     * on the handler's thread.
     */
    private static Runnable guardian_timetask = new Runnable() {
        @Override
        public void run() {
            truesecond--;
            handler.sendEmptyMessage(GUARDIAN_TIME_TASK);
        }
    };
    /**
     * Trace: a packet at t=0 sets the delay to 3 and posts this; it runs at t=1 (2), t=2 (1) and
     * t=3 (0), and the handler then sets the flag, so the flag returns 3 seconds after the last
     * packet. A packet in between removes the pending post and starts over.
     */
    private static Runnable scheduleDataTask = new Runnable() {
        @Override
        public void run() {
            scheduleDataDelay--;
            handler.sendEmptyMessage(SCHEDULE_DATA_MESSAGE);
        }
    };
    private static Runnable sleepDataTask = new Runnable() {
        @Override
        public void run() {
            sleepDataDelay--;
            handler.sendEmptyMessage(SLEEP_DATA_MESSAGE);
        }
    };

    /**
     * Created without an explicit Looper, so it posts to the looper of the thread that initializes
     * this class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCHEDULE_DATA_MESSAGE:
                    if (scheduleDataDelay > 0) {
                        handler.postDelayed(scheduleDataTask, 1000);
                    } else {
                        isScheduleDataNotificationReady = true;
                    }
                    break;
                case SLEEP_DATA_MESSAGE:
                    if (sleepDataDelay > 0) {
                        handler.postDelayed(sleepDataTask, 1000);
                    } else {
                        isSleepDataNotificationReady = true;
                    }
                    break;
                case GUARDIAN_TIME_TASK:
                    // While time remains, keep ticking; the buffer size is logged each second.
                    if (truesecond > 0) {
                        Log.d("sqs", "truesecond大于0：" + measureDataList.size());
                        handler.postDelayed(guardian_timetask, 1000);
                    } else {
                        Log.d("sqs","truesecond小于0："+truesecond);
                        // Countdown finished. "0" is the default for a type that has no reading at
                        // the flagged time.
                        String hr = "0",bp = "0",br = "0";
                        GuardianHelper mGuardianHelper = new GuardianHelper(context);
                        MeasureData mdhr = null, mdbp = null, mdbr = null;
                        if (measureDataList != null && measureDataList.size() != 0) {
                            for (int i = 0; i < measureDataList.size(); i++) {
                                // Only readings taken at the same moment as the flagged one are
                                // sent; if two readings of one type share that time, the later one
                                // in the list wins. With nothing flagged, abnormalMeasureData is
                                // empty and matches no entry, because only entries with a
                                // non-empty date are buffered.
                                if (abnormalMeasureData.equals(measureDataList.get(i).getMeasureTime())) {
                                    if (HeartRate.equals(measureDataList.get(i).getMeasureType())) {
                                        hr = measureDataList.get(i).getMeasureData();
                                        mdhr = measureDataList.get(i);
                                    } else if (BloodPressure.equals(measureDataList.get(i).getMeasureType())) {
                                        bp = measureDataList.get(i).getMeasureData();
                                        mdbp = measureDataList.get(i);
                                    } else if (BreathRate.equals(measureDataList.get(i).getMeasureType())) {
                                        br = measureDataList.get(i).getMeasureData();
                                        mdbr = measureDataList.get(i);
                                    }
                                }
                            }
                            // Skips the guardian call when all three values are empty or all are
                            // "0", for example when no reading matched; otherwise it runs only
                            // when vip, read in onReceive, is 1.
                            if(("".equals(bp)&&"".equals(br)&&"".equals(hr))||
                                    ("0".equals(bp)&&"0".equals(br)&&"0".equals(hr))){}else {
                                if(vip == 1)
                                mGuardianHelper.notifyCheck(bp, hr, br, mdbp, mdhr, mdbr);
                            }
                        }
                        // The reset runs even when the buffer was empty, so each countdown starts
                        // a fresh buffer, and the listener is asked to refresh once per finished
                        // countdown.
                        measureDataList = new ArrayList<>();
                        abnormalMeasureData = "";
                        truesecond = 20;
                        if (null != listener) {
                            listener.startRefreshData();
                        }

                    }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Static, so the last listener set through any instance stays in effect; null means no one is
     * told.
     */
    private static RefreshMainData listener;

    /**
     * Called once at the end of each guardian countdown, from the handler.
     */
    public interface RefreshMainData {
        void startRefreshData();
    }

    public void setOnRefreshMainDataListener(RefreshMainData listener) {
        this.listener = listener;
    }

    /**
     * Read again from preferences on each broadcast; the guardian notification needs it to equal
     * 1, and the default 0 turns it off.
     */
    private static int vip = 0;
    @Override
    public void onReceive(Context context, Intent intent) {

        // Comes first because the static handler and updateDeviceDataJson rely on this context.
        this.context = context;
        vip = PrefUtils.getInt(context, "VIP_HELO_WORLD_ACCOUNT", 0);
        String action = intent.getAction();
        // Short packets make substring throw StringIndexOutOfBoundsException, a subclass of
        // IndexOutOfBoundsException, and bad hex or user ids throw NumberFormatException; both are
        // logged and the packet is dropped, possibly after part of it was already stored.
        try {
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP".equals(action)) {
                loadSleepData(context, intent);
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA".equals(action)) {
                Log.d("sqs","接收到定时测量数据...");
                loadScheduleData(context, intent);
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_SLEEP_NEW".equals(action)) {
                loadSleepDataNew(context, intent);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "invalid device data", e);
        } catch (NumberFormatException e) {
            Log.w(TAG, "invalid device data", e);
        }

    }

    /**
     * Decodes one scheduled packet. Each byte is two hex characters plus one separator, so byte k
     * starts at offset 3k: the type is byte 5 (chars 15-17), the timestamp bytes 6-9 (chars 18-29)
     * and the value bytes 10-13 (chars 30-41). With no saved user id or no extra, nothing is
     * stored and no countdown is touched.
     */
    private void loadScheduleData(Context context, Intent intent) {
        Log.d(TAG, "离线数据---各种00");
        String userIdStr = PrefUtils.getString(context, "User_Info_UserId", "");
        if (!userIdStr.equals("")) {
            // A non-numeric saved id throws NumberFormatException here, which onReceive catches.
            int USER_ID = Integer.parseInt(userIdStr);
            String data = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA");
            if (data == null) {
                Log.w(TAG, "no device data");
                return;
            }
            Log.i("0x3E", data);
            Log.i("0x3E", "原始数据！" + "LoadData = " + data);
            String datatype = data.substring(15, 17);
            String dataType = "";
            String dataSource = "";
            Log.i(TAG, "datatype = " + datatype + "///");
            String dataDate = getDatadate(data);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // If the date text cannot be parsed, time stays 0 and NewDBHelper rows are still
            // written with 0.
            long time = 0;
            try {
                time = dateFormat.parse(dataDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            GuardianHelper mGuardianHelper = new GuardianHelper(context);
            int guardianCheckBp = 0;
            if (datatype.equals("01")) {
                dataType = Steps;
                String dataStr = data.substring(30, 41);
                // The four value bytes are read little-endian by putting the last byte first: "39
                // 30 00 00" becomes "00003039", which is 12345.
                long parseInt = Long.parseLong(dataStr.substring(9) + dataStr.substring(6, 8) +
                        dataStr.substring(3, 5) + dataStr.substring(0, 2), 16);
                dataSource = parseInt + "";
                // The step notification fires once per 5000-step band per day, and only while the
                // app is paused. 12,345 steps gives band 2; it fires again only when the band
                // differs or the date changes. A repeat skips only the notification; the insert
                // and broadcast below still run for this packet. Any exception inside is swallowed, so a
                // notification failure never stops the insert.
                if (parseInt >= 5000) {
                    try {
                        if (GlobalData.isOnPause) {
                            Date now = new Date();
                            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                            String date_now = sDateFormat.format(now); //当前日期
                            String date_sp = PrefUtils.getString(MyApplication.mApplication, "Today", "");
                            int step = (int) parseInt / 5000;
                            int count = PrefUtils.getInt(MyApplication.mApplication, "StepCount", 0);
                            if (date_sp.equals("") || !date_now.equals(date_sp) || step != count) {
                                PrefUtils.setInt(MyApplication.mApplication, "StepCount", step);
                                PrefUtils.setString(MyApplication.mApplication, "Today", date_now);
                                GlobalData.notification_count_steps++;
                                MyApplication.Notification(context.getString(R.string.new_message_coming), context.getString(R.string.app_name), context.getString(R.string.notification_steps), GlobalData.notification_count_steps, 1, 5);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // Integer.valueOf throws NumberFormatException for counts above Integer.MAX_VALUE,
                // since four bytes reach 4294967295; onReceive then drops the packet after the
                // notification step has run.
                NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 6, time, Integer.valueOf(dataSource), 0));
                loadDeviceData(dataType, dataDate, dataSource, context);
                // Only step packets are also announced through the STEPSAVE_SUCCESS broadcast.
                sendStepSaveBroadcast(context, dataType, dataDate, dataSource);
            } else if (datatype.equals("02")) {
                dataType = HeartRate;
                String dataStr = data.substring(30, 41);
                long datacount = Long.parseLong(dataStr.substring(9) + dataStr.substring(6, 8) +
                        dataStr.substring(3, 5) + dataStr.substring(0, 2), 16);
                dataSource = datacount + "";
                Log.d("0x3E", "HR--------" + dataSource);
                // guardianCheck gets the value with code 3 here, 4 for breath rate, and 2 and 1
                // for the two blood pressure bytes; a result of 1 marks this packet's date as the
                // one the guardian run will look for.
                int guardianCheckHr = mGuardianHelper.guardianCheck((int) datacount, 3);
                if (guardianCheckHr == 1) {
                    abnormalMeasureData = dataDate;
                }
                NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 2, time, Integer.valueOf(dataSource), 0));
                loadDeviceData(dataType, dataDate, dataSource, context);

            } else if (datatype.equals("03")) {
                // Decoded the same little-endian way; its label keeps the packet out of the
                // measurement notification below.
                dataType = Calories;
                String dataStr = data.substring(30, 41);
                long datacount = Long.parseLong(dataStr.substring(9) + dataStr.substring(6, 8) +
                        dataStr.substring(3, 5) + dataStr.substring(0, 2), 16);
                dataSource = datacount + "";
            } else if (datatype.equals("04")) {
                dataType = Sleep;
                String dataStr = data.substring(30, 41);
                long datacount = Long.parseLong(dataStr.substring(9) + dataStr.substring(6, 8) +
                        dataStr.substring(3, 5) + dataStr.substring(0, 2), 16);
                dataSource = datacount + "";
            } else if (datatype.equals("05")) {
                int result = 0;
                dataType = Mood;
                // Mood and fatigue use only the first value byte. Code 03 maps to "Invalid" and
                // any unmatched code leaves dataSource empty; both cases store nothing.
                String dataStr = data.substring(30, 32);
                if (dataStr.equals("00")) {
                    dataSource = "Depression";
                    result = 0;
                } else if (dataStr.equals("01")) {
                    dataSource = "Calm";
                    result = 1;
                } else if (dataStr.equals("02")) {
                    dataSource = "Excitement";
                    result = 2;
                } else if (dataStr.equals("03")) {
                    dataSource = "Invalid";
                    result = 3;
                }
                Log.d("0x3E", "mood--------" + dataStr);
                if (dataSource.equals("Invalid") || dataSource.equals("")) {
                } else {
                    NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 4, time, result, 0));
                    loadDeviceData(dataType, dataDate, dataSource, context);
                }
            } else if (datatype.equals("06")) {
                int result = 0;
                dataType = Fatigue;
                String dataStr = data.substring(30, 32);
                if (dataStr.equals("00")) {
                    dataSource = "Normal";
                    result = 0;
                } else if (dataStr.equals("01")) {
                    dataSource = "Tired";
                    result = 1;
                } else if (dataStr.equals("02")) {
                    dataSource = "Very tired";
                    result = 2;
                } else if (dataStr.equals("03")) {
                    dataSource = "Invalid";
                    result = 3;
                }
                Log.d("0x3E", "fatigue-------" + dataStr);
                if (dataSource.equals("Invalid") || dataSource.equals("")) {
                } else {
                    NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 5, time, result, 0));
                    loadDeviceData(dataType, dataDate, dataSource, context);
                }
            } else if (datatype.equals("07")) {
                dataType = BreathRate;
                String dataStr = data.substring(30, 41);
                // Breath rate is a single byte, so only the first two hex characters are read,
                // giving 0 to 255.
                long datacount = Long.parseLong(dataStr.substring(0, 2), 16);
                dataSource = datacount + "";
                Log.d("0x3E", "br-------" + dataSource);
                int guardianCheckBr = mGuardianHelper.guardianCheck((int) datacount, 4);
                if (guardianCheckBr == 1) {
                    abnormalMeasureData = dataDate;
                }
                NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 3, time, Integer.valueOf(dataSource), 0));
                loadDeviceData(dataType, dataDate, dataSource, context);
            } else if (datatype.equals("08")) {
                // With ENABLE_BP off, dataType stays empty, yet the countdowns restart and the
                // measurement notification can still fire, because only Steps and Calories are
                // excluded there.
                if (GlobalData.ENABLE_BP) {
                    dataType = BloodPressure;
                    String dataStr = data.substring(30, 41);
                    // Two single bytes: byte 10 gives a and byte 11 gives b; "78 50" gives 120 and
                    // 80, saved as "120/80".
                    long a = Long.parseLong(dataStr.substring(0, 2), 16);
                    long b = Long.parseLong(dataStr.substring(3, 5), 16);
                    Log.d("sqs", "血压定时测量数据：a = " + a + " b= " + b + " 时间:" + dataDate);
                    Log.d("0x3E", "bp------>：a = " + a + " b= " + b + " 时间:" + dataDate);
                    int guardianCheckBp1 = mGuardianHelper.guardianCheck((int) a, 2);
                    int guardianCheckBp2 = mGuardianHelper.guardianCheck((int) b, 1);
                    // Either byte returning 1 is enough to flag the packet's date.
                    if (guardianCheckBp1 == 1 || guardianCheckBp2 == 1) {
                        guardianCheckBp = 1;
                    }
                    String s = a + "/" + b;
                    if (guardianCheckBp == 1) {
                        abnormalMeasureData = dataDate;
                    }
                    // A zero in either byte leaves dataSource empty, so the reading is neither
                    // stored nor buffered, though its date may already have been flagged above.
                    if (a > 0 && b > 0) {
                        dataSource = a + "/" + b;
                        NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 1, time, a, b));
                        loadDeviceData(dataType, dataDate, dataSource, context);
                    } else {
                    }
                }
            } else if (datatype.equals("09")) {
                // ECG results go only through loadDeviceData, with no NewDBHelper row; codes other
                // than 00 and 01 leave dataSource empty and store nothing.
                if (GlobalData.ENABLE_ECG) {
                    dataType = ECG;
                    String dataStr = data.substring(30, 32);
                    if (dataStr.equals("00")) {
                        dataSource = "Normal";
                    } else if (dataStr.equals("01")) {
                        dataSource = "Abnormal";
                    }
                    if (dataSource.equals("")) {
                    } else {
                        loadDeviceData(dataType, dataDate, dataSource, context);
                    }

                }
            }

            // Buffers readings for the guardian run; a reading skipped above has an empty
            // dataSource and stays out.
            if ((BloodPressure.equals(dataType) || BreathRate.equals(dataType) || HeartRate.equals(dataType)) &&
                    (!"".equals(dataSource)) && !"".equals(dataDate)) {
                MeasureData md = new MeasureData();
                md.setMeasureType(dataType);
                md.setMeasureData(dataSource);
                md.setMeasureTime(dataDate);
                measureDataList.add(md);
                Log.d("sqs", "measureDataList长度:" + measureDataList.size());
            }
            // Every packet from a saved user, of any type, restarts both countdowns, so the
            // guardian run comes 20 seconds after the last packet of a burst, not the first.
            handler.removeCallbacks(guardian_timetask);
            truesecond = 20;
            handler.postDelayed(guardian_timetask, 1000);

            handler.removeCallbacks(scheduleDataTask);
            scheduleDataDelay = 3;
            handler.postDelayed(scheduleDataTask, 1000);

            // Once per burst: the flag is cleared here and set again only after 3 quiet seconds.
            // Steps and Calories packets neither notify nor clear the flag, so a later packet in
            // the same burst still can.
            if (isScheduleDataNotificationReady) {
                if (dataType == Steps || Steps.equals(dataType) || dataType == Calories || Calories.equals(dataType)) {
                } else {
                    Log.d("sqs", "自动测量已经准备...");
                    GlobalData.notification_count_measures++;
                    MyApplication.Notification(context.getString(R.string.new_message_coming), context.getString(R.string.app_name), context.getString(R.string.notification_automatic_measurements), GlobalData.notification_count_measures, 3, 13);
                    isScheduleDataNotificationReady = false;
                }
            }
        } else {
            Log.i(TAG, "userIdStr =为空 离线数据无效 ");
        }
    }

    /**
     * Reads the newer sleep format from chars 9-47 of the extra: the type is the first byte, and
     * three 4-byte little-endian fields start at content offsets 3, 15 and 27, each assembled last
     * byte first. A shorter string throws StringIndexOutOfBoundsException, which onReceive
     * handles.
     */
    private void loadSleepDataNew(Context context, Intent intent) {
        String rawContent = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_SLEEP_NEW");
        if (rawContent == null) {
            Log.w(TAG, "no device data");
            return;
        }
        String dataContent = rawContent.substring(9, 47);
        String sleepType = dataContent.substring(0, 2);
        Log.d("sqs1", "睡眠类型: " + sleepType);
        long onlyOneFlag = Long.parseLong(dataContent.substring(12, 14) + dataContent.substring(9, 11) + dataContent.substring(6, 8) + dataContent.substring(3, 5), 16);
        Log.d("sqs", "唯一标识: " + onlyOneFlag);
        long sleepTime = Long.parseLong(dataContent.substring(24, 26) + dataContent.substring(21, 23) + dataContent.substring(18, 20) + dataContent.substring(15, 17), 16);
        Log.d("sqs", "睡眠时间戳: " + sleepTime);
        long sleepDuration = Long.parseLong(dataContent.substring(36, 38) + dataContent.substring(33, 35) + dataContent.substring(30, 32) + dataContent.substring(27, 29), 16);
        Log.d("sqs", "睡眠时长: " + sleepDuration);

    }

    /**
     * Uses the packet layout of loadScheduleData; each known sleep type writes a NewDBHelper row
     * and then goes through loadDeviceData, and its countdown and notification follow the same
     * once-per-burst rule with their own flag.
     */
    private void loadSleepData(Context context, Intent intent) {
        Log.v(TAG, "睡眠测试广播LoadDataReceiver");
        Log.i(TAG, "睡眠测试广播LoadDataReceiver");
        String userIdStr = PrefUtils.getString(context, "User_Info_UserId", "");
        if (!userIdStr.equals("")) {//已经登录过的数据才保存到本地
            int USER_ID = Integer.parseInt(userIdStr);
            final String data = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_LOAD_DATA_SLEEP");
            if (data == null) {
                Log.w(TAG, "no device data");
                return;
            }
            // The raw text is saved on a background thread before any parsing, so even a packet
            // that fails to decode later is kept.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppendFile.saveSleepRawData(data);
                }
            }).start();
            Log.d("ZAB", "设备数据" + data);
            String datatype = data.substring(15, 17);
            String dataType = "";
            String dataSource = "";
            Log.i(TAG, "sleep_datatype = " + datatype);
            String dataDate = getDatadate(data);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            long time = 0;
            try {
                time = dateFormat.parse(dataDate).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (datatype.equals("01")) {
                dataType = SleepLight;
                String dataTime = data.substring(18, 29);
                String dataSleep = data.substring(30, 41);
                // For light sleep the timestamp bytes are decoded again only for the log; the
                // stored time still comes from getDatadate.
                long datacountTime = Long.parseLong(dataTime.substring(9) + dataTime.substring(6, 8) +
                        dataTime.substring(3, 5) + dataTime.substring(0, 2), 16);
                long datacountSleep = Long.parseLong(dataSleep.substring(9) + dataSleep.substring(6, 8) +
                        dataSleep.substring(3, 5) + dataSleep.substring(0, 2), 16);
                dataSource = datacountSleep + "";
                Log.d(TAG, "离线数据--datacountTime=" + datacountTime);
                Log.d(TAG, "离线数据--SleepLight=" + dataSource);
                NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 8, time, datacountSleep, 0));
            } else if (datatype.equals("02")) {
                dataType = SleepDeep;
                String dataSleep = data.substring(30, 41);
                long datacountSleep = Long.parseLong(dataSleep.substring(9) + dataSleep.substring(6, 8) +
                        dataSleep.substring(3, 5) + dataSleep.substring(0, 2), 16);
                dataSource = datacountSleep + "";
                Log.d(TAG, "离线数据--Sleepdeep=" + dataSource);
                NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 7, time, datacountSleep, 0));
            } else if (datatype.equals("03")) {
                dataType = TurnOver;
                String dataTime = data.substring(18, 29);
                Long.parseLong(dataTime.substring(9) + dataTime.substring(6, 8) +
                        dataTime.substring(3, 5) + dataTime.substring(0, 2), 16);
                // Turn-over carries no amount: the NewDBHelper value is its own time, and the date
                // string is what loadDeviceData saves as data.
                dataSource = dataDate;
                NewDBHelper.getInstance(context).insert(new NewEntity(USER_ID, 9, time, time, 0));
            }
            // Only a known sleep type is passed on. An unknown type arrives here with an empty
            // dataType and dataSource.
            if (!dataType.equals("")) {
                loadDeviceData(dataType, dataDate, dataSource, context);
            }
            // Unknown sleep types still restart the countdown and can notify.
            handler.removeCallbacks(sleepDataTask);
            sleepDataDelay = 3;
            handler.postDelayed(sleepDataTask, 1000);

            if (isSleepDataNotificationReady) {
                GlobalData.notification_count_sleep++;
                MyApplication.Notification(context.getString(R.string.new_message_coming), context.getString(R.string.app_name), context.getString(R.string.notification_sleep), GlobalData.notification_count_sleep, 0, 6);
                isSleepDataNotificationReady = false;
            }
        } else {
            Log.i(TAG, "userIdStr =为空 离线数据无效 ");
        }
    }

    /**
     * Reads the stored array, appends the new entities, sorts everything by ascending time and
     * writes it back, then sets RE_UPLOAD_DURATION to 1. It is static synchronized like the two
     * other methods using this preference, so all three lock on the class and cannot interleave.
     */
    private static synchronized void updateDeviceDataJson(ArrayList<OutLineEntity> outLineEntities) {
        JSONArray jsonArray = new JSONArray();
        String outLineJsonString = PrefUtils.getString(context, "offline_data_json_string", "");
        // An empty preference starts a new array instead of being parsed.
        if (!TextUtils.isEmpty(outLineJsonString)) {
            jsonArray = JSON.parseArray(outLineJsonString);
        }
        jsonArray.addAll(outLineEntities);
        String jsonData = sortJsonArrayByDate(jsonArray).toJSONString();
        PrefUtils.setString(context, "offline_data_json_string", jsonData);
        MyApplication.RE_UPLOAD_DURATION = 1;
    }

    /**
     * True only when the stored text parses to an array with at least one element; an empty or
     * unreadable string ends up false through the catch.
     */
    public synchronized static boolean hasScheduledData(Context context) {
        boolean hasData = false;
        String outLineJsonString = PrefUtils.getString(context, "offline_data_json_string", "");
        try {
            JSONArray array = JSONArray.parseArray(outLineJsonString);
            if (array.size() > 0) {
                hasData = true;
            }
        } catch (Exception e) {

        }
        return hasData;
    }


    /**
     * Drains the backlog in batches of at most 500 and returns the batch as JSON text, or null
     * when the stored text does not parse to an array. Below 500 entries the whole stored string
     * is returned unchanged and the preference is emptied.
     */
    public synchronized static String getDeviceDataJsonString(Context context) throws IOException {
        int count = 0;
        String outLineJsonString = PrefUtils.getString(context, "offline_data_json_string", "");
        JSONArray array = JSONArray.parseArray(outLineJsonString);
        if (array != null) {
            // The loop leaves count equal to array.size().
            for (int i = 0; i < array.size(); i++) {
                count++;
            }
            JSONArray offline_data_15 = new JSONArray();
            Object data;
            // For example, with 620 stored, 500 are returned and 120 stay. Entries are taken from
            // index 499 down to 0, so the returned array runs in reverse of stored order, which is
            // newest first since the store is kept sorted by ascending time. Each element is added
            // as the object it was stored as, as in the smaller case.
            if (count >= 500) {
                // The store is emptied first and overwritten with the remaining entries at the end
                // of this branch.
                PrefUtils.setString(context, "offline_data_json_string", "");
                // hand out the first 500 entries and keep the rest stored
                for (int i = 499; i >= 0; i--) {
                    data = array.get(i);
                    array.remove(data);
                    offline_data_15.add(data);
                }
                LoggingManager.getInstance().log("Deleted after 25 data source " + array);
                outLineJsonString = offline_data_15.toString();
                PrefUtils.setString(context, "offline_data_json_string", array + "");
                offline_data_15 = new JSONArray();
                Log.w("ZAB", "离线数据大于15条 ");
            } else {
                PrefUtils.setString(context, "offline_data_json_string", "");
                Log.w("ZAB", "离线数据小于于15条 ");
            }
        } else {
            Log.w("ZAB", "当前没有数据");
            outLineJsonString = null;
        }
        return outLineJsonString;
    }

    /**
     * Saves one reading to DBManager and to the JSON backlog. The date string is parsed back to
     * epoch milliseconds, and readings dated after the current time are dropped. Any exception, a
     * bad date included, is logged and swallowed, so nothing is saved for that reading.
     */
    private void loadDeviceData(String dataType, String dataDate, String dataSource, Context context) {
        try {
            Log.i(TAG, "datatype is " + dataType + " ,datasource is " + dataSource + " ,datadate is " + dataDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date parse = dateFormat.parse(dataDate);
            String dataDatestr = parse.getTime() + "";
            long timecurrentTimeMillis = System.currentTimeMillis();
            Log.i(TAG, "dataType is " + dataType + ",data is " + Long.parseLong(dataDatestr) + ",datasource is "
                    + Long.parseLong(timecurrentTimeMillis + ""));
            Log.i(TAG, "dataType is " + dataType + ",dataDate is " + dataDate + ",datasource is " + dataSource);
            if (Long.parseLong(dataDatestr) <= Long.parseLong(timecurrentTimeMillis + "")) {
                String MAC = PrefUtils.getString(context, "Target", "");
                String userIdStr = PrefUtils.getString(context, "User_Info_UserId", "");
                String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(context);
                // 1000.0 lies outside any real latitude or longitude and is kept when either saved
                // coordinate is empty.
                Double latDouble = 1000.0;
                Double lngDouble = 1000.0;
                if (!"".equals(latAndLngFromSp[0]) && !"".equals(latAndLngFromSp[1])) {
                    latDouble = Double.valueOf(latAndLngFromSp[0]);
                    lngDouble = Double.valueOf(latAndLngFromSp[1]);
                }
                Log.i(TAG, "userIdStr = " + userIdStr);
                if (!userIdStr.equals("")) {//已经登录过的数据才保存到本地
                    int USER_ID = Integer.parseInt(userIdStr);
                    // 保存到本地数据库
                    dbManager = new DBManager(context);
                    ArrayList<Person> listPersons = new ArrayList<Person>();
                    Person person = new Person(USER_ID, dataDate, dataType, dataSource,
                            PrefUtils.getString(context, "Target", ""));
                    listPersons.add(person);
                    dbManager.add(listPersons);
                    // The backlog entry carries the type and data, the epoch milliseconds, the MAC
                    // saved under "Target" and the coordinates.
                    OutLineEntity outLineEntity = new OutLineEntity(dataType, dataSource, Long.parseLong(dataDatestr), MAC, latDouble, lngDouble);
                    outLineEntities.add(outLineEntity);
                    updateDeviceDataJson(outLineEntities);
                    outLineEntities.clear();
                } else {
                    Log.i(TAG, "userIdStr =为空 离线数据无效 ");
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "outline_json_error");
        }
    }

    /**
     * 按照传入的json对象中的"time"属性值对其进行排序
     */
    private static JSONArray sortJsonArrayByDate(JSONArray jsonArray) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray sortedArray = new JSONArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            list.add(jsonObj);
        }
        // Collections.sort is stable, so entries with equal time keep their stored order; every
        // element, whether parsed or newly appended, is read back as a JSONObject and needs a
        // numeric time.
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject json1, JSONObject json2) {
                return Long.compare(json1.getLong("time"), json2.getLong("time"));
            }
        });
        sortedArray.addAll(list);
        return sortedArray;
    }

    /**
     * Decodes timestamp bytes 6-9 little-endian as seconds, subtracts the parsed
     * TimeUtils.offSetTimeZone() divided by 1000, and formats the result. Example: 1000 seconds
     * with an offset of "3600000" gives 1000 - 3600 = -2600 seconds before formatting.
     */
    private String getDatadate(String data) {
        String dataStr = data.substring(18, 29);
        Log.i(TAG, "-----" + dataStr);
        long datacount = Long.parseLong(dataStr.substring(9) + dataStr.substring(6, 8) +
                dataStr.substring(3, 5) + dataStr.substring(0, 2), 16);
        Log.d("sqs", "老睡眠数据最初的未做偏移的...." + datacount);
        Log.v(TAG, "loadDeviceData dataDate Integer.parseInt(TimeUtils.offSetTimeZone()) / 1000) = "
                + Integer.parseInt(TimeUtils.offSetTimeZone()) / 1000);
        return getFormatedDateTime("yyyy-MM-dd HH:mm:ss", datacount - Integer.parseInt(TimeUtils.offSetTimeZone()) / 1000);
    }

    /**
     * dateTime is in seconds and is scaled to milliseconds for Date; the text uses the default
     * locale and time zone.
     */
    public String getFormatedDateTime(String pattern, long dateTime) {
        Log.i("loadDeviceData dataDate", dateTime + "");
        SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return sDateFormat.format(new Date(dateTime * 1000));
    }

    /**
     * Same little-endian decode of value bytes 10-13 as the inline code in loadScheduleData,
     * returned as decimal text.
     */
    private String getDataSource(String data) {
        String dataStr = data.substring(30, 41);
        long datacount = Long.parseLong(dataStr.substring(9) + dataStr.substring(6, 8) +
                dataStr.substring(3, 5) + dataStr.substring(0, 2), 16);
        Log.i(TAG, "getDataSource = " + datacount);
        return datacount + "";
    }

    /**
     * Appending "" turns a null argument into the text "null" rather than a null extra.
     */
    private void sendStepSaveBroadcast(Context context, String dataType, String dataDate, String dataSource) {
        Intent intent = new Intent();
        intent.setAction("STEPSAVE_SUCCESS");
        intent.putExtra("dataType", dataType + "");
        intent.putExtra("dataDate", dataDate + "");
        intent.putExtra("dataSource", dataSource + "");
        context.sendBroadcast(intent);
    }
}
