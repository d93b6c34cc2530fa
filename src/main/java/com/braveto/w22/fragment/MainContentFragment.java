/*
 * Shows a user's newest health measurements and a timeline of up to three days, for either the
 * signed-in user or a chosen friend, and offers buttons that start a single measurement on the
 * connected device. Server data arrives on a worker thread and reaches the MyHandler built in
 * initListener, which merges it into listAlls, writes it to SQLite through saveData2DB, strips raw
 * sleep rows in convertSleepData and fills the static newest-value arrays in queryMainNewestData.
 * When GET_MAIN_DATA_KEY marks a stored copy, queryData_NearDays rebuilds the same lists from
 * SQLite instead, and dealWithSleep folds raw sleep rows into one Sleep entry per night.
 * showMainDataInit then splits listAlls by day into the children, dataType, dataCount and
 * childrenDate arrays, and showMainDataUI wraps them in a new adapter. A broadcast receiver
 * updates the connection and GPS status row, and taps on rows or headers open
 * ChildMainClickDataActivity with extras taken from these arrays.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.adpter.IphoneTreeViewAdapter;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.SleepMainNewestDomin;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.detail.DetailSleepFragment;
import com.braveto.w22.fragment.wecare.WeCareAddUserFragment;
import com.braveto.w22.helper.PopWindowHelper;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MainDataListComparator;
import com.braveto.w22.utils.MyComparator;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.NetConnectUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.IphoneTreeView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页Fragment
 * 
 */
