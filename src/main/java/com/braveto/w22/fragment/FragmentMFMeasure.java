/*
 * Runs a 40-second mood and fatigue measurement screen for a connected band. A broadcast receiver
 * collects the mood and fatigue codes while a Handler-driven countdown ticks once per second; when
 * it reaches zero, the codes become result text or a failure message. The count, the measuring
 * flag and the codes are shared by the receiver, the Handler, the click handlers and onDestroy.
 * Choosing Done with a mood code opens a star-rating dialog whose result, through
 * onActivityResult, saves each reading locally, uploads it on a background thread and returns to
 * MyMesureFragment.
 */
package com.braveto.w22.fragment;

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
import com.braveto.helolx.ble.BleServiceHelper;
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

public class FragmentMFMeasure extends Fragment implements View.OnClickListener {

	/**
	 * Static, so the count carries over between instances of this fragment. Only resultState puts
	 * it back to 40, and timetask decrements it before each display.
	 */
	private static int truesecond = 40;// 倒计时剩余秒数
	/**
	 * Static and volatile. It is set by initData and startMeasureBr and cleared by resultState;
	 * startMeasureBr sends a new device command only while it is false, and the animation
	 * listeners re-send their messages only while it is true.
	 */
	private static volatile boolean isMeasuring = false;// 是否正在测量
	/**
	 * Overwritten only when the fragment is created with arguments; being static, it is shared by
	 * every instance.
	 */
	public static String flag_mf_measure = "";

	private String title;
	private String upString;

	private TextView tv_time, tv_mond, tv_fatigue, tv_warnning, measure_fail_repeat;
	private TextView iv_done, iv_repeat;
	private RelativeLayout rl_show, rl_repeat, rl_done, rl_measure_fail_all_use;

	/**
	 * Raw two-character codes from the device for mood (mfm) and fatigue (mff); empty means no
	 * reading yet. They are filled by mfReceiver and cleared by mesureState and onActivityResult.
	 */
	private String mfm = "", mff="";

	private DBManager dbManager;

	/**
	 * Parsed from the stored user id in updataTheMeasure and read again later by the upload
	 * thread.
	 */
	int USER_ID;

	/**
	 * 缩放动画
	 */
	private ScaleAnimation Scalein = null;
	/**
	 * Both animations are built once in initUI with message codes 5 and 6; resultState cancels
	 * them and removes those messages.
	 */
	private ScaleAnimation Scaleout = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;
		View view = inflater.inflate(R.layout.fragment_newui_mf_measure, null);
		dbManager = new DBManager(getActivity().getApplicationContext());

		Bundle bundle1 = this.getArguments();
		if (bundle1 != null) {
			flag_mf_measure = bundle1.getString("KEY");
		}
		// initUI must run before initData, because initMesureState inside initData uses the views
		// found there.
		initUI(view);
		initData();
		MainActivity context = (MainActivity) getActivity();
		// Touch mode 2 is set on entry and onDestroy sets it back to 1, so the sliding menu
		// behaves differently only while this screen exists.
		context.getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void initUI(View view) {

		rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.mf_measure_time);
		
		tv_warnning = (TextView) view
				.findViewById(R.id.mf_measure_warnning);

		tv_mond = (TextView) view
				.findViewById(R.id.mf_measure_mood_title_data);
		tv_fatigue = (TextView) view
				.findViewById(R.id.mf_measure_fatigue_title_data);
		iv_done = (TextView) view
				.findViewById(R.id.mf_measure_dong);

