/*
 * Shows a report screen where the user picks one of seven health data types and a day, week or
 * month range, and the matching chart or list fragment is swapped into a single frame. initUI
 * finds the views, hides or shows the ECG and blood pressure tabs from an installed-package map,
 * and then setDefualt opens the heart-rate day chart. Every click goes through onClick, which
 * reads and updates three shared fields: isWho (data type), isDate (range) and isList (list mode).
 * From those it picks the next fragment and commits one transaction per click. The share action
 * captures the frame's screen region to an image file and opens a share dialog, and the help
 * action opens a help screen keyed by isWho.
 */
package com.braveto.w22.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.constant.AppInfo;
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
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.ScreenCapture;
import com.braveto.w22.utils.UIToastUtil;

import java.util.Map;

/**
 * Acts as its own click listener, so every tab, range label and action bar dispatches into the one
 * onClick switch, keyed by view id.
 */
public class MyReportFragment extends Fragment implements View.OnClickListener {
	/**
	 * The seven data-type tabs get the menu_background color when selected and white otherwise,
	 * and the three range labels follow the same rule; onClick recolors them by hand on every
	 * switch.
	 */
	private TextView tv_datacount_hr, tv_datacount_ecg, tv_datacount_blood,
			tv_datacount_step, tv_datacount_sleep, tv_datacount_hrv,
			tv_datacount_br, tv_report_day, tv_report_week, tv_report_month;
	/**
	 * Action buttons whose visibility marks the mode: in chart mode rl_list, rl_share and rl_help
	 * are visible; in list mode only rl_qushi is visible; rl_searcha is set to GONE in every
	 * branch shown.
	 */
	private RelativeLayout rl_qushi, rl_searcha, rl_list, rl_share, rl_help;

	// 当前显示的数据类型（1 心率 ... 7 睡眠）
	private int isWho = 0;
	// 当前显示的时间范围（1 日, 2 周, 3 月）
	private int isDate = 0;
	/**
	 * The content frame, used both as the replace target through its id and as the on-screen
	 * region captured for sharing.
	 */
	private volatile FrameLayout fl_share;
	/**
	 * Each field below holds the most recent instance of its chart fragment; onClick builds a new
	 * instance on every click instead of reusing one, so a field only points at what was last
	 * created.
	 */
	private Day_Hr_Fragment mDay_Hr_Fragment;
	private Week_Hr_Fragment mWeek_Hr_Fragment;
	private Month_Hr_Fragment mMonth_Hr_Fragment;
	private Day_ECG_Fragment mDay_ECG_Fragment;
	private Week_ECG_Fragment mWeek_ECG_Fragment;
	private Month_ECG_Fragment mMonth_ECG_Fragment;
	private Day_Bp_Fragment mDay_Bp_Fragment;
	private Week_Bp_Fragment mWeek_Bp_Fragment;
	private Month_Bp_Fragment mMonth_Bp_Fragment;
	private Day_BR_Fragment mDay_BR_Fragment;
	private Week_BR_Fragment mWeek_BR_Fragment;
	private Month_BR_Fragment mMonth_BR_Fragment;
	private Day_Hrv_Fragment mDay_Hrv_Fragment;
	private Week_HRV_Fragment mWeek_HRV_Fragment;
	private Month_HRV_Fragment mMonth_HRV_Fragment;
	private Day_Step_Fragment mDay_Step_Fragment;
	private Week_Step_Fragment mWeek_Step_Fragment;
	private Month_Step_Fragment mMonth_Step_Fragment;
	private Day_Sleep_Fragment mDay_Sleep_Fragment;
	private Week_Sleep_Fragment mWeek_Sleep_Fragment;
	private Month_Sleep_Fragment mMonth_Sleep_Fragment;
	// 列表模块
	private HrList_MyReport_Fragment mHrList_MyReport_Fragment;
	/**
	 * Like the heart-rate list above, each list fragment field is reassigned with a fresh instance
	 * whenever rl_lista is tapped for its data type.
	 */
	private Ecg_List_MyReport_Fragment mEcg_List_MyReport_Fragment;
	private Bp_List_MyReport_Fragment mBp_List_MyReport_Fragment;
	private Step_List_MyReport_Fragment mStep_List_MyReport_Fragment;
	private Sleep_List_MyReport_Fragment mSleep_List_MyReport_Fragment;
	private Br_List_MyReport_Fragment mBr_List_MyReport_Fragment;
	private Hrv_List_MyReport_Fragment mHrv_List_MyReport_Fragment;
	// 判断是否进入列表模式
	private boolean isList = false;

