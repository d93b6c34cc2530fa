/*
 * Drives the home screen. It shows the newest reading of each measurement kind in an eight-row
 * list, tracks Bluetooth connection-status broadcasts, switches between the user's own data and a
 * followed friend's data, and watches for plugins being installed or removed. Loading takes one of
 * three paths. A fresh server fetch is parsed by parseJson20170802 into listAlls and handed to the
 * handler as FIND3DAYDATA_OK; the handler writes it to both local stores and then rebuilds the
 * screen from the database with queryMainNewestData and queryData_NearDays. The other two paths
 * are a token request that leads into that same fetch, or a straight database read when
 * GET_MAIN_DATA_KEY says data was already fetched. Display state is shared through the static
 * arrays mainNewestArrayListString and mainNewestArrayTime, which showMainDataUI hands to a new
 * adapter each time. The handler is created in initListener and has to exist before any background
 * task posts a message to it.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.adpter.IphoneTreeViewAdapter;
import com.braveto.w22.adpter.NewListViewAdapter;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.constant.SleepMainNewestDomin;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.PluGinsDiaLogFragment;
import com.braveto.w22.fragment.detail.DetailSleepFragment;
import com.braveto.w22.fragment.wecare.WeCareAddUserFragment;
import com.braveto.w22.helper.PopWindowHelper;
import com.braveto.w22.http.HttpPostClient;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.service.LoadDataReceiver;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MainDataListComparator;
import com.braveto.w22.utils.MyComparator;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.NetConnectUtil;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.PTest;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.STask;
import com.braveto.w22.utils.Task;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.IphoneTreeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe: main home interface class
 */
