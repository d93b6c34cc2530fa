/*
 * Hosts a health report screen: a row of seven metric icons, day/week/month tabs and a toolbar
 * swap one child fragment at a time into the content frame, and the toolbar can also capture that
 * frame as a screenshot for sharing. Three int fields carry the shared state: isWho is the metric
 * (1 heart rate, 2 ECG, 3 blood pressure, 4 breath rate, 5 HRV, 6 step, 7 sleep), isDate is the
 * chart period shown (1 day, 2 week, 3 month), and selectedTab is which date anchor the
 * previous/next buttons move. The buttons and the date picker move the anchors, refresh the date
 * label through setEndDateStr, then call incrementDecrementdata, which asks the fragment on screen
 * to load that period. That last step needs the matching child fragment field to hold the instance
 * currently shown, so each branch that replaces the content stores the new instance in its field
 * first.
 */
package com.braveto.w22.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.fragment.dayweekmonth.Bp_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Br_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_BR_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Bp_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_ECG_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Hr_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Hrv_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Sleep_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Day_Step_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Ecg_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.HrList_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Hrv_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_BR_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Bp_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_ECG_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_HRV_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Hr_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Sleep_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Month_Step_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Sleep_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Step_List_MyReport_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_BR_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Bp_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_ECG_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_HRV_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Hr_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Sleep_Fragment;
import com.braveto.w22.fragment.dayweekmonth.Week_Step_Fragment;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.ScreenCapture;
import com.braveto.w22.utils.UIToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for every metric icon, period tab and toolbar button registered with
 * this, and as the date picker's callback.
 */
public class MyNewReportFragment extends Fragment implements View.OnClickListener , DatePickerDialog.OnDateSetListener {

