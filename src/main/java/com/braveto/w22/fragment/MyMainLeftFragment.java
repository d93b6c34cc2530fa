/*
 * Builds the app's left navigation drawer and turns taps on its rows into actions. onCreateView
 * inflates the layout and findViews binds the rows, registers this fragment as their click
 * listener and expands the measurement, main and plugin sections. onClick dispatches on the tapped
 * view's id. Measurement rows need a connected device and a successful start command through
 * WriteToDevice before a measurement fragment is made. Other rows make a content fragment, start
 * an activity or open a dialog. A new fragment goes to MainActivity.switchConent through
 * switchFragment, while static flags on GlobalData and MainActivity record which screen is now
 * shown.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.LeftMenuChildActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.QuickStart;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.fragment.sos.FragmentGuardians;
import com.braveto.w22.fragment.sos.Fragment_SOS_list;
import com.braveto.w22.fragment.wecare.WeCareMainFragment;
import com.braveto.w22.helper.ContentMainHelper;
import com.braveto.w22.utils.AppManager;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.UIToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Drawer fragment that acts as the one OnClickListener for all of its rows. The three section
 * headers expand and collapse groups of rows, and the other rows open screens.
 */
public class MyMainLeftFragment extends Fragment implements View.OnClickListener{

	/**
	 * Blood, ECG and allin rows are shown or hidden by both the measurement and plugin section
	 * methods, so the last method called decides their state.
	 */
	private View bloodlayout;
	private View breathlayout;
	private View hrlayout;
	private View hrvlayout;
	private View allinlayout;
	private View ecglayout;
	private ImageView tv_trangle_up;
	private ImageView tv_trangle_down;
	private ImageView tv_trangle_down_plugin;
	private TextView tv_titleMeasureView;
	private TextView tv_menushow;
	private TextView tv_PluginMeunshow;
	private RelativeLayout layout_leftmenu_play;
	private RelativeLayout layout_leftmenu_step_test,layout_leftmenu_help;
	private RelativeLayout collectionView;
	private RelativeLayout reportView;
	private RelativeLayout wizardView;
	private RelativeLayout sosView;
	private RelativeLayout SOSView;
	private RelativeLayout guardianView2;
	private RelativeLayout settingView;
	private RelativeLayout documentView;
	private RelativeLayout wecareView;
	/**
	 * Section header rows: up_rl toggles the main section, down_rl toggles the measurement section
	 * and up_rl_plugin toggles the plugin section.
	 */
	private RelativeLayout up_rl1,down_rl1,down_rl_plugin,personalInfoView,quitView;
	RelativeLayout PluginMenu;
	/**
	 * Parent container passed to onCreateView; the wizard row takes its Context from it to start
	 * QuickStart.
	 */
	private ViewGroup mContainer;
	private RelativeLayout notificationView;
	/**
	 * True while the main section is collapsed. It starts false because findViews expands every
	 * section, and the first tap on up_rl collapses the section and sets it true.
	 */
	private boolean isMenuOn = false;
	private boolean isMeasuring = false;



	/**
	 * True while the measurement section is collapsed; it is flipped by taps on down_rl, like
	 * isMenuOn.
	 */
	private boolean isDownMenuOn = false;
	/**
	 * True while the plugin section is collapsed; it is flipped by taps on up_rl_plugin.
	 */
	private boolean isPluginOn = false;
	private TextView mLoginAccount;

	private MyHandler handler;

	private String upString;
	private String title;
	private String moodStr = "";
	private String fatigueStr = "";

	Timer timer = null;
	TimerTask task = null;

	private String datatypeStr = "";
	private String dataInfoStr = "";
	TextView tv_dialog_countdown;
	private TextView tv_dialog_message;
	private int recLen = 41;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Inflated with no parent, so the view is not attached here and the fragment framework
		// adds the returned view to the container itself.
		View view =  inflater.inflate(R.layout.layout_menucontent_left, null);

