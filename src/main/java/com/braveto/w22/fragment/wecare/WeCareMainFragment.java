/*
 * Top screen of the wecare section. Two radio tabs share the container fl_wecare_following:
 * following shows one WeCarePeopleFragment kept for this fragment's lifetime, and follower shows a
 * new PeopleCareMeFragment on each switch. onCreateView binds the views, shows the following tab,
 * installs the tab listener and sets the VIP banner from vip. It then reads the arguments to
 * decide on the spinner and the sliding-menu touch mode. The static MainActivity.m_pDialog spinner
 * opened here is closed by the child fragments once they load, and WeCarePeopleFragment enables or
 * disables the add button through the WeCareStatusListener callbacks.
 */
package com.braveto.w22.fragment.wecare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.fragment.vip.FlagTrailVipDialog;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TextViewUtil;

/**
 * 及时沟通Fragment
 * 
 */
public class WeCareMainFragment extends Fragment implements View.OnClickListener,WeCareStatusListener{
	private RadioGroup radioGroup;
	private ImageView ivWecareAdd;
	/**
	 * Set to 1 and never changed in this class, so onCreateView hides the banner and checks the
	 * trial dialog. 0 would show the upgrade banner, and any other value skips both.
	 */
	private int vip = 1;
	private TextView tv_wecare_vip;
	private ImageView iv_vip_point;
	private RelativeLayout rl_vip_wecare;
	private TextView tv_head_wecare;
	private TextView tv_wecare_upgrade;
	/**
	 * Overwritten from preferences in showFlagTrailVip before it is read.
	 */
	private int flag_trail_vip = 1;
	/**
	 * Created along with this fragment, and the constructor registers this as its listener. The
	 * same instance is reused on every tab switch and view rebuild, so the callbacks keep reaching
	 * this fragment.
	 */
	private WeCarePeopleFragment mWeCarePeopleFragment = new WeCarePeopleFragment();
	
	public WeCareMainFragment(){
		mWeCarePeopleFragment.setListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_wecare, container, false);
		setViews(view);
		setDefaultListview();
		setListener();
		
		if(vip == 0){
			showVipView();
		}else if(vip == 1){
			hideVipView();
			showFlagTrailVip();
		}
		
