/*
 * Runs a timed combined measurement with a BLE device: a 105-second countdown, live heart-rate,
 * blood-pressure and ECG results from broadcasts, and raw ECG and pulse-wave samples that are
 * parsed, filtered and drawn on a waveform view. A Runnable lowers recLen once a second and sends
 * message 2 to the handler. At 65 seconds left the handler clears the trace, at 60 it switches to
 * ECG acquisition, and at zero it turns off notifications and shows success or failure. Raw sample
 * text builds up in dataStrArray1 and dataStrArray2. After the rating dialog returns, that text is
 * written to timestamped files and each result is stored locally and posted to the server with its
 * file. The receiver is registered in onCreateView and unregistered in onDestroy, which also stops
 * an unfinished device measurement on a worker thread.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HexUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process_ppg;
import com.braveto.w22.view.DemoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一体机测量大页面界面
 */
public class FragmentAllMeasure extends Fragment implements View.OnClickListener,NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private static final String TAG = FragmentAllMeasure.class.getSimpleName();
    /**
     * Request code for the ECG upload; it is passed to postRequest and matched in onRequestSuccess
     * and onRequestFail to tell this upload from the pulse-wave one.
     */
    private static final int ECGUPDATA = 100001;
    /**
     * Request code for the pulse-wave file upload, which is sent together with the blood-pressure
     * result.
     */
    private static final int BPUPDATA = 100003;

    /**
     * Sent by onRequestFinish while MainActivity.isALLINONE is still set; the handler then
     * replaces this screen with MyMesureFragment.
     */
    private static final int GOBACKTOMAINACTIVITY = 100002;

    /**
     * Parsed from the stored user id in updataTheMeasure and then read by the heart-rate upload
     * thread, so it must be set before that thread starts.
     */
    int USER_ID;
    private TextView allmesure_desc1, allmesure_desc2;
    private LinearLayout allmesure_desc3;
    private RelativeLayout rl_measure_fail_all_use;
    private TextView measure_fail_repeat;
    private TextView ivMeasureAllRepeat;    // 重新测量
    private TextView ivMeasureAllDone;      // 完成
    /** 一体机测量，心跳数据展示  */
    private TextView tvMeasureAllHr;
    /** 一体机测量，ECG数据展示 */
    private TextView tvMeasureAllEcg;
    /** 一体机测量，BP数据展示 */
    private TextView tvMeasureAllBp;
    /** 一体机测量，倒数计时 */
    private TextView tvMeasureAllCountDown;
    /** 一体机测量,动画 */
    private ImageView ivBpAnimation;
    /**
     * Taken from ivBpAnimation's drawable in intiView; it is started whenever a countdown begins
     * and stopped when recLen reaches zero or the fragment is destroyed.
     */
    private AnimationDrawable animationDrawable;
    /** 测量时，脉搏波显示的动态图 */
    private DemoView dvMeasureAll;
    /** 测量时，顶部的动画 */
    private ImageView ivInProgress;
    /** 测量完毕时的，顶部动画 */
    private LinearLayout llOutProgress;
    private TextView tvOk;
    private TextView tvxxx;

    /**
     * Seconds left in the countdown. Every start sets it back to 105, the handler acts when it
     * reaches 65, 60 and 0, and the receiver keeps ECG classifications only once it is at or below
     * 60. Because it is static, all instances share it.
     */
    private static int recLen = 105;// 测量设置定时时间

    private String upString2 = null;

    /**
     * Decimal "max/min" text built from the blood-pressure broadcast once both parts are positive;
     * it is the value stored and uploaded for blood pressure, while bp only holds the raw hex
     * text.
     */
    private String bpdata = null;
    /**
     * Holds the raw ECG class from the broadcast, mapped to "Normal" for "00" and "Abnormal" for
     * "01". Being non-null, together with bp and hr, is what the countdown end and the done button
     * treat as a successful measurement.
     */
    private String ecgDataNormal = null;

    /**
     * Set from the "KEY" argument each time the view is created; being static, the last value is
     * visible to every instance.
     */
    public static String flag_all_measure = "";

    /** ecg原始数据的集合 */
    private ArrayList<Float> ecgDataAllList = new ArrayList<>();

    /** 画动态区域图的数据 */
    private ArrayList<Float> ecgDataAllList2 = new ArrayList<>();

    /** PPG原始数据的集合 */
    private ArrayList<Float> pwdataAllList = new ArrayList<>();
    /** 画动态区域图的数据 */
    private ArrayList<Float> pwdataAllList2 = new ArrayList<>();

    /** ecg文件数据流集合 */
    private List<String> ecgDataSaveStr = new ArrayList<>();
    /** PPG文件数据流集合 */
    private List<String> pwDataSaveStr = new ArrayList<>();

    /**
     * Running ECG text written to the ECG file: each processed packet adds one comma-terminated
     * line of five samples. It stays null until the second ECG packet, because the first packet
     * only fills ecgDataAllList.
     */
    private String dataStrArray1 = null;
    /**
     * Running pulse-wave text written to the pulse-wave file, built the same way as dataStrArray1
     * from pwDataSaveStr.
     */
    private String dataStrArray2 = null;

    /** 已保存数据文件名中的时间 */
    private String pwFileTime = null;
    /**
     * Set by saveEcgData2File1, like pwFileTime by savePWData2File1, even when no file is written.
     * updataTheMeasure rebuilds the file paths from these, so the save must finish before the
     * uploads start.
     */
    private String ecgFileTime = null;

    private String bpminData = "";
    private String bpmaxData = "";

    /** BP 和HR */
    private String bp = null;
    /**
     * Raw heart-rate text from the broadcast; onActivityResult parses it with Long.valueOf, so it
     * is expected to be decimal digits.
     */
    private String hr = null;

    /**
     * Local store that receives one Person record per uploaded result in updataTheMeasure.
     */
    private DBManager dbManager;

    /**
     * Pulse-wave processing object used by listToAlgOfPPG for filtering, smoothing and display
     * scaling; Remove_Drift there is called on the class instead.
     */
    private Data_Process_ppg data_process_ppg;
    /**
     * ECG processing object used by listToEcgAlg2 for its filter, high-pass and display steps.
     */
    private Data_Process data_process_ecg;

    /** 检测设备是否正在测量 */
    private boolean isMeasuring = false;
    /**
     * Checked before the progress dialog is shown or dismissed; onResume sets it to true.
     */
    private boolean isActivity = true;
    private boolean isUnregister=false;

    /**
     * Rating returned by RateStarDialogFragment under request code 10001; it stays 0 unless the
     * dialog returns RESULT_OK, and every upload sends it as "rating".
     */
    private int starFlag=0;
    /**
     * Created in initHandler on the thread running onCreateView; the countdown ticks, waveform
     * redraws and the return to the measurement menu all run through it.
     */
    private MyHandler mhandler;
    /**
     * The order matters: initMeasureStatus, reached through initData, touches the views and posts
     * the first tick through mhandler, so intiView and initHandler must run before it. The
     * receiver is registered earlier, but its callbacks run on the main thread and so cannot
     * arrive before this method returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_buttom_all_fragment_night, container, false);
        dbManager = new DBManager(getActivity());
        /* 注册获取的数据值的广播 */
        Bundle bundle = getArguments();
        if (bundle != null) {
            flag_all_measure = bundle.getString("KEY");
        }
        getActivity().registerReceiver(Receiver, makeGattUpdateIntentFilter());
        GlobalData.isMainFragment = false;
        data_process_ppg = new Data_Process_ppg();
        data_process_ecg = new Data_Process();
        intiView(view);
        initHandler();
        initData();
        // Assumes the host is MainActivity. It sets the sliding menu's above-content touch mode to
        // 2 while this screen is shown, and onDestroy sets it back to 1.
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(2);
        return view;
    }

    /** 初始化View组件 */
    public void intiView(View view) {
        // Looks up every view and wires the three buttons to onClick. ivBpAnimation's drawable is
        // cast to AnimationDrawable, so the layout must give it an animation-list drawable or this
        // throws ClassCastException.
        rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
        measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
        measure_fail_repeat.setOnClickListener(this);
        allmesure_desc3 = (LinearLayout) view.findViewById(R.id.allmesure_desc3);
        allmesure_desc2 = (TextView) view.findViewById(R.id.allmesure_desc2);
        allmesure_desc1 = (TextView) view.findViewById(R.id.allmesure_desc1);
        ivMeasureAllRepeat = (TextView) view.findViewById(R.id.iv_measureall_repeat);
        ivMeasureAllDone = (TextView) view.findViewById(R.id.iv_measureall_done);
        tvMeasureAllHr = (TextView) view.findViewById(R.id.tv_mainall_hr_show);
        tvMeasureAllEcg = (TextView) view.findViewById(R.id.tv_mainall_ecg_show);
        tvMeasureAllBp = (TextView) view.findViewById(R.id.tv_mainall_bp_show);
        tvMeasureAllCountDown = (TextView) view.findViewById(R.id.tv_measureall_count_down);
        ivBpAnimation = (ImageView) view.findViewById(R.id.iv_measureall_lineanim);
        dvMeasureAll = (DemoView) view.findViewById(R.id.dv_measureall);
        animationDrawable = (AnimationDrawable) ivBpAnimation.getDrawable();
        ivInProgress = (ImageView) view.findViewById(R.id.iv_in_progress);
        llOutProgress = (LinearLayout) view.findViewById(R.id.ll_out_progress);
        tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvxxx = (TextView) view.findViewById(R.id.tv_xxx);

        ivMeasureAllDone.setOnClickListener(this);
        ivMeasureAllRepeat.setOnClickListener(this);
    }

    /** Handler的初始化 */
    private void initHandler() {
        // Messages handled: 1 redraws the processed ECG trace, 2 is a countdown tick, 3 redraws
        // the processed pulse-wave trace, and GOBACKTOMAINACTIVITY leaves the screen. Senders are
        // the receiver, timetask and onRequestFinish.
        mhandler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 显示ecg波形
                        // Emptying the raw pulse-wave list makes the size check in message 3 fail,
                        // so pulse-wave redraws stop replacing the ECG trace until new pulse-wave
                        // samples arrive.
                        if (pwdataAllList.size() != 0) {
                            pwdataAllList.clear();
                        }
                        dvMeasureAll.setScale(2);
                        dvMeasureAll.setData(ecgDataAllList2, 600);
                        break;
                    case 2:
                        // Pads one-digit values with a leading zero, so 9 shows as 09' and 65 as
                        // 65'; the final tick, at 0, shows 00'.
                        tvMeasureAllCountDown.setText((recLen >= 10 ? recLen : "0" + recLen) + "'");
                        // No new tick is posted on this branch, so the timetask run that lowered
                        // recLen from 1 to 0 is the last one. The screen then switches to its
                        // finished state.
                        if (recLen <= 0) {// 测量时间到，结束动画
                            animationDrawable.stop();
                            isMeasuring = false;
                            ivInProgress.setVisibility(View.INVISIBLE);
                            llOutProgress.setVisibility(View.VISIBLE);
                            tvMeasureAllCountDown.setVisibility(View.INVISIBLE);
                            tvOk.setVisibility(View.VISIBLE);
                            // 测量完成
                            if (getActivity() != null) {
                                Resources res = getActivity().getResources();
                                // The run counts as a success only if heart rate, blood pressure
                                // and an ECG class have all arrived; otherwise the failure overlay
                                // with its own repeat button is shown.
                                if (bp != null && hr != null && ecgDataNormal != null) {
                                    tvOk.setText(res.getString(R.string.str_measurementok));
                                    tvOk.setTextSize(50);
                                    tvOk.setTextColor(res.getColor(R.color.time_color_ok));
                                } else {
                                    tvOk.setText(res.getString(R.string.str_failed));
                                    tvOk.setTextSize(50);
                                    tvOk.setTextColor(res.getColor(R.color.time_color));
                                    rl_measure_fail_all_use.setVisibility(View.VISIBLE);
                                }
                            }
                            allmesure_desc2.setVisibility(View.INVISIBLE);
                            allmesure_desc3.setVisibility(View.INVISIBLE);
                            allmesure_desc1.setVisibility(View.INVISIBLE);
                            tvxxx.setVisibility(View.VISIBLE);
                            ivMeasureAllDone.setVisibility(View.VISIBLE);
                            ivMeasureAllRepeat.setVisibility(View.VISIBLE);
                            // Turns off the two notifications that getEcg turned on, so no more
                            // raw ECG packets arrive after the countdown ends.
                            LinkBleDevice.getInstance(getActivity())
                                    .setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
                                            "facebead-ffff-eeee-0004-facebeadaaaa", false);
                            LinkBleDevice.getInstance(getActivity())
                                    .setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
                                            "facebead-ffff-eeee-0002-facebeadaaaa", false);
                        } else {
                            // Reached 40 seconds after the start (105 − 65). It tells the user
                            // about the next stage, swaps the top image and empties the waveform
                            // with setData(null, 0).
                            if (recLen == 65) {// 测量剩余65秒，提示并切换图片
                                Log.d("ZABQQ", "》》》》》》");
                                UIToastUtil.setToast(getActivity(), getString(R.string.measure_all_toast_middle));
                                ivInProgress.setImageResource(R.drawable.xiaoshou2);
                                ArrayList<Float> strings = new ArrayList<Float>();
                                strings.add(0.0f);
                                dvMeasureAll.setData(null, 0);
                            }

                            // Reached 45 seconds after the start. It shows the waveform view,
                            // turns off one notification and calls getEcg, which sends the start
                            // command and turns on the ECG-related notifications.
                            if (recLen == 60) {// 测量剩余60秒，开启ecg
                                Log.d("ZABQQ", "》》60》》》》");
                                dvMeasureAll.setVisibility(View.VISIBLE);
                                LinkBleDevice
                                        .getInstance(getActivity())
                                        .setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
                                                "facebead-ffff-eeee-0005-facebeadaaaa", false);
                                getEcg();
                            }
                            // Removing any pending tick before posting keeps a single one-second
                            // chain, even if initMeasureStatus or getPulseWare has already posted
                            // one.
                            mhandler.removeCallbacks(timetask);
                            mhandler.postDelayed(timetask, 1000);
                        }
                        break;
                    case 3:// 显示pw脉搏波
                        if (pwdataAllList.size() != 0 && pwdataAllList != null) {
                            // Draws the processed list pwdataAllList2, not the raw samples; the
                            // 600 argument matches the ECG case.
                            dvMeasureAll.setData(pwdataAllList2, 600);
                        }
                        break;
                    case GOBACKTOMAINACTIVITY:
                        // Clearing the flag before switching means a later onRequestFinish will
                        // not send this message again.
                        MainActivity.isALLINONE = false;
                        Fragment newContent = new MyMesureFragment();
                        switchFragment(newContent, "", true);
                        break;
                }
            }
        };
    }

    /**
     * 判断测量界面折线图显示数据的范围A型，还是B型
     * A型是直接画，B型要预处理，具体还得看公式
     *
     * @param data
     * @return
     */
    private boolean judgmentAorB(float data) {

        // For stored firmware versions above 2026 the sample is rescaled as (data + 5000) / 8 and
        // accepted only if strictly between 0 and 1200. For example, 3000 becomes 1000 and returns
        // true, while −6000 becomes −125 and returns false. The stored version must be numeric, or
        // Integer.parseInt throws NumberFormatException.
        String versionId2 = PrefUtils.getString(getActivity(), "version_firmware", "");

        if (versionId2 != null&&Integer.parseInt(versionId2) > 2026) {// B型
            data = (data + 5000) / 8;
            if (!(data < 1200 && data > 0)) {
                return false;
            }

        }
        return true;
    }
    /** 初始化数据 */
    private void initData() {

        // Starts the first countdown without sending a measurement command; the repeat buttons go
        // through getPulseWare, which sends one.
        initMeasureStatus();
    }

    /** 开启ecg测量 */
    private void getEcg() {
        // Does nothing when no device is connected. The two notifications are turned on only if
        // the write of the fixed command returns true, so a failed write leaves ECG data off.
        if (GlobalData.status_Connected) {
            byte[] sendData1 = {0x12, 0x34, 0x0a, 0x0a, 0x14, 0x00, 0x00, 0x00, 0x43, 0x21};
            if (LinkBleDevice.getInstance(getActivity()).setDataWriteRXCharacteristic(
                    "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", sendData1)) {
                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                        "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", true);
                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                        "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", true);
            }

        }
    }

    /** 初始化测量状态 */
    private void initMeasureStatus() {
        // Resets the screen to the in-progress state and starts a countdown from 105. The label is
        // first updated by the tick one second later, when recLen has dropped to 104.
        ivInProgress.setVisibility(View.VISIBLE);
        llOutProgress.setVisibility(View.INVISIBLE);
        tvOk.setVisibility(View.INVISIBLE);
        tvMeasureAllCountDown.setVisibility(View.VISIBLE);

        allmesure_desc2.setVisibility(View.VISIBLE);
        allmesure_desc3.setVisibility(View.VISIBLE);
        allmesure_desc1.setVisibility(View.VISIBLE);
        tvxxx.setVisibility(View.INVISIBLE);
        tvMeasureAllCountDown.setTextColor(Color.WHITE);
        ivMeasureAllDone.setVisibility(View.INVISIBLE);
        ivMeasureAllRepeat.setVisibility(View.INVISIBLE);
        tvMeasureAllHr.setText("--");
        tvMeasureAllBp.setText("--/--");
        animationDrawable.start();
        isMeasuring = true;
        recLen = 105;
        mhandler.removeCallbacks(timetask);
        mhandler.postDelayed(timetask, 1000);
    }

    // 开始测量
    private void getPulseWare() {
        // Same reset as initMeasureStatus, but only if WriteToDevice.measurePW returns a positive
        // value; otherwise the user sees a failure toast and no new countdown starts.
        if (WriteToDevice.measurePW(getActivity())>0) {// 测量PW
            ivInProgress.setVisibility(View.VISIBLE);
            llOutProgress.setVisibility(View.INVISIBLE);
            tvOk.setVisibility(View.INVISIBLE);
            tvMeasureAllCountDown.setVisibility(View.VISIBLE);

            allmesure_desc2.setVisibility(View.VISIBLE);
            allmesure_desc3.setVisibility(View.VISIBLE);
            allmesure_desc1.setVisibility(View.VISIBLE);
            tvxxx.setVisibility(View.INVISIBLE);
            tvMeasureAllCountDown.setTextColor(Color.WHITE);
            ivMeasureAllDone.setVisibility(View.INVISIBLE);
            ivMeasureAllRepeat.setVisibility(View.INVISIBLE);
            tvMeasureAllHr.setText("--");
            tvMeasureAllBp.setText("--/--");
            animationDrawable.start();
            isMeasuring = true;
            recLen = 105;
            mhandler.removeCallbacks(timetask);
            mhandler.postDelayed(timetask, 1000);
        } else {
            UIToastUtil.setToast(getActivity(),getResources().getString(R.string.str_measurementfailed));
        }
    }

    /**
     * 倒计时，每秒通过Handler发送消息，重复调用
     */
    private Runnable timetask = new Runnable() {// 定时器
        @Override
        public void run() {
            // Each run lowers recLen and sends message 2; the handler schedules the next run, so
            // the chain continues while recLen is above zero.
            recLen--;
            mhandler.sendEmptyMessage(2);

        }
    };

    /**
     * Count of processed pulse-wave packets, passed to Wave_Show. It is static and the repeat
     * buttons do not reset it, so within one process it keeps counting across measurements.
     */
    private static int time_ppg = 0;

    //PWdata处理
    protected float parsePwdata(String substring) {

        // Expects an 11-character sample of four hex byte pairs at offsets 0, 3, 6 and 9; the
        // characters between them are ignored. The pairs are joined in reverse, so "01 02 03 04"
        // becomes "04030201" before HexUtil turns it into bytes and an int, which is returned as a
        // float.
        String string1 = substring.substring(9, 11);
        String string2 = substring.substring(6, 8);
        String string3 = substring.substring(3, 5);
        String string4 = substring.substring(0, 2);
        String bithAddrString = string1 + string2 + string3 + string4;
        byte[] pwdata = HexUtil.hexStringToBytes(bithAddrString);
        String bytesToHexString = HexUtil.bytesToHexString(pwdata);
        Log.d("sqs", "PPG+bytesToString:  " + bytesToHexString);
        int bytesToInt = HexUtil.getInt(pwdata, false, 4);
        Log.d("sqs","PPG+bytesToInt"+bytesToInt);
        return bytesToInt;
    }
    //ECGdata处理
    protected float parseEcgdata(String substring) {
        // Uses the same pair reversal as parsePwdata, then reads the hex with BigInteger. intValue
        // keeps the low 32 bits as a signed int, so "10 00 00 00" gives 16 and "FF FF FF FF" gives
        // −1.
        String string1 = substring.substring(9, 11);
        String string2 = substring.substring(6, 8);
        String string3 = substring.substring(3, 5);
        String string4 = substring.substring(0, 2);
        String bithAddr = string1 + string2 + string3 + string4;
        BigInteger bi = new BigInteger(bithAddr, 16);

        float data = bi.intValue();
        return data;
    }

    /**
     * 为广播注册 意图过滤器
     *
     * @return intentFilter
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Receives only these five actions; each carries its payload in an extra whose key is the
        // action name.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
        return intentFilter;
    }

    /**
     * 广播接收
     */
    private final BroadcastReceiver Receiver = new BroadcastReceiver() {

        // Raw packets hold five 11-character samples at offsets 0, 12, 24, 36 and 48, with single
        // separator characters between them. The ECG class is kept only after 60 seconds have run
        // down, and each raw packet triggers a redraw message to the handler.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW".equals(action)) {// 获取pw原生数据
                String pwdata = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
                if (pwdata != null) {
                    if (pwdataAllList == null) {

                        pwdataAllList.add(parsePwdata(pwdata.substring(48)));

                        pwdataAllList.add(parsePwdata(pwdata.substring(36, 47)));

                        pwdataAllList.add(parsePwdata(pwdata.substring(24, 35)));

                        pwdataAllList.add(parsePwdata(pwdata.substring(12, 23)));

                        pwdataAllList.add(parsePwdata(pwdata.substring(0, 11)));

                        float pwNumber1 = pwdataAllList.get(0);
                        float pwNumber2 = pwdataAllList.get(1);
                        float pwNumber3 = pwdataAllList.get(2);
                        float pwNumber4 = pwdataAllList.get(3);
                        float pwNumber5 = pwdataAllList.get(4);

                        String pwNumber1Strs = String.valueOf((int) pwNumber1);
                        String pwNumber2Strs = String.valueOf((int) pwNumber2);
                        String pwNumber3Strs = String.valueOf((int) pwNumber3);
                        String pwNumber4Strs = String.valueOf((int) pwNumber4);
                        String pwNumber5Strs = String.valueOf((int) pwNumber5);

                        pwDataSaveStr.add(0,pwNumber1Strs + "," + pwNumber2Strs + "," + pwNumber3Strs + "," + pwNumber4Strs + "," + pwNumber5Strs + ",");
                    } else {
                        Log.i(TAG, parseEcgdata(pwdata.substring(0, 11)) + " " + parseEcgdata(pwdata.substring(12, 23)) + " " + parseEcgdata(pwdata.substring(24, 35)) + " " + parseEcgdata(pwdata.substring(36, 47)) + " " + parseEcgdata(pwdata.substring(48)));
                        // Each sample is inserted at index 0, so afterwards index 0 holds the
                        // packet's last sample and indices 0 to 4 are this packet, newest first;
                        // listToAlgOfPPG depends on that layout.
                        pwdataAllList.add(0,parsePwdata(pwdata.substring(0, 11)));
                        pwdataAllList.add(0,parsePwdata(pwdata.substring(12, 23)));
                        pwdataAllList.add(0,parsePwdata(pwdata.substring(24, 35)));
                        pwdataAllList.add(0,parsePwdata(pwdata.substring(36, 47)));
                        pwdataAllList.add(0,parsePwdata(pwdata.substring(48)));
                        listToAlgOfPPG();
                        float pwNumber1 = pwdataAllList.get(0);
                        float pwNumber2 = pwdataAllList.get(1);
                        float pwNumber3 = pwdataAllList.get(2);
                        float pwNumber4 = pwdataAllList.get(3);
                        float pwNumber5 = pwdataAllList.get(4);

                        String pwNumber1Strs = String.valueOf((int) pwNumber1);
                        String pwNumber2Strs = String.valueOf((int) pwNumber2);
                        String pwNumber3Strs = String.valueOf((int) pwNumber3);
                        String pwNumber4Strs = String.valueOf((int) pwNumber4);
                        String pwNumber5Strs = String.valueOf((int) pwNumber5);
                        // Joins the values from index 4 down to 0, so each file line keeps the
                        // order in which the samples appear in the packet.
                        pwDataSaveStr.add(0,pwNumber5Strs + "," + pwNumber4Strs + "," + pwNumber3Strs + "," + pwNumber2Strs + "," + pwNumber1Strs + ",");
                    }

                    if (pwDataSaveStr.size() != 0) {
                        // Only the newest line, at index 0, is appended, so each packet adds its
                        // line once.
                        dataStrArray2 = dataStrArray2 == null ? pwDataSaveStr.get(0) : dataStrArray2 + pwDataSaveStr.get(0);
                    }
                    mhandler.sendEmptyMessage(3);
                }

            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR".equals(action)) {// 获取心跳
                hr = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
                Log.d(TAG, "测试hr = " + hr);
                if (hr != null) {
                    tvMeasureAllHr.setText(hr);
                }
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG".equals(action)) {// 获取ecg
                // ECG results that arrive before the last 60 seconds are dropped. Values other
                // than "00" and "01" are still kept raw, which counts as present for the success
                // check but does not update the label.
                if (recLen <= 60) {// 测量剩余60秒内，解析ecg
                    ecgDataNormal = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
                    Log.i(TAG, "ecgDataNormal = " + ecgDataNormal);
                    if (ecgDataNormal != null) {
                        if (ecgDataNormal.equals("00")) {
                            ecgDataNormal = "Normal";
                            tvMeasureAllEcg.setText(ecgDataNormal);
                        } else if (ecgDataNormal.equals("01")) {
                            ecgDataNormal = "Abnormal";
                            tvMeasureAllEcg.setText(ecgDataNormal);
                        }
                    }
                }
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA".equals(action)) {// 获取ecg原生数据
                String ecgdata = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
                if (ecgdata != null) {

                    if (ecgDataAllList.size() == 0) {
                        // The first packet is added last sample first, which gives the same
                        // newest-first layout as the insertions below. Filtering and file text
                        // start with the second packet.
                        ecgDataAllList.add(parseEcgdata(ecgdata.substring(48)));

                        ecgDataAllList.add(parseEcgdata(ecgdata.substring(36, 47)));

                        ecgDataAllList.add(parseEcgdata(ecgdata.substring(24, 35)));

                        ecgDataAllList.add(parseEcgdata(ecgdata.substring(12, 23)));

                        ecgDataAllList.add(parseEcgdata(ecgdata.substring(0, 11)));
                    } else {
                        Log.d(TAG, "测试ecgdata = " + parseEcgdata(ecgdata.substring(0, 11)));
                        // The five samples are prepended so that indices 0 to 4 are this packet,
                        // newest first, as listToEcgAlg2 expects.
                        ecgDataAllList.add(0, parseEcgdata(ecgdata.substring(0, 11)));
                        ecgDataAllList.add(0, parseEcgdata(ecgdata.substring(12, 23)));
                        ecgDataAllList.add(0, parseEcgdata(ecgdata.substring(24, 35)));
                        ecgDataAllList.add(0, parseEcgdata(ecgdata.substring(36, 47)));
                        ecgDataAllList.add(0, parseEcgdata(ecgdata.substring(48)));

                        listToEcgAlg2();

                        float ecgNumber1 = ecgDataAllList.get(0);
                        float ecgNumber2 = ecgDataAllList.get(1);
                        float ecgNumber3 = ecgDataAllList.get(2);
                        float ecgNumber4 = ecgDataAllList.get(3);
                        float ecgNumber5 = ecgDataAllList.get(4);

                        String ecgNumber1Str = String.valueOf((int) ecgNumber1);
                        String ecgNumber2Str = String.valueOf((int) ecgNumber2);
                        String ecgNumber3Str = String.valueOf((int) ecgNumber3);
                        String ecgNumber4Str = String.valueOf((int) ecgNumber4);
                        String ecgNumber5Str = String.valueOf((int) ecgNumber5);
                        // Joined from index 4 down to 0, which restores the packet's own sample
                        // order in the file text.
                        ecgDataSaveStr.add(0, ecgNumber5Str + "," + ecgNumber4Str + "," + ecgNumber3Str + "," + ecgNumber2Str + "," + ecgNumber1Str + ",");
                    }
                    if (ecgDataSaveStr.size() != 0) {
                        dataStrArray1 = dataStrArray1 == null ? ecgDataSaveStr.get(0) : dataStrArray1 + ecgDataSaveStr.get(0);
                    }
                    mhandler.sendEmptyMessage(1);
                }
            } else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP".equals(action)) {// 获取bp
                bp = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
                Log.d(TAG, "测试bp = " + bp);
                if (bp != null) {

                    // Expects two hex digits for the systolic value, one separator, then hex for
                    // the diastolic value; for example, "78 50" shows as 120/80.
                    int bpmax = Integer.valueOf(bp.substring(0, 2), 16);
                    int bpmin = Integer.valueOf(bp.substring(3), 16);

                    if (bpmax > 0 && bpmin > 0) {
                        tvMeasureAllBp.setText(bpmax + "/" + bpmin);
                        bpdata = bpmax + "/" + bpmin;
                        Log.i(TAG, "测试bp = " + bp);
                    } else {
                        // Clearing bp when either value is not positive makes the countdown end
                        // report failure and keeps the done button from opening the rating dialog.
                        bp = null;
                    }


                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flag that the progress-dialog methods check.
        isActivity = true;
    }

    /**
     * isMeasuring and the Activity are captured before the worker thread starts, so the stop
     * command is sent only for a countdown that had not finished and still has an Activity
     * reference. The receiver is then unregistered and all three notifications are turned off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        animationDrawable.stop();
        mhandler.removeCallbacks(timetask);
        final boolean wasMeasuring = isMeasuring;
        final Activity stopActivity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wasMeasuring) {
                    WriteToDevice.stopMeasuring(stopActivity);
                }
            }
        }).start();
        isMeasuring = false;
        getActivity().unregisterReceiver(Receiver);
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0004-facebeadaaaa", false);
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
                "0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0005-facebeadaaaa", false);
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(1);
    }

    /**
     * Request code 10001 comes from the rating dialog opened by onClick. The flow is: read the
     * rating, write both files, upload the results that are present, then go back to
     * MyMesureFragment, passing a cancel flag when the dialog was canceled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10001:
                if(resultCode==Activity.RESULT_OK){
                    starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
                    Log.d("sqs", "starFlag 星星" + starFlag);
                }

                if (ecgDataAllList != null && pwDataSaveStr != null) {
                    Log.i("--------开始ecg存入数据-------------", ""
                            + ecgDataAllList);
                    // Both files are written one after the other on the worker thread. Each save
                    // method writes its text field and ignores the list it is passed.
                    Thread save = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveEcgData2File1(ecgDataAllList);

                            savePWData2File1(pwdataAllList);
                            mhandler.sendEmptyMessage(1001);
                        }
                    });
                    save.start();
                    // The uploads below attach these files: wait for them, as FragmentEcgMeasure does.
                    try {
                        save.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }else {
                    Log.i("--------ecg无数据-------------", ""
                            + ecgDataAllList);
                }

                // Uploads happen only when all three results are present. The long passed to
                // updataTheMeasure is only logged there; the values stored and sent come from hr,
                // ecgDataNormal and bpdata.
                if (hr != null && ecgDataNormal != null && bp != null) {
                    if (hr != null) {
                        String upStringHr = getResources().getString(R.string.str_Measurehr);
                        // Long.valueOf throws NumberFormatException if hr is not plain decimal
                        // text.
                        long hrdata = Long.valueOf(hr);
                        updataTheMeasure(hrdata, upStringHr);
                        Log.i(TAG, "hr = " + hr);
                    }
                    Log.i(TAG, "ecgDataNormal = " + ecgDataNormal);
                    if (ecgDataNormal != null) {
                        String upStringEcg = getResources().getString(R.string.str_Measureecg);
                        if (ecgDataNormal.equals("Normal")) {
                            updataTheMeasure(10l, upStringEcg);
                        } else if (ecgDataNormal.equals("Abnormal")) {
                            updataTheMeasure(10l, upStringEcg);
                        }
                    }
                    if (bp != null) {
                        String upStringBp = getResources().getString(R.string.str_Measureblood);
                        updataTheMeasure(1l, upStringBp);
                        Log.i(TAG, "测试bp = " + bp);
                    }
                }
                // A canceled rating still saves and uploads; the only difference is the
                // GUARDIAN_FLAG_CANCEL1 argument given to the next screen.
                if(resultCode==Activity.RESULT_CANCELED){
                    MainActivity.isALLINONE = false;
                    GlobalData.isMain = true;
                    Fragment newContent = new MyMesureFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
                    newContent.setArguments(bundle);
                    switchFragment(newContent, "", true);
                }else {
                    MainActivity.isALLINONE = false;
                    GlobalData.isMain = true;
                    Fragment newContent = new MyMesureFragment();
                    switchFragment(newContent, "", true);
                }
                break;
        }
    }
    //将测量数据上传至server
    protected void updataTheMeasure(final long dataresult, final String upString) {
        // Timestamps the result, reads the user id from preferences and picks a branch by
        // comparing upString with the three type strings. Each branch adds one Person record to
        // the local database and then uploads. An empty user id skips both storage and upload.
        Log.i(TAG, "dataresult = " + dataresult);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // 获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        // 格式化时间
        final String time = formatter.format(curDate);


        Log.i(TAG, "allin --》time = " + time);
        // 用户id
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
        Log.i("", "userIdStr = " + userIdStr);
        if (!userIdStr.equals("")) {
            USER_ID = Integer.parseInt(userIdStr);
            // 测量类型
            String upStringhr = getResources().getString(R.string.str_Measurehr);
            String upStringbp = getResources().getString(R.string.str_Measureblood);
            String upStringecg = getResources().getString(R.string.str_Measureecg);
            // Latitude and longitude are read from preferences at index 0 and 1 and sent with the
            // heart-rate upload.
            final String[] LatAndLng = GetLatAndLng.getLatAndLngFromSp(getActivity());

            // Heart rate is posted through HttpUrlRequest on a new thread when a network is
            // available. A return value of 1 sends message 1002 and anything else sends 1003.
            if (upString == upStringhr) {
                ArrayList<Person> persons = new ArrayList<Person>();
                Person person = new Person(USER_ID, time, upString, hr,
                        PrefUtils.getString(getActivity(), "Target", ""));
                persons.add(person);
                dbManager.add(persons);
                // The upload may run after the screen is left, when getActivity() is null.
                final Activity activity = getActivity();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (HttpNetworkAccess.isNetworkAvailable(activity)) {
                            int data = HttpUrlRequest.getInstance()
                                    .queryUserMainDataload(
                                            activity,
                                            USER_ID + "", time,
                                            upString, hr + "",
                                            starFlag + "", LatAndLng[0], LatAndLng[1],
                                            "add.do");

                            if (data == 1) {
                                mhandler.sendEmptyMessage(1002);
                            } else {
                                mhandler.sendEmptyMessage(1003);
                            }
                        }
                    }
                }).start();
            } else if (upString == upStringbp) {
                ArrayList<Person> persons = new ArrayList<Person>();
                Person person = new Person(USER_ID, time, upString, bpdata,
                        PrefUtils.getString(getActivity(), "Target", ""));
                persons.add(person);
                dbManager.add(persons);

                String save = Environment.getExternalStorageDirectory()
                        + "/PWData/pw" + pwFileTime + ".txt";
                postPWData2Server(time, upString, bpdata, save);
            } else if (upString == upStringecg) {
                ArrayList<Person> persons = new ArrayList<Person>();
                Person person = new Person(USER_ID, time, upString,
                        ecgDataNormal, PrefUtils.getString(getActivity(),
                        "Target", ""));
                persons.add(person);
                dbManager.add(persons);

                Log.i(TAG, "persons = " + person.toString());
                String save = Environment.getExternalStorageDirectory()
                        + "/ECGData/a" + ecgFileTime + ".txt";
                ecgFileUp2Server(time,
                        upString, ecgDataNormal + "", save
                );
            }
        } else {
            Log.e("", "USER_ID =上传数据失败 ");
        }
    }

    /**
     * Done opens the rating dialog only after a successful run; otherwise it returns to the menu
     * with nothing saved. Both repeat buttons replace every buffer with a new list, clear the
     * results and restart only when a device is connected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_measureall_done:// 测量成功，保存数据
                if (hr != null && ecgDataNormal != null && bp != null) {
                    RateStarDialogFragment mRateStarDialogFragment;
                    mRateStarDialogFragment = new RateStarDialogFragment();
                    mRateStarDialogFragment.setTargetFragment(FragmentAllMeasure.this, 10001);
                    mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    GlobalData.isMain = true;
                    MainActivity.isALLINONE = false;
                    Fragment newContent = new MyMesureFragment();
                    switchFragment(newContent, "", true);
                }
                break;
            case R.id.iv_measureall_repeat:// 重新获取数据

                ecgDataAllList = new ArrayList<Float>();
                ecgDataAllList2 = new ArrayList<Float>();
                pwdataAllList = new ArrayList<Float>();
                pwdataAllList2 = new ArrayList<Float>();
                ecgDataSaveStr = new ArrayList<String>();
                pwDataSaveStr = new ArrayList<String>();
                dataStrArray1 = null;
                dataStrArray2 = null;
                ecgDataNormal = null;
                bp = null;
                hr = null;

                tvMeasureAllEcg.setText(getString(R.string.measure_none));
                ivInProgress.setImageResource(R.drawable.xiaoshou);
                if (GlobalData.status_Connected) {
                    // Setting recLen here duplicates the reset in getPulseWare, but if measurePW
                    // fails the countdown still reads 105 without running.
                    recLen = 105;
                    getPulseWare();
                }

                break;
            case R.id.measure_fail_repeat:
                ecgDataAllList = new ArrayList<Float>();
                ecgDataAllList2 = new ArrayList<Float>();
                pwdataAllList = new ArrayList<Float>();
                pwdataAllList2 = new ArrayList<Float>();
                ecgDataSaveStr = new ArrayList<String>();
                pwDataSaveStr = new ArrayList<String>();
                dataStrArray1 = null;
                dataStrArray2 = null;
                // This repeat button also hides the failure overlay that the countdown end showed.
                rl_measure_fail_all_use.setVisibility(View.GONE);
                ecgDataNormal = null;
                bp = null;
                hr = null;

                tvMeasureAllEcg.setText(getString(R.string.measure_none));
                ivInProgress.setImageResource(R.drawable.xiaoshou);
                if (GlobalData.status_Connected) {
                    recLen = 105;
                    getPulseWare();
                }

                break;
        }
    }

    /**
     * Does nothing when the fragment is detached or the host is not MainActivity.
     */
    private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {

        if (getActivity() != null && getActivity() instanceof MainActivity) {

            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchConent(fragment, IsMenu);
        }
    }

    /* 保存PW数据 */
    private void savePWData2File1(ArrayList<Float> pwdataAllList) {
        // Writes dataStrArray2 to PWData/pw<timestamp>.txt on external storage, creating the
        // folder if needed. pwFileTime is recorded even when the text is null and no file is
        // created. Exceptions are printed and swallowed, and the stream is closed in finally.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",Locale.getDefault());//设置日期格式

        String time1 = df.format(new Date());
        pwFileTime = time1;
        FileOutputStream fos = null;

        try {
            if (dataStrArray2 != null) {

                File sdCardDir = Environment.getExternalStorageDirectory(); // 获取SD卡根目录
                String dir = sdCardDir.getAbsolutePath() + "/PWData";
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file1 = new File(dir, "pw"+time1+".txt");
                fos = new FileOutputStream(file1);

                //以FileOutputStream可以向该文件写入数据
                fos.write(dataStrArray2.getBytes());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {//关闭输出流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /* 保存ECG数据 */
    private void saveEcgData2File1(ArrayList<Float> ecgDataAllList) {
        // Works like savePWData2File1 but writes dataStrArray1 to ECGData/a<timestamp>.txt and
        // records ecgFileTime.
        Log.i("--------存入ecg数据时完成-1-------------", "");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());//设置日期格式
        String time1 = df.format(new Date());
        ecgFileTime = time1;
        FileOutputStream fos = null;

        try {
            if (dataStrArray1 != null) {

                File sdCardDir = Environment.getExternalStorageDirectory(); // 获取SD卡根目录
                final String dir = sdCardDir.getAbsolutePath() + "/ECGData";
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File file1 = new File(dir, "a" + time1 + ".txt");
                fos = new FileOutputStream(file1);

                //以FileOutputStream可以向该文件写入数据
                fos.write(dataStrArray1.getBytes());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {//关闭输出流
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private ProgressDialog progressDialog=null;

    /**
     * Shows a non-cancelable dialog only while the fragment is attached and isActivity is true.
     */
    private void showProgressDialog() {
        if(isActivity&&getActivity()!=null){
            progressDialog=new ProgressDialog(getActivity());
            progressDialog.setTitle("Saving Datas");
            progressDialog.setMessage("Saving...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * 关闭progressDialog
     */
    private void dismissProgressDialog() {
        // Dismisses only if a dialog was created and the fragment is still attached.
        if(isActivity&&getActivity()!=null&&progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    /**
     * The values are given in the same order as pairKeys. The file goes under "ecgVedio" only if
     * it exists, and the result comes back to this fragment's callbacks under ECGUPDATA.
     */
    private void ecgFileUp2Server(String date,String dataType,String data,String fileName) {
        String latLng[] = GetLatAndLng.getLatAndLngFromSp(getActivity());
        final String[] pairKeys = {"userID", "measuredate", "measuretype", "measureData", "rating", "latitude", "longitude", "extra"};
        final Map<String, String> map = NetWorkAccessTools.getParameterMap(pairKeys,
                UserInformationUtils.getUserIDLocal(getActivity()), date, dataType, data, starFlag+"", latLng[0], latLng[1], AppUtil.getManualExtra(getActivity()));
        Map<String, File> bp = new HashMap<String, File>();
        File file = new File(fileName);
        if (file.exists()) {
            bp.put("ecgVedio", file);
        }

        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(HttpUtil.getURLWithActionNameWrite("add.do"), map, bp, ECGUPDATA, this);
    }

    /**
     * Same request as ecgFileUp2Server, but the file part is named "ppgVedio" and the request code
     * is BPUPDATA.
     */
    private void postPWData2Server(String date,String dataType,String data,String fileName) {
        String latLng[] = GetLatAndLng.getLatAndLngFromSp(getActivity());
        final String[] pairKeys = {"userID", "measuredate", "measuretype", "measureData", "rating", "latitude", "longitude", "extra"};
        final Map<String, String> map = NetWorkAccessTools.getParameterMap(pairKeys,
                UserInformationUtils.getUserIDLocal(getActivity()), date, dataType, data, starFlag+"", latLng[0], latLng[1], AppUtil.getManualExtra(getActivity()));
        Map<String, File> bp = new HashMap<String, File>();
        File file = new File(fileName);
        if (file.exists()) {
            bp.put("ppgVedio", file);
        }
        NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(HttpUtil.getURLWithActionNameWrite("add.do"), map, bp, BPUPDATA, this);
    }

    @Override
    public void onRequestStart(int requestCode) {

    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {

    }

    /**
     * Success only logs the response; nothing on screen or in storage changes.
     */
    @Override
    public void onRequestSuccess(JSONObject response, int requestCode) {
        switch (requestCode) {
            case ECGUPDATA:
                Log.d("sqs","ECG原始数据上传成功！"+response.toString());
                break;
            case BPUPDATA:
                Log.d("sqs","BP原始数据上传成功！"+response.toString());
                break;
        }
    }

    /**
     * Failures are only logged; nothing is retried.
     */
    @Override
    public void onRequestFail(int requestCode) {
        switch (requestCode) {
            case ECGUPDATA:
                Log.d("sqs","ECG原始数据上传失败！！！！");
                break;
            case BPUPDATA:
                Log.d("sqs","bp原始数据上传失败！！！！");
                break;
        }
    }

    /**
     * Runs after each request. The return is sent through the handler and happens only if
     * MainActivity.isALLINONE is still set at that moment.
     */
    @Override
    public void onRequestFinish() {
        if (MainActivity.isALLINONE) {
            mhandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
        }
    }
    /**
     * 将数据传入到算法
     */
    private void listToAlgOfPPG() {
        // Called right after five samples are prepended, so indices 0 to 4 exist and hold the
        // current packet, newest first. The values go through drift removal, high-pass filtering,
        // smoothing and display scaling, and the five outputs are prepended to pwdataAllList2,
        // which message 3 draws.
        int[] result = new int[5];
        if ((pwdataAllList != null)
                && (pwdataAllList.size() != 0)) {
            time_ppg++;
            Log.d("sqs", "time_ppg ==== " + time_ppg);
            for (int ii = 0; ii < 5; ii++) {
                result[ii] = (int) pwdataAllList.get(ii).floatValue();
            }
            int[] remove_Drift = Data_Process_ppg.Remove_Drift(5, result);
            Log.d("sqs","remove_Drift"+remove_Drift[2]);
            int[] hpass_Filter = data_process_ppg.Hpass_Filter(5, remove_Drift);
            Log.d("sqs","hpass_Filter"+hpass_Filter[2]);
            int[] smooth_data = data_process_ppg.Smooth_Data(5, hpass_Filter);
            int[] wave_Show = data_process_ppg.Wave_Show(5, smooth_data, time_ppg);
            Log.d("sqs","wave_Show"+wave_Show[2]);
            for (int i = 0; i < 5; i++) {
                pwdataAllList2.add(0, wave_Show[i] + 0f);
            }
        }
    }

    /**
     * Count of processed ECG packets, passed to Wave_Show; like time_ppg it is static and the
     * repeat buttons do not reset it.
     */
    private static int ecg_time = 0;
    /**
     * 将数据传入到算法
     */
    private void listToEcgAlg2() {
        // Takes the current packet from indices 0 to 4 and runs it through filters, Hpass_Filter
        // and Wave_Show, with no drift removal or smoothing step as on the pulse-wave path. The
        // outputs are prepended to ecgDataAllList2, which message 1 draws.
        int[] result = new int[5];
        if ((ecgDataAllList != null)
                && (ecgDataAllList.size() != 0)) {
            ecg_time++;
            Log.d("sqs", "time ==== " + ecg_time);
            for (int ii = 0; ii < 5; ii++) {
                result[ii] = (int) ecgDataAllList.get(ii).floatValue();
            }
            int[] filters = data_process_ecg.filters(5, result);
            int[] hpass_Filter = data_process_ecg.Hpass_Filter(5, filters);
            Log.d("sqs","hpass_Filter"+hpass_Filter[2]);
            int[] wave_Show = data_process_ecg.Wave_Show(5, hpass_Filter, ecg_time);
            Log.d("sqs","wave_Show"+wave_Show[2]);
            for (int i = 0; i < 5; i++) {
                ecgDataAllList2.add(0, wave_Show[i] + 0f);
            }
        }
    }
}
