/*
 * Lets the user check for app and device firmware updates and start the download when a newer
 * version exists. A button click starts a worker thread that queries the server through
 * HttpUrlRequest, stores the returned map in a field and sends a local broadcast. The receiver
 * registered in onCreateView then closes the progress dialog and passes that field to subUpApp or
 * subUpFirm. Those methods fill the version labels and hand the file path to UpdateAppManager or
 * UpdataFirmware. The worker threads write resultOfApp, resultOffirm and appType, and the receiver
 * reads them only after the broadcast arrives.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.StatusCodeBean;
import com.braveto.w22.constant.VerisonInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UpdataFirmware;
import com.braveto.w22.utils.UpdateAppManager;
import com.braveto.w22.view.LongTouchButton;

import java.util.Map;

/**
 * 应用更新的Fragment
 */
public class CheckForUpdates extends Fragment implements View.OnClickListener ,View.OnLongClickListener{
    private static final String TAG = CheckForUpdates.class.getSimpleName();
    /**
     * Sent as the third argument of every firmware version query.
     */
    private static final int FirmwareCODE = 123456789;
    private Button bt_checkapp;
    private LongTouchButton bt_checkfirmware;
    private TextView tv_version_judge_app;
    private TextView tv_new_version_app;
    private TextView tv_old_version_app;

    private TextView tv_version_judge_firmware;
    private TextView tv_new_version_firmware;
    private TextView tv_old_version_firmware;

    /**
     * Stays -1 until parsed from the stored "version_firmware" preference; it is sent to the
     * server and shown as the installed firmware version.
     */
    private int firmwareVersion = -1;
    /**
     * Set by the firmware worker thread to the business type chosen from the device name, then
     * passed to UpdataFirmware in subUpFirm.
     */
    private int appType = 0;
    /**
     * Filled by checkVersion_AppUpdata; its versionCode is both sent in the query and shown as the
     * installed app version.
     */
    private PackageInfo info = null;
    private UpdateAppManager updateManager;
    private UpdataFirmware upfirmwareManager;
    /**
     * The host activity, captured in onCreateView and used by the result handlers for string
     * lookups.
     */
    private Context context;

    /**
     * Written on a worker thread and read on the main thread by the receiver; the broadcast is
     * sent after the assignment, so the handler sees the new value.
     */
    protected Map<String, Object> resultOfApp;
    protected Map<String, Object> resultOffirm;

    /**
     * Holds only the most recent dialog; closeProgress sets it to null, so a second close does
     * nothing.
     */
    protected ProgressDialog pd;
    private LocalBroadcastManager localBroadcastManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the click listener is set on the two buttons; both route to onClick.
        View view = inflater.inflate(R.layout.fragment_settings_checkforupdates, container, false);
        bt_checkapp = (Button)view.findViewById(R.id.btn_check_appversion);
        bt_checkfirmware = (LongTouchButton) view.findViewById(R.id.btn_check_firmware);
        tv_version_judge_app = (TextView)view.findViewById(R.id.tv_check_version_app);
        tv_new_version_app = (TextView)view.findViewById(R.id.tv_check_version_new_app);
        tv_old_version_app = (TextView)view.findViewById(R.id.tv_check_version_old_app);
        tv_version_judge_firmware = (TextView)view.findViewById(R.id.tv_check_version_firmware);
        tv_new_version_firmware = (TextView)view.findViewById(R.id.tv_check_version_new_firmware);
        tv_old_version_firmware = (TextView)view.findViewById(R.id.tv_check_version_old_firmware);
        bt_checkapp.setOnClickListener(this);
        bt_checkfirmware.setOnClickListener(this);

        MainActivity ma = (MainActivity) getActivity();
        // Sets touch mode 2 on the sliding menu while this screen is shown; onDestroy sets it back
        // to 1.
        ma.getSlidingMenu().setTouchModeAbove(2);

        context = getActivity();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        IntentFilter intentFilter = new IntentFilter();
        // These two action strings must match those sent by the worker threads, or results are
        // never handled.
        intentFilter.addAction("com.braveto.w22.fragment.upfirm");
        intentFilter.addAction("com.braveto.w22.fragment.upapp");
        // The receiver is registered each time the view is created and removed in onDestroyView.
        localBroadcastManager.registerReceiver(recevie,intentFilter);
        return view;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the receiver here keeps late broadcasts from writing to text views that no
        // longer exist.
        localBroadcastManager.unregisterReceiver(recevie);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity ma = (MainActivity) getActivity();
        ma.getSlidingMenu().setTouchModeAbove(1);
        localBroadcastManager.unregisterReceiver(recevie);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_check_appversion:
                checkVersion_AppUpdata();
                break;
            case R.id.btn_check_firmware:
                checkVersion_FirmwareUpdata();
               
