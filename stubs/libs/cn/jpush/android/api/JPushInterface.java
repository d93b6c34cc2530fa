/*
 * Stand-in for the JPush push SDK, written from this app's calls; not the original.
 *
 * Push delivery is a service that is not rebuilt, so this class delivers nothing by itself. It
 * holds the broadcast actions and extra keys that MyReceiver reads; a broadcast sent with these
 * actions and extras (from a run, a test or adb) drives MyReceiver as a push would. The values
 * are this stand-in's own: actions are "cn.jpush.android.intent." plus the constant's suffix,
 * extras "cn.jpush.android." plus the suffix.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION_ID";
	/** A custom message: the app decides what to do with EXTRA_MESSAGE. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION_CHANGE";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** A JSON object as text. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** An int extra. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	/** A boolean extra. */
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_RICHPUSH_FILE_PATH = "cn.jpush.android.RICHPUSH_FILE_PATH";
	public static final String EXTRA_RICHPUSH_HTML_PATH = "cn.jpush.android.RICHPUSH_HTML_PATH";
	/** Comma-separated resource names. */
	public static final String EXTRA_RICHPUSH_HTML_RES = "cn.jpush.android.RICHPUSH_HTML_RES";

	/**
	 * Tells the push service that the user opened the notification of message msgId. There is no
	 * push service, so the report only goes to the log.
	 */
	public static void reportNotificationOpened(Context context, String msgId) {
		Log.i(TAG, "notification opened, msgId=" + msgId);
	}
}
