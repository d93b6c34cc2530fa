/*
 * Runs a 40-second heart-rate measurement screen. A handler-driven countdown ticks once a second
 * while a broadcast receiver keeps the latest heart-rate string from the Bluetooth layer, and when
 * the count reaches zero the screen shows that value or a failure state. Opening the screen starts
 * the countdown directly, while the repeat buttons first write a measure command and restart the
 * countdown only if it returns 1. Finishing with a value opens a star-rating dialog, and its
 * result leads to a local database row, a background upload with location and rating, and cached
 * summary objects before switching to the measurement menu fragment. The static counter and
 * isMeasuring flag are shared by all instances and reset by resultState.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ResourceAsColor")
public class FragmentHrMeasure extends Fragment implements View.OnClickListener {
    /**
     * Request code given to the rating dialog through setTargetFragment; onActivityResult only
     * reacts to this code.
     */
    public static final int DIALOG_FRAGMENT = 10001;
    /**
     * Seconds left in the countdown. It is static, so all instances share it, and resultState puts
     * it back to 40, the value the "40'" label text assumes.
     */
    private static int truesecond = 40;
    /**
     * Filled from the stored user id string in updataTheMeasure and read later by the upload
     * thread.
     */
    int USER_ID;
    /**
     * Overwritten by the "KEY" argument of each new instance, and becomes null if the bundle has
     * no such key.
     */
    public static String flag_hr_measure = "";
    /**
     * True from the start of a countdown until resultState. It stops startMeasureHr from sending a
     * second command and decides whether the pulse animations keep posting messages.
     */
    private static volatile boolean isMeasuring = false;
    private RelativeLayout rl_measure_fail_all_use;//失败界面
    private RelativeLayout rl_circle;
    private long dataresult;
    private DBManager dbManager;
    private TextView tv_time, tv_data;
    private TextView tv_warn, tv_uint, iv_repeat, iv_done, measure_fail_repeat;
    private String upString;
    private String title;
    private ArrayList<Long> datalist = new ArrayList<>();
    /**
     * Latest reading from the receiver. Empty means no reading, which decides success or failure
     * at timeout and whether the rating dialog opens.
     */
    private String hr = "";
    private ScaleAnimation Scalein = null;
    private ScaleAnimation Scaleout = null;
    /**
     * Star rating from the dialog, 0 until one is returned; sent as text with the upload.
     */
    private int starFlag = 0;
/**
 * Built without a Looper, so it runs on the looper of the thread that constructs the fragment.
 * Message 2 is one countdown tick and message 7 ends the run at once.
 */
