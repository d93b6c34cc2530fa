package com.braveto.helolx.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.PrefUtils;

/**
 * Started on boot (action com.braveto.helolx.ble.DaemonServer): keeps the link service running and
 * links the saved band again whenever the link is down, unless the user turned the band off or
 * unpaired it (GlobalData.isReconnect false).
 */
public class DaemonServer extends Service {
	private static final String TAG = DaemonServer.class.getSimpleName();
	/** How often the link is checked. */
	private static final long CHECK_INTERVAL_MS = 60 * 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mCheck = new Runnable() {
		@Override
		public void run() {
			keepLink(false);
			mHandler.postDelayed(this, CHECK_INTERVAL_MS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LinkBleDevice.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		keepLink(true);
		mHandler.removeCallbacks(mCheck);
		mHandler.postDelayed(mCheck, CHECK_INTERVAL_MS);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mCheck);
		super.onDestroy();
	}

	/**
	 * Searches for the saved band when the link is down. On a (re)start of this service it always
	 * does; later only while reconnecting is wanted.
	 */
	private void keepLink(boolean onStart) {
		if (PrefUtils.getString(this, "Target", "").equals("")) {
			return;
		}
		if (GlobalData.status_Connected || GlobalData.status_Connecting || GlobalData.status_Scanning) {
			return;
		}
		if (!onStart && !GlobalData.isReconnect) {
			return;
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			return;
		}
		Log.i(TAG, "band not linked, searching");
		MyApplication.scanLeDevice(this, true);
	}
}
