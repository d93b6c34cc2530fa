/*
 * Shows one detail screen for a health measurement picked on the previous screen. onCreate reads
 * the "title" extra and several date and count strings, keeps those strings in public static
 * fields, then matches the title against fixed English names to pick a detail fragment and a
 * localized heading for the single frame container. With no title, a step fragment is restored
 * from saved state or newly created. Results for request codes 1 to 8 open the share dialog with
 * the returned image path, and the back button either finishes or, after a notification launch,
 * starts MainActivity.
 */
package com.braveto.w22.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvotro.w22.R;
import com.braveto.w22.fragment.MyStepChildFragment;
import com.braveto.w22.fragment.detail.DetailBPFragment;
import com.braveto.w22.fragment.detail.DetailBRFragment;
import com.braveto.w22.fragment.detail.DetailECGFragment;
import com.braveto.w22.fragment.detail.DetailFatigueFragment;
import com.braveto.w22.fragment.detail.DetailHRFragment;
import com.braveto.w22.fragment.detail.DetailMoodFragment;
import com.braveto.w22.fragment.detail.DetailSleepFragment;
import com.braveto.w22.fragment.detail.DetailStepFragment;
import com.braveto.w22.utils.AppManager;

public class ChildMainClickDataActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Holds whichever fragment was last put into the frame container, by switchConent or by
	 * initContentFragment.
	 */
	private Fragment mContent;//点击的fragment
	/** 标题 */
	private TextView tv_child_title;
	private String title;//标题
	private ImageView iv_child_back,iv_child_collection,iv_child_shared;
	private TextView detail_beta_new;
	/**
	 * Static, so every onCreate overwrites them; with more than one instance alive, the most
	 * recently created one's extras win, and any extra that was not supplied leaves null here.
	 */
	public static String datacount,datadate,dataday,measureDate;
	public static Intent intent = null;
	/**
	 * Read only by the back handler below, which clears it before starting MainActivity, so one
	 * true setting causes exactly one redirect.
	 */
	public static boolean fromNotification = false;
	/**点击的数据类型**/
	// 1.Heart Rate 2.ECG 3.Blood Pressure 4.Breath Rate 5.Mood/Fatigue 6.Steps 7.Sleep
	private int flag = -1;
	/**
	 * initUI runs before the title switch because switchConent writes into tv_child_title, which
	 * is null until initUI looks it up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView; Android throws if the content
		// view is already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mainclickdata);
		AppManager.getAppManager().addActivity(ChildMainClickDataActivity.this);
		//初始化控件
		initUI();
		//从mainActivity获取点击data

		title = getIntent().getStringExtra("title");
		// getStringExtra returns null for any key the launching Intent did not include.
		datacount = getIntent().getStringExtra("data");
		datadate = getIntent().getStringExtra("date");
		dataday = getIntent().getStringExtra("dateday");
		measureDate = getIntent().getStringExtra("measureDate");
		new Intent();
		// view容无数据时，点击进入详情界面时显示到步数界面
		if (title==null) {
			// No title means the default step fragment, possibly one restored from a saved bundle.
			initContentFragment(savedInstanceState);
		} else {
			// Matching is exact and case-sensitive against English literals; a title matching none
			// of the branches leaves the container empty, the heading untouched and flag at -1.
			if (title.equals("Steps")) {
				flag = 6;
				Drawable drawable = getResources().getDrawable(R.drawable.info_for_step_tips);
				// Bounds are set from the drawable's own minimum width and height, giving it its
				// natural size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String tile_show = getResources().getString(R.string.main_Step);
				Fragment fragment = new DetailStepFragment();
				switchConent(fragment, tile_show);
			} else if (title.equals("Blood Pressure")) {
				Drawable drawable = getResources().getDrawable(R.drawable.info_for_bp_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String tile_show = getResources().getString(R.string.main_Bloodpressures);
				Fragment fragment = new DetailBPFragment();
				switchConent(fragment, tile_show);
				flag = 3;
			} else if (title.equals("ECG")) {
				Drawable drawable = getResources().getDrawable(R.drawable.info_for_ecg_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String tile_show = getResources().getString(R.string.main_ECG);
				Fragment fragment = new DetailECGFragment();
				switchConent(fragment, tile_show);
				flag = 2;
			} else if (title.equals("Mood")) {
				Drawable drawable = getResources().getDrawable(R.drawable.info_for_mood_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				// Mood and Fatigue share flag value 5, so flag alone cannot tell them apart.
				flag = 5;
				String tile_show = getResources().getString(R.string.main_Mood);
				Fragment fragment = new DetailMoodFragment();
				switchConent(fragment, tile_show);
			} else if (title.equals("Sleep")) {
				flag = 7;
				Drawable drawable = getResources().getDrawable(R.drawable.info_for_sleep_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String tile_show = getResources().getString(R.string.main_Sleep);
				// The beta label is made visible only for the Sleep screen; every other branch
				// leaves it in its layout default state.
				detail_beta_new.setVisibility(View.VISIBLE);
				Fragment fragment = new DetailSleepFragment();
				switchConent(fragment, tile_show);
			} else if (title.equals("Fatigue")) {
				Drawable drawable = getResources().getDrawable(R.drawable.info_for_generic_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String tile_show = getResources().getString(R.string.main_Fatigue);
				Fragment fragment = new DetailFatigueFragment();
				switchConent(fragment, tile_show);
				flag = 5;
			} else if (title.equals("Heart Rate")) {
				Drawable drawable = getResources().getDrawable(R.drawable.info_for_hr_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String tile_show = getResources().getString(R.string.main_Heartrate);
				Fragment fragment = new DetailHRFragment();
				switchConent(fragment, tile_show);
				flag = 1;
			} else if (title.equals("Breath Rate")) {
				Drawable drawable = getResources().getDrawable(R.drawable.info_for_br_tips);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				String tile_show = getResources().getString(R.string.main_Breathrate);
				Fragment fragment = new DetailBRFragment();
				switchConent(fragment, tile_show);
				flag = 4;
			}
		}
	}

	private void switchConent(Fragment fragment, String title_show,Intent intent) {
		mContent = fragment;
		// replace removes whatever fragment currently sits in the container before adding the new
		// one; commit is asynchronous, so the fragment appears once pending transactions run.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.mainclickdata_framelayout, fragment).commit();
		tv_child_title.setText(title_show);
	}
	private void switchConent(Fragment fragment, String title_show) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.mainclickdata_framelayout, fragment).commit();
		tv_child_title.setText(title_show);
	}
	/**恢复或创建默认的步数fragment**/
	private void initContentFragment(Bundle savedInstanceState) {
		// getFragment looks up a fragment stored in the bundle under the key "mContent".
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState,"mContent");
		}
		// A new fragment is added only when nothing was restored, so recreation does not stack a
		// second fragment on the restored one.
		if (mContent == null) {
			mContent=new MyStepChildFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.mainclickdata_framelayout, mContent).commit();
		}
	}
	/**初始化控件**/
	private void initUI() {
		// These lookups only work after setContentView has inflated the layout; before that
		// findViewById returns null.
		iv_child_back = (ImageView) findViewById(R.id.iv_childenmainhead_back);
		iv_child_back.setOnClickListener(this);
		iv_child_shared = (ImageView) findViewById(R.id.iv_childenmainhead_shared);
		tv_child_title = (TextView) findViewById(R.id.tv_childenmainhead_title);
		detail_beta_new = (TextView) findViewById(R.id.detail_beta_new);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 through 8 are handled identically; any other request code is ignored, and a null
		// data Intent skips sharing.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// filePath is null when the result carries no "filePath" extra, and is passed on
				// as is.
				String filePath=data.getStringExtra("filePath");
				Log.e("sss", "requestCode="+requestCode);
				Log.e("sss", "filePath="+filePath);
				showShare(filePath);
			}
			break;
		case 2:
			if (data != null) {
				String filePath=data.getStringExtra("filePath");
				Log.d("sss", "requestCode="+requestCode);
				Log.d("sss", "filePath="+filePath);
				showShare(filePath);
			}
			break;
		case 3:
			if (data != null) {
				String filePath3=data.getStringExtra("filePath");
				Log.d("sss", "requestCode="+requestCode);
				Log.d("sss", "filePath="+filePath3);
				showShare(filePath3);
			}
			break;
		case 4:
			if (data != null) {
				String filePath=data.getStringExtra("filePath");
				Log.d("sss", "requestCode="+requestCode);
				Log.d("sss", "filePath="+filePath);
				showShare(filePath);
			}
			break;
		case 5:
			if (data != null) {
				String filePath=data.getStringExtra("filePath");
				Log.d("sss", "requestCode="+requestCode);
				Log.d("sss", "filePath="+filePath);
				showShare(filePath);
			}
			break;
		case 6:
			if (data != null) {
				String filePath=data.getStringExtra("filePath");
				Log.d("sss", "requestCode="+requestCode);
				Log.d("sss", "filePath="+filePath);
				showShare(filePath);
			}
			break;
		case 7:
			if (data != null) {
				String filePath=data.getStringExtra("filePath");
				Log.d("sss", "requestCode="+requestCode);
				Log.d("sss", "filePath="+filePath);
				showShare(filePath);
			}
			break;
		case 8:
			if (data != null) {
				String filePath=data.getStringExtra("filePath");
				Log.d("sss", "requestCode="+requestCode);
				Log.d("sss", "filePath="+filePath);
				showShare(filePath);
			}
			break;
		}
	}
	// 分享
	public String sleepDeepFloat;
	public String sleepLightFloat;
	public String wakeUpTimeInt;
	/**
	 * Initializes ShareSDK, then builds a one-key share that carries only the image path and the
	 * app name as site; title, text, comment and site URL are empty strings.
	 */
	private void showShare(String filePath) {
		ShareSDK.initSDK(ChildMainClickDataActivity.this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("");
		oks.setText("");
		oks.setImagePath(filePath);
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("");

		// 启动分享GUI
		oks.show(ChildMainClickDataActivity.this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_childenmainhead_back:
			// When launched from a notification, MainActivity is started without calling finish,
			// so this screen stays beneath it in the back stack.
			if (fromNotification) {
				fromNotification = false;
				Intent intent = new Intent();
				intent.setClass(getApplication(), MainActivity.class);
				startActivity(intent);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
}
