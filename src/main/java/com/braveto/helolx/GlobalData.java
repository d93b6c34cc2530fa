package com.braveto.helolx;

import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.SleepMainNewestDomin;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state shared by the screens, the receivers and the band link. Everything is static
 * and lives only as long as the process.
 */
public class GlobalData {

	/** Band link state, kept by the Bluetooth code and read by the screens and the notification. */
	public static boolean status_Connected = false;
	public static boolean status_Connecting = false;
	public static boolean status_Scanning = false;
	/** false: disconnected / not initialised. */
	public static boolean isInitBle = false;
	/** false: do not reconnect in the background. */
	public static boolean isReconnect = false;

	/** Name of the connected band; "" while none (compared with equals by its readers). */
	public static String GET_BLE_NAME = "";
	/** Battery level of the band in percent. */
	public static int POWER_BATTERY = 0;
	/** Firmware version number reported by the band. */
	public static int VERSION_FIRM = 0;

	/** Id of the user whose data is shown: the own id, or a friend's on a friend's page. */
	public static int USER_ID = 0;

	/** Plugins enabled: blood pressure, ECG. */
	public static boolean ENABLE_BP = false;
	public static boolean ENABLE_ECG = false;
	/** Package names of the blood pressure, ECG and heart check plugins. */
	public static final String PACKNAMEBP = "com.braveto.plugin.bp";
	public static final String PACKNAMEECG = "com.braveto.plugin.ecg";
	public static final String PACKNAMEHC = "com.braveto.plugin.hc";

	public static boolean isMain = false;
	public static boolean isMainFragment = false;
	public static boolean isFriendMainPage = false;
	/** Run mode (dynamic steps and heart rate) running on the band. */
	public static boolean isDynamic = false;
	/** true while no screen of the app is in the foreground (also before the first one opens). */
	public static boolean isOnPause = true;
	public static int isResume = 0;

	/** Row of the main list that was opened. */
	public static int groupPosition = 0;
	public static int childPosition = 0;

	/** Friend whose page is shown. */
	public static String FRIEND_NAME = "";
	public static String FRIEND_SEX = "";

	/** Main list kept while another page is shown. */
	public static List<MainDataList> GlobalData_list;
	public static ArrayList<String> GlobalData_datedata;
	public static List<SleepMainNewestDomin> mSleepDominList = new ArrayList<SleepMainNewestDomin>();

	/** Running counts of the alerts of each kind. */
	public static int notification_count_steps = 0;
	public static int notification_count_sleep = 0;
	public static int notification_count_measures = 0;
	public static int notification_count_newapp = 0;
	public static int notification_count_newfw = 0;
}
