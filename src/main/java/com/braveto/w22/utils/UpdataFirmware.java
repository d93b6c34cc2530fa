package com.braveto.w22.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.braveto.helolx.ble.LinkBleDevice;
import com.calvotro.w22.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Firmware counterpart of UpdateAppManager: asks the user (unless the update is forced),
 * downloads the firmware image, checks it against the md5 sent by the server, writes it to the
 * band over the link's command characteristic in packets, then waits for the BLE service to
 * report the result with FIRM_SUCCESS or FIRM_FAULT.
 */
public class UpdataFirmware {
	private static final String TAG = "UpdataFirmware";
	private static final String FILE_SEPARATOR = "/";
	private static final String FILE_PATH = Environment
			.getExternalStorageDirectory() + FILE_SEPARATOR + "Helo" + FILE_SEPARATOR;

	/** Service and characteristic the image is written to (the band's command channel). */
	private static final String SERVICE_UUID = "0aabcdef-1111-2222-0000-facebeadaaaa";
	private static final String CHARACTERISTIC_UUID = "facebead-ffff-eeee-0002-facebeadaaaa";
	/** Bytes per write: the payload of one ATT write at the default MTU. */
	private static final int PACKET_SIZE = 20;
	private static final int WRITE_RETRIES = 3;
	private static final long PACKET_INTERVAL_MS = 15;

	private static final String ACTION_FIRM_SUCCESS = "com.braveto.w22.ble.BluetoothLeService.FIRM_SUCCESS";
	private static final String ACTION_FIRM_FAULT = "com.braveto.w22.ble.BluetoothLeService.FIRM_FAULT";
	/** How long the band may take to report the result after the last packet. */
	private static final long RESULT_TIMEOUT_MS = 60 * 1000;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String url;
	private String md5;
	private String fileName;
	private Dialog dialog;
	private ProgressBar progressBar;
	private volatile boolean isCancel;
	/** True while the result receiver is registered; main thread only. */
	private boolean waitingResult;

