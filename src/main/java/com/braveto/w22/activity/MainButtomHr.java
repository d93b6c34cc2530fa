/*
 * Runs a timed heart-rate measurement on a connected BLE device. onStart writes a start command,
 * enables notifications and starts a once-per-second countdown from 40. Meanwhile a broadcast
 * receiver keeps the newest heart-rate string in hr. Each tick posts message 2 so MeasureControl
 * can check for zero; at zero it stops the timer, turns notifications off, saves and uploads a
 * non-empty reading, then closes the screen. Two scale animations restart each other through mhand
 * to pulse an image, and onDestroy unregisters the receiver, cancels the timer and calls
 * WriteToDevice.stopMeasuring.
 */
package com.braveto.w22.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainButtomHr extends Activity implements View.OnClickListener{

	private String title;
	private ImageView iv_back;

	private TextView tv_time;
	/**
	 * Countdown in seconds. The timer task decrements it before showing it, so the display starts
	 * at 39 and the run ends when it reaches 0, about 40 seconds after the first tick.
	 */
	private int truesecond=40;

	private boolean isMeasuring=false;
	private ArrayList<Long> datalist=new ArrayList<Long>();

    /**
     * Latest heart-rate text from HrReceiver. It stays empty until a broadcast arrives, and an
     * empty value at the end of the countdown means nothing is saved.
     */
    private String hr="";

    long dataresult;

    private ImageView iv_large,iv_mid;
	ScaleAnimation Scalein = null,Scaleout=null;
	Timer timer = new Timer();

	/**
	 * Handles messages on the main thread. Message 2 is the per-second countdown check, and 5 and
	 * 6 are posted when one scale animation ends so that the opposite one starts, which keeps the
	 * image pulsing in a loop.
	 */
	private Handler mhand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				MeasureControl(truesecond,hr);
				break;
			case 5:
				iv_large.startAnimation(Scaleout);
				break;
			case 6:
				iv_large.startAnimation(Scalein);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_buttom_hr);

		dbManager=new DBManager(getApplicationContext());
		tv_time=(TextView)findViewById(R.id.tv_hrtime);
		
		iv_large=(ImageView)findViewById(R.id.iv_hand_hrshallow2);
		iv_mid=(ImageView)findViewById(R.id.iv_hand_hrshallow);
		
		iv_back=(ImageView)findViewById(R.id.iv_measurehr_back);
		iv_back.setOnClickListener(this);

	}

	/**
	 * Does nothing until the countdown z reaches zero; hrq is the heart-rate text that is current
	 * at that moment.
	 */
	protected void MeasureControl(int z, String hrq) {
		if (z<=0) {
			timer.cancel();
			timer.purge();
			// Uses the same service and characteristic UUIDs that startMeasureHr uses; passing
			// false disables the notifications enabled there.
			LinkBleDevice.getInstance(this).setNotifCharacteristic(
					"0aabcdef-1111-2222-0000-facebeadaaaa", 
					"facebead-ffff-eeee-0002-facebeadaaaa", false);
			// Only a received reading is stored and uploaded; with no reading the screen just
			// closes.
			if (!hrq.equals("")) {
				Log.d("\ufffd\ufffd\ufffd\ufffd",  "hr="+hrq);
				updataTheMeasure(hrq);
			}else{
				finish();
			}
			isMeasuring=false;
			finish();
		}
	}
	
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every way out of the screen ends here: countdown end, back key, back image or lost
		// connection. So the device stop call, the timer cancellation and the notification
		// shutdown run even if MeasureControl already did some of them.
		WriteToDevice.stopMeasuring(this);
		if(timer!=null){
			timer.cancel();
			timer.purge();
			if(task!=null) {
				task.cancel();
			}
		}
	LinkBleDevice.getInstance(this).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0002-facebeadaaaa", false);
	// Undoes the registration that initData does during onStart.
	unregisterReceiver(HrReceiver);
	}

	


	/**
	 * Called from onStart. It creates the two pulse animations, each set to post the message that
	 * starts the other, registers the heart-rate receiver and starts the measurement.
	 */
	private void initData() {
		Scalein=scaleinInit(5);
		Scaleout=scaleoutInit(6);
		registerReceiver(HrReceiver, makeGattUpdateIntentFilter());
		startMeasureHr();
		iv_large.startAnimation(Scalein);
		mhand.sendEmptyMessage(5);
	}


	private String upString;
