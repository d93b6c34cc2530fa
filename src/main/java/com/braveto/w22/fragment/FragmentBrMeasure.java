/*
 * A breath-rate measuring screen that runs a 40-second countdown, collects the reading the BLE
 * service broadcasts, and then shows either the result or a failure panel. The broadcast receiver
 * stores the latest reading in br, while a Runnable and a Handler drive the per-second tick until
 * MeasureControl ends the run through resultState. A result the user accepts is rated in a star
 * dialog, stored in the local database and preferences, and uploaded on a background thread. The
 * static fields isMeasuring and truesecond are shared across instances and threads, and
 * resultState must reset them before a new run starts.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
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

public class FragmentBrMeasure extends Fragment implements View.OnClickListener {
	private TextView iv_done;
	private TextView iv_repeat;
	private TextView tv_data;
	private TextView tv_uint;
	private TextView tv_time;
	private TextView tv_warn;
	private RelativeLayout rl_circle;
	/**
	 * Holds the "KEY" argument of the most recent instance; it is static, so every instance
	 * overwrites the same value.
	 */
	public static String flag_br_measure = "";
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	/**
	 * Seconds left in the countdown; it is reset to 40 only in resultState, so a run that starts
	 * without that reset continues from the leftover value.
	 */
	private static int truesecond = 40;
	/**
	 * Latest breath reading from the broadcast; an empty string means no reading has arrived, and
	 * onClick and MeasureControl test for that.
	 */
	private String br = "";
	private String title;
	private RelativeLayout rl_measure_fail_all_use;
	private TextView measure_fail_repeat;
	/**
	 * Volatile because the background thread in onDestroy and the animation callbacks read it; it
	 * gates both startMeasureBr and the animation loop.
	 */
	private static volatile boolean isMeasuring = false;
	/**
	 * Star rating returned by the dialog, 0 if none; the upload thread reads it when it runs.
	 */
	private int starFlag = 0;
	private String upString;
	int USER_ID;
	long dataresult;
	private DBManager dbManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		GlobalData.isMainFragment = false;
		View view = inflater.inflate(R.layout.fragment_newui_br_measure, null);
		// The application context is used so the database helper does not hold a reference to the
		// activity.
		dbManager=new DBManager(getActivity().getApplicationContext());
		Bundle b = getArguments();
		if (b != null) {
			flag_br_measure = b.getString("KEY");
		}
		initUI(view);
		initData();
		MainActivity context = (MainActivity) getActivity();
		// 2: sliding menu touch disabled while measuring
		context.getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	private void initUI(View view) 
	{
		rl_measure_fail_all_use = (RelativeLayout) view
				.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view
				.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.br_measure_time);
		tv_warn = (TextView) view.findViewById(R.id.br_measure_warnning_text);
		tv_data = (TextView) view.findViewById(R.id.br_measure_circle_data);
		tv_uint = (TextView) view.findViewById(R.id.br_measure_circle_uint);
		iv_done = (TextView) view.findViewById(R.id.br_measure_done);
		iv_repeat = (TextView) view.findViewById(R.id.br_measure_repeat);
		rl_circle = (RelativeLayout) view
				.findViewById(R.id.layout_br_measure_circle);

		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);
		rl_circle.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);
		tv_warn.setVisibility(View.GONE);

		Scalein = scaleinInit(5);

		Scaleout = scaleoutInit(6);
	}

	private void initData() 
	{
		upString = getString(R.string.str_Measurebreath);
		// The receiver stays registered until onDestroy, so readings keep arriving between runs
		// and overwrite br.
		getActivity().registerReceiver(BrReceiver,makeGattUpdateIntentFilter());
		// Marks the run as already active without sending a start command; the first countdown
		// relies on the device already streaming, and only a repeat goes through startMeasureBr.
		isMeasuring = true;
		initMesureState();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sends the measure command only when connected and idle, and reports true only when
	 * WriteToDevice returns 1; if disconnected or already measuring, it returns false and leaves
	 * isMeasuring unchanged.
	 */
	private boolean startMeasureBr() {
		boolean isSuccess = false;
		if (GlobalData.status_Connected && (!isMeasuring)) {
			int resultFlag = WriteToDevice.measureBr(getActivity());// 写入测量命令
			if (resultFlag == 1) {
				isMeasuring = true;
			} else {
				isMeasuring = false;
			}
			if (resultFlag == 1) {
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	private void initMesureState() {
		rl_circle.setVisibility(View.GONE);
		iv_done.setVisibility(View.GONE);
		iv_repeat.setVisibility(View.GONE);
		tv_warn.setVisibility(View.VISIBLE);
		tv_time.setText(40 + "'");
		tv_time.setTextColor(Color.WHITE);
		tv_time.setTextSize(40);
		// Removing any pending tick before posting a new one keeps a single countdown chain
		// running, so seconds are not counted twice.
		mHandler.removeCallbacks(timetask);
		mHandler.sendEmptyMessage(5);
		mHandler.postDelayed(timetask, 1000);
	}
	
	private void mesureState() {
		if (startMeasureBr()) {
			// Clearing the old reading makes a run that receives no new broadcast end as a failure
			// rather than showing stale data.
			br = "";
			rl_circle.setVisibility(View.GONE);
			iv_done.setVisibility(View.GONE);
			iv_repeat.setVisibility(View.GONE);
			tv_warn.setVisibility(View.VISIBLE);
			tv_time.setText(40 + "'");
			tv_time.setTextColor(Color.WHITE);
			tv_time.setTextSize(40);
			mHandler.removeCallbacks(timetask);
			mHandler.sendEmptyMessage(5);
			mHandler.postDelayed(timetask, 1000);
		} else {
			// Message 7 goes through resultState, which returns the screen to its idle result
			// layout.
			mHandler.sendEmptyMessage(7);
			UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
		}

	}

	/**
	 * Shared stop routine for completion, failure and teardown: it clears the flag, removes queued
	 * messages and the tick, cancels both pulse animations, shows the result views, restores 40
	 * seconds and turns off notifications on the BLE characteristic.
	 */
	private void resultState() {
		System.out.println("measure end ..");

		isMeasuring = false;
		mHandler.removeMessages(5);
		mHandler.removeMessages(6);
		mHandler.removeCallbacks(timetask);
		Scalein.cancel();
		Scaleout.cancel();
		tv_warn.setVisibility(View.GONE);
		rl_circle.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);

		truesecond = 40;

		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
	}

	private final BroadcastReceiver BrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH".equals(action)) {
				// The extra uses the action string as its key; each broadcast replaces the
				// previous value.
				br = intent
						.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH");
			}

		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// One tick: the remaining seconds are zero-padded below 10 (9 shows "09'"), then
			// MeasureControl decides whether to schedule the next tick.
			case 2:
				String s = truesecond >= 10 ? truesecond + "" : "0"
						+ truesecond;
				tv_time.setText(s + "'");
				MeasureControl(truesecond, br);
				break;

			case 7:
				resultState();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Decrements before posting, so the first tick after a 40 start shows 39; the chain continues
	 * only because MeasureControl reposts this Runnable.
	 */
	private Runnable timetask = new Runnable() {

		@Override
		public void run() {
			truesecond--;
			mHandler.sendEmptyMessage(2);
		}

	};

	/**
	 * Counting down from 40 takes 40 ticks, about 40 seconds, to reach zero; at that point the
	 * reading is shown or "--" plus the failure panel, and resultState stops everything.
	 */
	private void MeasureControl(int second, String br) {
		if (second <= 0) {
			LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
					"0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0002-facebeadaaaa", false);
			if (!br.equals("")) {
				Log.d("value br", "br=" + br);
				tv_data.setText(br);
				// The activity may already be detached when a tick arrives late, so resource
				// lookups are skipped then.
				if (getActivity() != null) {
					Resources res = getActivity().getResources();
					tv_time.setText(res.getString(R.string.str_measurementok));
					tv_time.setTextSize(50);
					tv_time.setTextColor(res.getColor(R.color.time_color_ok));
				}

			} else {
				tv_data.setText("--");
				if (getActivity() != null) {
					Resources res = getActivity().getResources();
					tv_time.setText(res.getString(R.string.str_failed));
					tv_time.setTextSize(50);
					tv_time.setTextColor(res.getColor(R.color.time_color));
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
				}
			}
			resultState();

		} else {
			// Posting here rather than in timetask keeps the countdown from advancing after
			// resultState removes the callbacks.
			mHandler.postDelayed(timetask, 1000);
		}

	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_BREATH");
		return intentFilter;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Captured before resultState clears the flag, so the stop command is sent only if a
		// measurement was actually running.
		final boolean wasMeasuring = isMeasuring;
		final Context activity = getActivity();
		resultState();
		new Thread(new Runnable() {
			public void run() {
				if (wasMeasuring) {
					// The stop command is written off the main thread using the activity captured
					// before teardown.
					WriteToDevice.stopMeasuring(activity);
				}
			}
		}).start();
		LinkBleDevice.getInstance(getActivity()).setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
		getActivity().unregisterReceiver(BrReceiver);
		MainActivity context = (MainActivity) getActivity();
		// 1: sliding menu touch restored to full screen
		context.getSlidingMenu().setTouchModeAbove(1);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.br_measure_done:
			iv_done.startAnimation(scaleImage());

			// A valid reading opens the rating dialog with request code 10001, and saving
			// continues in onActivityResult; with no reading, it returns straight to the measure
			// list.
			if(!br.equals("")){
				RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();
				mRateStarDialogFragment.setTargetFragment(FragmentBrMeasure.this, 10001);
				mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
			}else{
				MainActivity.isBr = false;
				GlobalData.isMain = true;
				Fragment newContent;
				newContent = new MyMesureFragment();
				switchFragment(newContent, title, true);
			}

			break;

		case R.id.br_measure_repeat:
			iv_repeat.startAnimation(scaleImage());
			if (GlobalData.status_Connected) {
				mesureState();
			} else {
				mHandler.sendEmptyMessage(7);
			}
			break;

		case R.id.measure_fail_repeat:
			rl_measure_fail_all_use.setVisibility(View.GONE);
			// The press animation plays on the repeat button even when the panel's own button was
			// tapped.
			iv_repeat.startAnimation(scaleImage());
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
	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 10001:
			int starflag;
			// -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED; the rating is read only on OK
			// and defaults to 0.
			if(resultCode==-1){
				starflag=data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT",0);
				starFlag=starflag;
				Log.d("sqs","starFlag 星星"+starFlag);
			}

			if(!br.equals("")){
				updataTheMeasure(br);
				// Clearing br after saving keeps a second result from storing the same reading
				// again.
				br="";
			}

			// The cancel path passes GUARDIAN_FLAG_CANCEL1 to the list fragment, and every other
			// result code navigates without arguments.
			if(resultCode==0){
				MainActivity.isBr = false;
				GlobalData.isMain = true;

				Fragment newContent;

				newContent = new MyMesureFragment();

				Bundle b = new Bundle();
				b.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
				newContent.setArguments(b);
				switchFragment(newContent, title, true);
			}else{
				MainActivity.isBr = false;
				GlobalData.isMain = true;
				Fragment newContent;
				newContent = new MyMesureFragment();
				switchFragment(newContent, title, true);
			}
			break;
		}
	}	

	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) 
	{
		// It does nothing when the fragment is detached or hosted by another activity.
		if (getActivity() == null || !(getActivity() instanceof MainActivity)) 
		{
			return;
		}
		MainActivity fca = (MainActivity) getActivity();
		fca.switchConent(fragment, IsMenu);
	}

	/**
	 * Shrinks from 1.5x to 0.2x around the centre over 1 s and holds the end frame; when it
	 * finishes it posts msg while measuring, or drops any queued msg once measuring has stopped.
	 */
	private ScaleAnimation scaleinInit(final int msg) 
	{
		ScaleAnimation scale = new ScaleAnimation(1.5f, 0.2f, 1.5f, 0.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if (isMeasuring) 
				{
					mHandler.sendEmptyMessage(msg);// 5
				} 
				else 
				{
					mHandler.removeMessages(msg);// 5
				}
			}
		});

		return scale;
	}

	/**
	 * Mirror of scaleinInit, growing from 0.2x to 1.5x, with the same rule for posting or removing
	 * msg.
	 */
	private ScaleAnimation scaleoutInit(final int msg) 
	{
		ScaleAnimation scale = new ScaleAnimation(0.2f, 1.5f, 0.2f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				if (isMeasuring) 
				{
					mHandler.sendEmptyMessage(msg);// 6
				} 
				else 
				{
					mHandler.removeMessages(msg);// 6
				}
			}
		});
		return scale;
	}

	/**
	 * Press feedback to 0.8x over 300 ms; without fillAfter the view returns to full size
	 * afterwards.
	 */
	private ScaleAnimation scaleImage() 
	{
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(300);
		return scale;
	}
	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(final String dataresult) 
	{
		// The result is indexed at 0 and 1 below, as latitude and longitude for the upload.
		final String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());

		System.out.println("" + dataresult);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		final String time = formatter.format(curDate);
		
		String userIdStr = PrefUtils.getString(getActivity(),"User_Info_UserId", "");
		Log.i("", "userIdStr = " + userIdStr);
		// Without a stored user id nothing is saved locally or uploaded; a non-numeric id would
		// make parseInt throw.
		if(!userIdStr.equals(""))
		{
			USER_ID=Integer.parseInt(userIdStr);

			/*先插入本地数据库*/
			ArrayList<Person> persons=new ArrayList<Person>();
			Person person=new Person(USER_ID,time,upString,dataresult,PrefUtils.getString(getActivity(), "Target", ""));
			persons.add(person);
			// The local insert happens on the calling thread before the upload starts, so the
			// record is kept even if the network fails.
			dbManager.add(persons);
			
			// The upload may run after the screen is left, when getActivity() is null.
			final android.app.Activity activity = getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (HttpNetworkAccess.isNetworkAvailable(activity)) 
					{
						// Returns 1 on success; the reading, the formatted time, the star rating
						// and the coordinates go to the "add.do" endpoint.
						int isSuccessInt = HttpUrlRequest.getInstance().queryUserMainDataload(activity,USER_ID+"", time, upString,dataresult+"", starFlag+"",latAndLngFromSp[0],latAndLngFromSp[1],"add.do");
						if (isSuccessInt == 1) {
							if (isSuccessInt == 1) 
							{
								mHandler.sendEmptyMessage(1001);
							} 
							else 
							{
								mHandler.sendEmptyMessage(1002);
							}
						} 
					} 
					else 
					{
						mHandler.sendEmptyMessage(1002);

					}
				}
			}).start();

			final MainDataList temp1 = new MainDataList();

			temp1.setMeasureData(dataresult);
			temp1.setMeasuretype(getString(R.string.str_Measurebreath));
			temp1.setMeasuredate(time);
			// Keeps only the latest breath record under "measurebreath", and "mark2breath" shows
			// that one exists.
			PrefUtils2SaveObj.setObject(getActivity(), "measurebreath", temp1); 
			PrefUtils2SaveObj.setBoolean(getActivity(), "mark2breath", true);

		}
		else{
			Log.e("","USER_ID =上传数据失败 ");
		}
	}


}