		// Rows must be bound before the container is stored; findViews also sets the first
		// visibility of all three sections.
		findViews(view);
		mContainer = container;
		return view;
	}

	/**
	 * Looks up each drawer row by id, sets typefaces and the account label, and registers this
	 * fragment as the click listener. It then runs the three "on" visibility methods. Any id
	 * missing from layout_menucontent_left gives a null field and a NullPointerException at the
	 * first call on it.
	 */
	public void findViews(View view){

		wizardView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_wizard);
		reportView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_report);
		layout_leftmenu_play = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_play);

		collectionView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_collection);
		sosView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_plan);
		settingView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_setting);
		SOSView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_SoS);
		documentView= (RelativeLayout) view.findViewById(R.id.layout_leftmenu_document);
		wecareView= (RelativeLayout) view.findViewById(R.id.layout_leftmenu_wecare);
		notificationView = (RelativeLayout)view.findViewById(R.id.layout_leftmenu_notifications);
		tv_titleMeasureView = (TextView) view.findViewById(R.id.tv_leftmenu_titlemeasureclick);
		// Typefaces come from static fields on MyApplication, so they must be set before this view
		// is built.
		tv_titleMeasureView.setTypeface(MyApplication.sBold);
		tv_menushow = (TextView) view.findViewById(R.id.tv_leftmenu_measureclick);
		tv_menushow.setTypeface(MyApplication.sBold);
		tv_PluginMeunshow=(TextView) view.findViewById(R.id.tv_leftmenu_titlemeasureclick_plugin);
		tv_PluginMeunshow.setTypeface(MyApplication.sBold);
		mLoginAccount = (TextView) view.findViewById(R.id.tv_leftmenu_login_account);
		// Shows the stored login account, or "-" when the USER_LOGIN_ACCOUNT preference has never
		// been written.
		mLoginAccount.setText(PrefUtils.getString(getActivity(), "USER_LOGIN_ACCOUNT", "-"));
		mLoginAccount.setTypeface(MyApplication.sLight);
		documentView.setOnClickListener(this);
		wecareView.setOnClickListener(this);
		notificationView.setOnClickListener(this);
		wizardView.setOnClickListener(this);
		layout_leftmenu_play.setOnClickListener(this);
		reportView.setOnClickListener(this);
		collectionView.setOnClickListener(this);
		sosView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		SOSView.setOnClickListener(this);

		// The guardian row is bound after the other main rows but belongs to the main section:
		// setMainMenuVisibilityOn and Off both handle it.
		guardianView2 = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_guardian2);
		guardianView2.setOnClickListener(this);




		// These rows get their click listeners inside setMeasureMenuVisibilityOn and
		// setPluginMenuVisibilityOn, not here, so those methods must run before any of these rows
		// can react to taps.
		bloodlayout = view.findViewById(R.id.layout_leftmenu_blood);
		breathlayout = view.findViewById(R.id.layout_leftmenu_breath);
		hrlayout = view.findViewById(R.id.layout_leftmenu_hr);
		ecglayout=view.findViewById(R.id.layout_leftmenu_ecg);
		hrvlayout = view.findViewById(R.id.layout_leftmenu_hrv);
		allinlayout = view.findViewById(R.id.layout_leftmenu_allin);

		up_rl1=(RelativeLayout) view.findViewById(R.id.up_rl);
		up_rl1.setOnClickListener(this);
		down_rl1=(RelativeLayout) view.findViewById(R.id.down_rl);
		down_rl1.setOnClickListener(this);
		down_rl_plugin=(RelativeLayout) view.findViewById(R.id.up_rl_plugin);
		down_rl_plugin.setOnClickListener(this);
		PluginMenu=(RelativeLayout) view.findViewById(R.id.layout_leftmenu_plugin);
		tv_trangle_up = (ImageView) view.findViewById(R.id.group_indicator_up);
		tv_trangle_down = (ImageView) view.findViewById(R.id.group_indicator_dwon);
		tv_trangle_down_plugin=(ImageView) view.findViewById(R.id.group_indicator_dwon_plugin);

		personalInfoView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_personal_info);
		personalInfoView.setOnClickListener(this);

		quitView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_quit);
		quitView.setOnClickListener(this);

		layout_leftmenu_step_test = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_step_test);
		layout_leftmenu_step_test.setOnClickListener(this);

		layout_leftmenu_help=  (RelativeLayout) view.findViewById(R.id.layout_leftmenu_help);
		layout_leftmenu_help.setOnClickListener(this);

		// Order matters. setMeasureMenuVisibilityOn sets blood and ECG from the
		// GlobalData.ENABLE_BP and ENABLE_ECG flags, then setPluginMenuVisibilityOn overrides both
		// from the bp_plugin and ecg_plugin preferences. The plugin preferences therefore decide
		// the starting state of those two rows.
		setMeasureMenuVisibilityOn();
		setMainMenuVisibilityOn();
		setPluginMenuVisibilityOn();

	}

	/**
	 * Expands the measurement section. The hr, hrv and breath rows, the step test row and the play
	 * row are always shown. Blood and ECG follow the GlobalData feature flags, and allin follows
	 * the hc_plugin preference. The section's indicator gets its pressed image. Expanding this
	 * section can show blood or ECG even while the plugin section is collapsed, because both
	 * sections share those rows.
	 */
	private void setMeasureMenuVisibilityOn(){

		this.hrvlayout.setEnabled(true);
		this.hrvlayout.setVisibility(View.VISIBLE);
		this.breathlayout.setEnabled(true);
		this.breathlayout.setVisibility(View.VISIBLE);
		this.hrlayout.setEnabled(true);
		this.hrlayout.setVisibility(View.VISIBLE);
		if(GlobalData.ENABLE_BP) {
			this.bloodlayout.setEnabled(true);
			this.bloodlayout.setVisibility(View.VISIBLE);
		}
		else{
			this.bloodlayout.setEnabled(false);
			this.bloodlayout.setVisibility(View.GONE);
		}
		if(GlobalData.ENABLE_ECG) {
			this.ecglayout.setEnabled(true);
			this.ecglayout.setVisibility(View.VISIBLE);
		}
		else{
			this.ecglayout.setEnabled(false);
			this.ecglayout.setVisibility(View.GONE);
		}

		// A missing hc_plugin preference counts as false, so the allin row stays hidden until the
		// preference is set.
		if(PrefUtils2Plugin.getBoolean(getActivity(),"hc_plugin", false)){
			this.allinlayout.setEnabled(true);
			this.allinlayout.setVisibility(View.VISIBLE);
		}else{
			this.allinlayout.setEnabled(false);
			this.allinlayout.setVisibility(View.GONE);
		}



		layout_leftmenu_step_test.setVisibility(View.VISIBLE);
		layout_leftmenu_step_test.setEnabled(true);
		// setOnClickListener replaces any earlier listener, so calling this on each expand does
		// not stack handlers.
		layout_leftmenu_step_test.setOnClickListener(this);


		// Blood, ECG and allin are not registered here; their listeners come from
		// setPluginMenuVisibilityOn, which findViews always calls at startup.
		this.breathlayout.setOnClickListener(this);
		this.hrlayout.setOnClickListener(this);
		this.hrvlayout.setOnClickListener(this);


		tv_trangle_up.setImageResource(R.drawable.leftbar_btn3_press);

		layout_leftmenu_play.setVisibility(View.VISIBLE);
		layout_leftmenu_play.setEnabled(true);


	}

	/**
	 * Expands the plugin section. Blood, ECG and allin are each shown only when the bp_plugin,
	 * ecg_plugin or hc_plugin preference is true, and each defaults to hidden when its preference
	 * is absent. The PluginMenu container is shown and the plugin indicator gets its pressed
	 * image.
	 */
	private void setPluginMenuVisibilityOn(){

		if(PrefUtils2Plugin.getBoolean(getActivity(),"bp_plugin", false)) {
			this.bloodlayout.setEnabled(true);
			this.bloodlayout.setVisibility(View.VISIBLE);
		}
		else{
			this.bloodlayout.setEnabled(false);
			this.bloodlayout.setVisibility(View.GONE);
		}

		if(PrefUtils2Plugin.getBoolean(getActivity(),"ecg_plugin", false)) {
			this.ecglayout.setEnabled(true);
			this.ecglayout.setVisibility(View.VISIBLE);
		}
		else{
			this.ecglayout.setEnabled(false);
			this.ecglayout.setVisibility(View.GONE);
		}

		if(PrefUtils2Plugin.getBoolean(getActivity(),"hc_plugin", false)){
			this.allinlayout.setEnabled(true);
			this.allinlayout.setVisibility(View.VISIBLE);
		}else{
			this.allinlayout.setEnabled(false);
			this.allinlayout.setVisibility(View.GONE);
		}

		// Listeners are set even on rows just hidden; a GONE view gets no taps, so this only takes
		// effect once the row is shown.
		allinlayout.setOnClickListener(this);


		this.bloodlayout.setOnClickListener(this);
		this.ecglayout.setOnClickListener(this);

		tv_trangle_down_plugin.setImageResource(R.drawable.leftbar_btn3_press);
		this.PluginMenu.setVisibility(View.VISIBLE);


	}

	/**
	 * Collapses the plugin section by hiding and disabling blood, ECG and allin and the PluginMenu
	 * container. Those rows also sit in the measurement section, so they stay hidden there until
	 * that section is expanded again.
	 */
	private void setPluginMenuVisibilityOff(){
		this.bloodlayout.setEnabled(false);
		this.bloodlayout.setVisibility(View.GONE);
		this.ecglayout.setVisibility(View.GONE);
		this.ecglayout.setEnabled(false);
		this.allinlayout.setVisibility(View.GONE);
		this.allinlayout.setEnabled(false);
		this.PluginMenu.setVisibility(View.GONE);
		tv_trangle_down_plugin.setImageResource(R.drawable.leftbar_btn3);
	}

	/**
	 * Collapses the measurement section: every measurement row, including the shared blood, ECG
	 * and allin rows, plus step test and play, is hidden and disabled. The up indicator returns to
	 * its normal image.
	 */
	private void setMeasureMenuVisibilityOff(){

		this.hrvlayout.setEnabled(false);
		this.hrvlayout.setVisibility(View.GONE);
		this.bloodlayout.setEnabled(false);
		this.bloodlayout.setVisibility(View.GONE);
		this.breathlayout.setEnabled(false);
		this.breathlayout.setVisibility(View.GONE);
		this.hrlayout.setEnabled(false);
		this.hrlayout.setVisibility(View.GONE);
		this.ecglayout.setVisibility(View.GONE);
		this.ecglayout.setEnabled(false);
		this.allinlayout.setVisibility(View.GONE);
		this.allinlayout.setEnabled(false);

		tv_trangle_up.setImageResource(R.drawable.leftbar_btn3);
		layout_leftmenu_step_test.setVisibility(View.GONE);
		layout_leftmenu_step_test.setEnabled(false);
		layout_leftmenu_play.setVisibility(View.GONE);
		layout_leftmenu_play.setEnabled(false);

	}

	/**
	 * Collapses the main section by hiding and disabling every main row. It also resets
	 * tv_trangle_down, which is the main section's indicator, not the measurement one.
	 */
	private void setMainMenuVisibilityOff(){

		wizardView.setEnabled(false);
		wizardView.setVisibility(View.GONE);
		reportView.setEnabled(false);
		reportView.setVisibility(View.GONE);
		sosView.setEnabled(false);
		sosView.setVisibility(View.GONE);
		settingView.setEnabled(false);
		settingView.setVisibility(View.GONE);
		SOSView.setEnabled(false);
		SOSView.setVisibility(View.GONE);
		documentView.setEnabled(false);
		documentView.setVisibility(View.GONE);
		wecareView.setEnabled(false);
		wecareView.setVisibility(View.GONE);
		collectionView.setEnabled(false);
		collectionView.setVisibility(View.GONE);
		tv_trangle_down.setImageResource(R.drawable.leftbar_btn3);


		personalInfoView.setEnabled(false);
		personalInfoView.setVisibility(View.GONE);
		quitView.setEnabled(false);
		quitView.setVisibility(View.GONE);
		this.guardianView2.setEnabled(false);
		this.guardianView2.setVisibility(View.GONE);
		this.layout_leftmenu_help.setVisibility(View.GONE);
		this.layout_leftmenu_help.setEnabled(false);
		this.notificationView.setEnabled(false);
		this.notificationView.setVisibility(View.GONE);
	}

	/**
	 * Expands the main section. Document and collection stay hidden and disabled even here, so
	 * with only these two methods those rows never appear, though their click handlers stay
	 * registered. Help visibility depends on GlobalData.ENABLE_BP.
	 */
	private void setMainMenuVisibilityOn(){

		wizardView.setEnabled(true);
		wizardView.setVisibility(View.VISIBLE);
		reportView.setEnabled(true);
		reportView.setVisibility(View.VISIBLE);
		sosView.setEnabled(true);
		sosView.setVisibility(View.VISIBLE);
		settingView.setEnabled(true);
		settingView.setVisibility(View.VISIBLE);
		SOSView.setEnabled(true);
		SOSView.setVisibility(View.VISIBLE);
		this.guardianView2.setEnabled(true);
		this.guardianView2.setVisibility(View.VISIBLE);
		documentView.setEnabled(false);
		documentView.setVisibility(View.GONE);
		wecareView.setEnabled(true);
		wecareView.setVisibility(View.VISIBLE);
		collectionView.setEnabled(false);
		collectionView.setVisibility(View.GONE);
		tv_trangle_down.setImageResource(R.drawable.leftbar_btn3_press);



		personalInfoView.setEnabled(true);
		personalInfoView.setVisibility(View.VISIBLE);
		quitView.setEnabled(true);
		quitView.setVisibility(View.VISIBLE);
		// Help is hidden when GlobalData.ENABLE_BP is false; otherwise it is shown.
		if(!GlobalData.ENABLE_BP) {
			this.layout_leftmenu_help.setVisibility(View.GONE);
			this.layout_leftmenu_help.setEnabled(false);
		} else {
			this.layout_leftmenu_help.setVisibility(View.VISIBLE);
			this.layout_leftmenu_help.setEnabled(true);
		}
		this.notificationView.setEnabled(true);
		this.notificationView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Nothing in this class sets isMainFragment to true. Here it is cleared when the view is
		// torn down, and again in onDestroy, so it reads false after either callback.
		GlobalData.isMainFragment = false;


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GlobalData.isMainFragment = false;


	}

	/**
	 * Handles every tap from the drawer. A fresh Intent to LeftMenuChildActivity and an args
	 * Bundle holding FLAG_TRAIL_VIP_KEY_FIRST = 1 and SHOW_DIALOG = true are built first. Only the
	 * report and collection rows start that intent, and only the SOS, WeCare and guardian
	 * fragments receive args. A branch that leaves mNewContent null just shows a toast, starts an
	 * activity or toggles rows, and no fragment switch happens.
	 */
	@Override
	public void onClick(View v) {
		Fragment mNewContent = null;
		Intent intent;
		// Passed on to switchConent. It starts true, and every branch that makes a fragment sets
		// it to false.
		boolean Ismenu = true;
		boolean SHOW_DIALOG = true;
		intent = new Intent(getActivity(), LeftMenuChildActivity.class);
		Bundle args = new Bundle();
		args.putInt("FLAG_TRAIL_VIP_KEY_FIRST", 1);
		args.putBoolean("SHOW_DIALOG", SHOW_DIALOG);


		switch (v.getId()) {
			// Measurement branch pattern: with no connection a "connect the device" toast shows.
			// If the start command fails, a "measurement failed" toast shows. Only on success is
			// the fragment made, GlobalData.isMain cleared, the matching MainActivity flag set and
			// KEY = LEFT_FLAG passed in the fragment's arguments.
			case R.id.layout_leftmenu_hr:
				if(GlobalData.status_Connected){
					boolean result = startMeasureHrInit();
					if(result){
						mNewContent = new FragmentHrMeasure();
						GlobalData.isMain = false;
						Ismenu = false;
						MainActivity.isHr = true;
						Bundle bundle = new Bundle();
						bundle.putString("KEY","LEFT_FLAG");
						mNewContent.setArguments(bundle);
					}else{
						UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
					}
				}else{
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}

				break;
			// The step test row goes through startMeasureStep and gets no KEY argument. On success
			// it sets MainActivity.isBr, the same flag the breath row sets.
			case R.id.layout_leftmenu_step_test:
				if (GlobalData.status_Connected) {
					boolean true_false = startMeasureStep();
					Log.d("sqs", true_false + "");
					if (true_false) {
						mNewContent = new DetailStepFragment();
						GlobalData.isMain = false;
						Ismenu = false;
						MainActivity.isBr= true;
					} else {
						UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
					}
				} else {
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}
				break;
			case R.id.layout_leftmenu_breath:
				if(GlobalData.status_Connected){
					boolean result = startMeasureBrInit();
					if(result){
						mNewContent = new FragmentBrMeasure();
						GlobalData.isMain = false;
						Ismenu = false;
						MainActivity.isBr= true;
						Bundle bundle = new Bundle();
						bundle.putString("KEY","LEFT_FLAG");
						mNewContent.setArguments(bundle);
					}else{
						UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
					}
				}else{
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}

				break;
			case R.id.layout_leftmenu_ecg:
				if(GlobalData.status_Connected){
					boolean result = startMeasureEcgInit();
					if(result){
						mNewContent = new FragmentEcgMeasure();
						Bundle bundle = new Bundle();
						bundle.putString("KEY","LEFT_FLAG");
						mNewContent.setArguments(bundle);
						GlobalData.isMain = false;
						Ismenu = false;
						MainActivity.isEcg= true;
					}else{
						UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
					}
				}else{
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}

				break;

			case R.id.layout_leftmenu_play:
				if(GlobalData.status_Connected){
					// The run screen opens only when the connected firmware version is at least
					// 5017. A lower version shows the same toast as a missing connection.
					if(GlobalData.VERSION_FIRM >= 5017){
						mNewContent = new RunFragment();
						GlobalData.isMain = false;
						Ismenu = false;
						MainActivity.isBr= true;
					}else{
						UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
					}
				}else{
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}

				break;
			case R.id.layout_leftmenu_blood:
				if(GlobalData.status_Connected){
					boolean result = startMeasureBpInit();
					if(result){
						mNewContent = new FragmentBpMeasure();
						GlobalData.isMain = false;
						Ismenu = false;
						MainActivity.isBp= true;
						Bundle bundle = new Bundle();
						bundle.putString("KEY","LEFT_FLAG");
						mNewContent.setArguments(bundle);
					}else{
						UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_measurementfailed));
					}
				}else{
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}

				break;
			case R.id.layout_leftmenu_hrv:
				if(GlobalData.status_Connected){
					boolean result = startMeasureMFInit();
					if(result){
						mNewContent = new FragmentMFMeasure();
						GlobalData.isMain = false;
						Ismenu = false;
						MainActivity.isMF= true;
						Bundle bundle = new Bundle();
						bundle.putString("KEY","LEFT_FLAG");
						mNewContent.setArguments(bundle);
					}else{
						UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
					}
				}else{
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}
				break;
			case R.id.layout_leftmenu_allin:
				if(GlobalData.status_Connected){
					boolean result = startMeasureALLInit();
					if(result){
						mNewContent = new FragmentAllMeasure();
						GlobalData.isMain = false;
						Ismenu = false;
						MainActivity.isALLINONE= true;
						Bundle bundle = new Bundle();
						bundle.putString("KEY","LEFT_FLAG");
						mNewContent.setArguments(bundle);
					}else{
						UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.str_measurementfailed));
					}
				}else{
					UIToastUtil.setToast(getActivity(), getResources().getString(R.string.str_notify_bleconnect));
				}

				break;
			case R.id.layout_leftmenu_wizard:
				// QuickStart is started from the container's Context rather than this fragment.
				// isNewUser is cleared first, so the wizard opens as a repeat visit.
				Intent intent_wizard = new Intent(mContainer.getContext(),QuickStart.class);
				MyApplication.isNewUser = false;
				mContainer.getContext().startActivity(intent_wizard);
				break;
			case R.id.layout_leftmenu_report:
				// Sends stored data to the server through ContentMainHelper before opening the
				// report screen. It uses the application context, so the call does not hold on to
				// the activity.
				ContentMainHelper.sendLoadDataToServer(getActivity().getApplicationContext());
				intent.putExtra("title", getString(R.string.str_Myreport));
				startActivity(intent);
				break;
			case R.id.layout_leftmenu_plan:
				mNewContent = new MyPlanFragment();
				GlobalData.isMain = false;
				MainActivity.isPLAN= true;
				Ismenu = false;
				break;
			case R.id.layout_leftmenu_SoS:
				mNewContent = new Fragment_SOS_list();
				mNewContent.setArguments(args);
				GlobalData.isMain = false;
				Ismenu = false;
				MainActivity.isSOS= true;
				break;
			case R.id.layout_leftmenu_wecare:
				mNewContent = new WeCareMainFragment();
				mNewContent.setArguments(args);
				GlobalData.isMain = false;
				Ismenu = false;
				MainActivity.isWeCare = true;
				break;
			case R.id.layout_leftmenu_setting:
				mNewContent = new MySettingsFragment();
				GlobalData.isMain = false;
				Ismenu = false;
				MainActivity.isMysetting= true;
				break;
			case R.id.layout_leftmenu_collection:
				// Collection opens the same LeftMenuChildActivity as report; only the title extra
				// tells the two apart.
				intent.putExtra("title", getString(R.string.str_Collectiontitle));
				startActivity(intent);
				break;
			case R.id.up_rl:
				// When collapsed (isMenuOn true) the section is expanded, otherwise it is
				// collapsed, and the flag is flipped. Both branches apply the same
				// color_leftmenutitle_top color state list to the header text.
				if(isMenuOn){
					setMainMenuVisibilityOn();
					ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
					tv_titleMeasureView.setTextColor(csl);

					isMenuOn = false;

				}else if(!isMenuOn){
					setMainMenuVisibilityOff();
					isMenuOn = true;
					ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
					tv_titleMeasureView.setTextColor(csl);
				}
				break;

			// Toggles the measurement section the same way, using isDownMenuOn. For example, the
			// first tap hides all measurement rows and sets the flag true, and the second tap
			// shows them again and sets it false.
			case R.id.down_rl:
				if(isDownMenuOn){
					setMeasureMenuVisibilityOn();
					ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
					tv_menushow.setTextColor(csl);

					isDownMenuOn = false;

				}else if(!isDownMenuOn ){
					setMeasureMenuVisibilityOff();
					isDownMenuOn = true;
					ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
					tv_menushow.setTextColor(csl);
				}
				break;

			// Same toggle as down_rl, keyed on the measurement header's text view id. It runs only
			// if that text view has a click listener, and findViews does not set one.
			case R.id.tv_leftmenu_measureclick:
				if(isDownMenuOn){
					setMeasureMenuVisibilityOn();
					ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
					tv_menushow.setTextColor(csl);

					isDownMenuOn = false;

				}else if(!isDownMenuOn ){
					setMeasureMenuVisibilityOff();
					isDownMenuOn = true;
					ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
					tv_menushow.setTextColor(csl);
				}
				break;

			// Toggles the plugin section with isPluginOn. Expanding it re-reads the bp_plugin,
			// ecg_plugin and hc_plugin preferences, so a preference changed since the last expand
			// takes effect on this tap.
			case R.id.up_rl_plugin:
				if(isPluginOn){
					setPluginMenuVisibilityOn();
					ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
					tv_PluginMeunshow.setTextColor(csl);

					isPluginOn = false;

				}else if(!isPluginOn ){
					setPluginMenuVisibilityOff();
					isPluginOn = true;
					ColorStateList csl = getActivity().getBaseContext().getResources().getColorStateList(R.color.color_leftmenutitle_top);
					tv_PluginMeunshow.setTextColor(csl);
				}
				break;

			case R.id.layout_leftmenu_guardian2:


				mNewContent = new FragmentGuardians();
				mNewContent.setArguments(args);

				GlobalData.isMain = false;
				Ismenu = false;
				MainActivity.isGuradian= true;
				break;
			case R.id.layout_leftmenu_notifications:

				mNewContent = new NotificationFragment();

				GlobalData.isMain = false;
				Ismenu = false;
				MainActivity.isNotification= true;

				break;
			case R.id.layout_leftmenu_personal_info:

				mNewContent = new ChangeUserInfoFragment();
				GlobalData.isMain = false;
				Ismenu = false;
				MainActivity.isPersonInfo = true;
				break;
			// Quitting asks for confirmation first; see quit2Login.
			case R.id.layout_leftmenu_quit:
				quit2Login();
				break;

			case R.id.layout_leftmenu_help:
				// Opens the help page in whatever app handles ACTION_VIEW for this web address,
				// usually a browser.
				Uri uri = Uri.parse("https://tutorial.example/guide.html");
				Intent intenthelp = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intenthelp);
				break;
			default:
				break;
		}
		// Only branches that made a fragment reach switchFragment. The title passed is the field
		// of that name, not an extra.
		if(mNewContent != null){
			switchFragment(mNewContent,title,Ismenu);
		}

	}


	/**
	 * Returns true when the running Android API level is at or above apiLevel; for example,
	 * isCompatible(21) is true on API 23 and false on API 19.
	 */
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	/**
	 * Hands the fragment to the host's switchConent. It does nothing when the fragment is detached
	 * (getActivity() is null) or hosted by an activity other than MainActivity, so in those cases
	 * the tap has no visible effect.
	 */
	private void switchFragment(Fragment fragment,String title,Boolean IsMenu) {
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment,IsMenu);
		}
	}

	/**
	 * Sends the heart rate start command. WriteToDevice returns an int and only 1 counts as
	 * success, so any other value, such as 0 or -1, gives false and onClick shows "measurement
	 * failed".
	 */
	private boolean startMeasureHrInit(){
		boolean result = false;
		int initWriteBle = WriteToDevice.measureHr(getActivity());
		if(initWriteBle == 1){
			result = true;
		}else{
			result =false;
		}
		return result;
	}

	/**
	 * Same 1-means-success mapping, for WriteToDevice.measureBp.
	 */
	private boolean startMeasureBpInit(){
		boolean result = false;
		int initWriteBle = WriteToDevice.measureBp(getActivity());
		if(initWriteBle == 1){
			result = true;
		}else{
			result =false;
		}
		return result;
	}

	/**
	 * Same 1-means-success mapping, for WriteToDevice.measureECG.
	 */
	private boolean startMeasureEcgInit(){
		boolean result = false;
		int initWriteBle = WriteToDevice.measureECG(getActivity());
		if(initWriteBle == 1){
			result = true;
		}else{
			result =false;
		}
		return result;
	}


	/**
	 * Same 1-means-success mapping, for WriteToDevice.measureBr.
	 */
	private boolean startMeasureBrInit(){
		boolean result = false;
		int initWriteBle = WriteToDevice.measureBr(getActivity());
		if(initWriteBle == 1){
			result = true;
		}else{
			result =false;
		}
		return result;
	}

	/**
	 * Same 1-means-success mapping, for WriteToDevice.measureMF, which starts the hrv row's
	 * measurement.
	 */
	private boolean startMeasureMFInit(){
		boolean result = false;
		int initWriteBle = WriteToDevice.measureMF(getActivity());
		if(initWriteBle == 1){
			result = true;
		}else{
			result =false;
		}
		return result;
	}

	/**
	 * Same 1-means-success mapping, for WriteToDevice.measurePW, which starts the allin row's
	 * measurement.
	 */
	private boolean startMeasureALLInit(){
		boolean result = false;
		int initWriteBle = WriteToDevice.measurePW(getActivity());
		if(initWriteBle == 1){
			result = true;
		}else{
			result =false;
		}
		return result;
	}
	/**
	 * Same 1-means-success mapping, for WriteToDevice.getSteps, which the step test row uses.
	 */
	private boolean startMeasureStep(){
		boolean result = false;
		int initWriteBle = WriteToDevice.getSteps(getActivity());
		if(initWriteBle == 1){
			result = true;
		}else{
			result =false;
		}
		return result;
	}

	/**
	 * Shows a confirmation dialog before exiting. Cancel only dismisses it, while confirm clears
	 * the connecting flag and closes the app.
	 */
	private void quit2Login() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.quittext));
		builder.setMessage(getString(R.string.excited_hint));
		builder.setIcon(R.drawable.icon_left_main_quit3);
		builder.setPositiveButton(getString(R.string.excited_sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The connecting flag is cleared before the app exits, so GlobalData does not keep
				// reporting a connection attempt in progress.
				GlobalData.status_Connecting = false;
				dialog.dismiss();
				// AppManager.AppExit runs on the application object, then the system is asked to
				// kill this package's background processes through ActivityManager.
				AppManager.getAppManager().AppExit(MyApplication.mApplication);
				ActivityManager activityMgr= (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
				activityMgr.killBackgroundProcesses(getActivity().getPackageName());
			}
		});
		builder.setNegativeButton(getString(R.string.excited_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}



}
