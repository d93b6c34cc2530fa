/*
 * Returns an identifier for the device by trying three sources in order: the telephony device ID,
 * the Bluetooth adapter address and the Wi-Fi MAC address. It moves to the next source only when
 * the previous one gives null or an empty string.
 */
package com.braveto.w22.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneUtil {

    public static String getDeviceID(Context context) {
        String result = "";
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any exception from the telephony lookup, such as a missing permission, is swallowed so
        // the fallbacks still run.
        try {
            String deviceId = TelephonyMgr.getDeviceId();
            result = deviceId;
        } catch (Exception e) {

        }

        if (TextUtils.isEmpty(result)) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                String address = bluetoothAdapter.getAddress();
                result = address;
            }
        }

        // If every source fails, the result can still be null or empty; the caller gets whatever
        // the last source returned.
        if (TextUtils.isEmpty(result)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            String macAddress = wi.getMacAddress();//wifi version 或者一个假的mac id

            result = macAddress;
        }

        return result;
    }
}
