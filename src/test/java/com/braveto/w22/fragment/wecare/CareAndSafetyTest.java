/*
 * Robolectric scenarios drive MainActivity through WeCare follow requests, a friend's data page,
 * SOS contacts, guardian alert settings and pushed notifications, and check both what the screens
 * show and what the server stores, read back with AppRun.http queries. Each scenario creates
 * confirmed accounts through the registration endpoints with account(), signs in with
 * AppRun.signIn, opens the main screen with start(), and waits on asynchronous loads with
 * AppRun.until. The controller field is the one piece of shared state: start assigns it, and
 * otherPhone, tearDown and a few scenarios destroy it. To switch users, a scenario destroys the
 * activity, calls AppRun.newProcess and signs in again, and the screen that opens next belongs to
 * the most recent signIn.
 */
package com.braveto.w22.fragment.wecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.w22.AppRun;
import com.braveto.w22.activity.LoginActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.db.NotificationDBHelper;
import com.braveto.w22.fragment.NotificationFragment;
import com.braveto.w22.fragment.sos.FragmentGuardians;
import com.braveto.w22.fragment.sos.Fragment_SOS_add;
import com.braveto.w22.fragment.sos.Fragment_SOS_list;
import com.braveto.w22.utils.NotificationModel;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.PrefUtils;
import com.calvotro.w22.R;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * WeCare, SOS contacts, guardians and notifications, used from MainActivity (tabs and left menu)
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CareAndSafetyTest {

	/**
	 * Robolectric application, used for broadcasts, preferences and the shadows that record toasts
	 * and popup windows.
	 */
	private Application app;
	/**
	 * Controller of the running MainActivity, or null when none is open; start() overwrites it
	 * without destroying the old one, so each scenario destroys it before a second start.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Runs before every scenario: AppRun.server() first, then AppRun.newProcess(); server() also
	 * yields the directory in which account() looks for pins.txt.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppRun.server();
		AppRun.newProcess();
	}


	/** Closes this phone's main screen and signs in as user on another phone. */
	private String otherPhone(String user) throws Exception {
		// Walks the activity through the rest of its lifecycle in order; clearing the field keeps
		// tearDown from destroying it a second time.
		controller.pause().stop().destroy();
		controller = null;
		// Same newProcess-then-signIn order as setUp, so the next start() opens on the returned
		// user's screen.
		AppRun.newProcess();
		return AppRun.signIn(app, user);
	}

	/**
	 * Destroys whatever activity the scenario left open, and does nothing when the scenario
	 * already cleared the controller.
	 */
	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
			controller = null;
		}
	}

	/**
	 * Ben finds Anna by her phone number and asks to follow her; Anna gets the request pushed,
	 * accepts sharing heart rate and steps; both lists show it.
	 */
	@Test
	public void weCareRequestAcceptedShowsInBothLists() throws Exception {
		// account returns a Helo id; signIn turns it into the user id that the server queries
		// take, as annaId and benId below.
		String anna = account("3471000001", "Anna", "Rossi");
		String ben = account("3471000002", "Ben", "Bianchi");
		String annaId = AppRun.signIn(app, anna);
		// Ben signs in last, so start() opens Ben's main screen.
		String benId = AppRun.signIn(app, ben);

		MainActivity benMain = start();
		View v = addUserByPhone(benMain);
		// The country field opens a popup list; picking Italy fills the prefix field with +39.
		v.findViewById(R.id.et_wecare_adduserfragment_choosecountry).performClick();
		pickFromPopup("Italy");
		assertEquals("+39", text(v, R.id.et_wecare_adduserfragment_prefix));
		((EditText) v.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyphone)).setText("3471000001");
		// The search is answered asynchronously, so the result block is awaited until it becomes
		// VISIBLE.
		v.findViewById(R.id.tv_wecare_adduserfragment_findfrends).performClick();
		final View found = v.findViewById(R.id.ll_result);
		AppRun.until("user found", () -> found.getVisibility() == View.VISIBLE);
		assertEquals("Anna Rossi", text(v, R.id.tv_wecare_addfrends_name));
		v.findViewById(R.id.iv_wecare_adduser).performClick();
		AppRun.until("back to WeCare", () -> contentOrNull(benMain) instanceof WeCareMainFragment);
		// Server side of the request: appstatus "0" marks it pending, and the row in Ben's
		// following list carries Anna's user id.
		JSONObject request = following(benId).getJSONObject(0);
		assertEquals("0", request.getString("appstatus"));
		assertEquals(Long.parseLong(annaId), request.getLong("userId"));
		AppRun.until("pending row", () -> rowTexts(benMain, R.id.lv_wecare_following).contains("Waiting for confirmation"));

		// Anna's phone: the push of the request opens the answer dialog.
		otherPhone(anna);
		MainActivity annaMain = start();
		// The push is built as the app expects it: msgType 1 and an info array holding the
		// relation's friendsTableId and the requester's name, delivered as a JPush
		// ACTION_MESSAGE_RECEIVED broadcast.
		JSONObject push = new JSONObject().put("msgType", 1).put("info", new JSONArray().put(
				new JSONObject().put("id", request.getString("friendsTableId")).put("name", "Ben")));
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, push.toString()));
		AppRun.until("request dialog", () -> dialogFragment(annaMain) != null);
		Dialog dialog = dialogFragment(annaMain).getDialog();
		assertEquals("Ben wants to follow you", text(dialog.findViewById(R.id.tv_add_user_name)));
		// Ticks heart rate and steps only, so the stored row below has careHeartRate and careSteps
		// at "1" and careSleepQuality, left unticked, at "0".
		dialog.findViewById(R.id.cb_herat_rate).performClick();
		dialog.findViewById(R.id.cb_steps).performClick();
		dialog.findViewById(R.id.tv_accept).performClick();
		// Accepting turns appstatus to "1" on Anna's follower row; the row is read right after the
		// click with no wait.
		JSONObject accepted = followers(annaId).getJSONObject(0);
		assertEquals("1", accepted.getString("appstatus"));
		assertEquals("1", accepted.getString("careHeartRate"));
		assertEquals("1", accepted.getString("careSteps"));
		assertEquals("0", accepted.getString("careSleepQuality"));

		annaMain.findViewById(R.id.main_content_wrcare).performClick();
		content(annaMain, WeCareMainFragment.class).getView().findViewById(R.id.rb_wecare_follower).performClick();
		// The follower row lists the shared items joined with periods, heart rate first, then
		// steps.
		AppRun.until("follower row", () -> rowTexts(annaMain, R.id.lv_wecare_follower)
				.contains("You share: Heart rate.Steps."));
		assertTrue(rowTexts(annaMain, R.id.lv_wecare_follower).contains("Ben Bianchi"));
	}

	/**
	 * Anna refuses Ben's request from her follower list; Ben's following list then hides her row
	 * (the adapter hides a refused row through ll_follower).
	 */
	@Test
	public void weCareRefusedRequestIsHidden() throws Exception {
		String anna = account("3471000011", "Anna", "Verdi");
		String ben = account("3471000012", "Ben", "Neri");
		String annaId = AppRun.signIn(app, anna);
		String benId = AppRun.signIn(app, ben);
		// The pending relation is created straight on the server, as the add screen would create
		// it; its friendsTableId is checked again after the refusal.
		long relation = request(benId, annaId);

		// Signs in as Anna again because Ben's signIn came last.
		AppRun.signIn(app, anna);
		MainActivity annaMain = start();
		annaMain.findViewById(R.id.main_content_wrcare).performClick();
		content(annaMain, WeCareMainFragment.class).getView().findViewById(R.id.rb_wecare_follower).performClick();
		AppRun.until("pending follower", () -> rowTexts(annaMain, R.id.lv_wecare_follower).contains("Ben Neri"));
		ListView list = (ListView) annaMain.findViewById(R.id.lv_wecare_follower);
		// Position getHeaderViewsCount() is the first data row after any headers; a pending row
		// opens the answer dialog.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		AppRun.until("answer dialog", () -> dialogFragment(annaMain) != null);
		Dialog dialog = dialogFragment(annaMain).getDialog();
		assertEquals("Ben Neri wants to follow you", text(dialog.findViewById(R.id.tv_add_user_name)));
		dialog.findViewById(R.id.tv_refuse).performClick();
		// Refusing stores appstatus "2" on the same relation, with the friendsTableId unchanged.
		assertEquals("2", followers(annaId).getJSONObject(0).getString("appstatus"));
		assertEquals(relation, followers(annaId).getJSONObject(0).getLong("friendsTableId"));

		otherPhone(ben);
		MainActivity benMain = start();
		benMain.findViewById(R.id.main_content_wrcare).performClick();
		content(benMain, WeCareMainFragment.class);
		// Waits until the list exists and its adapter holds more than two entries, so the check
		// below reads a loaded list and not an empty one.
		AppRun.until("following list", () -> benMain.findViewById(R.id.lv_wecare_following) != null
				&& ((ListView) benMain.findViewById(R.id.lv_wecare_following)).getAdapter() != null
				&& ((ListView) benMain.findViewById(R.id.lv_wecare_following)).getAdapter().getCount() > 2);
		List<String> shown = rowTexts(benMain, R.id.lv_wecare_following);
		// rowTexts skips views that are not VISIBLE, so a row hidden by the adapter adds no text;
		// the list of shown texts is the failure message.
		assertFalse(shown.toString(), shown.contains("Anna Verdi"));
	}

	/**
	 * Ben opens Anna's page from his following list: her shared heart rate reading shows; he
	 * gives her a remark, then deletes her.
	 */
	@Test
	public void weCareFriendPageRemarkAndDelete() throws Exception {
		String anna = account("3471000021", "Anna", "Gialli");
		String ben = account("3471000022", "Ben", "Blu");
		String annaId = AppRun.signIn(app, anna);
		String benId = AppRun.signIn(app, ben);
		long relation = request(benId, annaId);
		// Anna accepts, sharing heart rate but not steps, which is why her page later says she
		// shares only heart rate.
		AppRun.http("/helo/friends/updatefriendsrequestappstatus.action", "id=" + relation + "&appstatus=1&userId="
				+ annaId + "&careHeartRate=1&careSteps=0");
		// A heart-rate reading of 72 dated now; the date text has a space and colons, so it is
		// URL-encoded, the space turning into "+" and each colon into "%3A".
		AppRun.http("/helo/add.do", "userID=" + annaId + "&measuretype=Heart+Rate&measureData=72&measuredate="
				+ enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "&rating=0");

		MainActivity main = start();
		main.findViewById(R.id.main_content_wrcare).performClick();
		content(main, WeCareMainFragment.class);
		AppRun.until("friend row", () -> rowTexts(main, R.id.lv_wecare_following).contains("Anna Gialli"));
		ListView following = (ListView) main.findViewById(R.id.lv_wecare_following);
		// Clicking the first data row of the following list replaces the content with the friend's
		// data page.
		following.performItemClick(null, following.getHeaderViewsCount(), 0);
		View page = content(main, WeCareFriendDateFragment.class).getView();
		assertEquals("Anna Gialli", text(page, R.id.wecare_main_up2_name));
		assertEquals("Anna Gialli's data", text(page, R.id.tv_wecare_center_text));
		final ExpandableListView tree = (ExpandableListView) page.findViewById(R.id.iphone_tree_view1);
		AppRun.until("friend's readings", () -> tree.getExpandableListAdapter() != null);
		assertEquals("Shares with you: Heart rate", text(page, R.id.tv_share_with_you));
		// Builds the view of group 0, child 0 straight from the adapter, giving the newest day's
		// first reading without laying out the tree.
		View reading = tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree);
		assertEquals("72", text(reading, R.id.item_maindata_measureresult));

		// Edit flow: pencil, type the remark, done; the name changes at once, and the centre text
		// changes only after the server save, hence the wait.
		page.findViewById(R.id.iv_edit_name).performClick();
		((EditText) page.findViewById(R.id.wecare_main_up2_et)).setText("Mum");
		page.findViewById(R.id.iv_done_name).performClick();
		assertEquals("Mum", text(page, R.id.wecare_main_up2_name));
		AppRun.until("remark saved", () -> "Mum's data".equals(text(page, R.id.tv_wecare_center_text)));
		assertEquals("Mum", following(benId).getJSONObject(0).getString("remarks"));

		// On this page iv_battery_wecare starts a delete, which asks for confirmation in an
		// AlertDialog; the positive button confirms it.
		page.findViewById(R.id.iv_battery_wecare).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("friend deleted", () -> following(benId).length() == 0);
		AppRun.until("removed", () -> toastShown("Removed"));
		// After the removal the content returns to the WeCare main list, which content() waits
		// for.
		content(main, WeCareMainFragment.class);
	}

	/**
	 * Anna shares heart rate (today and yesterday) and breath rate (two days ago): her page shows
	 * the three days, the oldest with the breath rate.
	 */
	@Test
	public void weCareFriendPageShowsThreeDays() throws Exception {
		String annaId = AppRun.signIn(app, account("3471000041", "Anna", "Marroni"));
		String benId = AppRun.signIn(app, account("3471000042", "Ben", "Grigi"));
		long relation = request(benId, annaId);
		AppRun.http("/helo/friends/updatefriendsrequestappstatus.action", "id=" + relation + "&appstatus=1&userId="
				+ annaId + "&careHeartRate=1&careBreathRate=1");
		// Each entry is a URL-encoded measure type, its value and how many days ago it was taken.
		String[][] readings = {{"Heart+Rate", "72", "0"}, {"Heart+Rate", "64", "1"}, {"Breath+Rate", "15", "2"}};
		for (String[] r : readings) {
			// The date is now minus days times 86400000 ms; for "2" that is 172800000 ms earlier,
			// two days back.
			AppRun.http("/helo/add.do", "userID=" + annaId + "&measuretype=" + r[0] + "&measureData=" + r[1] + "&measuredate="
					+ enc(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()
					- Long.parseLong(r[2]) * 86400000L))) + "&rating=0");
		}

		MainActivity main = start();
		main.findViewById(R.id.main_content_wrcare).performClick();
		content(main, WeCareMainFragment.class);
		AppRun.until("friend row", () -> rowTexts(main, R.id.lv_wecare_following).contains("Anna Marroni"));
		ListView following = (ListView) main.findViewById(R.id.lv_wecare_following);
		following.performItemClick(null, following.getHeaderViewsCount(), 0);
		final ExpandableListView tree = (ExpandableListView) content(main, WeCareFriendDateFragment.class).getView()
				.findViewById(R.id.iphone_tree_view1);
		AppRun.until("friend's readings", () -> tree.getExpandableListAdapter() != null);
		// One group per day with readings; the groups run from newest to oldest, so index 2 is two
		// days ago and holds the breath rate of 15.
		assertEquals(3, tree.getExpandableListAdapter().getGroupCount());
		View reading = tree.getExpandableListAdapter().getChildView(2, 0, false, null, tree);
		assertEquals("15", text(reading, R.id.item_maindata_measureresult));
	}

	/**
	 * Ben follows 21 people: the list shows a page of 20, and a scroll that rests on its end loads
	 * the 21st; the first row, accepted, still opens its friend's page.
	 */
	@Test
	public void weCareFollowingListLoadsItsNextPage() throws Exception {
		String ben = account("3471000100", "Ben", "Rosa");
		String benId = AppRun.signIn(app, ben);
		// Numbers are "34710001" plus 10+i, so i=0 gives 3471000110 and i=20 gives 3471000130;
		// only the last, i=20, is accepted.
		for (int i = 0; i < 21; i++) {
			String friendId = AppRun.signIn(app, account("34710001" + (10 + i), "Friend", "N" + i));
			long relation = request(benId, friendId);
			if (i == 20) {
				AppRun.http("/helo/friends/updatefriendsrequestappstatus.action", "id=" + relation
						+ "&appstatus=1&userId=" + friendId + "&careHeartRate=1");
			}
		}
		// The loop's own signIns switched users, so Ben signs in again before start().
		AppRun.signIn(app, ben);

		MainActivity main = start();
		main.findViewById(R.id.main_content_wrcare).performClick();
		content(main, WeCareMainFragment.class);
		// The first page of 20 holds N1 to N20 but not N0, so the list puts newer requests first
		// and the oldest, N0, falls on the second page.
		AppRun.until("first page", () -> rowTexts(main, R.id.lv_wecare_following).contains("Friend N1"));
		assertFalse(rowTexts(main, R.id.lv_wecare_following).contains("Friend N0"));
		ListView following = (ListView) main.findViewById(R.id.lv_wecare_following);
		((AbsListView.OnScrollListener) following).onScrollStateChanged(following, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.until("next page", () -> rowTexts(main, R.id.lv_wecare_following).contains("Friend N0"));
		// The first row is N20, the one accepted relation, and it still opens the friend page
		// after the extra page was appended.
		following.performItemClick(null, following.getHeaderViewsCount(), 0);
		assertEquals("Friend N20", text(content(main, WeCareFriendDateFragment.class).getView(), R.id.wecare_main_up2_name));
	}

	/**
	 * Ben opens the page of the first friend he follows, opens the friend list on its header and
	 * closes it again, then deletes: that friend is removed, the other one stays.
	 */
	@Test
	public void weCareDeleteAfterClosingFriendListRemovesShownFriend() throws Exception {
		String annaId = AppRun.signIn(app, account("3471000051", "Anna", "Neri"));
		String carlId = AppRun.signIn(app, account("3471000052", "Carl", "Rossi"));
		String benId = AppRun.signIn(app, account("3471000053", "Ben", "Verdi"));
		for (String friend : new String[] {annaId, carlId}) {
			// Sends a pending request from Ben to each friend and accepts it at once, giving Ben
			// two accepted rows.
			AppRun.http("/helo/friends/updatefriendsrequestappstatus.action", "id=" + request(benId, friend)
					+ "&appstatus=1&userId=" + friend + "&careHeartRate=1");
		}

		MainActivity main = start();
		main.findViewById(R.id.main_content_wrcare).performClick();
		content(main, WeCareMainFragment.class);
		AppRun.until("friend rows", () -> rowTexts(main, R.id.lv_wecare_following).contains("Anna Neri")
				&& rowTexts(main, R.id.lv_wecare_following).contains("Carl Rossi"));
		ListView following = (ListView) main.findViewById(R.id.lv_wecare_following);
		// Keeps the user id of the first data row's FollowingFrendsInfo, to prove afterwards that
		// the deleted friend is the one whose page was open.
		long shown = ((FollowingInfo.FollowingFrendsInfo) following.getItemAtPosition(following.getHeaderViewsCount())).getUserId();
		following.performItemClick(null, following.getHeaderViewsCount(), 0);
		View page = content(main, WeCareFriendDateFragment.class).getView();
		// The header opens a PopupWindow with the friend list; it is closed again through the
		// shadow's latest popup before the delete.
		page.findViewById(R.id.rl_wecare_textTopToast).performClick();
		shadowOf(app).getLatestPopupWindow().dismiss();
		page.findViewById(R.id.iv_battery_wecare).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("friend deleted", () -> following(benId).length() == 1);
		// One relation remains, and it is not the one that was shown.
		assertNotEquals(shown, following(benId).getJSONObject(0).getLong("userId"));
	}

	/** The search refuses an unknown number, and the add refuses following yourself, with the code's messages. */
	@Test
	public void weCareRefusesUnknownUserAndYourself() throws Exception {
		String ben = account("3471000031", "Ben", "Viola");
		String benId = AppRun.signIn(app, ben);
		MainActivity main = start();
		View v = addUserByPhone(main);
		// Searching without a country gives its toast synchronously, so no wait is needed.
		v.findViewById(R.id.tv_wecare_adduserfragment_findfrends).performClick();
		assertTrue(toastShown("Please select country!"));
		v.findViewById(R.id.et_wecare_adduserfragment_choosecountry).performClick();
		pickFromPopup("Italy");
		EditText number = (EditText) v.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyphone);
		number.setText("3479999999");
		v.findViewById(R.id.tv_wecare_adduserfragment_findfrends).performClick();
		AppRun.until("not found", () -> toastShown("User not found"));
		// After a failed search the result block stays GONE.
		assertEquals(View.GONE, v.findViewById(R.id.ll_result).getVisibility());

		number.setText("3471000031");
		v.findViewById(R.id.tv_wecare_adduserfragment_findfrends).performClick();
		final View found = v.findViewById(R.id.ll_result);
		AppRun.until("user found", () -> found.getVisibility() == View.VISIBLE);
		// Ben's own number is found, but adding it is refused; the add page stays and no following
		// row is stored.
		v.findViewById(R.id.iv_wecare_adduser).performClick();
		AppRun.until("refused", () -> toastShown("You cannot follow yourself"));
		assertTrue(contentOrNull(main) instanceof WeCareAddUserFragment);
		assertEquals(0, following(benId).length());
	}

	/**
	 * SOS contacts from the left menu: add one (prefix from the country list), edit it, delete
	 * it; each step is stored on the server. Unpaid, one contact is the limit.
	 */
	@Test
	public void sosContactsAddEditDelete() throws Exception {
		String userId = AppRun.signIn(app, "914201");
		final MainActivity main = start();
		main.findViewById(R.id.layout_leftmenu_SoS).performClick();
		View list = content(main, Fragment_SOS_list.class).getView();
		// An unpaid user starts with room for exactly one contact.
		AppRun.until("contacts loaded", () -> "You can add 1 more".equals(text(list, R.id.tv_addNumber_avaiable)));
		list.findViewById(R.id.iv_addContact).performClick();

		View form = content(main, Fragment_SOS_add.class).getView();
		// Selecting Italy in the spinner fills the prefix field with +39.
		pickCountry(form, "Italy");
		assertEquals("+39", text(form, R.id.tv_prefix));
		((EditText) form.findViewById(R.id.et_name)).setText("Carl");
		((EditText) form.findViewById(R.id.et_phoneNumber)).setText("3331234567");
		form.findViewById(R.id.bt_button).performClick();
		AppRun.until("added", () -> toastShown("Contact added"));
		final View list2 = content(main, Fragment_SOS_list.class).getView();
		// The contact row shows prefix and number run together, "+39" followed by "3331234567".
		AppRun.until("contact listed", () -> rowTexts(main, R.id.lv_contact).contains("+393331234567"));
		assertTrue(rowTexts(main, R.id.lv_contact).contains("Carl"));
		JSONObject stored = sosContacts(userId).getJSONObject(0);
		assertEquals("+39", stored.getString("prefix"));
		assertEquals("Italy", stored.getString("country"));
		// With the single unpaid slot used, the counter reads 0 and the add button is disabled.
		assertEquals("You can add 0 more", text(list2, R.id.tv_addNumber_avaiable));
		assertFalse(list2.findViewById(R.id.iv_addContact).isEnabled());

		((ListView) list2.findViewById(R.id.lv_contact)).getChildAt(0).findViewById(R.id.iv_editContact).performClick();
		View edit = content(main, Fragment_SOS_add.class).getView();
		assertEquals("Carl", text(edit, R.id.et_name));
		assertEquals("+39", text(edit, R.id.tv_prefix));
		((EditText) edit.findViewById(R.id.et_name)).setText("Carla");
		edit.findViewById(R.id.bt_button).performClick();
		AppRun.until("updated", () -> toastShown("Contact updated"));
		final View list3 = content(main, Fragment_SOS_list.class).getView();
		AppRun.until("edited contact listed", () -> rowTexts(main, R.id.lv_contact).contains("Carla"));
		assertEquals(1, sosContacts(userId).length());
		// The same server id after the edit shows that the contact was updated in place, not added
		// again.
		assertEquals(stored.getString("id"), sosContacts(userId).getJSONObject(0).getString("id"));
		assertEquals("Carla", sosContacts(userId).getJSONObject(0).getString("sosUserName"));

		((ListView) list3.findViewById(R.id.lv_contact)).getChildAt(0).findViewById(R.id.iv_deleteContact).performClick();
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until("deleted", () -> toastShown("Contact deleted") && rowTexts(main, R.id.lv_contact).isEmpty());
		assertEquals(0, sosContacts(userId).length());
		// Deleting the only contact frees the slot again and re-enables the add button.
		assertTrue(list3.findViewById(R.id.iv_addContact).isEnabled());
	}

	/** The contact form refuses a contact without a number (or with a number but no country, or an invalid one). */
	@Test
	public void sosContactWithoutNumberIsRefused() throws Exception {
		String userId = AppRun.signIn(app, "914202");
		final MainActivity main = start();
		main.findViewById(R.id.layout_leftmenu_SoS).performClick();
		View list = content(main, Fragment_SOS_list.class).getView();
		AppRun.until("contacts loaded", () -> "You can add 1 more".equals(text(list, R.id.tv_addNumber_avaiable)));
		list.findViewById(R.id.iv_addContact).performClick();
		View form = content(main, Fragment_SOS_add.class).getView();
		((EditText) form.findViewById(R.id.et_name)).setText("Carl");
		// The checks run in order, number or e-mail first, then country, then number validity,
		// each giving its toast synchronously.
		form.findViewById(R.id.bt_button).performClick();
		assertTrue(toastShown("Enter a phone number or an email"));
		((EditText) form.findViewById(R.id.et_phoneNumber)).setText("3331234567");
		form.findViewById(R.id.bt_button).performClick();
		assertTrue(toastShown("Please select a country"));
		pickCountry(form, "Italy");
		((EditText) form.findViewById(R.id.et_phoneNumber)).setText("12");
		form.findViewById(R.id.bt_button).performClick();
		assertTrue(toastShown(app.getString(R.string.valid_sos_contact_number)));
		// Runs the main looper's pending work before checking that the form is still shown and
		// nothing was stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(contentOrNull(main) instanceof Fragment_SOS_add);
		assertEquals(0, sosContacts(userId).length());
	}

	/**
	 * A paid user (set here, by the test) saves alert ranges and options on the guardian tab;
	 * after signing out and in again (LoginActivity, LoginHelper) the tab shows them again.
	 */
	@Test
	public void guardiansSavedAndBackOnNextSignIn() throws Exception {
		String email = "guardian1@example.com";
		// E-mail account: the key is the encoded address and the pins.txt account is the address
		// itself.
		String helo = account("email=" + enc(email), email, "Gina", "Guardi");
		String userId = AppRun.signIn(app, helo);
		// Marks the user as paid through the VIP preference before the screen opens.
		PrefUtils.setInt(app, "VIP_HELO_WORLD_ACCOUNT", 1);
		MainActivity main = start();
		main.findViewById(R.id.main_content_guardian).performClick();
		View g = content(main, FragmentGuardians.class).getView();
		assertEquals("Save", text(g, R.id.tv_guardian_upgrade));
		((Spinner) g.findViewById(R.id.spinner_hr_low)).setSelection(4);
		((Spinner) g.findViewById(R.id.spinner_hr_higher)).setSelection(19);
		((Spinner) g.findViewById(R.id.spinner_br_low)).setSelection(2);
		// Ticks radio_button2, stored as isToSOS 1; isToMe is stored as 1 and isToWeCare as 0
		// without further clicks.
		g.findViewById(R.id.radio_button2).performClick();
		g.findViewById(R.id.tv_guardian_upgrade).performClick();
		AppRun.until("saved", () -> toastShown("Saved"));
		JSONObject saved = guardian(userId);
		assertEquals(60, saved.getInt("heartLower"));
		assertEquals(100, saved.getInt("heartHighter"));
		assertEquals(10, saved.getInt("breathLower"));
		assertEquals(1, saved.getInt("isToMe"));
		assertEquals(1, saved.getInt("isToSOS"));
		assertEquals(0, saved.getInt("isToWeCare"));

		// Sign out (the settings' log-out clears the prefs), then sign in again with the e-mail.
		controller.pause().stop().destroy();
		controller = null;
		// Clearing every preference stands in for the settings' log-out before the new process.
		PrefUtils.removeAllSp(app);
		AppRun.newProcess();
		ActivityController<LoginActivity> login = Robolectric
				.buildActivity(LoginActivity.class).setup();
		LoginActivity l = login.get();
		// E-mail sign-in: choose e-mail, enter the address twice, tick both checkboxes, request
		// the pin.
		l.findViewById(R.id.regi_info_email_rb).performClick();
		((EditText) l.findViewById(R.id.registration_account)).setText(email);
		((EditText) l.findViewById(R.id.registration_account_Confirm)).setText(email);
		((CheckBox) l.findViewById(R.id.checkBox_1)).setChecked(true);
		((CheckBox) l.findViewById(R.id.checkBox_2)).setChecked(true);
		l.findViewById(R.id.get_pin_bt).performClick();
		// The preference holding the high heart-rate limit turning "100" shows that sign-in
		// fetched the saved guardian settings; the stored user id must match the first session's.
		AppRun.until("guardian settings fetched", () -> "100".equals(PrefUtils
				.getString(app, "GUARDIAN_HIGHERVALUE_HEARTRATE", "")));
		assertEquals(userId, PrefUtils.getString(app, "User_Info_UserId", ""));
		login.pause().stop().destroy();

		// Set again because removeAllSp cleared the paid flag.
		PrefUtils.setInt(app, "VIP_HELO_WORLD_ACCOUNT", 1);
		MainActivity again = start();
		again.findViewById(R.id.main_content_guardian).performClick();
		View g2 = content(again, FragmentGuardians.class).getView();
		// The guardian tab restores the spinners and options from the fetched settings.
		assertEquals("60", ((Spinner) g2.findViewById(R.id.spinner_hr_low)).getSelectedItem());
		assertEquals("100", ((Spinner) g2.findViewById(R.id.spinner_hr_higher)).getSelectedItem());
		assertEquals("10", ((Spinner) g2.findViewById(R.id.spinner_br_low)).getSelectedItem());
		assertTrue(((CheckBox) g2.findViewById(R.id.radio_button2)).isChecked());
		assertFalse(((CheckBox) g2.findViewById(R.id.radio_button3)).isChecked());
	}

	/**
	 * A paid user ticks her follower in the guardian tab's chooser and saves, then unticks him and
	 * saves again: the server has him as guardian, then no longer.
	 */
	@Test
	public void guardianFollowerUntickedIsSaved() throws Exception {
		String gina = account("3471000061", "Gina", "Bruni");
		final String ginaId = AppRun.signIn(app, gina);
		String benId = AppRun.signIn(app, account("3471000062", "Ben", "Bassi"));
		// Ben follows Gina with an accepted relation, so Gina has one follower to choose as
		// guardian.
		AppRun.http("/helo/friends/updatefriendsrequestappstatus.action", "id=" + request(benId, ginaId)
				+ "&appstatus=1&userId=" + ginaId + "&careHeartRate=1");
		// Gina signs in again because Ben's signIn came last.
		AppRun.signIn(app, gina);
		PrefUtils.setInt(app, "VIP_HELO_WORLD_ACCOUNT", 1);
		MainActivity main = start();
		main.findViewById(R.id.main_content_guardian).performClick();
		View g = content(main, FragmentGuardians.class).getView();
		// Each pass clicks the same follower checkbox, first ticking it (expected isGuardian 1),
		// then unticking it (expected 0).
		for (final int guardian : new int[] {1, 0}) {
			g.findViewById(R.id.ll_radio_button3).performClick();
			AppRun.until("follower chooser", () -> dialogFragment(main) != null);
			Dialog chooser = dialogFragment(main).getDialog();
			ListView followers = (ListView) chooser.findViewById(R.id.lv_guardian_follower);
			// Lays out the chooser list at 480 by 800 so that its first row view exists for
			// getChildAt(0).
			followers.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			followers.layout(0, 0, 480, 800);
			followers.getChildAt(0).findViewById(R.id.cb_guardian_follower).performClick();
			chooser.findViewById(R.id.tv_guardian_confirm).performClick();
			g.findViewById(R.id.tv_guardian_upgrade).performClick();
			// Waits until the server's follower row carries the value expected for this pass.
			AppRun.until("guardian " + guardian, () -> followers(ginaId).getJSONObject(0).getInt("isGuardian") == guardian);
		}
	}

	/**
	 * The guardian rules: unpaid, the ranges and options stay hidden and the button leads to
	 * the store; paid (with the blood-pressure plugin, whose ranges can cross), a range whose
	 * lower limit is not below its upper one, or no option, is refused with the code's message
	 * and nothing is saved.
	 */
	@Test
	public void guardiansGatedAndRangesChecked() throws Exception {
		String userId = AppRun.signIn(app, "914301");
		MainActivity main = start();
		main.findViewById(R.id.main_content_guardian).performClick();
		View g = content(main, FragmentGuardians.class).getView();
		// Unpaid, the range spinners and option checkboxes are not shown, and the button starts an
		// ACTION_VIEW activity, the store page.
		assertFalse(g.findViewById(R.id.spinner_hr_low).isShown());
		assertFalse(g.findViewById(R.id.radio_button1).isShown());
		g.findViewById(R.id.tv_guardian_upgrade).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		// The unpaid screen is closed before the flags change, since start() would otherwise
		// overwrite a live controller.
		controller.pause().stop().destroy();
		controller = null;

		AppRun.newProcess();
		PrefUtils.setInt(app, "VIP_HELO_WORLD_ACCOUNT", 1);
		// The blood-pressure plugin flag adds the diastolic spinners.
		PrefUtils2Plugin.setBoolean(app, "bp_plugin", true);
		MainActivity paid = start();
		paid.findViewById(R.id.main_content_guardian).performClick();
		View p = content(paid, FragmentGuardians.class).getView();
		assertTrue(p.findViewById(R.id.spinner_hr_low).isShown());
		assertTrue(p.findViewById(R.id.spinner_dys_low).isShown());
		((Spinner) p.findViewById(R.id.spinner_dys_low)).setSelection(7);
		((Spinner) p.findViewById(R.id.spinner_dys_higher)).setSelection(0);
		p.findViewById(R.id.tv_guardian_upgrade).performClick();
		assertTrue(toastShown("Each lower limit must be below its upper limit"));
		((Spinner) p.findViewById(R.id.spinner_dys_higher)).setSelection(4);
		((CheckBox) p.findViewById(R.id.radio_button1)).setChecked(false);
		p.findViewById(R.id.tv_guardian_upgrade).performClick();
		assertTrue(toastShown("Select at least one notification option"));
		// Lets pending work run before the server is asked whether any guardian row exists.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new JSONObject(AppRun.http("/helo/findGuardian.do?userID=" + userId, null))
				.getJSONArray("info").length());
	}

	/**
	 * Alerts pushed to the phone are stored; the notification list (left menu) shows them,
	 * opening it resets the unread count, and a row's close button deletes it.
	 */
	@Test
	public void notificationsListedAndDeleted() throws Exception {
		AppRun.signIn(app, "914401");
		final MainActivity main = start();
		// Two pushes: a guardian alert whose text follows the "GUARDIAN<" prefix, and an SOS
		// message made of slash-separated fields whose row starts with "Nonno ".
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "GUARDIAN<Heart rate of Nonna 131"));
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "SOS/Nonno/12.49/41.89"));
		// Runs the receiver's posted work, after which the unread count is 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, NotificationFragment.get_notification_count());
		Notification alert = null;
		// Finds the posted notification whose content text is the guardian alert's text, then
		// checks that tapping it opens MainActivity.
		for (Notification n : shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if ("Heart rate of Nonna 131".equals(shadowOf(n).getContentText().toString())) {
				alert = n;
			}
		}
		assertNotNull(alert);
		assertEquals(MainActivity.class.getName(),
				shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());

		main.findViewById(R.id.layout_leftmenu_notifications).performClick();
		content(main, NotificationFragment.class);
		AppRun.until("alerts listed", () -> startsWith(rowTexts(main, android.R.id.list), "Heart rate of Nonna 131")
				&& startsWith(rowTexts(main, android.R.id.list), "Nonno "));
		// Opening the notification list resets the unread count to 0.
		assertEquals(0, NotificationFragment.get_notification_count());

		ListView list = (ListView) main.findViewById(android.R.id.list);
		// Walks the laid-out rows for the guardian alert and clicks its cross, leaving the SOS row
		// in place.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text(row, R.id.content).startsWith("Heart rate of Nonna 131")) {
				row.findViewById(R.id.cross).performClick();
				break;
			}
		}
		assertFalse(startsWith(rowTexts(main, android.R.id.list), "Heart rate of Nonna 131"));
		assertTrue(startsWith(rowTexts(main, android.R.id.list), "Nonno "));
		boolean stored = false;
		// The deletion also removes the alert from the notification database; |= keeps the flag
		// true once any stored row matches.
		for (NotificationModel n : NotificationDBHelper.getInstance().loadNotifications()) {
			stored |= n.content.startsWith("Heart rate of Nonna 131");
		}
		assertFalse(stored);
	}

	// ------------------------------------------------------------------ helpers

	/** A confirmed account (phone +39 number) with a name; returns its Helo id. */
	private String account(String number, String name, String surname) throws Exception {
		// Phone accounts use the prefix 0039; for "3471000001" the key is
		// "prefix=0039&number=3471000001" and the pins.txt account is "+393471000001".
		return account("prefix=0039&number=" + number, "+39" + number, name, surname);
	}

	/**
	 * A confirmed account of the account service (key: "email=.." or "prefix=..&number=..",
	 * confirmed on this phone) with a name; returns its Helo id.
	 */
	private String account(String key, String account, String name, String surname) throws Exception {
		// The key carries this phone's URL-encoded device id, so the account is registered and
		// confirmed for this device.
		key += "&deviceid=" + enc(PhoneUtil.getDeviceID(app));
		// Registration must report success 1 before a pin is looked up.
		JSONObject reg = new JSONObject(AppRun.http("/registrationhelo.php", key + "&action=regist_helo"));
		assertEquals(1, reg.getInt("success"));
		String pin = null;
		// Each pins.txt line is an account, a space, then its pin; the last matching line wins,
		// and the pin is everything after the first space.
		for (String line : Files.readAllLines(new File(AppRun.server(), "pins.txt").toPath())) {
			if (line.startsWith(account + " ")) {
				pin = line.substring(line.indexOf(' ') + 1);
			}
		}
		// Confirming the pin returns UserIDHelo, which then receives the name and surname and is
		// returned.
		JSONObject ok = new JSONObject(AppRun.http("/registrationhelo.php", key + "&pin=" + pin + "&action=confirm_pin"));
		String helo = ok.getString("UserIDHelo");
		AppRun.http("/registrationhelo.php", "UserIDHelo=" + helo + "&name=" + name + "&surname=" + surname
				+ "&action=personal_info");
		return helo;
	}

	/**
	 * Form-encodes in UTF-8, so a space becomes "+", and null becomes an empty string.
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	/** A pending care request from userId to friendId, as the add screen sends it; returns its id. */
	private static long request(String userId, String friendId) throws Exception {
		// Posts a pending request (appstatus 0) with empty name fields and the friend's id as
		// message text; the reply's friendsTableId identifies the relation.
		return new JSONObject(AppRun.http("/helo/friends/saveuserrequestinfo.action", "friendId=" + friendId
				+ "&appstatus=0&userId=" + userId + "&name=&userName=&msgContent=" + friendId)).getLong("friendsTableId");
	}

	/**
	 * Reads the user's SOS contacts from the server's info array.
	 */
	private static JSONArray sosContacts(String userId) throws Exception {
		return new JSONObject(AppRun.http("/helo/getSosContact.do?userID=" + userId, null)).getJSONArray("info");
	}

	/**
	 * Returns the first guardian row, and fails with a JSONException when there is none.
	 */
	private static JSONObject guardian(String userId) throws Exception {
		return new JSONObject(AppRun.http("/helo/findGuardian.do?userID=" + userId, null)).getJSONArray("info").getJSONObject(0);
	}

	/**
	 * Ben's side of the relations: page size 20 with an empty page number, read through the info
	 * array.
	 */
	private static JSONArray following(String userId) throws Exception {
		return new JSONObject(AppRun.http("/helo/friends/findfollowingbycondition.action",
				"userId=" + userId + "&pageNumber=&pageSize=20")).getJSONArray("info");
	}

	/**
	 * The followed user's side, queried the same way as following().
	 */
	private static JSONArray followers(String userId) throws Exception {
		return new JSONObject(AppRun.http("/helo/friends/findfollowerbycondition.action",
				"userId=" + userId + "&pageNumber=&pageSize=20")).getJSONArray("info");
	}

	/**
	 * setup() creates, starts and resumes the activity; the wait ends when the home content
	 * fragment fills the content frame.
	 */
	private MainActivity start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		AppRun.until("home content", () -> contentOrNull(main) instanceof NewMainContentFramgment);
		return main;
	}

	/**
	 * Whatever fragment fills the content frame, or null while none does.
	 */
	private static Fragment contentOrNull(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.contentmain_framelayout);
	}

	/**
	 * Waits until the frame holds a fragment of this type whose view exists, so callers can use
	 * getView() at once; the class's simple name labels the wait.
	 */
	private static <T extends Fragment> T content(final MainActivity main, final Class<T> type) throws Exception {
		AppRun.until(type.getSimpleName(), () -> type.isInstance(contentOrNull(main)) && contentOrNull(main).getView() != null);
		return type.cast(contentOrNull(main));
	}

	/**
	 * Searches from the activity's top-level fragments.
	 */
	private static DialogFragment dialogFragment(MainActivity main) {
		return dialogFragment(main.getSupportFragmentManager().getFragments());
	}

	/** The showing dialog fragment among these fragments and their children. */
	private static DialogFragment dialogFragment(List<Fragment> fragments) {
		// Depth-first search: returns the first DialogFragment whose dialog is showing, and
		// otherwise descends into the child managers of added fragments; the null check guards
		// null entries in the list.
		for (Fragment f : fragments) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				return (DialogFragment) f;
			}
			if (f != null && f.isAdded()) {
				DialogFragment d = dialogFragment(f.getChildFragmentManager().getFragments());
				if (d != null) {
					return d;
				}
			}
		}
		return null;
	}

	/** The WeCare tab's add button, then the add-user page set to search by phone. */
	private View addUserByPhone(MainActivity main) throws Exception {
		// Opens the WeCare tab and waits until its add button is enabled before clicking it.
		main.findViewById(R.id.main_content_wrcare).performClick();
		final View add = content(main, WeCareMainFragment.class).getView().findViewById(R.id.iv_wecare_add);
		AppRun.until("add enabled", () -> add.isEnabled());
		add.performClick();
		View v = content(main, WeCareAddUserFragment.class).getView();
		// Switches the add page from its other search mode to search by phone number.
		v.findViewById(R.id.rb_wecare_choosephone).performClick();
		return v;
	}

	private void pickFromPopup(String item) {
		// The popup is the latest one the shadow recorded, and it must exist.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull(popup);
		ListView list = (ListView) popup.getContentView().findViewById(R.id.popwindow_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i).toString())) {
				// Position and id are both the index; idling the main looper lets the selection's
				// posted work, such as filling the prefix, run before returning.
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Fails the scenario when the popup holds no such entry.
		throw new AssertionError("no " + item + " in the popup");
	}

	/** Picks the country in the contact form's country spinner. */
	private static void pickCountry(View form, String country) {
		Spinner spinner = (Spinner) form.findViewById(R.id.sp_country);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (country.equals(spinner.getAdapter().getItem(i).toString())) {
				// Spinner selection callbacks are posted, so the looper is idled for the form to
				// react before the caller reads it.
				spinner.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no " + country);
	}

	/**
	 * True when any text begins with the given start; false for an empty list.
	 */
	private static boolean startsWith(List<String> texts, String start) {
		for (String t : texts) {
			if (t.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	private static String text(View root, int id) {
		// Finds the view by id under root and reads its text.
		return text(root.findViewById(id));
	}

	private static String text(View v) {
		// The view must be a TextView; anything else fails with a ClassCastException.
		return ((TextView) v).getText().toString();
	}

	/** The texts of the rows the list shows (views that are shown, not GONE). */
	private static List<String> rowTexts(MainActivity main, int listId) {
		// Returns an empty list when the view is missing or not a ListView, so waits that call
		// this before the screen loads keep polling instead of failing.
		List<String> out = new ArrayList<String>();
		View view = main.findViewById(listId);
		if (!(view instanceof ListView)) {
			return out;
		}
		ListView list = (ListView) view;
		// A forced 480 by 2000 exact layout makes the ListView create its row views; only rows
		// that fit in that height become children.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			shownTexts(list.getChildAt(i), out);
		}
		return out;
	}

	private static void shownTexts(View v, List<String> out) {
		// An INVISIBLE or GONE view skips its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Adds any non-empty TextView text, which also covers buttons and edit fields, then
		// recurses into children depth-first.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shownTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Whether a toast with this text was shown (a plain one, or the app's own toast view). */
	private boolean toastShown(String text) {
		// Plain toasts are matched by their text; toasts with the app's own view are matched
		// through that view's text_view.
		if (ShadowToast.showedToast(text)) {
			return true;
		}
		for (Toast t : shadowOf(app).getShownToasts()) {
			View v = t.getView() == null ? null : t.getView().findViewById(R.id.text_view);
			if (v != null && text.equals(text(v))) {
				return true;
			}
		}
		return false;
	}
}