	/**
	 * Holds the dialog created by showProgress, so closeProgress can dismiss it later and reset it
	 * to null.
	 */
	protected ProgressDialog pd;

	/**
	 * The lifecycle callbacks here only delegate to the superclass; all view setup happens in
	 * onCreateView through initUI.
	 */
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
	 * Inflates the layout with attachToRoot set to false, because the framework attaches the
	 * returned view itself, then wires the views before returning.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout must contain every id that initUI looks up, including
		// framelayout_datacountcontent, the container that all fragment swaps target.
		View view = inflater.inflate(R.layout.fragment_leftmenu_myreport,
				container, false);
		initUI(view);
		return view;
	}

	/**
	 * Looks up views, sets tab visibility from the package map, registers this fragment as the
	 * click listener, and opens the default chart last. setDefualt colors tv_datacount_hr and
	 * tv_report_day, so it can only run after both fields are assigned.
	 */
	private void initUI(View view) {
		tv_datacount_hr = (TextView) view
				.findViewById(R.id.tv_datacount_tab_hr);
		tv_datacount_ecg = (TextView) view
				.findViewById(R.id.tv_datacount_tab_ecg);
		tv_datacount_blood = (TextView) view
				.findViewById(R.id.tv_datacount_tab_bp);
		//动态显示所有的模块
		Map<String, AppInfo> packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
        tv_datacount_blood.setVisibility(packMap.containsKey(GlobalData.PACKNAMEBP)?View.VISIBLE:View.GONE);
        tv_datacount_ecg.setVisibility(packMap.containsKey(GlobalData.PACKNAMEECG)?View.VISIBLE:View.GONE);
        // The HC key overrides the two lines above. With a map holding only the HC key, both tabs
        // first become GONE and are then made visible here.
        if (packMap.containsKey(GlobalData.PACKNAMEHC)){
            tv_datacount_blood.setVisibility(View.VISIBLE);
            tv_datacount_ecg.setVisibility(View.VISIBLE);
        }
		tv_datacount_step = (TextView) view
				.findViewById(R.id.tv_datacount_tab_step);
		tv_datacount_sleep = (TextView) view
				.findViewById(R.id.tv_datacount_tab_sleep);
		tv_datacount_hrv = (TextView) view
				.findViewById(R.id.tv_datacount_tab_hrv);
		tv_datacount_br = (TextView) view.findViewById(R.id.tv_datacount_tab_br);
		// All seven tabs share this listener, and onClick tells them apart by view id.
		tv_datacount_hr.setOnClickListener(this);
		tv_datacount_ecg.setOnClickListener(this);
		tv_datacount_blood.setOnClickListener(this);
		tv_datacount_step.setOnClickListener(this);
		tv_datacount_sleep.setOnClickListener(this);
		tv_datacount_hrv.setOnClickListener(this);
		tv_datacount_br.setOnClickListener(this);

		// The range labels only change isDate and the range fragment; the data type stays whatever
		// isWho already holds.
		tv_report_day = (TextView) view.findViewById(R.id.tv_day);
		tv_report_week = (TextView) view.findViewById(R.id.tv_week);
		tv_report_month = (TextView) view.findViewById(R.id.tv_month);
		tv_report_day.setOnClickListener(this);
		tv_report_week.setOnClickListener(this);
		tv_report_month.setOnClickListener(this);

		// These three are the chart-mode actions: switch to list, share and help.
		rl_list = (RelativeLayout) view.findViewById(R.id.rl_lista);
		rl_help = (RelativeLayout) view.findViewById(R.id.rl_helpa);
		rl_share = (RelativeLayout) view.findViewById(R.id.rl_sharea);
		rl_list.setOnClickListener(this);
		rl_share.setOnClickListener(this);
		rl_help.setOnClickListener(this);

		// rl_qushi returns from list mode to the chart; rl_searcha is registered but only ever set
		// to GONE in this class.
		rl_qushi = (RelativeLayout) view.findViewById(R.id.rl_qushi);
		rl_searcha = (RelativeLayout) view.findViewById(R.id.rl_searcha);
		rl_qushi.setOnClickListener(this);
		rl_searcha.setOnClickListener(this);
		fl_share = (FrameLayout) view
				.findViewById(R.id.framelayout_datacountcontent);

		// Must run after every view field is assigned, since it recolors two of them.
		setDefualt();
	}

	/**
	 * Sets the startup state to the heart-rate day chart. It commits its own transaction right
	 * away and sets isWho and isDate to 1, so a later tap on week, month or list knows which data
	 * type to build for.
	 */
	private void setDefualt() {
		// Transactions here and in onClick go through the activity's support FragmentManager, and
		// the container id is resolved in the activity's view hierarchy, which includes this
		// fragment's inflated layout once attached.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		mDay_Hr_Fragment = new Day_Hr_Fragment();
		transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment)
				.commit();
		tv_datacount_hr.setTextColor(getResources().getColor(
				R.color.menu_background));
		// 显示为日
		tv_report_day.setTextColor(getResources().getColor(
				R.color.menu_background));
		// Without these values a first tap on week, month or list would match no case in the isWho
		// switches and would replace nothing.
		isWho = 1;
		isDate = 1;
	}

	/**
	 * Starts one transaction before the switch and commits it after. Branches that swap content
	 * add a replace, while help, share and unmatched ids commit an empty transaction. Each branch
	 * updates the mode fields so the next click can build the right fragment.
	 */
	@Override
	public void onClick(View v) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Ids fall into four groups: the data-type tabs, rl_lista and rl_qushi (list or chart
		// mode), rl_helpa and rl_sharea, and the three range labels.
		switch (v.getId()) {
		// Each tab case shows that type's day chart, highlights its own tab, whitens the other
		// six, resets the range to day and recolors the range labels to match.
		case R.id.tv_datacount_tab_hr:
			mDay_Hr_Fragment = new Day_Hr_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent,
					mDay_Hr_Fragment);
			tv_datacount_hr.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_hrv.setTextColor(getResources()
					.getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(
					R.color.white));
			// The data-type codes are 1 heart rate, 2 ECG, 3 blood pressure, 4 breathing rate
			// (BR), 5 HRV, 6 steps and 7 sleep. The list, chart and range switches below all rely
			// on this numbering.
			isWho = 1;
			isDate = 1;
			// 显示为日
			tv_report_day.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			// If list mode was on, the chart-mode buttons come back; isList itself is left true
			// here, so the same block runs again on the next range tap.
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			break;
		// Same sequence as the heart-rate tab, with isWho 2 and the ECG day chart.
		case R.id.tv_datacount_tab_ecg:
			mDay_ECG_Fragment = new Day_ECG_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent,
					mDay_ECG_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources()
					.getColor(R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_datacount_blood.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_hr.setTextColor(getResources().getColor(R.color.white));
			isWho = 2;
			isDate = 1;
			// 显示为日
			tv_report_day.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			break;
		// Blood pressure follows the same pattern with isWho 3.
		case R.id.tv_datacount_tab_bp:
			mDay_Bp_Fragment = new Day_Bp_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent,
					mDay_Bp_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources()
					.getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_datacount_hr
					.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			isWho = 3;
			isDate = 1;
			// 显示为日
			tv_report_day.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			break;
		// Steps gets code 6 even though its tab is set up fourth in initUI; the codes follow the
		// type order of the list and chart switches, not the tab order.
		case R.id.tv_datacount_tab_step:
			mDay_Step_Fragment = new Day_Step_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent,
					mDay_Step_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources()
					.getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_datacount_blood.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_hr
					.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			isWho = 6;
			isDate = 1;
			// 显示为日
			tv_report_day.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			break;
		// Sleep uses code 7, the last case in each isWho switch.
		case R.id.tv_datacount_tab_sleep:
			mDay_Sleep_Fragment = new Day_Sleep_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent,
					mDay_Sleep_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_hrv.setTextColor(getResources()
					.getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_datacount_step.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_hr
					.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			isWho = 7;
			isDate = 1;
			// 显示为日
			tv_report_day.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			break;
		// HRV uses code 5; its day fragment class is Day_Hrv_Fragment, while its week and month
		// classes are spelled with HRV.
		case R.id.tv_datacount_tab_hrv:
			mDay_Hrv_Fragment = new Day_Hrv_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent,
					mDay_Hrv_Fragment);
			tv_datacount_hrv.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_datacount_br.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_hr
					.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			isWho = 5;
			isDate = 1;
			// 显示为日
			tv_report_day.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			break;
		// Breathing rate (BR) uses code 4 and highlights tv_datacount_br.
		case R.id.tv_datacount_tab_br:
			mDay_BR_Fragment = new Day_BR_Fragment();
			transaction.replace(R.id.framelayout_datacountcontent,
					mDay_BR_Fragment);
			tv_datacount_br.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_datacount_hrv.setTextColor(getResources()
					.getColor(R.color.white));
			tv_datacount_step.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_sleep.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_ecg.setTextColor(getResources().getColor(R.color.white));
			tv_datacount_blood.setTextColor(getResources().getColor(
					R.color.white));
			tv_datacount_hr.setTextColor(getResources().getColor(R.color.white));
			isWho = 4;
			isDate = 1;
			// 显示为日
			tv_report_day.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			break;
		// 列表区分
		case R.id.rl_lista:
			switch (isWho) {
			case 1:
				mHrList_MyReport_Fragment = new HrList_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mHrList_MyReport_Fragment);
				break;
			case 2:
				mEcg_List_MyReport_Fragment = new Ecg_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mEcg_List_MyReport_Fragment);
				break;
			case 3:
				mBp_List_MyReport_Fragment = new Bp_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mBp_List_MyReport_Fragment);
				break;
			case 4:
				mBr_List_MyReport_Fragment = new Br_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mBr_List_MyReport_Fragment);
				break;
			case 5:
				mHrv_List_MyReport_Fragment = new Hrv_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mHrv_List_MyReport_Fragment);
				break;
			case 6:
				mStep_List_MyReport_Fragment = new Step_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mStep_List_MyReport_Fragment);
				break;
			case 7:
				mSleep_List_MyReport_Fragment = new Sleep_List_MyReport_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mSleep_List_MyReport_Fragment);
				break;

			default:
				break;
			}
			// In list mode only rl_qushi stays visible, which hides share and help while a list is
			// shown.
			isList = true;
			rl_qushi.setVisibility(View.VISIBLE);
			rl_searcha.setVisibility(View.GONE);
			rl_list.setVisibility(View.GONE);
			rl_share.setVisibility(View.GONE);
			rl_help.setVisibility(View.GONE);
			break;
		// 图表与列表区分
		case R.id.rl_qushi:
			isList = false;
			rl_qushi.setVisibility(View.GONE);
			rl_searcha.setVisibility(View.GONE);
			rl_list.setVisibility(View.VISIBLE);
			rl_share.setVisibility(View.VISIBLE);
			rl_help.setVisibility(View.VISIBLE);

			// Outer switch picks the data type, inner switch picks the range; an isDate outside 1
			// to 3 leaves the frame unchanged.
			switch (isWho) {
			case 1:
				switch (isDate) {
				case 1:
					mDay_Hr_Fragment = new Day_Hr_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Hr_Fragment);
					break;
				case 2:
					mWeek_Hr_Fragment = new Week_Hr_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mWeek_Hr_Fragment);
					break;
				case 3:
					mMonth_Hr_Fragment = new Month_Hr_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mMonth_Hr_Fragment);
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (isDate) {
				case 1:
					mDay_ECG_Fragment = new Day_ECG_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_ECG_Fragment);
					break;
				case 2:
					mWeek_ECG_Fragment = new Week_ECG_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mWeek_ECG_Fragment);
					break;
				case 3:
					mMonth_ECG_Fragment = new Month_ECG_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mMonth_ECG_Fragment);
					break;
				default:
					break;
				}
				break;
			case 3:
				switch (isDate) {
				case 1:
					mDay_Bp_Fragment = new Day_Bp_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Bp_Fragment);
					break;
				case 2:
					mWeek_Bp_Fragment = new Week_Bp_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mWeek_Bp_Fragment);
					break;
				case 3:
					mMonth_Bp_Fragment = new Month_Bp_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mMonth_Bp_Fragment);
					break;
				default:
					break;
				}
				break;
			case 4:
				switch (isDate) {
				case 1:
					mDay_BR_Fragment = new Day_BR_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_BR_Fragment);
					break;
				case 2:
					mWeek_BR_Fragment = new Week_BR_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mWeek_BR_Fragment);
					break;
				case 3:
					mMonth_BR_Fragment = new Month_BR_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mMonth_BR_Fragment);
					break;
				default:
					break;
				}
				break;
			case 5:
				switch (isDate) {
				case 1:
					mDay_Hrv_Fragment = new Day_Hrv_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Hrv_Fragment);
					break;
				case 2:
					mWeek_HRV_Fragment = new Week_HRV_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mWeek_HRV_Fragment);
					break;
				case 3:
					mMonth_HRV_Fragment = new Month_HRV_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mMonth_HRV_Fragment);
					break;
				default:
					break;
				}
				break;
			case 6:
				switch (isDate) {
				case 1:
					mDay_Step_Fragment = new Day_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Step_Fragment);
					break;
				case 2:
					mWeek_Step_Fragment = new Week_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mWeek_Step_Fragment);
					break;
				case 3:
					mMonth_Step_Fragment = new Month_Step_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mMonth_Step_Fragment);
					break;
				default:
					break;
				}
				break;
			case 7:
				switch (isDate) {
				case 1:
					mDay_Sleep_Fragment = new Day_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mDay_Sleep_Fragment);
					break;
				case 2:
					mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mWeek_Sleep_Fragment);
					break;
				case 3:
					mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
					transaction.replace(R.id.framelayout_datacountcontent,
							mMonth_Sleep_Fragment);
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			break;
		// Passes the current data-type code as the help_flag extra, so the help screen receives 1
		// to 7 as set by the tab last tapped.
		case R.id.rl_helpa:
			Intent intent = new Intent(getActivity(),
					Hlep_MyReport_Activity.class);
			intent.putExtra("help_flag", isWho);
			startActivity(intent);
			break;
		// Captures whatever fragment is currently in the frame, chart or list, since only its
		// on-screen region is used.
		case R.id.rl_sharea:
			sharePicture(fl_share);
			break;

		// The day, week and month cases share one shape: leave list mode visually, replace the
		// frame with that range's chart for the current isWho, then set isDate and recolor the
		// three labels. For example, isWho 5 with a tap on day builds Day_Hrv_Fragment and sets
		// isDate to 1.
		case R.id.tv_day:
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			// Chart selection depends only on isWho here; the range comes from which label was
			// tapped.
			switch (isWho) {
			case 1:
				mDay_Hr_Fragment = new Day_Hr_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mDay_Hr_Fragment);
				break;
			case 2:
				mDay_ECG_Fragment = new Day_ECG_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mDay_ECG_Fragment);
				break;
			case 3:
				mDay_Bp_Fragment = new Day_Bp_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mDay_Bp_Fragment);
				break;
			case 4:
				mDay_BR_Fragment = new Day_BR_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mDay_BR_Fragment);
				break;
			case 5:
				mDay_Hrv_Fragment = new Day_Hrv_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mDay_Hrv_Fragment);
				break;
			case 6:
				mDay_Step_Fragment = new Day_Step_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mDay_Step_Fragment);
				break;
			case 7:
				mDay_Sleep_Fragment = new Day_Sleep_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mDay_Sleep_Fragment);
				break;

			default:
				break;
			}
			// isDate is stored after the replace so that a later return from list mode through
			// rl_qushi rebuilds the same range.
			isDate = 1;
			tv_report_day.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			break;
		// Week branch: same steps as day, with the week fragments and isDate 2.
		case R.id.tv_week:
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_list.setVisibility(View.VISIBLE);
				rl_share.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			switch (isWho) {
			case 1:
				mWeek_Hr_Fragment = new Week_Hr_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mWeek_Hr_Fragment);
				break;
			case 2:
				mWeek_ECG_Fragment = new Week_ECG_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mWeek_ECG_Fragment);
				break;
			case 3:
				mWeek_Bp_Fragment = new Week_Bp_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mWeek_Bp_Fragment);
				break;
			case 4:
				mWeek_BR_Fragment = new Week_BR_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mWeek_BR_Fragment);
				break;
			case 5:
				mWeek_HRV_Fragment = new Week_HRV_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mWeek_HRV_Fragment);
				break;
			case 6:
				mWeek_Step_Fragment = new Week_Step_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mWeek_Step_Fragment);
				break;
			case 7:
				mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mWeek_Sleep_Fragment);
				break;

			default:
				break;
			}
			// Only the week label gets the highlight color; day and month go white.
			isDate = 2;
			tv_report_day.setTextColor(getResources().getColor(R.color.white));
			tv_report_week.setTextColor(getResources().getColor(
					R.color.menu_background));
			tv_report_month.setTextColor(getResources().getColor(R.color.white));
			break;
		// Month branch: same steps with the month fragments and isDate 3; the visibility calls
		// come in a different order but set the same states.
		case R.id.tv_month:
			if (isList) {
				rl_qushi.setVisibility(View.GONE);
				rl_searcha.setVisibility(View.GONE);
				rl_share.setVisibility(View.VISIBLE);
				rl_list.setVisibility(View.VISIBLE);
				rl_help.setVisibility(View.VISIBLE);
			}
			switch (isWho) {
			case 1:
				mMonth_Hr_Fragment = new Month_Hr_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mMonth_Hr_Fragment);
				break;
			case 2:
				mMonth_ECG_Fragment = new Month_ECG_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mMonth_ECG_Fragment);
				break;
			case 3:
				mMonth_Bp_Fragment = new Month_Bp_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mMonth_Bp_Fragment);
				break;
			case 4:
				mMonth_BR_Fragment = new Month_BR_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mMonth_BR_Fragment);
				break;
			case 5:
				mMonth_HRV_Fragment = new Month_HRV_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mMonth_HRV_Fragment);
				break;
			case 6:
				mMonth_Step_Fragment = new Month_Step_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mMonth_Step_Fragment);
				break;
			case 7:
				mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
				transaction.replace(R.id.framelayout_datacountcontent,
						mMonth_Sleep_Fragment);
				break;

			default:
				break;
			}
			isDate = 3;
			tv_report_day.setTextColor(getResources().getColor(R.color.white));
			tv_report_week.setTextColor(getResources().getColor(R.color.white));
			tv_report_month.setTextColor(getResources().getColor(
					R.color.menu_background));
			break;

		default:
			break;
		}
		// The single commit for every branch. FragmentTransaction.commit schedules the change on
		// the main thread instead of running it at once.
		transaction.commit();
	}

	// 分享图表
	private void sharePicture(FrameLayout rl) {
		// 获取FrameLayout在屏幕上的位置
		int[] location = new int[2];
		// getLocationOnScreen fills index 0 with x and index 1 with y, in screen pixels. For
		// example, a frame at x 0 and y 300 with size 1080 by 1200 gives that exact rectangle to
		// ScreenCapture.getBitmap.
		rl.getLocationOnScreen(location);

		// Debug logs with an empty tag, recording the array length, position and size used for the
		// capture.
		Log.d("", location.length + "");
		Log.d("", "x" + location[0]);
		Log.d("", "y" + location[1]);
		Log.d("", "getHeightx" + rl.getHeight());
		Log.d("", "getWidthy" + rl.getWidth());

		// 用截屏的方法获得图片所在的路径
		Log.d("", "initData2screenshot");
		// Wraps both the capture and the share dialog setup, so an exception from either ends in
		// the long error toast instead of propagating.
		try {
			String filePath = ScreenCapture.getBitmap(getActivity(),
					location[0], location[1], rl.getWidth(), rl.getHeight());
			// A null path means no image file was produced, so the user gets the share-null toast
			// and no share dialog opens.
			if (filePath != null) {
				showShare(filePath);
			} else {
				// 截屏失败提示
				UIToastUtil.setToast(getActivity(), getResources().getString(R.string.toast_share_null));
			}
		} catch (Exception e) {
			// Any exception is reported only through this toast; the exception object itself is
			// not logged.
			UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.toast_share_error));
		}

	}

	/**
	 * Builds a share dialog around the captured image and shows it on the current activity.
	 */
	private void showShare(String filePath) {
		// ShareSDK is initialized on every share, before the OnekeyShare dialog is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// Title, text, comment and site URL are set to empty strings, so the image is the only
		// content besides the site name.
		oks.setTitle("");
		oks.setText("");

		// 设置图片本地路径
		oks.setImagePath(filePath);
		// The site name is the app's name resource.
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("");
		// 启动分享GUI
		oks.show(getActivity());
	}
	//显示进度条
		private void showProgress() {
			// A new dialog replaces whatever pd held; it is indeterminate and not cancelable, so
			// it stays on screen until closeProgress dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setTitle(getString(R.string.loading));
			pd.setMessage(getString(R.string.text_text_dialog_registration));
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();
		}
		//去掉进度条
		private void closeProgress() {
			// The null check turns closeProgress into a no-op when no dialog is showing, and
			// resetting pd to null keeps a repeated call from dismissing the same dialog twice.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
}
