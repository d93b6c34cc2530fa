/*
 * Checks the report screen against data put on the server directory, for signed-in users who have
 * no band. Most tests seed readings through store() or the offline upload endpoint, then
 * openReport() goes from a fresh MainActivity through the left menu to LeftMenuChildActivity. The
 * test switches metric tabs, day/week/month, dates and lists on the report bar, and reads the
 * charts' drawn values from their fields through reflection. Polling helpers such as chart() and
 * rows() return neutral values while a fragment is missing, so AppRun.until can wait out the
 * asynchronous loads.
 */
package com.braveto.w22.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.braveto.w22.AppRun;
import com.braveto.w22.activity.EcgListVideoRecActivity;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.LeftMenuChildActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.OutLineEntity;
import com.braveto.w22.fragment.dayweekmonth.Day_BR_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Bp_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_ECG_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Hr_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Hrv_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Sleep_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Step_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Ecg_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Help_Myreport_HRVFragment;
import com.braveto.w22.fragment.dayweekmonth.HrList_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Step_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Step_Fragment;
import com.braveto.w22.utils.PrefUtils;
import com.calvotro.w22.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The report: the left menu's report row opens LeftMenuChildActivity with MyNewReportFragment,
 * whose charts and lists show what the replacement server holds for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * The Robolectric application, used for resources, preferences and the connectivity service.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The main screen each test opens to reach the report; closeHome() destroys it after the test.
	 */
	private ActivityController<MainActivity> home;

	@After
	public void closeHome() {
		// Null when a test failed before openReport() ran.
		if (home != null) {
			// As a finished home screen goes: the tab fragments it cached are free again.
			home.pause().stop().destroy();
		}
	}

	@Test
	public void openingTheReportUploadsTheBandsStoredRecords() throws Exception {
		String uid = AppRun.signIn(app, "213001");
		List<OutLineEntity> kept = new ArrayList<OutLineEntity>();
		// One heart-rate record from yesterday at 08:00, kept in the offline preference as if the
		// band had stored it while offline.
		kept.add(new OutLineEntity("Heart Rate", "77", dayAt(-1, 8, 0).getTimeInMillis(), "AA:BB", 1000.0, 1000.0));
		PrefUtils.setString(app, "offline_data_json_string", JSON.toJSONString(kept));

		LeftMenuChildActivity report = openReport();

		// The upload empties the offline preference to "", so the null default of the lookup tells
		// "cleared" apart from "never set".
		AppRun.until("offline records uploaded", () -> "".equals(PrefUtils.getString(app, "offline_data_json_string", null)));
		// Reads the first page of the server's heart-rate list to confirm the kept 77 arrived
		// there.
		JSONObject page = new JSONObject(AppRun.http("/helo/findHrInfosOfPage.action", "userID=" + uid + "&pageNumber=1"));
		assertEquals("77", page.getJSONArray("info").getJSONObject(0).getString("measureData"));
		// The report opens on the heart-rate day chart.
		assertTrue(content(report) instanceof Day_Hr_Fragment);
	}

	@Test
	public void stepChartSwitchesBetweenDayWeekAndMonth() throws Exception {
		String uid = AppRun.signIn(app, "213002");
		Calendar today = dayAt(0, 0, 0);
		store(uid, "Steps", "820", today);
		LeftMenuChildActivity report = openReport();
		View bar = report(report);

		bar.findViewById(R.id.tv_datacount_tab_step).performClick();
		// A reading stored at midnight today is in the first hourly slot of the day chart, with
		// value 820.
		AppRun.until("day chart", () -> content(report) instanceof Day_Step_Fragment && chart(report, R.id.StepDayView)[0] == 820f);
		// The day total is shown with a trailing space.
		assertEquals("820 ", text(content(report).getView(), R.id.tv_myreport_day_stepstotal));
		assertTrue(bar.findViewById(R.id.tv_week).isShown());

		bar.findViewById(R.id.tv_week).performClick();
		// DAY_OF_WEEK runs from 1 for Sunday, so the week chart's index is 0 for Sunday through 6
		// for Saturday.
		int weekday = today.get(Calendar.DAY_OF_WEEK) - 1;
		AppRun.until("week chart", () -> content(report) instanceof Week_Step_Fragment && chart(report, R.id.StepWeekView)[weekday] == 820f);
		assertEquals("820", text(content(report).getView(), R.id.tv_myreport_week_stepstotal));

		bar.findViewById(R.id.tv_month).performClick();
		// Month chart slots start at 0 for the first day of the month.
		int day = today.get(Calendar.DAY_OF_MONTH) - 1;
		AppRun.until("month chart", () -> content(report) instanceof Month_Step_Fragment && chart(report, R.id.StepMonthView)[day] == 820f);
		assertEquals("820", text(content(report).getView(), R.id.tv_myreport_month_stepstotal));
		assertEquals(View.VISIBLE, content(report).getView().findViewById(R.id.StepMonthView).getVisibility());

		// Last week's Sunday at midnight, then a step back to it, forth again and on to the empty next week.
		Calendar lastSunday = dayAt(-7, 0, 0);
		// Moves last week's date to the Sunday of that week, which the week chart puts in slot 0
		// once the view steps back a week.
		lastSunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		store(uid, "Steps", "430", lastSunday);
		bar.findViewById(R.id.tv_week).performClick();
		AppRun.until("this week", () -> content(report) instanceof Week_Step_Fragment && chart(report, R.id.StepWeekView)[weekday] == 820f);
		bar.findViewById(R.id.previous_date).performClick();
		AppRun.until("last week from its midnight", () -> chart(report, R.id.StepWeekView)[0] == 430f);
		bar.findViewById(R.id.post_date).performClick();
		AppRun.until("this week again", () -> "820".equals(text(content(report).getView(), R.id.tv_myreport_week_stepstotal)));
		bar.findViewById(R.id.post_date).performClick();
		// The next week has no data, so its total reads "0".
		AppRun.until("the empty next week", () -> "0".equals(text(content(report).getView(), R.id.tv_myreport_week_stepstotal)));
	}

	@Test
	public void eachMetricShowsItsDayChart() throws Exception {
		String uid = AppRun.signIn(app, "213003");
		Calendar today = dayAt(0, 0, 0);
		store(uid, "Heart Rate", "72", today);
		store(uid, "Blood Pressure", "121/79", today);
		store(uid, "Breath Rate", "15", today);
		store(uid, "ECG", "Normal", today);
		store(uid, "Mood", "Excitement", today);
		store(uid, "Fatigue", "Tired", today);
		// Yesterday's readings are at 01:00 so they land in hourly slot 1, while today's at
		// midnight are in slot 0.
		Calendar yesterday = dayAt(-1, 1, 0);
		store(uid, "Heart Rate", "64", yesterday);
		store(uid, "Blood Pressure", "131/85", yesterday);
		store(uid, "Breath Rate", "18", yesterday);
		store(uid, "ECG", "Normal", yesterday);
		store(uid, "Mood", "Calm", yesterday);
		store(uid, "Fatigue", "Normal", yesterday);
		// Today's midnight; the sleep records below lie 5 h, 4 h and 30 min before it, in the
		// night that ends today.
		long end = today.getTimeInMillis();
		List<OutLineEntity> night = new ArrayList<OutLineEntity>();
		night.add(new OutLineEntity("SLEEP LIGHT", "60", end - 5 * 3600000L, "AA:BB", 1000.0, 1000.0));
		night.add(new OutLineEntity("SLEEP DEEP", "90", end - 4 * 3600000L, "AA:BB", 1000.0, 1000.0));
		night.add(new OutLineEntity("SLEEP LIGHT", "30", end - 30 * 60000L, "AA:BB", 1000.0, 1000.0));
		// Sent through the offline endpoint with the records JSON-encoded in the data parameter.
		AppRun.http("/helo/bleOffData.do", "userID=" + uid + "&data=" + URLEncoder.encode(JSON.toJSONString(night), "UTF-8"));
		LeftMenuChildActivity report = openReport();
		View bar = report(report);

		AppRun.until("heart rate", () -> chart(report, R.id.hrdayview)[0] == 72f);
		assertEquals("72 BPM", text(content(report).getView(), R.id.average_title_text_tv2));
		// The week and month switch is hidden for heart rate.
		assertFalse(bar.findViewById(R.id.tv_week).isShown());
		pickDate(bar, yesterday);
		// After picking yesterday the chart holds only yesterday's 64 at 01:00, and slot 0 from
		// today is back to 0.
		AppRun.until("yesterday's heart rate alone", () -> chart(report, R.id.hrdayview)[1] == 64f && chart(report, R.id.hrdayview)[0] == 0f);

		bar.findViewById(R.id.tv_datacount_tab_bp).performClick();
		AppRun.until("blood pressure", () -> content(report) instanceof Day_Bp_Fragment
				&& "121".equals(text(content(report).getView(), R.id.bp_up_big_tv_max)));
		assertEquals("79", text(content(report).getView(), R.id.bp_up_little_tv_max));
		assertEquals(app.getString(R.string.text_myreport_list_item_bp), text(bar, R.id.subTitle));
		pickDate(bar, yesterday);
		// Blood pressure keeps its lower values per hour in the dataSmall field: 85 at 01:00 and
		// nothing at midnight.
		AppRun.until("yesterday's blood pressure alone", () -> hour(report, R.id.BpDayView, "dataSmall", 1) == 85f
				&& hour(report, R.id.BpDayView, "dataSmall", 0) == 0f);

		bar.findViewById(R.id.tv_datacount_tab_br).performClick();
		AppRun.until("breath rate", () -> content(report) instanceof Day_BR_Fragment && chart(report, R.id.BrDayView)[0] == 15f);
		assertEquals("15", text(content(report).getView(), R.id.br_report_MAX_value));
		pickDate(bar, yesterday);
		AppRun.until("yesterday's breath rate alone", () -> chart(report, R.id.BrDayView)[1] == 18f && chart(report, R.id.BrDayView)[0] == 0f);

		bar.findViewById(R.id.tv_datacount_tab_ecg).performClick();
		AppRun.until("ECG", () -> content(report) instanceof Day_ECG_Fragment
				&& (app.getString(R.string.text_myreport_normalecg) + " (1)").equals(text(content(report).getView(), R.id.tv_ecg_day_normalcnt)));
		pickDate(bar, yesterday);
		AppRun.until("yesterday's ECG alone", () -> hour(report, R.id.ECGDayView2, "dataSmall", 1) == 1f
				&& hour(report, R.id.ECGDayView2, "dataSmall", 0) == 0f);
		// Two days ago has no ECG, so the normal count reads "(0)".
		pickDate(bar, dayAt(-2, 0, 0));
		AppRun.until("an empty day's ECG", () -> (app.getString(R.string.text_myreport_normalecg) + " (0)")
				.equals(text(content(report).getView(), R.id.tv_ecg_day_normalcnt)));

		bar.findViewById(R.id.tv_datacount_tab_hrv).performClick();
		// The day's mood and fatigue gauges read 75 and 50 from their value and energy fields.
		AppRun.until("mood and fatigue", () -> content(report) instanceof Day_Hrv_Fragment
				&& (Float) ReflectionHelpers.getField(content(report).getView().findViewById(R.id.hrvDayMood), "value") == 75f
				&& (Float) ReflectionHelpers.getField(content(report).getView().findViewById(R.id.hrvDayFatigue), "energy") == 50f);
		pickDate(bar, yesterday);
		AppRun.until("yesterday's mood and fatigue alone", () -> hour(report, R.id.hrvDayView_mood, "dataSmall", 1) == 75f
				&& hour(report, R.id.hrvDayView_mood, "dataSmall", 0) == 0f && hour(report, R.id.hrvDayView_energy, "dataLarge", 0) == 0f);
		pickDate(bar, dayAt(-2, 0, 0));
		AppRun.until("an empty day's mood", () -> hour(report, R.id.hrvDayView_mood, "dataSmall", 1) == 0f);

		bar.findViewById(R.id.tv_datacount_tab_sleep).performClick();
		// Light 60 + deep 90 + light 30 minutes give 180 minutes, shown as 03 hours 00 minutes,
		// with 90 of them as 01 hours 30 minutes of deep sleep.
		AppRun.until("sleep", () -> content(report) instanceof Day_Sleep_Fragment
				&& "03".equals(text(content(report).getView(), R.id.tv_duration_hour_day_sleepdata_hourdata)));
		View sleep = content(report).getView();
		assertEquals("00", text(sleep, R.id.tv_duration_min_day_sleepdata_data));
		assertEquals("01", text(sleep, R.id.tv_hour_day_child_Deepdata_hourdata));
		assertEquals("30", text(sleep, R.id.tv_min_day_child_Deepdata_data));
		assertEquals(app.getString(R.string.main_Sleep), text(bar, R.id.subTitle));
	}

	@Test
	public void pickedDateShowsThatDaysStepsAndLaterDaysAreRefused() throws Exception {
		String uid = AppRun.signIn(app, "213004");
		List<OutLineEntity> counters = new ArrayList<OutLineEntity>();
		// Step counters are cumulative within the day: 300 at 09:10, then 820 at 10:40.
		counters.add(new OutLineEntity("Steps", "300", dayAt(-1, 9, 10).getTimeInMillis(), "AA:BB", 1000.0, 1000.0));
		counters.add(new OutLineEntity("Steps", "820", dayAt(-1, 10, 40).getTimeInMillis(), "AA:BB", 1000.0, 1000.0));
		AppRun.http("/helo/bleOffData.do", "userID=" + uid + "&data=" + URLEncoder.encode(JSON.toJSONString(counters), "UTF-8"));
		LeftMenuChildActivity report = openReport();
		View bar = report(report);
		bar.findViewById(R.id.tv_datacount_tab_step).performClick();
		AppRun.until("today's empty step chart", () -> content(report) instanceof Day_Step_Fragment
				&& "0 ".equals(text(content(report).getView(), R.id.tv_myreport_day_stepstotal)));

		Calendar yesterday = dayAt(-1, 0, 0);
		pickDate(bar, yesterday);
		// The hourly chart shows each hour's increase: 300 in the 9 o'clock slot and 820 − 300 =
		// 520 in the 10 o'clock slot, while the day total is the last counter, 820.
		AppRun.until("yesterday's steps", () -> chart(report, R.id.StepDayView)[10] == 520f);
		assertEquals(300f, chart(report, R.id.StepDayView)[9], 0f);
		assertEquals("820 ", text(content(report).getView(), R.id.tv_myreport_day_stepstotal));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(yesterday.getTime()), text(bar, R.id.currenddate));

		// A date after today is refused with a toast, and the bar keeps showing yesterday's date.
		pickDate(bar, dayAt(1, 0, 0));
		assertEquals("Selected date is not allowed", toast());
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(yesterday.getTime()), text(bar, R.id.currenddate));
	}

	@Test
	public void pickedEmptyDayShowsNoDistanceAndThePickedDate() throws Exception {
		String uid = AppRun.signIn(app, "213015");
		Calendar yesterday = dayAt(-1, 9, 0);
		store(uid, "Steps", "5000", yesterday);
		LeftMenuChildActivity report = openReport();
		View bar = report(report);
		bar.findViewById(R.id.tv_datacount_tab_step).performClick();
		AppRun.until("today's step chart", () -> content(report) instanceof Day_Step_Fragment
				&& "0 ".equals(text(content(report).getView(), R.id.tv_myreport_day_stepstotal)));
		// Kept as a reference because the same day fragment is reused for the dates picked below.
		View day = content(report).getView();

		pickDate(bar, yesterday);
		AppRun.until("yesterday's steps", () -> "5000 ".equals(text(day, R.id.tv_myreport_day_stepstotal)));
		assertEquals(app.getString(R.string.mainclick_utils_kmtext), text(day, R.id.tv_child_rangedata_text));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime()),
				text(day, R.id.tv_step_day_title_date).substring(0, 10));

		pickDate(bar, dayAt(-2, 0, 0));
		AppRun.until("the empty day", () -> "0 ".equals(text(day, R.id.tv_myreport_day_stepstotal)));
		// An empty day shows distance "0.0 " and a unit text other than the kilometre string.
		assertEquals("0.0 ", text(day, R.id.tv_myreport_day_steps_distance));
		assertFalse(app.getString(R.string.mainclick_utils_kmtext).equals(text(day, R.id.tv_child_rangedata_text)));
	}

	@Test
	public void shorterMonthDropsTheKilometreUnit() throws Exception {
		String uid = AppRun.signIn(app, "213016");
		store(uid, "Steps", "5000", dayAt(0, 0, 0));
		// Noon on the 15th of the previous month, a day every month has.
		Calendar lastMonth = dayAt(0, 12, 0);
		lastMonth.set(Calendar.DAY_OF_MONTH, 15);
		lastMonth.add(Calendar.MONTH, -1);
		store(uid, "Steps", "100", lastMonth);
		LeftMenuChildActivity report = openReport();
		View bar = report(report);
		bar.findViewById(R.id.tv_datacount_tab_step).performClick();
		bar.findViewById(R.id.tv_month).performClick();
		AppRun.until("this month", () -> content(report) instanceof Month_Step_Fragment
				&& "5000".equals(text(content(report).getView(), R.id.tv_myreport_month_stepstotal)));
		View month = content(report).getView();
		assertEquals(app.getString(R.string.mainclick_utils_kmtext), text(month, R.id.tv_child_rangedata_text_month));

		bar.findViewById(R.id.previous_date).performClick();
		AppRun.until("last month", () -> "100".equals(text(month, R.id.tv_myreport_month_stepstotal)));
		assertFalse(app.getString(R.string.mainclick_utils_kmtext).equals(text(month, R.id.tv_child_rangedata_text_month)));
		// On the previous month neither the kilometre nor the mile label is shown.
		assertFalse(app.getString(R.string.mainclick_utils_miles).equals(text(month, R.id.tv_myreport_month_steps_distance_mile)));
	}

	@Test
	public void stepWeekLoadsFromThePickedDate() throws Exception {
		String uid = AppRun.signIn(app, "213017");
		// Steps ten days back at 09:00, outside this week, so the week view starts empty.
		store(uid, "Steps", "640", dayAt(-10, 9, 0));
		LeftMenuChildActivity report = openReport();
		View bar = report(report);
		bar.findViewById(R.id.tv_datacount_tab_step).performClick();
		AppRun.until("day chart", () -> content(report) instanceof Day_Step_Fragment);
		bar.findViewById(R.id.tv_week).performClick();
		AppRun.until("this week's empty chart", () -> content(report) instanceof Week_Step_Fragment
				&& "0".equals(text(content(report).getView(), R.id.tv_myreport_week_stepstotal)));

		pickDate(bar, dayAt(-10, 0, 0));
		// Picking that date loads the week from it, so its 640 steps show.
		AppRun.until("the steps from the picked date on", () -> "640".equals(text(content(report).getView(), R.id.tv_myreport_week_stepstotal)));
	}

	@Test
	public void heartRateListLoadsMorePagesAndRefreshes() throws Exception {
		String uid = AppRun.signIn(app, "213005");
		for (int i = 0; i < 25; i++) {
			// 25 readings yesterday from 10:00 to 10:24, valued 60 to 84, one a minute.
			store(uid, "Heart Rate", "" + (60 + i), dayAt(-1, 10, i));
		}
		LeftMenuChildActivity report = openReport();
		report(report).findViewById(R.id.rl_lista).performClick();
		AppRun.until("first page", () -> content(report) instanceof HrList_MyReport_Fragment && rows(report) == 20);
		// The list is newest first and a page holds 20 rows, so the first row is 84, the 10:24
		// reading.
		assertEquals("84", row(report, 0));

		scrollToEnd(list(report));
		AppRun.until("second page", () -> rows(report) == 25);
		// Scrolling to the end loads the last five, ending with the oldest, 60.
		assertEquals("60", row(report, 24));

		// A later reading at 11:00 is stored on the server only; the open list does not show it
		// until a refresh.
		store(uid, "Heart Rate", "99", dayAt(-1, 11, 0));
		scrollToTop(list(report));
		pullDown(list(report));
		// The refresh reloads one page of 20, with the new 99 first.
		AppRun.until("refreshed first page", () -> rows(report) == 20 && "99".equals(row(report, 0)));
		assertEquals(app.getString(R.string.text_myreport_refresh_success), toast());
	}

	@Test
	public void ecgListCountsItsPagesFromZeroAndLoadsThe2ndPageOnTheFirstScroll() throws Exception {
		String uid = AppRun.signIn(app, "213010");
		for (int i = 0; i < 23; i++) {
			// 23 ECG entries, alternating Normal and Abnormal, one a minute from 09:00 yesterday.
			store(uid, "ECG", i % 2 == 0 ? "Normal" : "Abnormal", dayAt(-1, 9, i));
		}
		LeftMenuChildActivity report = openReport();
		report(report).findViewById(R.id.tv_datacount_tab_ecg).performClick();
		report(report).findViewById(R.id.rl_lista).performClick();
		AppRun.until("first page", () -> content(report) instanceof Ecg_List_MyReport_Fragment && rows(report) == 20);

		scrollToEnd(list(report));
		AppRun.until("second page", () -> rows(report) == 23);
	}

	@Test
	public void emptyListShowsNoRowsAndRefreshesToNone() throws Exception {
		AppRun.signIn(app, "213006");
		LeftMenuChildActivity report = openReport();
		report(report).findViewById(R.id.tv_datacount_tab_br).performClick();
		report(report).findViewById(R.id.rl_lista).performClick();
		AppRun.until("list shown", () -> list(report) != null && list(report).getAdapter() != null);
		// No readings gives zero data rows, which rows() tells apart from its −1 for a list that
		// isn't ready.
		assertEquals(0, rows(report));
		assertEquals(app.getString(R.string.text_myreport_list_item_br_middle), text(content(report).getView(), R.id.tv_list_middle));
		// The trend row rl_qushi stays visible while the list is shown.
		assertEquals(View.VISIBLE, report(report).findViewById(R.id.rl_qushi).getVisibility());

		pullDown(list(report));
		AppRun.until("refreshed", () -> app.getString(R.string.text_myreport_refresh_success).equals(toast()));
		assertEquals(0, rows(report));
	}

	@Test
	public void ecgListItemReplaysTheRecordingToTheEnd() throws Exception {
		String uid = AppRun.signIn(app, "213007");
		namedNetworks();
		StringBuilder samples = new StringBuilder();
		for (int i = 0; i < 500; i++) {
			// Builds 500 samples of 2000 + 800·sin(i/8); sample 0 is 2000.
			samples.append(2000 + (int) (800 * Math.sin(i / 8.0))).append(',');
		}
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(dayAt(-1, 9, 30).getTime());
		// Uploads through add.do with the samples in the ecgVedio parameter, so the list entry has
		// a recording to replay.
		AppRun.http("/helo/add.do", "userID=" + uid + "&measuretype=ECG&measureData=Abnormal&rating=0&measuredate="
				+ URLEncoder.encode(date, "UTF-8") + "&ecgVedio=" + URLEncoder.encode(samples.toString(), "UTF-8"));
		LeftMenuChildActivity report = openReport();
		report(report).findViewById(R.id.tv_datacount_tab_ecg).performClick();
		report(report).findViewById(R.id.rl_lista).performClick();
		AppRun.until("ECG list", () -> content(report) instanceof Ecg_List_MyReport_Fragment && rows(report) == 1);

		// Clicks the first data row, whose list position comes after the header views.
		list(report).performItemClick(null, list(report).getHeaderViewsCount(), 0);
		Intent next = shadowOf(report).getNextStartedActivity();
		assertEquals(EcgListVideoRecActivity.class.getName(), next.getComponent().getClassName());
		EcgListVideoRecActivity replay = Robolectric.buildActivity(EcgListVideoRecActivity.class, next).setup().get();
		assertEquals("Abnormal", text(replay.getWindow().getDecorView(), R.id.tv_ecg_video_up_data));
		assertEquals(app.getString(R.string.getdatafromserver_ecgvedio), toast());

		// The replay activity finishes on its own after the last sample and shows the
		// ecg_movie_close toast.
		AppRun.until("played to the end", replay::isFinishing);
		assertEquals(app.getString(R.string.ecg_movie_close), toast());
		List<?> shown = ReflectionHelpers.getField(replay.findViewById(R.id.ecgall_playview), "dataList");
		// All 500 stored samples reached the play view's list.
		assertEquals(500, shown.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareSendsTheReportImageToTheChooser() throws Exception {
		String uid = AppRun.signIn(app, "213008");
		store(uid, "Heart Rate", "72", dayAt(0, 0, 0));
		LeftMenuChildActivity report = openReport();
		AppRun.until("heart rate", () -> chart(report, R.id.hrdayview)[0] == 72f);

		report(report).findViewById(R.id.rl_sharea).performClick();
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] png = Files.readAllBytes(image.toPath());
		Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
		View frame = report(report).findViewById(R.id.framelayout_datacountcontent);
		// The image has the size of the report's content frame, which is what is captured.
		assertEquals(frame.getWidth(), shot.getWidth());
		assertEquals(frame.getHeight(), shot.getHeight());
	}

	@Test
	public void helpOpensTheHelpOfTheMetricShown() throws Exception {
		AppRun.signIn(app, "213009");
		LeftMenuChildActivity report = openReport();
		View bar = report(report);

		// Help flag 1 is sent for the heart-rate view the report opens on; sleep sends 7 and
		// mood/fatigue sends 5.
		assertEquals(app.getString(R.string.help_text_hr), text(openHelp(report, bar, 1), R.id.tv_help_myreport_text));

		bar.findViewById(R.id.tv_datacount_tab_sleep).performClick();
		View sleep = openHelp(report, bar, 7);
		assertEquals(app.getString(R.string.main_Sleep), text(sleep, R.id.tv_help_myreport_title));
		assertEquals(app.getString(R.string.help_text_sleep), text(sleep, R.id.tv_help_myreport_text));

		bar.findViewById(R.id.tv_datacount_tab_hrv).performClick();
		// The help page's content view gives its activity as its context, which is checked for the
		// HRV help fragment.
		Hlep_MyReport_Activity hrv = (Hlep_MyReport_Activity) openHelp(report, bar, 5).getContext();
		assertTrue(hrv.getSupportFragmentManager().findFragmentById(R.id.help_myreport_framelayout) instanceof Help_Myreport_HRVFragment);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void fatigueScaleLabelsSitOnTheirOwnColours() throws Exception {
		AppRun.signIn(app, "213015");
		LeftMenuChildActivity report = openReport();
		report(report).findViewById(R.id.tv_datacount_tab_hrv).performClick();
		AppRun.until("mood and fatigue", () -> content(report) instanceof Day_Hrv_Fragment);
		View scale = content(report).getView().findViewById(R.id.hrvDayFatigue);
		// Draws the gauge at its laid-out size into a bitmap so the shadow canvas records both
		// images and texts.
		Canvas canvas = new Canvas(Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888));
		scale.draw(canvas);
		// Each label is drawn on its background image: Normal, Tired, Very tired from the top.
		List<String> drawn = new ArrayList<String>();
		Matcher image = Pattern.compile("drawable/hrv_graph_(\\w+)").matcher(shadowOf(canvas).getDescription());
		// Pairs the i-th background image named in the canvas description with the i-th drawn
		// text, counting on one label per image in drawing order.
		for (int i = 0; image.find(); i++) {
			drawn.add(image.group(1) + ":" + shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		assertEquals(Arrays.asList("normal:" + app.getString(R.string.main_Normal), "tired:" + app.getString(R.string.main_Tired),
				"verytired:" + app.getString(R.string.main_Verytired)), drawn);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void tappingAStepBarLabelsThatDaysSteps() throws Exception {
		String uid = AppRun.signIn(app, "213013");
		Calendar today = dayAt(0, 0, 0);
		store(uid, "Steps", "820", today);
		LeftMenuChildActivity report = openReport();
		View bar = report(report);
		bar.findViewById(R.id.tv_datacount_tab_step).performClick();
		AppRun.until("day chart", () -> content(report) instanceof Day_Step_Fragment && chart(report, R.id.StepDayView)[0] == 820f);
		bar.findViewById(R.id.tv_week).performClick();
		int weekday = today.get(Calendar.DAY_OF_WEEK) - 1;
		AppRun.until("week chart", () -> content(report) instanceof Week_Step_Fragment && chart(report, R.id.StepWeekView)[weekday] == 820f);
		// Taps at the day's point plus half a column; the texts drawn next must include that day's
		// 820.
		assertTrue(tap(report, R.id.StepWeekView, weekday, 0.5f).contains("820"));

		bar.findViewById(R.id.tv_month).performClick();
		int day = today.get(Calendar.DAY_OF_MONTH) - 1;
		AppRun.until("month chart", () -> content(report) instanceof Month_Step_Fragment && chart(report, R.id.StepMonthView)[day] == 820f);
		assertTrue(tap(report, R.id.StepMonthView, day, 0.5f).contains("820"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void tappingADayOfTheSleepMonthLabelsItsHoursAndMinutes() throws Exception {
		String uid = AppRun.signIn(app, "213014");
		Calendar today = dayAt(0, 0, 0);
		// 450 minutes of light sleep at midnight today.
		store(uid, "SLEEP LIGHT", "450", today);
		LeftMenuChildActivity report = openReport();
		View bar = report(report);
		bar.findViewById(R.id.tv_datacount_tab_sleep).performClick();
		AppRun.until("sleep", () -> content(report) instanceof Day_Sleep_Fragment
				&& "07".equals(text(content(report).getView(), R.id.tv_duration_hour_day_sleepdata_hourdata)));
		bar.findViewById(R.id.tv_month).performClick();
		int day = today.get(Calendar.DAY_OF_MONTH) - 1;
		AppRun.until("sleep month chart", () -> chart(report, R.id.sleepDataView_myreport_month)[day] == 450f);
		List<String> labels = tap(report, R.id.sleepDataView_myreport_month, day, 0f);
		// 450 minutes is 7 hours 30 minutes, shown as "7 : 30".
		assertTrue(labels.contains("7 : 30"));
		assertTrue(labels.contains("1 : 52"));
	}

	@Test
	public void tappingAnHourOfTheHeartRateChartShowsThatHoursReading() throws Exception {
		String uid = AppRun.signIn(app, "213011");
		store(uid, "Heart Rate", "64", dayAt(-1, 1, 0));
		store(uid, "Heart Rate", "88", dayAt(-1, 2, 0));
		LeftMenuChildActivity report = openReport();
		pickDate(report(report), dayAt(-1, 0, 0));
		AppRun.until("yesterday's heart rate", () -> chart(report, R.id.hrdayview)[2] == 88f);
		// Taps the 01:00 point, whose reading is 64, and then draws a frame so the chart can pass
		// it on.
		tapHour(report, R.id.hrdayview, 1);
		frame(content(report).getView().findViewById(R.id.hrdayview));
		// The progress view shows the tapped hour's reading.
		assertEquals(64, (int) (Integer) ReflectionHelpers.getField(content(report).getView().findViewById(R.id.hrProgress), "value"));
	}

	@Test
	public void breathRateChartTappedBeforeAnotherDayArrivesDrawsThatDay() throws Exception {
		String uid = AppRun.signIn(app, "213012");
		store(uid, "Breath Rate", "15", dayAt(0, 0, 0));
		store(uid, "Breath Rate", "18", dayAt(-1, 1, 0));
		store(uid, "Breath Rate", "19", dayAt(-1, 2, 0));
		LeftMenuChildActivity report = openReport();
		View bar = report(report);
		bar.findViewById(R.id.tv_datacount_tab_br).performClick();
		AppRun.until("breath rate", () -> content(report) instanceof Day_BR_Fragment && chart(report, R.id.BrDayView)[0] == 15f);
		pickDate(bar, dayAt(-1, 0, 0));
		AppRun.until("yesterday's breath rate", () -> chart(report, R.id.BrDayView)[2] == 19f);
		// The tap at 01:00 is on yesterday's chart; a date change follows before any frame is
		// drawn.
		tapHour(report, R.id.BrDayView, 1);
		// Today has no reading at the tapped hour; the next frame comes after its data.
		pickDate(bar, dayAt(0, 0, 0));
		AppRun.until("today's breath rate", () -> chart(report, R.id.BrDayView)[0] == 15f);
		// The test ends with no assertion after this frame, so it passes when drawing today's
		// chart, which has nothing at the tapped hour, completes.
		frame(content(report).getView().findViewById(R.id.BrDayView));
	}

	/** Draws a chart view of the shown fragment, then puts a finger down, through the window, on its point of the hour. */
	private static void tapHour(LeftMenuChildActivity report, int id, int hour) {
		View chart = content(report).getView().findViewById(id);
		// Drawing first lays out the chart's spacing fields that the tap position is computed
		// from.
		frame(chart);
		int[] at = new int[2];
		chart.getLocationInWindow(at);
		// The window x is the chart's left edge plus its first point's offset (baseStarX) plus one
		// spacing (spacX) per hour.
		float x = at[0] + (Integer) ReflectionHelpers.getField(chart, "baseStarX") + hour * (Float) ReflectionHelpers.getField(chart, "spacX");
		long t = SystemClock.uptimeMillis();
		// The touch goes through the decor view, so it reaches the chart through normal dispatch
		// at its window position.
		report.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + chart.getHeight() / 2f, 0));
	}

	/** Draws the view as a frame on the screen would (Robolectric draws no frames itself). */
	private static void frame(View v) {
		// A view with zero width or height makes createBitmap throw, so the view must already be
		// laid out.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * Draws a chart of the shown fragment, taps it through the window at a column's point plus
	 * the given part of a column, and returns the texts the chart then draws.
	 */
	private static List<String> tap(LeftMenuChildActivity report, int id, int column, float part) {
		View chart = content(report).getView().findViewById(id);
		frame(chart);
		// Reads the chart's point for the column from circleList, in the chart's own coordinates.
		Object point = ((List<?>) ReflectionHelpers.getField(chart, "circleList")).get(column);
		float x = (Float) ReflectionHelpers.getField(point, "x") + part * (Float) ReflectionHelpers.getField(chart, "spacX");
		// Scrolls the chart fully into view so its window location matches where the touch lands.
		chart.requestRectangleOnScreen(new Rect(0, 0, chart.getWidth(), chart.getHeight()), true);
		int[] at = new int[2];
		chart.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		report.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x,
				at[1] + (Float) ReflectionHelpers.getField(point, "y"), 0));
		// A second draw after the touch records the labels the tap made the chart show.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** The signed-in user's home screen → left menu → report row; returns the report screen. */
	private LeftMenuChildActivity openReport() throws Exception {
		// AppRun.newProcess() runs before each report is opened.
		AppRun.newProcess();
		home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		// The left menu is added asynchronously, so the test polls for it before clicking its
		// report row.
		AppRun.until("left menu", () -> main.getSupportFragmentManager().findFragmentById(R.id.main_menu_framelayout) != null);
		Fragment menu = main.getSupportFragmentManager().findFragmentById(R.id.main_menu_framelayout);
		menu.getView().findViewById(R.id.layout_leftmenu_report).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LeftMenuChildActivity.class.getName(), next.getComponent().getClassName());
		// The recorded intent is used to build the report activity, which Robolectric does not
		// start by itself.
		LeftMenuChildActivity report = Robolectric.buildActivity(LeftMenuChildActivity.class, next).setup().get();
		AppRun.until("report shown", () -> report.getSupportFragmentManager()
				.findFragmentById(R.id.leftmenu_child_framelayout) instanceof MyNewReportFragment);
		return report;
	}

	private static View report(LeftMenuChildActivity report) {
		// The MyNewReportFragment's view: the bar with tabs, date controls, share and help.
		return report.getSupportFragmentManager().findFragmentById(R.id.leftmenu_child_framelayout).getView();
	}

	/** The chart or list fragment in the report's content frame. */
	private static Fragment content(LeftMenuChildActivity report) {
		return report.getSupportFragmentManager().findFragmentById(R.id.framelayout_datacountcontent);
	}

	/** The values a chart view of the shown fragment draws (none while it is not shown). */
	private static float[] chart(LeftMenuChildActivity report, int id) {
		Fragment f = content(report);
		// Any of the three may be missing while fragments switch, and this returns null without
		// throwing.
		View v = f == null || f.getView() == null ? null : f.getView().findViewById(id);
		// Returns 32 zeros while the chart is not shown, so polling conditions read 0 instead of
		// failing.
		return v == null ? new float[32] : (float[]) ReflectionHelpers.getField(v, "dataFloatArray");
	}

	/** What a day chart view of the shown fragment keeps for an hour in the named int[] or float[] field. */
	private static float hour(LeftMenuChildActivity report, int id, String field, int hour) {
		Object values = ReflectionHelpers.getField(content(report).getView().findViewById(id), field);
		// Day charts keep some series as int[] and others as float[]; both are read as float.
		return values instanceof int[] ? ((int[]) values)[hour] : ((float[]) values)[hour];
	}

	private static ListView list(LeftMenuChildActivity report) {
		Fragment f = content(report);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.hr_myreport_listview);
	}

	private static int rows(LeftMenuChildActivity report) {
		ListView l = list(report);
		// −1 when the list or its adapter isn't there yet; otherwise the count minus header and
		// footer views.
		return l == null || l.getAdapter() == null ? -1 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The value a data row of the heart-rate list shows. */
	private static String row(LeftMenuChildActivity report, int index) {
		ListView l = list(report);
		// Builds the row's view from the adapter, counting past the header views, and reads its
		// average text.
		return text(l.getAdapter().getView(l.getHeaderViewsCount() + index, null, l), R.id.tv_mylist_hr_avg);
	}

	/** The latest toast's text; the app's own toasts (PopToast) carry it in a custom view. */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Falls back to the plain toast text when there is no toast or it has no custom view.
		return t != null && t.getView() != null ? text(t.getView(), R.id.text_view) : ShadowToast.getTextOfLatestToast();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens the date picker from its icon, sets the day and confirms. */
	private static void pickDate(View bar, Calendar day) {
		bar.findViewById(R.id.datepickerImg).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the picker to the calendar's year, month and day, then confirms with the positive
		// button.
		picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the report's help and returns the help page's content, checking the metric it got. */
	private static View openHelp(LeftMenuChildActivity report, View bar, int metric) {
		bar.findViewById(R.id.rl_helpa).performClick();
		Intent next = shadowOf(report).getNextStartedActivity();
		assertEquals(metric, next.getIntExtra("help_flag", -1));
		Hlep_MyReport_Activity help = Robolectric.buildActivity(Hlep_MyReport_Activity.class, next).setup().get();
		// Goes from the title view to the window root and returns its android.R.id.content, so
		// callers can find the page's views and its activity.
		return help.findViewById(R.id.tv_help_myreport_title).getRootView().findViewById(android.R.id.content);
	}

	/** A finger drag on the list, slow enough that it ends without a fling. */
	private static void drag(ListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		int steps = 10;
		for (int i = 1; i <= steps; i++) {
			// Ten moves one second apart make the drag too slow to fling, so the list stops where
			// the finger stops.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / steps, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + (steps + 2) * 1000, MotionEvent.ACTION_UP, x, toY, 0));
		// 50 ms lets the list handle the release, such as starting a refresh or loading more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Pulls the list down from its top past the refresh header and lets go. */
	private static void pullDown(ListView list) {
		// Starts 5 px below the top and ends 5 px above the bottom, pulling across nearly the
		// whole height.
		drag(list, 5, list.getHeight() - 5);
	}

	/** Drags the list downwards until its first row is back at the top. */
	private static void scrollToTop(ListView list) {
		// Stops after 100 drags at most, or once the first row is at position 0 and its top is not
		// above the list's top padding.
		for (int i = 0; i < 100 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < list.getListPaddingTop()); i++) {
			drag(list, 5, list.getHeight() - 5);
		}
	}

	/** Drags the list upwards until its last row has come into view. */
	private static void scrollToEnd(ListView list) {
		// Stops after 100 drags at most, or once the last adapter position is visible, which
		// triggers the next page load.
		for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			drag(list, list.getHeight() - 5, 5);
		}
	}

	/** Gives the emulated networks the type names a device reports (WIFI, MOBILE). */
	private void namedNetworks() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo n : cm.getAllNetworkInfo()) {
			// Sets each network's type name, WIFI for Wi-Fi and MOBILE for all others, through the
			// hidden mTypeName field.
			ReflectionHelpers.setField(n, "mTypeName", n.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
	}

	private static Calendar dayAt(int daysFromToday, int hour, int minute) {
		// Uses the default time zone; the day is shifted first, then the time is set and seconds
		// and milliseconds are zeroed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Stores one reading as the measure screens send it (add.do). */
	private static void store(String uid, String type, String value, Calendar at) throws Exception {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(at.getTime());
		// Posts the reading to add.do with every value URL-encoded and rating 0.
		String reply = AppRun.http("/helo/add.do", "userID=" + uid + "&measuretype=" + URLEncoder.encode(type, "UTF-8")
				+ "&measureData=" + URLEncoder.encode(value, "UTF-8") + "&measuredate=" + URLEncoder.encode(date, "UTF-8")
				+ "&rating=0");
		// Requires statusCode 1 in the reply, so a rejected seed fails the test at once.
		assertEquals(1, new JSONObject(reply).getInt("statusCode"));
	}
}