	private ImageView tv_datacount_blood;
	private ImageView tv_datacount_hr;
	private ImageView tv_datacount_ecg;
	private ImageView tv_datacount_sleep;
	private ImageView tv_datacount_hrv;
	private ImageView tv_datacount_br;
	private LinearLayout tv_report_day;
	private LinearLayout tv_report_week;
	private LinearLayout tv_report_month;
	private RelativeLayout rl_list;
	private RelativeLayout rl_searcha;
	private RelativeLayout rl_qushi;
	private RelativeLayout rl_help;
	private RelativeLayout rl_share;
	private ImageView tv_datacount_step;
	private Day_Hr_Fragment mDay_Hr_Fragment;
	private Day_BR_Fragment mDay_BR_Fragment;
	private Day_Bp_Fragment mDay_Bp_Fragment;
	private Day_ECG_Fragment mDay_ECG_Fragment;
	private Day_Step_Fragment mDay_Step_Fragment;
	private Day_Sleep_Fragment mDay_Sleep_Fragment;
	private Day_Hrv_Fragment mDay_Hrv_Fragment;
	private Week_Hr_Fragment mWeek_Hr_Fragment;
	private Month_Hr_Fragment mMonth_Hr_Fragment;
	private Week_ECG_Fragment mWeek_ECG_Fragment;
	private Month_ECG_Fragment mMonth_ECG_Fragment;
	private Week_Bp_Fragment mWeek_Bp_Fragment;
	private Month_Bp_Fragment mMonth_Bp_Fragment;
	private Week_BR_Fragment mWeek_BR_Fragment;
	private Month_BR_Fragment mMonth_BR_Fragment;
	private Week_Step_Fragment mWeek_Step_Fragment;
	private Month_Step_Fragment mMonth_Step_Fragment;
	private Ecg_List_MyReport_Fragment mEcg_List_MyReport_Fragment;
	private Br_List_MyReport_Fragment mBr_List_MyReport_Fragment;
	private Bp_List_MyReport_Fragment mBp_List_MyReport_Fragment;
	private Step_List_MyReport_Fragment mStep_List_MyReport_Fragment;
	private HrList_MyReport_Fragment mHrList_MyReport_Fragment;
	private Sleep_List_MyReport_Fragment mSleep_List_MyReport_Fragment;
	private Month_Sleep_Fragment mMonth_Sleep_Fragment;
	private Week_Sleep_Fragment mWeek_Sleep_Fragment;
	private TextView subTitle;
	/**
	 * Selected metric code, 1 to 7 as matched in the switches of onClick; it is 0 only until
	 * setDefualt sets it to 1 during onCreateView.
	 */
	private int isWho = 0;
	/**
	 * The content frame that every chart or list fragment is swapped into; sharePicture captures
	 * its on-screen rectangle.
	 */
	private volatile FrameLayout fl_share;
	protected ProgressDialog pd;
	private Week_HRV_Fragment mWeek_HRV_Fragment;
	private Month_HRV_Fragment mMonth_HRV_Fragment;
	private Hrv_List_MyReport_Fragment mHrv_List_MyReport_Fragment;
	/**
	 * Chart period in use (1 day, 2 week, 3 month); the chart toolbar button reads it to rebuild
	 * the same period after a list was shown.
	 */
	private int isDate = 0;
	/**
	 * Set true when the list button is pressed; the tab handlers read it to put the chart toolbar
	 * buttons back.
	 */
	private boolean isList = false;
	private LinearLayout tab_lay;
	private TextView currenddateTxt;
	private LinearLayout tv_week;
	private LinearLayout tv_month;
	private Button previous_date;
	private Button post_date;
	/**
	 * Day anchor in epoch milliseconds; decrement and increment move it by whole days and it is
	 * passed to the day fragments' loadSelectedData.
	 */
	private long currentstartSelection = new Date().getTime();
	/**
	 * Week anchor; after any week step or setCurrentWeek it is a Sunday at midnight, and the week
	 * step fragment loads from its time.
	 */
	private Date currentstartWeek = new Date();   
	/**
	 * Month anchor; month steps and setCurrentMonthDate put it on day 1 of a month, while the date
	 * picker sets it to the picked day itself.
	 */
	private Date currentstartMonth = new Date();
	private ImageView datepickerImg;
	/**
	 * A single dialog reused for every pick; setEndDateStr keeps its shown date equal to the
	 * label, so it opens at the period being viewed.
	 */
	private DatePickerDialog datePickerDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Inflates the report layout and wires it through initUI, which also commits the default heart
	 * rate day fragment, so the fragment must be attached to an activity here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_leftmenu_new_myreport, container, false);
		initUI(view);

		return view;
	}
	private void initUI(View view) {

		// The year, month and day given here are overwritten at once by updateDate with today's
		// date; Calendar.MONTH is zero-based, as the dialog expects, so no offset is needed.
		datePickerDialog=new DatePickerDialog(getActivity(),R.style.report_datepicker,this,1990,01,01);
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		datePickerDialog.updateDate(c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), 
				c.get(Calendar.DAY_OF_MONTH));

		tv_datacount_hr = (ImageView) view.findViewById(R.id.tv_datacount_tab_hr);
		tv_datacount_ecg = (ImageView) view.findViewById(R.id.tv_datacount_tab_ecg);
		tv_datacount_blood = (ImageView) view.findViewById(R.id.tv_datacount_tab_bp);
		subTitle = (TextView) view.findViewById(R.id.subTitle);
		subTitle.setTypeface(MyApplication.sBold);
		tab_lay = (LinearLayout) view.findViewById(R.id.ll_title_dwm);
		tab_lay.setVisibility(View.GONE);

		tv_week = (LinearLayout) view.findViewById(R.id.tv_week);
		tv_month = (LinearLayout) view.findViewById(R.id.tv_month);		

		currenddateTxt=(TextView) view.findViewById(R.id.currenddate);
		datepickerImg=(ImageView) view.findViewById(R.id.datepickerImg);

		// The calendar icon opens the picker; a confirmed date arrives in onDateSet.
		datepickerImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datePickerDialog.show();
			}
		});

		// Besides keeping the date row hidden, this sets the day anchor to now and writes today's
		// date into the label and the picker; the row is shown only when step or sleep is
		// selected.
		showTabLayout(false);

		TextView report_daily 	=(TextView)view.findViewById(R.id.report_daily);
		report_daily.setTypeface(MyApplication.sRegular);
		TextView report_weekly 	=(TextView)view.findViewById(R.id.report_weekly);
		report_weekly.setTypeface(MyApplication.sRegular);
		TextView report_monthy 	=(TextView)view.findViewById(R.id.report_monthy);
		report_monthy.setTypeface(MyApplication.sRegular);


		previous_date=(Button)view.findViewById(R.id.previous_date);
		post_date    =(Button)view.findViewById(R.id.post_date);

		// Previous and next step the anchor chosen by selectedTab, which starts at 1, so at first
		// they move the day anchor.
		previous_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				decrement();

			}
		});
		post_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				increment();

			}
		});


		tv_datacount_step = (ImageView) view.findViewById(R.id.tv_datacount_tab_step);
		tv_datacount_sleep = (ImageView) view.findViewById(R.id.tv_datacount_tab_sleep);
		tv_datacount_hrv = (ImageView) view.findViewById(R.id.tv_datacount_tab_hrv);
		tv_datacount_br=(ImageView) view.findViewById(R.id.tv_datacount_tab_br);

		// All seven metric icons share onClick, which dispatches on the view id.
		tv_datacount_hr.setOnClickListener(this);
		tv_datacount_ecg.setOnClickListener(this);
		tv_datacount_blood.setOnClickListener(this);
		tv_datacount_step.setOnClickListener(this);
		tv_datacount_sleep.setOnClickListener(this);
		tv_datacount_hrv.setOnClickListener(this);
		tv_datacount_br.setOnClickListener(this);

		// These look up the same ids as tv_week and tv_month above, so each of those field pairs
		// refers to one and the same view.
		tv_report_day = (LinearLayout) view.findViewById(R.id.tv_day);
		tv_report_week = (LinearLayout) view.findViewById(R.id.tv_week);
		tv_report_month = (LinearLayout) view.findViewById(R.id.tv_month);

		tv_report_day.setOnClickListener(this);
		tv_report_week.setOnClickListener(this);
		tv_report_month.setOnClickListener(this);
		rl_list = (RelativeLayout) view.findViewById(R.id.rl_lista);
		rl_help = (RelativeLayout) view.findViewById(R.id.rl_helpa);
		rl_share = (RelativeLayout) view.findViewById(R.id.rl_sharea);
		rl_list.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_help.setOnClickListener(this);
		rl_qushi	= (RelativeLayout) view.findViewById(R.id.rl_qushi);
		rl_searcha	= (RelativeLayout) view.findViewById(R.id.rl_searcha);
		rl_qushi.setOnClickListener(this);
		rl_searcha.setOnClickListener(this);
		fl_share = (FrameLayout) view.findViewById(R.id.framelayout_datacountcontent);
		// Must run after every view field is set, since it colors the heart rate icon and the day
		// tab.
		setDefualt();
	}

	/**
	 * Which anchor previous/next moves: 1 day, 2 week, 3 month. Metric taps reset it to 1; only
	 * the week and month tabs set 2 or 3.
	 */
	private int selectedTab=1;


	/**
	 * Steps the anchor for selectedTab one period back, updates the label, then reloads. The day
	 * and week steps clear the time of day; the month step keeps it.
	 */
	private void  decrement() {

		// Only the selected tab's anchor changes; the other two anchors keep their values.
		switch (selectedTab) {
		case 1:

			// Example: an anchor at 15:20 on the 10th goes back to 00:00:00.000 on the 9th, which
			// becomes the new anchor and label.
			Calendar calendar = Calendar.getInstance();
			Date endDate = new Date();
			endDate.setTime(currentstartSelection);
			calendar.setTime(endDate);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			currentstartSelection=calendar.getTimeInMillis();
			setEndDateStr(calendar.getTime());
			break;
		case 2:

			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(currentstartWeek);
			// Moves back to the Sunday on or before the anchor, whatever the locale's first day of
			// week. Time of day is cleared.
			cal1.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal1.get(Calendar.DAY_OF_WEEK));
			// Example: from a Wednesday the 17th, DAY_OF_WEEK is 4, so the line above moves 1 - 4
			// = -3 days to Sunday the 14th and this line goes on to Sunday the 7th.
			cal1.add(Calendar.DAY_OF_MONTH, -7);
			currentstartWeek=DateUtils.setTimeToMidnight(cal1.getTime());

			setEndDateStr(currentstartWeek);
			break;
		case 3:

			Calendar cal = Calendar.getInstance();
			cal.setTime(currentstartMonth);
			// Snapping to day 1 before adding keeps the result on the first of a month; adding a
			// month to the 31st directly would land on the last day of a shorter month. Example:
			// the 31st goes to the 1st, then to the 1st of the month before.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
			cal.add(Calendar.MONTH, -1);
			// Hour, minute and second are kept from the anchor, so the month anchor carries
			// whatever clock time it had when set.
			currentstartMonth=cal.getTime();

			setEndDateStr(currentstartMonth);


			break;

		default:
			break;
		}

		// The reload runs for every selectedTab, even when the switch above changed nothing.
		incrementDecrementdata();

	}
	/**
	 * Mirror of decrement, stepping one day, week or month forward with the same snapping rules,
	 * then reloading the fragment on screen.
	 */
	private void  increment() {
		switch (selectedTab) {
		case 1:

			Calendar calendar = Calendar.getInstance();
			Date endDate = new Date();
			endDate.setTime(currentstartSelection);
			calendar.setTime(endDate);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			currentstartSelection=calendar.getTimeInMillis();

			setEndDateStr(calendar.getTime());
			break;
		case 2:

			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(currentstartWeek);
			// Example: from a Saturday the 20th, DAY_OF_WEEK is 7, so it first goes back 1 - 7 =
			// -6 days to Sunday the 14th, then forward to Sunday the 21st.
			cal1.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal1.get(Calendar.DAY_OF_WEEK));
			cal1.add(Calendar.DAY_OF_MONTH, 7);
			currentstartWeek=DateUtils.setTimeToMidnight(cal1.getTime());

			setEndDateStr(currentstartWeek);
			break;
		case 3:

			Calendar cal = Calendar.getInstance();
			cal.setTime(currentstartMonth);
			// Example: from the 15th it snaps to the 1st, then adds one month to reach the 1st of
			// the next month.
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
			cal.add(Calendar.MONTH, 1);
			currentstartMonth=cal.getTime();

			setEndDateStr(currentstartMonth);

			break;

		default:
			break;
		}
		incrementDecrementdata();

	}
	/**
	 * Writes the date as two-digit day, two-digit month and four-digit year separated by slashes,
	 * then pushes the same year, zero-based month and day into the picker so its next opening
	 * starts there. No anchor field is changed here.
	 */
	private void setEndDateStr(Date endDate)
	{
		SimpleDateFormat sdf = new 	SimpleDateFormat("dd/MM/yyyy");
		String endDateStr = sdf.format(endDate);
		currenddateTxt.setText(endDateStr);
		Calendar c = Calendar.getInstance();
		c.setTime(endDate);
		datePickerDialog.updateDate(c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), 
				c.get(Calendar.DAY_OF_MONTH));
	}



	/**
	 * Tells the fragment on screen to reload for the current anchor. Metrics 1 to 5 always reach
	 * their day fragment with the day anchor, whatever selectedTab is; step picks day, week or
	 * month by selectedTab and passes that anchor's milliseconds; sleep reloads only in day mode.
	 * Each call expects the matching field to reference the fragment on screen, and a null field
	 * makes it throw a NullPointerException.
	 */
	private void incrementDecrementdata() {
		Calendar calendar = Calendar.getInstance();
		Date endDate = new Date();
		endDate.setTime(currentstartSelection);
		calendar.setTime(endDate);
		currentstartSelection=calendar.getTimeInMillis();

		switch (isWho) {
		case 1://HR
			mDay_Hr_Fragment.loadSelectedData(currentstartSelection);
			break;

		case 2://ECG
			mDay_ECG_Fragment.loadSelectedData(currentstartSelection);
			break;

		case 3://BP
			mDay_Bp_Fragment.loadSelectedData(currentstartSelection);
			break;

		case 4://BR
			mDay_BR_Fragment.loadSelectedData(currentstartSelection);
			break;

		case 5://HRV
			mDay_Hrv_Fragment.loadSelectedData(currentstartSelection);
			break;

		case 6://STEP
			// For step, the week and month fragments get the start instant of their anchor, a
			// Sunday at midnight or a first of the month.
			switch (selectedTab) {
			case 1:
				mDay_Step_Fragment.loadSelectedData(currentstartSelection);
				break;
			case 2:
				mWeek_Step_Fragment.loadSelectedData(currentstartWeek.getTime());
				break;
			case 3:
				mMonth_Step_Fragment.loadSelectedData(currentstartMonth.getTime());
				break;
			default:
				break;
			}
			break;
		case 7://SLEEP


			// Sleep has no week or month reload here, so previous/next in those modes only change
			// the anchor and the label.
			switch (selectedTab) {
			case 1:
				mDay_Sleep_Fragment.loadSelectedData(currentstartSelection);
				break;
			default:
				break;

			}

		default:
			break;
		}

	}

	private void updateDateText() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

		sdf.format(currentstartWeek);
	}
	/**
	 * Resets only the day anchor to the current instant; callers update the label separately.
	 */
	private void setCurrStartDate() {
		currentstartSelection=new Date().getTime();
	}
	private void incrementOrDecrement() {



	}
	/**
	 * Whatever toShow is, it resets the day anchor to now and the label and picker to today; the
	 * week and month anchors keep their values.
	 */
	private void showTabLayout(boolean toShow) {
		currentstartSelection=new Date().getTime();
		setEndDateStr(new Date());
		if (toShow) {
			tab_lay.setVisibility(View.VISIBLE);
		}else {
			tab_lay.setVisibility(View.GONE);
		}
	}



	/**
	 * Builds the first screen: a heart rate day chart with endDate set to now in its arguments,
	 * committed in its own transaction, with the heart rate icon and day tab highlighted. isWho
	 * and isDate are set to match, so the toolbar and tab handlers start from heart rate, day.
	 */
	private void setDefualt() {

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		mDay_Hr_Fragment = new Day_Hr_Fragment();
		Bundle b=new Bundle();
		// endDate in milliseconds is the only argument key passed to child fragments in this
		// class; some day fragments and the week heart rate fragment receive it, the rest get no
		// arguments.
		b.putLong("endDate", new Date().getTime());
		mDay_Hr_Fragment.setArguments(b);
		transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment).commit();
		tv_datacount_hr.setBackgroundColor(getResources().getColor(R.color.my_click_gray));
		tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
		isWho = 1;
		isDate = 1;
	}
	/**
	 * One transaction is opened for every click and committed once at the end, so each branch only
	 * calls replace; branches that replace nothing commit an empty transaction. The help and share
	 * branches leave the transaction untouched.
	 */
	@Override
	public void onClick(View v) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.rl_helpa:
			Intent intent = new Intent(getActivity(), Hlep_MyReport_Activity.class);
			// The help screen receives the current metric code under the key help_flag.
			intent.putExtra("help_flag", isWho);
			startActivity(intent);
			break;
		case R.id.rl_lista:
			// List fragments are built without arguments; isDate is left as it is, so the chart
			// button can come back to the same period.
			switch (isWho) {
			case 1:
				mHrList_MyReport_Fragment = new HrList_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mHrList_MyReport_Fragment);
				break;
			case 2:
				mEcg_List_MyReport_Fragment = new Ecg_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mEcg_List_MyReport_Fragment);
				break;
			case 3:

				mBp_List_MyReport_Fragment = new Bp_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mBp_List_MyReport_Fragment);
				break;
			case 4:
				mBr_List_MyReport_Fragment = new Br_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mBr_List_MyReport_Fragment);
				break;
			case 5:
				mHrv_List_MyReport_Fragment = new Hrv_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mHrv_List_MyReport_Fragment);
				break;
			case 6:


				mStep_List_MyReport_Fragment = new Step_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mStep_List_MyReport_Fragment);

				break;
			case 7:
				mSleep_List_MyReport_Fragment = new Sleep_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mSleep_List_MyReport_Fragment);
				break;


			default:
				break;
			}




			// In list mode only the chart button shows; list, share and help stay hidden until the
			// chart button or a tab brings them back. rl_searcha is hidden in every branch of this
			// class.
			isList = true;
			rl_qushi.setVisibility(View.VISIBLE);
			rl_searcha.setVisibility(View.GONE);
			rl_list.setVisibility(View.GONE);
			rl_share.setVisibility(View.GONE);
			rl_help.setVisibility(View.GONE);

			break;

		case R.id.rl_qushi:
			// Returns from the list to a freshly built chart of the same metric and period. Where
			// a fragment gets endDate it is the current time, not the day anchor, and the anchors
			// keep their values.
			isList = false;
			rl_qushi.setVisibility(View.GONE);
			rl_searcha.setVisibility(View.GONE);
			rl_list.setVisibility(View.VISIBLE);
			rl_share.setVisibility(View.VISIBLE);
			rl_help.setVisibility(View.VISIBLE);
			switch (isWho) {
			case 1:			//Heart Rate
				switch (isDate) {
				case 1:
					mDay_Hr_Fragment = new Day_Hr_Fragment();
					Bundle b=new Bundle();
					b.putLong("endDate", new Date().getTime());
					mDay_Hr_Fragment.setArguments(b);
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment);
					break;
				case 2:
					mWeek_Hr_Fragment = new Week_Hr_Fragment();
					Bundle bb=new Bundle();
					bb.putLong("endDate", new Date().getTime());
					mWeek_Hr_Fragment.setArguments(bb);
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_Hr_Fragment);
					break;
				case 3:
					mMonth_Hr_Fragment = new Month_Hr_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_Hr_Fragment);
					break;

				default:
					break;
				}


				break;
			case 2:			//ECG
				switch (isDate) {
				case 1:
					mDay_ECG_Fragment = new Day_ECG_Fragment();

					Bundle b=new Bundle();
					b.putLong("endDate", new Date().getTime());
					mDay_ECG_Fragment.setArguments(b);

					transaction.replace(R.id.framelayout_datacountcontent, mDay_ECG_Fragment);
					break;
				case 2:
					mWeek_ECG_Fragment = new Week_ECG_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_ECG_Fragment);
					break;
				case 3:
					mMonth_ECG_Fragment = new Month_ECG_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_ECG_Fragment);
					break;

				default:
					break;
				}
				break;
			case 3:	//BP
				switch (isDate) {
				case 1:
					mDay_Bp_Fragment = new Day_Bp_Fragment();

					Bundle b=new Bundle();
					b.putLong("endDate", new Date().getTime());
					mDay_Bp_Fragment.setArguments(b);
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Bp_Fragment);
					break;
				case 2:
					mWeek_Bp_Fragment = new Week_Bp_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_Bp_Fragment);
					break;
				case 3:
					mMonth_Bp_Fragment = new Month_Bp_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_Bp_Fragment);
					break;
				}


				break;
			case 4:		//Breath Rate
				switch (isDate) {
				case 1:

					mDay_BR_Fragment = new Day_BR_Fragment();

					Bundle b=new Bundle();
					b.putLong("endDate", new Date().getTime());
					mDay_BR_Fragment.setArguments(b);
					transaction.replace(R.id.framelayout_datacountcontent, mDay_BR_Fragment);
					break;
				case 2:
					mWeek_BR_Fragment = new Week_BR_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_BR_Fragment);
					break;
				case 3:
					mMonth_BR_Fragment = new Month_BR_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_BR_Fragment);
					break;
				}

				break;
			case 5:	//HRV
				switch (isDate) {
				case 1:

					mDay_Hrv_Fragment = new Day_Hrv_Fragment();

					Bundle b=new Bundle();
					b.putLong("endDate", new Date().getTime());
					mDay_Hrv_Fragment.setArguments(b);
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Hrv_Fragment);
					break;
				case 2:
					mWeek_HRV_Fragment = new Week_HRV_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_HRV_Fragment);
					break;
				case 3:
					mMonth_HRV_Fragment = new Month_HRV_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_HRV_Fragment);
					break;
				}
				break;
			case 6://step
				switch (isDate) {
				case 1:
					mDay_Step_Fragment = new Day_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Step_Fragment);
					break;
				case 2:
					mWeek_Step_Fragment = new Week_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_Step_Fragment);
					break;
				case 3:
					mMonth_Step_Fragment = new Month_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_Step_Fragment);
					break;
				default:
					break;
				}


				break;
			case 7://Sleep
				switch (isDate) {
				case 1:
					mDay_Sleep_Fragment = new Day_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mDay_Sleep_Fragment);
					break;
				case 2:
					mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mWeek_Sleep_Fragment);
					break;
				case 3:
					mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent, mMonth_Sleep_Fragment);
					break;
				default:
					break;
				}

				break;

			default:
				break;
			}
			break;
		case R.id.rl_sharea:
			sharePicture(fl_share);
			break;

		// Metric taps set selectedTab to 1 first; tapping the metric already shown does nothing
		// more. Otherwise it hides the date row, resets the day anchor and label to today, loads
		// the day chart with endDate now, highlights only this icon and the day tab, and puts the
		// chart toolbar back if a list was open.
		case R.id.tv_datacount_tab_bp:
			selectedTab=1;
			if (isWho != 3) {
				showTabLayout(false);
				subTitle.setText(getResources().getString(R.string.text_myreport_list_item_bp));
				mDay_Bp_Fragment = new Day_Bp_Fragment();
				Bundle b=new Bundle();
				b.putLong("endDate", new Date().getTime());
				mDay_Bp_Fragment.setArguments(b);
				setEndDateStr(new Date());
				transaction.replace(R.id.framelayout_datacountcontent, mDay_Bp_Fragment);
				tv_datacount_blood.setBackgroundColor(getResources().getColor(R.color.my_click_gray));
				tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);

				isWho = 3;
				isDate = 1;
				tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				if (isList) {
					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Same steps as the blood pressure branch, for breath rate, code 4.
		case R.id.tv_datacount_tab_br:
			selectedTab=1;
			if (isWho != 4) {
				showTabLayout(false);
				subTitle.setText(getResources().getString(R.string.main_Breathrate));
				mDay_BR_Fragment = new Day_BR_Fragment();
				Bundle b=new Bundle();
				b.putLong("endDate", new Date().getTime());

				mDay_BR_Fragment.setArguments(b);
				setEndDateStr(new Date());
				transaction.replace(R.id.framelayout_datacountcontent, mDay_BR_Fragment);
				tv_datacount_br.setBackgroundColor(getResources().getColor(R.color.my_click_gray));
				tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
				isWho = 4;
				isDate = 1;
				tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				if (isList) {
					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Same steps as the blood pressure branch, for ECG, code 2.
		case R.id.tv_datacount_tab_ecg:
			selectedTab=1;
			if (isWho != 2) {
				showTabLayout(false);
				subTitle.setText(getResources().getString(R.string.main_ECG));
				mDay_ECG_Fragment = new Day_ECG_Fragment();
				Bundle b=new Bundle();
				b.putLong("endDate", new Date().getTime());
				mDay_ECG_Fragment.setArguments(b);
				setEndDateStr(new Date());
				transaction.replace(R.id.framelayout_datacountcontent, mDay_ECG_Fragment);
				tv_datacount_ecg.setBackgroundColor(getResources().getColor(R.color.my_click_gray));
				tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
				isWho = 2;
				isDate = 1;
				tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				if (isList) {
					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Same steps for heart rate, code 1; here the label and picker are reset only by
		// showTabLayout, as this branch has no setEndDateStr call of its own.
		case R.id.tv_datacount_tab_hr:
			selectedTab=1;
			if (isWho != 1) {
				showTabLayout(false);
				subTitle.setText(getResources().getString(R.string.main_Heartrate));
				mDay_Hr_Fragment = new Day_Hr_Fragment();
				Bundle b=new Bundle();
				b.putLong("endDate", new Date().getTime());
				mDay_Hr_Fragment.setArguments(b);
				transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment);
				tv_datacount_hr.setBackgroundColor(getResources().getColor(R.color.my_click_gray));
				tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
				isWho = 1;
				isDate = 1;
				tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				if (isList) {
					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Same steps for HRV, code 5; the subtitle joins two string resources with a slash.
		case R.id.tv_datacount_tab_hrv:
			selectedTab=1;
			if (isWho != 5) {
				showTabLayout(false);
				subTitle.setText(getResources().getString(R.string.main_Fatigue)
						+ "/" + getResources().getString(R.string.main_Mood));
				mDay_Hrv_Fragment = new Day_Hrv_Fragment();
				Bundle b=new Bundle();
				b.putLong("endDate", new Date().getTime());
				mDay_Hrv_Fragment.setArguments(b);
				setEndDateStr(new Date());
				transaction.replace(R.id.framelayout_datacountcontent, mDay_Hrv_Fragment);
				tv_datacount_hrv.setBackgroundColor(getResources().getColor(R.color.my_click_gray));
				tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
				isWho = 5;
				isDate = 1;
				tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				if (isList) {
					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Differs from the first five metrics: selectedTab is set only when switching metric, the
		// date row is shown so previous/next can be used, and the day fragment gets no endDate
		// argument.
		case R.id.tv_datacount_tab_sleep:
			if (isWho != 7) {
				selectedTab=1;
				showTabLayout(true);
				subTitle.setText(getResources().getString(R.string.main_Sleep));
				mDay_Sleep_Fragment = new Day_Sleep_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mDay_Sleep_Fragment);

				tv_datacount_sleep.setBackgroundColor(getResources().getColor(R.color.my_click_gray));
				tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_step.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
				isWho = 7;
				isDate = 1;
				tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				if (isList) {
					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Same steps as the sleep branch, for step, code 6.
		case R.id.tv_datacount_tab_step:
			if (isWho != 6) {
				selectedTab=1;
				showTabLayout(true);
				subTitle.setText(getResources().getString(R.string.main_Step));
				mDay_Step_Fragment = new Day_Step_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mDay_Step_Fragment);
				tv_datacount_step.setBackgroundColor(getResources().getColor(R.color.my_click_gray));
				tv_datacount_br.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hrv.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_sleep.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_blood.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_hr.setBackgroundColor(Color.TRANSPARENT);
				tv_datacount_ecg.setBackgroundColor(Color.TRANSPARENT);
				isWho = 6;
				isDate = 1;
				tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
				tv_report_week.setBackgroundColor(Color.TRANSPARENT);
				tv_report_month.setBackgroundColor(Color.TRANSPARENT);
				if (isList) {
					rl_qushi.setVisibility(View.GONE);
					rl_searcha.setVisibility(View.GONE);
					rl_list.setVisibility(View.VISIBLE);
					rl_share.setVisibility(View.VISIBLE);
					rl_help.setVisibility(View.VISIBLE);
				}
			}
			break;
		// Only step and sleep get a new day fragment, with the day anchor and label reset to
		// today; for the other metrics this tab changes selectedTab, isDate and the highlight
		// while the chart on screen stays.
		case R.id.tv_day:
			selectedTab=1;
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}

			switch (isWho) {
			case 6://step
				setCurrStartDate();
				setEndDateStr(new Date());
				mDay_Step_Fragment = new Day_Step_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mDay_Step_Fragment);
				break;
			case 7://Sleep
				setCurrStartDate();
				setEndDateStr(new Date());
				mDay_Sleep_Fragment = new Day_Sleep_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mDay_Sleep_Fragment);
				break;

			default:
				break;
			}

			isDate = 1;
			tv_report_day.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
			tv_report_week.setBackgroundColor(Color.TRANSPARENT);
			tv_report_month.setBackgroundColor(Color.TRANSPARENT);


			break;
		// Every metric gets a new month fragment; only step and sleep also move the month anchor
		// and label to the current month through setCurrentMonthDate.
		case R.id.tv_month:
			selectedTab=3;
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_share.setVisibility(View.VISIBLE);
				rl_list.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			switch (isWho) {
			case 1:			//Heart Rate
				mMonth_Hr_Fragment = new Month_Hr_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mMonth_Hr_Fragment);
				break;
			case 2:			//ECG
				mMonth_ECG_Fragment = new Month_ECG_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mMonth_ECG_Fragment);
				break;
			case 3:	//BP
				mMonth_Bp_Fragment = new Month_Bp_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mMonth_Bp_Fragment);
				break;
			case 4:		//Breath Rate
				mMonth_BR_Fragment = new Month_BR_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mMonth_BR_Fragment);
				break;
			case 5:	//HRV
				mMonth_HRV_Fragment = new Month_HRV_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mMonth_HRV_Fragment);
				break;
			case 6:

				setCurrentMonthDate();
				mMonth_Step_Fragment = new Month_Step_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mMonth_Step_Fragment);
				break;
			case 7:
				setCurrentMonthDate();
				mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mMonth_Sleep_Fragment);

				break;
			default:
				break;
			}

			isDate = 3;
			tv_report_day.setBackgroundColor(Color.TRANSPARENT);
			tv_report_week.setBackgroundColor(Color.TRANSPARENT);
			tv_report_month.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
			break;
		// Every metric gets a new week fragment; only step and sleep also move the week anchor and
		// label to this week's Sunday through setCurrentWeek.
		case R.id.tv_week:
			selectedTab=2;
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			switch (isWho) {
			case 1:			//Heart Rate
				mWeek_Hr_Fragment = new Week_Hr_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mWeek_Hr_Fragment);
				break;
			case 2:			//ECG
				mWeek_ECG_Fragment = new Week_ECG_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mWeek_ECG_Fragment);
				break;
			case 3:	//BP
				mWeek_Bp_Fragment = new Week_Bp_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mWeek_Bp_Fragment);
				break;
			case 4:		//Breath Rate
				mWeek_BR_Fragment = new Week_BR_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mWeek_BR_Fragment);
				break;
			case 5:	//HRV
				mWeek_HRV_Fragment = new Week_HRV_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mWeek_HRV_Fragment);
				break;
			case 6:

				setCurrentWeek();
				mWeek_Step_Fragment = new Week_Step_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mWeek_Step_Fragment);
				break;
			case 7:
				setCurrentWeek();
				mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent, mWeek_Sleep_Fragment);

				break;
			default:
				break;
			}

			isDate = 2;
			tv_report_day.setBackgroundColor(Color.TRANSPARENT);
			tv_report_week.setBackgroundColor(getResources().getColor(R.color.my_click_deep));
			tv_report_month.setBackgroundColor(Color.TRANSPARENT);
			break;

		default:
			break;
		}
		// Commit schedules the transaction, so the new fragment is attached after onClick returns,
		// not during it.
		transaction.commit();



	}


	/**
	 * Sets the week anchor to this week's Sunday at midnight and shows it in the label and picker.
	 * Example: on a Tuesday the 9th, DAY_OF_WEEK is 3, so it moves 1 - 3 = -2 days to Sunday the
	 * 7th.
	 */
	private void setCurrentWeek() {
		Calendar cal3 = Calendar.getInstance(); 
		// Moves back to the Sunday on or before today's date, whatever the locale's first day of
		// week, and the time of day is cleared.
		cal3.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal3.get(Calendar.DAY_OF_WEEK));
		currentstartWeek = DateUtils.setTimeToMidnight(cal3.getTime());

		setEndDateStr(currentstartWeek);

	}
	/**
	 * Sets the month anchor to day 1 of the current month; hour, minute and second stay at the
	 * current clock time, as only DAY_OF_MONTH is changed.
	 */
	private void setCurrentMonthDate() {
		Calendar cal2 = Calendar.getInstance(); 

		cal2.set(Calendar.DAY_OF_MONTH, 1);
		currentstartMonth = cal2.getTime();

		setEndDateStr(currentstartMonth);
	}




	/**
	 * Captures the on-screen rectangle of the given layout: getLocationOnScreen fills x at index 0
	 * and y at index 1, and ScreenCapture.getBitmap takes that origin with the view's width and
	 * height and returns a file path. A null path shows one toast, any exception a longer one, and
	 * only a non-null path reaches showShare.
	 */
	private void sharePicture(FrameLayout rl_content) {
		int[] location = new int[2];
		rl_content.getLocationOnScreen(location);
		// Debug logging of the capture rectangle, with an empty tag.
		Log.d("", "" + location.length);
		Log.d("", "x" + location[0]);
		Log.d("", "y" + location[1]);
		Log.d("", "getHeightx" + rl_content.getHeight());
		Log.d("", "getWidthy" + rl_content.getWidth());
		Log.d("", "initData2" + "screenshot");

		try {
			String filePath = ScreenCapture.getBitmap(getActivity(),
					location[0], location[1], rl_content.getWidth(),
					rl_content.getHeight());
			if (filePath != null) {
				showShare(filePath);
			} else {
				UIToastUtil.setToast(getActivity(), getResources().getString(R.string.toast_share_null));
			}
		} catch (Exception e) {
			UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.toast_share_error));
		}

	}

	/**
	 * Initialises the share library for this activity, then opens its one-tap share panel with the
	 * screenshot as the only content; title, text, comment and site link are empty and the site
	 * name is the app name.
	 */
	private void showShare(String filePath) {
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("");
		oks.setText("");
		// 分享的截图本地路径
		oks.setImagePath(filePath);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("");

		// 启动分享GUI
		oks.show(getActivity());
	}

	/**
	 * Shows a modal spinner that cannot be cancelled by the user; pd keeps the dialog so
	 * closeProgress can dismiss it.
	 */
	private void showProgress(){
		pd = new ProgressDialog(getActivity());
		pd.setTitle(getString(R.string.loading));
		pd.setMessage(getString(R.string.text_text_dialog_registration));
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();
	}

	/**
	 * Dismisses and clears pd; a second call finds pd null and does nothing.
	 */
	private void closeProgress(){
		if(pd != null){
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Receives the confirmed date from the dialog, with a zero-based month as Calendar uses it.
	 */
	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		
		 Log.i("DATEPICKER", ""+year+" "+month+" "+day);
		 Calendar calendar=Calendar.getInstance();
		 // set leaves MILLISECOND at its value from getInstance, so the result is midnight plus
		 // the current millisecond count.
		 calendar.set(year, month, day, 0, 0, 0);
		 // A date after now is refused with a toast and no anchor changes; today is accepted,
		 // since its midnight is not after the current time. Example: picking tomorrow yields a
		 // midnight later than now and is refused.
		 if(calendar.getTime().getTime()>new Date().getTime()){
			 UIToastUtil.setLongToast(getActivity(), "Selected date is not allowed");
		 }else{
			 // The day, week and month anchors all move to the picked date.
			 currentstartSelection=calendar.getTime().getTime();
			 currentstartWeek=DateUtils.setTimeToMidnight(calendar.getTime());
			 currentstartMonth=calendar.getTime();
			 setEndDateStr(calendar.getTime());
			 // Reloads the fragment on screen for the new anchors, using selectedTab to choose
			 // among them for step.
			 incrementDecrementdata();
		 }
		 
		
		
	}
	
}