/**
 * 开始测量心率 
 */
	private void startMeasureHr() {
			// The measurement starts only with a connected device and when no run is in progress.
			// An unconnected device or a failed write closes the screen at once, so the timer is
			// scheduled only after the command was accepted and notifications are on.
			if(GlobalData.status_Connected){
				
			if(!isMeasuring){
				// Fixed ten-byte command, written as-is to the characteristic whose notifications
				// are enabled next.
				byte bb[] = {0x12,0x34,0x0A	, 0x02, 0x0C, 0x00, 0x00, 0x00, 0x43, 0x21 };
				boolean writeStatus=LinkBleDevice.getInstance(this).setDataWriteRXCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", 
						"facebead-ffff-eeee-0002-facebeadaaaa", bb);
				if (writeStatus) {
					// upString is the label that updataTheMeasure stores and uploads with the
					// reading.
					upString=getString(R.string.str_Measurehr);
					LinkBleDevice.getInstance(this).setNotifCharacteristic("0aabcdef-1111-2222-0000-facebeadaaaa", 
							"facebead-ffff-eeee-0002-facebeadaaaa", true);	
					isMeasuring=true;
					timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次
				}else{
					finish();
				}
				
			}
			}else{
				finish();
			}
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
		return intentFilter;
	}
	/**
	 * Keeps only the most recent value: each heart-rate broadcast overwrites hr, so earlier
	 * readings in the run are dropped.
	 */
	private final BroadcastReceiver HrReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR".equals(action)) {
				hr=intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_HR");
			}
		}


	};
	
	
	/**
	 * Stamps the reading with the current local time as yyyy-MM-dd HH:mm:ss. It saves the reading
	 * as one Person row with the user ID, the upString label and the Target preference (empty
	 * string if unset), then uploads the same values on a new thread.
	 */
	@SuppressLint("SimpleDateFormat") protected void updataTheMeasure(String dataresult) {
		System.out.println(""+dataresult);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		Date curDate = new Date(System.currentTimeMillis());
		final String time = formatter.format(curDate);			
		ArrayList<Person> persons = new ArrayList<Person>();
		Person person = new Person(GlobalData.USER_ID, time, upString, dataresult , PrefUtils.getString(this, "Target", ""));
		persons.add(person);
		dbManager.add(persons);
		
		
		
		// The local save above happens first, so the reading is kept even without network. The
		// outcome is posted to mhand as 1001 when the request returns 1, and as 1002 when no
		// network is available.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(HttpNetworkAccess.isNetworkAvailable(MainButtomHr.this)) {
					int data=HttpUrlRequest.getInstance().queryUserMainDataload(MainButtomHr.this, GlobalData.USER_ID+"",time, upString, dataresult+"", 
							"add.do");
					if (data==1) {
						if (data==1) {
							mhand.sendEmptyMessage(1001);
						}else {
							mhand.sendEmptyMessage(1002);
						}
					}
				}else {
					mhand.sendEmptyMessage(1002);
				}
			}
		}).start();		
		 
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key stops the device measurement and closes the screen; the event is still
		// passed on to the default dispatch afterwards.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			WriteToDevice.stopMeasuring(this);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_measurehr_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a one-second shrink from full size to nothing around the view's centre. fillAfter
	 * keeps the shrunken end state, and when the animation ends it posts msg to mhand, which
	 * starts the matching grow animation.
	 */
	private ScaleAnimation scaleinInit(int msg) {
		ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, 
				Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f);
		scale.setDuration(1000);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mhand.sendEmptyMessage(msg);
			}
        	
        });
		return scale;
	}
	
	/**
	 * Mirror of scaleinInit: grows from nothing to full size in one second, then posts msg.
	 */
	private ScaleAnimation scaleoutInit(int msg) {
		ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f, 
				Animation.RELATIVE_TO_SELF,0.5f,
				Animation.RELATIVE_TO_SELF,0.5f);
		scale.setDuration(1000);
        scale.setFillAfter(true);
        scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mhand.sendEmptyMessage(msg);
			}
        	
        });
		return scale;
	}
	
	private DBManager dbManager;
	
	/**
	 * Timer runs on its own thread, so each tick moves to the UI thread before touching views and
	 * the countdown.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {

					// A dropped connection ends the measurement by closing the screen, and
					// onDestroy then cancels the timer.
					if(!GlobalData.status_Connected){
						finish();
					}
					truesecond--;
					// Pads to two digits: 39 shows as 39' and 9 shows as 09'.
					tv_time.setText( (truesecond>=10?truesecond:"0"+truesecond)+"'");
					mhand.sendEmptyMessage(2);
				}
			});
		}
	};
	
	
}
