package com.braveto.helolx.ble;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.ble.BluetoothLeService;

/**
 * The app's handle on the band link. One per process: it starts and binds BluetoothLeService once
 * (so the link lives as long as the app) and passes writes and notification switches to it. The
 * Context given to getInstance only matters the first time.
 */
public class LinkBleDevice {
	private static final String TAG = LinkBleDevice.class.getSimpleName();

	private static LinkBleDevice instance;

	private final Context mContext;
	private boolean mBound = false;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "link service bound");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i(TAG, "link service gone");
		}
	};

	private LinkBleDevice(Context context) {
		mContext = context;
	}

	public static synchronized LinkBleDevice getInstance(Context context) {
		if (instance == null) {
			instance = new LinkBleDevice(context != null ? context.getApplicationContext() : MyApplication.mApplication);
			instance.bindBleService();
		}
		return instance;
	}

	private synchronized void bindBleService() {
		Intent intent = new Intent(mContext, BluetoothLeService.class);
		try {
			mContext.startService(intent);
		} catch (IllegalStateException e) {
			// not allowed while the app is in the background; the binding below still creates it
			Log.w(TAG, "link service not started", e);
		}
		mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Turns the band's notifications of a characteristic on or off (locally and in the band).
	 * false when there is no link or the band refused.
	 */
	public boolean setNotifCharacteristic(String serviceUuid, String charUuid, boolean enable) {
		BluetoothLeService service = BluetoothLeService.getInstance();
		return service != null && service.setCharacteristicNotification(serviceUuid, charUuid, enable);
	}

	/** Writes data to a characteristic of the band; true when the band took it. */
	public boolean setDataWriteRXCharacteristic(String serviceUuid, String charUuid, byte[] data) {
		BluetoothLeService service = BluetoothLeService.getInstance();
		return service != null && service.writeCharacteristic(serviceUuid, charUuid, data);
	}

	public synchronized void unBindBleService(Context context) {
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
	}

	/** Drops the link and stops the service; true when the service was running. */
	public boolean stopBleService(Context context) {
		BluetoothLeService service = BluetoothLeService.getInstance();
		if (service != null) {
			service.close();
		}
		return context.stopService(new Intent(context, BluetoothLeService.class));
	}
}
