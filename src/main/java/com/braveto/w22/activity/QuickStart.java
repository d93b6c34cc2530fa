/*
 * Hosts the quick-start walkthrough: it loads the swipeable pages as a fragment and owns the
 * bottom bar. The fragment changes the bar's skip and start-now labels and its background through
 * the static switchStartnow and updateBackground methods. Those methods only post messages, and
 * the shared static handler applies them to views held in static fields that initView fills on
 * each creation. Tapping either label sends a new user to WGNActivity with the contact extras this
 * activity received, and anyone else to MainActivity, then closes the walkthrough.
 */
package com.braveto.w22.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.MyHandler;

public class QuickStart extends FragmentActivity implements View.OnClickListener {

	/**
	 * Static so that the static handler and methods can reach it; like tvstartnow and
	 * frameAndSkipLayout, it is set in initView and cleared in onDestroy.
	 */
	private static TextView tvskip;

	private Fragment mContent;

	private static TextView tvstartnow;

	/**
	 * Message codes for mHandler. Each value must stay distinct because handleMessage switches on
	 * them.
	 */
	private static final int SET_STARTNOW = 101;

	private static final int SET_SKIP = 100;

	private static final int SET_BACKGROUND = 1;

	private static final int REMOVE_BACKGROUND = 0;

	private static RelativeLayout frameAndSkipLayout;

    
	/*
	 * set the the text showed in the bottom, the text can Startnow or Skip
	 */
	private static void switchStartnowAndSkip(boolean toSet) {
		// true shows only the start-now label and false shows only the skip label, so exactly one
		// of them is visible.
		if (toSet) {
			tvskip.setVisibility(View.GONE);
			tvstartnow.setVisibility(View.VISIBLE);
		} else {
			tvskip.setVisibility(View.VISIBLE);
			tvstartnow.setVisibility(View.GONE);
		}
	}

	private static void updateFrameworkAndSkipBackgroud(boolean toSet) {
		if (toSet) {
			// true applies the bg_hand drawable; false removes the background entirely.
			frameAndSkipLayout.setBackgroundResource(R.drawable.bg_hand);
		} else {
			frameAndSkipLayout.setBackground(null);
		}
	}

	/**
	 * Needs no activity reference from the caller. The change is queued on mHandler and applied
	 * when the message is handled.
	 */
	public static void switchStartnow(boolean toSet) {
		if (toSet) {
			mHandler.sendEmptyMessage(SET_STARTNOW);
		} else {
			mHandler.sendEmptyMessage(SET_SKIP);
		}
	}

	public static void updateBackground(boolean toSet) {
		if (toSet) {
			mHandler.sendEmptyMessage(SET_BACKGROUND);
		} else {
			mHandler.sendEmptyMessage(REMOVE_BACKGROUND);
		}
	}

	/**
	 * Shared by all instances and works on the static views. Pending messages must not run after
	 * onDestroy nulls those views, which is why onDestroy removes them first.
	 */
	private static MyHandler mHandler = new MyHandler(null) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_SKIP:
				switchStartnowAndSkip(false);
				break;
			case SET_STARTNOW:
				switchStartnowAndSkip(true);
				break;
			case REMOVE_BACKGROUND:
				updateFrameworkAndSkipBackgroud(false);
				break;
			case SET_BACKGROUND:
				updateFrameworkAndSkipBackgroud(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quickstart);
		initView();
		showContent();

	}

	private void initView() {
		tvskip = (TextView) findViewById(R.id.tv_linkwizard);
		tvskip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvskip.getPaint().setAntiAlias(true);
		tvskip.setOnClickListener(this);
		tvstartnow = (TextView) findViewById(R.id.tv_startnow);
		tvstartnow.setOnClickListener(this);
		frameAndSkipLayout = (RelativeLayout) findViewById(R.id.ff_qs3);
	}

	private void showContent() {
		mContent = new QuickStartContentFramgment();
		// commitAllowingStateLoss lets the replace go through even if the activity state was
		// already saved, accepting that this commit may be lost on restore.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.active_quickstart_content_frameid, mContent)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static fields may already point at views of a newer QuickStart. Comparing the
		// context clears them only while they still belong to this instance, so closing an old
		// instance does not blank the new one.
		if (tvskip != null && tvskip.getContext() == this) {
			mHandler.removeCallbacksAndMessages(null);
			tvskip = null;
			tvstartnow = null;
			frameAndSkipLayout = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Forwards the four contact extras this activity received, unchanged; an extra that is missing
	 * is passed on as null.
	 */
	private void jump2PersonalInfoActivity() {
		String countryName = getIntent().getStringExtra("countryName");
		String prefix = getIntent().getStringExtra("prefix");
		String phone = getIntent().getStringExtra("phone");
		String email = getIntent().getStringExtra("email");
		Intent regpersonalinfo = new Intent(QuickStart.this,
				RegistrationPersonalInfoActivity.class);
		regpersonalinfo.putExtra("countryName", countryName);
		regpersonalinfo.putExtra("prefix", prefix);
		regpersonalinfo.putExtra("phone", phone);
		regpersonalinfo.putExtra("email", email);
		startActivity(regpersonalinfo);
	}

	/**
	 * Same forwarding as jump2PersonalInfoActivity, but the target is WGNActivity.
	 */
	private void jump2WGNActivity() {
		String countryName = getIntent().getStringExtra("countryName");
		String prefix = getIntent().getStringExtra("prefix");
		String phone = getIntent().getStringExtra("phone");
		String email = getIntent().getStringExtra("email");
		Intent regpersonalinfo = new Intent(QuickStart.this, WGNActivity.class);
		regpersonalinfo.putExtra("countryName", countryName);
		regpersonalinfo.putExtra("prefix", prefix);
		regpersonalinfo.putExtra("phone", phone);
		regpersonalinfo.putExtra("email", email);
		startActivity(regpersonalinfo);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Both labels share one action, since setIndexerDot keeps only one of them visible. finish
		// removes the walkthrough from the back stack.
		case R.id.tv_linkwizard:
		case R.id.tv_startnow:
			if (MyApplication.isNewUser) {
				jump2WGNActivity();
			} else {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
}
