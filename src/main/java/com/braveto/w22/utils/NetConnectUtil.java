/*
 * Reports whether a Wi-Fi or mobile network is connected. It walks every network the
 * ConnectivityManager lists and matches each type name without regard to case.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectUtil {

    // 检查网络是否连接
    public static boolean isNetworkAvailable(Context context) {
        boolean hasWifoCon = false;
        boolean hasMobileCon = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfos = cm.getAllNetworkInfo();
        for (NetworkInfo net : netInfos) {
            String type = net.getTypeName();
            if (type.equalsIgnoreCase("WIFI") && net.isConnected()) {
                hasWifoCon = true;
            }
            if (type.equalsIgnoreCase("MOBILE") && net.isConnected()) {
                hasMobileCon = true;
            }
        }
        // True when either flag was set. Other network types never count, and an empty array gives
        // false.
        return hasWifoCon || hasMobileCon;
    }
}
