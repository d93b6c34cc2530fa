/*
 * Provides a settings menu that runs inside MainActivity, where each tapped row either opens a
 * replacement screen or shows a confirmation dialog. Rows that navigate build a new fragment in
 * onClick, set the shared static flags on MainActivity and GlobalData, and pass the fragment to
 * MainActivity.switchConent through switchFragment. The power-off, calibration-reset and unbind
 * dialogs send commands through WriteToDevice, then reset the GlobalData connection flags and
 * refresh the notification and the battery indicator. Logout clears the push service, local
 * database rows, preferences and global caches, then finishes the activity and starts
 * LoginActivity. The static mactivity field is set in onAttach so that the static nested dialog
 * classes can also switch screens.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.fragment.wgn.RegisterWGN_LoginFragment;
import com.braveto.w22.service.NotificationService;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.UIToastUtil;

/**
 * The host must be a MainActivity, because onCreateView, onDestroy and the dialog handlers cast
 * getActivity() to it without checking.
 */
@SuppressLint("ValidFragment")
public class MySettingsFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = MySettingsFragment.class.getSimpleName();
	/**
	 * Every one of these rows is wired to this fragment's onClick in initUI and told apart there
	 * by view id.
	 */
	private View upDataLayout, aboutMeLayout, exitLoginLayout,
			bindDeviceLayout, stopDeviceLayout,layout_register_your_wgn;
	private RelativeLayout rlResetCalibration;
	private RelativeLayout rlWorldAccount;
	private RelativeLayout rlLedSetting;
	private View plunginLayout;
	private View mysetting_disclaimer;
	/**
	 * Passed on by backlistener, but switchFragment ignores its title argument, so this value has
	 * no effect on navigation.
	 */
	private String title = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Restores touch mode 1 on the host's sliding menu, undoing the mode 2 that onCreateView
		// set while this screen is shown.
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(1);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks on shared static flags that settings is the visible screen; each navigating branch
		// of onClick clears isMysetting again before switching away.
		MainActivity.isMysetting=true;
		GlobalData.isMainFragment=false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_leftmenu_settings_modifi,
				container, false);

		initUI(view);
		MainActivity context = (MainActivity) getActivity();

		// Mode 2 is applied on every inflation and stays in force until onDestroy sets mode 1
		// again.
		context.getSlidingMenu().setTouchModeAbove(2);

		return view;
	}


	private void initUI(View view) {
		upDataLayout = view.findViewById(R.id.layout_setting_checkupdata);
		aboutMeLayout = view.findViewById(R.id.layout_setting_aboutdevice);
		exitLoginLayout = view.findViewById(R.id.layout_setting_exit);
		bindDeviceLayout = view.findViewById(R.id.layout_setting_binddevice);
		stopDeviceLayout = view.findViewById(R.id.layout_setting_unpair_device);
		rlResetCalibration = (RelativeLayout) view
				.findViewById(R.id.layout_reset_calibration);
		// The calibration row is made visible on every inflation, whatever visibility the layout
		// gives it.
		rlResetCalibration.setVisibility(View.VISIBLE);
		layout_register_your_wgn=view.findViewById(R.id.layout_register_your_wgn);

		stopDeviceLayout.setOnClickListener(this);
		exitLoginLayout.setOnClickListener(this);
		aboutMeLayout.setOnClickListener(this);
		upDataLayout.setOnClickListener(this);
		bindDeviceLayout.setOnClickListener(this);
		rlResetCalibration.setOnClickListener(this);
		layout_register_your_wgn.setOnClickListener(this);
		plunginLayout = view.findViewById(R.id.layout_setting_plugin);
		plunginLayout.setOnClickListener(this);

		rlWorldAccount = (RelativeLayout) view.findViewById(R.id.layout_setting_worldaccount);
		rlWorldAccount.setOnClickListener(this);

		rlLedSetting = (RelativeLayout) view.findViewById(R.id.layout_led_control);
		rlLedSetting.setOnClickListener(this);


		// The register row is hidden after its listener is set, so its onClick branch is not
		// reachable through the UI unless the row is made visible again.
		layout_register_your_wgn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the logout and dialog branches, so the switchFragment call at the end
		// runs only for rows that open a new screen.
		Fragment newContent = null;
		String title = null;
		// Each branch that navigates sets this to false before it is passed to
		// MainActivity.switchConent.
		boolean Ismenu = true;
		switch (v.getId()) {
	 	case R.id.layout_led_control:
		 	newContent = new LedSettingFragment();
		 	GlobalData.isMain=false;
		 	Ismenu=false;
		 	MainActivity.isMysetting=false;
		 MainActivity.isCheckForUpdates=true;
		 break;

		case R.id.layout_register_your_wgn:
			newContent=new RegisterWGN_LoginFragment();
			GlobalData.isMain=false;
			Ismenu=false;
			MainActivity.isMysetting=false;
			MainActivity.isCheckForUpdates=true;
			break;
		case R.id.layout_setting_plugin:
			newContent = new PluginManagerFragment();
			GlobalData.isMain=false;
			Ismenu=false;
			MainActivity.isMysetting=false;
			MainActivity.isPlungin=true;
			break;
		case R.id.layout_setting_checkupdata:
			newContent = new CheckForUpdates();
			GlobalData.isMain = false;
			Ismenu = false;
			MainActivity.isMysetting=false;
			MainActivity.isCheckForUpdates = true;
			break;
		case R.id.layout_setting_aboutdevice:
			newContent = new AboutMeFragment();
			GlobalData.isMain = false;
			 Ismenu=false;
			 MainActivity.isMysetting=false;
				MainActivity.isAboutHelo=true;
			break;
		case R.id.layout_setting_exit:
			exit2Login();
			break;
		case R.id.layout_setting_binddevice:
			// While disconnected this row does nothing at all, unlike the calibration row, which
			// shows a toast in that case.
			if (GlobalData.status_Connected) {
				// 已连接或已绑定，弹出dialog
				HeloOffDialogFragment binddialog = new HeloOffDialogFragment();
				binddialog.show(getActivity().getSupportFragmentManager(),
						"dialog");
			}
			break;
		// 解绑：只解除设备跟手机就绑定
		case R.id.layout_setting_unpair_device:
			unBindDialogFragment unbinddialog = new unBindDialogFragment();
			unbinddialog.show(getActivity().getSupportFragmentManager(),
					"dialog");
			break;
		case R.id.layout_reset_calibration:
			// The reset dialog sends a command to the device, so it is offered only while
			// GlobalData reports a connection.
			if (GlobalData.status_Connected) {
				BPDialogFragment bpdialog = new BPDialogFragment();
				bpdialog.show(getActivity().getSupportFragmentManager(),
						"dialog");
			} else {
				UIToastUtil
						.setToast(
								getActivity(),
								getActivity()
										.getResources()
										.getString(
												R.string.ble_connect_status_ble_nolinkble));
			}
			break;

		case R.id.layout_setting_worldaccount:
			newContent = new WorldAccountFragment();
			GlobalData.isMain = false;
			Ismenu = false;
			MainActivity.isMysetting = false;
			MainActivity.isCheckForUpdates = true;
			break;

		default:
			break;

		}
		if(newContent!=null){
			switchFragment(newContent, title, Ismenu);
		}
	
	}

	/**
	 * Asks for confirmation, then on the positive button tears down the session state in order and
	 * opens the login screen; the negative button only closes the dialog.
	 */
	private void exit2Login() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.excited_title));
		builder.setMessage(getString(R.string.excited_hint));
		builder.setIcon(R.drawable.icon_maindata_fatigue);
		builder.setPositiveButton(getString(R.string.excited_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//关闭推送服务
						MyApplication.getInstance().doUnbindService();

						// The stored id is a string; when it is empty no user database cleanup is
						// done. A non-numeric value makes parseInt throw, and the int-to-string
						// round trip normalises it, so "0042" becomes "42" for deleteOldPerson.
						String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
						if (!userIdStr.equals(""))
						{
							Log.i(TAG, "userIdStr = " + userIdStr);
							int USER_ID = Integer.parseInt(userIdStr);
							DBManager dbManager = new DBManager(getActivity());
							dbManager.deleteOldPerson(USER_ID + "");
							dbManager.closeDB();
							NewDBHelper.getInstance(getActivity()).deleteDB();
						}
						// A connected band is sent the unbind command; otherwise any running scan
						// is stopped instead.
						if (GlobalData.status_Connected)
						{
							WriteToDevice.unbindDevice(getActivity());// 断开设备
						}
						else
						{
							MyApplication.stopScanLeDevice();// 停止扫描设备
						}
						// This must come after the user id is read above, because clearing the
						// preferences also removes "User_Info_UserId".
						PrefUtils.removeAllSp(getActivity());// 清空SP的值
						PrefUtils2MyReport.removeAllSp(getActivity());// 清除震动闹钟跟来电提醒SP的值
						 // Finishing before LoginActivity starts keeps this activity off the back
						 // stack, so pressing back on the login screen does not return here.
						 getActivity().finish();
						 dialog.dismiss();
						// Clears the cached friend page state and global data lists so that the
						// next login starts without the previous user's data.
						GlobalData.isFriendMainPage = false;
						GlobalData.GlobalData_list = null;
						GlobalData.GlobalData_datedata = null;

						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				});
		builder.setNegativeButton(getString(R.string.excited_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Returns silently when the fragment is detached or the host is not a MainActivity; otherwise
	 * MainActivity performs the actual replacement.
	 */
	private void switchFragment(
			Fragment fragment, String title, Boolean IsMenu) {
		if (getActivity() == null)
			return;

		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	/**
	 * Static counterpart of switchFragment for the static nested dialogs, which cannot reach this
	 * fragment's getActivity(); it relies on mactivity being set by onAttach.
	 */
	private static void switchFragment1(Fragment fragment, Boolean IsMenu) {
		if (mactivity == null)
			return;

		if (mactivity instanceof MainActivity) {
			MainActivity fca = (MainActivity) mactivity;
			fca.switchConent(fragment, IsMenu);
		}
	}


	/**
	 * Overwritten on every attach, so it refers to the activity this fragment was most recently
	 * attached to.
	 */
	public static Activity mactivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mactivity = activity;
	}

	/**
	 * On the down event of the back key it replaces the screen with MainContentFragment as a menu
	 * screen; it returns false, so the key event is still passed on to other handlers.
	 */
	private View.OnKeyListener backlistener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				Fragment newContent = new MainContentFragment();
				switchFragment(newContent, title, true);

			}
			return false;
		}
	};


	private void getBackKey() {
		MainActivity activity = (MainActivity) getActivity();
	}

	/**
	 * Confirmation dialog that tells the connected band to power down and then marks the app as
	 * fully disconnected.
	 */
	@SuppressLint("ValidFragment")
	public static class HeloOffDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog; // 添加动画

			// requestFeature must come before setContentView, because Android throws once content
			// has been added to the window.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_helo_off);

			dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The command result is only logged; the connection flags below are cleared
					// whatever value it returns.
					int letMeashineDown = WriteToDevice
							.letMeashineDown(MyApplication.mApplication);
					Log.i(TAG, "letMeashineDown = " + letMeashineDown);
					// Clearing isReconnect as well as status_Connected stops any background logic
					// that checks it from reconnecting to the band that was just powered off.
					GlobalData.isInitBle = false;// 断开连接
					GlobalData.status_Connected = false;// 断开连接
					GlobalData.isReconnect = false;// 不在后台主动重连此设备
					GlobalData.status_Connecting = false;// 不在连接中
					GlobalData.status_Scanning = false;// 停止扫描
					NotificationService.updateNotification();
					MainActivity ca = (MainActivity) getActivity();
					// Always passes false here, because status_Connected was set to false just
					// above.
					ca.changeBatteryStatus(GlobalData.status_Connected);
					dismiss();
				}
			});
			dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return dialog;
		}
	}

	/**
	 * Confirmation dialog for resetting blood pressure calibration; the limits are fixed strings
	 * and are not read from any input.
	 */
	@SuppressLint("ValidFragment")
	public static class BPDialogFragment extends DialogFragment {
		private String strHigh = "80";
		private String strLow = "50";
		private String positionHigh = "0";
		private String positionLow = "0";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog; // 添加动画
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_reset_calibration);
			dialog.findViewById(R.id.bt_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int sb = Integer.parseInt(strHigh);
					int db = Integer.parseInt(strLow);
					// The reset command is sent before the range check, so it goes to the device
					// even when the check below fails.
					writeBle();
					// With the fixed values, sb = 80 and db = 50 satisfy 0 < value < 300 and sb >
					// db, so the stored measurement keys are removed and the toast branch is not
					// taken.
					if (sb > 0 && sb < 300 && db > 0 && db < 300 && sb > db) {
						// Removes the two cached blood pressure entries from the "UserData_Main"
						// preferences so that older values are not reused after the reset.
						getActivity()
								.getSharedPreferences("UserData_Main",
										Context.MODE_PRIVATE).edit()
								.remove("bp_measument_to_local").commit();
						getActivity()
								.getSharedPreferences("UserData_Main",
										Context.MODE_PRIVATE).edit()
								.remove("bp_measument_to_status").commit();
						dismiss();
						dismiss();
					} else {
						UIToastUtil.setToast(getActivity(),
								getString(R.string.string_measure_bp_toast));
					}
				}
			});
			dialog.findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return dialog;
		}

		/**
		 * Sends the reset command over BLE and logs the status code it returns.
		 */
		public void writeBle() {
			Log.d("ZABQQ", "指令");
			int bpReset = WriteToDevice.bpReset(getActivity());
			Log.d("ZABQQ", bpReset + "");
		}
	}

	/**
	 * Full-width dialog with a transparent background that offers to power the band down; it has
	 * yes, no and close buttons.
	 */
	@SuppressLint("ValidFragment")
	public static class BindDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog; // 添加动画
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.layout_dialog_unbind);

			// The transparent background lets the layout draw its own shape, and MATCH_PARENT with
			// centre gravity stretches the dialog across the screen.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(wlp);

			dialog.findViewById(R.id.tv_bleunbinddialog_yes)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This path dismisses the dialog before sending the command, and
							// unlike HeloOffDialogFragment it leaves status_Scanning unchanged.
							dismiss();
							int letMeashineDown = WriteToDevice
									.letMeashineDown(getActivity());
							Log.i("letMeashineDown", "" + letMeashineDown);
							GlobalData.isInitBle = false;// 断开连接
							GlobalData.status_Connected = false;// 断开连接
							GlobalData.isReconnect = false;// 不在后台主动重连此设备
							GlobalData.status_Connecting = false;// 不在连接中
							NotificationService.updateNotification();

							MainActivity ca = (MainActivity) getActivity();
							ca.changeBatteryStatus(GlobalData.status_Connected);
						}
					});
			dialog.findViewById(R.id.tv_bleunbinddialog_no).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			dialog.findViewById(R.id.btn_dialogunbind_close)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			return dialog;
		}
	}

	/**
	 * Confirmation dialog that unbinds the band from the phone and then returns the user to the
	 * main content screen.
	 */
	public static class unBindDialogFragment extends DialogFragment {
		private ImageView imageView;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog; // 添加动画
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_setting_unbind);
			imageView = (ImageView) dialog
					.findViewById(R.id.iv_unbinddevicedialog_top);
			imageView.setImageResource(R.drawable.shoubiao22);
			dialog.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.isMysetting=false;
					MainActivity mainActivity = (MainActivity) getActivity();
					// When connected, the band must accept the unbind command (result 1) before
					// the BLE service is stopped. When disconnected, the service is stopped
					// without asking the band and the state is reset unconditionally.
					if (GlobalData.status_Connected) {
						int result = WriteToDevice
								.unbindDevice(MyApplication.mApplication);
						if (result == 1) {

							MyApplication.linkDevice
									.unBindBleService(MyApplication.mApplication);
							boolean stopBleService = MyApplication.linkDevice
									.stopBleService(MyApplication.mApplication);
							// The shared state is cleared only when stopping the service succeeds;
							// otherwise the flags and stored device keys are kept.
							if (stopBleService) {
								GlobalData.status_Connected = false;
								GlobalData.status_Connecting = false;
								GlobalData.status_Scanning = false;
								NotificationService.updateNotification();
								mainActivity.changeBatteryStatus(false);
								// Forgets the remembered device name, target and firmware version
								// so that nothing identifies the old band after unbinding.
								GlobalData.GET_BLE_NAME = "";
								PrefUtils.setString(MyApplication.mApplication,
										"Target", "");
								PrefUtils.setString(MyApplication.mApplication,
										"version_firmware", "");
								// The extra uses the action string as its key with the value true;
								// see Blebroadcast.
								String action = "com.braveto.w22.BLE_RESEARCH";

								Blebroadcast(action, true);
							}

						} else {
							if (MainActivity.mActivity != null) {
								UIToastUtil
										.setToast(
												MainActivity.mActivity,
												MainActivity.mActivity
														.getResources()
														.getString(
																R.string.ble_bind_unbind_failures));
							}

						}
					} else {
						LinkBleDevice.getInstance(MyApplication.mApplication)
								.unBindBleService(MyApplication.mApplication);
						LinkBleDevice.getInstance(MyApplication.mApplication)
								.stopBleService(MyApplication.mApplication);
						GlobalData.status_Connected = false;
						GlobalData.status_Connecting = false;
						GlobalData.status_Scanning = false;
						NotificationService.updateNotification();
						GlobalData.GET_BLE_NAME = "";
						mainActivity.changeBatteryStatus(false);
						PrefUtils.setString(getActivity(),
								"Target", "");
						PrefUtils.setString(getActivity(),
								"version_firmware", "");
						String action = "com.braveto.w22.BLE_RESEARCH";
						Blebroadcast(action, true);
					}

					// Runs after either branch, including a failed unbind, so the dialog closes
					// and the main content screen is shown in every case.
					dismiss();
					Fragment newContent = new NewMainContentFramgment();
					mainActivity = (MainActivity) getActivity();
					mainActivity.isShow();
					GlobalData.isMain = true;
					boolean Ismenu = true;
					// Uses the static helper because this static nested class has no reference to
					// the enclosing fragment instance.
					switchFragment1(newContent, Ismenu);
				}
			});
			dialog.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			return dialog;
		}

		/**
		 * Sends a broadcast whose boolean extra is stored under the same string as the action
		 * itself.
		 */
		private void Blebroadcast(String action, boolean status) {
			Intent blebroadcast = new Intent(action).putExtra(action, status);
			getActivity().sendBroadcast(blebroadcast);
		}

	}

}