                break;
        }
    }

    /**
     * 检查App是否需要更新
     */
    private void checkVersion_AppUpdata() {
        // Looks up the installed package to get the current versionCode used in the query and the
        // labels.
        PackageManager packageManager =getActivity().getPackageManager();
        try {
            info = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "OldVersionCore = " + info.versionCode);

        // The dialog is shown before the thread starts and is closed by the receiver once the
        // broadcast arrives.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; its result goes into a field rather
                // than into the intent, so the receiver reads resultOfApp directly.
                resultOfApp = HttpUrlRequest.getInstance().queryVersionUpdataAPPAction(
                        getActivity(), info.versionCode, 9, "getAppUpdatepath.do");
                // The broadcast is sent even when the query returns null; subUpApp then shows the
                // failure toast.
                Intent intent = new Intent();
                intent.setAction("com.braveto.w22.fragment.upapp");
                localBroadcastManager.sendBroadcast(intent);
            }
        }).start();

    }

    /**
     * 对检查App是否需要更新,返回结果进行操作.
     */
    private void subUpApp(Map<String, Object> resultOfApp) {
        // Branches on statusCode: not latest shows the server and installed codes and starts
        // UpdateAppManager; latest shows the installed code in both labels; any other code, or a
        // null map, shows a failure toast.
        if (null != resultOfApp) {
            int statusCode = (Integer) resultOfApp.get("statusCode");
            VerisonInfo versionInfo = (VerisonInfo) resultOfApp.get("data");
            if (statusCode == StatusCodeBean.VERSION_NOT_LASTEST) {
                tv_version_judge_app.setText(context.getString(R.string.str_updata_app));
                tv_new_version_app.setText(context.getString(R.string.str_updata_last) + versionInfo.getVersionCode() );
                tv_old_version_app.setText(context.getString(R.string.str_updata_installed) + info.versionCode);

                String versionUrl = versionInfo.getFilepath();
                String versionName = versionInfo.getVersionName();

                int flag = versionInfo.getUpdateFlag();

                Log.i(TAG, "url = " + versionUrl);
                // 成功说明有新版本
                updateManager = new UpdateAppManager(getActivity());
                // An update flag of 1 selects the overload that also takes the flag; any other
                // value uses the two-argument call.
                if (flag == 1) {
                    updateManager.checkUpdateInfo(versionUrl, versionName,flag);
                } else {
                    updateManager.checkUpdateInfo(versionUrl, versionName);
                }

            } else if (statusCode == StatusCodeBean.VERISON_IS_LASTEST) {
                // The receiver has already closed the dialog, so this call finds pd null and does
                // nothing.
                closeProgress();
                UIToastUtil.setToast(getActivity(), getString(R.string.updateappmanager_text_updata_new));
                tv_version_judge_app.setText(context.getString(R.string.str_updata_app));
                tv_new_version_app.setText(context.getString(R.string.str_updata_last) + info.versionCode);
                tv_old_version_app.setText(context.getString(R.string.str_updata_installed) + info.versionCode);
            } else {
                closeProgress();
                UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_app_failed));
            }
        } else {
            closeProgress();
            UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_app_failed));
        }
    }

    /**
     * 检查设备固件是否需要更新
     */
    private void checkVersion_FirmwareUpdata() {
        // Checks run in order: the device must be connected, the battery must be at least 30 (29
        // shows the no-charge toast), and a cached firmware version must exist.
        if (GlobalData.status_Connected ) {
            if (GlobalData.POWER_BATTERY>=30){
                String strversion = PrefUtils.getString(getActivity(), "version_firmware", "");

                Log.i(TAG, "checkfirmwareUpdata = " + strversion);

                // With no cached version, only WriteToDevice.UpdateNewTime is called; a return of
                // -1 shows the not-connected toast, and no server query is made on this click.
                if ("".equals(strversion)) {
                    int ret = WriteToDevice.UpdateNewTime(getActivity());
                    if (ret == -1){
                        UIToastUtil.setToast(getActivity(),getActivity().getResources().getString(R.string.ble_connect_status_ble_nolinkble));
                        return;
                    }
                } else {
                    // The cached string is parsed into the number sent to the server; for example
                    // "12" becomes 12.
                    firmwareVersion = Integer.valueOf(strversion);
                    Log.d(TAG, "version_firmware = " + firmwareVersion);

                    showProgress();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Chosen from the connected device name: "HelolX" or "HeloLX" gives
                            // 100, "HeloHL02" gives 101, "HeloHL01" gives 2, and any other name
                            // leaves 0.
                            int businessType = 0;

                            if (GlobalData.GET_BLE_NAME.equals("HelolX") || GlobalData.GET_BLE_NAME.equals("HeloLX")) {
                                businessType = 100;
                            } else if (GlobalData.GET_BLE_NAME.equals("HeloHL02")) {
                                businessType = 101;
                            } else if (GlobalData.GET_BLE_NAME.equals("HeloHL01")) {
                                businessType = 2;
                            }

                            resultOffirm = HttpUrlRequest.getInstance().queryVersionUpdataAction(getActivity(), firmwareVersion, FirmwareCODE,businessType , "getFirmwarepath.do");
                            // Set after the query returns and before the broadcast, so subUpFirm
                            // passes the same type that was queried.
                            appType = businessType;
                            Intent intent = new Intent();
                            intent.setAction("com.braveto.w22.fragment.upfirm");
                            localBroadcastManager.sendBroadcast(intent);
                        }
                    }).start();
                }
            }else {
                UIToastUtil.setToast(getActivity(), context.getString(R.string.ble_connect_status_ble_nocharge));
            }
        } else {
            UIToastUtil.setToast(getActivity(), context.getString(R.string.ble_connect_status_ble_nolinkble));
        }
    }

    /**
     * 对检查固件是否需要更新,返回结果进行操作.
     */
    private void subUpFirm(Map<String, Object> result) {
        // Follows the same status branches as subUpApp, but UpdataFirmware also receives the
        // server version code, the description and appType.
        if (null != result) {
            int statusCode = (Integer) result.get("statusCode");
            VerisonInfo versionInfo = (VerisonInfo) result.get("data");
            if (statusCode == StatusCodeBean.VERSION_NOT_LASTEST) {
                tv_version_judge_firmware.setText(context.getString(R.string.str_updata_firmware));
                tv_new_version_firmware.setText(context.getString(R.string.str_updata_last) + versionInfo.getVersionCode());
                tv_old_version_firmware.setText(context.getString(R.string.str_updata_installed) + firmwareVersion);

                String versionUrl = versionInfo.getFilepath();
                String versionname = versionInfo.getVersionName();
                int versioncore = versionInfo.getVersionCode();
                // The description field of the server record is passed to UpdataFirmware as its
                // md5 argument.
                String md5 = versionInfo.getDescription();
                int flag = versionInfo.getUpdateFlag();

                Log.d(TAG, "VersionUrl = " + versionUrl + " VersionName = " + versionname);

                // 成功说明有新版本
                upfirmwareManager = new UpdataFirmware(getActivity());
                // A flag of 1 selects the overload that also takes the flag.
                if (flag == 1) {
                    upfirmwareManager.checkUpdateInfo(versionUrl, versionname,
                            versioncore, md5, appType,flag);
                } else {
                    upfirmwareManager.checkUpdateInfo(versionUrl, versionname,
                            versioncore, md5, appType);
                }
            } else if (statusCode == StatusCodeBean.VERISON_IS_LASTEST) {
                closeProgress();
                UIToastUtil.setToast(getActivity(), context.getString(R.string.updateappmanager_text_updata_new));
                tv_version_judge_firmware.setText(context.getString(R.string.str_updata_firmware));
                // When the firmware is already the latest, both labels show the cached
                // firmwareVersion rather than a server value.
                tv_new_version_firmware.setText(context.getString(R.string.str_updata_last) + firmwareVersion );
                tv_old_version_firmware.setText(context.getString(R.string.str_updata_installed) + firmwareVersion);
            }else {
                closeProgress();
                UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_firmware_failed));
            }
        } else {
            closeProgress();
            UIToastUtil.setToast(getActivity(), context.getString(R.string.get_info_of_the_new_firmware_failed));
        }
    }


    /**
     * Delivered through LocalBroadcastManager, so onReceive runs on the main thread, where the
     * dialog and labels can be changed.
     */
    BroadcastReceiver recevie = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.braveto.w22.fragment.upfirm")) {
                Log.i(TAG,"收到网络请求后的广播");
                // The dialog is closed before the handler runs, so it is gone whether the handler
                // starts a download or shows a toast.
                closeProgress();
                subUpFirm(resultOffirm);

            }else if (action.equals("com.braveto.w22.fragment.upapp")){
                Log.i(TAG,"收到网络请求后的广播");
                closeProgress();
                subUpApp(resultOfApp);
            }
        }
    };



    /**
     * Builds a filter for the firmware success and fault actions of the BLE service.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.FIRM_SUCCESS");
        intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.FIRM_FAULT");
        return intentFilter;
    }

    /**
     * 打开进度条
     */
    private void showProgress() {
        Log.i(TAG, "打开等待弹窗");

        // A new dialog replaces the reference on each call; it cannot be cancelled by the user, so
        // only closeProgress ends it.
        pd = new ProgressDialog(getActivity());
        pd.setTitle(getString(R.string.loading));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * 关闭进度条
     */
    private void closeProgress() {

        // The null check makes repeated calls harmless, because the first call clears pd.
        if (pd != null) {
            Log.i(TAG, "关闭等待弹窗");
            pd.dismiss();
            pd = null;
        }
    }


    @Override
    public boolean onLongClick(View v) {
        Log.i("进入长按响应11111","");

        // Returning false leaves the long press unconsumed, so other handling of it can still run.
        return false;
    }
}