		iv_repeat = (TextView) view
				.findViewById(R.id.mf_measure_repeat);
		rl_show = (RelativeLayout) view
				.findViewById(R.id.layout_mf_measure_show);
		rl_repeat = (RelativeLayout) view
				.findViewById(R.id.layout_mf_measure_repeat);
		rl_done = (RelativeLayout) view
				.findViewById(R.id.layout_mf_measure_done);

		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);

		// Starts in the measuring layout: result rows and buttons are hidden and the warning is
		// shown.
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		tv_mond.setVisibility(View.GONE);
		tv_fatigue.setVisibility(View.GONE);
		rl_repeat.setVisibility(View.GONE);
		rl_done.setVisibility(View.GONE);
		tv_warnning.setVisibility(View.VISIBLE);

		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
	}

	private void initData() {
		upString = getString(R.string.measuremoodfatigue);
		// The receiver stays registered until onDestroy, and codes arriving at any time overwrite
		// mfm and mff.
		getActivity().registerReceiver(mfReceiver, makeGattUpdateIntentFilter());
		// The first countdown starts directly with the flag set, without going through
		// startMeasureBr. A startMeasureBr call before resultState therefore returns false and
		// sends nothing.
		isMeasuring = true;
		// 开始进入测量状态
		initMesureState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Returns true only when the device is connected, no measurement is running and
	 * WriteToDevice.measureMF returns 1; in every other case it returns false. The
	 * connection-success broadcast goes out whenever the device is connected, even if no command
	 * is sent.
	 */
	private boolean startMeasureBr() {
		boolean b = false;
		if (GlobalData.status_Connected) {
			BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);
			if (!isMeasuring) {
				int result = WriteToDevice.measureMF(getActivity());
				if (result == 1) {
					isMeasuring = true;
				} else {
					isMeasuring = false;
				}
				b = result == 1 ? true : false;
			}
		}
		return b;
	}

	/**
	 * Resets the layout and restarts the countdown. Removing pending timetask posts first keeps
	 * two chains from running at once, which would decrement truesecond twice per second.
	 */
	private void initMesureState() {
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		tv_mond.setVisibility(View.GONE);
		tv_fatigue.setVisibility(View.GONE);
		rl_repeat.setVisibility(View.GONE);
		rl_done.setVisibility(View.GONE);
		tv_warnning.setVisibility(View.VISIBLE);

		tv_time.setText("40'");
		tv_time.setTextColor(Color.WHITE);
		tv_time.setTextSize(40);
		mHandler.removeCallbacks(timetask);
		// Message 5 falls to the default case of mHandler and has no effect there.
		mHandler.sendEmptyMessage(5);
		mHandler.postDelayed(timetask, 1000);
	}

	/**
	 * Used by both repeat buttons. The old codes are cleared only when the start succeeds; on
	 * failure, message 7 puts the result layout back and a toast reports the failure.
	 */
	private void mesureState() {
		if (startMeasureBr()) {
			mfm = "";
			mff = "";
			iv_done.setVisibility(View.GONE);
			iv_repeat.setVisibility(View.GONE);
			tv_mond.setVisibility(View.GONE);
			tv_fatigue.setVisibility(View.GONE);
			rl_repeat.setVisibility(View.GONE);
			rl_done.setVisibility(View.GONE);
			tv_warnning.setVisibility(View.VISIBLE);

			tv_time.setText("40'");
			tv_time.setTextColor(Color.WHITE);
			tv_time.setTextSize(40);
			mHandler.removeCallbacks(timetask);
			mHandler.sendEmptyMessage(5);
			mHandler.postDelayed(timetask, 1000);
		} else {
			// Message 7 runs resultState through mHandler.
			mHandler.sendEmptyMessage(7);
			UIToastUtil.setToast(getActivity(), getActivity().getString(R.string.str_measurementfailed));
		}
	}

	/**
	 * 复原状态
	 */
	private void resultState() {
		// Shared by the countdown end, a failed start and onDestroy. It clears the flag so the
		// animation listeners stop re-sending, removes every timer source, shows the result layout
		// and resets the count.
		isMeasuring = false;
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeCallbacks(timetask);
		Scalein.cancel();
		Scaleout.cancel();
		rl_repeat.setVisibility(View.VISIBLE);
		rl_done.setVisibility(View.VISIBLE);
		rl_show.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);
		tv_mond.setVisibility(View.VISIBLE);
		tv_fatigue.setVisibility(View.VISIBLE);
		tv_warnning.setVisibility(View.GONE);
		truesecond = 40;

		// Passing false turns notifications off for this service and characteristic pair;
		// MeasureControl and onDestroy make the same call.
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0003-facebeadaaaa", false);
	}

	/**
	 * Called on every tick. Above zero it only schedules the next tick. At zero or below, an empty
	 * code or a code of "03" on either side shows the failed text, the retry overlay and "--" for
	 * both values. Otherwise codes 00, 01 and 02 pick the labels: mfm "01" with mff "02" gives
	 * Calm and Verytired, and an unknown code such as "05" leaves that label blank.
	 */
	private void MeasureControl(int second, String mfm, String mff) {
		if (second <= 0) {
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
					"0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0003-facebeadaaaa", false);

			String mond = "";
			String fatigue = "";
			if (mfm.equals("")||mff.equals("")) {
				// 测量失败
				tv_mond.setText("--");
				tv_fatigue.setText("--");
				// Views are updated only while attached; resultState still runs afterwards in
				// every branch.
				if (getActivity() != null) {
					Resources resouces = getActivity().getResources();
					tv_time.setText(resouces.getString(R.string.str_failed));
					tv_time.setTextSize(50);
					tv_time.setTextColor(resouces.getColor(R.color.time_color));
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
				}
			} else if (mfm.equals("03")||mff.equals("03")) {
				// 测量失败
				tv_mond.setText("--");
				tv_fatigue.setText("--");
				if (getActivity() != null) {
					Resources resouces = getActivity().getResources();
					tv_time.setText(resouces.getString(R.string.str_failed));
					tv_time.setTextSize(50);
					tv_time.setTextColor(resouces.getColor(R.color.time_color));
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
				}

			} else {
				// 测量成功
				if (getActivity() != null) {
					Resources resouces = getActivity().getResources();
					tv_time.setText(resouces.getString(R.string.str_measurementok));
					tv_time.setTextSize(50);
					tv_time.setTextColor(resouces.getColor(R.color.time_color_ok));
					if (mfm.equals("00")) {
						mond = resouces.getString(R.string.main_Depression);
					}
					if (mff.equals("00")) {
						fatigue = resouces.getString(R.string.main_Normal);
					}
					if (mfm.equals("01")) {
						mond = resouces.getString(R.string.main_Calm);
					}
					if (mff.equals("01")) {
						fatigue = resouces.getString(R.string.main_Tired);
					}
					if (mfm.equals("02")) {
						mond = resouces.getString(R.string.main_Excitement);
					}
					if (mff.equals("02")) {
						fatigue = resouces.getString(R.string.main_Verytired);
					}

					tv_mond.setText(mond);
					tv_fatigue.setText(fatigue);
				}
			}
			resultState();
		} else {
			// Each tick re-posts timetask, so the countdown is a chain of one-second posts rather
			// than a repeating timer.
			mHandler.postDelayed(timetask, 1000);
		}
	}

	/**
	 * Only the mood and fatigue actions are received; each one carries its extra under a key equal
	 * to its action string.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD");
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE");
		return intentFilter;
	}
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the fragment.
	 * Messages 5, 6, 1001 and 1002 are also sent to it but fall to the default case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// 改变时间
				tv_time.setText((truesecond >= 10 ? truesecond : ("0"
						+ truesecond))
						+ "'");
				// 倒计时控制
				MeasureControl(truesecond, mfm, mff);
				break;
			case 7:
				// 测量未进行，就断开了，复原状态
				resultState();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * With the count at 40, the first tick shows 39, so the tick that shows 00 and ends the
	 * measurement comes about 40 seconds after the start.
	 */
	private Runnable timetask = new Runnable() {
		@Override
		public void run() {
			truesecond--;
			mHandler.sendEmptyMessage(2);
		}
	};
	/**
	 * Registered without a Handler, so it runs on the main thread. It only stores the latest
	 * codes, which are read when the countdown ends or Done is pressed.
	 */
	private final BroadcastReceiver mfReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD".equals(action)) {
				// 心情
				mfm = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_MOOD");
			} else if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE".equals(action)) {
				// 疲劳度
				mff = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_FATIGUE");
			}
		}
	};
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		final boolean wasMeasuring = isMeasuring;
		// Captured now so the stop thread does not call getActivity() later, when the fragment may
		// already be detached.
		final Activity activity = getActivity();
		resultState();
		// The stop command goes out on a separate thread, and only if a measurement was in
		// progress before resultState() cleared the flag.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (wasMeasuring) {
					WriteToDevice.stopMeasuring(activity);
				}
			}
		}).start();

		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0003-facebeadaaaa", false);
		// Pairs with the registration in initData; the touch mode is then set back from 2 to 1.
		getActivity().unregisterReceiver(mfReceiver);
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(1);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 测量
		switch (v.getId()) {
		case R.id.measure_fail_repeat:
			// Hides the failure overlay that MeasureControl shows before the retry.
			rl_measure_fail_all_use.setVisibility(View.GONE);
			iv_repeat.startAnimation(scaleImage());
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				// 测量未进行，就断开了，复原状态
				mHandler.sendEmptyMessage(7);
			}
			break;
		case R.id.mf_measure_dong:
			iv_done.startAnimation(scaleImage());
			// Only the mood code gates the rating dialog; without it the screen is left at once
			// and nothing is saved.
			if(!mfm.equals("")) {
				//弹出Dialog
				RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();
				// Request code 10001 routes the dialog's result to onActivityResult here.
				mRateStarDialogFragment.setTargetFragment(FragmentMFMeasure.this, 10001);

				mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
			} else {
				//这个时候什么也不说，直接退出
				MainActivity.isMF = false;
				GlobalData.isMain = true;
				Fragment newContent = new MyMesureFragment();
				switchFragment(newContent, title, true);
			}
			break;
		case R.id.mf_measure_repeat:
			iv_repeat.startAnimation(scaleImage());
			// 再次测量
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				mHandler.sendEmptyMessage(7);// 测量未进行，就断开了，复原状态，
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rating from the dialog, sent with each upload; it keeps its previous value when the dialog
	 * returns without RESULT_OK.
	 */
	private int starFlag = 0;//startflag默认为0
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case 10001 :
				if (resultCode == Activity.RESULT_OK) {

					starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT", 0);
					Log.d("sqs", "starFlag 星星" + starFlag);
				}
				String moodMeasure = "";
				String fatigueMeasure = "";
				if (!mfm.equals("")) {
					if (mfm.equals("00")) {
						// 测量情绪低落
						moodMeasure = getActivity().getString(R.string.str_Depression);
					} else if (mfm.equals("01")) {
						// 测量情绪平静
						moodMeasure = getActivity().getString(R.string.str_Calm);
					} else if (mfm.equals("02")) {
						// 测量情绪亢奋
						moodMeasure = getActivity().getString(R.string.str_Excitement);
					}
					mfm = "";
				}
				if (!mff.equals("")) {
					if (mff.equals("00")) {
						// 测量疲劳正常
						fatigueMeasure = getActivity().getString(R.string.str_Normal);
					} else if (mff.equals("01")) {
						// 测量疲劳度疲劳
						fatigueMeasure = getActivity().getString(R.string.str_Tired);
					} else if (mff.equals("02")) {
						// 测量疲劳度非常疲劳
						fatigueMeasure = getActivity().getString(R.string.str_Verytired);
					}
					mff = "";
				}
				updataMeasureCheckMethod(moodMeasure, fatigueMeasure);
				if (resultCode == Activity.RESULT_CANCELED) {
					MainActivity.isMF = false;
					GlobalData.isMain = true;
					Fragment newContent = new MyMesureFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
					newContent.setArguments(bundle1);
					switchFragment(newContent, title, true);
				} else {
					MainActivity.isMF = false;
					GlobalData.isMain = true;
					Fragment newContent = new MyMesureFragment();
					switchFragment(newContent, title, true);
				}
				break;
		}
	}


	/**
	 * Does nothing when detached or hosted by another activity; title is not passed on.
	 */
	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	/**
	 * Shrinks from 1.5 to 0.2 times its size around the view centre over one second and keeps the
	 * end state. When it ends, it sends msg while a measurement runs and otherwise removes any
	 * pending msg.
	 */
	private ScaleAnimation scaleinInit(final int msg) {
		ScaleAnimation scale = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f, 1,
				0.5f, 1, 0.5f);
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
					// 测量未进行，就断开了，复原状态，此处删除测量中的消息
					mHandler.removeMessages(msg);
				}
			}
		});
		return scale;
	}

	/**
	 * Mirrors scaleinInit, growing from 0.2 to 1.5 times its size with the same end behaviour.
	 */
	private ScaleAnimation scaleoutInit(final int msg) {
		ScaleAnimation scale = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f, 1,
				0.5f, 1, 0.5f);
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
	 * Press feedback: scales from 100% to 80% around the centre over 300 ms without fill, so the
	 * view returns to full size.
	 */
	private ScaleAnimation scaleImage() {
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		return scale;
	}

	/**
	 * Needs a stored user id; without one it only logs. With one, it writes a Person row to the
	 * database, starts the upload thread and stores the latest reading in shared preferences under
	 * keys chosen by type. The database and preference writes happen on the calling thread and do
	 * not wait for the upload.
	 */
	protected void updataTheMeasure(String datamood, String mainmeasure) {
		String arr[] = GetLatAndLng.getLatAndLngFromSp(getActivity());
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		// One timestamp with seconds precision is shared by the database row, the upload and the
		// preferences.
		final String time = formatter.format(curDate);
		final ArrayList<Person> persons = new ArrayList<>();
		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("", "userIdStr = " + userIdStr);
		if (!userIdStr.equals("")) {
			// A non-numeric stored id throws NumberFormatException here.
			USER_ID = Integer.parseInt(userIdStr);

			Person p = new Person(USER_ID, time,
					mainmeasure,datamood
					,
					PrefUtils.getString(getActivity(), "Target", ""));

			persons.add(p);

			dbManager.add(persons);

			final String dataresult = datamood;
			final String datatype = mainmeasure;

			// Upload runs off the main thread and reports back through mHandler as 1001 or 1002.
			// Nothing is sent when no network is available.
			// The upload may run after the screen is left, when getActivity() is null.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
               @Override
               public void run() {

            	   // starFlag and USER_ID are fields read when the thread runs, not when it
            	   // starts.
            	   if (HttpNetworkAccess.isNetworkAvailable(activity)) {
            		   System.out.println(USER_ID + "  " + datatype + "    "
                               + dataresult + " " + time);
        			   int i = HttpUrlRequest
        					   .getInstance()
        					   .queryUserMainDataload(
        							   activity,
        							   USER_ID + "",
        							   time,
        							   datatype,
        							   dataresult,
               							   starFlag + "",
        							   arr[0],
        							   arr[1],
        							   "add.do");
        			   // Neither 1001 nor 1002 has a case in mHandler.
        			   if (i == 1) {
        				   mHandler.sendEmptyMessage(1001);
        			   } else {
        				   mHandler.sendEmptyMessage(1002);
        			   }

            	   }
				}

			}).start();
			// 放到SharedPreference中去
			if (mainmeasure.equals(getString(R.string.str_Measuremood))) {
				// Mood readings go under two keys plus a mark flag, and fatigue uses its own pair;
				// any other type stores nothing in preferences.
				MainDataList temp1 = new MainDataList();
				temp1.setMeasureData(dataresult);
				temp1.setMeasuretype(getString(R.string.str_Measuremood));
				temp1.setMeasuredate(time);
				PrefUtils2SaveObj.setObject(getActivity(), "maindata12", temp1);
				PrefUtils2SaveObj.setObject(getActivity(), "measuremood", temp1);
				PrefUtils2SaveObj.setBoolean(getActivity(),
						"mark2mood", true);
			} else if (mainmeasure
					.equals(getString(R.string.str_Measurefatigue))) {
				MainDataList temp1 = new MainDataList();
				temp1.setMeasureData(dataresult);
				temp1.setMeasuretype(getString(R.string.str_Measurefatigue));
				temp1.setMeasuredate(time);
				PrefUtils2SaveObj.setObject(getActivity(), "maindata18", temp1);
				PrefUtils2SaveObj.setObject(getActivity(), "measurefatigue", temp1);
				PrefUtils2SaveObj.setBoolean(getActivity(),
						"mark2fatigue", true);
			}

		} else {
			Log.e("", "USER_ID =上传数据失败 ");
		}
	}

	/**
	 * Mood and fatigue are handled independently, and each becomes its own database row, upload
	 * and preference entry. A label equal to str_Invalid is dropped.
	 */
	public void updataMeasureCheckMethod(String moodMeasure,String fatigueMeasure) {
		// 设备心情测量
		if (moodMeasure != "" && !(moodMeasure.equals(getActivity().getString(R.string.str_Invalid)))) {
			updataTheMeasure(moodMeasure, getString(R.string.str_Measuremood));
		}
		// 设备疲劳测量
		if (fatigueMeasure != "" && !(fatigueMeasure.equals(getActivity().getString(R.string.str_Invalid)))) {
			updataTheMeasure(fatigueMeasure,getString(R.string.str_Measurefatigue));
		}

	}
}
