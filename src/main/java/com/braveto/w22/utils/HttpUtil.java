package com.braveto.w22.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.net.NetWorkAccessTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Server addresses of the app. Host, port and project name come from the server setting
 * assets/server.properties (keys host, port, project); every backend role and the account
 * service use that one host and port. URLs have the form
 * HTTPURL_HEAD://host:port/HTTPURL_PROJECTNAME/action.
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";
	private static final String SERVER_SETTING = "server.properties";

	public static String HTTPURL_HEAD = "http";
	/** Production host. A bare host name or IP, since CheckInternetStatus pings it. */
	public static String HTTPURL_IP_Italy;
	/** Dev/staging host, used when helo_dev.txt or helo_stg.txt is on external storage. */
	public static String HTTPURL_IP_Ali;
	public static int HTTPURL_PORT_Italy_READ;
	public static int HTTPURL_PORT_Italy_WRITE;
	public static int HTTPURL_PORT_Italy_LOGIN;
	public static int HTTPURL_PORT_Italy_UPGRADE;
	public static int HTTPURL_PORT_Dev;
	public static int HTTPURL_PORT_Sta;
	public static String HTTPURL_PROJECTNAME;

	/** App token, sent as "token" and mixed into the key_check of the account service. */
	public static String ORIG_TOKEN = "ORIG_TOKEN_PLACEHOLDER";

	private static boolean loaded;

	static {
		loadServerSetting();
	}

	/**
	 * Reads the server setting from the app's assets, or from the class loader when the
	 * application is not created yet. Until it is read, the URL getters try again.
	 */
	private static synchronized void loadServerSetting() {
		if (loaded) {
			return;
		}
		InputStream in = null;
		try {
			Context app = MyApplication.getInstance();
			if (app != null) {
				in = app.getAssets().open(SERVER_SETTING);
			}
		} catch (Exception e) {
			Log.w(TAG, "no " + SERVER_SETTING + " in the assets: " + e);
		}
		if (in == null) {
			in = HttpUtil.class.getClassLoader().getResourceAsStream("assets/" + SERVER_SETTING);
		}
		if (in == null) {
			Log.e(TAG, SERVER_SETTING + " not found, server URLs are not set");
			return;
		}
		Properties setting = new Properties();
		try {
			setting.load(in);
			String host = setting.getProperty("host").trim();
			int port = Integer.parseInt(setting.getProperty("port").trim());
			HTTPURL_IP_Italy = host;
			HTTPURL_IP_Ali = host;
			HTTPURL_PORT_Italy_READ = port;
			HTTPURL_PORT_Italy_WRITE = port;
			HTTPURL_PORT_Italy_LOGIN = port;
			HTTPURL_PORT_Italy_UPGRADE = port;
			HTTPURL_PORT_Dev = port;
			HTTPURL_PORT_Sta = port;
			HTTPURL_PROJECTNAME = setting.getProperty("project").trim();
			loaded = true;
		} catch (Exception e) {
			Log.e(TAG, "bad " + SERVER_SETTING + ": " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static String getURLWithActionNameRead(String action) {
		loadServerSetting();
		return getURLWithActionName(HTTPURL_PORT_Italy_READ, action);
	}

	public static String getURLWithActionNameWrite(String action) {
		loadServerSetting();
		return getURLWithActionName(HTTPURL_PORT_Italy_WRITE, action);
	}

	public static String getURLWithActionNameLogin(String action) {
		loadServerSetting();
		return getURLWithActionName(HTTPURL_PORT_Italy_LOGIN, action);
	}

	/**
	 * URL of a script on the account service host (registration, account linking, ECG id and
	 * location lookups): HTTPURL_HEAD://host:port/script, where script may hold a query string.
	 */
	public static String getAccountURL(String script) {
		loadServerSetting();
		return HTTPURL_HEAD + "://" + HTTPURL_IP_Italy + ":" + HTTPURL_PORT_Italy_LOGIN + "/" + script;
	}

	/**
	 * The marker file helo_dev.txt (checked first) or helo_stg.txt on external storage switches
	 * to the Ali host with the dev or staging port; otherwise the Italy host with the given port.
	 */
	private static String getURLWithActionName(int port, String action) {
		String host = HTTPURL_IP_Italy;
		File storage = Environment.getExternalStorageDirectory();
		if (storage != null && new File(storage, "helo_dev.txt").exists()) {
			host = HTTPURL_IP_Ali;
			port = HTTPURL_PORT_Dev;
		} else if (storage != null && new File(storage, "helo_stg.txt").exists()) {
			host = HTTPURL_IP_Ali;
			port = HTTPURL_PORT_Sta;
		}
		return HTTPURL_HEAD + "://" + host + ":" + port + "/" + HTTPURL_PROJECTNAME + "/" + action;
	}

	/**
	 * The key_check value the account service gets together with the deviceid: the MD5 of
	 * ORIG_TOKEN and the device id.
	 */
	public static String getOrigKeyCheck(Context context) {
		return NetWorkAccessTools.encodeByMD5(ORIG_TOKEN + ":" + PhoneUtil.getDeviceID(context));
	}
}
