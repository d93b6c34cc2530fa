/*
 * Runs the start, sign-up and sign-in screens end to end under Robolectric against the account
 * server whose data directory AppRun.server returns; the tests read issued PINs from that
 * directory. Every flow begins by creating MainActivity, which on a fresh install starts
 * LoginActivity. submit, confirmPin and commit tap a button, wait for the reply and return the
 * recorded next intent, and each test builds the next activity from that intent, so the screens
 * are chained by intents. What the server stored is checked through AppRun.http and against the
 * preferences the app wrote. The other helpers type into fields, select spinner rows, swipe, pick
 * a birthday and read toasts.
 */
package com.braveto.w22.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braveto.w22.AppRun;
import com.braveto.w22.constant.CountrySpinnerItem;
import com.braveto.w22.utils.PhoneUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;
import com.calvotro.w22.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start and sign-up: MainActivity sends a new install to LoginActivity; the account service
 * (replacement server) hands out a PIN, the PIN screen confirms it, LoginHelper signs in, then
 * QuickStart, WGNActivity and RegistrationPersonalInfoActivity lead to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/**
	 * All preferences and strings are read through this application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void newUserSignsUpByPhone() throws Exception {
		// The data directory is kept so pinOf can read the PIN the server issued.
		File data = AppRun.server();
		LoginActivity login = openLogin();
		// Phone mode is selected when the login screen opens.
		assertTrue(((RadioButton) login.findViewById(R.id.regi_info_phone_rb)).isChecked());
		chooseCountry(login, "Italy");
		fillAccount(login, "3471112201", "3471112201");
		Intent toPin = submit(login);
		assertEquals(RegistrationConfirmPINWithPhone.class.getName(), toPin.getComponent().getClassName());
		assertEquals("+39", toPin.getStringExtra("prefix"));
		assertEquals("3471112201", toPin.getStringExtra("phone"));
		// The stored account joins the prefix and the number: "+39" and "3471112201" give
		// "+393471112201".
		assertEquals("+393471112201", PrefUtils.getString(app, "USER_LOGIN_ACCOUNT", ""));

		Activity pin = Robolectric.buildActivity(RegistrationConfirmPINWithPhone.class, toPin).setup().get();
		// The PIN is looked up under the same joined account the app stored.
		Intent toQuickStart = confirmPin(pin, pinOf(data, "+393471112201"));
		assertEquals(QuickStart.class.getName(), toQuickStart.getComponent().getClassName());
		assertEquals("Italy", toQuickStart.getStringExtra("countryName"));
		assertEquals("+39", toQuickStart.getStringExtra("prefix"));
		assertEquals("3471112201", toQuickStart.getStringExtra("phone"));
		assertSignedIn();

		// The tour: Skip leads a new user to the WGN step, with the registration extras.
		QuickStart tour = Robolectric.buildActivity(QuickStart.class, toQuickStart).setup().get();
		// The Skip link sends a new user to the WGN step and finishes the tour.
		tour.findViewById(R.id.tv_linkwizard).performClick();
		Intent toWgn = shadowOf(tour).getNextStartedActivity();
		assertEquals(WGNActivity.class.getName(), toWgn.getComponent().getClassName());
		assertEquals("3471112201", toWgn.getStringExtra("phone"));
		assertTrue(tour.isFinishing());

		// WGN: link a world account.
		final WGNActivity wgn = Robolectric.buildActivity(WGNActivity.class, toWgn).setup().get();
		((EditText) wgn.findViewById(R.id.wgn_et_username)).setText("walker01");
		((EditText) wgn.findViewById(R.id.wgn_et_pwd)).setText("secret");
		wgn.findViewById(R.id.wgn_signup_link).performClick();
		// The link request answers asynchronously, so the test waits until the next activity is
		// queued; peek leaves it on the queue.
		AppRun.until("personal info after the link", () -> shadowOf(wgn).peekNextStartedActivity() != null);
		assertEquals(app.getString(R.string.signup_wgn_linked, "walker01"), ShadowToast.getTextOfLatestToast());
		assertEquals("walker01", PrefUtils.getString(app, "LINKED_WGN_ACCOUNT", ""));
		// The server's own record for the user's Helo id must hold the linked username.
		JSONObject link = new JSONObject(AppRun.http("/registration.php", "action=joinhelo&task=getHelo&UserIDHelo="
				+ PrefUtils.getString(app, "User_Info_UserId_Helo", "")));
		assertEquals("walker01", link.getJSONObject("data").getString("username"));
		Intent toInfo = shadowOf(wgn).getNextStartedActivity();
		assertEquals(RegistrationPersonalInfoActivity.class.getName(), toInfo.getComponent().getClassName());

		// Personal data: phone and prefix come from the registration.
		ActivityController<RegistrationPersonalInfoActivity> infoScreen = Robolectric
				.buildActivity(RegistrationPersonalInfoActivity.class, toInfo).setup();
		RegistrationPersonalInfoActivity info = infoScreen.get();
		Spinner prefix = (Spinner) info.findViewById(R.id.regist_personal_info_sp_prefix);
		// The prefix spinner is preselected from the "+39" extra, and its item code has the "0039"
		// form; the profile later stores "39".
		assertEquals("0039", ((CountrySpinnerItem) prefix.getSelectedItem()).getCode());
		text(info, R.id.regist_info_et_name, "anna");
		text(info, R.id.regist_info_et_suname, "rossi");
		info.findViewById(R.id.regi_info_weight_kg_rb).performClick();
		text(info, R.id.regist_info_et_weight, "61");
		info.findViewById(R.id.regi_info_height_m).performClick();
		text(info, R.id.regist_personal_info_et_height, "168");
		text(info, R.id.regist_personal_info_et_email, "anna.rossi@example.org");
		assertEquals("3471112201", ((EditText) info.findViewById(R.id.regist_personal_info_et_phone)).getText().toString());
		// Without the blood-pressure plugin its spinners are hidden; no blood group is picked.
		assertFalse(info.findViewById(R.id.regist_personal_info_tv_sysMax).isShown());
		pickBirthday(info);
		// The screen finishes only on the server's success; commit then destroys it to obtain the
		// MainActivity intent.
		Intent toMain = commit(infoScreen);
		JSONObject profile = profileOf(PrefUtils.getString(app, "User_Info_UserId_Helo", ""));
		assertEquals("anna", profile.getString("name"));
		assertEquals("", profile.getString("bloodGroup"));
		assertEquals("120/80", profile.getString("bloodPressureMax") + "/" + profile.getString("bloodPressureMin"));
		assertEquals("61", profile.getString("weight"));
		assertEquals("KG", profile.getString("um_weight"));
		assertEquals("39", profile.getString("intPhonePrefix"));

		// The main screen, with the home content.
		assertMainScreen(toMain);
	}

	@Test
	public void newUserSignsUpByEmail() throws Exception {
		File data = AppRun.server();
		LoginActivity login = openLogin();
		login.findViewById(R.id.regi_info_email_rb).performClick();
		// Masking with TYPE_MASK_CLASS drops the variation flags, leaving only the input class
		// that e-mail mode sets.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) login.findViewById(R.id.registration_account)).getInputType() & InputType.TYPE_MASK_CLASS);
		fillAccount(login, "Marta.Bianchi@example.org", "Marta.Bianchi@example.org");
		Intent toPin = submit(login);
		assertEquals(RegistrationConfirmPINWithEmail.class.getName(), toPin.getComponent().getClassName());
		assertEquals("Marta.Bianchi@example.org", toPin.getStringExtra("email"));

		Activity pin = Robolectric.buildActivity(RegistrationConfirmPINWithEmail.class, toPin).setup().get();
		// The server keys the PIN under the lower-cased address, while the extras keep the case as
		// typed.
		Intent toQuickStart = confirmPin(pin, pinOf(data, "marta.bianchi@example.org"));
		assertEquals(QuickStart.class.getName(), toQuickStart.getComponent().getClassName());
		assertEquals("Marta.Bianchi@example.org", toQuickStart.getStringExtra("email"));
		assertSignedIn();

		// The tour: four pages swiped left; Start now takes Skip's place on the last one.
		QuickStart tour = Robolectric.buildActivity(QuickStart.class, toQuickStart).setup().get();
		View startNow = tour.findViewById(R.id.tv_startnow);
		assertEquals(View.GONE, startNow.getVisibility());
		// Three left swipes move from the first page to the fourth and last.
		for (int page = 0; page < 3; page++) {
			swipeLeft(tour.findViewById(R.id.bodylayout));
		}
		assertEquals(View.VISIBLE, startNow.getVisibility());
		// On the last page Start now replaces Skip.
		assertEquals(View.GONE, tour.findViewById(R.id.tv_linkwizard).getVisibility());
		startNow.performClick();
		Intent toWgn = shadowOf(tour).getNextStartedActivity();
		assertEquals(WGNActivity.class.getName(), toWgn.getComponent().getClassName());

		// WGN: skipped.
		WGNActivity wgn = Robolectric.buildActivity(WGNActivity.class, toWgn).setup().get();
		// Skipping WGN still passes the e-mail extra on to the personal data screen.
		wgn.findViewById(R.id.wgn_signup_skip).performClick();
		Intent toInfo = shadowOf(wgn).getNextStartedActivity();
		assertEquals(RegistrationPersonalInfoActivity.class.getName(), toInfo.getComponent().getClassName());
		assertEquals("Marta.Bianchi@example.org", toInfo.getStringExtra("email"));

		// Personal data: an e-mail user has no prefix yet, and the form says so.
		ActivityController<RegistrationPersonalInfoActivity> infoScreen = Robolectric
				.buildActivity(RegistrationPersonalInfoActivity.class, toInfo).setup();
		RegistrationPersonalInfoActivity info = infoScreen.get();
		text(info, R.id.regist_info_et_name, "marta");
		text(info, R.id.regist_info_et_suname, "bianchi");
		info.findViewById(R.id.regi_info_weight_kg_rb).performClick();
		text(info, R.id.regist_info_et_weight, "55");
		info.findViewById(R.id.regi_info_height_m).performClick();
		text(info, R.id.regist_personal_info_et_height, "162");
		assertEquals("Marta.Bianchi@example.org", ((EditText) info.findViewById(R.id.regist_personal_info_et_email)).getText().toString());
		// The address is retyped in lower case, and the profile then stores it as typed here.
		text(info, R.id.regist_personal_info_et_email, "marta.bianchi@example.org");
		text(info, R.id.regist_personal_info_et_phone, "3339990001");
		pickBirthday(info);
		// The first commit has no prefix: it is refused with a toast and the screen stays open.
		info.findViewById(R.id.regist_commit).performClick();
		assertEquals(app.getString(R.string.reg_reget_international_prefix_cannt_null), ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		// Once a country is chosen, the prefix saved in the profile is "39".
		choose((Spinner) info.findViewById(R.id.regist_personal_info_sp_prefix), "Italy");
		Intent toMain = commit(infoScreen);
		JSONObject profile = profileOf(PrefUtils.getString(app, "User_Info_UserId_Helo", ""));
		assertEquals("marta", profile.getString("name"));
		assertEquals("marta.bianchi@example.org", profile.getString("email"));
		assertEquals("3339990001", profile.getString("phoneNumber"));
		assertEquals("39", profile.getString("intPhonePrefix"));
		assertEquals("marta", UserInformationUtils.getUserInfoFromSP(app).getName());
		assertMainScreen(toMain);
	}

	@Test
	public void existingAccountSignsInOnNewInstall() throws Exception {
		File data = AppRun.server();
		// The account was confirmed on this phone before, and has an SOS contact.
		String device = "deviceid=" + URLEncoder.encode(PhoneUtil.getDeviceID(app), "UTF-8");
		// The account is registered, confirmed with its issued PIN, given a user record and an SOS
		// contact, all by direct requests before the app runs.
		AppRun.http("/registrationhelo.php", "action=regist_helo&email=luca.verdi@example.org&" + device);
		String helo = new JSONObject(AppRun.http("/registrationhelo.php", "action=confirm_pin&email=luca.verdi@example.org&pin="
				+ pinOf(data, "luca.verdi@example.org") + "&" + device)).getString("UserIDHelo");
		String id = new JSONObject(AppRun.http("/helo/addUser.do?userID=" + helo, null)).getString("id");
		AppRun.http("/helo/addSosContact.do", "userID=" + id + "&sosUserName=Paola&sosPhoneNumber=3201234567&prefix=0039"
				+ "&email=paola@example.org&country=IT");

		LoginActivity login = openLogin();
		login.findViewById(R.id.regi_info_email_rb).performClick();
		fillAccount(login, "luca.verdi@example.org", "luca.verdi@example.org");
		// For an account already confirmed on this device the reply leads straight to QuickStart,
		// with no PIN screen.
		Intent toQuickStart = submit(login);
		assertEquals(QuickStart.class.getName(), toQuickStart.getComponent().getClassName());
		assertEquals(helo, PrefUtils.getString(app, "User_Info_UserId_Helo", ""));
		assertEquals(id, PrefUtils.getString(app, "User_Info_UserId", ""));
		// The SOS contact is fetched after the sign-in returns, so the test polls the preference.
		AppRun.until("the SOS contact fetched", () -> "3201234567".equals(PrefUtils.getString(app, "User_info_sos_number1", "")));

		QuickStart tour = Robolectric.buildActivity(QuickStart.class, toQuickStart).setup().get();
		tour.findViewById(R.id.tv_linkwizard).performClick();
		// For an existing account Skip opens the main screen directly instead of the WGN step.
		assertMainScreen(shadowOf(tour).getNextStartedActivity());
	}

	@Test
	public void accountFieldsAreCheckedBeforeAnyRequest() throws Exception {
		File data = AppRun.server();
		LoginActivity login = openLogin();
		EditText account = (EditText) login.findViewById(R.id.registration_account);
		EditText confirm = (EditText) login.findViewById(R.id.registration_account_Confirm);
		fillAccount(login, "3470000011", "3470000011");
		login.findViewById(R.id.get_pin_bt).performClick();
		// With no country chosen the refusal comes as a PopToast, so latestToast reads its custom
		// view.
		assertEquals(app.getString(R.string.please_select_your_country_), latestToast());

		chooseCountry(login, "Italy");
		// The checks run in order: empty account, then empty confirmation, then a mismatch; each
		// sets an error on its own field.
		text(login, R.id.registration_account, "");
		login.findViewById(R.id.get_pin_bt).performClick();
		assertEquals(app.getString(R.string.error_null), String.valueOf(account.getError()));

		text(login, R.id.registration_account, "3470000012");
		text(login, R.id.registration_account_Confirm, "");
		login.findViewById(R.id.get_pin_bt).performClick();
		assertEquals(app.getString(R.string.error_null), String.valueOf(confirm.getError()));

		text(login, R.id.registration_account_Confirm, "3470000013");
		login.findViewById(R.id.get_pin_bt).performClick();
		assertEquals(app.getString(R.string.not_matching), String.valueOf(confirm.getError()));

		// After idling, no screen has started and the login is still open.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		File pins = new File(data, "pins.txt");
		// All three numbers tried begin with "34700000", so one substring test shows that none
		// reached the server; pins.txt may not exist when no PIN was ever issued.
		assertFalse(pins.exists() && new String(Files.readAllBytes(pins.toPath()), StandardCharsets.UTF_8).contains("34700000"));
	}

	@Test
	public void accountRetypedInPhoneModeAfterAnEmailSignsUpByPhone() throws Exception {
		AppRun.server();
		LoginActivity login = openLogin();
		login.findViewById(R.id.regi_info_email_rb).performClick();
		// The two addresses differ by one letter, so the request is refused with not_matching.
		fillAccount(login, "olga.neri@example.org", "olga.ner@example.org");
		login.findViewById(R.id.get_pin_bt).performClick();
		assertEquals(app.getString(R.string.not_matching), String.valueOf(((EditText) login.findViewById(R.id.registration_account_Confirm)).getError()));

		// After switching back to phone mode, retyped matching fields go through despite the
		// earlier error.
		login.findViewById(R.id.regi_info_phone_rb).performClick();
		chooseCountry(login, "Italy");
		text(login, R.id.registration_account, "3471112231");
		text(login, R.id.registration_account_Confirm, "3471112231");
		Intent toPin = submit(login);
		assertEquals(RegistrationConfirmPINWithPhone.class.getName(), toPin.getComponent().getClassName());
		assertEquals("3471112231", toPin.getStringExtra("phone"));
	}

	@Test
	public void wrongPinIsRefused() throws Exception {
		File data = AppRun.server();
		LoginActivity login = openLogin();
		login.findViewById(R.id.regi_info_email_rb).performClick();
		fillAccount(login, "gianni.neri@example.org", "gianni.neri@example.org");
		final Activity pin = Robolectric.buildActivity(RegistrationConfirmPINWithEmail.class, submit(login)).setup().get();
		EditText field = (EditText) pin.findViewById(R.id.confirm_pin_et);

		// An empty PIN is refused on the field before any request.
		pin.findViewById(R.id.confirm_pin_bt).performClick();
		assertEquals(app.getString(R.string.error_null), String.valueOf(field.getError()));

		String right = pinOf(data, "gianni.neri@example.org");
		// The wrong PIN moves the first digit to the end, raised by one with 9 wrapping to 0:
		// "4821" becomes "8215". The result always differs from the right PIN, because an equal
		// result would need every digit equal to the first and the raised one both equal to it and
		// not equal to it.
		text(pin, R.id.confirm_pin_et, right.substring(1) + (right.charAt(0) == '9' ? '0' : (char) (right.charAt(0) + 1)));
		pin.findViewById(R.id.confirm_pin_bt).performClick();
		// The refusal arrives asynchronously as a toast and as the field's error; no user id is
		// stored.
		AppRun.until("the refusal", () -> app.getString(R.string.signup_pin_wrong).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.signup_pin_wrong), String.valueOf(field.getError()));
		assertFalse(pin.isFinishing());
		assertNull(shadowOf(pin).getNextStartedActivity());
		assertEquals("", PrefUtils.getString(app, "User_Info_UserId", ""));
	}

	/** What the user typed on the personal data screen stays after a short visit to another app. */
	@Test
	public void typedPersonalDataSurvivesLeavingTheApp() throws Exception {
		// The screen is built from an intent carrying only an e-mail, with no server involved.
		Intent toInfo = new Intent(app, RegistrationPersonalInfoActivity.class).putExtra("email", "eva.blu@example.org");
		ActivityController<RegistrationPersonalInfoActivity> infoScreen = Robolectric
				.buildActivity(RegistrationPersonalInfoActivity.class, toInfo).setup();
		text(infoScreen.get(), R.id.regist_info_et_name, "eva");
		// A full pause-to-resume round trip on the same instance, not a recreation.
		infoScreen.pause().stop().restart().start().resume();
		assertEquals("eva", ((EditText) infoScreen.get().findViewById(R.id.regist_info_et_name)).getText().toString());
	}

	/**
	 * create only, without setup: creating it is enough for a fresh install to record the
	 * LoginActivity start.
	 */
	private LoginActivity openLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent toLogin = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
	}

	private static void chooseCountry(LoginActivity login, String name) {
		choose((Spinner) login.findViewById(R.id.countrySpinner), name);
		// The login screen mirrors the chosen country into a separate text view.
		assertEquals(name, ((TextView) login.findViewById(R.id.tv_login_country)).getText().toString());
	}

	/** Picks the spinner row showing the name, as a tap in its list does. */
	private static void choose(Spinner spinner, String name) {
		// Every matching row is selected in turn, so the last match wins; with no match the
		// selection stays as it was.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (spinner.getAdapter().getItem(i).toString().equals(name)) {
				spinner.setSelection(i);
			}
		}
		// The idle lets the spinner's selection listener run before the caller reads its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick finger stroke to the left over the view. */
	private static void swipeLeft(View v) {
		// All four events share the down time t and come 10 ms apart, moving from x 400 to x 100
		// at y 300: 300 pixels to the left in 30 ms.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fillAccount(LoginActivity login, String account, String confirm) {
		text(login, R.id.registration_account, account);
		text(login, R.id.registration_account_Confirm, confirm);
		// Each click toggles its box, so this is called once per login screen.
		login.findViewById(R.id.checkBox_1).performClick();
		login.findViewById(R.id.checkBox_2).performClick();
	}

	/** Taps the PIN button and waits for the screen the reply opens. */
	private static Intent submit(final LoginActivity login) throws Exception {
		login.findViewById(R.id.get_pin_bt).performClick();
		// The intent is only peeked while waiting, then taken off the queue once the login is
		// finishing.
		AppRun.until("the reply to regist_helo", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertTrue(login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	private static Intent confirmPin(final Activity pin, String code) throws Exception {
		text(pin, R.id.confirm_pin_et, code);
		pin.findViewById(R.id.confirm_pin_bt).performClick();
		AppRun.until("the sign-in after the PIN", () -> shadowOf(pin).peekNextStartedActivity() != null);
		assertTrue(pin.isFinishing());
		return shadowOf(pin).getNextStartedActivity();
	}

	/** The latest toast's text; the app's own toasts (PopToast) carry it in a custom view. */
	private static String latestToast() {
		// Returns null when no toast was shown; a plain toast's text is used before the custom
		// view is read.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String plain = ShadowToast.getTextOfLatestToast();
		return plain != null ? plain : ((TextView) toast.getView().findViewById(R.id.text_view)).getText().toString();
	}

	private static void text(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** The birthday comes from the date dialog only: open it and take its OK. */
	private static void pickBirthday(RegistrationPersonalInfoActivity info) {
		info.findViewById(R.id.regist_personal_info_tv_birthday).performClick();
		// The date dialog comes up with a date already set, and its positive button keeps that
		// date, which the field must then show.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((TextView) info.findViewById(R.id.regist_personal_info_tv_birthday)).getText().toString().isEmpty());
	}

	/** Taps Commit; the screen finishes on the server's success and its destroy opens MainActivity. */
	private static Intent commit(ActivityController<RegistrationPersonalInfoActivity> screen) throws Exception {
		final RegistrationPersonalInfoActivity info = screen.get();
		info.findViewById(R.id.regist_commit).performClick();
		// Finishing marks the server's success; destroying the screen is what records the
		// MainActivity start.
		AppRun.until("the profile stored", () -> info.isFinishing());
		screen.pause().stop().destroy();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The ids and token stored are the ones the server keeps for the account's Helo id. */
	private void assertSignedIn() throws Exception {
		// An empty Helo id fails at once, before the server lookup.
		String helo = PrefUtils.getString(app, "User_Info_UserId_Helo", "");
		assertFalse(helo.isEmpty());
		// addUser.do is asked for the record under the stored Helo id, and its id and token must
		// match what the app stored.
		JSONObject user = new JSONObject(AppRun.http("/helo/addUser.do?userID=" + helo, null));
		assertEquals(user.getString("id"), PrefUtils.getString(app, "User_Info_UserId", ""));
		assertEquals(user.getString("token"), PrefUtils.getString(app, "login_token_userInfo", ""));
	}

	private void assertMainScreen(Intent toMain) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		// The home fragment attaches after setup, so the test polls for it.
		AppRun.until("home content", () -> main.getSupportFragmentManager()
				.findFragmentById(R.id.contentmain_framelayout) instanceof NewMainContentFramgment);
		assertFalse(main.isFinishing());
	}

	private static JSONObject profileOf(String helo) throws Exception {
		// get_profile returns the profile the server stored for the Helo id.
		return new JSONObject(AppRun.http("/registrationhelo.php", "action=get_profile&UserIDHelo=" + helo));
	}

	/** The last PIN the server handed out for the account (dataDir/pins.txt: "account pin"). */
	private static String pinOf(File data, String account) throws Exception {
		String pin = null;
		// Later lines overwrite earlier ones, so the last PIN issued for the account wins; lines
		// without exactly two fields are skipped.
		for (String line : Files.readAllLines(new File(data, "pins.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split(" ");
			if (f.length == 2 && f[0].equals(account)) {
				pin = f[1];
			}
		}
		// The test fails here, naming the account, when the server never issued it a PIN.
		assertNotNull("no PIN for " + account, pin);
		return pin;
	}
}
