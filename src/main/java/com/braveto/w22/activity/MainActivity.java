package com.braveto.w22.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.EntitySosContact;
import com.braveto.w22.fragment.MyMainLeftFragment;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.fragment.MySettingsFragment;
import com.braveto.w22.fragment.sos.FragmentGuardians;
import com.braveto.w22.fragment.sos.Fragment_SOS_list;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;
import com.braveto.w22.service.NotificationService;
import com.braveto.w22.utils.AppManager;
import com.braveto.w22.utils.FragmentFactory;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.WecareAddFrendsBroadcastReceiver;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The launcher and main screen. Without a stored user id it opens the login screen and finishes.
 * Otherwise it shows the content frame (home, measure list, WeCare and guardian tabs, and the
 * sub-screens the fragments switch in through switchConent) in a sliding menu whose menu is
 * MyMainLeftFragment.
 * <p>
 * The static screen flags are raised by the fragments when a sub-screen opens; onBackPressed reads
 * them to pick the screen the back key returns to.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** Local broadcast that opens the friend-request dialog; extras "name" (String), "id" (long). */
	private static final String ACTION_WECARE_ADD_FRIENDS = "com.braveto.w22.WECARE_ADD_FRIENDS";

	/** The running main screen; set in onCreate before any content fragment is created. */
	public static MainActivity mActivity;
	/** Shared WeCare spinner, created by WeCareMainFragment and dismissed by its child lists. */
	public static ProgressDialog m_pDialog;
	/** True while this screen is in the foreground (onResume to onPause). */
	public static boolean isForeground = false;
	/** Read by WecareDialog: when set, num is added to the stored friend request id. */
	public static boolean flage = false;
	public static long num = 0;

	// Screen flags. Measurements (from the left menu or the measure list):
	public static boolean isHr = false;
	public static boolean isBr = false;
	public static boolean isBp = false;
	public static boolean isEcg = false;
	public static boolean isMF = false;
	public static boolean isALLINONE = false;
	// Screens of the left menu:
	public static boolean isMysetting = false;
	public static boolean isPLAN = false;
	public static boolean isSOS = false;
	public static boolean isGuradian = false;
	public static boolean isNotification = false;
	public static boolean isPersonInfo = false;
	/** WeCare opened from the left menu (as a sub-screen rather than as the tab). */
	public static boolean isWeCare = false;
	// Sub-screens of those screens:
	/** A settings page (LED, WGN, updates, world account); back returns to the settings. */
	public static boolean isCheckForUpdates = false;
	public static boolean isPlungin = false;
	public static boolean isAboutHelo = false;
	/** The SOS contact add/edit page; back returns to the SOS list. */
	public static boolean isSos2 = false;
	/** The WeCare add-user page; back returns to WeCare. */
	public static boolean isWeCareAddUser = false;
	/** WeCare is used from the tab bar; back from a friend's page returns to the WeCare tab. */
	public static boolean isMainWeCare = false;

	private SlidingMenu slidingMenu;
	/** The fragment last put in contentmain_framelayout. */
	private Fragment mContent;
	private View bottomLayout;
	private TextView tv_battery;
	private TextView[] tabViews;
	/** The SOS contact being edited, handed from Fragment_SOS_list to Fragment_SOS_add. */
	private EntitySosContact sos_date;
	private WecareAddFrendsBroadcastReceiver wecareAddFrendsReceiver;
	/** Sent as the link comes up or drops and as the band reports its battery (NotificationService). */
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			changeBatteryStatus(GlobalData.status_Connected);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login gate: every login path stores User_Info_UserId, logout removes it.
		if ("".equals(PrefUtils.getString(this, "User_Info_UserId", ""))) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		mActivity = this;
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// The sliding menu takes the place of the content view and holds it above the menu frame.
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this);
		slidingMenu.setMenu(LayoutInflater.from(this).inflate(R.layout.activity_main_menu, null));
		slidingMenu.setBehindOffset((int) (80 * getResources().getDisplayMetrics().density + 0.5f));

		bottomLayout = findViewById(R.id.main_bottom_layout);
		tv_battery = (TextView) findViewById(R.id.main_battery_status);
		tabViews = new TextView[] { (TextView) findViewById(R.id.main_content_db),
				(TextView) findViewById(R.id.main_content_measure),
				(TextView) findViewById(R.id.main_content_wrcare),
				(TextView) findViewById(R.id.main_content_guardian) };
		for (TextView tab : tabViews) {
			tab.setOnClickListener(this);
		}

		wecareAddFrendsReceiver = new WecareAddFrendsBroadcastReceiver(getSupportFragmentManager());
		// The home content calls initSlidingMenu from its onCreateView, which fills the menu.
		selectTab(R.id.main_content_db);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Registered only while resumed: the receiver shows a dialog, which needs a live state.
		LocalBroadcastManager.getInstance(this).registerReceiver(wecareAddFrendsReceiver,
				new IntentFilter(ACTION_WECARE_ADD_FRIENDS));
		registerReceiver(batteryReceiver, new IntentFilter(NotificationService.ACTION_UPDATE_NOTIFICATION));
		changeBatteryStatus(GlobalData.status_Connected);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(wecareAddFrendsReceiver);
		unregisterReceiver(batteryReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActivity == this) {
			mActivity = null;
		}
	}

	/**
	 * (Re)fills the menu behind the content with a new MyMainLeftFragment (its rows are computed in
	 * its onCreateView) and lets a swipe anywhere open it.
	 */
	public void initSlidingMenu() {
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_menu_framelayout, new MyMainLeftFragment())
				.commitAllowingStateLoss();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * Shows fragment in the content frame and closes the menu. isMenu is true for the screens of
	 * the tab bar (home, measure list, WeCare tab), which show the bar, and false for sub-screens,
	 * which hide it.
	 */
	public void switchConent(Fragment fragment, boolean isMenu) {
		if (slidingMenu.isMenuShowing()) {
			// Opened from the left menu: the sub-page of the screen being left is closed.
			isSos2 = isWeCareAddUser = isCheckForUpdates = isPlungin = isAboutHelo = false;
			isMainWeCare = isMenu && fragment instanceof WeCareMainFragment;
		}
		if (isMenu) {
			// Back at the tab bar, no sub-screen is open any more.
			clearScreenFlags();
		}
		if (fragment != mContent) {
			mContent = fragment;
			// Allowing state loss: measurement and network callbacks may switch while paused.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.contentmain_framelayout, fragment).commitAllowingStateLoss();
		}
		bottomLayout.setVisibility(isMenu ? View.VISIBLE : View.GONE);
		slidingMenu.showContent();
	}

	/** Shows the bottom tab bar again (before returning to the home content). */
	public void isShow() {
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/** Highlights the bottom tab of the fragment's type. */
	public void updateBottomButtons(Fragment fragment) {
		int selected;
		if (fragment instanceof NewMainContentFramgment) {
			selected = R.id.main_content_db;
		} else if (fragment instanceof MyMesureFragment) {
			selected = R.id.main_content_measure;
		} else if (fragment instanceof WeCareMainFragment) {
			selected = R.id.main_content_wrcare;
		} else if (fragment instanceof FragmentGuardians) {
			selected = R.id.main_content_guardian;
		} else {
			selected = 0;
		}
		for (TextView tab : tabViews) {
			boolean isSelected = tab.getId() == selected;
			tab.setSelected(isSelected);
			tab.setTextColor(getResources().getColor(
					isSelected ? R.color.color_leftmenutitle_top : R.color.text_hint));
		}
	}

	/** Shows the battery level (GlobalData.POWER_BATTERY) while connected, else "not connected". */
	public void changeBatteryStatus(boolean connected) {
		if (connected) {
			tv_battery.setText(getString(R.string.main_battery_level, GlobalData.POWER_BATTERY));
		} else {
			tv_battery.setText(R.string.ble_connect_status_ble_nolinkble);
		}
	}

	public void setSos_date(EntitySosContact sos_date) {
		this.sos_date = sos_date;
	}

	public EntitySosContact getSos_date() {
		return sos_date;
	}

	@Override
	public void onClick(View v) {
		selectTab(v.getId());
	}

	/** Shows the tab fragment FragmentFactory keeps for the tab id, in its tab mode. */
	private void selectTab(int id) {
		Fragment fragment = FragmentFactory.getFragmentFactory().getFragment(id);
		if (fragment == null) {
			return;
		}
		if (fragment instanceof WeCareMainFragment && fragment.getArguments() == null) {
			Bundle args = new Bundle();
			args.putBoolean("sliding", true);
			fragment.setArguments(args);
		} else if (fragment instanceof FragmentGuardians) {
			((FragmentGuardians) fragment).setOpenSlidingMenu(1);
		}
		isWeCare = false;
		isMainWeCare = id == R.id.main_content_wrcare;
		GlobalData.isMain = true;
		switchConent(fragment, true);
	}

	private static void clearScreenFlags() {
		isHr = isBr = isBp = isEcg = isMF = isALLINONE = false;
		isMysetting = isPLAN = isSOS = isGuradian = isNotification = isPersonInfo = false;
		isCheckForUpdates = isPlungin = isAboutHelo = isSos2 = isWeCareAddUser = false;
	}

	/**
	 * Closes the menu if it shows. Otherwise the deepest raised flag picks where back goes: a
	 * sub-page returns to its screen (SOS edit to the SOS list, a settings page to the settings,
	 * WeCare pages to WeCare), a measurement to the measure list, any other screen to home, and
	 * home sends the app to the background.
	 */
	@Override
	public void onBackPressed() {
		if (slidingMenu == null) {
			super.onBackPressed();
			return;
		}
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return;
		}
		if (isSos2) {
			isSos2 = false;
			GlobalData.isMain = false;
			switchConent(new Fragment_SOS_list(), false);
		} else if (isCheckForUpdates || isPlungin || isAboutHelo) {
			isCheckForUpdates = isPlungin = isAboutHelo = false;
			GlobalData.isMain = false;
			switchConent(new MySettingsFragment(), false);
		} else if (isWeCareAddUser || (isMainWeCare && !(mContent instanceof WeCareMainFragment))) {
			isWeCareAddUser = false;
			if (isWeCare) {
				Fragment weCare = new WeCareMainFragment();
				Bundle args = new Bundle();
				args.putBoolean("sliding", false);
				weCare.setArguments(args);
				GlobalData.isMain = false;
				switchConent(weCare, false);
			} else {
				selectTab(R.id.main_content_wrcare);
			}
		} else if ((isHr || isBr || isBp || isEcg || isMF || isALLINONE)
				&& !(mContent instanceof MyMesureFragment)) {
			selectTab(R.id.main_content_measure);
		} else if (!(mContent instanceof NewMainContentFramgment)) {
			selectTab(R.id.main_content_db);
		} else {
			moveTaskToBack(true);
		}
	}
}
