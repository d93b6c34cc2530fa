/*
 * Lets a VIP user set lower and upper limits for four readings (the dyastolic, systolic, heart and
 * breath keys), using eight spinners, and choose who is alerted with three check boxes.
 * onCreateView runs initView and then showVip. showVip either hides the options for a non-VIP user
 * or loads the saved choices from preferences into the widgets. In VIP mode the upgrade button
 * runs checkData, then writes preferences and sends two save requests. Tapping the third option
 * row fetches followers; the response goes through the handler, which opens a GuardianFollowerList
 * dialog. The dialog's result fills friendId, and that list feeds the follower save on the next
 * upgrade click.
 */
package com.braveto.w22.fragment.sos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.FollowerInfo;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;
import com.braveto.w22.utils.TextViewUtil;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TODO: 主页面 设置guardians界面
 */
public class FragmentGuardians extends Fragment implements View.OnClickListener,
		NetWorkAccessTools.RequestTaskListener<JSONObject>, AdapterView.OnItemSelectedListener {
	/**
	 * TODO: 背景
	 */
	private RelativeLayout rl_guardian_middle_all;
	/**
	 * TODO: 第一个选项
	 */
	private LinearLayout ll_radio_button1;
	/**
	 * TODO: 第二个选项
	 */
	private LinearLayout ll_radio_button2;
	/**
	 * TODO: 第三个选项
	 */
	private LinearLayout ll_radio_button3;

	/**
	 * TODO: 多选框
	 */
	private CheckBox radio_button1;
	/**
	 * TODO:多选框
	 */
	private CheckBox radio_button2;
	/**
	 * TODO:多选框
	 */
	private CheckBox radio_button3;
	/**
	 * TODO: vip提醒
	 */
	private TextView tv_sos_vip;

	/**
	 * TODO: 升级为VIP
	 */
	private TextView tv_guardian_upgrade;
	/**
	 * Progress dialog for the follower fetch and the threshold save. setProgressWait replaces it,
	 * and onRequestFinish dismisses it and sets it to null.
	 */
	private ProgressDialog m_pDialog;

	/**
	 * Root view inflated in onCreateView. onResume hands it to initView again, so onCreateView
	 * must have run first.
	 */
	private View view;

	/**
	 * TODO: 提取滚动区域
	 */
	private ScrollView guradian_sl;
	/**
	 * TODO: 提取标题
	 */
	private TextView guradian_title;

	/**
	 * Eight threshold spinners, a low and a high for each reading. Each selected position is used
	 * directly as an index into the matching string array (dyslower, dyshigher and so on) wherever
	 * a value is read or saved.
	 */
	private Spinner spinner_dys_low;
	private Spinner spinner_sys_low;
	private Spinner spinner_hr_low;
	private Spinner spinner_br_low;
	private Spinner spinner_dys_higher;
	private Spinner spinner_sys_higher;
	private Spinner spinner_hr_higher;
	private Spinner spinner_br_higher;
	/**
	 * Found and styled only in setFont.
	 */
	private TextView tv_lower_value;
	/**
	 * Current threshold strings, one per spinner. initView sets them to element 0 of each array,
	 * getSpToEditText sets them from preferences, onItemSelected sets them on each pick, and
	 * checkData sets them from the spinners before a save. setJsonObj parses them as ints and
	 * leaves out any that are empty.
	 */
	private String low_dys, low_sys, low_hr, low_br, high_dys, high_sys,
			high_hr, high_br;

	/**
	 * vip is read from preferences in showVip and picks what the upgrade button does.
	 * flag_trail_vip is reset to 0 in showFlagTrailVip. When openSlidingMenu is 0, the touch mode
	 * is changed and the scroll view is stretched.
	 */
	private int vip = 0, flag_trail_vip = 0, openSlidingMenu;
	private TextView tv_guardian_blood, tv_guardian_hr, tv_guardian_br,
			tv_guardian_sys, tv_guardian_dyas;
	/**
	 * Parsed body of the last successful follower response with statusCode 1.
	 */
	private FollowerInfo followerInfo;
	/**
	 * Followers from the last fetch, keeping only those whose appstatus is "1". They go to the
	 * dialog as a Serializable and are read by setFollowerJsonObj when the guardian list is built.
	 */
	private List<FollowerInfo.FrendsInfo> frendsinfos = new ArrayList<FollowerInfo.FrendsInfo>();
	/**
	 * Display names in the same order as userIdList, so index i in both lists is the same friend.
	 * If a friend has no name, the id is stored as text instead.
	 */
	private ArrayList<String> userNameList = new ArrayList<String>();
	/**
	 * Bundle keys that the follower dialog receives its name and id lists under.
	 */
	public static final String followerUserNameList = "follower_user_name_list";
	private ArrayList<Integer> userIdList = new ArrayList<Integer>();
	public static final String followerUserIdList = "follower_user_id_list";
	/**
	 * TODO: 分页
	 */
	private static final int pageSize = 20;

	/**
	 * Request codes handed to NetWorkAccessTools and passed back to the listener callbacks.
	 * WECAREFROMSERVER and SAVE_THRESHOLD_TO_SERVER_SUCCESS are handler message codes instead.
	 * Together with DIALOG_FRAGMENT (1003) every value is distinct.
	 */
	private static final int WECARE_FOLLOWER_REQUEST = 1001;
	private static final int WECAREFROMSERVER = 1002;
	private static final int SAVE_THRESHOLD_TO_SERVER = 1004;
	private static final int SAVE_THRESHOLD_TO_SERVER_SUCCESS = 1005;
	private static final int SAVE_FOLLOWERID_TO_SERVER = 1006;
	/**
	 * Ids the user ticked in the follower dialog. It stays null until the dialog first returns
	 * RESULT_OK; while null, setFollowerJsonObj returns an empty array.
	 */
	private List<Integer> friendId;

	public int getOpenSlidingMenu() {
		return openSlidingMenu;
	}

	/**
	 * Read in onCreateView and initView. A value set after the view exists has no effect until
	 * initView runs again from onResume, and it never changes the touch mode set in onCreateView.
	 */
	public void setOpenSlidingMenu(int openSlidingMenu) {
		this.openSlidingMenu = openSlidingMenu;
	}

	/**
	 * Request code given to setTargetFragment. onActivityResult handles only this code.
	 */
	public final static int DIALOG_FRAGMENT = 1003;

	/**
	 * Returns true when a new dialog may be opened: no dialog object yet, no Dialog created for
	 * it, or the Dialog not showing. This stops a second follower dialog from being stacked on one
	 * that is still visible.
	 */
	public boolean isShowDiaLog(GuardianFollowerList mDiaLogFragment) {
		return mDiaLogFragment == null || mDiaLogFragment.getDialog() == null
				|| !mDiaLogFragment.getDialog().isShowing();
	}

	/**
	 * onRequestSuccess posts messages here instead of touching the UI itself. The dialog and the
	 * toast run when the message is handled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The fragment can be detached between posting and handling. Without an activity there
			// is no fragment manager and no resources, so the message is dropped.
			if (getActivity() == null) {
				return;
			}

			switch (msg.what) {

			case WECAREFROMSERVER:
				/** 跳转到滑窗界面 **/

				if (isShowDiaLog(mGuardianFollowerList)) {
					// A new dialog is built each time, with this fragment as its target, so its
					// result comes back to onActivityResult under DIALOG_FRAGMENT.
					mGuardianFollowerList = new GuardianFollowerList();
					mGuardianFollowerList.setTargetFragment(
							FragmentGuardians.this, DIALOG_FRAGMENT);
					Bundle arg = new Bundle();
					arg.putStringArrayList(followerUserNameList, userNameList);
					arg.putIntegerArrayList(followerUserIdList, userIdList);
					// The cast needs the list object to be Serializable at run time, or it throws
					// ClassCastException.
					arg.putSerializable("tests",
							(Serializable) frendsinfos);
					// Tells the dialog whether the third option is checked at this moment.
					if (!radio_button3.isChecked()) {
						arg.putBoolean("ischeck", false);
					} else {
						arg.putBoolean("ischeck", true);
					}
					mGuardianFollowerList.setArguments(arg);
					mGuardianFollowerList.show(getActivity()
							.getSupportFragmentManager(), "");
				}
				break;
			// Posted only when the threshold save reply has statusCode 1.
			case SAVE_THRESHOLD_TO_SERVER_SUCCESS:
				UIToastUtil.setToast(
						getActivity(),
						getResources().getString(
								R.string.guardian_sos_saved));
				break;
			default:
				break;
			}
		}

	};
	private GuardianFollowerList mGuardianFollowerList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; the fragment manager adds it later.
		view = inflater.inflate(R.layout.fragment_guradian_spinner_new,
				container, false);
		// initView must come before showVip, because showVip sets visibility and text on the views
		// that initView finds.
		initView(view);
		showVip();
		// With openSlidingMenu 0, the MainActivity sliding menu's touch mode is set to 2.
		// onDestroy sets it back to 1. The cast assumes the host is MainActivity.
		if (getOpenSlidingMenu() == 0) {

			MainActivity context = (MainActivity) getActivity();
			context.getSlidingMenu().setTouchModeAbove(2);
		}
		return view;
	}

	/**
	 * Reads FLAG_TRAIL_VIP_KEY_FIRST from the arguments, using 0 when there are no arguments, and
	 * resets flag_trail_vip to 0.
	 */
	private void showFlagTrailVip() {
		Bundle arg = getArguments();
		int flag_trail_vip_first = 0;
		if (arg != null) {
			flag_trail_vip_first = arg.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
		}
		flag_trail_vip = 0;
		if (flag_trail_vip == 1 && flag_trail_vip_first == 1) {
			// 暂无处理
		}
	}

	/**
	 * Sets touch mode 1 whatever openSlidingMenu was, and casts the host to MainActivity here too.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(1);
	}

	/**
	 * TODO: 通过sp文件来判断vip用户
	 */
	private void showVip() {
		// Any nonzero stored value counts as VIP. A missing key reads as 0, so the user is treated
		// as non-VIP.
		vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		if (vip == 0) {
			// INVISIBLE rather than GONE, so the hidden options keep their space and the layout
			// does not shift.
			rl_guardian_middle_all.setVisibility(View.INVISIBLE);
			ll_radio_button1.setVisibility(View.INVISIBLE);
			ll_radio_button2.setVisibility(View.INVISIBLE);
			ll_radio_button3.setVisibility(View.INVISIBLE);

			SpannableStringBuilder style = TextViewUtil.setSOS_SpanString(
					getActivity(), getString(R.string.guardian2_vip1),
					getString(R.string.guardian2_vip2),
					getString(R.string.guardian2_vip3));
			tv_sos_vip.setText(style);
			tv_guardian_upgrade.setText(R.string.sos_vip_upgrade);
		} else {
			rl_guardian_middle_all.setVisibility(View.VISIBLE);
			ll_radio_button1.setVisibility(View.VISIBLE);
			ll_radio_button2.setVisibility(View.VISIBLE);
			ll_radio_button3.setVisibility(View.VISIBLE);
			tv_sos_vip.setText(R.string.guardian_message2);
			tv_guardian_upgrade.setText(R.string.guardian2_upgrade);
			// Only the VIP path moves the spinners to the saved values. For a non-VIP user the
			// threshold strings stay at array element 0 from initView.
			getSpToEditText();
			showFlagTrailVip();

		}
	}

	/**
	 * Finds the title and reading labels in the given view and applies the application's light,
	 * bold and italic typefaces. It also fills the tv_guardian_* fields and tv_lower_value.
	 */
	public void setFont(View view) {

		TextView guradin_titles = (TextView) view
				.findViewById(R.id.guradian_titles);
		guradin_titles.setTypeface(MyApplication.sLight);
		tv_guardian_blood = (TextView) view
				.findViewById(R.id.tv_guardian_blood);
		tv_guardian_hr = (TextView) view.findViewById(R.id.tv_guardian_hr);
		tv_guardian_br = (TextView) view.findViewById(R.id.tv_guardian_br);
		tv_guardian_sys = (TextView) view.findViewById(R.id.tv_guardian_sys);
		tv_guardian_dyas = (TextView) view.findViewById(R.id.tv_guardian_dyas);
		tv_lower_value = (TextView) view.findViewById(R.id.tv_lower_value);

		tv_guardian_blood.setTypeface(MyApplication.sBold);
		tv_guardian_hr.setTypeface(MyApplication.sBold);
		tv_guardian_br.setTypeface(MyApplication.sBold);
		tv_guardian_sys.setTypeface(MyApplication.sItalic);
		tv_guardian_dyas.setTypeface(MyApplication.sItalic);
		tv_lower_value.setTypeface(MyApplication.sBold);
		tv_lower_value.setTypeface(MyApplication.sBold);

	}

	/**
	 * Finds every view, wires the click and spinner listeners, and resets the eight threshold
	 * strings to element 0. It runs again on each onResume, but checkData rereads the spinners
	 * before any save, so this reset never reaches preferences or the server.
	 */
	private void initView(View view) {
		rl_guardian_middle_all = (RelativeLayout) view
				.findViewById(R.id.rl_guardian_middle_all);
		ll_radio_button1 = (LinearLayout) view
				.findViewById(R.id.ll_radio_button1);
		ll_radio_button2 = (LinearLayout) view
				.findViewById(R.id.ll_radio_button2);
		ll_radio_button3 = (LinearLayout) view
				.findViewById(R.id.ll_radio_button3);

		tv_sos_vip = (TextView) view.findViewById(R.id.tv_sos_vip);

		tv_guardian_upgrade = (TextView) view
				.findViewById(R.id.tv_guardian_upgrade);

		guradian_sl = (ScrollView) view.findViewById(R.id.guradian_sl);

		guradian_title = (TextView) view.findViewById(R.id.guradian_title);

		// The scroll view's height is forced to MATCH_PARENT only when openSlidingMenu is 0;
		// otherwise the layout's own height stays.
		ViewGroup.LayoutParams params = guradian_sl.getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		if (getOpenSlidingMenu() == 0) {
			guradian_sl.setLayoutParams(params);
		}

		/**
		 * TODO: 升级为VIP
		 */
		tv_guardian_upgrade.setOnClickListener(this);

		radio_button1 = (CheckBox) view.findViewById(R.id.radio_button1);
		radio_button2 = (CheckBox) view.findViewById(R.id.radio_button2);
		radio_button3 = (CheckBox) view.findViewById(R.id.radio_button3);
		// Only the third option row gets a click listener, and a tap there fetches the follower
		// list. The first two check boxes just toggle.
		ll_radio_button3.setOnClickListener(this);

		spinner_dys_low = (Spinner) view.findViewById(R.id.spinner_dys_low);
		spinner_sys_low = (Spinner) view.findViewById(R.id.spinner_sys_low);
		spinner_hr_low = (Spinner) view.findViewById(R.id.spinner_hr_low);
		spinner_br_low = (Spinner) view.findViewById(R.id.spinner_br_low);

		spinner_dys_higher = (Spinner) view
				.findViewById(R.id.spinner_dys_higher);
		spinner_sys_higher = (Spinner) view
				.findViewById(R.id.spinner_sys_higher);
		spinner_hr_higher = (Spinner) view.findViewById(R.id.spinner_hr_higher);
		spinner_br_higher = (Spinner) view.findViewById(R.id.spinner_br_higher);

		// All eight spinners share one listener, and onItemSelected tells them apart by view id.
		spinner_dys_low.setOnItemSelectedListener(this);
		spinner_sys_low.setOnItemSelectedListener(this);
		spinner_hr_low.setOnItemSelectedListener(this);
		spinner_br_low.setOnItemSelectedListener(this);

		spinner_dys_higher.setOnItemSelectedListener(this);
		spinner_sys_higher.setOnItemSelectedListener(this);
		spinner_hr_higher.setOnItemSelectedListener(this);
		spinner_br_higher.setOnItemSelectedListener(this);

		// Starting values, so no field is null before a spinner reports a selection or preferences
		// are loaded.
		low_dys = getResources().getStringArray(R.array.dyslower)[0];
		low_sys = getResources().getStringArray(R.array.syslower)[0];
		low_hr = getResources().getStringArray(R.array.hrlower)[0];
		low_br = getResources().getStringArray(R.array.brlower)[0];

		high_dys = getResources().getStringArray(R.array.dyshigher)[0];
		high_sys = getResources().getStringArray(R.array.syshigher)[0];
		high_hr = getResources().getStringArray(R.array.hrhigher)[0];
		high_br = getResources().getStringArray(R.array.brhigher)[0];

		/*
		 * 没有血压插件时隐藏血压相关的选项
		 */
		if (!PrefUtils2Plugin.getBoolean(getActivity(),
				"bp_plugin", false)) {
			// Hidden spinners still hold a selection. checkData still compares the systolic and
			// dyastolic pairs, and setJsonObj still sends them.
			view.findViewById(R.id.tv_guardian_blood).setVisibility(View.GONE);
			view.findViewById(R.id.tv_guardian_sys).setVisibility(View.GONE);
			view.findViewById(R.id.tv_guardian_dyas).setVisibility(View.GONE);
			view.findViewById(R.id.spinner_sys_low).setVisibility(View.GONE);
			view.findViewById(R.id.spinner_dys_low).setVisibility(View.GONE);
			view.findViewById(R.id.spinner_sys_higher).setVisibility(View.GONE);
			view.findViewById(R.id.spinner_dys_higher).setVisibility(View.GONE);
		}

	}

	/**
	 * TODO: 判断各个checkBox勾选与否
	 */
	private boolean checkData() {
		// Returns true only when at least one of the three boxes is checked and every low value is
		// strictly below its high value. For example, heart spinners showing "60" and "60" fail
		// and show the range toast.
		boolean variation = false;
		boolean notifyCare = radio_button1.isChecked();
		boolean sosFunction = radio_button2.isChecked();
		boolean myFollwerOnwecare = radio_button3.isChecked();
		int i1 = 0, i2 = 0, i3 = 0, i4 = 0, i5 = 0, i6 = 0, i7 = 0, i8 = 0;
		// Positions are read fresh, so the eight strings match the spinners even after onResume
		// has reset them through initView.
		i1 = spinner_dys_low.getSelectedItemPosition();
		i2 = spinner_sys_low.getSelectedItemPosition();
		i3 = spinner_hr_low.getSelectedItemPosition();
		i4 = spinner_br_low.getSelectedItemPosition();
		i5 = spinner_dys_higher.getSelectedItemPosition();
		i6 = spinner_sys_higher.getSelectedItemPosition();
		i7 = spinner_hr_higher.getSelectedItemPosition();
		i8 = spinner_br_higher.getSelectedItemPosition();

		low_dys = getResources().getStringArray(R.array.dyslower)[i1];
		low_sys = getResources().getStringArray(R.array.syslower)[i2];
		low_hr = getResources().getStringArray(R.array.hrlower)[i3];
		low_br = getResources().getStringArray(R.array.brlower)[i4];

		high_dys = getResources().getStringArray(R.array.dyshigher)[i5];
		high_sys = getResources().getStringArray(R.array.syshigher)[i6];
		high_hr = getResources().getStringArray(R.array.hrhigher)[i7];
		high_br = getResources().getStringArray(R.array.brhigher)[i8];
		// With no recipient chosen, a warning toast is shown and nothing is saved.
		if (!notifyCare && !sosFunction && !myFollwerOnwecare) {
			UIToastUtil.setToast(getActivity(), getResources()
					.getString(R.string.guardian_notify_range4));
			variation = false;
		} else {

			Log.d("sqs", "low_dys" + low_dys);
			Log.d("sqs", "high_dys" + high_dys);
			Log.d("sqs", "low_sys" + low_sys);
			Log.d("sqs", "high_sys" + high_sys);
			Log.d("sqs", "low_hr" + low_hr);
			// Integer.valueOf parses every array entry here, so a non-numeric entry throws
			// NumberFormatException, which nothing catches. The comparison unboxes, so it compares
			// numbers, not references.
			if (Integer.valueOf(low_dys) < Integer.valueOf(high_dys)
					&& Integer.valueOf(low_sys) < Integer.valueOf(high_sys)
					&& Integer.valueOf(low_hr) < Integer.valueOf(high_hr)
					&& Integer.valueOf(low_br) < Integer.valueOf(high_br)) {
				variation = true;
			} else {
				variation = false;
				UIToastUtil.setToast(getActivity(), getResources()
						.getString(R.string.guardian_notify_range1));

			}
		}
		return variation;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_guardian_upgrade:
			// For a non-VIP user the button opens a store page through ACTION_VIEW instead of
			// saving.
			if (vip == 0) {
				Uri uri = Uri.parse("https://shop.example/store");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				// checkData runs first because it refreshes the strings that setJsonObj sends.
				// After it, preferences are written and both requests go out without waiting for
				// each other.
				boolean checkData = checkData();
				if (checkData) {
					getEditTextContentSaveToSP();
					saveThresholdToServer();
					saveFollowerChecked();
				}
			}

			break;
		// The dialog opens only after the follower response arrives, through the handler.
		case R.id.ll_radio_button3:
			getWeCareFollowerData();
			break;
		}
	}

	/**
	 * Sends the guardian array as the "data" parameter with the local user id to
	 * saveWeCareGuardian.do. Its reply is only logged, and onRequestStart shows no progress dialog
	 * for it.
	 */
	private void saveFollowerChecked() {
		JSONArray jo = setFollowerJsonObj();
		Log.d("ZABQQ", ">>>>>" + setFollowerJsonObj());
		Map<String, String> params = NetWorkAccessTools.getParameterMap(
				new String[] { "userID", "data" },
				UserInformationUtils.getUserIDLocal(getActivity()),
				String.valueOf(jo));
		Log.d("sqs", "friendId构建json对象完全:" + jo);
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(
				HttpUtil.getURLWithActionNameWrite("saveWeCareGuardian.do"),
				params, SAVE_FOLLOWERID_TO_SERVER, FragmentGuardians.this);

	}

	/**
	 * TODO: 保存follower选择数据
	 */
	private JSONArray setFollowerJsonObj() {

		// Stays empty when friendId is null (the dialog never returned OK) or frendsinfos is null.
		JSONArray jArray = new JSONArray();
		Log.d("ZABQQ", friendId + "f");
		if (friendId != null) {
			if (frendsinfos != null) {
				Log.d("sqs", "frendsinfos.size():remove之前"
						+ frendsinfos.size());
				List<FollowerInfo.FrendsInfo> frendsinfos2 = new ArrayList<FollowerInfo.FrendsInfo>();
				frendsinfos2 = frendsinfos;
				// Builds one entry for each friend in frendsinfos. isGuardian is 1 when the
				// friend's id is in friendId; otherwise it is 0, written when the inner loop
				// reaches the last friendId. For example, friends 7, 8, 9 with friendId [8] give
				// 7→0, 8→1, 9→0. When friendId is empty the inner loop never runs, so every
				// friend is written with 0 before it.
				for (int j = 0; j < frendsinfos.size(); j++) {
					if (friendId.isEmpty()) {
						try {
							JSONObject jObj = new JSONObject();
							jObj.put("friendId", frendsinfos.get(j).getUserId());
							jObj.put("isGuardian", 0);
							jArray.put(jObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					for (int i = 0; i < friendId.size(); i++) {
						if (frendsinfos.get(j).getUserId() == friendId.get(i)) {
							try {
								JSONObject jObj = new JSONObject();
								jObj.put("friendId", friendId.get(i));
								jObj.put("isGuardian", 1);
								jArray.put(jObj);
							} catch (JSONException e) {

								e.printStackTrace();
							}
							// The break stops at the first match, so a duplicate id in friendId
							// never adds a second entry for the same friend.
							break;
						} else if (i == friendId.size() - 1) {
							try {
								JSONObject jObj = new JSONObject();
								jObj.put("friendId", frendsinfos.get(j)
										.getUserId());
								jObj.put("isGuardian", 0);
								jArray.put(jObj);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
				Log.d("sqs", "frendsinfos.size():remove之后" + frendsinfos2.size());
			}
		} else {
			Log.d("sqs", "friendId构建json对象时为null");
		}
		return jArray;
	}

	/**
	 * TODO: 保存GUARDIAN阈值 到服务器
	 */
	private void saveThresholdToServer() {

		// The object is sent as text under "data". The reply arrives as SAVE_THRESHOLD_TO_SERVER,
		// and with statusCode 1 it leads to the saved toast.
		JSONObject jo = setJsonObj();

		Map<String, String> params = NetWorkAccessTools.getParameterMap(
				new String[] { "userID", "data" },
				UserInformationUtils.getUserIDLocal(getActivity()),
				String.valueOf(jo));
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(
				HttpUtil.getURLWithActionNameWrite("saveGuardian.do"), params,
				SAVE_THRESHOLD_TO_SERVER, FragmentGuardians.this);
	}

	/**
	 * TODO: 将阈值数据放到 json对象中
	 */
	private JSONObject setJsonObj() {
		// Each threshold is written as an int only when its string is non-null and non-empty.
		// Integer.parseInt throws NumberFormatException on other text, and the JSONException catch
		// does not stop it. The three boxes become 1 or 0; for example, only the second box
		// checked gives isToMe 0, isToSOS 1, isToWeCare 0.
		JSONObject jObj = new JSONObject();
		try {

			if (low_dys != null && !("".equals(low_dys))) {
				jObj.put("dyastolicLower", Integer.parseInt(low_dys));
			}
			if (high_dys != null && !("".equals(high_dys))) {
				jObj.put("dyastolicHighter", Integer.parseInt(high_dys));
			}
			if (low_sys != null && !("".equals(low_sys))) {
				jObj.put("systolicLower", Integer.parseInt(low_sys));
			}
			if (high_sys != null && !("".equals(high_sys))) {
				jObj.put("systolicHighter", Integer.parseInt(high_sys));
			}
			if (low_hr != null && !("".equals(low_hr))) {
				jObj.put("heartLower", Integer.parseInt(low_hr));
			}
			if (high_hr != null && !("".equals(high_hr))) {
				jObj.put("heartHighter", Integer.parseInt(high_hr));
			}
			if (low_br != null && !("".equals(low_br))) {
				jObj.put("breathLower", Integer.parseInt(low_br));
			}
			if (high_br != null && !("".equals(high_br))) {
				jObj.put("breathHighter", Integer.parseInt(high_br));
			}

			jObj.put("isToMe", radio_button1.isChecked() ? 1 : 0);
			jObj.put("isToSOS", radio_button2.isChecked() ? 1 : 0);
			jObj.put("isToWeCare", radio_button3.isChecked() ? 1 : 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * TODO: 获取wecare中关注的 follower
	 */
	private void getWeCareFollowerData() {
		// pageNumber is sent as an empty string and pageSize as "20". The reply is handled under
		// WECARE_FOLLOWER_REQUEST, which also shows the progress dialog.
		Map<String, String> params = NetWorkAccessTools.getParameterMap(
				new String[] { "userId", "pageNumber", "pageSize" },
				UserInformationUtils.getUserIDLocal(getActivity()), "",
				String.valueOf(pageSize));
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(
				HttpUtil.getURLWithActionNameRead("friends/findfollowerbycondition.action"),
				params, WECARE_FOLLOWER_REQUEST, FragmentGuardians.this);
	}

	/**
	 * TODO: 把SP文件中存储的值显示到编辑框中
	 */
	private void getSpToEditText() {
		// Every key defaults to "". An empty value is what the checks below treat as the first
		// visit.
		String spLowerValueDys = PrefUtils.getString(getActivity(),
				"GUARDIAN_LOWERVALUE_DYASTOLIC", "");
		String spLowerValueSys = PrefUtils.getString(getActivity(),
				"GUARDIAN_LOWERVALUE_SYSTOLIC", "");
		String spLowerValueHr = PrefUtils.getString(getActivity(),
				"GUARDIAN_LOWERVALUE_HEARTRATE", "");
		String spLowerValuebr = PrefUtils.getString(getActivity(),
				"GUARDIAN_LOWERVALUE_BREATHRATE", "");

		String spHighValueDys = PrefUtils.getString(getActivity(),
				"GUARDIAN_HIGHERVALUE_DYASTOLIC", "");
		String spHighValueSys = PrefUtils.getString(getActivity(),
				"GUARDIAN_HIGHERVALUE_SYSTOLIC", "");
		String spHighValueHr = PrefUtils.getString(getActivity(),
				"GUARDIAN_HIGHERVALUE_HEARTRATE", "");
		String spHighValuebr = PrefUtils.getString(getActivity(),
				"GUARDIAN_HIGHERVALUE_BREATHRATE", "");

		low_dys = spLowerValueDys;
		low_sys = spLowerValueSys;
		low_hr = spLowerValueHr;
		low_br = spLowerValuebr;

		high_dys = spHighValueDys;
		high_sys = spHighValueSys;
		high_hr = spHighValueHr;
		high_br = spHighValuebr;

		// Only "0" or "1" change a box; any other stored text leaves the box as it was.
		String str = PrefUtils.getString(getActivity(),
				"GUARDIAN_NOTIFYONME", "0");
		if ("0".equals(str)) {
			radio_button1.setChecked(false);
		} else if ("1".equals(str)) {
			radio_button1.setChecked(true);
		}
		String strOne = PrefUtils.getString(getActivity(),
				"GUARDIAN_SOS_FUNCTION", "0");
		if ("0".equals(strOne)) {
			radio_button2.setChecked(false);
		} else if ("1".equals(strOne)) {
			radio_button2.setChecked(true);
		}
		String strTwo = PrefUtils.getString(getActivity(),
				"GUARDIAN_TOMYFOLLOWERONWECARE", "0");
		if ("0".equals(strTwo)) {
			radio_button3.setChecked(false);
		} else if ("1".equals(strTwo)) {
			radio_button3.setChecked(true);
		}
		// 判断是否为第一次进入guardian,当从sp文件中读取的值为""时是第一次进入,预设spinner的值
		if ("".equals(spLowerValueDys)) {
			spinner_dys_low.setSelection(5, true);
			PrefUtils.setString(getActivity(),
					"GUARDIAN_LOWERVALUE_DYASTOLIC", getResources()
							.getStringArray(R.array.dyslower)[5]);
			radio_button1.setChecked(true);
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "1");
		} else {
			// checkPosition finds the stored text in the array, or falls back to position 0.
			spinner_dys_low.setSelection(
					checkPosition(R.array.dyslower, spLowerValueDys));
		}
		if ("".equals(spLowerValueSys)) {
			spinner_sys_low.setSelection(2, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC",
					getResources().getStringArray(R.array.syslower)[2]);
		} else {
			spinner_sys_low.setSelection(
					checkPosition(R.array.syslower, spLowerValueSys));
		}
		if ("".equals(spLowerValueHr)) {
			spinner_hr_low.setSelection(0, true);
			PrefUtils.setString(getActivity(),
					"GUARDIAN_LOWERVALUE_HEARTRATE", getResources()
							.getStringArray(R.array.hrlower)[0]);
		} else {
			spinner_hr_low.setSelection(
					checkPosition(R.array.hrlower, spLowerValueHr));
		}
		if ("".equals(spLowerValuebr)) {
			spinner_br_low.setSelection(1, true);
			PrefUtils.setString(getActivity(),
					"GUARDIAN_LOWERVALUE_BREATHRATE", getResources()
							.getStringArray(R.array.brlower)[1]);
		} else {
			spinner_br_low.setSelection(
					checkPosition(R.array.brlower, spLowerValuebr));
		}
		if ("".equals(spHighValueDys)) {
			spinner_dys_higher.setSelection(4, true);
			PrefUtils.setString(getActivity(),
					"GUARDIAN_HIGHERVALUE_DYASTOLIC", getResources()
							.getStringArray(R.array.dyshigher)[4]);
		} else {
			spinner_dys_higher.setSelection(
					checkPosition(R.array.dyshigher, spHighValueDys));
		}
		if ("".equals(spHighValueSys)) {
			spinner_sys_higher.setSelection(8, true);
			PrefUtils.setString(getActivity(),
					"GUARDIAN_HIGHERVALUE_SYSTOLIC", getResources()
							.getStringArray(R.array.syshigher)[8]);
		} else {
			spinner_sys_higher.setSelection(
					checkPosition(R.array.syshigher, spHighValueSys));
		}
		if ("".equals(spHighValueHr)) {
			// Position 39 requires hrhigher to have at least 40 entries; otherwise the array read
			// throws ArrayIndexOutOfBoundsException.
			spinner_hr_higher.setSelection(39, true);
			PrefUtils.setString(getActivity(),
					"GUARDIAN_HIGHERVALUE_HEARTRATE", getResources()
							.getStringArray(R.array.hrhigher)[39]);
		} else {
			spinner_hr_higher.setSelection(
					checkPosition(R.array.hrhigher, spHighValueHr));
		}
		if ("".equals(spHighValuebr)) {
			spinner_br_higher.setSelection(2, true);
			PrefUtils.setString(getActivity(),
					"GUARDIAN_HIGHERVALUE_BREATHRATE", getResources()
							.getStringArray(R.array.brhigher)[2]);
		} else {
			spinner_br_higher.setSelection(
					checkPosition(R.array.brhigher, spHighValuebr));
		}
	}

	/**
	 * TODO: 把从sp文件中读到的最新值，定位spinnner存储的position
	 * 
	 * @param rId
	 *            spinner里对应的string数组
	 * @param dataFromSp
	 *            sp中存的最新值
	 * @return 找不到时返回0
	 */
	private int checkPosition(int rId, String dataFromSp) {
		// Linear search for the first exact string match. For example, a stored value equal to
		// temp[3] gives 3; a value no longer in the array gives 0. dataFromSp must not be null,
		// and the callers pass only non-empty strings.
		String[] temp = getResources().getStringArray(rId);
		for (int i = 0; i < temp.length; i++) {
			if (dataFromSp.equals(temp[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Stores the array entry at each spinner's current position under the same GUARDIAN_* keys
	 * that getSpToEditText reads, plus "1" or "0" for each box, so the next visit restores exactly
	 * this state.
	 */
	private void getEditTextContentSaveToSP() {
		int j1 = 0, j2 = 0, j3 = 0, j4 = 0, j5 = 0, j6 = 0, j7 = 0, j8 = 0;
		j1 = spinner_dys_low.getSelectedItemPosition();
		j2 = spinner_sys_low.getSelectedItemPosition();
		j3 = spinner_hr_low.getSelectedItemPosition();
		j4 = spinner_br_low.getSelectedItemPosition();
		j5 = spinner_dys_higher.getSelectedItemPosition();
		j6 = spinner_sys_higher.getSelectedItemPosition();
		j7 = spinner_hr_higher.getSelectedItemPosition();
		j8 = spinner_br_higher.getSelectedItemPosition();
		Log.d("sqs", "lowerValueInt2存sp" + j2);

		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_DYASTOLIC",
				getResources().getStringArray(R.array.dyslower)[j1]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC",
				getResources().getStringArray(R.array.syslower)[j2]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE",
				getResources().getStringArray(R.array.hrlower)[j3]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE",
				getResources().getStringArray(R.array.brlower)[j4]);

		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_DYASTOLIC",
				getResources().getStringArray(R.array.dyshigher)[j5]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC",
				getResources().getStringArray(R.array.syshigher)[j6]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE",
				getResources().getStringArray(R.array.hrhigher)[j7]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE",
				getResources().getStringArray(R.array.brhigher)[j8]);
		if (radio_button1.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "1");
		} else if (!radio_button1.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "0");
		}
		if (radio_button2.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_SOS_FUNCTION", "1");
		} else if (!radio_button2.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_SOS_FUNCTION", "0");
		}
		if (radio_button3.isChecked()) {
			PrefUtils.setString(getActivity(),
					"GUARDIAN_TOMYFOLLOWERONWECARE", "1");
		} else if (!radio_button3.isChecked()) {
			PrefUtils.setString(getActivity(),
					"GUARDIAN_TOMYFOLLOWERONWECARE", "0");
		}
	}

	/**
	 * Shows the progress dialog only for the follower fetch and the threshold save; the
	 * follower-id save is only logged.
	 */
	@Override
	public void onRequestStart(int requestCode) {
		switch (requestCode) {

		case WECARE_FOLLOWER_REQUEST:
			setProgressWait();
			Log.d("sqs", "开始请求wecarefollower数据");
			break;
		case SAVE_THRESHOLD_TO_SERVER:
			setProgressWait();
			Log.d("sqs", "开始请求保存外部阈值数据");
			break;
		case SAVE_FOLLOWERID_TO_SERVER:
			Log.d("sqs", "开始请求保存FOLLOWERID数据");
			break;
		}
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {

	}

	/**
	 * For the follower fetch with statusCode 1, the response is parsed and friends whose appstatus
	 * is not "1" are dropped. The name and id lists are rebuilt and WECAREFROMSERVER is posted. A
	 * threshold save with statusCode 1 posts the toast message. Any other status code does
	 * nothing.
	 */
	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		switch (requestCode) {

		case WECARE_FOLLOWER_REQUEST:
			if (t != null) {

				String feedbackContent = t.toString();
				Log.d("sqs", "WECARE_FOLLOWER_REQUEST:" + feedbackContent);
				try {
					// The text is parsed again into a new object. getInt throws JSONException when
					// statusCode is missing, and the catch below absorbs it.
					JSONObject json = new JSONObject(feedbackContent);
					int stateCode = json.getInt("statusCode");
					switch (stateCode) {
					case 1:
						String json1 = feedbackContent;
						followerInfo = JsonUtil.parseOneDay(json1,
								FollowerInfo.class);

						frendsinfos = followerInfo.getInfo();
						// Removing at i and then decreasing i checks the element that shifted into
						// slot i. For example, statuses "0", "0", "1" remove the first two and
						// keep the third.
						for (int i = 0; i < frendsinfos.size(); i++) {
							if (!"1".equals(frendsinfos.get(i).getAppstatus())) {

								frendsinfos.remove(i);
								i--;
							}
						}

						if (frendsinfos != null) {
							userNameList.clear();
							userIdList.clear();
							for (int i = 0; i < frendsinfos.size(); i++) {
								// 获得userId
								String userName = frendsinfos.get(i).getName();
								// The id is cast to int to fit the Integer list that goes into the
								// dialog bundle.
								int userId = (int) frendsinfos.get(i)
										.getUserId();
								if (userName != null) {
									userNameList.add(userName);
								} else {
									userNameList.add(userId + "");
								}
								userIdList.add(userId);
							}

							handler.sendEmptyMessage(WECAREFROMSERVER);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case SAVE_THRESHOLD_TO_SERVER:
			Log.d("sqs", "保存外部阈值数据成功！" + t.toString());
			try {
				JSONObject json = new JSONObject(t.toString());
				int stateCode = json.getInt("statusCode");
				switch (stateCode) {
				case 1:
					handler.sendEmptyMessage(SAVE_THRESHOLD_TO_SERVER_SUCCESS);
					break;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case SAVE_FOLLOWERID_TO_SERVER:
			Log.d("sqs", "保存followerchecked数据成功！" + t.toString());
			break;
		}

	}

	/**
	 * A failure is only logged with its request code; no message reaches the user.
	 */
	@Override
	public void onRequestFail(int requestCode) {
		Log.d("sqs", "网络请求失败...onRequestFail:错误码 " + requestCode);
	}

	/**
	 * There is no request code here, so whichever request finishes first dismisses the current
	 * dialog, even if another request is still running.
	 */
	@Override
	public void onRequestFinish() {
		if (m_pDialog != null) {
			Log.d("sqs", "取消进度条");
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}

	/**
	 * Refreshes the bottom buttons, then runs initView again on the stored view. showVip is not
	 * called again, so the VIP state from onCreateView stays in force.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			activity.updateBottomButtons(FragmentGuardians.this);
		}
		initView(view);
	}

	/**
	 * Any earlier dialog is dismissed first, so only the newest one is kept in m_pDialog.
	 * Cancelable means the user can close it with back.
	 */
	private void setProgressWait() {
		if (m_pDialog != null) {
			m_pDialog.dismiss();
		}
		m_pDialog = new ProgressDialog(getActivity());
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		m_pDialog.setMessage(getResources().getString(
				R.string.text_text_dialog_registration));
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		Log.d("sqs", "开始创建进度条");
		m_pDialog.show();

	}

	/**
	 * Handles the follower dialog result. On RESULT_OK it rebuilds friendId from CHECKED_FRIEND_ID
	 * and sets the third box from CHECKEDFOLLOWER. Other request or result codes change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case DIALOG_FRAGMENT:
			if (resultCode == getActivity().RESULT_OK) {

				// friendId is replaced on every OK result. If CHECKED_FRIEND_ID is absent the list
				// stays empty, and setFollowerJsonObj then marks every friend 0.
				friendId = new ArrayList<Integer>();
				Log.d("sqs", "RESULT_OK");
				// A missing CHECKEDFOLLOWER extra reads as 0, which unchecks the third box.
				int checkedFollower = intent.getIntExtra("CHECKEDFOLLOWER", 0);
				if (radio_button3 != null) {
					if (checkedFollower != 0) {
						radio_button3.setChecked(true);

					} else if (checkedFollower == 0) {
						radio_button3.setChecked(false);
					}
				} else {
					Log.d("sqs", "RESULT_OK控件为null");
				}
				Bundle extras2 = intent.getExtras();
				int[] checkedFriendIds = extras2.getIntArray("CHECKED_FRIEND_ID");
				if (checkedFriendIds != null) {
					for (int i = 0; i < checkedFriendIds.length; i++) {
						friendId.add(checkedFriendIds[i]);
					}
					Log.d("ZABQQ", "friendId" + friendId);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the spinner's view id to its field, indexing the same array that checkData and
	 * getEditTextContentSaveToSP use for that spinner.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.spinner_dys_low:
			low_dys = getResources().getStringArray(R.array.dyslower)[position];
			break;
		case R.id.spinner_sys_low:
			low_sys = getResources().getStringArray(R.array.syslower)[position];
			break;
		case R.id.spinner_hr_low:
			low_hr = getResources().getStringArray(R.array.hrlower)[position];
			break;
		case R.id.spinner_br_low:
			low_br = getResources().getStringArray(R.array.brlower)[position];
			break;
		case R.id.spinner_dys_higher:
			high_dys = getResources().getStringArray(R.array.dyshigher)[position];
			break;
		case R.id.spinner_sys_higher:
			high_sys = getResources().getStringArray(R.array.syshigher)[position];
			break;
		case R.id.spinner_hr_higher:
			high_hr = getResources().getStringArray(R.array.hrhigher)[position];
			break;
		case R.id.spinner_br_higher:
			high_br = getResources().getStringArray(R.array.brhigher)[position];
			break;
		}
	}

	/**
	 * Nothing changes, so each field keeps its last value.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