private Handler mhand=new Handler(){
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 2:
                // Pads single digits, so 9 shows as "09'" and 12 as "12'".
                tv_time.setText((truesecond >=10?truesecond:"0"+truesecond)+"'");
                MeasureControl(truesecond,hr);
                break;
            case 7:
                resultState();

                break;
        }
    }
};
    /**
     * Decrements before posting, so the first tick, one second after start, shows 39' and the
     * fortieth shows 00' and ends the run. It does not repost itself; MeasureControl does, which
     * keeps one tick pending at a time.
     */
    private Runnable timetask = new Runnable() {
        @Override
        public void run() {
            truesecond--;
            mhand.sendEmptyMessage(2);

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newui_hr_measure, null);
        dbManager = new DBManager(getActivity().getApplicationContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getString gives null when the key is absent.
            flag_hr_measure = bundle.getString("KEY");
        }
        initUi(view);
        initData();
        GlobalData.isMainFragment = false;
        // The cast means this fragment only works inside MainActivity; onDestroy sets the sliding
        // menu back to touch mode 1.
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(2);
        return view;
    }

    private void initUi(View view) {
        rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
        measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
        measure_fail_repeat.setOnClickListener(this);
        tv_time = (TextView) view.findViewById(R.id.hr_measure_time);
        tv_warn = (TextView) view.findViewById(R.id.hr_measure_warnning_text);
        tv_data = (TextView) view.findViewById(R.id.hr_measure_circle_data);
        tv_uint = (TextView) view.findViewById(R.id.hr_measure_circle_uint);
        iv_done = (TextView) view.findViewById(R.id.hr_measure_done);
        iv_repeat = (TextView) view.findViewById(R.id.hr_measure_repeat);
        rl_circle = (RelativeLayout) view.findViewById(R.id.layout_hr_measure_circle);
        iv_done.setOnClickListener(this);
        iv_repeat.setOnClickListener(this);
        Scalein = scaleinInit(5);
        Scaleout = scaleoutInit(6);

    }

    private void initData() {
        upString = getString(R.string.str_Measurehr);
        // Registered before the countdown starts so readings from the first second are kept, and
        // unregistered in onDestroy.
        getActivity().registerReceiver(HrReceiver, makeGattUpdateIntentFilter());
        // The opening run sets the flag itself and does not call startMeasureHr, so no measure
        // command is written on entry; only the repeat paths write one.
        isMeasuring = true;
        initMesureState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * True only when connected, not already measuring, and WriteToDevice.measureHr returns 1. Any
     * other return clears isMeasuring. When disconnected or already measuring, it returns false
     * without writing anything.
     */
    private boolean startMeasureHr() {
        boolean result = false;

        if (GlobalData.status_Connected && !isMeasuring) {
            int ret = WriteToDevice.measureHr(getActivity());
            if (ret == 1){
                isMeasuring = true;
            } else{
                isMeasuring = false;
            }
            result = (ret == 1);
        }

        return result;
    }

    /**
     * Same screen reset and countdown start as the success branch of mesureState, but with no
     * device command and hr left as it is.
     */
    private void initMesureState() {
        Log.d("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001","\u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001   \u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u8beb\u5012\u951f\u65a4\u62f7\u65f6");
        rl_circle.setVisibility(View.GONE);
        iv_done.setVisibility(View.GONE);
        iv_repeat.setVisibility(View.GONE);
        tv_warn.setVisibility(View.VISIBLE);
        tv_time.setText("40'");
        tv_time.setTextColor(Color.WHITE);
        tv_time.setTextSize(40);
        // Drops any pending tick first, so a restart never leaves two countdown chains running.
        mhand.removeCallbacks(timetask);
        mhand.sendEmptyMessage(5);
        mhand.postDelayed(timetask, 1000);
    }
    private void mesureState() {
        Log.d("FragmentHrMeasure","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001 \u951f\u65a4\u62f7\u59cb\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u65a4\u62f7 \u951f\u65a4\u62f7\u951f\u65a4\u62f7\u65f6");
        if (startMeasureHr()) {
            // Clears the previous reading so an old value cannot count as this run's result.
            hr = "";
            rl_circle.setVisibility(View.GONE);
            iv_done.setVisibility(View.GONE);
            iv_repeat.setVisibility(View.GONE);
            tv_warn.setVisibility(View.VISIBLE);
            tv_time.setText("40'");
            tv_time.setTextColor(Color.WHITE);
            tv_time.setTextSize(40);
            mhand.removeCallbacks(timetask);
            mhand.sendEmptyMessage(5);
            mhand.postDelayed(timetask, 1000);
        } else {
            // Message 7 runs resultState, so the result screen comes back with the previous
            // numbers, and a failure toast is shown.
            mhand.sendEmptyMessage(7);
            UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
        }
    }


    /**
     * Ends a run after a timeout, a failed start or destruction. It stops ticks and pulses, shows
     * the result buttons, resets the counter to 40 and switches off notifications on the given
     * service and characteristic pair.
     */
    private void resultState() {
        Log.d("FragmentHrMeasure","\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001 \u505c\u6b62\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
        isMeasuring = false;
        mhand.removeMessages(5);
        mhand.removeMessages(6);
        mhand.removeCallbacks(timetask);
        Scalein.cancel();
        Scaleout.cancel();
        tv_warn.setVisibility(View.GONE);
        rl_circle.setVisibility(View.VISIBLE);
        iv_done.setVisibility(View.VISIBLE);
        iv_repeat.setVisibility(View.VISIBLE);
        truesecond=40;
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
    }

    /**
     * Does nothing when detached, so a tick arriving after the fragment has left neither touches
     * views nor reposts.
     */
    private void MeasureControl(int second, String hr) {
        Resources resources = null;
        if(getActivity()!=null)
        resources = getActivity().getResources();
        if(getActivity()!=null){
            // Example: the tick that takes truesecond from 1 to 0 lands here. If hr is "72", the
            // screen shows 72 with the success text; if hr is "", it shows "--", the failure text
            // and the failure overlay.
            if (second <= 0) {
                LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
                if (!hr.equals("")) {
                    Log.d("\u951f\u65a4\u62f7\u951f\u65a4\u62f7", "hr=" +hr);
                    tv_data.setText(hr);
                    if(resources!=null){
                        tv_time.setText(resources.getString(R.string.str_measurementok));
                        tv_time.setTextSize(50);
                        tv_time.setTextColor(resources.getColor(R.color.time_color_ok));
                    }
                } else {
                    if(resources!=null){
                        tv_time.setText(resources.getString(R.string.str_failed));
                        tv_time.setTextSize(50);
                        tv_time.setTextColor(resources.getColor(R.color.time_color));
                        tv_data.setText("--");
                        rl_measure_fail_all_use.setVisibility(View.VISIBLE);
                    }

                }
                resultState();
            } else {
                // Schedules the next tick only while seconds remain, so the chain stops by itself
                // at zero.
                mhand.postDelayed(timetask, 1000);
            }
        }

    }


    /**
     * Keeps only the most recent value. Each broadcast overwrites hr, including one that arrives
     * after the timeout and before the user taps done.
     */
    private final BroadcastReceiver HrReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR".equals(action)) {
                hr = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
            }
        }
    };


    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // Only this action is registered, so the receiver sees nothing else.
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
        return intentFilter;
    }


    /**
     * Saves, uploads and caches one finished reading, all under the same timestamp.
     */
    protected void updataTheMeasure(final String dataresult) {
        // Index 0 is latitude and index 1 longitude, as sent in the upload below.
        final String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
        Log.d("sqs","hr上传！lat:" + latAndLngFromSp[0] + ":" + latAndLngFromSp[1]);
        System.out.println(dataresult + "");
        // Local time in the default locale; the same string goes to the database row, the upload
        // and the cache.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date(System.currentTimeMillis());
        final String time = formatter.format(curDate);
        Log.i("aa","time hr-->" + time);
        String userIdStr = PrefUtils.getString(getActivity(),"User_Info_UserId","");
        Log.i("","userIdStr = " + userIdStr);
        // Without a stored user id, nothing is saved, uploaded or cached.
        if(!userIdStr.equals("")){
            // Integer.parseInt throws NumberFormatException if the stored id is not numeric.
            USER_ID = Integer.parseInt(userIdStr);
            ArrayList<Person> persons = new ArrayList<>();
            Person person = new Person(USER_ID, time, upString, dataresult, PrefUtils.getString(getActivity(), "Target", ""));
            persons.add(person);
            // Written locally before the upload starts, so the row is kept whatever the network
            // does.
            dbManager.add(persons);
            // The upload may run after the screen is left, when getActivity() is null.
            final Activity activity = getActivity();
            // The thread reads starFlag and USER_ID when it runs, not when it is created.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (HttpNetworkAccess.isNetworkAvailable(activity)) {
                        // Posts to the "add.do" endpoint; a return of 1 counts as success.
                        int data = HttpUrlRequest.getInstance().queryUserMainDataload(activity, USER_ID + "", time, upString, dataresult + "", starFlag + "", latAndLngFromSp[0], latAndLngFromSp[1], "add.do");
                        Log.d("into", "run() returned: " + data);
                        if (data == 1) {
                            if (data == 1) {
                                // The outcome goes back to the fragment's handler: 1001 after a
                                // successful upload, 1002 when no network is available.
                                mhand.sendEmptyMessage(1001);
                            } else {
                                mhand.sendEmptyMessage(1002);
                            }
                        }
                    } else {
                        mhand.sendEmptyMessage(1002);
                    }

                }
            }).start();
            Log.d("","\u951f\u65a4\u62f7\u951f\u65a4\u62f7hr"+getString(R.string.str_Measurehr));
            // Caches the reading as both the newest main-screen entry and the newest heart-rate
            // entry, and sets the "mark2hr" flag.
            MainDataList temp1=new MainDataList();
            temp1.setMeasureData(dataresult);
            temp1.setMeasuretype(getString(R.string.str_Measurehr));
            temp1.setMeasuredate(time);
            PrefUtils2SaveObj.setObject(getActivity(), "maindata0", temp1);
            PrefUtils2SaveObj.setObject(getActivity(), "measurehr", temp1);
            PrefUtils2SaveObj.setBoolean(getActivity(), "mark2hr", true);
        }else{
            Log.e("","USER_ID =上传数据失败 " );
        }



    }

    /**
     * Only the rating dialog's result is handled here. An OK result keeps the chosen stars, but
     * the upload happens on either outcome when a reading exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("sqs", "进入onactivity星星回调");

        switch (requestCode) {
            case DIALOG_FRAGMENT:
                if (Activity.RESULT_OK == resultCode) {
                    starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
                    Log.d("sqs", "starFlag 星星" + starFlag);
                }
                if (!hr.equals(""))
                    updataTheMeasure(hr);
                // Clearing hr here means a second result cannot upload the same reading again.
                hr="";
                // A cancelled rating adds GUARDIAN_FLAG_CANCEL1 to the menu fragment's arguments;
                // otherwise it opens with none.
                if (Activity.RESULT_CANCELED == resultCode) {
                    Fragment newContent = null;
                    MainActivity.isHr = false;
                    GlobalData.isMain = true;
                    newContent = new MyMesureFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
                    newContent.setArguments(args);
                    switchFragment(newContent, title, true);
                } else {
                    Fragment newContent = null;
                    MainActivity.isHr = false;
                    GlobalData.isMain = true;
                    newContent = new MyMesureFragment();
                    switchFragment(newContent, title, true);
                }
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Stops the run, sends a stop command only if one was in progress, turns off notifications and
     * unregisters the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // resultState() clears isMeasuring, so remember it first
        final boolean wasMeasuring = isMeasuring;
        resultState();
        final Activity stopActivity = getActivity();
        // The stop command is written off the main thread, using the activity captured just above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wasMeasuring) WriteToDevice.stopMeasuring(stopActivity);
            }
        }).start();
        LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
        getActivity().unregisterReceiver(HrReceiver);
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(1);
    }

    @Override
    public void onClick(View v) {
        Fragment newContent;
        switch (v.getId()) {
            case R.id.hr_measure_done:
                iv_done.startAnimation(scaleImage());
                // With a reading, the rating dialog comes first and its result drives the upload
                // and the navigation. Without one, the screen goes straight back to the menu
                // fragment.
                if (!hr.equals("")) {
                    RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();
                    mRateStarDialogFragment.setTargetFragment(FragmentHrMeasure.this, DIALOG_FRAGMENT);
                    mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
                }else {
                    newContent = null;
                    MainActivity.isHr = false;
                    GlobalData.isMain = true;
                    newContent = new MyMesureFragment();
                    switchFragment(newContent, title, true);
                }

                break;
            case R.id.hr_measure_repeat:
                iv_repeat.startAnimation(scaleImage());
                // When disconnected, message 7 just redisplays the result screen.
                if (GlobalData.status_Connected) {
                    mesureState();
                } else {
                    mhand.sendEmptyMessage(7);
                }
                break;
            case R.id.measure_fail_repeat://失败的重测
                // Hides the failure overlay before retrying, so a successful restart shows the
                // countdown screen.
                rl_measure_fail_all_use.setVisibility(View.GONE);
                iv_repeat.startAnimation(scaleImage());
                if (GlobalData.status_Connected) {
                    mesureState();
                } else {
                    mhand.sendEmptyMessage(7);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing when detached or when the host is not MainActivity; title is passed but not
     * used here.
     */
    private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
        if (getActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                MainActivity fca = (MainActivity) getActivity();
                fca.switchConent(fragment, IsMenu);
            }
        } else {
            return;
        }
    }

    /**
     * Shrinks the view from 1.5x to 0.2x around its centre over one second and holds the end size.
     * When it ends, it posts msg while a measurement runs and otherwise removes pending copies of
     * it.
     */
    private ScaleAnimation scaleinInit( final int msg) {
        ScaleAnimation scale = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring) {
                    mhand.sendEmptyMessage(msg);
                } else {
                    mhand.removeMessages(msg);
                }

            }
        });
        return scale;
    }

    /**
     * Mirror of scaleinInit, growing from 0.2x to 1.5x with the same end-of-animation message
     * rule.
     */
    private ScaleAnimation scaleoutInit(final int msg) {
        ScaleAnimation scale = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isMeasuring) {
                    mhand.sendEmptyMessage(msg);
                } else {
                    mhand.removeMessages(msg);
                }

            }
        });
        return scale;
    }

    /**
     * A 300 ms shrink to 80% as press feedback. Fill-after is not set, so the button snaps back to
     * full size.
     */
    private ScaleAnimation scaleImage() {
        ScaleAnimation scale = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(300);
        return scale;
    }

}