		// A missing SHOW_DIALOG, or a value of false, opens no spinner.
		Bundle args = getArguments();
		if(args != null){
			boolean isShow = args.getBoolean("SHOW_DIALOG");
			if(isShow){
				showDialog();
			}
		}
		// sliding true enables full-screen swiping of the menu and sets GlobalData.isMain. False
		// or no arguments disable touch. The cast means the host must be MainActivity.
		if(args!=null){
			boolean isenable = args.getBoolean("sliding");
			if(isenable){
				MainActivity context = (MainActivity)getActivity();	
				SlidingMenu slidingMenu = context.getSlidingMenu();
		        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		        GlobalData.isMain = true;
			}else{
				MainActivity context = (MainActivity)getActivity();	
				SlidingMenu slidingMenu = context.getSlidingMenu();
		        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}else{
			MainActivity context = (MainActivity)getActivity();	
			SlidingMenu slidingMenu = context.getSlidingMenu();
	        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		
		return view;
	}
	private void showDialog() {
		setProgressWait();	
	}
	private void showFlagTrailVip() {
		Bundle args1 = getArguments();
		int first = 0;
		if(args1 != null){
			first = args1.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
		}
		// The dialog opens only when the stored preference is 1 and the argument first is 1; both
		// default to 0.
		flag_trail_vip =  PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL", 0);
		if(flag_trail_vip == 1 && first == 1){
			Bundle args = new Bundle();
			args.putInt(FlagTrailVipDialog.FLAG_PAGE_KEY, FlagTrailVipDialog.FLAG_PAGE_WECARE);
			FlagTrailVipDialog mFlagTrailVipDialog = new FlagTrailVipDialog();
			mFlagTrailVipDialog.setArguments(args);
			mFlagTrailVipDialog.show(getActivity().getSupportFragmentManager(), "");
		}
	}
	private void showVipView() {
		tv_wecare_vip.setVisibility(View.VISIBLE);
		iv_vip_point.setVisibility(View.VISIBLE);
		tv_wecare_upgrade.setVisibility(View.VISIBLE);
		tv_wecare_upgrade.setOnClickListener(this);
		// The first two hex digits are alpha, so AF gives a mostly opaque white tint, while
		// hideVipView's 00 makes the background fully transparent.
		rl_vip_wecare.setBackgroundColor(Color.parseColor("#AFFFFFFF"));
	}
	private void hideVipView() {
		tv_wecare_vip.setVisibility(View.GONE);
		iv_vip_point.setVisibility(View.GONE);
		tv_wecare_upgrade.setVisibility(View.GONE);
		rl_vip_wecare.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	}
	private void setListener() {
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_wecare_following) {
					// The spinner opens before the swap; the child fragment closes it after its
					// first load.
					setProgressWait();
					rl_vip_wecare.setVisibility(View.VISIBLE);
					FragmentManager fm = getChildFragmentManager();
					FragmentTransaction tr = fm.beginTransaction();
					tr.replace(R.id.fl_wecare_following,mWeCarePeopleFragment).commit();
				}
				if (checkedId == R.id.rb_wecare_follower) {
					setProgressWait();
					// The VIP banner only belongs to the following tab, so it is hidden on the
					// follower tab.
					rl_vip_wecare.setVisibility(View.GONE);
					FragmentManager fm = getChildFragmentManager();
					FragmentTransaction tr = fm.beginTransaction();
					tr.replace(R.id.fl_wecare_following,new PeopleCareMeFragment()).commit();
				}
			}
		});
	}

	private void setProgressWait(){
		// The previous spinner is closed before being replaced, so the static field never leaves
		// one showing unreachable. setCancelable(true) lets the back key close it.
		if (MainActivity.m_pDialog != null) {
			MainActivity.m_pDialog.dismiss();
		}
		MainActivity.m_pDialog = new ProgressDialog(getActivity());
		MainActivity.m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		MainActivity.m_pDialog.setMessage(getResources().getString(R.string.text_text_dialog_registration));
		MainActivity.m_pDialog.setIndeterminate(false);
		MainActivity.m_pDialog.setCancelable(true);
		Log.d("sqs", "开始创建进度条");
		MainActivity.m_pDialog.show();
	}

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
		// Restores full-screen menu swiping, which onCreateView may have set to TOUCHMODE_NONE.
		// The cast assumes the activity is still attached and is a MainActivity.
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(
				SlidingMenu.TOUCHMODE_FULLSCREEN);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		
		MainActivity activity=(MainActivity)getActivity();
		if(activity != null){
			// Lets the activity adjust its bottom buttons for this screen each time it resumes.
			activity.updateBottomButtons(this);
		}
		
		
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void setDefaultListview() {

		FragmentManager fm = getChildFragmentManager();
		// replace, because this runs on every onCreateView and the child manager may still hold
		// a tab fragment; later tab changes also use replace.
		FragmentTransaction tr = fm.beginTransaction().replace(R.id.fl_wecare_following, mWeCarePeopleFragment);
		tr.commit();
		ivWecareAdd.setVisibility(View.VISIBLE);
	}

	private void setViews(View view) {
		ivWecareAdd = (ImageView) view.findViewById(R.id.iv_wecare_add);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_wecare);
		ivWecareAdd.setOnClickListener(this);
		ivWecareAdd.setEnabled(false); //默认no more状态
		tv_wecare_vip = (TextView) view.findViewById(R.id.tv_wecare_vip);
		SpannableStringBuilder setSpanString = TextViewUtil.setSOS_SpanString(getActivity(), getString(R.string.sos_vip_message1), getString(R.string.sos_vip_message2), getString(R.string.wecare_vip_message1));
		tv_wecare_vip.setText(setSpanString);
		iv_vip_point = (ImageView) view.findViewById(R.id.iv_vip_point);
		tv_wecare_upgrade = (TextView) view.findViewById(R.id.tv_wecare_upgrade);
		rl_vip_wecare = (RelativeLayout) view.findViewById(R.id.rl_vip_wecare);
		tv_head_wecare = (TextView) view.findViewById(R.id.tv_head_wecare);
	}

	@Override
	public void onClick(View v) {
		// Only the add icon produces a fragment to switch to; the upgrade button opens a link and
		// stays here. title is never set, so switchFragment receives null.
		Fragment newContent = null;
		String title = null;
		boolean  Ismenu = true;
		switch (v.getId()) {
		case R.id.iv_wecare_add:
			newContent = new WeCareAddUserFragment();
			// These flags are set before the switch so the activity sees the add-user state when
			// the new fragment arrives.
			GlobalData.isMain = false;
			Ismenu = false;
			MainActivity.isWeCareAddUser = true;
			break;
		case R.id.tv_wecare_upgrade:
			Uri uri = Uri.parse("https://shop.example/store");//自己的应用商店连接
			Intent intent=new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
		
		if (newContent != null){
			switchFragment(newContent, title, Ismenu);
		}
	}

	/**
	 * Does nothing when the fragment is detached or hosted by another activity type.
	 */
	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	@Override
	public void noMoreFriendsFollowing() {
		Log.d("sqs","wecare no more 回调响应...");
		// Before the first onCreateView the view field is still null, so the callback only logs.
		if(ivWecareAdd != null){
			ivWecareAdd.setImageResource(R.drawable.wecare_add_touming);
			ivWecareAdd.setEnabled(false);
		}else{
			Log.d("sqs","ivWecareAdd 为null");
		}
		
	}

	@Override
	public void moreFriendsFollowing() {
		Log.d("sqs","wecare 、more 回调响应...");
		if(ivWecareAdd != null){
			ivWecareAdd.setImageResource(R.drawable.wecare_add);
			ivWecareAdd.setEnabled(true);
		}else{
			Log.d("sqs","ivWecareAdd 为null");
		}
	}

}
