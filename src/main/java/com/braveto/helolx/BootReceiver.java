/*
 * Restarts the app's background work when this receiver fires: it registers the application's
 * receivers, resumes a Bluetooth LE scan when a target has been saved, starts a daemon service by
 * explicit action and package, and binds the notification service if it is not already running.
 * The intent's action is never checked, so every broadcast delivered here runs the same steps.
 */
package com.braveto.helolx;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.braveto.w22.service.NotificationService;
import com.braveto.w22.utils.PrefUtils;

public class BootReceiver extends BroadcastReceiver{
	private static final String TAG = BootReceiver.class.getSimpleName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.e(TAG, "接收到开机完成的广播");
		Log.e(TAG, "BootReceiver 执行了");

		MyApplication mApplication = MyApplication.getInstance();
		mApplication.registerMyReceivers();

		//Bluetooth
		String Target;
		// The empty default means no target has been saved, and then no scan starts.
		Target = PrefUtils.getString(mApplication, "Target", "");
		if (!Target.equals(""))
		{
			Log.i(TAG, "后台搜索蓝牙  initBleBack GO");
			if (checkBle())
			{
				boolean opened;
				// The scan starts only when openBle reports success, so a failed open leaves
				// scanning off.
				opened = mApplication.openBle(mApplication);
				if (opened) {
					MyApplication.scanLeDevice(mApplication, true);
				}
			}
		}

		//Daemon Server
		initDeamon(context);

		//Service for Notify
		if (!NotificationService.isNotificationRunning()) {
			MyApplication.getInstance().doBindService();
		}
	}



	private void initDeamon(Context context){
		Intent intent = new Intent("com.braveto.helolx.ble.DaemonServer");
		intent.setPackage("com.calvotro.w22");
		context.startService(intent);
	}



	/**
	 * Returns true when the device has a Bluetooth adapter and it is enabled.
	 */
	private boolean checkBle() {
		BluetoothAdapter mBtAdapter = null;
		// Check device has Bluetooth Hardware
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBtAdapter != null) {
			if (mBtAdapter.isEnabled()) {
				return true;
			}
		}

		return false;
		}

}
