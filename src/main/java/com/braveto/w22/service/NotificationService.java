/*
 * Keeps one ongoing foreground notification, id APP_NOTIFICATION, that shows the device connection
 * state as text. onCreate posts it through startForeground and registers two receivers: screen
 * on/off events call the application's updateNotification, and the ACTION_UPDATE_NOTIFICATION
 * broadcast sent by the static updateNotification makes the service rebuild the notification and
 * repost it only when its status text changed. getNotification works out the status from
 * GlobalData flags and Bluetooth state and records it in last_status, which links the first post
 * to later updates. onDestroy unregisters both receivers, so it relies on onCreate having
 * registered them; the static running flag follows the same lifecycle.
 */
package com.braveto.w22.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.LoggingManager;

public class NotificationService extends Service {

    /**
     * These hold the same strings as the platform screen on/off actions, and screenOnOffReceiver
     * matches incoming actions against them by string equality.
     */
    public static final String ACTION_PHONE_SCREEN_ON = "android.intent.action.SCREEN_ON";
    public static final String ACTION_PHONE_SCREEN_OFF = "android.intent.action.SCREEN_OFF";
    /**
     * Custom action carried by the broadcast from updateNotification and received by
     * updateNotificationReceiver.
     */
    public static final String ACTION_UPDATE_NOTIFICATION = "update_heka_foreground_notification";
    /**
     * Serves both as the notification id and as the PendingIntent request code, so
     * isNotificationVisible can look for either one.
     */
    public static final int APP_NOTIFICATION = 1007;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Status text of the last notification actually built, null before the first build or when no
     * state matched; getNotification compares against it to skip reposts.
     */
    public String last_status;
    /**
     * Static so that callers with no binder can query it through isNotificationRunning; set in
     * onCreate and cleared in onDestroy.
     */
    private static boolean running = false;

    private BroadcastReceiver screenOnOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both screen events trigger the same refresh, and the branches differ only in their
            // log text.
            if (intent.getAction().equals(ACTION_PHONE_SCREEN_OFF)) {
                MyApplication.getInstance().updateNotification();
                LoggingManager.getInstance().log("ACTION_PHONE_SCREEN_OFF");
            } else if (intent.getAction().equals(ACTION_PHONE_SCREEN_ON)) {
                MyApplication.getInstance().updateNotification();
                LoggingManager.getInstance().log("ACTION_PHONE_SCREEN_ON");
            }
        }
    };

    private BroadcastReceiver updateNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("NotificationService", "updateNotificationReceiver");
            // Passing true lets getNotification return null when the status has not changed, and
            // in that case nothing is posted.
            Notification notification = getNotification(true);
            if (notification != null) {
                LoggingManager.getInstance().log("updateNotificationReceiver");
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Posting under the same id replaces the existing foreground notification instead
                // of adding a second one.
                mNotificationManager.notify(APP_NOTIFICATION, notification);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns the running service object itself, so a client in the same process that binds gets a
     * direct reference to it.
     */
    public class LocalBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;

        // The notification is built and the service made foreground before the receivers exist, so
        // the first last_status always comes from this call.
        showNotification();
        IntentFilter filter = new IntentFilter(ACTION_PHONE_SCREEN_ON);
        filter.addAction(ACTION_PHONE_SCREEN_OFF);
        registerReceiver(screenOnOffReceiver, filter);
        registerReceiver(updateNotificationReceiver, new IntentFilter(ACTION_UPDATE_NOTIFICATION));

        LoggingManager.getInstance().log("NotificationService onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        LoggingManager.getInstance().log("NotificationService onStartCommand");
        // START_STICKY asks the system to recreate the service after killing it; onCreate then
        // runs again and posts the notification anew.
        return START_STICKY;
    }

    public void showNotification() {
        // With false the unchanged-status check is skipped, so startForeground always receives a
        // built, non-null notification.
        Notification notification = getNotification(false);
        startForeground(APP_NOTIFICATION, notification);

    }

    private Notification getNotification(boolean from_broadcast) {
        Notification notification = null;
        String status = null;
        // Connected takes precedence over scanning, which takes precedence over Bluetooth being
        // off; when none applies, status stays null and the notification shows no text. For
        // example, connected and scanning both true gives the connected string.
        if(GlobalData.status_Connected) {
            status = getString(R.string.ble_connect_status_connected);
        } else if(GlobalData.status_Scanning) {
            status = getString(R.string.ble_connect_status_search);
        } else if(!isBluetoothEnabled()) {
            status = getString(R.string.ble_connect_status_ble_off);
        }

        if(from_broadcast) {
            // Trace: last "connected" and new "connected" returns null; last "connected" and new
            // null also returns null, so the old text stays; an empty last_status always leads to
            // a build.
            if (!TextUtils.isEmpty(last_status) && !TextUtils.isEmpty(status) && last_status.equals(status)) {
                LoggingManager.getInstance().log("last_status != null && staus != null");
                return null;
            } else if(!TextUtils.isEmpty(last_status) && TextUtils.isEmpty(status)) {
                LoggingManager.getInstance().log("last_status != null && staus = null");
                return null;
            }
        }
        // Only set when a notification is about to be built, so a skipped update keeps the earlier
        // value.
        last_status = status;

        Intent intent = new Intent(this, MainActivity.class);
        // Same target, request code and flags 0 each time; isNotificationVisible looks for this
        // matching PendingIntent with FLAG_NO_CREATE.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                APP_NOTIFICATION, intent, 0);

        notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.new_icon)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(status)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();

        // keep the notification from being cleared by the user
        notification.flags |= Notification.FLAG_NO_CLEAR;

        return notification;
    }

    /**
     * On Android M and later it scans this app's active notifications for the id; on older
     * releases it can only report whether a matching PendingIntent still exists.
     */
    public static boolean isNotificationVisible(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = mNM.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == APP_NOTIFICATION) {
                    return true;
                }
            }
            return false;

        } else {
            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    APP_NOTIFICATION, intent, PendingIntent.FLAG_NO_CREATE);

            return (contentIntent!=null)?true:false;
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        // Pairs with the registrations in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(screenOnOffReceiver);
        unregisterReceiver(updateNotificationReceiver);
        LoggingManager.getInstance().log("NotificationService onDestroy");
        super.onDestroy();
    }

    public static boolean isNotificationRunning() {
        return running;
    }

    /**
     * Static so it can be called without a service reference; while the service is not running,
     * its receiver is not registered and the broadcast changes nothing here.
     */
    public static void updateNotification() {
        Intent intent = new Intent(ACTION_UPDATE_NOTIFICATION);
        MyApplication.getInstance().sendBroadcast(intent);
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth adapter returns null here and counts as Bluetooth off.
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }
}
