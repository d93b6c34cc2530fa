/*
 * Runs one blood-pressure measurement against a connected wearable and handles its result. A
 * 40-second countdown driven by mHandler and timetask waits while BrReceiver collects the pressure
 * reading into br and pulse-wave samples into dataStrArray2. When the count reaches zero,
 * MeasureControl parses br and resultState switches the screen to the result panel. The Done
 * button keeps or stores a calibration baseline, writes the pulse-wave text file, and then either
 * opens a star-rating dialog or returns to MyMesureFragment; the dialog's result in
 * onActivityResult triggers the database insert and the server upload. The nested BPDialogFragment
 * lets the user pick reference values, sends them to the device and restarts the run, and several
 * flags (isMeasuring, truesecond, flag_bp_measure) are static and so shared by every instance.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HexUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class FragmentBpMeasure extends Fragment implements View.OnClickListener,
NetWorkAccessTools.RequestTaskListener<JSONObject> {

	private TextView tv_time;
	private TextView bp_measure_systolic_data, bp_measure_diastolic_data;
	private TextView iv_done, iv_repeat,measure_fail_repeat;
	private RelativeLayout rl_circle_show, rl_circle_button,rl_measure_fail_all_use;
	private LinearLayout rl_warnning_message;
	/**
	 * Static, so every instance of the fragment shares one countdown value. Each run of timetask
	 * lowers it by one, MeasureControl finishes the run when it reaches zero, and resultState puts
	 * it back to 40.
	 */
	private static  int truesecond = 40; // 倒计时剩余秒数
	private TextView bp_measure_data;

	public final static String BP_MEASUMENT_TO_STATUS = "bp_measument_to_status";

	public final static String BP_MEASUMENT_TO_LOCAL = "bp_measument_to_local";

	public static String flag_bp_measure = "";

	private String diastolicStr = "";
	private String systolicStr = "";

	/**
	 * Static and volatile because the animation listeners and the onDestroy stop thread also read
	 * it. startMeasureBr only sends device commands while it is false, and resultState clears it.
	 */
	private static volatile boolean isMeasuring = false;

	/**
	 * Last blood-pressure string from the ACTION_MAIN_DATA_BP broadcast. An empty string means no
	 * reading arrived: MeasureControl then shows a failure, and the Done button skips the rating
	 * dialog.
	 */
	private String br = "";

	/**
	 * Shrinking and growing animations built with message codes 5 and 6. While isMeasuring is
	 * true, each one posts its code to mHandler when it ends.
	 */
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	private ScrollView sl_measure_bp;


	String[] data;
	long dataresult;

	/**
	 * Message code that makes mHandler leave the screen through MainActivity.onBackPressed.
	 * onRequestFinish sends the same value as the literal 9.
	 */
	private static final int GOBACKTOMAINACTIVITY = 9;
	private Spinner spinnerMeasureBpHigh, spinnerMeasureBpLow;
	/**
	 * Request code passed with the upload in postPWData2Server, so the listener callbacks can tell
	 * this request apart from others.
	 */
	private static final int BPUPDATA = 8;
	private String datastr = "";
	/**
	 * Preference keys under which the calibration dialog stores the selected spinner positions.
	 * onClick reads them back when it rebuilds the calibrate values.
	 */
	public static final String CALI_HIGH = "cali_high";
	public static final String CALI_LOW = "cali_low";


	private String title;
	private TextView ivCalibrate;// 校准
	private TextView ivDesc;// 说明
	/**
	 * Reference systolic and diastolic values and their spinner positions. They are shared between
	 * onClick and BPDialogFragment, which writes them through its parent reference, and the
	 * dialog's cancel button empties all four.
	 */
	private String strHigh = "";
	private String strLow = "";
	private String positionHigh = "";
	private String positionLow = "";
	private DBManager dbManager;
	/**
	 * Parsed from the stored "User_Info_UserId" preference in updataTheMeasure before each
	 * database insert.
	 */
	int USER_ID ;
	private String upString;
	// 保存脉搏波文件的时间
	private String saveFileTime ;
	
	// 把脉搏波 保存为字符串，最后生成一个txt上传到服务器
	private ArrayList<Float> pwdataAllList = new ArrayList<Float>();
	/**
	 * Newest-first list of comma-joined lines, one per pulse-wave broadcast. Only element 0 is
	 * ever appended to dataStrArray2.
	 */
	private List<String> pwDataSaveStr = new ArrayList<String>();
	private String dataStrArray2 = null;// 脉搏波拼接字符串
	/**
	 * Star rating returned by RateStarDialogFragment, 0 until a result arrives. postPWData2Server
	 * sends it as the "rating" parameter.
	 */
	private int starFlag = 0;
	private TextView tvMeasureBpTips;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;
		final View view = inflater.inflate(R.layout.fragment_newhelo_bp_mesure,
				null);


		dbManager = new DBManager(getActivity().getApplicationContext());
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// The "KEY" argument is kept in a static field, so it outlives this instance and is
			// overwritten by the next instance created with arguments.
			flag_bp_measure = bundle.getString("KEY");
		}


		// initUI must run first because initData starts the countdown, which writes to tv_time and
		// to the panels looked up there.
		initUI(view);
		initData();
		
		MainActivity context = (MainActivity)getActivity();
		SlidingMenu menu = context.getSlidingMenu();
		// Side-menu swiping stays off for the whole measurement; onDestroy sets it back to
		// full-screen mode.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		return view;
	}

	@SuppressLint("CutPasteId")
	private void initUI(View view) {

		rl_measure_fail_all_use = (RelativeLayout)view.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView)view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);
		sl_measure_bp = (ScrollView)view.findViewById(R.id.sl_measure_bp);
		tv_time = (TextView)view.findViewById(R.id.bp_measure_time);
		bp_measure_systolic_data = (TextView)view
				.findViewById(R.id.bp_measure_systolic_data);
		bp_measure_diastolic_data = (TextView)view
				.findViewById(R.id.bp_measure_diastolic_data);
		iv_done = (TextView)view.findViewById(R.id.bp_measure_done);
		iv_repeat = (TextView)view.findViewById(R.id.bp_measure_repeat);

		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);

		rl_circle_show = (RelativeLayout)view.findViewById(R.id.layout_bp_measure_show);
		rl_circle_button = (RelativeLayout)view
				.findViewById(R.id.layout_bp_measure_button);
		rl_warnning_message = (LinearLayout)view
				.findViewById(R.id.layout_bp_measure_warnning);

		ivCalibrate = (TextView)view.findViewById(R.id.bp_measure_calibrate);
		ivDesc = (TextView)view.findViewById(R.id.bp_measure_desc);

		ivCalibrate.setText(Html.fromHtml("<u>"
				+ getResources().getString(R.string.calibrate) + "</u>"));
		ivCalibrate.setOnClickListener(this);

		bp_measure_data = (TextView)view.findViewById(R.id.bp_measure_data);
		// Starts in the waiting state with only the warning message visible, until resultState
		// swaps in the result circle and buttons.
		rl_circle_show.setVisibility(View.GONE);
		rl_circle_button.setVisibility(View.GONE);
		rl_warnning_message.setVisibility(View.VISIBLE);

		// 5 and 6 are the message codes each animation posts to mHandler when it ends.
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
		
	}

	private void initData() {

		 upString = getString(R.string.str_Measureblood);

		// The receiver stays registered for the fragment's whole life and is removed in onDestroy,
		// so broadcasts during the countdown fill br and the pulse-wave buffers.
		getActivity().registerReceiver(BrReceiver, makeGattUpdateIntentFilter());
		// Set before initMesureState, so a startMeasureBr call made while this first countdown
		// runs sends no command.
		isMeasuring = true;

		initMesureState();
	}

	/** 描述：页面跳转 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("sqs", "进入onactivity星星回调");
		// 10001 is the request code given to RateStarDialogFragment in onClick, so this branch
		// runs when the rating dialog finishes.
		switch (requestCode) {
		case 10001:

			if (resultCode == Activity.RESULT_OK) {

				// The rating must be read before the upload below because postPWData2Server puts
				// starFlag into the request.
				starFlag = data.getIntExtra(
						"RATE_STAR_ONACTIVITY_RESULT", 0);
				Log.d("sqs", "starFlag 星星" + starFlag);
			}

			// The upload only happens when br holds a reading and both pressure strings are
			// filled. br is then cleared, so a later result cannot upload the same reading again.
			if (!br.equals("")) {

				if (!"".equals(systolicStr) && !"".equals(diastolicStr)) {

					if (getActivity() != null) {

						updataTheMeasure(systolicStr + "/" + diastolicStr);
					}
				}

				br = "";

			}


			// Both outcomes return to MyMesureFragment; a cancelled rating also passes
			// GUARDIAN_FLAG_CANCEL1 in the arguments.
			if (resultCode == Activity.RESULT_CANCELED) {
				MainActivity.isBp = false;
				GlobalData.isMain = true;
				Fragment newContent = new MyMesureFragment();
				Bundle args = new Bundle();
				args.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
				newContent.setArguments(args);

				switchFragment(newContent, title, true);
			} else {
				MainActivity.isBp = false;
				GlobalData.isMain = true;
				Fragment newContent = new MyMesureFragment();
				switchFragment(newContent, title, true);
			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Resets the display to the waiting state and starts a fresh 40-second countdown without
	 * sending any command to the device. Removing pending timetask callbacks first keeps two
	 * countdowns from ticking at once.
	 */
	private void initMesureState() {

		Log.d("FragmentBpMeasure", "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u05f4\u032c \ufffd\ufffd\ufffd\ufffd\u05f4\u032c \ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\u02b1");
		rl_circle_show.setVisibility(View.GONE);
		rl_circle_button.setVisibility(View.GONE);
		rl_warnning_message.setVisibility(View.VISIBLE);
		truesecond = 40;
		tv_time.setText("40'");
		tv_time.setTextColor(Color.WHITE);
		tv_time.setTextSize(40);
		mHandler.removeCallbacks(timetask);
		mHandler.sendEmptyMessage(5);
		mHandler.postDelayed(timetask, 1000);

	}

	/**
	 * Sends the blood-pressure and pulse-wave start commands only when the device is connected and
	 * no run is active. isMeasuring becomes true if either command returned 1, but the method
	 * returns true only when the blood-pressure command did.
	 */
	private boolean startMeasureBr() {
		boolean isSuccess = false;
		if (GlobalData.status_Connected&&!isMeasuring) {
			int result = WriteToDevice.measureBp(getActivity());
            int measurePW = WriteToDevice.measurePW(getActivity());
            Log.d("ZABQQ","result"+result+"measurePW"+measurePW);
            if(result == 1||measurePW==1){
            	isMeasuring = true;
            }else{
            	isMeasuring = false;
            }
            		

            isSuccess = result == 1?true:false;
		}
		return isSuccess;
	}

	/**
	 * Starts a new run through startMeasureBr. On success it empties the pulse-wave buffers and
	 * the file timestamp, so the next upload carries only this run's samples, and restarts the
	 * countdown. On failure, message 7 drives resultState(true) and a toast reports the failed
	 * measurement.
	 */
	private void mesureState() {
		Log.d("ZABQQ","zzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
		boolean startMeasureBr = startMeasureBr();
		if (startMeasureBr) {
			Log.d("ZABQQ",">>>>>>>>>>>");
			pwdataAllList = new ArrayList<Float>();

			pwDataSaveStr = new ArrayList<String>();
			dataStrArray2 = null;
			saveFileTime = null;
			rl_circle_show.setVisibility(View.GONE);
			rl_circle_button.setVisibility(View.GONE);
			rl_warnning_message.setVisibility(View.VISIBLE);

			truesecond = 40;
			tv_time.setText("40'");
			tv_time.setTextColor(Color.WHITE);
			tv_time.setTextSize(40);
			mHandler.removeCallbacks(timetask);
			mHandler.sendEmptyMessage(5);
			mHandler.postDelayed(timetask, 1000);

		} else {
			mHandler.sendEmptyMessage(7);
			UIToastUtil.setToast(getActivity(),
					getActivity().getResources().getString(R.string.str_measurementfailed));

		}

	}

	/**
	 * Ends a run: it clears isMeasuring, stops the countdown and animation messages, shows the
	 * result circle and buttons, and turns off notifications on the device characteristic. getdata
	 * only decides whether the description link appears, which happens when no local calibration
	 * string is stored yet.
	 */
	private void resultState(Boolean getdata) {
		isMeasuring = false;
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeCallbacks(timetask);
		Scalein.cancel();
		Scaleout.cancel();

		rl_warnning_message.setVisibility(View.GONE);
		rl_circle_show.setVisibility(View.VISIBLE);
		bp_measure_data.setVisibility(View.VISIBLE);
		rl_circle_button.setVisibility(View.VISIBLE);


		if (getdata) {

			String str = PrefUtils.getString(getActivity(),
					BP_MEASUMENT_TO_STATUS, "");
			System.out.println(" BP_MEASUMENT_TO_STATUS" + str);

			if (TextUtils.isEmpty(PrefUtils.getString(getActivity(),
					BP_MEASUMENT_TO_LOCAL, ""))) {

				ivDesc.setVisibility(View.VISIBLE);

			}

		} else {
			System.out.println(" BP_MEASUMENT" + getdata);

		}

		truesecond = 40;

		
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);

	}

	/**
	 * Called on every tick with the current count. While second is above zero it only reschedules
	 * timetask one second later; at zero it stops notifications, parses br and hands the outcome
	 * to resultState.
	 */
	private void MeasureControl(int second, String br) {
		boolean dataget = false;
		if (second <= 0) {
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
					"0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0002-facebeadaaaa", false);

			System.out.println("XXXXX" + br);
			if (!br.equals("")) {
				Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + br);
				// br holds two hex fields with one separator character between them: characters 0
				// and 1 are systolic, and everything from index 3 on is diastolic. For example,
				// "78 50" gives s = 0x78 = 120 and d1 = 0x50 = 80, shown as "120/80".
				int d1 = Integer.parseInt(br.substring(3), 16);
				int s = Integer.parseInt(br.substring(0, 2), 16);
				// A reading with a zero field shows no value and leaves dataget false. The failure
				// panel only appears when br is empty.
				if (d1 > 0 && s > 0) {
					diastolicStr = "" + d1;
					systolicStr = "" + s;
					bp_measure_data.setText(systolicStr + "/" + diastolicStr);
					dataget = true;
					if (getActivity() != null) {
						Resources resources = getActivity().getResources();
						tv_time.setText(resources
								.getString(R.string.str_measurementok));
						tv_time.setTextSize(50);
						tv_time.setTextColor(resources
								.getColor(R.color.time_color_ok));
					}
				}
			} else {
				Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + br);
				diastolicStr = "--";
				systolicStr = "--";
				bp_measure_data.setText("--/--");

				if (getActivity() != null) {
					Resources resources = getActivity().getResources();
					tv_time.setText(resources.getString(R.string.str_failed));
					tv_time.setTextSize(50);

					tv_time.setTextColor(resources.getColor(R.color.time_color));

					// The failure panel replaces the scroll view; its retry button restores the
					// scroll view before starting a new run.
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
					sl_measure_bp.setVisibility(View.GONE);
				}
			}


			resultState(dataget);
		} else {

			mHandler.postDelayed(timetask, 1000);

		}

	}


	/**
	 * Runs on the main thread. Code 2 is one countdown tick. Code 7 ends the run as if data had
	 * arrived and is sent when the device is not connected or a start fails. GOBACKTOMAINACTIVITY
	 * leaves the screen, and other codes match no case.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:// 秒
				// Pads single digits, so 9 seconds shows as "09'".
				tv_time.setText((truesecond >= 10 ? truesecond : "0" + truesecond) + "'");

				MeasureControl(truesecond, br);

				break;

			case 7:// 蓝牙断开后

				resultState(true);

				break;
			case GOBACKTOMAINACTIVITY:
				MainActivity.isBp = false;
				GlobalData.isMain = true;
				MainActivity aa = (MainActivity) getActivity();
				aa.onBackPressed();

				break;
			}

		};
	};

	/**
	 * Lowers the count before posting the tick, so the first tick after the initial one-second
	 * delay shows 39.
	 */
	private Runnable timetask = new Runnable() {
		public void run() {
			truesecond--;
			mHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * The three actions match the strings BrReceiver compares against, so an action added here
	 * needs a matching branch there.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
		.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE");
		return intentFilter;
	}

	/**
	 * Registered without a handler, so it runs on the main thread and shares br and the pulse-wave
	 * buffers with mHandler without locking.
	 */
	private final BroadcastReceiver BrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP".equals(action)) {

				// Each blood-pressure broadcast replaces br, so only the value present when the
				// countdown reaches zero is parsed.
				br = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BP");

			}else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE"
					.equals(action)) {
				Log.d("sqs", "成功收到bp噪声广播开始判断");
				String noiseData = intent
						.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_GATT_BLOOD_PRESSURE_NOISE");

				parseNoiseData(noiseData);

			}
			else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW".equals(action)) {

				// Each pulse-wave broadcast carries five 11-character samples at offsets 0, 12,
				// 24, 36 and 48, each followed by one separator character. The string must
				// therefore be at least 59 characters long.
				String  temp2 = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_PW");
				if(temp2!=null){
					if (pwdataAllList == null) {

						float ff5 = parsePwdata(temp2.substring(48));// 第五包数据解析出int值
						pwdataAllList.add(ff5);
						float ff4 = parsePwdata(temp2.substring(36, 47));// 第四包数据解析出int值
						pwdataAllList.add(ff4);
						float ff3 = parsePwdata(temp2.substring(24, 35));// 第三包数据解析出int值
						pwdataAllList.add(ff3);
						float ff2 = parsePwdata(temp2.substring(12, 23));// 第二包数据解析出int值
						pwdataAllList.add(ff2);
						float ff1 = parsePwdata(temp2.substring(0, 11));// 第一包数据解析出int值
						pwdataAllList.add(ff1);

						float wbd1 = pwdataAllList.get(0);
						float wbd2 = pwdataAllList.get(1);
						float wbd3 = pwdataAllList.get(2);
						float wbd4 = pwdataAllList.get(3);
						float wbd5 = pwdataAllList.get(4);
						String pwNumber1Strs = String.valueOf((int) wbd1);
						String pwNumber2Strs = String.valueOf((int) wbd2);
						String pwNumber3Strs = String.valueOf((int) wbd3);
						String pwNumber4Strs = String.valueOf((int) wbd4);
						String pwNumber5Strs = String.valueOf((int) wbd5);

						pwDataSaveStr.add(0, pwNumber1Strs + ","
								+ pwNumber2Strs + "," + pwNumber3Strs + ","
								+ pwNumber4Strs + "," + pwNumber5Strs + ",");


					} else {

						// Inserting each sample at index 0 leaves the list newest-first, with
						// sample five at index 0 and sample one at index 4.
						pwdataAllList.add(0, parsePwdata(temp2.substring(0, 11)));// 第一包数据解析出int值

						pwdataAllList.add(0, parsePwdata(temp2.substring(12, 23)));// 最新的第二包数据接解析出int值

						pwdataAllList.add(0, parsePwdata(temp2.substring(24, 35)));// 最新的第三包数据接解析出int值

						pwdataAllList.add(0, parsePwdata(temp2.substring(36, 47)));// 最新的第四包数据接解析出int值

						pwdataAllList.add(0, parsePwdata(temp2.substring(48)));// 最新的第五包数据接解析出int值

						float wbd1 = pwdataAllList.get(0);
						float wbd2 = pwdataAllList.get(1);
						float wbd3 = pwdataAllList.get(2);
						float wbd4 = pwdataAllList.get(3);
						float wbd5 = pwdataAllList.get(4);

						String pwNumber1Strs = String.valueOf((int) wbd1);
						String pwNumber2Strs = String.valueOf((int) wbd2);
						String pwNumber3Strs = String.valueOf((int) wbd3);
						String pwNumber4Strs = String.valueOf((int) wbd4);
						String pwNumber5Strs = String.valueOf((int) wbd5);

						// Reading indexes 4 down to 0 restores arrival order, so samples 10, 20,
						// 30, 40 and 50 become the line "10,20,30,40,50,".
						pwDataSaveStr.add(0, pwNumber5Strs + "," + pwNumber4Strs
								+ "," + pwNumber3Strs + "," + pwNumber2Strs
								+ "," + pwNumber1Strs + ",");

					}
					if (pwDataSaveStr.size() != 0) {

						// The newest line is appended to the running text, so dataStrArray2 holds
						// every sample of the run in order, ready for savePWData2File1.
						dataStrArray2 = (dataStrArray2 == null ? "" : dataStrArray2) + pwDataSaveStr.get(0);        		
					}
				
				}

			}

		}
	};

	/** 描述： 解析 noise data */
	private List<String> noiseList=new ArrayList<String>();
	/**
	 * Takes the 15 characters starting at index 15 and reads them as five space-separated hex
	 * pairs. The first pair is the noise type, and the other four form one value read lowest byte
	 * first. Each call appends "type:value," to noiseList and returns the value.
	 */
	private long parseNoiseData(String noiseData) {
		String dataStr = noiseData.substring(15, 30);
		String noiseType = dataStr.substring(0,2);
		Log.d("sqs", "此次noise类型是" + noiseType);
		String s5 = dataStr.substring(12, 14);
		String s4 = dataStr.substring(9, 11);
		String s3 = dataStr.substring(6, 8);
		String s2 = dataStr.substring(3, 5);
		// The pairs are joined last to first, so "10 27 00 00" becomes "00002710", which is 10000.
		// Text above 7FFFFFFF is read as a negative 32-bit value.
		String temp2 = s5 + s4 + s3 + s2;
		long dataf = (int) Long.parseLong(temp2, 16);
		Log.d("sqs", "此次noise差值是" + dataf);
		String result = noiseType+":"+dataf+",";
		noiseList.add(result);

		return dataf;
	}

	/**
	 * Reads one 11-character sample as four space-separated hex bytes, joins them in reverse order
	 * into an eight-digit hex string and converts that through HexUtil to an int, returned as a
	 * float. For "01 02 03 04" the joined text is "04030201".
	 */
	protected float parsePwdata(String string) {

		String subString5 = string.substring(9, 11);
		String subString4 = string.substring(6, 8);
		String subString3 = string.substring(3, 5);
		String subString2 = string.substring(0, 2);

		String temp2 = subString5 + subString4 + subString3 + subString2;
		Log.d("sqs", "hex:  " + temp2);
		byte[] hexStringToBytes = HexUtil.hexStringToBytes(temp2);
		String bytesToHexString = HexUtil
				.bytesToHexString(hexStringToBytes);
		Log.d("sqs", "PPG+bytesToString:  " + bytesToHexString);

		int bytesToInt = HexUtil.getInt(hexStringToBytes, false, 4);
		Log.d("sqs", "PPG+bytesToInt" + bytesToInt);

		return bytesToInt;
	}

	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(String dataresult) {

		System.out.println("" + dataresult);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		String time = formatter.format(curDate);

		String userIdStr = PrefUtils.getString(getActivity(),
				"User_Info_UserId", "");

		Log.i("", "userIdStr = " + userIdStr);

		// 本地保存了用户id 时，上报
		if (!userIdStr.equals("")) {
			// The stored id must be a decimal number, or parseInt throws before the insert and
			// upload.
			USER_ID = Integer.parseInt(userIdStr);
			//用户id
			ArrayList<Person> persons = new ArrayList<Person>();
			Person person = new Person(USER_ID,
					time,upString,dataresult,PrefUtils.getString(getActivity(), "Target", ""));
			persons.add(person);
			dbManager.add(persons);
			System.out.println("XXXX" + PrefUtils.getString(getActivity(), "Target", ""));
			//脉搏波文件路径
			      String Time = saveFileTime == null ? null : Environment.getExternalStorageDirectory()+ "/PWData" + "/pw"+saveFileTime + ".txt";
							
			//上报服务器
				 postPWData2Server(time,upString,dataresult,Time);
                //本次用于主页面显示
				MainDataList temp1=new MainDataList();
					  // The same MainDataList object is stored under both preference keys.
					  temp1.setMeasureData(dataresult);
					  temp1.setMeasuretype(	getString(R.string.str_Measureblood));
					  temp1.setMeasuredate(time);
					  PrefUtils2SaveObj.setObject(getActivity(), "maindata3", temp1);
					  PrefUtils2SaveObj.setObject(getActivity(), "measureblood", temp1);
					  PrefUtils2SaveObj.setBoolean(getActivity(), "mark2blood", true);

		} else {
			Log.e("", "USER_ID =上传数据失败 ");
		}

	}
	
	/**
	 * Builds the form parameters in the key order of the first array. It adds the pulse-wave file
	 * as the "ppgVedio" part only when a path is given, then posts to the "add.do" write action.
	 * The outcome comes back through the RequestTaskListener callbacks with BPUPDATA.
	 */
	private void postPWData2Server(String measuredate, String measuretype,
			   String measureData, String fileName) {

			  // Index 0 is sent as latitude and index 1 as longitude.
			  String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());

			  Log.d("sqs", "打印经纬度 : latAndLngFromSp0 = " + latAndLngFromSp[0]
			    + ", latAndLngFromSp1 = " + latAndLngFromSp[1]);
			  Map<String, String> params = NetWorkAccessTools.getParameterMap(
					  new String[] { "userID", "measuredate", "measuretype",
			    "measureData", "rating", "latitude", "longitude",
			    "extra" },
			    UserInformationUtils.getUserIDLocal(getActivity()), measuredate, measuretype,
					  measureData, "" + starFlag, latAndLngFromSp[0],
					  latAndLngFromSp[1], AppUtil
					  .getManualExtra(getActivity()));

			  Map<String, File> bitmapFile = new HashMap<String, File>();
			  if (fileName != null) bitmapFile.put("ppgVedio", new File(fileName));

			  NetWorkAccessTools
			    .initNetWorkAccessTools(getActivity())
			    .postRequest(
			      HttpUtil.getURLWithActionNameWrite("add.do"),
			      params, bitmapFile, BPUPDATA, this);

			 }

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// isMeasuring is captured before resultState clears it, so the stop command is still sent
		// if a run was active when the screen closed.
		final boolean wasMeasuring = isMeasuring;
		final Activity stopActivity = getActivity();
		resultState(true);
		
		Log.i("onDestroy", "no");
		
		// The stop command is written on a separate thread using the activity captured above, so
		// the thread does not depend on getActivity after the fragment is gone.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(wasMeasuring){
					WriteToDevice.stopMeasuring(stopActivity);
				}
			}
		}).start();

		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);

		// Pairs with the registration in initData.
		getActivity().unregisterReceiver(BrReceiver);
		MainActivity context = (MainActivity)getActivity();
		SlidingMenu menu = context.getSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); 
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// The device-provided position values are read again on every click. When both are
		// non-empty, they take priority over the stored spinner positions in the branches below.
		heights = PrefUtils.getString(getActivity(), "BLESERVICE_HEIGHT", "");
		lows = PrefUtils.getString(getActivity(), "BLESERVICE_LOW", "");
		Log.e("info", "============="+heights+"=========="+lows);

		switch (v.getId()) {
		case R.id.bp_measure_calibrate:// 校准
			// The stored calibration string has the form "high#low#highPosition#lowPosition". With
			// no stored string the default "120#80#20#15" is used, so the else branch only runs
			// when an empty string was stored.
			datastr = PrefUtils.getString(getActivity(), BP_MEASUMENT_TO_LOCAL,
					"120#80#20#15");
			if (!datastr.isEmpty()) {
				data = datastr.split("#");
				strHigh = data[0];
				strLow = data[1];
				
				if((!heights.equals(""))&&(!lows.equals("")))
				{
					positionHigh = heights ;
					positionLow = lows ;
				}else{
				positionHigh = data[2];
				positionLow = data[3];
				}
				
			} else {
				strHigh = "120";
				strLow = "80";
				positionHigh = "20";
				positionLow = "15";
			}
			
			
			// Overrides the positions chosen above: both device values when present, otherwise the
			// CALI_HIGH and CALI_LOW preferences with defaults 20 and 15.
			if((!heights.equals(""))&&(!lows.equals("")))
			{
				positionHigh = heights ;
				positionLow = lows ;
			}else{
				positionHigh = PrefUtils.getString(getActivity(), CALI_HIGH, "20");
				positionLow = PrefUtils.getString(getActivity(), CALI_LOW, "15");
			}
			
			Log.e("info", "889--positionLow----->"+positionLow);
			
			BPDialogFragment bpdialog = new BPDialogFragment();
			// setParent lets the dialog write the chosen values straight into this fragment's
			// fields.
			bpdialog.setParent(this);
			bpdialog.show(getActivity().getSupportFragmentManager(), "dialog");
			
			
			break;

		case R.id.bp_measure_done:

			// "TRUE" means a calibration was already sent or stored; only then are the dialog's
			// values saved as the local calibration string.
			datastr = PrefUtils.getString(getActivity(),
					BP_MEASUMENT_TO_STATUS, "");
			System.out.println("bp_measure_done1="+datastr);

			iv_done.startAnimation(scaleImage());
			Log.e("info", lows+"--");

			if (datastr.equals("TRUE")) {

				// The dialog's cancel button empties strHigh and strLow, so a cancelled dialog
				// leaves the stored string unchanged.
				if (!TextUtils.isEmpty(strHigh) && !TextUtils.isEmpty(strLow)) {
				  System.out.println("3");

					if((!heights.equals(""))&&(!lows.equals("")))
					{

						PrefUtils.setString(getActivity(), BP_MEASUMENT_TO_LOCAL, strHigh
								+ "#" + strLow + "#" + heights + "#" + lows);
					}else{
						PrefUtils.setString(getActivity(), BP_MEASUMENT_TO_LOCAL, strHigh
								+ "#" + strLow + "#" + positionHigh + "#"
								+ positionLow);

					}

					

				} else {
					System.out.println("4");
				}
				 System.out.println("2");
			} else {
				
				// Without a stored calibration, a valid reading from this run becomes the baseline
				// with default positions 20 and 15. A reading with a zero field is dropped by
				// clearing br, which also skips the rating dialog below.
				if (!br.equals("")) {
					Log.d("\ufffd\ufffd\ufffd\ufffd", "br=" + br);
                   
					int d1 = Integer.parseInt(br.substring(3), 16);
					int s = Integer.parseInt(br.substring(0, 2), 16);
					if (d1 > 0 && s > 0) {
						diastolicStr = "" + d1;
						systolicStr = "" + s;
						PrefUtils.setString(getActivity(), BP_MEASUMENT_TO_STATUS,
								"TRUE");

						PrefUtils.setString(getActivity(), BP_MEASUMENT_TO_LOCAL,
								systolicStr + "#" + diastolicStr + "#" + 20
										+ "#" + 15);

					}else{
						br = "";
						
					}
				}
				
			}

			// The pulse-wave file is written before the rating dialog opens, so saveFileTime is
			// already set when onActivityResult calls updataTheMeasure.
			if (dataStrArray2 != null) {

				savePWData2File1();
			}
			
			if(noiseList!=null){
			}

			// The rating dialog's result returns through onActivityResult under request code
			// 10001, where the upload and the page switch happen.
			if (!br.equals("")) {
				/**======================评星评价==========================*/
				RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();
				mRateStarDialogFragment
						.setTargetFragment(this, 10001);
				mRateStarDialogFragment.show(getActivity()
						.getSupportFragmentManager(), "");

			} else {
				MainActivity.isBp = false;
				GlobalData.isMain = true;
				Fragment newContent = new MyMesureFragment();
				switchFragment(newContent, title, true);

			}

			break;
		// No break: after swapping the failure panel back to the scroll view, control continues
		// into the repeat case.
		case R.id.measure_fail_repeat:// 从新测试
			rl_measure_fail_all_use.setVisibility(View.GONE);
			sl_measure_bp.setVisibility(View.VISIBLE);

		case R.id.bp_measure_repeat://从新测试

			iv_repeat.startAnimation(scaleImage());

			// br is cleared so a reading from the previous run cannot be parsed at the end of the
			// new one.
			if (!br.equals("")) {

				br = "";
			}

			// When disconnected, message 7 ends the run through resultState without starting a
			// countdown.
			if (GlobalData.status_Connected) {

				mesureState();

			} else {
				mHandler.sendEmptyMessage(7);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Does nothing when the fragment is detached or hosted by any other activity; IsMenu is passed
	 * straight to MainActivity.switchConent.
	 */
	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		if (getActivity() == null)
			return;
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment,IsMenu);
		}

	}

	/**
	 * Shrinks from 1.5 to 0.2 times size around the view centre over one second and keeps the end
	 * state. When it ends, it posts msg while a run is active and otherwise removes any pending
	 * msg.
	 */
	private ScaleAnimation scaleinInit(final int msg) {

		ScaleAnimation scale = new ScaleAnimation((float) 1.5, (float) 0.2,
				(float) 1.5, (float) 0.2, Animation.RELATIVE_TO_SELF,
				(float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);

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

					mHandler.sendEmptyMessage(msg);
				} else {

					mHandler.removeMessages(msg);
				}

			}
		});
		return scale;

	}

	/**
	 * Mirror of scaleinInit, growing from 0.2 to 1.5 times size with the same end-of-animation
	 * message rule.
	 */
	private ScaleAnimation scaleoutInit(final int msg) {

		ScaleAnimation scale = new ScaleAnimation((float) 0.2, (float) 1.5,
				(float) 0.2, (float) 1.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);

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

					mHandler.sendEmptyMessage(msg);
				} else {

					mHandler.removeMessages(msg);
				}

			}
		});
		return scale;

	}

	/**
	 * A 300 ms shrink to 80 percent, used as press feedback on the Done and Repeat buttons.
	 * Fill-after is not set, so the view does not stay shrunk.
	 */
	private ScaleAnimation scaleImage() {

		ScaleAnimation scale = new ScaleAnimation((float) 1.0, (float) 0.8,
				(float) 1.0, (float) 0.8, Animation.RELATIVE_TO_SELF,
				(float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);

		scale.setDuration(300);
		return scale;

	}


	/** 描述：噪声数据保存到文件 */
	private void saveNoise() {
		// Joins the entries of noiseList and writes them to bpNoise<time>.txt in the BPNoiseData
		// directory on external storage, creating the directory if needed. Nothing is written when
		// the list is empty; exceptions are printed, and the stream is closed in finally.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String dateTime = df.format(curDate);

		// 生成文件
		FileOutputStream outStream = null;

		String result = null;
		try {

			if (noiseList != null && noiseList.size() != 0) {

				for (int i = 0; i < noiseList.size(); i++) {

					result += noiseList.get(i);

				}
				// 生成文件
				File sdCardDir = Environment.getExternalStorageDirectory();
				String saveDir = sdCardDir.getAbsolutePath() + "/BPNoiseData";
				File saveFile = new File(saveDir);

				if (!saveFile.exists()) {
					saveFile.mkdirs();
				}
				File saveFile1 = new File(saveDir, "bpNoise"+dateTime+".txt");
				outStream = new FileOutputStream(saveFile1);

				outStream.write(result.getBytes());

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}

         /**
          * Copies of the "BLESERVICE_HEIGHT" and "BLESERVICE_LOW" preferences taken at the start
          * of each onClick.
          */
         private String heights = "" ; 
         private String lows = "" ; 
         
	/**
	 * bp的dialog
	 * 
	 */
	@SuppressLint("ValidFragment")
	public static class BPDialogFragment extends DialogFragment {

		/**
		 * The measuring fragment whose fields the dialog reads and writes; onCreateDialog recovers
		 * it from the target fragment when it is null.
		 */
		FragmentBpMeasure parent;

		/**
		 * Setting the target fragment as well lets a recreated dialog, whose parent field starts
		 * null, find the fragment again.
		 */
		public void setParent(FragmentBpMeasure arg) {
			parent = arg;
			setTargetFragment(arg, 0);
			
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (parent == null) {
				parent = (FragmentBpMeasure) getTargetFragment();
			}
			final Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_dialog_blood_pressure);
			parent.spinnerMeasureBpHigh = (Spinner) dialog
					.findViewById(R.id.spinner_measurebp_high);
			// The default of -1, used when nothing is saved, leaves the spinner at its adapter
			// default. A stored value past the end is clamped to the last item.
			int heigh = checkSpinnerBound(parent.spinnerMeasureBpHigh, Integer.parseInt(PrefUtils.getString(getActivity(), "BLESERVICE_HEIGHT", "-1")));
			
			if (heigh != -1) {
				parent.spinnerMeasureBpHigh
						.setSelection(heigh, true);
			}

			parent.spinnerMeasureBpHigh
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent1,
								View view, int position, long id) {
							String[] highArray = getResources()
									.getStringArray(R.array.high);
							// Each selection copies both the shown value and its index into the
							// parent, keeping strHigh and positionHigh paired.
							parent.strHigh = highArray[position];
							parent.positionHigh = position + "";
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			parent.spinnerMeasureBpLow = (Spinner) dialog
					.findViewById(R.id.spinner_measurebp_low);
			
			// The stored device value replaces whatever position onClick chose; when it is empty,
			// the spinner starts at position 20.
			parent.positionLow  = PrefUtils.getString(getActivity(), "BLESERVICE_LOW", "");
			Log.e("info", "positionLow---->"+parent.positionLow);
			
			if(!parent.positionLow.equals(""))
			{
				int l = checkSpinnerBound(parent.spinnerMeasureBpLow, Integer.parseInt(parent.positionLow));
				parent.spinnerMeasureBpLow.setSelection(l,
						true);

			}else{
				parent.spinnerMeasureBpLow
				.setSelection(20, true);
			}
			
			
			parent.spinnerMeasureBpLow
			.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent1,
						View view, int position, long id) {
					String[] highArray = getResources()
							.getStringArray(R.array.low);
					 parent.strLow = highArray[position];
					 parent.positionLow = position + "";
					 
					 Log.e("info", "positionLow-----"+parent.positionLow);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			dialog.findViewById(R.id.bt_yes).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// update() reads both spinners again, so the values are current even
							// if no selection listener has fired.
							update();
							int sb = Integer.parseInt(parent.strHigh);
							int db = Integer.parseInt(parent.strLow);

							Log.e("info", "传递到设备--->"+sb+db);
							
							
							// Accepts only 0 < diastolic < systolic < 300. For example, 120 over
							// 80 passes, while 80 over 120 or 300 over 80 shows a toast and keeps
							// the dialog open.
							if (sb > 0 && sb < 300 && db > 0 && db < 300 && sb > db) {

								if (GlobalData.status_Connected) {

									int result = WriteToDevice
											.sendStandardBP(getActivity(), sb, db);

									// On success, the status "TRUE" and the chosen positions are
									// saved, the old reading is cleared, and a new run starts
									// before the dialog closes.
									if (result == 1) {

										InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
											      getActivity().INPUT_METHOD_SERVICE);
											if (imm.isActive()){
											
											}
										
										PrefUtils.setString(getActivity(),
												BP_MEASUMENT_TO_STATUS, "TRUE");
										System.out.println("PrefUtils.setString"+ PrefUtils.getString(getActivity(), BP_MEASUMENT_TO_STATUS, ""));
										
										PrefUtils.setString(getActivity(),
												CALI_HIGH, parent.positionHigh);
										PrefUtils.setString(getActivity(),
												CALI_LOW, parent.positionLow);


										if (!parent.br.equals("")) {

											parent.br = "";
										}

										parent.iv_repeat
												.startAnimation(parent.scaleImage());
										try {
											// The 200 ms sleep runs on the main thread and delays
											// the new start command after the calibration write.
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										parent.mesureState();

										dismiss();
									} else {

										UIToastUtil
												.setToast(getActivity(),
														getActivity()
																.getResources()
																.getString(
																		R.string.str_calibration_failed));
										

										dismiss();

									}
								} else {
									// When disconnected, the dialog stays open and the parent's
									// run ends through message 7.
									parent.mHandler.sendEmptyMessage(7);
								}
							} else {

								UIToastUtil.setToast(getActivity(),
										getString(R.string.string_measure_bp_toast));

							}

						}

					});

			dialog.findViewById(R.id.bt_no).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 // Clearing all four values makes the Done button skip saving a
							 // calibration string.
							 parent.strHigh = "" ;
							 parent.strLow = "" ;
							 
							 parent.positionHigh = "" ;
							 parent.positionLow = "" ;
							 
							dismiss();
						}
					});

			return dialog;
		}
		
		


		private void update() {
			if (parent.spinnerMeasureBpHigh != null) {
				String[] highArray = getResources().getStringArray(R.array.high);
				int position = parent.spinnerMeasureBpHigh.getSelectedItemPosition();
				parent.strHigh = highArray[position];
				parent.positionHigh = position + "";
			}

			if (parent.spinnerMeasureBpLow != null) {
				String[] highArray = getResources().getStringArray(R.array.low);
				int position = parent.spinnerMeasureBpLow.getSelectedItemPosition();
				parent.strLow = highArray[position];
				parent.positionLow = position + ""; 
			}

		}
	}
	/**
	 * Clamps an index that is too large to the last adapter position; for example, 250 with 200
	 * items gives 199. Negative indexes, and any index with an empty adapter, are returned
	 * unchanged.
	 */
	private static int checkSpinnerBound(Spinner arg, int index) {
		int count = arg.getAdapter().getCount();
		if (count > 0 && index >= count)
			return count - 1;
		return index;
	}

	/** 描述：PPG 数据保存到文件 */
	private void savePWData2File1() {
		// Writes dataStrArray2 to pw<time>.txt in the PWData directory on external storage,
		// creating the directory if needed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",
				Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String dateTime = df.format(curDate);
		// The same timestamp names the file here and builds the upload path in updataTheMeasure.
		// The "yyyy-MM-dd HH-mm-ss" pattern keeps colons out of the file name.
		saveFileTime = dateTime;
		// 生成文件
		FileOutputStream outStream = null;

		try {

			if (dataStrArray2 != null) {

				File sdCardDir = Environment.getExternalStorageDirectory();
				String saveDir = sdCardDir.getAbsolutePath() + "/PWData";
				File saveFile = new File(saveDir);

				if (!saveFile.exists()) {
					saveFile.mkdirs();
				}
				File saveFile1 = new File(saveDir, "pw"+saveFileTime+".txt");
				outStream = new FileOutputStream(saveFile1);

				outStream.write(dataStrArray2.getBytes());

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Clearing the timestamp on failure makes updataTheMeasure pass a null path, so the
			// upload is sent without the file.
			saveFileTime = null;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}

	}

	@Override
	public void onRequestStart(int requestCode) {

		// Only logs the start of the upload; no state changes here.
		switch (requestCode) {
		case BPUPDATA:
			Log.d("sqs", "开始bp原始数据上传...");

			break;
		default:

			break;
		}

	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {

	}

	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		// Success and failure only log the outcome; nothing is retried or stored.
		switch (requestCode) {
		case BPUPDATA:
			Log.d("sqs1", "bp原始数据上传成功" + t.toString());
			break;
		}

	}

	@Override
	public void onRequestFail(int requestCode) {

		switch (requestCode) {

		case BPUPDATA:
			Log.d("sqs1", "bp原始数据上传失败");
			break;
		default:
			break;
		}

	}

	@Override
	public void onRequestFinish() {
		// After any request finishes, the screen closes through GOBACKTOMAINACTIVITY if
		// MainActivity.isBp is still set. onActivityResult and the Done button clear that flag
		// before switching pages.
		if (MainActivity.isBp) {
			mHandler.sendEmptyMessage(9);
		}
	}
	

}
