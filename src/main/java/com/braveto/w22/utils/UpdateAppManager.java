/*
 * Downloads an APK from a URL into a Helo folder on external storage while a progress dialog is
 * shown, then launches the package installer on the file. Each checkUpdateInfo overload stores the
 * URL and derives the target file from the version name. The two-argument form first asks the
 * user, broadcasting the answer. The three-argument form goes straight to a progress dialog that
 * has no cancel button. downloadApp reads on a background thread and reaches the UI through
 * handler messages: UPDARE_TOKEN redraws the bar from curProgress, and INSTALL_TOKEN runs
 * installApp.
 */
package com.braveto.w22.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.calvotro.w22.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppManager {
	public static final int FirmwareCODE = 123456789;
	public static final int APPCODE = 9;
	private static final String FILE_SEPARATOR = "/";
	private static final String FILE_PATH = Environment
			.getExternalStorageDirectory() + FILE_SEPARATOR + "Helo" + FILE_SEPARATOR;

	/**
	 * Set only by the cancel button of the cancelable download dialog and checked on every pass of
	 * the download loop, which then stops writing and skips the install.
	 */
	private boolean isCancel;
	private String spec;
	private Dialog dialog;
	private ProgressBar progressBar;
	private int curProgress;
 
	private Context context;
	/**
	 * Static, so the most recent checkUpdateInfo call on any instance decides which file is
	 * written and installed.
	 */
	private static String VersionName;
	private static String FILE_NAME;
	/**
	 * Handles the messages posted by the download thread; the thread writes curProgress just
	 * before each UPDARE_TOKEN, so the bar shows the latest computed percentage.
	 */
	private final MyHandler handler = new MyHandler(context) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDARE_TOKEN: {
				progressBar.setProgress(curProgress);
                break;
                }
			case INSTALL_TOKEN:{
				installApp();
                break;
                }
            default:
                break;
			}
		}
	};

	public UpdateAppManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Asks the user whether to download the new version.
	 * @param spec
	 * @param versionName
	 */
	public void checkUpdateInfo(String spec, String versionName) {
		this.spec = spec;
		VersionName = versionName;
		// For example, version name "2.1" gives the external storage path followed by
		// /Helo/2.1.apk.
		FILE_NAME = FILE_PATH + VersionName + ".apk";
		showNoticeDialog();
	}

    /**
     * Downloads the new version right away, without asking.
     * @param spec
     * @param versionName
     */
    public void checkUpdateInfo(String spec, String versionName, int Firmware) {
        this.spec = spec;
        VersionName = versionName;
        FILE_NAME = FILE_PATH + VersionName + ".apk";
        showDownloadDialog(Firmware);
    }
	private static final int UPDARE_TOKEN = 41;
	private static final int INSTALL_TOKEN = 49;

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.updateappmanager_text_viewtitle)).setMessage(
                context.getString(R.string.updateappmanager_text_viewcontent)).setCancelable(false).setPositiveButton(context.getString(R.string.updateappmanager_text_viewdo),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The positive answer is broadcast as "ok" before the download dialog
						// opens; the negative button sends "no" on the same action and extra key.
						Intent intent = new Intent("com.braveto.helolx.SELECT_UPDATA_APP");
						intent.putExtra("com.braveto.helolx.SELECT_UPDATA_APP", "ok");
						context.sendBroadcast(intent);
						showDownloadDialog();
					}
				}).setNegativeButton(context.getString(R.string.updateappmanager_text_viewnotdo),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("com.braveto.helolx.SELECT_UPDATA_APP");
						intent.putExtra("com.braveto.helolx.SELECT_UPDATA_APP", "no");
						context.sendBroadcast(intent);
						dialog.dismiss();
						// Records that the user declined; installApp sets the same preference back
						// to false.
						PrefUtils.setBoolean(context, "notify", true);
					}
				});
		builder.create().show();
	}


    private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.progressbar_updata, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.updateappmanager_text_viewtitle));
		builder.setView(view);
		builder.setNegativeButton(context.getString(R.string.updateappmanager_text_dialogcancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("com.braveto.helolx.SELECT_UPDATA_APP");
						intent.putExtra("com.braveto.helolx.SELECT_UPDATA_APP", "no");
						context.sendBroadcast(intent);
						dialog.dismiss();
						isCancel = true;
					}
				});
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
        // The download starts as soon as the dialog is shown, with no further user action.
        downloadApp();
	}

    private void showDownloadDialog(int Firmware) {
        // Same progress dialog, but without a cancel button
        View view = LayoutInflater.from(context).inflate(R.layout.progressbar_updata, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.updateappmanager_text_viewtitle_Compatibility));

        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
            downloadApp();


    }

    private void downloadApp() {
		new Thread() {

			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(spec);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					long len = conn.getContentLength();
					in = conn.getInputStream();
					File fileParents = new File(FILE_PATH);
					if (!fileParents.exists()) {
						// mkdir creates only the last folder level, so the storage root must
						// already exist.
						fileParents.mkdir();
					}
					File file = new File(FILE_NAME);
					fos = new FileOutputStream(file);
					byte[] b = new byte[1024];
					int temp = 0;
					long total = 0;
					// The read runs before isCancel is tested, so after a cancel, one more block
					// may be read but is not written.
					while ((temp = in.read(b)) != -1 && !isCancel) {
						fos.write(b, 0, temp);
						total += temp;
						// With a reported length of 2048 and 1024 bytes received, 1024 / 2048f =
						// 0.5, giving 50; the float cast keeps the division from truncating to 0.
						curProgress = (int) ((total / (float) len) * 100);
						handler.sendEmptyMessage(UPDARE_TOKEN);
						// Whole file received: close the dialog and install
						if (len > 0 && total >= len) {
							dialog.dismiss();
							handler.sendEmptyMessage(INSTALL_TOKEN);
							break;
						}
					}
					fos.flush();
					// With no reported length, completion is known only at end of stream, so the
					// install is triggered here unless the user cancelled.
					if (len <= 0 && !isCancel) {
						dialog.dismiss();
						handler.sendEmptyMessage(INSTALL_TOKEN);
					}
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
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
		}.start();
	}

	@SuppressWarnings("deprecation")
	private void installApp() {
		File apkfile = new File(FILE_NAME);
		// Returns quietly when no file was written, for example after an early failure.
		if (!apkfile.exists()) {
			return;
		}
		
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
		PrefUtils.setBoolean(context, "notify", false);

	}
}