public class NewMainContentFramgment extends Fragment implements ExpandableListView.OnChildClickListener,
		IphoneTreeViewAdapter.goToDetailListener, PopWindowHelper.getFriendDataListener,
		LoadDataReceiver.RefreshMainData, AdapterView.OnItemClickListener {
	private static final String TAG = NewMainContentFramgment.class.getSimpleName();

	private Activity mActivity;
	private View view;
	private LayoutInflater mInflater;
	private Fragment newContent;
	private RadioGroup mRadioGroup;
	private ListView listView;
	private IphoneTreeView iphoneTreeView;
	/**
	 * Static so other screens can tell that the sleep detail was opened from this list; it is set
	 * together with clearing MyMesureFragment.fromMyMesureFragment.
	 */
	public static boolean fromNewMainContentFramment = false;
	/**
	 * True from onCreateView/onResume until onDestroy; kept in step with
	 * GlobalData.isMainFragment.
	 */
	public static boolean isMainFragment = false;
	private Timer timer;
	/**
	 * Written on the main thread in onResume and onDestroy, and read by the worker thread in
	 * initMainListData before it posts SHOW3DATY; volatile makes that cross-thread read see the
	 * latest value.
	 */
	private volatile boolean isALive;
	Boolean isFast = false;
	/**
	 * Working list of records. It is replaced by parseJson20170802 and by friend data, and
	 * queryData_NearDays clears and refills it from the database. Several methods expect it to be
	 * non-null.
	 */
	private List<MainDataList> listAlls = null;
	private List<MainDataList> listTemp = null;

	/**
	 * Group headers for the expandable view: one day string per group, built by showMainDataInit.
	 */
	private String[] days = new String[0];
	/**
	 * Per-day child rows built by showMainDataInit. Row k holds the HH:mm times of records whose
	 * day matches days[k].
	 */
	public String[][] children;
	/**
	 * Per-day displayed values, parallel to dataType. Blood pressure values are cut to their first
	 * two slash-separated parts.
	 */
	private String[][] dataCount;
	/**
	 * Per-day measurement type names. onChildClick chooses the detail screen from these.
	 */
	private String[][] dataType;
	/**
	 * Per-day labels in the form weekday, day of month, " / ", HH:mm.
	 */
	public String[][] childrenDate;
	/**
	 * Scratch lists for the first, second and third day. They are rebuilt on each showMainDataInit
	 * call and then copied into the arrays above.
	 */
	private ArrayList<String> childrenone;
	private ArrayList<String> childrentwo;
	private ArrayList<String> childrenthree;
	private ArrayList<String> childrendateone;
	private ArrayList<String> childrendatetwo;
	private ArrayList<String> childrendatethree;
	private ArrayList<String> typeone;
	private ArrayList<String> typetwo;
	private ArrayList<String> typethree;
	private ArrayList<String> dataone;
	private ArrayList<String> datatwo;
	private ArrayList<String> datathree;

	Handler handlerMain;
	/**
	 * Message codes the handler dispatches on. Background tasks send them so that list and view
	 * updates run on the main thread.
	 */
	private static final int FIND3DAYDATA_OK = 31;
	private static final int FIND3DAYDATA_NULL = 47;
	private static final int SHOW3DATY = 63;
	private static final int MYFRIENDDATA = 10001;
	List time = new ArrayList();

	/**
	 * Measure date of the first Sleep record found by showMainDataInit; every reload resets it to
	 * the placeholder.
	 */
	public static String mesureDate = "--/--";

	private ImageView main_activity_title_icon;
	private TextView main_activity_title_pop_name;
	private PopWindowHelper mPopWindowHelper = null;
	private ImageView main_activity_title_add_friend;
	private int vip = 0;
	/**
	 * Followed users whose appstatus is "1", filled by the MYFRIENDDATA branch; the friend picker
	 * and setFriendName index into it by position.
	 */
	private List<FollowingInfo.FollowingFrendsInfo> frendsInfos;
	/**
	 * Created in initListener; every background path reports through it.
	 */
	private MyHandler handler;
	public int number = 0;

	private Map<String, SleepMainNewestDomin> map2 = new HashMap<String, SleepMainNewestDomin>();

	/**
	 * Keyed by a record's full measure date, with inner keys for deep, light and wake-up values.
	 * addSleepToList fills it, dealSpecial reads it, and the FIND3DAYDATA_OK path and
	 * queryData_NearDays clear it.
	 */
	public static Map<String, Map<String, Long>> sleepDateAllmap_obsolete = new HashMap<String, Map<String, Long>>();
	
	/**
	 * Keyed by day (first ten characters of a date). The inner map holds total, deep, light and
	 * turn-over counts for that day. setDateSleepMap rebuilds it and getDateSleepMap exposes it.
	 */
	private static HashMap<String, HashMap<String, Integer>> sleepDateAllmap = new HashMap<String, HashMap<String, Integer>>();

	/**
	 * The thread writing to NewDBHelper; saveNewDataDB starts a new one only when this one is
	 * absent or finished.
	 */
	private Thread netTask;

	int[] countOver;
	/**
	 * Slot layout used throughout: 0 and 1 are the parts of the blood pressure value before and
	 * after the slash, 2 heart rate, 3 breath rate, 4 mood, 5 fatigue, 6 deep sleep, 7 total sleep
	 * as hh:mm, 8 steps, 9 distance.
	 */
	public static String[] mainNewestArrayListString = { "--", "--", "--", "--", "--", "--", "--", "--", "--", "--" };
	/**
	 * Time for each tile as "dd/MM|HH:mm": 0 blood pressure, 1 heart rate, 2 breath rate, 3 mood,
	 * 4 fatigue, 5 sleep, 6 and 7 steps.
	 */
	public static String[] mainNewestArrayTime = { "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
			"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00" };
	/**
	 * Sleep summary passed as extras to the sleep detail screen. compareSleep2 and dealSpecial
	 * fill it on the friend page, and getFriendDataList zeroes it.
	 */
	public float sleepDeepFloat;
	public float sleepLightFloat;
	public String sleepDataDate;
	public long wakeUpTimeInt;

	private ImageView mainButtom_hr_iv;

	private ImageView mainButton_mf_iv;
	private ImageView mainButton_blood_iv;
	private ImageView mainButton_breath_iv;
	private ImageView mainButton_measureAll_iv;

	private static final String GET_MAIN_DATA_KEY = "GET_MAIN_DATA_KEY";

	private DBManager dbManager;
	private TextView tv_show_status;
	private TextView tv_devices_name;
	private RelativeLayout main_fragment_top;
	/**
	 * Plugins recorded earlier, merged with the installed ones by isPlugin. showDelete reads it to
	 * find removals.
	 */
	public static Map<String, AppInfo> PastTimepacknameMap = new HashMap<String, AppInfo>();
	/**
	 * Package keys removed since the last check; showDelete appends to it and never clears it.
	 */
	public static List<String> deletePackName = new ArrayList<String>();
	/**
	 * Currently installed plugins, captured by isPlugin; showDelete depends on it, so isPlugin
	 * must run first.
	 */
	private Map<String, AppInfo> packMap;

	/**
	 * The dialog built with argument 1 is shown for newly installed plugins; the default one is
	 * shown for removed plugins.
	 */
	private PluGinsDiaLogFragment pluInstalledDiaLogFragment = new PluGinsDiaLogFragment(1);
	private PluGinsDiaLogFragment unInstalledDiaLogFragment = new PluGinsDiaLogFragment();

	/**
	 * Registers the status receiver before returning the view, and posts the remaining setup to
	 * run after onCreateView returns. Inside that post the order matters: initListener creates the
	 * handler that getFriendNameData's task reports to, and initlistview binds listView and
	 * mInflater before initMainListData can trigger showMainDataUI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		PTest pTest = new PTest();
		isMainFragment = true;
		handlerMain = new Handler();
		view = inflater.inflate(R.layout.new_maincontent1, container, false);
		((MainActivity) getActivity()).initSlidingMenu();

		// initView must come before registerReceiver because the receiver writes to
		// tv_show_status.
		initView(view);
		// Registered on MainActivity.mActivity, which is also what mActivity points to in
		// onDestroy, so the unregister there targets the same context.
		MainActivity.mActivity.registerReceiver(Receiver, makeGattUpdateIntentFilter());
		mActivity = MainActivity.mActivity;
		dbManager = new DBManager(mActivity);

		GlobalData.isMainFragment = true;
		GlobalData.isMain = true;
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				initListener();
				getFriendNameData();
				initlistview(view);
				initMainListData();
				MyApplication.getInstance().updateNotification();
				LoggingManager.getInstance().log("NewMainConentFragment");
			}
		});
		GlobalData.isFriendMainPage = false;
		pTest.end("NewMainContentFragment onCreateView ");
		
		return view;
	}

	/**
	 * Runs on the "Refresh" broadcast: reloads data, then redraws with whatever the static arrays
	 * hold right now. An asynchronous load redraws again when it finishes.
	 */
	private void initData() {
		initMainListData();
		showMainDataUI();
	}

	// Callback function when device name changes
	private void updateDeviceName(String devicesName) {
		// Two name spellings and a third name all get the same title; any other non-null name gets
		// the alternate title. A null name would throw on equals, so callers must pass a string.
		Log.d("ZABQQ", "devicesName" + devicesName);
		if (devicesName.equals("HelolX") || devicesName.equals("HeloLX")) {
			tv_devices_name.setText("HELO LX");
		} else if(devicesName.equals("HeloHL02")){
			tv_devices_name.setText("HELO LX");
		}else {
			tv_devices_name.setText("Helo Classic");
		}

		tv_devices_name.setTextColor(Color.WHITE);
		tv_devices_name.setTextSize(18f);

	}

	/**
	 * Describe: show Breath/blood pressure day or Call-centric icon
	 */
	public void showBloodAndBreathIsVisible() {
		// The second check overrides the first. If both the blood-pressure and the HC packages are
		// installed, measure-all, blood and heart rate show while mood/fatigue and breath hide. If
		// neither is installed, breath and mood/fatigue show while blood and measure-all hide.
		Map<String, AppInfo> packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());

		if (packMap.containsKey(GlobalData.PACKNAMEBP)) {
			mainButton_blood_iv.setVisibility(View.VISIBLE);
			mainButton_breath_iv.setVisibility(View.GONE);
		} else {
			mainButton_breath_iv.setVisibility(View.VISIBLE);
			mainButton_blood_iv.setVisibility(View.GONE);
		}

		if(packMap.containsKey(GlobalData.PACKNAMEHC)){
			mainButton_measureAll_iv.setVisibility(View.VISIBLE);
			mainButton_blood_iv.setVisibility(View.VISIBLE);
			mainButtom_hr_iv.setVisibility(View.VISIBLE);
			mainButton_mf_iv.setVisibility(View.GONE);
			mainButton_breath_iv.setVisibility(View.GONE);
		} else {
			mainButton_mf_iv.setVisibility(View.VISIBLE);
			mainButton_measureAll_iv.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the initial status text with priority connected, then scanning, then connecting; with
	 * no flag set it keeps the layout's default text, unlike initBleStatus.
	 */
	private void initView(View view) {
		tv_show_status = (TextView) view.findViewById(R.id.main_activity_second_title_helo_conn);
		if(GlobalData.status_Connected) {
			tv_show_status.setText(getString(R.string.ble_connect_status_connected));
		} else if(GlobalData.status_Scanning) {
			tv_show_status.setText(getString(R.string.ble_connect_status_search));
		} else if(GlobalData.status_Connecting) {
			tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
		}

		tv_devices_name = (TextView) view.findViewById(R.id.tv_title_devices_name);
		tv_devices_name.setTypeface(MyApplication.sLight);
		main_activity_title_pop_name = (TextView) view.findViewById(R.id.main_activity_title_pop_name);
		main_activity_title_add_friend = (ImageView) view.findViewById(R.id.main_activity_title_add_friend);
		main_activity_title_pop_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 选择好友的spinner
				// The picker is built from frendsInfos, which stays null until the MYFRIENDDATA
				// reply arrives. This fragment is set as listener after the pop window exists.
				if (NetConnectUtil.isNetworkAvailable(getActivity())) {
					mPopWindowHelper = new PopWindowHelper(frendsInfos, getActivity());
					if (getActivity() != null)
						mPopWindowHelper.createPopWindow(getActivity(), v);
					mPopWindowHelper.setFriendDataListListener(NewMainContentFramgment.this);
				} else {
					UIToastUtil.setToast(getActivity(), getString(R.string.net_work_error_));
				}
			}
		});
		main_activity_title_add_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 添加好友
				// Clearing isMain and setting isMysetting before switching content marks that the
				// home page is being left for the add-friend screen.
				GlobalData.isMain = false;
				MainActivity.isMysetting = true;
				((MainActivity) mActivity).switchConent(new WeCareAddUserFragment(), false);
			}
		});
		// Stays disabled until the MYFRIENDDATA branch works out whether another friend may be
		// added.
		main_activity_title_add_friend.setEnabled(false);

		main_activity_title_icon = (ImageView) view.findViewById(R.id.main_activity_title_icon);
		// The bottom heart-rate button: the 40-second check of MainButtomHr.
		mainButtom_hr_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_hrv);
		mainButtom_hr_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MainButtomHr.class));
			}
		});
		// Registers this fragment as the refresh callback so offline data arrival reaches
		// startRefreshData.
		LoadDataReceiver mLoadDataReceiver = new LoadDataReceiver();
		mLoadDataReceiver.setOnRefreshMainDataListener(this);

		LinearLayout main_tips_icon = (LinearLayout) view.findViewById(R.id.main_tips_icon);
		main_tips_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store page in the external browser with ACTION_VIEW.
				Uri uri = Uri.parse("http://www.store.example");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				getActivity().startActivity(it);
			}
		});

	}

	/**
	 * All network and database results come back here on the main thread. OK saves and rebuilds,
	 * SHOW3DATY publishes and redraws, MYFRIENDDATA updates the friend list and the add button,
	 * and NULL marks that the next load must go to the server again.
	 */
	private void initListener() {

		handler = new MyHandler(mActivity) {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case FIND3DAYDATA_OK:
					// The OK branch resets the display to placeholders, stores listAlls, and sets
					// GET_MAIN_DATA_KEY to 1 so the next initMainListData reads the local database
					// instead of the server. A null listAlls only logs.
					sleepDateAllmap_obsolete.clear();
					if (listAlls != null) {
						PrefUtils.setInt(mActivity, GET_MAIN_DATA_KEY, 1);
						mesureDate = "--/--";

						// Fresh arrays of 10 and 8 slots matching the slot layout, so no values
						// from an earlier user or friend survive into the rebuild.
						mainNewestArrayListString = new String[10];
						mainNewestArrayTime = new String[8];

						for (int i = 0; i < mainNewestArrayListString.length; i++) {
							mainNewestArrayListString[i] = "--";
						}
						for (int i = 0; i < mainNewestArrayTime.length; i++) {
							mainNewestArrayTime[i] = "00/00|00:00";
						}

						// saveNewDataDB copies listAlls here on the main thread, before
						// queryData_NearDays clears it in the background task. saveData2DB then
						// writes the same records in place, reversed on the own page.
						saveNewDataDB(listAlls);
						saveData2DB();

						isFlage = true;
						// The database queries run off the main thread; showMainDataUI in
						// onPostExecute runs after both queries have rewritten the arrays.
						Task task = new Task() {
							@Override
							protected Void doInBackground(Void... params) {
								queryMainNewestData();
								try {
									queryData_NearDays();
								} catch (ParseException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void aVoid) {
								super.onPostExecute(aVoid);
								showMainDataUI();
							}
						};
						AsyncTaskHelper.execute(task);
					} else {
						LoggingManager.getInstance().log("No data in main data!");
					}
					break;
				case SHOW3DATY:
					// Publishes the rebuilt list and days so initFriendListData can restore them
					// later.
					GlobalData.GlobalData_list = listAlls;
					GlobalData.GlobalData_datedata = datedataFrourList;
					showMainDataUI();
					break;
				case MYFRIENDDATA:
					// A null result means the request produced nothing; the branch returns without
					// changing the friend list or the add button.
					String result = (String) msg.obj;
					// 处理界面显示
					if (result == null) {
						if (getActivity() != null) {
						}
						return;
					}
					try {
						JSONObject obj = new JSONObject(result);
						int statusCode = obj.getInt("statusCode");
						if (statusCode == 1) {
							FollowingInfo followingInfo = JsonUtil.parseOneDay(result, FollowingInfo.class);

							List<FollowingInfo.FollowingFrendsInfo> frendsInfosTemp = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
							frendsInfos = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
							frendsInfosTemp = followingInfo.getInfo();
							if (frendsInfosTemp != null && frendsInfosTemp.size() != 0) {
								Log.v("sqs", "frendsInfosTemp长度frendsInfosTemp = " + frendsInfosTemp.size());
								for (int i = 0; i < frendsInfosTemp.size(); i++) {
									// Only followed users with appstatus "1" are kept for the
									// picker.
									if (("1".equals(frendsInfosTemp.get(i).getAppstatus()))) {
										frendsInfos.add(frendsInfosTemp.get(i));
									}
								}

								Log.v("sqs", "frendsInfos长度frendsInfos = " + frendsInfos.size());
								if (frendsInfos != null && frendsInfos.size() != 0) {
								}
							}
							// Add friend: without VIP only while nobody is followed, with VIP below 20.
							int wecarePeople = frendsInfos.size() != 0 ? frendsInfos.size() : (frendsInfosTemp == null ? 0 : frendsInfosTemp.size());
							vip = PrefUtils.getInt(mActivity, "VIP_HELO_WORLD_ACCOUNT", 0);
							boolean canAdd = vip == 0 ? wecarePeople == 0 : wecarePeople < 20;
							main_activity_title_add_friend.setEnabled(canAdd);
							main_activity_title_add_friend.setImageResource(canAdd ? R.drawable.icon_add_friend_main_newest : R.drawable.icon_add_friend_main_newest_touming);
						} else {
							Log.i("sqs", "wecare following------>status !=1, status: " + obj.getInt("statusCode"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case FIND3DAYDATA_NULL:
					// Storing 0 makes the next initMainListData fetch from the server instead of
					// using local data.
					PrefUtils.setInt(mActivity, GET_MAIN_DATA_KEY, 0);
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Refreshes the device title and connection text every time the fragment becomes visible,
	 * because broadcasts sent while it was stopped may have been missed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		updateDeviceName(GlobalData.GET_BLE_NAME);
		initBleStatus();
	}

	/**
	 * Same priority as initView, except that the connecting state leaves the current text alone
	 * and no flag at all shows the Bluetooth-off text.
	 */
	private void initBleStatus() {
		if(GlobalData.status_Connected) {
			tv_show_status.setText(getString(R.string.ble_connect_status_connected));
		} else if(GlobalData.status_Scanning) {
			tv_show_status.setText(getString(R.string.ble_connect_status_search));
		} else if(GlobalData.status_Connecting) {

		} else {
			tv_show_status.setText(getString(R.string.ble_connect_status_ble_off));
		}
}

	/**
	 * Only for a logged-in user (non-empty id) while the friend page is active. It restores the
	 * friend's name and icon from GlobalData and redraws from the list and days SHOW3DATY or
	 * getFriendDataList published earlier.
	 */
	private void initFriendListData() {
		String userAllInfo = PrefUtils.getString(mActivity, "User_All_Info", "");
		if (!"".equals(userAllInfo)) {
			Log.i(TAG, "userAllInfo = " + userAllInfo);
		}
		String userIdStr = PrefUtils.getString(mActivity, "User_Info_UserId", "");
		Log.i("ZAB", "userIdStr = " + userIdStr);
		if (!"".equals(userIdStr)) {
			if (GlobalData.isFriendMainPage) {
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
	}

	/**
	 * <p>Title: initMainListData</p>
	 * <p>Description:The initialization of the homepage display data is explained here * */
	public void initMainListData() {

		// Picks the load path. No cached token: request one from addUser.do, then fetch from the
		// server. Token present and GET_MAIN_DATA_KEY 0: fetch from the server. Otherwise rebuild
		// from the local database. A non-numeric user id makes parseInt throw, and the outer catch
		// then skips every path.
		Log.i("sqs", "进入加载mytimeline的数据...");
		try {
			String userAllInfo = PrefUtils.getString(mActivity, "User_All_Info", "");
			if (!"".equals(userAllInfo)) {
				Log.i(TAG, "userAllInfo = " + userAllInfo);
			}
			String userIdStr = PrefUtils.getString(mActivity, "User_Info_UserId", "");
			Log.i("ZAB", "userIdStr = " + userIdStr);
			if (!"".equals(userIdStr)) {
				// (1)获取idStr
				GlobalData.USER_ID = Integer.parseInt(userIdStr);
				Integer.parseInt(userIdStr);
				// (2）获取本地缓存的userin
				String token_userInfo = PrefUtils.getString(mActivity, "login_token_userInfo", "");

				final String email = PrefUtils.getString(mActivity, "User_Info_Email", "");
				final String userNameStr = PrefUtils.getString(mActivity, "User_Info_UserName", "");
				final String userPassStr = PrefUtils.getString(mActivity, "User_Info_Pass", "");
				final String sexStr = PrefUtils.getString(mActivity, "User_Info_Sex", "");
				final String userTelStr = PrefUtils.getString(mActivity, "User_Info_Tel", "");

				// (3）比对token
				if ("".equals(token_userInfo)) { // ....................token不存在，去请求token。。。。。。。。。。。。。。。。
					Log.i("sqs", "token 不存在，去获取token");
					final String userIdStr1 = PrefUtils.getString(mActivity, "User_Info_UserId_Helo", "");
					Task task = new Task() {
						@Override
						protected Void doInBackground(Void... params) {
							// Sends the cached profile values to get a token. The token is stored
							// only when statusCode is 1; otherwise nothing more happens.
							String result = HttpPostClient.postRequest1(HttpUrlRequest.getInstance().getUriWrite("addUser.do"),
									HttpUrlRequest.getInstance().giveUserDataToServerParams(email, userNameStr, userPassStr, userTelStr, userIdStr1, sexStr));
							if (!TextUtils.isEmpty(result)) {
								Log.i("sqs", "获取token不为空");
								// parse JSON, get token
								JSONObject jb = JSONHelper.json(result);
								int statusCode = JSONHelper.getInt(jb, "statusCode");
								if (1 == statusCode) {
									final String token = JSONHelper.getString(jb, "token");
									PrefUtils.setString(mActivity, "login_token_userInfo", token);
									// .....................................token存在就加载mytimeline数据...........................
									handlerMain.post(new Runnable() {
										@Override public void run() {
											getServerMainData20170802(userIdStr);
										}
									});
								}
							} else {
								Log.i("sqs", "获取token为空");
							}
							return null;
						}
					};
					AsyncTaskHelper.execute(task);
				} else {
					Log.i("sqs", "获取到token: 缓存的主页数据 初始化主界面缓存数据");

					// The key is 1 after a successful fetch and 0 after an empty reply; 0 is also
					// the default when it was never written.
					int key = PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 0);
					if (key == 0) {
						getServerMainData20170802(userIdStr);
					} else { // use local data
						mesureDate = "--/--";

						listAlls = new ArrayList<MainDataList>();
						datedataFrourList = new ArrayList<String>();

						mainNewestArrayListString = new String[10];
						mainNewestArrayTime = new String[8];

						for (int i = 0; i < mainNewestArrayListString.length; i++) {
							mainNewestArrayListString[i] = "--";
						}
						for (int i = 0; i < mainNewestArrayTime.length; i++) {
							mainNewestArrayTime[i] = "00/00|00:00";
						}
						// Local path: queries run on a plain thread. SHOW3DATY is posted only
						// while isALive is true, so nothing is posted after onDestroy.
						new Thread(new Runnable() {
							@Override
							public void run() {
								queryMainNewestData();
								try {
									queryData_NearDays();
								} catch (ParseException e) {
									e.printStackTrace();
								}
								if (isALive) {
									handler.sendEmptyMessage(SHOW3DATY);
								}
							}
						}).start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Describe: Init ListView
	 */
	private void initlistview(View view) {
		// mInflater must be set before showMainDataUI builds the adapter.
		mInflater = LayoutInflater.from(mActivity);
		listView = (ListView) view.findViewById(R.id.main_lv);
		showMainDataUI();
	}

	/**
	 * Describe: show data
	 */
	private void showMainDataUI() {
		// Builds a new adapter on each call with whatever arrays the static fields hold now,
		// because several paths replace those arrays instead of filling them. The last argument
		// gives eight rows.
		NewListViewAdapter zabViewAdapter = new NewListViewAdapter(getActivity(), mInflater, mainNewestArrayListString, mainNewestArrayTime, 8);
		listView.setAdapter(zabViewAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Day strings for the groups. After queryData_NearDays it holds at most three yyyy-MM-dd
	 * values ordered as MyComparator sorts; after parseJson20170802 it holds 11-character day
	 * prefixes in set order.
	 */
	private ArrayList<String> datedataFrourList;

	/**
	 * Groups list records under up to three days by comparing the first ten characters of each
	 * record's date with days[0..2]. Child times are characters 11-16 (HH:mm), labels combine the
	 * weekday with characters 8-10. Rows are filled only for one, two or three days. Empty or null
	 * input gives a single group for the current time with no children.
	 */
	private void showMainDataInit(List<MainDataList> list, ArrayList<String> datedata) {
		int i;
		if (datedata != null && list != null && datedata.size() != 0 && list.size() != 0) {
			for (i = 0; i < list.size(); i++) {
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

			for (i = 0; i < datedata.size(); i++) {
				days[i] = datedata.get(i);
			}
			Log.d("ZAB", "days:" + datedata.toString());

			for (i = 0; i < list.size(); i++) {
				String measureDate = list.get(i).getMeasuredate();
				// The guards come before each day's comparison, so a record with an empty date or
				// a day index past days.length skips the remaining days.
				if (measureDate == null || "".equals(measureDate) || days.length <= 0) continue;
				if (measureDate.substring(0, 10).equals(days[0].substring(0, 10))) {
				/* Deposit measured data of the matching day into the collection. */
					if (list.get(i).getMeasuretype().equals("Blood Pressure")) {

						Log.i(TAG, "list.get(i).getMeasureData()-->" + list.get(i).getMeasuretype());
						Log.v(TAG, "list.get(i).getMeasureData()-->" + list.get(i).getMeasuredate());
						// Keeps only the first two slash-separated parts of a blood pressure
						// value; a value with no slash would throw on split[1].
						String[] split = list.get(i).getMeasureData().split("/");
						dataone.add(split[0] + "/" + split[1]);
					} else {
						dataone.add(list.get(i).getMeasureData());
					}
					childrendateone.add(dayForWeek((list.get(i).getMeasuredate().substring(0, 10))) + " "
							+ list.get(i).getMeasuredate().substring(8, 10) + " / "
							+ list.get(i).getMeasuredate().substring(11, 16));

					if (list.get(i).getMeasuretype().equals("Sleep")) {
						// A Sleep record whose data is the literal "null" gets no child time
						// entry, though it still gets a value, label and type.
						if (!"null".equals(list.get(i).getMeasureData())) {
							childrenone.add(list.get(i).getMeasuredate().substring(11, 16));
						}
					} else {
						childrenone.add(list.get(i).getMeasuredate().substring(11, 16));
					}

					typeone.add(list.get(i).getMeasuretype());
				}

				if (measureDate == null || "".equals(measureDate) || days.length <= 1) continue;
				if (measureDate.substring(0, 10).equals(days[1].substring(0, 10))) {
					if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
						Log.d(TAG, "本地存有近两天测量数据 = " + list.get(i).getMeasureData());
						String[] split = list.get(i).getMeasureData().split("/");
						datatwo.add(split[0] + "/" + split[1]);
					} else {
						datatwo.add(list.get(i).getMeasureData());
					}
					childrendatetwo.add(dayForWeek((list.get(i).getMeasuredate().substring(0, 10))) + " "
							+ list.get(i).getMeasuredate().substring(8, 10) + " / "
							+ list.get(i).getMeasuredate().substring(11, 16));

					if (list.get(i).getMeasuretype().equals("Sleep")) {
						if (!"null".equals(list.get(i).getMeasureData())) {
							childrentwo.add(list.get(i).getMeasuredate().substring(11, 16));
						}
					} else {
						childrentwo.add(list.get(i).getMeasuredate().substring(11, 16));
					}

					typetwo.add(list.get(i).getMeasuretype());
				}

				if (measureDate == null || "".equals(measureDate) || days.length <= 2) continue;
				if (list.get(i).getMeasuredate().substring(0, 10).equals(days[2].substring(0, 10))) {
					if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
						String[] split = list.get(i).getMeasureData().split("/");
						datathree.add(split[0] + "/" + split[1]);
					} else {
						datathree.add(list.get(i).getMeasureData());
					}

					childrendatethree.add(dayForWeek((list.get(i).getMeasuredate().substring(0, 10))) + " "
							+ list.get(i).getMeasuredate().substring(8, 10) + " / "
							+ list.get(i).getMeasuredate().substring(11, 16));

					if (list.get(i).getMeasuretype().equals("Sleep")) {
						if (!"null".equals(list.get(i).getMeasureData())) {
							childrenthree.add(list.get(i).getMeasuredate().substring(11, 16));
						}
					} else {
						childrenthree.add(list.get(i).getMeasuredate().substring(11, 16));
					}
					typethree.add(list.get(i).getMeasuretype());
				}
			}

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
		} else {
			Log.i(TAG, "没有缓存的数据");

			// No-data fallback: one group dated now in yyyy-MM-dd HH:mm:ss, with empty rows.
			// childrenDate is not rebuilt here.
			days = new String[1];
			children = new String[1][0];
			dataCount = new String[1][0];
			dataType = new String[1][0];
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			days[0] = df.format(new Date());

		}

	}

	/**
	 * Maps list rows to slots: 0 heart rate, 1 breath, 2 mood, 3 fatigue, 4 sleep, 5 and 6 steps,
	 * 7 blood pressure. On the own page, row 7 opens only when GlobalData.ENABLE_BP is set; on the
	 * friend page it always opens.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
		switch (arg2) {
			case 0:
				intent.putExtra("title", "Heart Rate");
				intent.putExtra("date", mainNewestArrayTime[1]);
				intent.putExtra("data", mainNewestArrayListString[2]);
				startActivity(intent);
				break;
			case 1:
				intent.putExtra("title", "Breath Rate");
				intent.putExtra("date", mainNewestArrayTime[2]);
				intent.putExtra("data", mainNewestArrayListString[3]);
				startActivity(intent);
				break;

			case 2:
				intent.putExtra("title", "Mood");
				intent.putExtra("date", mainNewestArrayTime[3]);
				intent.putExtra("data", mainNewestArrayListString[4]);
				startActivity(intent);
				break;

			case 3:
				intent.putExtra("title", "Fatigue");
				intent.putExtra("date", mainNewestArrayTime[4]);
				intent.putExtra("data", mainNewestArrayListString[5]);
				startActivity(intent);
				break;

			case 4:
				intent.putExtra("title", "Sleep");
				intent.putExtra("date", mainNewestArrayTime[5]);
				intent.putExtra("isFriendData", GlobalData.isFriendMainPage);
				intent.putExtra("sleepDeep", sleepDeepFloat);
				intent.putExtra("sleepLight", sleepLightFloat);
				intent.putExtra("wakeUpTime", wakeUpTimeInt);
				intent.putExtra("dateday", sleepDataDate);
				Log.d("sleep", "onItemClick: " + wakeUpTimeInt);
				// Set before starting the sleep detail so that screen can tell which list opened
				// it.
				fromNewMainContentFramment = true;
				MyMesureFragment.fromMyMesureFragment = false;
				startActivity(intent);
				break;
			case 5:
				intent.putExtra("title", "Steps");
				intent.putExtra("date", mainNewestArrayTime[6]);
				intent.putExtra("data", mainNewestArrayListString[8]);
				intent.putExtra("isFriendData", true);
				startActivity(intent);
				break;
			case 6:
				intent.putExtra("title", "Steps");
				intent.putExtra("date", mainNewestArrayTime[7]);
				intent.putExtra("data", mainNewestArrayListString[8]);
				intent.putExtra("isFriendData", true);
				startActivity(intent);

				break;
			case 7:
				if(!GlobalData.isFriendMainPage) {
					if(GlobalData.ENABLE_BP) {
						intent.putExtra("title", "Blood Pressure");
						intent.putExtra("date", mainNewestArrayTime[0]);
						intent.putExtra("data", mainNewestArrayListString[0] + "/" + mainNewestArrayListString[1]);
						startActivity(intent);
					}
				} else {
					intent.putExtra("title", "Blood Pressure");
					intent.putExtra("date", mainNewestArrayTime[0]);
					intent.putExtra("data", mainNewestArrayListString[0] + "/" + mainNewestArrayListString[1]);
					startActivity(intent);
				}
				break;

		}
	}

	/**
	 * Splits seconds into zero-padded h:m:s. Example: 3725 gives hour 1, min 2, sec 5, so
	 * "01:02:05". Hours of 100 or more print all their digits.
	 */
	private String turnSecLong2Str(long sec) {
		int hour = (int) (sec / 3600);
		int min = (int) ((sec - hour * 3600) / 60);
		int second = (int) (sec - hour * 3600 - min * 60);
		String hourStr = hour >= 10 ? String.valueOf(hour) : "0" + hour;
		String minStr = min >= 10 ? String.valueOf(min) : "0" + min;
		String result = hourStr + ":" + minStr + ":" + (second >= 10 ? String.valueOf(second) : ("0" + second));
		return result;
	}

	/**
	 * Needs statusCode 1. Otherwise it returns without replacing listAlls or the day list. A
	 * missing array throws JSONException, which is logged, and parsing stops with whatever was
	 * collected so far.
	 */
	private void parseJson20170802(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int statusCode = jsonObject.getInt("statusCode");
			if (1 != statusCode) { // no data and no way, exit

				LoggingManager.getInstance().log("Exception statusCode = " + statusCode + " in 3 days data fetch, no data!" );
				return;
			}
			// get all data list
			String[] listNames = { "hrList", "bpList", "stepsList", "fatigueList", "moodList", "breathList" , "ecgList" };
			// Parallel to listNames: index i names the type given to every record in array
			// listNames[i].
			String[] listTypes = { "Heart Rate", "Blood Pressure", "Steps", "Fatigue", "Mood", "Breath Rate" , "ECG" };
			String date;
			HashSet<String> dates = new HashSet<String>();
			// handling normal measurement data here
			listAlls = new ArrayList<MainDataList>();
			for (int i = 0; i < listNames.length; ++i) {
				JSONArray list = jsonObject.getJSONArray(listNames[i]);
				for (int j = 0; j < list.length(); ++j) {
					JSONObject measure = list.getJSONObject(j);

					// Server timestamps are seconds; multiplying by 1000 gives the milliseconds
					// stamp2String takes. The first 11 characters, the day plus the following
					// space, are collected as distinct days.
					String measureTimeStr = TimeUtils.stamp2String(measure.getLong("measureTimestamp") * 1000);
					date = measureTimeStr.substring(0, 11);
					dates.add(date);
					String data = measure.getString("measureData");

					MainDataList md = new MainDataList();
					md.setMeasureData(data);
					md.setMeasuredate(measureTimeStr);
					md.setMeasuretype(listTypes[i]);
					listAlls.add(md);
				}
			}
			datedataFrourList = new ArrayList<String>(dates);
			// handling sleep data here

			JSONArray list = jsonObject.getJSONArray("sleepList");
			HashMap<String, long[]> hm = new HashMap<String, long[]>();
			for (int j = 0; j < list.length(); ++j) {
				JSONObject measure = list.getJSONObject(j);
				// datetime, deep, light, wake up
				long datetime = measure.getLong("measureTimestamp");
				String deepStr = measure.getString("deepSleepTime");
				String[] deepArray = deepStr.split(":");
				// Converts "H:M:S" to seconds. Example: "01:30:00" gives 5400. A value with fewer
				// than three parts throws.
				int deep = Integer.parseInt(deepArray[0])*60*60;
				deep += Integer.parseInt(deepArray[1])*60;
				deep += Integer.parseInt(deepArray[2]);
				String lightStr = measure.getString("lightSleepTime");
				String[] lightArray = lightStr.split(":");
				int light = Integer.parseInt(lightArray[0])*60*60;
				light += Integer.parseInt(lightArray[1])*60;
				light += Integer.parseInt(lightArray[2]);

				int wakeups = measure.getInt("wakeupTimes");
				String measureTimeStr = TimeUtils.stamp2String(datetime * 1000L);
				String date2 = measureTimeStr.substring(0, 10);
				long[] orig = hm.get(date2);
				if (orig == null) {
					long[] data = { datetime, deep, light, wakeups };
					hm.put(date2, data);
				} else {
					// combine these two
					deep = (int)(deep+orig[1]);
					light = (int)(light+orig[2]);
					wakeups = (int)(wakeups+orig[3]);
					long[] data = { datetime, deep, light, wakeups };
					hm.put(date2, data);
				}
			}
			// now initiate list with the sleep entries of each day
			String[] sleepDates = hm.keySet().toArray(new String[0]);
			for (int i = 0; i < sleepDates.length; ++i ) {
				long[] data = hm.get(sleepDates[i]);
				MainDataList md = new MainDataList();
				// deep sleep
				String duration = turnSecLong2Str(data[1]);
				md.setMeasureData(duration);
				String datetimeStr = TimeUtils.stamp2String(data[0]*1000L);
				md.setMeasuredate(datetimeStr);

				md.setMeasuretype("SLEEP DEEP");
				listAlls.add(md);
				// light sleep
				MainDataList md1 = new MainDataList();
				duration = turnSecLong2Str(data[2]);
				md1.setMeasureData(duration);
				md1.setMeasuretype("SLEEP LIGHT");
				md1.setMeasuredate(datetimeStr);
				listAlls.add(md1);
				// wake up
				MainDataList md2 = new MainDataList();
				md2.setMeasureData(String.valueOf(data[3]));
				md2.setMeasuretype("TURN OVER");
				md2.setMeasuredate(datetimeStr);
				listAlls.add(md2);
			}
		} catch (JSONException e) {
			LoggingManager.getInstance().log("Parse Json Exception in 3 days data fetch!");
			LoggingManager.getInstance().log(e);
		}
	}

	/**
	 * Get data directly from the server.
	 * 
	 * @param userId
	 */
	private void getServerMainData20170802(final String userId) {

		// Runs the blocking HTTP request inside a Task so the main thread is not held up.
		Task task = new Task() {
			@Override
			protected Void doInBackground(Void... params) {
				getServerMainData20170802_inNewThread(userId);
				return null;
			}
		};
		AsyncTaskHelper.execute(task);

	}

	/**
	 * Sends the zone offset with DST savings added, both in milliseconds from TimeZone. Example:
	 * raw +1 h with 1 h DST sends 7200000 and 3600000. getDSTSavings returns the zone's saving
	 * amount whether or not DST is in effect now.
	 */
	private void getServerMainData20170802_inNewThread(final String userId) {
		long time_zone = 0;
		long time_dst = 0;
		long time = 0;
		TimeZone timeZone = TimeZone.getDefault();
		// time zone:
		time_zone = timeZone.getRawOffset();
		// DST
		time_dst = timeZone.getDSTSavings();
		time = time_zone + time_dst;

        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("time_zone", String.valueOf(time));
        map.put("time_dst", String.valueOf(time_dst));

        String json = HttpPostClient.postRequest1(HttpUrlRequest.getInstance().getUriReadWeCare("user/findMeasureDataByUserIdAndTimestamp.action").toString(), map);
		Log.d("sleep", "主页数据" + json);
		// An empty or null reply only resets GET_MAIN_DATA_KEY. Any other reply sends OK even when
		// parsing stopped early, and the handler's null check on listAlls is the only guard there.
		if (json == null || json.equals("")) {
			handler.sendEmptyMessage(FIND3DAYDATA_NULL);
		} else {
			parseJson20170802(json);
			handler.sendEmptyMessage(FIND3DAYDATA_OK);
		}
	}

	/**
	 * Opens the detail screen for the tapped child, choosing it from dataType. On the friend page,
	 * sleep values first come from GlobalData.mSleepDominList: groups 0 and 1 both use entry 0,
	 * group g from 2 up uses entry g-1. Returns false.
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
		// Saved globally so the detail screen can locate the tapped row.
		GlobalData.groupPosition = groupPosition;
		GlobalData.childPosition = childPosition;

		if (dataType[groupPosition][childPosition].equals("Steps")) {
			intent.putExtra("title", "Steps");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Blood Pressure")) {
			intent.putExtra("title", "Blood Pressure");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} 
		else if (dataType[groupPosition][childPosition].equals("ECG")) {
			intent.putExtra("title", "ECG");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} 
		else if (dataType[groupPosition][childPosition].equals("Mood")) {
			intent.putExtra("title", "Mood");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Sleep")) {
			if (!GlobalData.isFriendMainPage) {
				intent.putExtra("title", "Sleep");
				intent.putExtra("date", childrenDate[groupPosition][childPosition]);
				intent.putExtra("data", dataCount[groupPosition][childPosition]);
				Log.e("info", "回调---》" + dataCount[groupPosition][childPosition]);

				intent.putExtra("dateday", days[groupPosition]);
			} else {
				// On the friend page, sleep opens with the summary fields that compareSleep2 just
				// filled instead of the row's own value.
				intent.putExtra("title", "Sleep");
				intent.putExtra("date", mainNewestArrayTime[5]);
				intent.putExtra("dateday", sleepDataDate);
				intent.putExtra("isFriendData", GlobalData.isFriendMainPage);
				intent.putExtra("sleepDeep", sleepDeepFloat);
				intent.putExtra("sleepLight", sleepLightFloat);
				intent.putExtra("wakeUpTime", wakeUpTimeInt);

			}

			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Fatigue")) {
			intent.putExtra("title", "Fatigue");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Heart Rate")) {
			intent.putExtra("title", "Heart Rate");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Breath Rate")) {
			intent.putExtra("title", "Breath Rate");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		}
		return false;
	}

	/**
	 * Copies every record whose type matches key into a fresh listTemp, keeping date and data.
	 * listTemp stays as it was when listAlls is null or empty.
	 */
	private void getEverySingleData(String key) {
		if (listAlls != null && listAlls.size() != 0) {
			listTemp = new ArrayList<MainDataList>();
			for (int i = 0; i < listAlls.size(); i++) {
				String measuretype = listAlls.get(i).getMeasuretype();
				Log.e("info", "getEverySingleData----------" + listAlls.get(i).getMeasuredate());
				if (key == measuretype) {
					MainDataList mMainDataList = new MainDataList();
					String measureData1 = listAlls.get(i).getMeasureData();
					String measuredate = listAlls.get(i).getMeasuredate();
					mMainDataList.setMeasuredate(measuredate);
					mMainDataList.setMeasureData(measureData1);
					mMainDataList.setMeasuretype(key);
					listTemp.add(mMainDataList);
				}
			}

		}
	}

	/**
	 * Calendar numbers Sunday as 1, so Sunday maps to 7 and other days drop by one, Monday being
	 * 1. An unparseable date falls back to today. A detached fragment gets "" because the names
	 * come from resources.
	 */
	public String dayForWeek(String pTime) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String weekdata = "";
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		try {
			date = format.parse(pTime);
		} catch (ParseException e) {
			date = new Date(System.currentTimeMillis());
			e.printStackTrace();
		}
		calendar.setTime(date);
		int dayForWeek = 0;
		if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
			dayForWeek = 7;
		} else {
			dayForWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
		if (getActivity() == null) return "";
		switch (dayForWeek) {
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
		}

		return weekdata;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Undoes onCreateView and onResume: stops the plugin timer, unregisters the status receiver,
	 * and clears isALive so the local-load thread posts nothing afterwards.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}

		if (Receiver != null) {
			mActivity.unregisterReceiver(Receiver);
		}
		GlobalData.isMainFragment = false;
		isALive = false;
		isMainFragment = false;
	}

	/**
	 * Returns the yyyy-MM-dd prefixes of the first four non-empty entries, in the given order. The
	 * caller passes a list already reduced to one entry per day, so the result holds up to four
	 * distinct days.
	 */
	public ArrayList<String> getFourDaysList(List<String> datadateLists) {

		ArrayList<String> latelyfourList = new ArrayList<String>();
		for (int i = 0; i < datadateLists.size(); i++) {
			if (datadateLists.get(i) == null || "".equals(datadateLists.get(i))) continue;
			if (latelyfourList.size() == 4) {
				return latelyfourList;
			}
			latelyfourList.add(datadateLists.get(i).substring(0, 10));
		}
		return latelyfourList;
	}

	/**
	 * End-of-day stamps (23:59:59) for up to four days by index; slots beyond the list stay 0.
	 */
	private long[] sleepTimeTemp(ArrayList<String> latelyfourList) {
		long[] sleepTimeTemp = new long[4];
		for (int i = 0; i < latelyfourList.size(); i++) {
			Log.d("sqs", "重新写睡眠逻辑day:" + latelyfourList.get(i));
			if (i == 0) {
				sleepTimeTemp[0] = TimeUtils.String2Stamp(latelyfourList.get(i) + " " + "23:59:59");
			}
			if (i == 1) {
				sleepTimeTemp[1] = TimeUtils.String2Stamp(latelyfourList.get(i) + " " + "23:59:59");
			}
			if (i == 2) {
				sleepTimeTemp[2] = TimeUtils.String2Stamp(latelyfourList.get(i) + " " + "23:59:59");
			}
			if (i == 3) {
				sleepTimeTemp[3] = TimeUtils.String2Stamp(latelyfourList.get(i) + " " + "23:59:59");
			}
		}
		return sleepTimeTemp;

	}

	/**
	 * Cleared at the start of queryData_NearDays and set by the FIND3DAYDATA_OK branch before its
	 * rebuild.
	 */
	public static boolean isFlage = false;
	/** @Description: inquire recent days data from local database */
	public void queryData_NearDays() throws ParseException {
		// Rebuilds listAlls from the database for the days chosen by getFourDaysList. Heart rate,
		// breath, fatigue and mood are always kept; blood pressure and ECG only when enabled.
		// Steps keep one record per day for the first three days; sleep parts are folded into one
		// Sleep entry. The first up to three days become datedataFrourList.
		isFlage = false;
		if (listAlls != null && listAlls.size() > 0) {
			listAlls.clear();
		}
		if (sleepDateAllmap_obsolete != null && sleepDateAllmap_obsolete.size() > 0) {
			sleepDateAllmap_obsolete.clear();
		}
		List<MainDataList> dataListsAll = new ArrayList<MainDataList>();
		ArrayList<String> datadateLists = new ArrayList<String>();
		if (dbManager != null) {
			List<Person> persons = dbManager.query("" + GlobalData.USER_ID);
			HashMap<String, Integer> hm = new HashMap<String, Integer>();
			HashMap<String, Integer> hmDate = new HashMap<String, Integer>();
			Integer aInt = 1;
			for (Person person : persons) {
				MainDataList dataCell = new MainDataList();
				dataCell.setMeasureData(person.measureData);
				dataCell.setMeasuredate(person.measuredate);
				dataCell.setMeasuretype(person.measuretype);

				if (!person.measuretype.equals("TURN OVER")) {
					TimeUtils.String2Stamp(person.measuredate);
				}

				// Date plus type is the duplicate key, so a second row with the same time and kind
				// is dropped. The first row of each new day also records that day.
				String dupKey = person.measuredate + person.measuretype;
				if (!hm.containsKey(dupKey)) {
					hm.put(dupKey, aInt);
					dataListsAll.add(dataCell);
					String newDate = person.measuredate.substring(0, 10);
					if (!hmDate.containsKey(newDate)) {
						hmDate.put(newDate, aInt);
						datadateLists.add(person.measuredate);
					}
				}
			}

			// The order MyComparator gives decides which days count as the first four.
			Collections.sort (datadateLists, new MyComparator());

			for (int i = 0; i < datadateLists.size(); i++) {
				Log.e(TAG, "日期 原始==" + datadateLists.get(i).toString());
			}

			ArrayList<String> latelyfourList = getFourDaysList(datadateLists);

			for (int i = 0; i < latelyfourList.size(); i++) {
				Log.e("info", "日期 最近四天的日期 ：==" + latelyfourList.get(i).toString());
				Log.e(TAG, "日期 最近四天的日期 ：==" + latelyfourList.get(i).toString());
			}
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
				if (dataListsAll.get(i).measuredate != null && !"".equals(dataListsAll.get(i).measuredate)) {
					if (latelyfourList.size() > 0
							&& dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(0))
							|| (latelyfourList.size() > 1
									&& dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(1)))
							|| (latelyfourList.size() > 2
									&& dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(2)))
							|| (latelyfourList.size() > 3 && dataListsAll.get(i).measuredate.substring(0, 10)
									.equals(latelyfourList.get(3)))) {
						// Filter the data of the last four days:
						if (getActivity() == null) {
							continue;
						}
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
			}

			// Processing steps:
			for (int i = 0; i < dataListStep.size(); i++) {
				if (latelyfourList.size() > 0
						&& dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(0))) {
					dataListStepone.add(dataListStep.get(i));
				} else if (latelyfourList.size() > 1
						&& dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(1))) {
					dataListSteptwo.add(dataListStep.get(i));
				} else if (latelyfourList.size() > 2
						&& dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(2))) {
					dataListStepthree.add(dataListStep.get(i));
				}
			}

			// Each day keeps only the first step record after sorting with MainDataListComparator.
			if (dataListStepone.size() > 0) {
				if (dataListStepone.size() > 1) Collections.sort (dataListStepone, new MainDataListComparator());
				listAlls.add(dataListStepone.get(0));
			}
			if (dataListSteptwo.size() > 0) {
				if (dataListSteptwo.size() > 1) Collections.sort (dataListSteptwo, new MainDataListComparator());
				listAlls.add(dataListSteptwo.get(0));
			}

			if (dataListStepthree.size() > 0) {
				if (dataListStepthree.size() > 1) Collections.sort (dataListStepthree, new MainDataListComparator());
				listAlls.add(dataListStepthree.get(0));
			}

			Log.d("sleep", "queryData_NearDays: " + allSleep);

			// Uses all four days. dealWithSleep20170826_dashboard appends at most one Sleep entry
			// and rebuilds sleepDateAllmap.
			dealWithSleep20170826_dashboard(allSleep, latelyfourList);

			dataListSleep.clear();
			dataListSleepone.clear();
			dataListSleeptwo.clear();
			dataListSleepthree.clear();
			dataListSleepfour.clear();
			allSleep.clear();

			if (listAlls.size() > 1) {
				try {
					Collections.sort (listAlls, new MainDataListComparator());
				} catch (Exception e) {

				}
			}

			// Only the first three days become group headers, one fewer than the days used for
			// filtering.
			ArrayList<String> datedataTemp = new ArrayList<String>();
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
			datedataFrourList.clear();
			datedataFrourList = datedataTemp;
			Log.d("ZAB", datedataFrourList + "数据");

		}

	}

	/**
	 * @return sleepDateAllmap
	 */
	public static HashMap<String, HashMap<String, Integer>> getDateSleepMap() {
		// Returns the shared static map itself; it changes whenever setDateSleepMap runs.
		return sleepDateAllmap;
	}

	/**
	 * Put the sleep durations of each day into the corresponding historical set
	 */
	private void setDateSleepMap(ArrayList<String> datedataTemp, int[] sleepContentTemp2, int[] deepSleep2,
			int[] lightSleep2, int[] turnOver ) {
		// Each array must have at least as many entries as datedataTemp, because index i in every
		// array belongs to day i.
		sleepDateAllmap.clear();
		int days = datedataTemp.size();
		for (int i = 0; i < days; i++) {

			HashMap<String, Integer> sleepDurationMap = new HashMap<String, Integer>();
			sleepDurationMap.put(Constant.SLEEPCONTENTTEMP, sleepContentTemp2[i]);
			sleepDurationMap.put(Constant.DEEPSLEEP, deepSleep2[i]);
			sleepDurationMap.put(Constant.LIGHTSLEEP, lightSleep2[i]);
			sleepDurationMap.put(Constant.WEKUP, turnOver[i]);
			sleepDateAllmap.put(datedataTemp.get(i), sleepDurationMap);
		}
	}

	/**
	 * Stamps are in seconds, as the ×1000 before stamp2String shows. The window for day D runs
	 * from 09:00 on D minus 13 hours, which is 20:00 the evening before, up to but not including
	 * 09:00 on D. Example: a record at 23:30 the night before counts for D; one at exactly 09:00
	 * does not.
	 */
	private void dealWithSleep20170826_dashboard(List<MainDataList> allSleep, ArrayList<String> datedataTemp)
			throws ParseException {
		if (datedataTemp == null || datedataTemp.size() == 0) return;
		LoggingManager.getMeasurementsInstance().log("main sleep fragment  " + allSleep);
		long hours13 = 13 * 60 * 60;
		int days = datedataTemp.size();
		int[] sleepDuration = new int[days];
		int[] deepSleepDuration = new int[days];
		int[] lightSleepDuration = new int[days];
		long[] measureTimes = new long[days];
		long[] startTimes = new long[days];
		long[] endTimes = new long[days];
		int[] turnOver = new int[days];
		String measureType;
		// each day's sleep window runs from 20:00 of the previous day to 09:00
		for (int i = 0; i < days; i++) {
			endTimes[i] = TimeUtils.String2Stamp(datedataTemp.get(i) + " " + "09:00:00");
			startTimes[i] = endTimes[i] - hours13;
		}

		for (int i = 0; i < allSleep.size(); i++) {
			MainDataList measureCell = allSleep.get(i);
			long sleepTime = TimeUtils.String2Stamp(measureCell.getMeasuredate());
			for (int j = 0; j < days; ++j) {
				// Each record goes to the first day window containing it; the break below stops it
				// being counted twice when windows overlap.
				if (sleepTime < startTimes[j] || sleepTime >= endTimes[j]) continue;
				measureType = measureCell.getMeasuretype();
				if(measureType.equals("TURN OVER")) {
					Log.i("sleep", "dealWithSleep20170826_dashboard: " + measureCell.getMeasureData());

					// Values of one or two characters are read as a turn-over count and overwrite
					// that day's total. Longer values add one each.
					if(measureCell.getMeasureData().length() <= 2) {
						turnOver[j] = Integer.valueOf(measureCell.getMeasureData());
					} else {
						turnOver[j]++;
					}

				} else {
					String measureData = measureCell.getMeasureData();
					// The stored value must be a whole number of minutes, which is what
					// saveData2DB writes for sleep parts. Example: "02:15:00" from the server is
					// stored as 135.
					int duration = Integer.parseInt(measureData);
					sleepDuration[j] += duration;
					if(measureTimes[j] < sleepTime) {
						measureTimes[j] = sleepTime;
					}

					if(measureType.equals("SLEEP LIGHT")) {
						lightSleepDuration[j] += duration;
					} else if(measureType.equals("SLEEP DEEP")) {
						deepSleepDuration[j] += duration;
					}
				}
				break;
			}

		}
		MainDataList sleepData;
		// Only the first day, in list order, with both a stamp and a nonzero duration yields a
		// Sleep entry; the break stops after it.
		for(int i = 0; i < days; ++i) {
			sleepData = new MainDataList();
			sleepData.setMeasuretype("Sleep");
			if(measureTimes[i] != 0 && sleepDuration[i] != 0) {
				sleepData.setMeasuredate(TimeUtils.stamp2String(measureTimes[i]*1000L));
				sleepData.setMeasureData(TimeUtils.minutesToTime(sleepDuration[i]));
				dealSpecial20170826(sleepData.getMeasuredate(), sleepData.getMeasureData());
				listAlls.add(sleepData);
				break;
			}
		}
		Log.d("taggar", "dealWithSleep20170826_dashboard: " + datedataTemp + "==" + sleepDuration + "=="
		+ deepSleepDuration + "==" + lightSleepDuration);
		setDateSleepMap(datedataTemp, sleepDuration, deepSleepDuration, lightSleepDuration, turnOver);
	}

	/**
	 * Rearranges a yyyy-MM-dd HH:mm date into "dd/MM|HH:mm" for sleep slot 5, puts the first five
	 * characters of the duration into slot 7, and keeps the day for the detail screen.
	 */
	private void dealSpecial20170826(String measuredate, String measureData) {
		mainNewestArrayTime[5] = measuredate.substring(8, 10) + "/" + measuredate.substring(5, 7) + "|"
				+ measuredate.substring(11, 16);
		Log.d("taggar", "dealSpecial20170826: " + measuredate);
		mainNewestArrayListString[7] = measureData.substring(0, 5);
		sleepDataDate = measuredate.substring(0, 10);
	}

	private void dealSpecial(String measuredate) {
		// Only acts when the date is a key of sleepDateAllmap_obsolete. Total minutes are deep
		// plus light, split into zero-padded hours and minutes. Example: 135 + 270 = 405 gives
		// "06:45".
		if (sleepDateAllmap_obsolete.containsKey(measuredate)) {
			Map<String, Long> temp = sleepDateAllmap_obsolete.get(measuredate);
			mainNewestArrayTime[5] = measuredate.substring(8, 10) + "/" + measuredate.substring(5, 7) + "|"
					+ measuredate.substring(11, 16);
			Log.e("info", "mainNewestArrayTime[5]------------->" + mainNewestArrayTime[5]);
			long h = (temp.get(Constant.DEEPSLEEP) + temp.get(Constant.LIGHTSLEEP)) / 60;
			long m = (temp.get(Constant.DEEPSLEEP) + temp.get(Constant.LIGHTSLEEP)) % 60;
			String hStr;
			String mStr;
			if (h < 10) {
				hStr = "0" + h;
			} else {
				hStr = "" + h;
			}
			if (m < 10) {
				mStr = "0" + m;
			} else {
				mStr = "" + m;
			}
			String p = hStr + ":" + mStr;
			mainNewestArrayListString[6] = "" + String.valueOf(temp.get(Constant.DEEPSLEEP));
			mainNewestArrayListString[7] = p;

			sleepDeepFloat = temp.get(Constant.DEEPSLEEP);
			sleepLightFloat = temp.get(Constant.LIGHTSLEEP);
			wakeUpTimeInt = temp.get(Constant.WEKUP);
			sleepDataDate = measuredate;

		}
	}

	/**
	 * Groups the sleep records into sessions; a gap of ten hours or more
	 * between two records starts a new session.
	 * 
	 * @param allSleep
	 *            list set
	 * @param sleepTimeTemp
	 *            end-of-day stamps of the recent days
	 */
	private void addSleepToList(List<MainDataList> allSleep, long[] sleepTimeTemp) {

		// A session closes when a record comes ten hours (36000 s) or more after the previous one.
		// Closing appends a Sleep entry with the summed minutes and files deep, light and
		// turn-over counts under the previous record's date. Records earlier than the difference
		// of sleepTimeTemp[2] and sleepTimeTemp[1] are skipped.
		String measuretype;
		long deepSleep = 0;
		String measuredate;
		long wekup = 0;
		long lightSleep = 0;
		long sleepContentTemp = 0;
		String measureDate = null;
		long tenHoursTime = 60 * 60 * 10;
		long lastTime = 0;

		Log.d("ZAC", "sleepTimeTemp" + sleepTimeTemp[2]);
		if (allSleep.size() > 0) {

			int i;
			for (i = 0; i < allSleep.size(); i++) {
				measuredate = allSleep.get(i).getMeasuredate();
				long starttime = TimeUtils.String2Stamp(measuredate);
				if (starttime < sleepTimeTemp[2] - sleepTimeTemp[1]) {
					continue;
				}
				if (lastTime != 0 && starttime >= lastTime + tenHoursTime) {
					Map<String, Long> sleepdate = new HashMap<String, Long>();
					MainDataList mainDataList = new MainDataList();
					mainDataList.setMeasureData(TimeUtils.minutesToTime(sleepContentTemp));
					mainDataList.setMeasuretype("Sleep");
					if (measureDate != null) {
						mainDataList.setMeasuredate(measureDate);
					}
					listAlls.add(mainDataList);
					sleepdate.put(Constant.WEKUP, wekup);
					sleepdate.put(Constant.DEEPSLEEP, deepSleep);
					sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
					sleepDateAllmap_obsolete.put(allSleep.get(i - 1).getMeasuredate(), sleepdate);
					sleepContentTemp = 0;
					wekup = 0;
					deepSleep = 0;
					lightSleep = 0;
					// Values of ten characters or more are left out of the total but still count
					// toward the light, deep and turn-over split.
					if (allSleep.get(i).getMeasureData().length() < 10) {
						sleepContentTemp = sleepContentTemp + Long.valueOf(allSleep.get(i).getMeasureData());
					}
					measureDate = measuredate;
					measuretype = allSleep.get(i).measuretype;
					// Types are matched against localized string resources here; the other methods
					// compare literal type names.
					if (measuretype.equals(getString(R.string.str_Measuresleep_light))) {
						lightSleep = lightSleep + Long.valueOf(allSleep.get(i).getMeasureData());
					} else if (measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
						deepSleep = deepSleep + Long.valueOf(allSleep.get(i).getMeasureData());
					} else if (measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
						wekup += 1;
					}
				} else {
					if (allSleep.get(i).getMeasureData().length() < 10) {
						sleepContentTemp = sleepContentTemp + Long.valueOf(allSleep.get(i).getMeasureData());
					}
					measureDate = measuredate;
					measuretype = allSleep.get(i).measuretype;
					if (measuretype.equals(getString(R.string.str_Measuresleep_light))) {
						lightSleep = lightSleep + Long.valueOf(allSleep.get(i).getMeasureData());
					} else if (measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
						deepSleep = deepSleep + Long.valueOf(allSleep.get(i).getMeasureData());
					} else if (measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
						wekup += 1;
					}
				}
				lastTime = starttime;

			}
			// The loop never breaks, so i always equals the size here and a non-empty list always
			// has its last session flushed.
			if (i == allSleep.size()) {

				if (i != 0) {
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
					sleepDateAllmap_obsolete.put(mainDataList.getMeasuredate(), sleepdate);
				}

			}

		}
	}

	/**
	 * Compare sleep
	 * @param num
	 */
	private void compareSleep2(int num) {

		// Fills the sleep tile and the sleep summary fields from entry num of the friend's sleep
		// list. An index at or past the list size returns without changes. Total is deep plus
		// light minutes as hh:mm, for example 200 + 225 = 425 gives "07:05".
		Log.d("ZAB", "compareSleep2----》num=" + num);

		if (num >= GlobalData.mSleepDominList.size()) {
			return;
		}
		if (GlobalData.mSleepDominList == null || GlobalData.mSleepDominList.size() == 0) {
			return;
		}
		String sleepTime = GlobalData.mSleepDominList.get(num).getSleepTime();
		long sleepDeep = GlobalData.mSleepDominList.get(num).getSleepDeep();
		long sleepLight = GlobalData.mSleepDominList.get(num).getSleepLight();

		mainNewestArrayTime[5] = sleepTime.substring(8, 10) + "/" + sleepTime.substring(5, 7) + "|"
				+ sleepTime.substring(11, 16);

		mainNewestArrayListString[6] = sleepDeep + "";
		long h = (sleepLight + sleepDeep) / 60;
		long m = (sleepLight + sleepDeep) % 60;
		String hStr;
		String mStr;
		if (h < 10) {
			hStr = "0" + h;
		} else {
			hStr = "" + h;
		}
		if (m < 10) {
			mStr = "0" + m;
		} else {
			mStr = "" + m;
		}
		String p = hStr + ":" + mStr;
		mainNewestArrayListString[7] = p;
		sleepDeepFloat = sleepDeep;
		sleepLightFloat = sleepLight;
		wakeUpTimeInt = (int) GlobalData.mSleepDominList.get(num).getWakeUpTime();
	}

	/**
	 * compare sleep
	 * <p>
	 * Title: compareSleep
	 * </p>
	 * <p>
	 * Description: he deeper sleep time list is behind
	 * </p>
	 * 
	 * @param sleepLight
	 * @param sleepDeep
	 */
	private void compareSleep(List<Person> sleepLight, List<Person> sleepDeep) {
		// Takes the latest light and deep times from the first element of each list passed in and
		// uses the later one, or the deep time when they are equal and nonzero. It then sums
		// stored rows of each kind for which DetailSleepFragment.compareTheTime2 returns 1 against
		// that time. When both times are 0 it only logs.
		float sleepLightFloat = 0;
		float sleepDeepFloat = 0;
		// Take out the last time in the flag light and deep sleep list:
		String sleepLightTime = null;
		String sleepDeepTime = null;

		if (dbManager != null) {
			List<Person> personsSleepLight = dbManager.queryFromType("" + GlobalData.USER_ID, "SLEEP LIGHT");
			List<Person> personsSleepDeep = dbManager.queryFromType("" + GlobalData.USER_ID, "SLEEP DEEP");

			if (sleepLight != null && sleepLight.size() != 0) {
				sleepLightTime = sleepLight.get(0).measuredate;
			}
			if (sleepDeep != null && sleepDeep.size() != 0) {
				sleepDeepTime = sleepDeep.get(0).measuredate;
			}

			long sleepLightLong = 0;
			long sleepDeepLong = 0;

			if (sleepLightTime != null) {
				sleepLightLong = TimeUtils.String2Stamp(sleepLightTime);
			}
			if (sleepDeepTime != null) {
				sleepDeepLong = TimeUtils.String2Stamp(sleepDeepTime);
			}

			if (sleepDeepLong > sleepLightLong) {

				sleepDataDate = sleepDeepTime.split(" ")[0];
				Log.d("ZAB", sleepDataDate + ">>>>>>>>");
				int compareTheTime = 0;
				mainNewestArrayTime[5] = sleepDeepTime.substring(8, 10) + "/" + sleepDeepTime.substring(5, 7) + "|"
						+ sleepDeepTime.substring(11, 16);
				for (int i = 0; i < personsSleepLight.size(); i++) {
					if ("".equals(personsSleepLight.get(i).measureData)
							|| personsSleepLight.get(i).measureData == null) {
						continue;
					}
					if ("".equals(personsSleepLight.get(i).measuredate)
							|| personsSleepLight.get(i).measuredate == null) {
						continue;
					}
					// "sleep light time"
					compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate,
							sleepDeepTime);
					if (compareTheTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat = sleepLightFloat + Float.parseFloat(SleepLightStr);
					}
				}
				for (int i = 0; i < personsSleepDeep.size(); i++) {
					if ("".equals(personsSleepDeep.get(i).measureData) || personsSleepDeep.get(i).measureData == null) {
						continue;
					}
					if ("".equals(personsSleepDeep.get(i).measuredate) || personsSleepDeep.get(i).measuredate == null) {
						continue;
					}
					// "sleep deep time"
					compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate,
							sleepDeepTime);
					if (compareTheTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat = sleepDeepFloat + Float.parseFloat(SleepDeepStr);
					}
				}
				mainNewestArrayListString[6] = sleepDeepFloat + "";
				// Sums are minutes, split into zero-padded hours and minutes; fractions are
				// dropped by the long cast.
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr;
				String mStr;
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
			} else if (sleepLightLong > sleepDeepLong) {
				sleepDataDate = sleepLightTime.split(" ")[0];
				mainNewestArrayTime[5] = sleepLightTime.substring(8, 10) + "/" + sleepLightTime.substring(5, 7) + "|"
						+ sleepLightTime.substring(11, 16);
				int compareTheTime = 0;
				for (int i = 0; i < personsSleepLight.size(); i++) {
					compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate, sleepLightTime);
					if (compareTheTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat = sleepLightFloat + Float.parseFloat(SleepLightStr);
					}
				}
				for (int i = 0; i < personsSleepDeep.size(); i++) {
					compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate, sleepLightTime);
					if (compareTheTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat = sleepDeepFloat + Float.parseFloat(SleepDeepStr);
					}
				}
				mainNewestArrayListString[6] = sleepDeepFloat + "";
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr;
				String mStr;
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
			} else if (sleepDeepLong == sleepLightLong && sleepDeepLong != 0 && sleepLightLong != 0) {
				sleepDataDate = sleepLightTime.split(" ")[0];
				int compareTheTime = 0;
				mainNewestArrayTime[5] = sleepDeepTime.substring(8, 10) + "/" + sleepDeepTime.substring(5, 7) + "|"
						+ sleepDeepTime.substring(11, 16);
				for (int i = 0; i < personsSleepLight.size(); i++) {
					// sleep light time
					compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate,
							sleepDeepTime);
					if (compareTheTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat = sleepLightFloat + Float.parseFloat(SleepLightStr);
					}
				}
				for (int i = 0; i < personsSleepDeep.size(); i++) {
					// sleep deep time
					compareTheTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate,
							sleepDeepTime);
					if (compareTheTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat = sleepDeepFloat + Float.parseFloat(SleepDeepStr);
					}
				}
				mainNewestArrayListString[6] = sleepDeepFloat + "";
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr;
				String mStr;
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
				Log.d("sqs", " 为000sleepDeepLong = " + sleepDeepLong + ", 为000sleepLightLong = " + sleepLightLong);
			}
		}
	}

	/**
	 * Describe: This method is used to query the latest data stored in each
	 * section of the home page display Here, it is necessary to determine the
	 * latest time (already determined when sqlite is saved).
	 */
	public void queryMainNewestData() {
		// Fills the tile arrays from the newest stored row per kind. The last argument of
		// queryFromOneType is 1 on the friend page and 0 on the own page. Blood pressure and heart
		// rate read the last element of their lists, the other kinds the first.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		df.format(new Date());

		if (dbManager != null) {
			Log.e("info", "GlobalData.isFriendMainPage--->" + GlobalData.isFriendMainPage);
			List<Person> bloodPressure;
			List<Person> heartRate;
			List<Person> breathRate;
			List<Person> mood;
			List<Person> energy;
			List<Person> step;

			if (GlobalData.isFriendMainPage) {
				bloodPressure = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Blood Pressure", 1);
				heartRate = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Heart Rate", 1);
				breathRate = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Breath Rate", 1);
				mood = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Mood", 1);
				energy = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Fatigue", 1);
				step = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Steps", 1);
				dbManager.queryFromOneType("" + GlobalData.USER_ID, "SLEEP LIGHT", 1);
				dbManager.queryFromOneType("" + GlobalData.USER_ID, "SLEEP DEEP", 1);
			} else {
				bloodPressure = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Blood Pressure", 0);
				heartRate = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Heart Rate", 0);
				breathRate = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Breath Rate", 0);
				step = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Steps", 0);
				dbManager.queryFromOneType("" + GlobalData.USER_ID, "SLEEP LIGHT", 0);
				dbManager.queryFromOneType("" + GlobalData.USER_ID, "SLEEP DEEP", 0);
				dbManager.queryFromOneType("" + GlobalData.USER_ID, "TURN OVER", 0);

				mood = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Mood", 0);
				energy = dbManager.queryFromOneType("" + GlobalData.USER_ID, "Fatigue", 0);
			}

			if (GlobalData.isFriendMainPage) {
				// On the friend page the sleep tile comes from the friend's sleep list instead of
				// the database.
				compareSleep2(0);
			}

			// dateTemp carries over between kinds, so a row with a null date shows the time
			// formatted for the previous kind.
			String dateTemp = "00/00|00:00";

			if (bloodPressure != null && bloodPressure.size() != 0) {
				if (bloodPressure.get(bloodPressure.size() - 1).measureData != null) {
					// The stored value must contain a slash; its two parts fill slots 0 and 1.
					mainNewestArrayListString[0] = bloodPressure.get(bloodPressure.size() - 1).measureData.split("/")[0];
					mainNewestArrayListString[1] = bloodPressure.get(bloodPressure.size() - 1).measureData.split("/")[1];
					String bpdate = bloodPressure.get(bloodPressure.size() - 1).measuredate;
					if (bpdate != null) {
						dateTemp = bpdate.substring(8, 10) + "/" + bpdate.substring(5, 7) + "|"
								+ bpdate.substring(11, 16);
					}
					mainNewestArrayTime[0] = dateTemp;
				}
			}
			if (heartRate != null && heartRate.size() != 0) {
				if (heartRate.get(heartRate.size() - 1).measureData != null) {
					mainNewestArrayListString[2] = heartRate.get(heartRate.size() - 1).measureData;
					String hrdate = heartRate.get(heartRate.size() - 1).measuredate;
					if (hrdate != null) {
						dateTemp = hrdate.substring(8, 10) + "/" + hrdate.substring(5, 7) + "|"
								+ hrdate.substring(11, 16);
					}
					mainNewestArrayTime[1] = dateTemp;
				}
			}
			if (breathRate != null && breathRate.size() != 0) {
				if (breathRate.get(0).measureData != null) {
					mainNewestArrayListString[3] = breathRate.get(0).measureData;
					String brdate = breathRate.get(0).measuredate;
					if (brdate != null) {
						dateTemp = brdate.substring(8, 10) + "/" + brdate.substring(5, 7) + "|"
								+ brdate.substring(11, 16);
					}
					mainNewestArrayTime[2] = dateTemp;
				}
			}

			if(mood != null && mood.size() != 0) {
				if(mood.get(0).measureData != null) {
					mainNewestArrayListString[4] = mood.get(0).measureData;
					String mooddate = mood.get(0).measuredate;
					Log.e("info", mainNewestArrayListString[4]);
					if (mooddate != null) {
						dateTemp = mooddate.substring(8, 10) + "/" + mooddate.substring(5, 7) + "|"
								+ mooddate.substring(11, 16);
					}
					mainNewestArrayTime[3] = dateTemp;

				}
			} else {
				// With no mood rows the tile shows "Calm"; with no fatigue rows it shows "Normal".
				mainNewestArrayListString[4] = "Calm";
			}
			if(energy != null && energy.size() != 0) {
				if(energy.get(0).measureData != null) {
					mainNewestArrayListString[5] = energy.get(0).measureData;
					String energydate = energy.get(0).measuredate;
					Log.e("info", "mainNewestArrayListString[5]" + mainNewestArrayListString[5]);
					Log.e("info", "energydate" + energydate);
					if (energydate != null) {
						dateTemp = energydate.substring(8, 10) + "/" + energydate.substring(5, 7) + "|"
								+ energydate.substring(11, 16);
					}
					mainNewestArrayTime[4] = dateTemp;
				}
			} else {
				mainNewestArrayListString[5] = "Normal";
			}
			if (step != null && step.size() != 0 && step.get(0).measureData != null) {
				mainNewestArrayListString[8] = step.get(0).measureData;
				// Distance is steps × 0.762 as a float. Example: 1000 steps gives 762.0. Both
				// steps time slots get the same time.
				float distance = (float) ((Float.parseFloat(step.get(0).measureData)) * 0.762);
				mainNewestArrayListString[9] = distance + "";
				String stepdate = step.get(0).measuredate;
				if (stepdate != null) {
					dateTemp = stepdate.substring(8, 10) + "/" + stepdate.substring(5, 7) + "|"
							+ stepdate.substring(11, 16);
				}
				mainNewestArrayTime[6] = dateTemp;
				mainNewestArrayTime[7] = dateTemp;
			}
		}
	}

	private void compareSleep(List<Person> sleepLight, List<Person> sleepDeep, List<Person> sleepWakeUp) {
	}

	/**
	 * Removes entry i whenever a later entry shares its day, so only the last entry of each day
	 * stays. After sorting with MyComparator it returns the first three day prefixes.
	 */
	private ArrayList<String> queryDate() {
		List<String> dataLists = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
		};

		ArrayList<String> datadateList = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
		};

		if (dbManager != null) {
			List<Person> persons = dbManager.query("" + GlobalData.USER_ID);

			for (Person person : persons) {
				dataLists.add(person.measuredate);
			}
			Log.v(TAG, "sqlite datadate1:" + dataLists.toString());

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
			Collections.sort (dataLists, new MyComparator());

			 for (int i = 0; i < dataLists.size(); i++) {
			 if (datadateList.size() == 3) {
			 Log.i(TAG, "时间 = " + datadateList.get(0) + " " +
			 datadateList.get(1) + " " + datadateList.get(2));
			 return datadateList;
			 }
			 datadateList.add(dataLists.get(i).substring(0, 10));
			
			 }
		}
		Log.d("info", "sqlite--->" + datadateList);

		return datadateList;

	}

	/**
	 * Maps connection actions to status texts. Search shows the targeted variant when a "Target"
	 * preference is stored. "Refresh" reloads, and the device-name action retitles the screen. The
	 * other registered actions change nothing here.
	 */
	private final BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.w22.ACTION_GATTS_CONN_SUCCES".equals(action)) {
				tv_show_status.setText(getString(R.string.ble_connect_status_connected));
			} else if ("com.braveto.w22.ACTION_GATT_SEARCH".equals(action)) {
				String TartgetSearch = PrefUtils.getString(mActivity, "Target", "");
				if(TartgetSearch.equals("")) {
					tv_show_status.setText(getString(R.string.ble_connect_status_search));
				} else {
					tv_show_status.setText(getString(R.string.ble_connect_status_search_target));
				}
			} else if ("com.braveto.w22.ACTION_GATT_CONNING".equals(action)) {
				tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
			} else if ("com.braveto.w22.ACTION_GATT_CLOSED".equals(action)) {
				tv_show_status.setText(getString(R.string.ble_connect_status_ble_off));
			} else if ("Refresh".equals(action)) {
				initData();
			} else if (!action.equals("com.braveto.w22.plugin.refrush") && "com.braveto.w22.devicename".equals(action)) {
				String devicesName = intent.getStringExtra("DeviceName");
				Log.d("ZABQQ", devicesName + ">>>>>>>>>>>>>");
				updateDeviceName(devicesName);
			}

		}
	};

	/**
	 * Static so it can be built before the fragment's fields are ready. The filter includes the
	 * SOS, location and plugin actions, though the receiver only acts on the status, "Refresh" and
	 * device-name ones.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_CONNING");
		intentFilter.addAction("com.braveto.w22.ACTION_GATTS_CONN_SUCCES");
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_SEARCH");
		intentFilter.addAction("com.braveto.w22.ACTION_GATT_CLOSED");
		intentFilter.addAction("com.braveto.w22.BLE_SOS");
		intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_OK");
		intentFilter.addAction("com.braveto.w22.BLE_SOS_REQUEST_FAIL");
		intentFilter.addAction("Refresh");
		intentFilter.addAction("android.location.PROVIDERS_CHANGED");
		intentFilter.addAction("com.braveto.w22.devicename");
		intentFilter.addAction("com.braveto.w22.plugin.refrush");

		return intentFilter;
	}

	/**
	 * Marks the fragment alive and refreshes the bottom bar. A cancelled java.util.Timer cannot be
	 * reused, so a new one runs the plugin check once, 1000 ms later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isMainFragment = true;
		Log.i(getTag(),"Maincontentfragment   onresume");
		GlobalData.isMainFragment = true;
		isALive = true;
		MainActivity activity = (MainActivity)getActivity();
		if (activity != null) {
			activity.updateBottomButtons(this);
		}
		if (timer != null) timer.cancel();
		timer = new Timer();
		timer.schedule(new CheckPluginTimeTask(), 1000);
	}

	/**
	 * Stops any pending plugin check so it cannot touch the activity after detach.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * True when the dialog may be shown: no fragment, no dialog yet, or a dialog that is not
	 * showing.
	 */
	public boolean isShowDiaLog(DialogFragment mDiaLogFragment) {
		return (mDiaLogFragment == null || mDiaLogFragment.getDialog() == null || !mDiaLogFragment.getDialog()
				.isShowing());
	}

	/**
	 * Returns true when any installed plugin was missing from the recorded set; each such key is
	 * added to the database. The installed ones are then merged into the recorded map. Example:
	 * recorded {A,B}, installed {B,C} adds C and returns true, leaving {A,B,C}. showDelete must
	 * run after this, since it reads packMap and the merged map.
	 */
	public boolean isPlugin() {
		PastTimepacknameMap = ErgodicUtils.getInstance(getActivity()).queryPlugin();
		boolean flag = false;
		packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
		for (String key : packMap.keySet()) {
			if (PastTimepacknameMap.get(key) == null) {
				dbManager.add(key);
				flag = true;
			}
			PastTimepacknameMap.put(key, packMap.get(key));
		}
		return flag;
	}

	/**
	 * Every recorded key missing from packMap is deleted from the database and appended to
	 * deletePackName. Continuing the example: A is absent from {B,C}, so it is removed and true is
	 * returned.
	 */
	public boolean showDelete() {
		boolean flag = false;
		for (String key : PastTimepacknameMap.keySet()) {
			if (packMap.get(key) == null) {
				flag = true;
				dbManager.delete(key);
				deletePackName.add(key);
			}
		}
		return flag;
	}

	/**
	 * Needs an attached activity, since getActivity() is dereferenced directly.
	 */
	public void showInstalledDiaLog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (fm != null) {
			pluInstalledDiaLogFragment.show(fm, "InstalledpluGinsDiaLog");
		}
	}

	public void showUnInstalledDiaLog() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		if (fm != null)
			unInstalledDiaLogFragment.show(fm, "UnInstalledpluGinsDiaLog");
	}

	/**
	 * For the days in datedataFrourList it removes the light, deep and turn-over parts, matching
	 * types against string resources. Decrementing i after each removal keeps the next element
	 * from being skipped. On the own page it also drops blood pressure and ECG entries whose
	 * features are disabled, then sorts.
	 */
	private void convertSleepData() {
		int i;
		MainDataList data;
		if (listAlls != null && listAlls.size() != 0 && datedataFrourList != null && datedataFrourList.size() != 0) {
			for (i = 0; i < listAlls.size(); i++) {
				data = listAlls.get(i);
				if (data.measuredate == null || "".equals(data.measuredate)) continue;
				if (datedataFrourList.size() > 0

				&& data.measuredate.substring(0, 10).equals(datedataFrourList.get(0))
						|| (datedataFrourList.size() > 1
								&& data.measuredate.substring(0, 10).equals(datedataFrourList.get(1)))
						|| (datedataFrourList.size() > 2
								&& data.measuredate.substring(0, 10).equals(datedataFrourList.get(2)))) {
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
			if(!GlobalData.isFriendMainPage) {
				if(!GlobalData.ENABLE_BP || !GlobalData.ENABLE_ECG) {
					MainDataList tempCell;
					for(i = 0; i < listAlls.size(); i++) {
						tempCell = listAlls.get(i);
						if(tempCell.getMeasuretype().equals("Blood Pressure")) {
							if(!GlobalData.ENABLE_BP) {
								listAlls.remove(i);
								i--;
							}
						}
						if(tempCell.getMeasuretype().equals("ECG")) {
							if(!GlobalData.ENABLE_ECG) {
								listAlls.remove(i);
								i--;
							}
						}
					}
				}
			}
		}
		if (listAlls.size() > 1) {
			try {
				Collections.sort (listAlls, new MainDataListComparator());
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Replaces the user's rows: deleteOldPerson for GlobalData.USER_ID runs before the insert.
	 * Sleep values "hh:mm..." become minutes, for example "02:15:00" becomes 135. Turn-over and
	 * all other kinds keep their raw data. On the own page listAlls is reversed in place first,
	 * which later readers of the list also see.
	 */
	private void saveData2DB() {

		if (!GlobalData.isFriendMainPage) {
			Collections.reverse(listAlls);
		}

		String TimeTemp;
		dbManager = new DBManager(mActivity);
		dbManager.deleteOldPerson("" + GlobalData.USER_ID);

		ArrayList<Person> persons = new ArrayList<Person>();
		Person person;
		Iterator<MainDataList> iter = listAlls.iterator();
		MainDataList data;
		while (iter.hasNext()) {
			TimeTemp = "";
			data = iter.next();
			try {
				if (data.measuretype.equals("Sleep")) {
					if (data.measureData.contains(":")) {
						String[] sp = data.measureData.split(":");
						Log.d("info", "sql   sleep---->" + data.measureData);

						int hours = Integer.valueOf(sp[0]);
						int minute = Integer.valueOf(sp[1]);
						TimeTemp = (hours * 60 + minute) + "";
						Log.i(TAG, "Sleep 2TimeTemp");
					}
				}
				if (data.measuretype.equals("SLEEP LIGHT")) {
					if (data.measureData.contains(":")) {
						String[] sp = data.measureData.split(":");
						Log.d("info", "sql   sleep-LIGHT--->" + data.measureData);
						int hours = Integer.valueOf(sp[0]);
						int minute = Integer.valueOf(sp[1]);
						TimeTemp = (hours * 60 + minute) + "";
						Log.i(TAG, "SLEEP LIGHT 2");
					}
				}
				if (data.measuretype.equals("SLEEP DEEP")) {
					if (data.measureData.contains(":")) {
						String[] sp = data.measureData.split(":");
						Log.d("info", "sql   sleep-DEEP--->" + data.measureData);

						int hours = Integer.valueOf(sp[0]);
						int minute = Integer.valueOf(sp[1]);
						TimeTemp = (hours * 60 + minute) + "";
						Log.i(TAG, "SLEEP DEEP 2");
					}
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
			// Each row also carries the stored "Target" preference at the moment of saving.
			person = new Person(GlobalData.USER_ID, data.getMeasuredate(), data.getMeasuretype(),
					TimeTemp.equals("") ? data.getMeasureData() : TimeTemp, PrefUtils.getString(mActivity, "Target", ""));
			persons.add(person);
		}
		dbManager.add(persons);

	}

	/**
	 * go to detail
	 */
	@Override
	public void goToDetail(int choice) {
		// Choices 1 to 8 come from the tree adapter and map to slots as onItemClick does: blood
		// pressure is choice 2, sleep 6, steps 7 and 8.
		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
		switch (choice) {
		case 1: // heart rate;
			intent.putExtra("title", "Heart Rate");
			intent.putExtra("date", mainNewestArrayTime[1]);
			intent.putExtra("data", mainNewestArrayListString[2]);
			startActivity(intent);
			break;
		case 2: // bloodPressure
			if(!GlobalData.isFriendMainPage) {
				if(GlobalData.ENABLE_BP) {
					intent.putExtra("title", "Blood Pressure");
					intent.putExtra("date", mainNewestArrayTime[0]);
					intent.putExtra("data", mainNewestArrayListString[0] + "/" + mainNewestArrayListString[1]);
					startActivity(intent);
				}
			} else {
				intent.putExtra("title", "Blood Pressure");
				intent.putExtra("date", mainNewestArrayTime[0]);
				intent.putExtra("data", mainNewestArrayListString[0] + "/" + mainNewestArrayListString[1]);
				startActivity(intent);
			}
			break;
		case 3: // breath rate
			intent.putExtra("title", "Breath Rate");
			intent.putExtra("date", mainNewestArrayTime[2]);
			intent.putExtra("data", mainNewestArrayListString[3]);
			startActivity(intent);
			break;
		case 4:
			intent.putExtra("title", "Mood");
			intent.putExtra("date", mainNewestArrayTime[3]);
			intent.putExtra("data", mainNewestArrayListString[4]);
			startActivity(intent);
			break;
		case 5:
			intent.putExtra("title", "Fatigue");
			intent.putExtra("date", mainNewestArrayTime[4]);
			intent.putExtra("data", mainNewestArrayListString[5]);
			startActivity(intent);
			break;
		case 6: // sleep
			intent.putExtra("title", "Sleep");
			intent.putExtra("date", mainNewestArrayTime[5]);
			intent.putExtra("isFriendData", GlobalData.isFriendMainPage);
			intent.putExtra("sleepDeep", sleepDeepFloat);
			intent.putExtra("sleepLight", sleepLightFloat);
			intent.putExtra("wakeUpTime", wakeUpTimeInt);
			intent.putExtra("dateday", sleepDataDate);
			startActivity(intent);
			break;
		case 7: // steps
			intent.putExtra("title", "Steps");
			intent.putExtra("date", mainNewestArrayTime[6]);
			intent.putExtra("data", mainNewestArrayListString[8]);
			intent.putExtra("isFriendData", true);
			startActivity(intent);

			break;
		case 8:
			intent.putExtra("title", "Steps");
			intent.putExtra("date", mainNewestArrayTime[7]);
			intent.putExtra("data", mainNewestArrayListString[8]);
			intent.putExtra("isFriendData", true);
			startActivity(intent);

		}
	}

	/**
	 * Returns to the own page: reloads, restores the default title and icon, and refetches
	 * friends. The default of 10 means only a key explicitly set to 0 triggers the placeholder
	 * reset.
	 */
	@Override
	public void goToTimeLine() {
		GlobalData.isFriendMainPage = false;
		initMainListData();
		main_activity_title_pop_name.setText(getActivity().getResources().getString(R.string.main_activity_pop_name));
		main_activity_title_icon.setImageResource(R.drawable.wecare_detail_hours);
		getFriendNameData();
		mesureDate = "--/--";

		if (PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 10) == 0) {

			String defayltArrs[] = { "--", "--", "--", "--", "--", "--", "--", "--", "--", "--" };
			String Times[] = { "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
					"00/00|00:00", "00/00|00:00" };
			mainNewestArrayListString = defayltArrs;
			mainNewestArrayTime = Times;
			// 准备显示
			showMainDataInit(null, null);
			showMainDataUI();
		}
	}

	/**
	 * Redraws from the database for the current GlobalData.USER_ID, with no day groups.
	 */
	@Override public void onClickFriendName() {
		queryMainNewestData();
		showMainDataInit(null, null);
		showMainDataUI();
	}

	/**
	 * Switches to a friend. It resets the tiles and sleep fields, then either shows placeholders
	 * for an empty list or publishes the data and sets GlobalData.USER_ID to the friend's id.
	 * After that, database reads and writes use the friend's id until the id is changed again.
	 */
	@Override
	public void getFriendDataList(final List<MainDataList> list, final List<String> dateList, final int position, final List<SleepMainNewestDomin> sleepDominList) {
		GlobalData.isFriendMainPage = true;
		listAlls = new ArrayList<MainDataList>();
		datedataFrourList = new ArrayList<String>();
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
			GlobalData.mSleepDominList.clear();
			showMainDataInit(null, null);
			showMainDataUI();
			return;
		}
		listAlls = list;
		datedataFrourList = (ArrayList<String>) dateList;
		GlobalData.GlobalData_list = listAlls;
		GlobalData.GlobalData_datedata = datedataFrourList;
		GlobalData.mSleepDominList = sleepDominList;
		// position must be a valid index into frendsInfos, the same list the picker was built
		// from.
		long friendId = frendsInfos.get(position).getUserId();
		Log.d("sqs", "好友的用户id friendId = " + friendId);
		GlobalData.USER_ID = (int) friendId;
		// Saving, trimming sleep parts and querying run in the background; the list and title
		// update in onPostExecute on the main thread.
		STask task = new STask() {
			@Override
			protected Void doInBackground(Void... params) {
				saveData2DB();
				convertSleepData();
				queryMainNewestData();
				showMainDataInit(list, datedataFrourList);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				showMainDataUI();
				setFriendName(position);
			}
		};
		AsyncTaskHelper.execute(task);
	}

	/**
	 * Asks the server for the user's followed list and passes the raw reply, possibly null, to the
	 * MYFRIENDDATA branch.
	 */
	private void getFriendNameData() {
		final String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Task task = new Task() {
			@Override
			protected Void doInBackground(Void... params) {
				Log.i("sqs", "开始主页获取好友信息: id = " + userId);
				String result = HttpPostClient.postRequest1(
						HttpUrlRequest.getInstance().getUriRead("friends/findfollowingbycondition.action").toString(),
						HttpUrlRequest.getInstance().ListFollowingParams(userId, "", "20"));
				Log.i("sqs", "主页获取好友信息" + result);
				Message msg = new Message();
				msg.what = MYFRIENDDATA;
				msg.obj = result;
				handler.sendMessage(msg);
				return null;
			}
		};
		AsyncTaskHelper.execute(task);
	}

	/**
	 * Offline data only triggers a reload on the own page, so a friend's view is left as it is.
	 */
	@Override
	public void startRefreshData() {
		if(!GlobalData.isFriendMainPage) {
			Log.d("ZABQQ", "离线数据来了");
			initMainListData();
		}
	}

	/**
	 * Prefers remarks over the name, falling back to the no-name text. Sex code "1" and "2" pick
	 * their icons; anything else gets the neutral one. Name and sex are copied to GlobalData for
	 * initFriendListData.
	 */
	private void setFriendName(int position) {
		if (frendsInfos == null || frendsInfos.size() == 0) return;
		if (frendsInfos.get(position).getRemarks() != null && !"".equals(frendsInfos.get(position).getRemarks())) {
			main_activity_title_pop_name.setText(MyUtil.unicodeToUtf8(frendsInfos.get(position).getRemarks()));
		} else if (frendsInfos.get(position).getName() != null && !"".equals(frendsInfos.get(position).getName())) {
			main_activity_title_pop_name.setText(MyUtil.unicodeToUtf8(frendsInfos.get(position).getName()));
		} else {
			// Unknown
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

	/**
	 * @param arg
	 *            accept new arrive data
	 */
	protected void saveNewDataDB(List<MainDataList> arg) {
		// While an earlier save thread is still running, this call starts nothing and the new list
		// is not saved.
		if (netTask == null || !netTask.isAlive()) {
			netTask = new Thread(new saveData(arg));
			netTask.start();
		}
	}

	/**
	 * Copies the list when constructed, so later changes to listAlls do not reach the thread.
	 */
	class saveData implements Runnable {
		private List<MainDataList> mlistAlls = new ArrayList<MainDataList>();

		public saveData(List<MainDataList> tlistAll) {
			mlistAlls.addAll(tlistAll);
		}

		/**
		 * Deletes the user's NewDBHelper rows, then inserts sleep light (8), sleep deep (7), turn
		 * over (9) and steps (6); other kinds are not stored there. Sleep values become minutes,
		 * for example "01:30:00" gives 90. Turn-over rows store the time as their value, and steps
		 * must parse as an integer.
		 */
		@Override
		public void run() {
			Log.d(TAG, "start --- save new data.........GlobalData.USER_ID=" + GlobalData.USER_ID);
			NewDBHelper.getInstance(MyApplication.mApplication).deleteDB(GlobalData.USER_ID);
			Iterator<MainDataList> iter = mlistAlls.iterator();

			int cmd;
			String[] sp;
			int hours;
			int minute;
			long value;
			long time;
			long backup = 0;

			MainDataList data;

			NewDBHelper db = NewDBHelper.getInstance(MyApplication.mApplication);
			while (iter.hasNext()) {
				data = iter.next();
				Log.i("0x3E", "data==" + data.getMeasuretype() + "saveData = " + data.measuredate + " shuju --> " + data.measureData);

				if (data.measuretype.equals("SLEEP LIGHT")) {
					cmd = 8;
					value = 0;

					time = DateFormatTool.getDateTime(data.getMeasuredate());

					if (data.measureData.contains(":")) {
						sp = data.measureData.split(":");
						hours = Integer.valueOf(sp[0]);
						minute = Integer.valueOf(sp[1]);
						value = hours * 60 + minute;
					}

					NewEntity mEntity = new NewEntity(GlobalData.USER_ID, cmd, time, value, backup);
					Log.e(TAG, "SLEEP LIGHT........." + mEntity);
					db.insert(mEntity);
				} else if (data.measuretype.equals("SLEEP DEEP")) {
					cmd = 7;
					time = DateFormatTool.getDateTime(data.getMeasuredate());
					value = 0;

					if (data.measureData.contains(":")) {
						sp = data.measureData.split(":");
						hours = Integer.valueOf(sp[0]);
						minute = Integer.valueOf(sp[1]);
						value = hours * 60 + minute;
					}

					NewEntity mEntity = new NewEntity(GlobalData.USER_ID, cmd, time, value, backup);
					Log.e(TAG, "SLEEP DEEP........." + mEntity);
					db.insert(mEntity);
				} else if (data.measuretype.equals("TURN OVER")) {
					cmd = 9;
					time = DateFormatTool.getDateTime(data.getMeasuredate());

					value = time;

					NewEntity mEntity = new NewEntity(GlobalData.USER_ID, cmd, time, value, backup);
					Log.e(TAG, "TURN OVER........." + mEntity);
					db.insert(mEntity);
				} else if (data.measuretype.equals("Steps")) {
					cmd = 6;
					time = DateFormatTool.getDateTime(data.getMeasuredate());
					value = Integer.valueOf(data.getMeasureData());

					NewEntity mEntity = new NewEntity(GlobalData.USER_ID, cmd, time, value, backup);
					Log.e(TAG, "Steps........" + mEntity);
					db.insert(mEntity);
				}
			}
			Log.d(TAG, "end --- save new data.........");
		}
	}

	/**
	 * Runs on the timer thread. The database and package checks run there, and any dialog is
	 * posted to handlerMain so it opens on the main thread, only if that dialog is not already
	 * showing.
	 */
	class CheckPluginTimeTask extends TimerTask {
		@Override
		public void run() {
			boolean isPlugin = isPlugin();
			boolean isshowDelete = showDelete();
			if (isshowDelete) {
				if (isShowDiaLog(unInstalledDiaLogFragment))
					handlerMain.post(new Runnable() { @Override public void run() { showUnInstalledDiaLog(); } });
			}
			if (isPlugin) {
				if (isShowDiaLog(pluInstalledDiaLogFragment))
					handlerMain.post(new Runnable() { @Override public void run() { showInstalledDiaLog(); } });
			}
		}
	}

}