	private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			finishWithResult(ACTION_FIRM_SUCCESS.equals(intent.getAction()));
		}
	};

	private final Runnable resultTimeout = new Runnable() {
		@Override
		public void run() {
			Log.w(TAG, "no result from the band");
			finishWithResult(false);
		}
	};

	public UpdataFirmware(Context context) {
		this.context = context;
	}

	/**
	 * Asks the user, then downloads and installs the firmware.
	 * @param url       address of the image
	 * @param versionName
	 * @param versionCode
	 * @param md5       checksum of the image, or null/"" to skip the check
	 * @param appType   firmware family (100 HeloLX, 101 HeloHL02, 2 HeloHL01)
	 */
	public void checkUpdateInfo(String url, String versionName, int versionCode, String md5, int appType) {
		prepare(url, versionCode, md5, appType);
		showNoticeDialog();
	}

	/**
	 * Same, but flag 1 is a forced update: it starts at once, without asking and without a
	 * cancel button.
	 */
	public void checkUpdateInfo(String url, String versionName, int versionCode, String md5, int appType, int flag) {
		prepare(url, versionCode, md5, appType);
		if (flag == 1) {
			showProgressDialog(false);
		} else {
			showNoticeDialog();
		}
	}

	private void prepare(String url, int versionCode, String md5, int appType) {
		this.url = url;
		this.md5 = md5;
		this.fileName = FILE_PATH + "firmware_" + appType + "_" + versionCode + ".bin";
		this.isCancel = false;
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.str_updata_firmware))
				.setMessage(context.getString(R.string.updateappmanager_text_viewcontent))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.updateappmanager_text_viewdo),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showProgressDialog(true);
							}
						})
				.setNegativeButton(context.getString(R.string.updateappmanager_text_viewnotdo),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		builder.create().show();
	}

	private void showProgressDialog(boolean cancelable) {
		View view = LayoutInflater.from(context).inflate(R.layout.progressbar_updata, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(cancelable ? R.string.updateappmanager_text_viewtitle
				: R.string.updateappmanager_text_viewtitle_Compatibility));
		builder.setView(view);
		if (cancelable) {
			builder.setNegativeButton(context.getString(R.string.updateappmanager_text_dialogcancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isCancel = true;
							stopWaiting();
							dialog.dismiss();
						}
					});
		}
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
		// Listen before anything is sent: the result may come right after the last packet.
		startWaiting();
		new Thread() {
			public void run() {
				update();
			}
		}.start();
	}

	/** Download, check, transfer; runs on its own thread. */
	private void update() {
		File file = download();
		if (isCancel) {
			return;
		}
		if (file == null || !md5Matches(file)) {
			fail(R.string.get_info_of_the_new_firmware_failed);
			return;
		}
		byte[] image;
		try {
			image = readFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			fail(R.string.get_info_of_the_new_firmware_failed);
			return;
		}
		if (!transfer(image)) {
			if (!isCancel) {
				fail(R.string.ble_connect_status_ble_nolinkble);
			}
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (waitingResult) {
					handler.postDelayed(resultTimeout, RESULT_TIMEOUT_MS);
				}
			}
		});
	}

	private File download() {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.connect();
			long len = conn.getContentLength();
			in = conn.getInputStream();
			File dir = new File(FILE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(fileName);
			fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int temp;
			long total = 0;
			while ((temp = in.read(b)) != -1) {
				if (isCancel) {
					return null;
				}
				fos.write(b, 0, temp);
				total += temp;
				if (len > 0) {
					setProgress((int) (total * 100 / len));
				}
			}
			fos.flush();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean md5Matches(File file) {
		if (md5 == null || md5.trim().length() == 0) {
			return true;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			String actual = String.format("%032x", new BigInteger(1, digest.digest(readFile(file))));
			boolean ok = actual.equalsIgnoreCase(md5.trim());
			if (!ok) {
				Log.w(TAG, "md5 mismatch: " + actual + " != " + md5);
				file.delete();
			}
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int n = fis.read(data, off, data.length - off);
				if (n < 0) {
					throw new IOException("short read: " + file);
				}
				off += n;
			}
			return data;
		} finally {
			fis.close();
		}
	}

	/** Writes the image in PACKET_SIZE packets; false when the link refuses a packet. */
	private boolean transfer(byte[] image) {
		LinkBleDevice link = LinkBleDevice.getInstance(context);
		setProgress(0);
		for (int off = 0; off < image.length; off += PACKET_SIZE) {
			if (isCancel) {
				return false;
			}
			byte[] packet = Arrays.copyOfRange(image, off, Math.min(off + PACKET_SIZE, image.length));
			boolean written = false;
			for (int i = 0; i < WRITE_RETRIES && !written; i++) {
				written = link.setDataWriteRXCharacteristic(SERVICE_UUID, CHARACTERISTIC_UUID, packet);
				sleep(PACKET_INTERVAL_MS);
			}
			if (!written) {
				Log.w(TAG, "write refused at " + off + " of " + image.length);
				return false;
			}
			setProgress((int) ((long) (off + packet.length) * 100 / image.length));
		}
		return true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void setProgress(final int progress) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null) {
					progressBar.setProgress(progress);
				}
			}
		});
	}

	/** Main thread only. */
	private void startWaiting() {
		if (!waitingResult) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_FIRM_SUCCESS);
			filter.addAction(ACTION_FIRM_FAULT);
			context.registerReceiver(resultReceiver, filter);
			waitingResult = true;
		}
	}

	/** Main thread only. */
	private void stopWaiting() {
		handler.removeCallbacks(resultTimeout);
		if (waitingResult) {
			waitingResult = false;
			try {
				context.unregisterReceiver(resultReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	/** Main thread only. */
	private void finishWithResult(boolean success) {
		if (!waitingResult) {
			return;
		}
		isCancel = true;
		stopWaiting();
		dismiss();
		if (success) {
			// The band now runs another version; the next check asks it for the new one.
			PrefUtils.setString(context, "version_firmware", "");
			UIToastUtil.setToast(context, context.getString(R.string.firmware_update_done));
		} else {
			UIToastUtil.setToast(context, context.getString(R.string.firmware_update_failed));
		}
	}

	private void fail(final int messageId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopWaiting();
				dismiss();
				UIToastUtil.setToast(context, context.getString(messageId));
			}
		});
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