public class MainContentFragment extends Fragment implements ExpandableListView.OnChildClickListener, View.OnClickListener,
		IphoneTreeViewAdapter.goToDetailListener, PopWindowHelper.getFriendDataListener, LoadDataReceiver.RefreshMainData {
	private static final String TAG = MainContentFragment.class.getSimpleName();
	/**
	 * Public static flag that is raised in onCreateView and onResume and lowered in onDestroy, so
	 * other classes can read whether this screen is live.
	 */
	public static boolean isMainFragment =false;
	/**
	 * Preference key for the stored-data marker: the FIND3DAYDATA_OK branch writes 1, the
	 * FIND3DAYDATA_NULL branch writes 0, and initMainListData reads it to choose between a server
	 * fetch (0) and a rebuild from SQLite (1).
	 */
	private static final String GET_MAIN_DATA_KEY = "GET_MAIN_DATA_KEY";
 	private ImageView mainButtom_hr_iv;/** 心率的单次测量按钮 */
	private ImageView mainButton_blood_iv;/** 血压的单次测量按钮 */
	private ImageView mainButton_breath_iv;/** 呼吸的单次测量按钮 */
	private ImageView mainButton_measureAll_iv;/** 热量、血氧、血压、呼吸、心率 的单次测量按钮 */
	private ImageView mainButton_mf_iv;/** 能力和精神  的单次测量按钮 */
	private ImageView main_activity_title_add_friend;/** 右上角的添加好友按钮 */
	private TextView  main_activity_title_pop_name;/** 右上角的好友姓名弹窗按钮 */
 	/**
 	 * Header avatar; it is switched to a male, female or neutral icon for a friend and back to a
 	 * default image in goToTimeLine.
 	 */
 	private ImageView main_activity_title_icon;
	/**
	 * Flattened list of the measurements being shown. The server branch, the SQLite branch and
	 * getFriendDataList all replace it, and its reference is also published to
	 * GlobalData.GlobalData_list, so removals made here are seen through that field too.
	 */
	private List<MainDataList> listAlls = null;
	private List<MainDataList> listTemp = null;
	/**
	 * Group headers of the timeline, one per day; showMainDataInit sets its length, which is the
	 * group count handed to the adapter.
	 */
	private String[] days = {};
	/**
	 * Per-day child rows holding each measurement's "HH:mm" time; row i of group g belongs to
	 * days[g].
	 */
	public String[][] children;
	/**
	 * Per-day measurement type names; onChildClick chooses the detail screen by the string found
	 * here.
	 */
	private String[][] dataType;
	/**
	 * Per-day display values; for blood pressure only the first two "/"-separated parts are kept.
	 */
	private String[][] dataCount;
	/**
	 * Per-day labels built as "<weekday> <day-of-month> / HH:mm", passed as the "date" extra from
	 * onChildClick.
	 */
	public String[][] childrenDate;
	private LayoutInflater mInflater;
 	/**
 	 * Scratch lists used by showMainDataInit: the "one", "two" and "three" sets collect rows for
 	 * days[0], days[1] and days[2], and each set is copied into row 0, 1 or 2 of the four arrays
 	 * above.
 	 */
 	private ArrayList<String>
	childrenone, childrentwo, childrenthree,
	childrendateone, childrendatetwo, childrendatethree,
	typeone, typetwo, typethree,
	dataone, datatwo, datathree;
	/**
	 * Server result from queryUserMainDataUp, written on the worker thread in getServerMainData
	 * and read in the FIND3DAYDATA_OK branch; it uses the keys "lenth", "datedata" and "data0" to
	 * "data(lenth-1)".
	 */
	private Map<String, Object> map = null;
	/**
	 * Day keys of the timeline groups; only their first ten characters (the yyyy-MM-dd part) are
	 * compared against measurement dates.
	 */
	private ArrayList<String> datedataFrourList;
	/**
	 * Handler message codes: SHOW3DATY republishes and redraws, FIND3DAYDATA_OK carries a server
	 * result, FIND3DAYDATA_NULL records that none arrived.
	 */
	private static final int SHOW3DATY = 0x3f;
	private static final int FIND3DAYDATA_OK = 0x1f;
	private static final int FIND3DAYDATA_NULL = 0x2f;
	/**
	 * Set true in onResume and false in onDestroy; the cached-data runnable checks it before
	 * queuing SHOW3DATY, so no redraw is requested after the fragment is destroyed. It is volatile
	 * because it is read inside a posted runnable.
	 */
	private volatile boolean isALive;
	/**
	 * Message code for the friend-list reply produced by getFriendNameData.
	 */
	private static final int MYFRIENDDATA = 10001;
	/**
	 * Friend picker popup; a new helper is built on every tap of the name label, using the current
	 * frendsInfos.
	 */
	private PopWindowHelper mPopWindowHelper = null;
	/**
	 * Friends whose appstatus is "1", filled in the MYFRIENDDATA branch; the popup list,
	 * setFriendName and getFriendDataList all index it by the same popup position.
	 */
	private List<FollowingInfo.FollowingFrendsInfo> frendsInfos;
	private RelativeLayout main_fragment_top;
	private TextView tv_show_status;
	private View view;
	private IphoneTreeView iphoneTreeView;
	private ImageView main_activity_second_title_icon_location;
	private ImageView main_activity_second_title_icon_conn;
	private TextView main_activity_second_title_location_status;
	/**
	 * Account level read from the "VIP_HELO_WORLD_ACCOUNT" preference in vipStatus; 0 is treated
	 * as the non-VIP case.
	 */
	private int vip = 0;
	public int number = 0;
	private Map<String, SleepMainNewestDomin> map2 = new HashMap<String, SleepMainNewestDomin>();
	/**
	 * Public static marker set true after a server load is merged and false at the start of
	 * queryData_NearDays.
	 */
	public static boolean isFlage = false;
	/**
	 * Newest values shown in the header: 0 and 1 are the two blood-pressure parts, 2 heart rate, 3
	 * breath rate, 4 mood, 5 fatigue, 6 deep-sleep minutes, 7 total sleep as "HH:MM", 8 steps and
	 * 9 steps times 0.762. "--" marks a slot with no data.
	 */
	public static String[] mainNewestArrayListString = { "--", "--", "--", "--", "--", "--", "--", "--", "--", "--" };
	/**
	 * Times for the newest values, each formatted "dd/MM|HH:mm": 0 blood pressure, 1 heart rate, 2
	 * breath rate, 3 mood, 4 fatigue, 5 sleep, and 6 and 7 both hold the step time.
	 */
	public static String[] mainNewestArrayTime = { "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
			"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00" };
	/**
	 * Inflates the layout and wires views, the status receiver and the handler, then draws
	 * whatever data GlobalData still holds before loading fresh data. The order matters: initView
	 * must run before the receiver is registered because the receiver writes to those views, and
	 * mActivity and dbManager must be set before initListener and initTreeView, which use them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isMainFragment = true;
		view = inflater.inflate(R.layout.fragment_leftmenu_maincontent,
				container, false);
		((MainActivity) getActivity()).initSlidingMenu();

		initView(view);
		// The receiver is registered on MainActivity.mActivity, the same object stored in
		// mActivity on the next line, which onDestroy uses to unregister it.
		MainActivity.mActivity.registerReceiver(Receiver, makeGattUpdateIntentFilter());
		mActivity = MainActivity.mActivity;
		dbManager = new DBManager(mActivity);
		initListener();
		GlobalData.isMainFragment = true;
		Bundle arg = getArguments();
		// A caller can pass GUARDIAN_FLAG_CANCEL in the arguments; when it is true the activity's
		// sliding menu is fetched.
		if (arg != null && arg.getBoolean("GUARDIAN_FLAG_CANCEL")) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.getSlidingMenu();
		}
		
		// Builds the list and shows any data kept in GlobalData, so a recreated view is filled at
		// once while the loads below run.
		initTreeView(view);
		// Resets the friend-page flag, so the view opens on the user's own data.
		GlobalData.isFriendMainPage = false;
		if (GlobalData.isFriendMainPage) {
			sleepDeepFloat =0;
			sleepLightFloat =0;
			sleepDataDate = null;
			wakeUpTimeInt = 0;
			main_activity_title_pop_name.setText(GlobalData.FRIEND_NAME);
			initFriendListData();// 处理好友(当前)的数据和ui 刷新
		} else {
			initMainListData();// 处理自己的数据和ui 刷新
		}
		return view;
	}

	/**
	 * Runs when a "Refresh" broadcast arrives: reloads the user's own data, reapplies the button
	 * visibility rules and rebuilds the adapter from the current arrays.
	 */
	private void initData() {
		initMainListData();
		showBloodAndBreathIsVisible(); // 是否显示
		showMainDataUI();
	}

	/**
	 * 检测血压计是否存在
	 */
	public void showBloodAndBreathIsVisible() {
		// Reads the installed-package map and sets the bottom buttons in two passes, where the
		// second pass wins. Pass one: when the blood-pressure package is installed the blood
		// button shows and the breath button hides, otherwise the reverse. Pass two: when the
		// PACKNAMEHC package is installed, measure-all, blood and heart-rate show while
		// mood/fatigue and breath hide; otherwise mood/fatigue shows and measure-all hides.
		// Example: both packages present gives blood, heart-rate and measure-all visible.
		Map<String, AppInfo> map = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
		boolean isContains = map.containsKey(GlobalData.PACKNAMEBP);
		if (isContains) {
			// 如果存在 血气仪
			mainButton_blood_iv.setVisibility(View.VISIBLE);
			mainButton_breath_iv.setVisibility(View.GONE);
		} else {
			mainButton_breath_iv.setVisibility(View.VISIBLE);
			mainButton_blood_iv.setVisibility(View.GONE);
		}
		boolean isContains2 = map.containsKey(GlobalData.PACKNAMEHC);
		if (isContains2) {
			mainButton_measureAll_iv.setVisibility(View.VISIBLE);
			// 如果存在
			mainButton_blood_iv.setVisibility(View.VISIBLE);
			mainButtom_hr_iv.setVisibility(View.VISIBLE);
			mainButton_mf_iv.setVisibility(View.GONE);
			mainButton_breath_iv.setVisibility(View.GONE);
		} else {
			mainButton_mf_iv.setVisibility(View.VISIBLE);
			mainButton_measureAll_iv.setVisibility(View.GONE);
		}
	}

	private void initView(View view) {
		tv_show_status = (TextView) view.findViewById(R.id.main_activity_second_title_helo_conn);
		main_activity_second_title_icon_conn = (ImageView) view.findViewById(R.id.main_activity_second_title_icon_conn);
		// Connected takes precedence over scanning, and scanning over connecting; when no flag is
		// set the status row keeps its layout defaults until the receiver updates it.
		if (GlobalData.status_Connected) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_2);
			tv_show_status.setText(getString(R.string.ble_connect_status_connected));

		} else if (GlobalData.status_Scanning) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
			tv_show_status.setText(getString(R.string.ble_connect_status_search));

		} else if (GlobalData.status_Connecting) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
			tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
		}
		mainButtom_hr_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_hrv);
		mainButton_blood_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_bp);
		mainButton_measureAll_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_all);
		mainButton_breath_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_breath);
		mainButton_mf_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_mf);
		// The buttons must be found before the visibility rules run, since that method writes to
		// all five.
		showBloodAndBreathIsVisible();
		// 注册点击事件
		mainButton_mf_iv.setOnClickListener(this);
		mainButton_breath_iv.setOnClickListener(this);
		mainButtom_hr_iv.setOnClickListener(this);
		mainButton_blood_iv.setOnClickListener(this);
		mainButton_measureAll_iv.setOnClickListener(this);

		main_activity_title_pop_name = (TextView) view.findViewById(R.id.main_activity_title_pop_name);
		main_activity_title_pop_name.setOnClickListener(this);
		main_activity_title_add_friend = (ImageView) view.findViewById(R.id.main_activity_title_add_friend);
		// 注册点击事件
		main_activity_title_add_friend.setOnClickListener(this);
		// The add-friend button stays disabled until the friend-list reply reaches vipStatus.
		main_activity_title_add_friend.setEnabled(false);

		main_activity_title_icon = (ImageView) view.findViewById(R.id.main_activity_title_icon);
		main_activity_second_title_icon_location = (ImageView) view.findViewById(R.id.main_activity_second_title_icon_location);
		main_activity_second_title_location_status = (TextView) view.findViewById(R.id.main_activity_second_title_location_status);
		LoadDataReceiver mLoadDataReceiver = new LoadDataReceiver();
		mLoadDataReceiver.setOnRefreshMainDataListener(this);
		
	}

	private void vipStatus(int wecarePeople) {
		// Sets the add-friend button from the account level and the friend count. Non-VIP accounts
		// (0) get an enabled button only when the count is 0; other accounts get one while the
		// count is below 20. Example: a non-VIP account with 1 friend sees the translucent,
		// disabled icon; a VIP account with 19 friends sees it enabled and with 20 disabled.
		vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		if (vip == 0) {
			main_activity_title_add_friend.setImageResource(R.drawable.icon_add_friend_main_newest_touming);
			main_activity_title_add_friend.setEnabled(false);
			if (wecarePeople == 0) {
				main_activity_title_add_friend.setImageResource(R.drawable.icon_add_friend_main_newest);
				main_activity_title_add_friend.setEnabled(true);
			}
		} else if (wecarePeople < 20) {
			main_activity_title_add_friend.setImageResource(R.drawable.icon_add_friend_main_newest);
			main_activity_title_add_friend.setEnabled(true);
		} else {
			main_activity_title_add_friend.setImageResource(R.drawable.icon_add_friend_main_newest_touming);
			main_activity_title_add_friend.setEnabled(false);
		}
	}

	private void initListener() {
		// All replies from worker threads arrive here as message codes, so list and view updates
		// happen through this handler rather than inside the threads.
		handler = new MyHandler(mActivity) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FIND3DAYDATA_OK:
					// The static sleep summary map is emptied before a new data set is merged.
					sleepDateAllmap.clear();
					if (map != null && !map.equals(null)) {
						// Marks that data is now stored, so the next initMainListData call with a
						// token rebuilds from SQLite instead of fetching again.
						PrefUtils.setInt(getActivity(), GET_MAIN_DATA_KEY, 1);
						mesureDate = "--/--";
						listAlls = new ArrayList<MainDataList>();
						// 获取到了主页数据 日期
						datedataFrourList = (ArrayList<String>) map.get("datedata");
						// 数据 类型 数目
						mainNewestArrayListString = new String[10];
						mainNewestArrayTime = new String[8];
						for (int i = 0; i < mainNewestArrayListString.length; i++) {
							mainNewestArrayListString[i] = "--";
						}
						for (int i = 0; i < mainNewestArrayTime.length; i++) {
							mainNewestArrayTime[i] = "00/00|00:00";
						}
						// Merges the per-part lists data0 to data(lenth-1): part 0 becomes
						// listAlls itself and later parts are appended to it. Example: with
						// "lenth" 3, listAlls is data0 and then gains the rows of data1 and data2.
						// A "lenth" of 0 leaves the empty list created above.
						for (int i = 0; i < ((Integer) map.get("lenth")).intValue(); i++) {
							if (i == 1 || i > 1) {
								listAlls.addAll((List<MainDataList>) map.get("data" + i));
							} else if (i == 0) {
								listAlls = (List<MainDataList>) map.get("data" + i);
							}
						}
						// Order matters: saveData2DB writes the merged rows to SQLite for the
						// current USER_ID, convertSleepData then removes raw sleep rows and sorts,
						// and queryMainNewestData reads the newest values back from the rows just
						// written.
						saveData2DB();
						convertSleepData();
						isFlage = true;
						queryMainNewestData();
						showMainDataInit(listAlls, datedataFrourList);
						showMainDataUI();
					} else {
						Toast.makeText(getActivity(), getString(R.string.text_toast_loginnocnn), 1).show();
					}
					break;
				// Publishes the rebuilt lists so initTreeView and initFriendListData can reuse
				// them, then redraws.
				case SHOW3DATY:
					// 获取数据 日期
					GlobalData.GlobalData_list = listAlls;
					GlobalData.GlobalData_datedata = datedataFrourList;
					showMainDataUI();
					break;
				case FIND3DAYDATA_NULL:
					// Clears the stored-data marker, so the next load with a token asks the server
					// again.
					PrefUtils.setInt(getActivity(), GET_MAIN_DATA_KEY, 0);
					break;
				case MYFRIENDDATA:// 好友列表
					String result = (String) msg.obj;
					// A null reply leaves the current friend list and button state unchanged.
					if (result == null) {
						return;
					}

					JSONObject obj;
					try {
						obj = new JSONObject(result);
						int status = obj.getInt("statusCode");// 获取statusCode
						if (status == 1) { // 链接成功
							FollowingInfo followingInfo = JsonUtil.parseOneDay(result, FollowingInfo.class);
							List<FollowingInfo.FollowingFrendsInfo> frendsInfosTemp = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
							// 好友的信息
							frendsInfos = new ArrayList<FollowingInfo.FollowingFrendsInfo>();// 只显示在线的好友
							frendsInfosTemp = followingInfo.getInfo();
							// Button state by count: no friends passes 0; when some friends exist
							// but none has appstatus "1", the total count is passed; otherwise the
							// count of kept friends. Example: 5 friends with 2 kept passes 2, and
							// 3 friends with none kept passes 3.
							if (frendsInfosTemp == null || frendsInfosTemp.size() == 0){
								 vipStatus(0);
							} else {

								Log.v("sqs", "frendsInfosTemp长度frendsInfosTemp = " + frendsInfosTemp.size());
								for (int i = 0; i < frendsInfosTemp.size(); i++) {
									if ("1".equals(frendsInfosTemp.get(i).getAppstatus())) {
										frendsInfos.add(frendsInfosTemp.get(i));
									}
								}

								Log.v("sqs", "frendsInfos长度frendsInfos = " + frendsInfos.size());
								if (frendsInfos == null || frendsInfos.size() == 0) {
									vipStatus(frendsInfosTemp.size());
								} else {
									vipStatus(frendsInfos.size());
								}
							}

						} else { // 链接失败
							Log.i("sqs", "wecare following------>status !=1, status: " + status);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onStart() {
		// The friend list is requested each time the fragment starts, so the picker and the
		// add-friend button follow the latest server state.
		super.onStart();
		getFriendNameData();
	}

	
	/**
	 * 初始化 好友数据
	 */
	private void initFriendListData() {
		// Redraws a friend's page from the lists left in GlobalData by getFriendDataList; it does
		// nothing unless a user id is stored and the friend-page flag is set. FRIEND_SEX "1"
		// selects the male icon, "2" the female icon, and any other value the neutral one.
		String userAllInfo = PrefUtils.getString(mActivity, "User_All_Info", "");
		if (!"".equals(userAllInfo)) {
			Log.i(TAG, "userAllInfo loaded");
		}

		String userIdStr = PrefUtils.getString(mActivity, "User_Info_UserId", "");
		Log.i("ZAB", "userIdStr = " + userIdStr);

		if (!"".equals(userIdStr) && GlobalData.isFriendMainPage) {
			main_activity_title_pop_name.setText(GlobalData.FRIEND_NAME);
			if ("1".equals(GlobalData.FRIEND_SEX)) {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_man1);
			} else if ("2".equals(GlobalData.FRIEND_SEX)) {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_women1);
			} else {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
			}

			listAlls = GlobalData.GlobalData_list;
			datedataFrourList = GlobalData.GlobalData_datedata;
			queryMainNewestData();
			showMainDataInit(listAlls, datedataFrourList);
			showMainDataUI();
		}
	}

	/**
	 * Loads the user's own timeline in one of three ways. Without a stored token a worker thread
	 * registers through addUser.do, stores the returned token and then fetches from the server.
	 * With a token and marker 0 it fetches from the server. With a token and marker 1 it rebuilds
	 * from SQLite. Nothing happens when no user id is stored.
	 */
	private void initMainListData() {
		Log.i("sqs", "进入加载mytimeline的数据...");
		// 处理上一次缓存的主页数据(apk服务端)
		try {
			String userAllInfo = PrefUtils.getString(mActivity, "User_All_Info", "");
			if (!"".equals(userAllInfo)) {
				Log.i(TAG, "userAllInfo loaded");
			}

			String userIdStr = PrefUtils.getString(mActivity, "User_Info_UserId", "");
			Log.i("ZAB", "userIdStr = " + userIdStr);
			if (!"".equals(userIdStr)) {
				// The stored id also becomes GlobalData.USER_ID, which selects whose rows
				// saveData2DB and the SQLite queries use; a non-numeric id throws and is caught by
				// the outer catch, leaving the screen unchanged.
				GlobalData.USER_ID = Integer.parseInt(userIdStr);
				final int master_ID = Integer.parseInt(userIdStr);
				Log.i("sqs", "master_ID--" + master_ID);
				String token_userInfo = PrefUtils.getString(mActivity, "login_token_userInfo", "");

				final String email = PrefUtils.getString(mActivity, "User_Info_Email", "");
				final String userNameStr = PrefUtils.getString(mActivity, "User_Info_UserName", "");
				final String userPassStr = PrefUtils.getString(mActivity, "User_Info_Pass", "");
				final String sexStr = PrefUtils.getString(mActivity, "User_Info_Sex", "");
				final String userTelStr = PrefUtils.getString(mActivity, "User_Info_Tel", "");

				Log.e("sqs", "------->" + master_ID);

				if ("".equals(token_userInfo)) {
					// token不存在， 去获取
					Log.i("sqs", "token 不存在，去获取token");
					// Registration sends the "User_Info_UserId_Helo" value, while the main-data
					// fetch below uses the numeric "User_Info_UserId" value.
					final String userIdStr1 = PrefUtils.getString(mActivity, "User_Info_UserId_Helo", "");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

					String result = HttpUrlRequest.getInstance().giveUserDataToServer(mActivity, email, userNameStr, userPassStr, userTelStr, userIdStr1, sexStr, "addUser.do");
					if (result != null) {
						Log.i("sqs", "获取token不为空");
						JSONObject jb = new JSONObject(result);
						int statusCode = jb.getInt("statusCode");
						// Only statusCode 1 stores a token and starts the fetch; any other code,
						// or a null reply, leaves no token, so the next call tries to register
						// again.
						if (1 == statusCode) {
							String token = jb.getString("token");
							PrefUtils.setString(mActivity, "login_token_userInfo", token);// 存储正常的token
							// master_id 获取主页数据
							getServerMainData(master_ID);
						}
					} else {
						Log.i("sqs", "获取token为空");
					}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					Log.i("sqs", "获取到token: 缓存的主页数据 初始化主界面缓存数据");
					int key = PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 0);// 是否有缓存数据的标识 0 --没有数据, 1
																					// --有数据
					if (key == 0) {
						// 发送master_id 获取主页数据
						getServerMainData(master_ID);
					} else {
						// The lists and newest-value arrays are reset before the rebuild so
						// nothing from an earlier user or friend remains.
						mesureDate = "--/--";
						listAlls = new ArrayList<MainDataList>();
						datedataFrourList = new ArrayList<String>();
						// 数据 类型 数目
						mainNewestArrayListString = new String[10];
						mainNewestArrayTime = new String[8];
						for (int i = 0; i < mainNewestArrayListString.length; i++) {
							mainNewestArrayListString[i] = "--";
						}
						for (int i = 0; i < mainNewestArrayTime.length; i++) {
							mainNewestArrayTime[i] = "00/00|00:00";
						}
						 // The rebuild runs through the handler in a fixed order:
						 // queryData_NearDays replaces listAlls and datedataFrourList,
						 // queryMainNewestData refreshes the newest values, and only then are the
						 // new references published to GlobalData and split into groups, because
						 // queryData_NearDays swaps the datedataFrourList object.
						 handler.post(new Runnable() {
							
							@Override
							public void run() {
								queryData_NearDays();
								queryMainNewestData();
								GlobalData.GlobalData_list = listAlls;
								GlobalData.GlobalData_datedata = datedataFrourList;
								showMainDataInit(GlobalData.GlobalData_list, GlobalData.GlobalData_datedata);
								if (isALive)
									handler.sendEmptyMessage(SHOW3DATY);
							}
						});
					}
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initTreeView(View view) {
		// Sets the header view and removes the default group arrow, draws the data kept in
		// GlobalData, then expands and selects the group and child that onChildClick last stored;
		// the expand call needs the adapter set by showMainDataUI first.
		mInflater = LayoutInflater.from(mActivity);
		iphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view);
		iphoneTreeView.setHeaderView(mActivity.getLayoutInflater().inflate(R.layout.mainexplist_head_view, iphoneTreeView, false));
		iphoneTreeView.setGroupIndicator(null);
		showMainDataInit(GlobalData.GlobalData_list, GlobalData.GlobalData_datedata);
		showMainDataUI();
		iphoneTreeView.expandGroup(GlobalData.groupPosition);
		iphoneTreeView.setGroupClickStatus(1);

		iphoneTreeView.setSelectedChild(GlobalData.groupPosition, (GlobalData.childPosition - 1), true);

		iphoneTreeView.setOnChildClickListener(this);
	}

	private void showMainDataInit(List<MainDataList> list, ArrayList<String> datedata) {

		// With no rows or no days, the timeline gets a single group titled with the current time
		// and no children.
		if (datedata == null || list == null || datedata.size() == 0 || list.size() == 0) {
			Log.i(TAG, "没有缓存的数据");
			days = new String[1];
			children = new String[1][0];
			dataCount = new String[1][0];
			dataType = new String[1][0];
			DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());// 设置日期格式
			days[0] = df1.format(new Date());// new Date()为获取当前系统时间

		} else {
			Log.i(TAG, "显示数据 ");
			// The first Sleep row found sets the shared mesureDate.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getMeasuretype().equals("Sleep")) {
					mesureDate = list.get(i).getMeasureData();
					break;
				}
			}

			days = new String[datedata.size()];

			childrenone = new ArrayList<String>();
			childrentwo = new ArrayList<String>();
			childrenthree = new ArrayList<String>();
			childrendateone = new ArrayList<String>();
			childrendatetwo = new ArrayList<String>();
			childrendatethree = new ArrayList<String>();
			typeone = new ArrayList<String>();
			typetwo = new ArrayList<String>();
			typethree = new ArrayList<String>();
			dataone = new ArrayList<String>();
			datatwo = new ArrayList<String>();
			datathree = new ArrayList<String>();

			// Measurement dates are expected as "yyyy-MM-dd HH:mm..." text: characters 0 to 10 are
			// the day, 8 to 10 the day of month and 11 to 16 the "HH:mm" time. A row is added to
			// the group whose day key shares its first ten characters, for the first three day
			// keys only.
			for (int i = 0; i < datedata.size(); i++) {

				days[i] = datedata.get(i);

			}
			Log.d("ZAB", "days:" + datedata.toString());
			for (int i = 0; i < list.size(); i++) {
				String measureDate = list.get(i).getMeasuredate();
				if (measureDate != null && !"".equals(measureDate) && days.length > 0 && measureDate.substring(0, 10).equals(days[0].substring(0, 10))) {

					if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
						Log.i(TAG, "list.get(i).getMeasureData()-->" + list.get(i).getMeasuretype());
						Log.v(TAG, "list.get(i).getMeasureData()-->" + list.get(i).getMeasuredate());
						// Blood pressure text keeps its first two "/" parts, so "120/80/70" is
						// shown as "120/80".
						String[] split = list.get(i).getMeasureData().split("/");
						dataone.add(split[0] + "/" + split[1]);
					} else {
						dataone.add(list.get(i).getMeasureData());
					}
					childrendateone.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " " +
							list.get(i).getMeasuredate().substring(8, 10) + " / " + list.get(i).getMeasuredate().substring(11, 16));
					// A Sleep row whose value is the text "null" adds no time row here, though it
					// still adds to the date, type and value lists.
					if (list.get(i).getMeasuretype().equals("Sleep")) { // 不显示
						if (!"null".equals(list.get(i).getMeasureData())) {
							childrenone.add(list.get(i).getMeasuredate().substring(11, 16));
						}
					} else {
						childrenone.add(list.get(i).getMeasuredate().substring(11, 16));
					}
					typeone.add(list.get(i).getMeasuretype());
				}
				if (measureDate != null && !"".equals(measureDate) && days.length > 1 && measureDate.substring(0, 10).equals(days[1].substring(0, 10))) {

					if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
						Log.d(TAG, "本地存有近两天测量数据 = " + list.get(i).getMeasureData());
						String[] split = list.get(i).getMeasureData().split("/");
						datatwo.add(split[0] + "/" + split[1]);
					} else {
						datatwo.add(list.get(i).getMeasureData());
					}

					childrendatetwo.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " " +
							list.get(i).getMeasuredate().substring(8, 10) + " / " + list.get(i).getMeasuredate().substring(11, 16));
					if (list.get(i).getMeasuretype().equals("Sleep")) {// 不显示
						if (!"null".equals(list.get(i).getMeasureData())) {
							childrentwo.add(list.get(i).getMeasuredate().substring(11, 16));
						}
					} else {
						childrentwo.add(list.get(i).getMeasuredate().substring(11, 16));
					}
					typetwo.add(list.get(i).getMeasuretype());
				}
				if (measureDate != null && !"".equals(measureDate) && days.length > 2 && list.get(i).getMeasuredate().substring(0, 10).equals(days[2].substring(0, 10))) {

					if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
						String[] split = list.get(i).getMeasureData().split("/");
						datathree.add(split[0] + "/" + split[1]);

					} else {
						datathree.add(list.get(i).getMeasureData());
					}
					childrendatethree.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " " +
							list.get(i).getMeasuredate().substring(8, 10) + " / " + list.get(i).getMeasuredate().substring(11, 16));
					if (list.get(i).getMeasuretype().equals("Sleep")) {// 不显示
						if (!"null".equals(list.get(i).getMeasureData())) {
							childrenthree.add(list.get(i).getMeasuredate().substring(11, 16));
						}
					} else {
						childrenthree.add(list.get(i).getMeasuredate().substring(11, 16));
					}
					typethree.add(list.get(i).getMeasuretype());
				}
			}

			// Arrays are filled only when there are one, two or three day keys; each row is copied
			// from the matching "one", "two" or "three" list.
			children = new String[datedata.size()][];
			childrenDate = new String[datedata.size()][];
			dataType = new String[datedata.size()][];
			dataCount = new String[datedata.size()][];
			if (datedata.size() == 1) {

				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
			}

			if (datedata.size() == 2) {
				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
				children[1] = childrentwo.toArray(new String[childrentwo.size()]);
				childrenDate[1] = childrendatetwo.toArray(new String[childrendatetwo.size()]);
				dataType[1] = typetwo.toArray(new String[typetwo.size()]);
				dataCount[1] = datatwo.toArray(new String[datatwo.size()]);
			}

			if (datedata.size() == 3) {
				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);

				children[1] = childrentwo.toArray(new String[childrentwo.size()]);
				childrenDate[1] = childrendatetwo.toArray(new String[childrendatetwo.size()]);
				dataType[1] = typetwo.toArray(new String[typetwo.size()]);
				dataCount[1] = datatwo.toArray(new String[datatwo.size()]);

				children[2] = childrenthree.toArray(new String[childrenthree.size()]);
				childrenDate[2] = childrendatethree.toArray(new String[childrendatethree.size()]);
				dataType[2] = typethree.toArray(new String[typethree.size()]);
				dataCount[2] = datathree.toArray(new String[datathree.size()]);
			}
			Log.i(TAG, "ok");

		}

	}

	private void showMainDataUI() {
		// A new adapter is built from the current arrays on every call; it is attached only when
		// the list view exists.
		IphoneTreeViewAdapter iphoneTreeViewAdapter = new IphoneTreeViewAdapter(mInflater, iphoneTreeView, days, children, dataType, dataCount, getActivity());
		iphoneTreeViewAdapter.setGoToDetailListener(this);
		if (iphoneTreeView != null) {
			iphoneTreeView.setAdapter(iphoneTreeViewAdapter);
		}

	}

	/**
	 * 从服务端获取主页数据
	 */
	private void getServerMainData(final int master_ID) {
		// Fetches the main data on a worker thread and replies through the handler with
		// FIND3DAYDATA_OK when a map came back and FIND3DAYDATA_NULL when it is null; map is the
		// field, so the handler reads the newest result.
		Log.d("sqs", "开始获取主页数据fromserver..." + GlobalData.USER_ID);
		new Thread(new Runnable() {
			@Override
			public void run() {
				map = HttpUrlRequest.getInstance().queryUserMainDataUp(mActivity, "" + master_ID, "find3DayData.do");
				if (map != null) {
					handler.sendEmptyMessage(FIND3DAYDATA_OK);
				} else {
					handler.sendEmptyMessage(FIND3DAYDATA_NULL);
				}
			}
		}).start();
		Log.d("sqs", "数据fromserver完成..." + map);
	}

	public String sleepDataDate ;
	public float sleepDeepFloat;
	public float sleepLightFloat;
	public int wakeUpTimeInt ;
	private MyHandler handler;
	private DBManager dbManager;
	private static IntentFilter makeGattUpdateIntentFilter() {
		// Connection actions update the status row, "Refresh" reloads data, and the
		// location-provider action is listed so GPS changes reach onReceive. The three SOS actions
		// have no branch in onReceive, so for them only the GPS check runs.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_CONNING");
		intentFilter.addAction("com.braveto.w22.ACTION_GATTS_CONN_SUCCES");
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_SEARCH");
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_CLOSED");
		intentFilter.addAction("com.braveto.w22.BLE_SOS");
		intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_OK");
		intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_FAIL");
		intentFilter.addAction("Refresh");//刷新数据
		intentFilter.addAction("android.location.PROVIDERS_CHANGED");
		return intentFilter;
	}

	private final BroadcastReceiver Receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if ("com.braveto.w22.ACTION_GATTS_CONN_SUCCES".equals(action)) {
				tv_show_status.setText(getString(R.string.ble_connect_status_connected));
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_2);
			} else if ("com.braveto.w22.ACTION_GATT_SEARCH".equals(action)) {
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				// With no stored "Target" value the generic search text is shown, otherwise the
				// text for searching a specific target.
				String Tragetmac = PrefUtils.getString(mActivity, "Target", "");
				if ("".equals(Tragetmac)) {
					tv_show_status.setText(getString(R.string.ble_connect_status_search));
				} else {
					tv_show_status.setText(getString(R.string.ble_connect_status_search_target));
				}
			} else if ("com.braveto.w22.ACTION_GATT_CONNING".equals(action)) {
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				tv_show_status.setText(getString(R.string.ble_connect_status_connecting));

			} else if ("com.braveto.w22.ACTION_GATT_CLOSED".equals(action)) {

				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				tv_show_status.setText(getString(R.string.ble_connect_status_ble_off));
			} else if ("Refresh".equals(action)) {
				initData();
			}
			// The GPS state is checked after every received action, not only the location one.
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			onGpsStatusChanged(ok);

		}

		private void onGpsStatusChanged(boolean enabled) {
			if (enabled) {
				main_activity_second_title_icon_location.setImageResource(R.drawable.main_newest_location_2);
				main_activity_second_title_location_status.setText(getString(R.string.main_activity_localization_success));
			} else {
				main_activity_second_title_icon_location.setImageResource(R.drawable.main_newest_location_1);
				main_activity_second_title_location_status.setText(getString(R.string.main_activity_localization));
			}
		}

	};
	private Activity mActivity;
	private Fragment newContent;

	public static String mesureDate = "--/--";

	/**
	 * 测量数据缓存到本地SQLite
	 */
	private void saveData2DB() {
		// Only the user's own list is reversed in place before storing; friend lists are stored in
		// the order received. Rows for the current GlobalData.USER_ID are deleted first, so each
		// call replaces that user's stored set.
		if (!GlobalData.isFriendMainPage) {
			Collections.reverse(listAlls);
		}
		dbManager = new DBManager(mActivity);
		dbManager.deleteOldPerson("" + GlobalData.USER_ID);// 清除该用户之前的数据
		ArrayList<Person> persons = new ArrayList<Person>();
		Iterator<MainDataList> iter = listAlls.iterator();
		while (iter.hasNext()) {
			String TimeTemp = "";
			MainDataList data = iter.next();
			try {
				// Sleep, SLEEP LIGHT and SLEEP DEEP values in "H:MM" form are stored as minutes,
				// e.g. "7:30" becomes "450". TURN OVER values are copied as they are.
				if (data.measuretype.equals("Sleep") && data.measureData.contains(":")) {
					String[] sp = data.measureData.split(":");
					int hours = Integer.valueOf(sp[0]);
					int minute = Integer.valueOf(sp[1]);
					TimeTemp = "" + (hours * 60 + minute);
					Log.i(TAG, "Sleep 2TimeTemp");

				}
				if (data.measuretype.equals("SLEEP LIGHT") && data.measureData.contains(":")) {
					String[] sp = data.measureData.split(":");
					int hours = Integer.valueOf(sp[0]);
					int minute = Integer.valueOf(sp[1]);
					TimeTemp = "" + (hours * 60 + minute);
					Log.i(TAG, "SLEEP LIGHT 2");
				}
				if (data.measuretype.equals("SLEEP DEEP") && data.measureData.contains(":")) {
					String[] sp = data.measureData.split(":");
					int hours = Integer.valueOf(sp[0]);
					int minute = Integer.valueOf(sp[1]);
					TimeTemp = "" + (hours * 60 + minute);
					Log.i(TAG, "SLEEP DEEP 2");
				}

				if (data.measuretype.equals("TURN OVER")) {
					Log.i(TAG, "TURN OVER 2");
					TimeTemp = data.measureData;
				}
				if (data.measuretype.equals("Steps")) {
					Log.i(TAG, "有Steps = " + data.measuredate + " shuju --> " + data.measureData);
				}
				if (data.measuretype.equals("Heart Rate")) {
					Log.i("sqs", "Heart Rate 时间" + data.measuredate + " shuju --> " + data.measureData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Each stored row carries the current "Target" preference value along with the user
			// id, date, type and value.
			Person person = new Person(GlobalData.USER_ID, data.getMeasuredate(), data.getMeasuretype(), TimeTemp.equals("") ? data.getMeasureData() : TimeTemp, PrefUtils.getString(mActivity, "Target", ""));
			persons.add(person);
		}
		dbManager.add(persons);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Receiver != null)
			mActivity.unregisterReceiver(Receiver);
		GlobalData.isMainFragment = false;
		isALive = false;
		isMainFragment =false;
	}

	public ArrayList<String> getFourDaysList(List<String> datadateLists) {
		// Keeps the day part (first ten characters) of the first four non-empty entries in the
		// order given. Example: entries for five different days yield the day parts of the first
		// four.
		ArrayList<String> latelyfourList = new ArrayList<String>();
		for (int i = 0; i < datadateLists.size(); i++) {
			if (datadateLists.get(i) != null && !"".equals(datadateLists.get(i))) {
				if (latelyfourList.size() == 4) {
					break;
				} else {
					latelyfourList.add(datadateLists.get(i).substring(0, 10));
				}

			}
		}
		return latelyfourList;

	}

	private long[] sleepTimeTemp(ArrayList<String> latelyfourList) {
		long[] sleepTimeTemp = new long[4];
		for (int i = 0; i < latelyfourList.size(); i++) {
			Log.d("sqs", "重新写睡眠逻辑day:" + latelyfourList.get(i));
			if (i == 0) {
				sleepTimeTemp[0] = TimeUtils.String2Stamp(latelyfourList.get(i) + " 23:59:59");
			}
			if (i == 1) {
				sleepTimeTemp[1] = TimeUtils.String2Stamp(latelyfourList.get(i) + " 23:59:59");
			}
			if (i == 2) {
				sleepTimeTemp[2] = TimeUtils.String2Stamp(latelyfourList.get(i) + " 23:59:59");
			}
			if (i == 3) {
				sleepTimeTemp[3] = TimeUtils.String2Stamp(latelyfourList.get(i) + " 23:59:59");
			}
		}
		return sleepTimeTemp;
	}

	/**
	 * 获取最近四天的数据
	 */
	private void queryData_NearDays() {
		// Rebuilds listAlls and datedataFrourList from SQLite for GlobalData.USER_ID. Rows from
		// the four first day keys are kept: heart rate, breath rate, mood and fatigue go straight
		// in, blood pressure and ECG only when enabled, one step row per day for the first three
		// days, and raw sleep rows are merged into sessions by dealWithSleep. When dbManager is
		// null or no dates are stored, listAlls stays empty and datedataFrourList keeps its old
		// value.
		isFlage = false;
		listAlls.clear();
		sleepDateAllmap.clear();
		List<MainDataList> dataListsAll = new ArrayList<MainDataList>();
		List<String> datadateLists = new ArrayList<String>();
		if (dbManager != null) {
			queryMainNewestData();
			List<Person> persons = dbManager.query("" + GlobalData.USER_ID);
			for (Person person : persons) {
				MainDataList dataCell = new MainDataList();
				dataCell.setMeasureData(person.measureData);
				dataCell.setMeasuredate(person.measuredate);
				dataCell.setMeasuretype(person.measuretype);
				dataListsAll.add(dataCell);
				datadateLists.add(person.measuredate);
			}

			if (datadateLists.size() != 0) {
				// 1.自己过滤重复时间(日份)的数据
				for (int i = 0; i < datadateLists.size(); i++) {
					if ("".equals(datadateLists.get(i)) || datadateLists.get(i) == null) {
						datadateLists.remove(i);
						i--;
						continue;
					}
					for (int j = i + 1; j < datadateLists.size(); j++) {
						if (datadateLists.get(j) == null || "".equals(datadateLists.get(j))) {
							continue;
						}
						if (datadateLists.get(i).substring(0, 10).equals(datadateLists.get(j).substring(0, 10))) {
							datadateLists.remove(i);
							i--;
							break;
						}
					}
				}
				// 2.排序
				Collections.sort(datadateLists, new MyComparator());

				for (int i = 0; i < datadateLists.size(); i++) {
					Log.e(TAG, "日期 原始==" + datadateLists.get(i).toString());
				}
				// 3.获取最近四天的日期
				ArrayList<String> latelyfourList = getFourDaysList(datadateLists);

				for (int i = 0; i < latelyfourList.size(); i++) {
					Log.e(TAG, "日期 最近四天的日期 ：==" + latelyfourList.get(i).toString());
				}
				// 4.获取不同类型的List 分类存储
				List<MainDataList> dataListStep = new ArrayList<MainDataList>();
				List<MainDataList> dataListStepone = new ArrayList<MainDataList>();
				List<MainDataList> dataListSteptwo = new ArrayList<MainDataList>();
				List<MainDataList> dataListStepthree = new ArrayList<MainDataList>();
				List<MainDataList> dataListSleep = new ArrayList<MainDataList>();
				List<MainDataList> dataListSleepone = new ArrayList<MainDataList>();
				List<MainDataList> dataListSleeptwo = new ArrayList<MainDataList>();
				List<MainDataList> dataListSleepthree = new ArrayList<MainDataList>();
				List<MainDataList> dataListSleepfour = new ArrayList<MainDataList>();
				List<MainDataList> allSleep = new ArrayList<MainDataList>();

				for (int i = 0; i < dataListsAll.size(); i++) {

					// 过滤最四天的数据
					if (dataListsAll.get(i).measuredate != null && !"".equals(dataListsAll.get(i).measuredate)
							&& ((latelyfourList.size() > 0 && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(0)))
									|| (latelyfourList.size() > 1 && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(1)))
									|| (latelyfourList.size() > 2 && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(2)))
									|| (latelyfourList.size() > 3 && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(3)))
									) && getActivity() != null) {

						// Each row is tested against every type, and a row that matches none of
						// the tests is dropped.
						if (dataListsAll.get(i).measuretype.equals("Heart Rate")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Blood Pressure") && GlobalData.ENABLE_BP) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Breath Rate")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("ECG") && GlobalData.ENABLE_ECG) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Fatigue")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Mood")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Steps")) {
							dataListStep.add(dataListsAll.get(i));
						}

						// Stored Sleep totals are not taken; dealWithSleep recomputes them from
						// the light, deep and turn-over rows.
						if (dataListsAll.get(i).measuretype.equals("Sleep")) {
						}
						if (dataListsAll.get(i).measuretype.equals("SLEEP LIGHT")) {
							dataListSleep.add(dataListsAll.get(i));
							allSleep.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("SLEEP DEEP")) {
							dataListSleep.add(dataListsAll.get(i));
							allSleep.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("TURN OVER")) {
							dataListSleep.add(dataListsAll.get(i));
							allSleep.add(dataListsAll.get(i));
						}
					}

				}
				// Step rows are grouped by the first three day keys; each group is sorted with
				// MainDataListComparator and only its first row is shown.
				for (int i = 0; i < dataListStep.size(); i++) {
					if (latelyfourList.size() > 0 && dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(0))) {
						dataListStepone.add(dataListStep.get(i));
					} else if (latelyfourList.size() > 1 && dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(1))) {
						dataListSteptwo.add(dataListStep.get(i));
					} else if (latelyfourList.size() > 2 && dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(2))) {
						dataListStepthree.add(dataListStep.get(i));
					}
				}
				if (dataListStepone.size() > 0) {
					if (dataListStepone.size() > 1) {
						Collections.sort(dataListStepone, new MainDataListComparator());
					}
					listAlls.add(dataListStepone.get(0));
				}
				if (dataListSteptwo.size() > 0) {
					if (dataListSteptwo.size() > 1) {
						Collections.sort(dataListSteptwo, new MainDataListComparator());
					}
					listAlls.add(dataListSteptwo.get(0));
				}
				if (dataListStepthree.size() > 0) {
					if (dataListStepthree.size() > 1) {
						Collections.sort(dataListStepthree, new MainDataListComparator());
					}
					listAlls.add(dataListStepthree.get(0));
				}

				Log.d("ZAB", "allSleep" + allSleep.toString());
				sleepTimeTemp(latelyfourList);
				// dealWithSleep appends at most one Sleep entry for each of the first three day
				// keys.
				dealWithSleep(allSleep, latelyfourList);
				dataListSleep.clear();
				dataListSleepone.clear();
				dataListSleeptwo.clear();
				dataListSleepthree.clear();
				dataListSleepfour.clear();
				allSleep.clear();
				// The final list is sorted with MainDataListComparator before it is split into
				// groups.
				if (listAlls.size() > 1) {
					Collections.sort(listAlls, new MainDataListComparator());
				}
				ArrayList<String> datedataTemp = new ArrayList<String>();
				// At most three day keys become timeline groups, taken from the front of the four
				// kept.
				if (latelyfourList.size() >= 3) {

					datedataTemp.add(latelyfourList.get(0));
					datedataTemp.add(latelyfourList.get(1));
					datedataTemp.add(latelyfourList.get(2));

				} else if (latelyfourList.size() == 2) {

					datedataTemp.add(latelyfourList.get(0));
					datedataTemp.add(latelyfourList.get(1));

				} else if (latelyfourList.size() == 1) {

					datedataTemp.add(latelyfourList.get(0));
				}
				// The old list object is emptied before the field points to the new one;
				// initMainListData republishes the new reference to GlobalData right after this
				// method returns.
				datedataFrourList.clear();
				datedataFrourList = datedataTemp;
				Log.d("ZAB", datedataFrourList + "数据");

			}

		}

	}

	/**
	 * 处理睡眠 数据的算法
	 */
	private void dealWithSleep(List<MainDataList> allSleep, ArrayList<String> latelyfourList) {
		// Walks the raw sleep rows in the given order and cuts them into sessions wherever a row
		// starts tenHoursTime (36000 in String2Stamp's units) or more after the previous row. Each
		// session sums the values shorter than ten characters into its total (TURN OVER values
		// included), sums light and deep values, and counts TURN OVER rows. Example: light 60,
		// deep 90 an hour later, then light 30 eleven hours later gives two sessions, totals 150
		// and 30.
		ArrayList<MainDataList> listDivi = new ArrayList<MainDataList>();// 分割后的总睡眠时间
		long lastTime = 0;
		String measureDate = null;// 开始时间
		long sleepSumTemp = 0;// 睡眠的总时间
		long deepSleep = 0;
		long lightSleep = 0;
		long wekup = 0;// 翻身 醒的次数
		long tenHoursTime = 10 * 60 * 60;

		if (allSleep.size() > 0) {
			for (int i = 0; i < allSleep.size(); i++) {
				MainDataList measureCell = allSleep.get(i);
				long startTimestamp = TimeUtils.String2Stamp(measureCell.getMeasuredate());
				String measuretype = measureCell.getMeasuretype();
				// On a cut, the finished session becomes a Sleep entry dated at its last row, and
				// its wake, deep and light figures go into sleepDateAllmap under the previous
				// row's date; the current row then starts the new session.
				if (lastTime != 0 && startTimestamp >= (lastTime + tenHoursTime)) {// 说明不是同一天的睡眠,产生分割
					Map<String, Long> sleepdate = new HashMap<String, Long>();
					MainDataList mainDataList = new MainDataList();
					mainDataList.setMeasureData(TimeUtils.minutesToTime(sleepSumTemp));
					mainDataList.setMeasuretype("Sleep");
					if (measureDate != null) {
						mainDataList.setMeasuredate(measureDate);
					}
					listDivi.add(mainDataList);
					sleepdate.put(Constant.WEKUP, wekup);
					sleepdate.put(Constant.DEEPSLEEP, deepSleep);
					sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
					sleepDateAllmap.put(allSleep.get(i - 1).getMeasuredate(), sleepdate);
					// 内容清除
					sleepSumTemp = 0;
					wekup = 0;
					deepSleep = 0;
					lightSleep = 0;

					if (measureCell.getMeasureData().length() < 10) {
						sleepSumTemp = sleepSumTemp + Long.valueOf(measureCell.getMeasureData());// 睡眠的总时间
					}
					if (measuretype.equals("SLEEP LIGHT")) {// 浅度睡眠
						lightSleep = lightSleep + Long.valueOf(measureCell.getMeasureData());
					} else if (measuretype.equals("SLEEP DEEP")) {
						deepSleep = deepSleep + Long.valueOf(measureCell.getMeasureData());
					} else if (measuretype.equals("TURN OVER")) {
						wekup = wekup + 1;
					}
					measureDate = measureCell.getMeasuredate();
					lastTime = startTimestamp;

					// 当到最后一个数据时
					if ((allSleep.size() - 1) == i) {
						sleepdate = new HashMap<String, Long>();
						mainDataList = new MainDataList();
						mainDataList.setMeasureData(TimeUtils.minutesToTime(sleepSumTemp));// 总时间
						mainDataList.setMeasuretype("Sleep");
						if (measureDate != null) {
							mainDataList.setMeasuredate(measureDate);
						}
						listDivi.add(mainDataList);
						sleepdate.put(Constant.WEKUP, wekup);
						sleepdate.put(Constant.DEEPSLEEP, deepSleep);
						sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
						sleepDateAllmap.put(measureCell.getMeasuredate(), sleepdate);
					}

				} else {// 这是同一天的睡眠时间
					if (measureCell.getMeasureData().length() < 10) {
						sleepSumTemp = sleepSumTemp + Long.valueOf(measureCell.getMeasureData());// 睡眠的总时间
					}
					if (measuretype.equals("SLEEP LIGHT")) {// 浅度睡眠
						lightSleep = lightSleep + Long.valueOf(measureCell.getMeasureData());
					} else if (measuretype.equals("SLEEP DEEP")) {
						deepSleep = deepSleep + Long.valueOf(measureCell.getMeasureData());
					} else if (measuretype.equals("TURN OVER")) {
						wekup = wekup + 1;
					}
					measureDate = measureCell.getMeasuredate();
					lastTime = startTimestamp;
					// 当到最后一个数据时
					if (allSleep.size() == 1 || ((allSleep.size() - 1) == i)) {
						Map<String, Long> sleepdate = new HashMap<String, Long>();
						MainDataList mainDataList = new MainDataList();
						mainDataList.setMeasureData(TimeUtils.minutesToTime(sleepSumTemp));// 总时间
						mainDataList.setMeasuretype("Sleep");
						if (measureDate != null) {
							mainDataList.setMeasuredate(measureDate);
						}
						listDivi.add(mainDataList);
						sleepdate.put(Constant.WEKUP, wekup);
						sleepdate.put(Constant.DEEPSLEEP, deepSleep);
						sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
						sleepDateAllmap.put(measureCell.getMeasuredate(), sleepdate);
					}

				}
			}
			MainDataList SleepDayOne = null;
			MainDataList SleepDayTwo = null;
			MainDataList SleepDayThree = null;
			if (!listDivi.isEmpty()) {
				Iterator<MainDataList> iter2 = listDivi.iterator();
				while (iter2.hasNext()) {
					MainDataList mainCell = iter2.next();
					Log.d(TAG, "最终分割数据值");
					// For each of up to three day keys, the first session whose end date falls on
					// that day is chosen; later sessions on the same day are dropped.
					if (latelyfourList.size() >= 3) {

						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
							SleepDayOne = mainCell;
						}
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(1)) && SleepDayTwo == null) {
							SleepDayTwo = mainCell;
						}
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(2)) && SleepDayThree == null) {
							SleepDayThree = mainCell;
						}
					} else if (latelyfourList.size() == 2) {

						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
							SleepDayOne = mainCell;
						}
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(1)) && SleepDayTwo == null) {
							SleepDayTwo = mainCell;
						}

					} else if (latelyfourList.size() == 1) {

						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
							SleepDayOne = mainCell;
						}
					}
				}

				if (SleepDayOne != null) {
					listAlls.add(SleepDayOne);
				}
				if (SleepDayTwo != null) {
					listAlls.add(SleepDayTwo);
				}
				if (SleepDayThree != null) {
					listAlls.add(SleepDayThree);
				}

			}
		}

	}

	/**
	 * 算出四天的的睡眠总时间
	 * 
	 * @param sleepTimeTemp
	 */
	private void addSleepToList(List<MainDataList> allSleep, long[] sleepTimeTemp) {
		Log.d("ZAC", "sleepTimeTemp" + sleepTimeTemp[2]);
		if (allSleep.size() > 0) {
			long lastTime = 0;
			String measureDate = null;// 开始时间
			long sleepContentTemp = 0;// 内容
			long deepSleep = 0;
			long lightSleep = 0;
			long wekup = 0;
			long tenHoursTime = 10 * 60 * 60;
			int i;
			for (i = 0; i < allSleep.size(); i++) {
				String measuredate = allSleep.get(i).getMeasuredate();
				long starttime = TimeUtils.String2Stamp(measuredate);
				if (starttime < sleepTimeTemp[2] - sleepTimeTemp[1]) {
					continue;
				}
				// 其中睡眠的时间和时间段是判断的连续性
				if (lastTime == 0 || !(starttime >= (lastTime + tenHoursTime))) {

					if (allSleep.get(i).getMeasureData().length() < 10) {
						sleepContentTemp = sleepContentTemp + Long.valueOf(allSleep.get(i).getMeasureData());
					}
					measureDate = measuredate;
					String measuretype = allSleep.get(i).measuretype;

					if (measuretype.equals(getString(R.string.str_Measuresleep_light))) {
						lightSleep = lightSleep + Long.valueOf(allSleep.get(i).getMeasureData());
					} else if (measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
						deepSleep = deepSleep + Long.valueOf(allSleep.get(i).getMeasureData());
					} else if (measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
						wekup = wekup + 1;
					}

					// 第一条 和 时间连续的睡眠数据
				} else {

					Map<String, Long> sleepdate = new HashMap<String, Long>();
					MainDataList mainDataList = new MainDataList();
					// 上一条的 睡眠数据结束
					mainDataList.setMeasureData(TimeUtils.minutesToTime(sleepContentTemp));
					mainDataList.setMeasuretype("Sleep");
					if (measureDate != null) {
						mainDataList.setMeasuredate(measureDate);
					}
					listAlls.add(mainDataList);
					sleepdate.put(Constant.WEKUP, wekup);
					sleepdate.put(Constant.DEEPSLEEP, deepSleep);
					sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
					sleepDateAllmap.put(allSleep.get(i - 1).getMeasuredate(), sleepdate);
					// 内容清除
					sleepContentTemp = 0;
					wekup = 0;
					deepSleep = 0;
					lightSleep = 0;
					// 下一条睡眠数据
					if (allSleep.get(i).getMeasureData().length() < 10) {
						sleepContentTemp = sleepContentTemp + Long.valueOf(allSleep.get(i).getMeasureData());
					}

					measureDate = measuredate;
					String measuretype = allSleep.get(i).measuretype;

					if (measuretype.equals(getString(R.string.str_Measuresleep_light))) {
						lightSleep = lightSleep + Long.valueOf(allSleep.get(i).getMeasureData());
					} else if (measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
						deepSleep = deepSleep + Long.valueOf(allSleep.get(i).getMeasureData());
					} else if (measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
						wekup = wekup + 1;
					}
				}
				lastTime = starttime;

			}
			// 最后一条数据和 列表的总长度相等 且该列表不空
			if (i == allSleep.size() && i != 0) {

				Map<String, Long> sleepdate = new HashMap<String, Long>();
				MainDataList mainDataList = new MainDataList();
				mainDataList.setMeasureData(TimeUtils.minutesToTime(sleepContentTemp));
				mainDataList.setMeasuretype("Sleep");
				if (measureDate != null) {
					mainDataList.setMeasuredate(measureDate);
				}
				sleepdate.put(Constant.WEKUP, wekup);
				sleepdate.put(Constant.DEEPSLEEP, deepSleep);
				sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
				listAlls.add(mainDataList);
				sleepDateAllmap.put(mainDataList.getMeasuredate(), sleepdate);

			}
		}

	}

	/**
	 * 好友的睡眠数据
	 * 
	 * @param num
	 */
	private void compareSleep2(int num) {
		// Copies the friend's sleep figures at index num of GlobalData.mSleepDominList into the
		// header slots and the fields sent with the Sleep detail intent. The total is shown as
		// zero-padded "HH:MM": light 200 plus deep 130 is 330 minutes, so 330/60 is 5 and 330%60
		// is 30, giving "05:30".
		Log.d("ZAB", "compareSleep2----》num=" + num);
		if (num < GlobalData.mSleepDominList.size() && GlobalData.mSleepDominList != null && GlobalData.mSleepDominList.size() != 0) {

			String sleepTime = GlobalData.mSleepDominList.get(num).getSleepTime();
			long sleepDeep = GlobalData.mSleepDominList.get(num).getSleepDeep();
			long sleepLight = GlobalData.mSleepDominList.get(num).getSleepLight();
			mainNewestArrayTime[5] = sleepTime.substring(8, 10) + "/" + sleepTime.substring(5, 7) + "|" + sleepTime.substring(11, 16);
			mainNewestArrayListString[6] = sleepDeep + "";
			long h1 = (long) ((sleepLight + sleepDeep) / 60);
			long m1 = (long) ((sleepLight + sleepDeep) % 60);
			String hStr1 = "";
			String mStr1 = "";
			if (h1 < 10)
				hStr1 = "0" + h1;
			else
				hStr1 = h1+"";

			if (m1 < 10)
				mStr1 = "0" + m1;
			else
				mStr1 = m1+"";
			String p = hStr1 + ":" + mStr1;
			mainNewestArrayListString[7] = p;
			this.sleepDeepFloat = sleepDeep;
			this.sleepLightFloat = sleepLight;
			this.wakeUpTimeInt = (int) GlobalData.mSleepDominList.get(num).getWakeUpTime();
			
		}
		return;

	}

	/**
	 * 自己的睡眠数据
	 * 
	 * @param sleepLight
	 * @param sleepDeep
	 */
	private void compareSleep(List<Person> sleepLight, List<Person> sleepDeep) {
		// Uses the newest light and newest deep entries to decide when the latest sleep ended: the
		// later of the two times wins, and an equal non-zero pair uses that shared time. All
		// stored light and deep rows that DetailSleepFragment.compareTheTime2 rates 1 against that
		// end time are summed. The sums go into locals that shadow the fields of the same name, so
		// the fields sent with the Sleep detail intent are not changed here, while sleepDataDate
		// is.
		float sleepDeepFloat = 0;
		float sleepLightFloat = 0;
		if (dbManager != null) {
			List<Person> personsSleepLight = dbManager.queryFromType("" + GlobalData.USER_ID, "SLEEP LIGHT");
			List<Person> personsSleepDeep = dbManager.queryFromType("" + GlobalData.USER_ID, "SLEEP DEEP");
			String sleepLightTime = null;
			if (sleepLight == null || sleepLight.size() == 0) {
			} else {
				sleepLightTime = sleepLight.get(0).measuredate;
			}
			String sleepDeepTime = null;
			if (sleepDeep == null || sleepDeep.size() == 0) {
			} else {
				sleepDeepTime = sleepDeep.get(0).measuredate;
			}
			// 时间转为时间戳
			long sleepLightLong = 0;
			long sleepDeepLong = 0;
			if (sleepLightTime != null) {
				sleepLightLong = TimeUtils.String2Stamp(sleepLightTime);
			}
			if (sleepDeepTime != null) {
				sleepDeepLong = TimeUtils.String2Stamp(sleepDeepTime);
			}
			// Deep ended later: slot 5 takes the deep time, slot 6 the deep sum and slot 7 the
			// total. Rows with an empty or null value or date are skipped in this branch.
			if (sleepDeepLong > sleepLightLong) {// 说明是深度睡眠记录结束醒了
				sleepDataDate = sleepDeepTime.split(" ")[0];
				Log.d("ZAB", sleepDataDate + ">>>>>>>>");
				mainNewestArrayTime[5] = sleepDeepTime.substring(8, 10) + "/" + sleepDeepTime.substring(5, 7) + "|" + sleepDeepTime.substring(11, 16);
				for (int i = 0; i < personsSleepLight.size(); i++) {
					if ("".equals(personsSleepLight.get(i).measureData) || personsSleepLight.get(i).measureData == null || "".equals(personsSleepLight.get(i).measuredate)
							|| personsSleepLight.get(i).measuredate == null) {
						continue;
					}
					int compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate, sleepDeepTime);
					if (compareTheTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat += Float.parseFloat(SleepLightStr);
					}
				}
				for (int i = 0; i < personsSleepDeep.size(); i++) {
					if ("".equals(personsSleepDeep.get(i).measureData) || personsSleepDeep.get(i).measureData == null || "".equals(personsSleepDeep.get(i).measuredate)
							|| personsSleepDeep.get(i).measuredate == null) {
						continue;
					}
					int compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate, sleepDeepTime);
					if (compareTheTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat += Float.parseFloat(SleepDeepStr);
					}
				}

				mainNewestArrayListString[6] = sleepDeepFloat + "";
				// 睡眠加起来的总时间
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr = "";
				String mStr = "";
				if (h < 10) {
					hStr = "0" + h + "";
				} else {
					hStr = h + "";
				}
				if (m < 10) {
					mStr = "0" + m + "";
				} else {
					mStr = m + "";
				}
				String p = hStr + ":" + mStr;
				mainNewestArrayListString[7] = p;
			} else if (sleepLightLong > sleepDeepLong) {// 说明是浅睡记录结束醒了
				sleepDataDate = sleepLightTime.split(" ")[0];
				mainNewestArrayTime[5] = sleepLightTime.substring(8, 10) + "/" + sleepLightTime.substring(5, 7) + "|" + sleepLightTime.substring(11, 16);
				for (int i = 0; i < personsSleepLight.size(); i++) {
					int compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate, sleepLightTime);
					if (compareTheTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat += Float.parseFloat(SleepLightStr);
					}

				}
				for (int i = 0; i < personsSleepDeep.size(); i++) {
					int compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate, sleepLightTime);
					if (compareTheTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat += Float.parseFloat(SleepDeepStr);
					}
				}

				mainNewestArrayListString[6] = sleepDeepFloat + "";
				// 睡眠加起来的总时间
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr = "";
				String mStr = "";
				if (h < 10) {
					hStr = "0" + h + "";
				} else {
					hStr = h + "";
				}
				if (m < 10) {
					mStr = "0" + m + "";
				} else {
					mStr = m + "";
				}
				String p = hStr + ":" + mStr;
				mainNewestArrayListString[7] = p;
			} else if (sleepDeepLong == sleepLightLong && sleepDeepLong != 0 && sleepLightLong != 0) {// 说明是要么白天没有浅度记录, 要么同时醒了
				sleepDataDate = sleepLightTime.split(" ")[0];
				mainNewestArrayTime[5] = sleepDeepTime.substring(8, 10) + "/" + sleepDeepTime.substring(5, 7) + "|" + sleepDeepTime.substring(11, 16);
				for (int i = 0; i < personsSleepLight.size(); i++) {
					int compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate, sleepDeepTime);
					if (compareTheTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat += Float.parseFloat(SleepLightStr);
					}
				}
				for (int i = 0; i < personsSleepDeep.size(); i++) {
					int compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate, sleepDeepTime);
					if (compareTheTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat += Float.parseFloat(SleepDeepStr);
					}
				}

				mainNewestArrayListString[6] = sleepDeepFloat + "";
				// 睡眠加起来的总时间
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr = "";
				String mStr = "";
				if (h < 10) {
					hStr = "0" + h + "";
				} else {
					hStr = h + "";
				}
				if (m < 10) {
					mStr = "0" + m + "";
				} else {
					mStr = m + "";
				}
				String p = hStr + ":" + mStr;
				mainNewestArrayListString[7] = p;
			} else {
				// 为0
				Log.d("sqs", " 为000" + "sleepDeepLong = " + sleepDeepLong + ", 为000sleepLightLong = " + sleepLightLong);
			}
		}
	}

	private void newQueryMainNewestData() {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());// 设置日期格式
		String dayNow = df.format(new Date());// new Date()为获取当前系统时间
		if (dbManager != null) {
		}

	}

	/**
	 * 获取最新的测量数据
	 */
	private void queryMainNewestData() {
		// Fills the newest-value arrays from the stored rows of GlobalData.USER_ID, one query per
		// type. Blood pressure and heart rate read the last element of their result, the other
		// types the first. Sleep goes to compareSleep for the user's own page and to
		// compareSleep2(0) for a friend.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());// 设置日期格式
		String dayNow = df.format(new Date());// new Date()为获取当前系统时间
		if (dbManager != null) {
			List<Person> bloodPressure = new ArrayList<Person>();
			List<Person> heartRate = new ArrayList<Person>();
			List<Person> breathRate = new ArrayList<Person>();
			List<Person> mood = new ArrayList<Person>();
			List<Person> energy = new ArrayList<Person>();

			List<Person> step = new ArrayList<Person>();
			List<Person> sleepLight = new ArrayList<Person>();
			List<Person> sleepDeep = new ArrayList<Person>();
			bloodPressure = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Blood Pressure", 1);
			heartRate = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Heart Rate", 1);
			breathRate = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Breath Rate", 1);
			mood = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Mood", 1);
			energy = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Fatigue", 1);
			step = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Steps", 1);

			sleepLight = dbManager.queryFromOneType("" + GlobalData.USER_ID, "SLEEP LIGHT", 1);
			sleepDeep = dbManager.queryFromOneType("" + GlobalData.USER_ID, "SLEEP DEEP", 1);

			if (!GlobalData.isFriendMainPage) {
				compareSleep(sleepLight, sleepDeep);
			} else {
				compareSleep2(0);
			}

			String dateTemp = "00/00|00:00";
			if (bloodPressure != null && bloodPressure.size() != 0) {
				if (bloodPressure.get(bloodPressure.size() - 1).measureData != null) {

					// The stored text is split on "/" into the two blood-pressure slots, e.g.
					// "120/80" gives "120" and "80".
					mainNewestArrayListString[0] = bloodPressure.get(bloodPressure.size() - 1).measureData.split("/")[0];
					mainNewestArrayListString[1] = bloodPressure.get(bloodPressure.size() - 1).measureData.split("/")[1];

					String bpdate = bloodPressure.get(bloodPressure.size() - 1).measuredate;
					if (bpdate != null) {
						// Dates become "dd/MM|HH:mm" from the "yyyy-MM-dd HH:mm" positions 8-10,
						// 5-7 and 11-16.
						dateTemp = bpdate.substring(8, 10) + "/" + bpdate.substring(5, 7) + "|" + bpdate.substring(11, 16);
					}

					mainNewestArrayTime[0] = dateTemp;
				}
			}

			if (heartRate != null && heartRate.size() != 0) {

				if (heartRate.get(heartRate.size() - 1).measureData != null) {
					mainNewestArrayListString[2] = heartRate.get(heartRate.size() - 1).measureData;

					String hrdate = heartRate.get(heartRate.size() - 1).measuredate;
					if (hrdate != null) {
						dateTemp = hrdate.substring(8, 10) + "/" + hrdate.substring(5, 7) + "|" + hrdate.substring(11, 16);
					}

					mainNewestArrayTime[1] = dateTemp;

				}
			}
			if (breathRate != null && breathRate.size() != 0) {

				if (breathRate.get(0).measureData != null) {
					mainNewestArrayListString[3] = breathRate.get(0).measureData;

					String brdate = breathRate.get(0).measuredate;
					if (brdate != null) {
						dateTemp = brdate.substring(8, 10) + "/" + brdate.substring(5, 7) + "|" + brdate.substring(11, 16);
					}

					mainNewestArrayTime[2] = dateTemp;
				}
			}
			if (mood != null && mood.size() != 0) {

				if (mood.get(0).measureData != null) {
					mainNewestArrayListString[4] = mood.get(0).measureData;

					String mooddate = mood.get(0).measuredate;
					if (mooddate != null) {
						dateTemp = mooddate.substring(8, 10) + "/" + mooddate.substring(5, 7) + "|" + mooddate.substring(11, 16);
					}
					mainNewestArrayTime[3] = dateTemp;
				}
			}
			if (energy != null && energy.size() != 0) {

				if (energy.get(0).measureData != null) {
					mainNewestArrayListString[5] = energy.get(0).measureData;

					String energydate = energy.get(0).measuredate;
					if (energydate != null) {
						dateTemp = energydate.substring(8, 10) + "/" + energydate.substring(5, 7) + "|" + energydate.substring(11, 16);
					}
					mainNewestArrayTime[4] = dateTemp;
				}
			}
			// 步数数据

			if (step != null && step.size() != 0) {

				if (step.get(0).measureData != null) {
					mainNewestArrayListString[8] = step.get(0).measureData;
					// Slot 9 is the step count times 0.762, e.g. 1000 steps gives "762.0"; a
					// non-numeric step value throws here.
					float distance = (float) (Float.parseFloat(step.get(0).measureData) * 0.762);
					mainNewestArrayListString[9] = distance + "";

					String stepdate = step.get(0).measuredate;
					if (stepdate != null) {
						dateTemp = stepdate.substring(8, 10) + "/" + stepdate.substring(5, 7) + "|" + stepdate.substring(11, 16);
					}
					// Both step time slots get the same time, since header indices 7 and 8 in
					// goToDetail each read one of them.
					mainNewestArrayTime[6] = dateTemp;

					mainNewestArrayTime[7] = dateTemp;
				}
			}

		}

	}

	/**
	 * 查询本地存储的最近三天的日期
	 * 
	 * @return
	 */
	private ArrayList<String> queryDate() {
		List<String> dataLists = new ArrayList<String>() {
			/**
			 * serialVersionalUID
			 */
			private static final long serialVersionUID = 1L;
		};
		ArrayList<String> datadateList = new ArrayList<String>() {
			/**
			 * serialVersionalUID
			 */
			private static final long serialVersionUID = 1L;
		};
		if (dbManager != null) {
			List<Person> persons = dbManager.query("" + GlobalData.USER_ID);
			for (Person person : persons) {
				dataLists.add(person.measuredate);
			}
			Log.v(TAG, "sqlite datadate1:" + dataLists.toString());
			// 1.自己过滤重复时间(日份)的数据
			for (int i = 0; i < dataLists.size(); i++) {
				for (int j = i + 1; j < dataLists.size(); j++) {
					if (dataLists.get(i).substring(0, 10).equals(dataLists.get(j).substring(0, 10))) {
						dataLists.remove(i);
						i--;
						break;
					}
				}
			}
			Log.v(TAG, "sqlite datadate2:" + dataLists.toString());
			Collections.sort(dataLists, new MyComparator());

			for (int i = 0; i < dataLists.size(); i++) {
				if (datadateList.size() == 3) {
					Log.i(TAG, "时间 = " + datadateList.get(0) + " " + datadateList.get(1) + " " + datadateList.get(2));
					break;
				}
				datadateList.add(dataLists.get(i).substring(0, 10));
			}

		}
		return datadateList;

	}

	/**
	 * Each measure button follows one pattern: it needs GlobalData.status_Connected, sends the
	 * connection-success broadcast, and asks WriteToDevice to start the matching measurement. Only
	 * a result of 1 opens the measuring fragment with its "KEY" argument, clears GlobalData.isMain
	 * and sets the matching MainActivity flag; otherwise a toast reports failure or no connection.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 全体测量
		case R.id.iv_mainactbottom_all:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);
				if (startMeasureAllInit()) {
					// 全体测量
					newContent = new FragmentAllMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_ALL");
					newContent.setArguments(bundle);
					GlobalData.isMain=false;
					MainActivity.isALLINONE=true;
					switchFragment(newContent, getResources().getString(R.string.measureblood), false);

				} else {
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
				}

			} else {
				UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}
			break;
		// 血压测量按钮
		case R.id.iv_mainactbottom_bp:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);
				if (startMeasureBpInit()) {
					newContent = new FragmentBpMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_BP");
					newContent.setArguments(bundle);
					GlobalData.isMain=false;
					MainActivity.isBp=true;
					switchFragment(newContent, getResources().getString(R.string.measureblood), false);
				} else {
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
				}

			} else {
				UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}
			break;

		// 呼吸测量
		case R.id.iv_mainactbottom_breath:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);
				if (startMeasureBreathInit()) {
					newContent = new FragmentBrMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_BR");
					newContent.setArguments(bundle);
					GlobalData.isMain=false;
					MainActivity.isBr=true;
					switchFragment(newContent, getResources().getString(R.string.measurebreath), false);
				} else {
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}
			break;

		case R.id.iv_mainactbottom_hrv:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);
				if (startMeasureHrInit()) {
					newContent = new FragmentHrMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_HR");
					newContent.setArguments(bundle);
					GlobalData.isMain=false;
					MainActivity.isHr=true;
					switchFragment(newContent, getResources().getString(R.string.measurehr), false);
				} else {
					if (mActivity != null)
						UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
				}

			} else {
				if (mActivity != null)
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}

			break;
		case R.id.iv_mainactbottom_mf:// 情绪和能量测量

			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);
				if (startMeasureMFInit()) {
					newContent = new FragmentMFMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_MF");
					newContent.setArguments(bundle);
					GlobalData.isMain=false;
					MainActivity.isMF=true;
					switchFragment(newContent, getResources().getString(R.string.measuremoodfatigue), false);
				} else {
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}
			break;

		// Opening the add-friend screen needs no device connection and passes no title.
		case R.id.main_activity_title_add_friend: {// 添加好友
			Fragment newContent = new WeCareAddUserFragment();
			String title = null;
			boolean Ismenu = false;
			GlobalData.isMain=false;
			MainActivity.isMysetting=true;
			switchFragment(newContent, title, Ismenu);
			break;
		}

		case R.id.main_activity_title_pop_name:// 选择好友的spinner
			// The friend picker opens only with a network connection and uses the friend list from
			// the last MYFRIENDDATA reply; this fragment listens for the chosen friend.
			if (NetConnectUtil.isNetworkAvailable(getActivity())) {
				mPopWindowHelper = new PopWindowHelper(frendsInfos, getActivity());
				if (getActivity() != null)
					mPopWindowHelper.createPopWindow(getActivity(), v);
				mPopWindowHelper.setFriendDataListListener(this);
			} else {
				UIToastUtil.setToast(getActivity(), getString(R.string.net_work_error_));
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 切换Fragment
	 * 
	 * @param fragment
	 *            需要切换的Fragment
	 */
	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		// The swap is handed to MainActivity.switchConent; when the host is not a MainActivity
		// nothing happens.
		if (mActivity != null) {
			if (mActivity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) mActivity;
				mainActivity.switchConent(fragment, IsMenu);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isMainFragment = true;
		Log.i(getTag(), "Maincontentfragment   onresume");
		GlobalData.isMainFragment = true;
		isALive = true;
	}

	private boolean startMeasureHrInit() {
		// Each start method returns true only when WriteToDevice reports 1 for its measurement.
		int result = WriteToDevice.measureHr(mActivity);
		return result == 1;
	}

	private boolean startMeasureBpInit() {
		int result = WriteToDevice.measureBp(mActivity);
		return result == 1;
	}

	private boolean startMeasureAllInit() {
		int result = WriteToDevice.measurePW(mActivity);
		return result == 1;
	}

	private boolean startMeasureBreathInit() {
		int result = WriteToDevice.measureBr(mActivity);
		return result == 1;
	}

	private boolean startMeasureMFInit() {
		int result = WriteToDevice.measureMF(mActivity);
		return result == 1;
	}

	/**
	 * Opens the detail screen for the tapped row, choosing extras by the row's type in dataType.
	 * On a friend's page the friend sleep figures are first reloaded: groups 0 and 1 both use
	 * sleep index 0, and group n above 0 uses index n-1, e.g. group 2 uses index 1. The positions
	 * are stored in GlobalData so initTreeView can restore them; types not listed below open
	 * nothing, and the method returns false.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
		Log.d("ZABQQ", groupPosition + "groupPosition");
		if (GlobalData.isFriendMainPage) {

			if (groupPosition == 0) {
				compareSleep2(0);
			} else {
				compareSleep2(groupPosition - 1);
			}
		}
		GlobalData.groupPosition = groupPosition;
		GlobalData.childPosition = childPosition;
		
		 if (this.dataType[groupPosition][childPosition].equals("Steps")){
			 // 把当前测量类型注册到Intent中	
			 intent.putExtra("title", "Steps");
			 // 把子项的日期注册到Intent中
			 intent.putExtra("date", this.childrenDate[groupPosition][childPosition]);
			 // 把子项的测量数据注册到Intent中
			 intent.putExtra("data",this.dataCount[groupPosition][childPosition]);
			 // 把点击父项的日期注册到Intent中
			 intent.putExtra("dateday", this.days[groupPosition]);
			
			 startActivity(intent);
			
		 }else if (this.dataType[groupPosition][childPosition].equals("Blood Pressure")){
			 // 把当前测量类型注册到Intent中	
			 intent.putExtra("title", "Blood Pressure");
			 // 把子项的日期注册到Intent中
			 intent.putExtra("date", this.childrenDate[groupPosition][childPosition]);
			 // 把子项的测量数据注册到Intent中
			 intent.putExtra("data",this.dataCount[groupPosition][childPosition]);
			 // 把点击父项的日期注册到Intent中
			 intent.putExtra("dateday", this.days[groupPosition]);
			startActivity(intent);
			
		 }else if (this.dataType[groupPosition][childPosition].equals("ECG")){
			 // 把当前测量类型注册到Intent中	
			 intent.putExtra("title", "ECG");
			 // 把子项的日期注册到Intent中
			 intent.putExtra("date", this.childrenDate[groupPosition][childPosition]);
			 // 把子项的测量数据注册到Intent中
			 intent.putExtra("data",this.dataCount[groupPosition][childPosition]);
			 // 把点击父项的日期注册到Intent中
			 intent.putExtra("dateday", this.days[groupPosition]);
			
			 startActivity(intent);
			
		 }
		 else if (this.dataType[groupPosition][childPosition].equals("Mood")){
			 // 把当前测量类型注册到Intent中	
			 intent.putExtra("title", "Mood");
			 // 把子项的日期注册到Intent中
			 intent.putExtra("date", this.childrenDate[groupPosition][childPosition]);
			 // 把子项的测量数据注册到Intent中
			 intent.putExtra("data",this.dataCount[groupPosition][childPosition]);
			 // 把点击父项的日期注册到Intent中
			 intent.putExtra("dateday", this.days[groupPosition]);
			 startActivity(intent);
		 }
		 
		 else if (this.dataType[groupPosition][childPosition].equals("Sleep")){
			// The user's own Sleep row sends the row date, value and day, while a friend's Sleep
			// row sends the figures set by compareSleep2, plus isFriendData.
			if (!GlobalData.isFriendMainPage) {
					// 把当前测量类型注册到Intent中
					intent.putExtra("title", "Sleep");
					// 把子项的日期注册到Intent中
					intent.putExtra("date", this.childrenDate[groupPosition][childPosition]);
					// 把子项的测量数据注册到Intent中
					intent.putExtra("data", this.dataCount[groupPosition][childPosition]);
					// 把点击父项的日期注册到Intent中
					intent.putExtra("dateday", this.days[groupPosition]);
				} else {
					// 把当前测量类型注册到Intent中
					intent.putExtra("title", "Sleep");
					intent.putExtra("date", mainNewestArrayTime[5]);
					intent.putExtra("isFriendData", GlobalData.isFriendMainPage);
					
					intent.putExtra("sleepDeep", sleepDeepFloat);
					intent.putExtra("sleepLight", sleepLightFloat);
					intent.putExtra("wakeUpTime", wakeUpTimeInt);// 醒的次数
					intent.putExtra("dateday", sleepDataDate);
				}
				 startActivity(intent);
			
		 }
		 else if (this.dataType[groupPosition][childPosition].equals("Fatigue")){
			 // 把当前测量类型注册到Intent中
			 intent.putExtra("title", "Fatigue");
			 // 把子项的日期注册到Intent中
			 intent.putExtra("date", this.childrenDate[groupPosition][childPosition]);
			 // 把子项的测量数据注册到Intent中
			 intent.putExtra("data",this.dataCount[groupPosition][childPosition]);
			 // 把点击父项的日期注册到Intent中
			 intent.putExtra("dateday", this.days[groupPosition]);
			 
			 startActivity(intent);
		 }
		 else if (this.dataType[groupPosition][childPosition].equals("Heart Rate")){
			 // 把当前测量类型注册到Intent中	
			 intent.putExtra("title", "Heart Rate");
			 // 把子项的日期注册到Intent中
			 intent.putExtra("date", this.childrenDate[groupPosition][childPosition]);
			 // 把子项的测量数据注册到Intent中
			 intent.putExtra("data",this.dataCount[groupPosition][childPosition]);
			 // 把点击父项的日期注册到Intent中
			 intent.putExtra("dateday", this.days[groupPosition]);
			
			 startActivity(intent);
		 }
		 else if (this.dataType[groupPosition][childPosition].equals("Breath Rate")){
			 // 把当前测量类型注册到Intent中	
			 intent.putExtra("title", "Breath Rate");
			 // 把子项的日期注册到Intent中
			 intent.putExtra("date", this.childrenDate[groupPosition][childPosition]);
			 // 把子项的测量数据注册到Intent中
			 intent.putExtra("data",this.dataCount[groupPosition][childPosition]);
			 // 把点击父项的日期注册到Intent中
			 intent.putExtra("dateday", this.days[groupPosition]);
			 startActivity(intent);
		}
		return false;
	}

	 @SuppressWarnings("unused")
	private void getEverySingleData(String type1) {
		if(listAlls==null||listAlls.size()==0){
			return;
		}
		listTemp= new ArrayList<>();
		for (int i = 0; i < listAlls.size(); i++) {
			String measuretype = listAlls.get(i).getMeasuretype();
			if (type1==measuretype) {
				MainDataList mMainDataList = new MainDataList();
				String measureData = listAlls.get(i).getMeasureData();
				String measuredate = listAlls.get(i).getMeasuredate();
				mMainDataList.setMeasuredate(measuredate);
				mMainDataList.setMeasureData(measureData);
				mMainDataList.setMeasuretype(type1);
				listTemp.add(mMainDataList);
				
			}
			
			
		}
		
	}

	/**
	 * Returns the localized weekday name for a "yyyy-MM-dd" day. Calendar numbers days 1 (Sunday)
	 * to 7 (Saturday); they are remapped to 1 (Monday) to 7 (Sunday), so Sunday becomes 7 and
	 * Monday 1. An unparseable day falls back to the current time, and a detached fragment gets an
	 * empty string.
	 */
	public String dayForWeek(String pTime) {
		String weekdata = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Calendar c = Calendar.getInstance();
		Date date;
		try {
			date = format.parse(pTime);
		} catch (ParseException e) {
			date = new Date(System.currentTimeMillis());
			e.printStackTrace();
		}
		c.setTime(date);
		int day;
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			day = 7;
		} else {
			day = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		if (getActivity() != null) {
			switch (day) {
			case 1:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_monday);
				break;
			case 2:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_tuesday);
				break;
			case 3:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_wendesday);
				break;
			case 4:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_thursday);
				break;
			case 5:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_friday);
				break;
			case 6:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_saturday);
				break;
			case 7:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_sunday);
				break;
			default:
				break;
			}
		}
		return weekdata;
	}

	/**
	 * Header shortcuts read the newest-value arrays: 1 heart rate, 2 blood pressure, 3 breath
	 * rate, 4 mood, 5 fatigue, 6 sleep, and 7 and 8 steps. Each index reads its own time slot and
	 * value slot, and any other index opens nothing.
	 */
	@Override
	public void goToDetail(int index) {
		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
		switch (index) {
		case 1:
			// 把当前测量类型注册到Intent中
			intent.putExtra("title", "Heart Rate");
			// 把子项的日期注册到Intent中
			intent.putExtra("date", mainNewestArrayTime[1]);
			// 把子项的测量数据注册到Intent中
			intent.putExtra("data", mainNewestArrayListString[2]);
			startActivity(intent);
			break;

		case 2:
			// On the user's own page blood pressure opens only when GlobalData.ENABLE_BP is set; a
			// friend's blood pressure always opens.
			if (!GlobalData.isFriendMainPage) {
				if (GlobalData.ENABLE_BP) {// 是否支持血压
					// 把当前测量类型注册到Intent中
					intent.putExtra("title", "Blood Pressure");

					// 把子项的日期注册到Intent中
					intent.putExtra("date", mainNewestArrayTime[0]);

					// 把子项的测量数据注册到Intent中
					intent.putExtra("data", mainNewestArrayListString[0] + "/" + mainNewestArrayListString[1]);
					startActivity(intent);
				}
			} else {
				// 把当前测量类型注册到Intent中
				intent.putExtra("title", "Blood Pressure");

				// 把子项的日期注册到Intent中
				intent.putExtra("date", mainNewestArrayTime[0]);

				// 把子项的测量数据注册到Intent中
				intent.putExtra("data", mainNewestArrayListString[0] + "/" + mainNewestArrayListString[1]);
				startActivity(intent);
			}

			break;

		case 3:
			// 把当前测量类型注册到Intent中
			intent.putExtra("title", "Breath Rate");
			// 把子项的日期注册到Intent中
			intent.putExtra("date", mainNewestArrayTime[2]);

			// 把子项的测量数据注册到Intent中
			intent.putExtra("data", mainNewestArrayListString[3]);
			startActivity(intent);
			break;
		case 4:
			// 把当前测量类型注册到Intent中
			intent.putExtra("title", "Mood");
			// 把子项的日期注册到Intent中
			intent.putExtra("date", mainNewestArrayTime[3]);

			// 把子项的测量数据注册到Intent中
			intent.putExtra("data", mainNewestArrayListString[4]);
			startActivity(intent);
			break;
		case 5:
			// 把当前测量类型注册到Intent中
			intent.putExtra("title", "Fatigue");
			// 把子项的日期注册到Intent中
			intent.putExtra("date", mainNewestArrayTime[4]);

			// 把子项的测量数据注册到Intent中
			intent.putExtra("data", mainNewestArrayListString[5]);
			startActivity(intent);
			break;
		case 6:
			// 把当前测量类型注册到Intent中
			intent.putExtra("title", "Sleep");
			// 把子项的日期注册到Intent中
			intent.putExtra("date", mainNewestArrayTime[5]);

			intent.putExtra("isFriendData", GlobalData.isFriendMainPage);
			
			intent.putExtra("sleepDeep", sleepDeepFloat);
			intent.putExtra("sleepLight", sleepLightFloat);
			intent.putExtra("wakeUpTime", wakeUpTimeInt);// 醒的次数
			intent.putExtra("dateday", sleepDataDate);
			startActivity(intent);

			break;
		case 7:
			// 把当前测量类型注册到Intent中
			intent.putExtra("title", "Steps");
			// 把子项的日期注册到Intent中
			intent.putExtra("date", mainNewestArrayTime[6]);

			// 把子项的测量数据注册到Intent中
			intent.putExtra("data", mainNewestArrayListString[8]);
			intent.putExtra("isFriendData", true);
			startActivity(intent);
			break;
		case 8:
			// 把当前测量类型注册到Intent中
			intent.putExtra("title", "Steps");

			// 把子项的日期注册到Intent中
			intent.putExtra("date", mainNewestArrayTime[7]);

			// 把子项的测量数据注册到Intent中
			intent.putExtra("data", mainNewestArrayListString[8]);
			intent.putExtra("isFriendData", true);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns to the user's own timeline: clears the friend flag, starts the own-data load, resets
	 * the title and avatar, and asks for the friend list again. When the stored-data marker is 0
	 * the header and timeline are reset to placeholders; the default of 10 means an unset marker
	 * skips this reset.
	 */
	@Override
	public void goToTimeLine() {
		GlobalData.isFriendMainPage = false;
		initMainListData();// 处理自己的数据和ui 刷新
		main_activity_title_pop_name.setText(getActivity().getResources().getString(R.string.main_activity_pop_name));
		main_activity_title_icon.setImageResource(R.drawable.wecare_detail_hours);
		getFriendNameData();
		mesureDate = "--/--";
		if (PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 10) == 0) {
			String[] defayltArrs = { "--", "--", "--", "--", "--", "--", "--", "--", "--", "--" };
			String[] Times = { "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00" };
			mainNewestArrayListString = defayltArrs;
			mainNewestArrayTime = Times;
			showMainDataInit(null, null);
			showMainDataUI();
		}
		
	}
	/**
	 * Refreshes the newest values and shows a single empty day group until friend data arrives
	 * through getFriendDataList.
	 */
	@Override
	public void onClickFriendName() {
		queryMainNewestData();
		showMainDataInit(null, null);
		showMainDataUI();
	}

	/**
	 * Sleep summaries keyed by the date of each session's last row; each value maps
	 * Constant.WEKUP, DEEPSLEEP and LIGHTSLEEP to that session's turn-over count and deep and
	 * light minutes.
	 */
	public static Map<String, Map<String, Long>> sleepDateAllmap = new HashMap<String, Map<String, Long>>();

	/**
	 * Receives the friend chosen in the picker. It switches to friend mode and resets the header
	 * arrays and sleep fields, then either shows an empty page (no rows) or publishes the friend's
	 * lists to GlobalData and runs the same store, strip, query and draw steps as a server load.
	 */
	@Override
	public void getFriendDataList(List<MainDataList> list, List<String> dateList, int position, List<SleepMainNewestDomin> sleepDominList) {
		GlobalData.isFriendMainPage = true;
		listAlls = new ArrayList<MainDataList>();
		datedataFrourList = new ArrayList<String>();
		// 数据 类型 数目
		mesureDate = "--/--";
		mainNewestArrayListString = new String[10];
		mainNewestArrayTime = new String[8];
		for (int i = 0; i < mainNewestArrayListString.length; i++) {
			mainNewestArrayListString[i] = "--";
		}
		for (int i = 0; i < mainNewestArrayTime.length; i++) {
			mainNewestArrayTime[i] = "00/00|00:00";
		}
		
		sleepDeepFloat = 0;
		sleepLightFloat = 0;
		sleepDataDate = null;
		wakeUpTimeInt = 0;
		if (list == null || list.size() == 0) {
			Log.d("sqs", "好友账号上数据为空....");
			setFriendName(position);
			// An empty friend list clears the friend sleep list, so compareSleep2 finds nothing to
			// show.
			GlobalData.mSleepDominList.clear();
			showMainDataInit(null, null);
			showMainDataUI();
			return;
		} else {
			listAlls = list;
			datedataFrourList = (ArrayList<String>) dateList;
			GlobalData.GlobalData_list = listAlls;
			GlobalData.GlobalData_datedata = datedataFrourList;
			GlobalData.mSleepDominList = sleepDominList;
			// GlobalData.USER_ID becomes the friend's id before saveData2DB runs, so the friend's
			// rows replace that friend's stored rows and later queries read them until
			// initMainListData sets the user's own id again.
			long friendId = frendsInfos.get(position).getUserId();
			Log.d("sqs", "好友的用户id friendId = "+friendId);
			GlobalData.USER_ID = (int) friendId;
			saveData2DB();
			convertSleepData();
			queryMainNewestData();
			showMainDataInit(list, datedataFrourList);
			showMainDataUI();
			setFriendName(position);
			return;
		}
	}

	/**
	 * 本类转换好的数据存到listAlls
	 */
	private void convertSleepData() {
		// Removes the raw light, deep and turn-over rows that fall on the shown days, comparing
		// types with the localized resource strings; the index steps back after each removal so
		// the next row is not skipped. On the user's own page blood pressure and ECG rows are also
		// removed when their feature flags are off. The list is then sorted with
		// MainDataListComparator.
		if (listAlls == null || listAlls.size() == 0 || datedataFrourList == null || datedataFrourList.size() == 0) {
			
		} else {
			int i;
			for (i = 0; i < listAlls.size(); i++) {
				MainDataList data = listAlls.get(i);
				if (data.measuredate != null && !"".equals(data.measuredate)
						&&(datedataFrourList.size() > 0 && data.measuredate.substring(0, 10).equals(datedataFrourList.get(0))
								|| (datedataFrourList.size() > 1 && data.measuredate.substring(0, 10).equals(datedataFrourList.get(1)))
								|| (datedataFrourList.size() > 2 && data.measuredate.substring(0, 10).equals(datedataFrourList.get(2)))
								) ) {
					Log.i(TAG, "measureData" + data.measureData);
					Log.v(TAG, "measuretype" + data.measuretype);
					Log.d(TAG, "measuredate" + data.measuredate);
					if (getActivity() != null && data.measuretype.equals(getResources().getString(R.string.str_Measuresleep_light))) {
						listAlls.remove(i);
						i--;
					}
					if (getActivity() != null && data.measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
						listAlls.remove(i);
						i--;
					}
					if (getActivity() != null && data.measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
						listAlls.remove(i);
						i--;
					}
				}
			}
			if (!GlobalData.isFriendMainPage && (!GlobalData.ENABLE_BP || !GlobalData.ENABLE_ECG)) {
				for (i = 0; i < listAlls.size(); i++) {
					MainDataList tempCell = listAlls.get(i);
					if (tempCell.getMeasuretype().equals("Blood Pressure") && !GlobalData.ENABLE_BP) {
						listAlls.remove(i);
						i--;
					}
					if (tempCell.getMeasuretype().equals("ECG") && !GlobalData.ENABLE_ECG) {
						listAlls.remove(i);
						i--;
					}
				}
			}

		}
		if (listAlls.size() > 1) {
			Collections.sort(listAlls, new MainDataListComparator());
		}

	}

	private void getFriendNameData() {
		// Requests the friend list on a worker thread with "20" as the size argument and always
		// posts MYFRIENDDATA, even for a null reply, which the handler then ignores.
		final String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("sqs", "开始主页获取好友信息: id = " + userId);
				String result = HttpUrlRequest.getInstance().ListFollowing(getActivity(), userId, "", "20", "friends/findfollowingbycondition.action");

				Log.i("sqs", "主页获取好友信息" + result);
				Message msg = new Message();
				msg.what = MYFRIENDDATA;
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}).start();

	}

 

	@Override
	public void startRefreshData() {
		// Refresh requests from LoadDataReceiver reload only the user's own page; a friend's page
		// is left as is.
		if (!GlobalData.isFriendMainPage) {
			initMainListData();
		}
	}
	 
	private void setFriendName(int position) {
 
		// The label prefers the friend's remark, then the name, then the no-name text, decoding
		// with MyUtil.unicodeToUtf8. The shown label and the sex code are stored in GlobalData,
		// where initFriendListData reads them back; nothing changes when the friend list is empty.
		if (frendsInfos == null || frendsInfos.size() == 0) {

		} else {
			if (frendsInfos.get(position).getRemarks() != null && !"".equals(frendsInfos.get(position).getRemarks())) {
				main_activity_title_pop_name.setText(MyUtil.unicodeToUtf8(frendsInfos.get(position).getRemarks()));
			} else if (frendsInfos.get(position).getName() != null && !"".equals(frendsInfos.get(position).getName())) {
				main_activity_title_pop_name.setText(MyUtil.unicodeToUtf8(frendsInfos.get(position).getName()));
			} else {
				main_activity_title_pop_name.setText(getActivity().getResources().getString(R.string.no_name));
			}

			if ("1".equals(frendsInfos.get(position).getSex())) {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_man1);
			} else if ("2".equals(frendsInfos.get(position).getSex())) {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_women1);
			} else {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
			}
			GlobalData.FRIEND_NAME = "" + main_activity_title_pop_name.getText();
			GlobalData.FRIEND_SEX = frendsInfos.get(position).getSex();
		}
	}
}
