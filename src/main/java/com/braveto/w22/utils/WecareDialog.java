/*
 * Shows a dialog where the user accepts, refuses or postpones a follow request from the user given
 * by id and name. Check boxes pick which health metrics are shared, and accept stays disabled
 * until at least one is checked. Accept posts the picks as 0/1 flags with appstatus 1 to the
 * friends status endpoint, and refuse posts appstatus 2. Later sends no request. All three buttons
 * call SpUtil.removeAllSp and dismiss, and accept also broadcasts a local refresh intent. Requests
 * go out only when the network check passes; otherwise a toast is shown.
 */
package com.braveto.w22.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Only onCreateDialog builds the views, so every listener and all the care flags belong to the one
 * Dialog instance it returns.
 */
public class WecareDialog extends DialogFragment {
	private long id;
	private String name;
	/**
	 * Each care flag is 0 or 1, set by its check box listener and sent as a string parameter when
	 * the request is accepted.
	 */
	private int careHR= 0;
	private int careBR = 0;
	private int careBP = 0;
	private int careSteps = 0;
	private int careMF = 0;
	private int careSQ = 0;
	private int careECG = 0;
	/**
	 * Works as a counter: each checked box adds one element and each unchecked box removes one, so
	 * the size is the number of checked boxes and the stored values do not matter.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	/**
	 * Set in onCreateDialog and used only by the accept handler to send the refresh broadcast.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * The no-argument constructor is what the framework uses when it recreates the fragment; id
	 * and name then come back from the saved instance state.
	 */
	public WecareDialog() {

	}

	/**
	 * Used when the dialog is first shown; after recreation these values come from
	 * onSaveInstanceState instead.
	 */
	public WecareDialog(long id, String name) {

		this.id = id;
		this.name = name;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreateDialog.
		outState.putLong("id", id);
		outState.putString("name", name);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The bundle is null on first creation, so the constructor values are kept then.
		if (savedInstanceState != null) {
			id = savedInstanceState.getLong("id");
			name = savedInstanceState.getString("name");
		}
		// Takes the application context, so the manager does not depend on the activity that hosts
		// the dialog.
		localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.mApplication);
		Log.i("cq", "dialog id"+id);
		name=MyUtil.unicodeToUtf8(name);
		final Dialog dialog = new Dialog(getActivity());
		// requestFeature has to run before setContentView, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_wecaer_adduser);
		// A touch outside the dialog does not close it, so one of the three buttons normally ends
		// it.
		dialog.setCanceledOnTouchOutside(false);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_add_user_name);
		// The literal text "null" counts as no name, as do null and empty. The equals calls are
		// written so that a null name is safe to test.
		if("null".equals(name)||name==null||"".equals(name)){
			tv.setText(getString(R.string.no_name) + getString(R.string.wecare_add_dialog));
		}else
		tv.setText(name + getString(R.string.wecare_add_dialog));

		CheckBox cbHeratR = (CheckBox) dialog
				.findViewById(R.id.cb_herat_rate);
		CheckBox cbSteps = (CheckBox) dialog.findViewById(R.id.cb_steps);
		CheckBox cbBP = (CheckBox) dialog.findViewById(R.id.cb_blood_pressure);
		CheckBox cbBR = (CheckBox) dialog.findViewById(R.id.cb_breath_rate);
		CheckBox cbECG=(CheckBox) dialog.findViewById(R.id.cb_ecg);
		CheckBox cbMF = (CheckBox) dialog.findViewById(R.id.cb_mood_fatigue);
		CheckBox cbSQ = (CheckBox) dialog.findViewById(R.id.cb_sleep_quality);
		
		final TextView accept = (TextView) dialog.findViewById(R.id.tv_accept);

		// No box is checked yet, so accept starts disabled and shows the refuse background.
		accept.setEnabled(false);
		accept.setBackgroundResource(R.drawable.wecare_refuse);
		// The blood pressure box is shown and given a listener only when the "bp_plugin"
		// preference is true. Otherwise careBP stays 0 in the accept request.
		if(!PrefUtils2Plugin.getBoolean(getActivity(),
				"bp_plugin", false))
		{
			cbBP.setVisibility(View.GONE);
		}
		else
		{
			cbBP.setVisibility(View.VISIBLE);
			cbBP.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CheckBox cBox = (CheckBox) buttonView;
					// Example: checking blood pressure and heart rate makes the list size 2.
					// Unchecking heart rate leaves 1, so accept stays enabled. Unchecking blood
					// pressure as well leaves 0, which disables accept.
					if (isChecked) {
						careBP = 1;
						list.add(1);
						accept.setEnabled(true);
						accept.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wecare_accept));

					} else {
						careBP = 0;
						list.remove(0);

						if (list == null || list.size() == 0) {
							accept.setEnabled(false);
							accept.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.wecare_refuse));
						}
					}
				}
			});
		}
		// The ECG box follows the same pattern, gated by GlobalData.ENABLE_ECG instead of a
		// preference.
		if(!GlobalData.ENABLE_ECG)
		{
			cbECG.setVisibility(View.GONE);
		}
		else
		{
			cbECG.setVisibility(View.VISIBLE);
			cbECG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CheckBox cBox = (CheckBox) buttonView;
					if (isChecked) {
						careECG = 1;
						list.add(1);
						accept.setEnabled(true);
						accept.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wecare_accept));

					} else {
						careECG = 0;
						list.remove(0);

						if (list == null || list.size() == 0) {
							accept.setEnabled(false);
							accept.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.wecare_refuse));
						}
					}
				}
			});
		}
		
		// The remaining five boxes are always visible and share the same enable/disable logic
		// through the shared list.
		cbHeratR.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox cBox = (CheckBox) buttonView;
				if (isChecked) {
					careHR = 1;
					list.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));

				} else {
					list.remove(0);
					careHR = 0;
					if (list == null || list.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wecare_refuse));
					}
				}
			}
		});

		cbSteps.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox cBox = (CheckBox) buttonView;
				if (isChecked) {
					careSteps = 1;
					list.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					careSteps = 0;
					list.remove(0);
					if (list == null || list.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wecare_refuse));
					}
				}
			}
		});

		cbBR.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox cBox = (CheckBox) buttonView;
				if (isChecked) {
					careBR = 1;
					list.add(1);
					accept.setEnabled(true);

					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					careBR = 0;
					list.remove(0);
					if (list == null || list.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wecare_refuse));
					}
				}
			}
		});

		cbMF.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox cBox = (CheckBox) buttonView;
				if (isChecked) {
					careMF = 1;
					list.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					careMF = 0;
					list.remove(0);
					if (list == null || list.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wecare_refuse));
					}
				}
			}
		});
		
		cbSQ.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				CheckBox cBox = (CheckBox) buttonView;
				if (isChecked) {
					careSQ = 1;
					list.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					careSQ = 0;
					list.remove(0);
					if (list == null || list.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wecare_refuse));
					}
				}
			}
		});
		dialog.findViewById(R.id.tv_later).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Postpones the decision: nothing is sent, but the stored SpUtil values
						// are still cleared.
						SpUtil.removeAllSp(getActivity());
						dismiss();

					}
				});
		dialog.findViewById(R.id.tv_refuse).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String result=null;
						// Refuse sends the id passed to the constructor, while accept reads its id
						// from SpUtil.
						if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
							// 获取url
							StringBuilder uri = new StringBuilder();
							// getUriWrite receives the endpoint path and an empty builder, and the
							// builder it returns becomes the request URL.
							uri = HttpUrlRequest.getInstance().getUriWrite("friends/updatefriendsrequestappstatus.action", uri);
							// 下面是参数
							BasicNameValuePair id_ = new BasicNameValuePair("id",
									id + "");
							BasicNameValuePair appstatus_ = new BasicNameValuePair(
									"appstatus", "2");
							// The user id comes from PrefUtils under "User_Info_UserId" and is an
							// empty string when that key is absent.
							String valueStr_Email = PrefUtils
									.getString(getActivity(),
											"User_Info_UserId", "");
							BasicNameValuePair userId = new BasicNameValuePair(
									"userId", valueStr_Email);

							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(id_);
							params.add(appstatus_);
							params.add(userId);
							// The response is only logged; the dialog closes whatever it contains.
							result = HttpNetworkAccess.getPostRequest(getActivity(),
									uri.toString(), params);
						} else {
							// When offline, the toast is shown and the dialog still clears its
							// stored values and closes, so nothing is queued for a later retry.
							UIToastUtil.setToast(getActivity(),getActivity().getResources().getString(R.string.text_toast_loginnocnn));
						}
						Log.i("cqrefuse", "result=------------->" + result);
						SpUtil.removeAllSp(getActivity());
						dismiss();
						
					}
				});
		dialog.findViewById(R.id.tv_accept).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String result=null;
						if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
							// 获取url
							StringBuilder uri = new StringBuilder();
							uri = HttpUrlRequest.getInstance().getUriWrite("friends/updatefriendsrequestappstatus.action", uri);
							// 下面是参数
							Log.d("ZAB", SpUtil.getLong(getActivity(), "idid",0)+"Dialog");
							Log.d("ZAB", "数据"+MainActivity.flage);
							Log.d("ZAB", "num"+MainActivity.num);
							Long long1 = null;
							// Example: with "idid" stored as 40, MainActivity.num as 3 and
							// MainActivity.flage true, the id sent is "43". With flage false it is
							// "40". A missing "idid" counts as 0.
							if(MainActivity.flage){
								long1 = SpUtil.getLong(getActivity(), "idid", 0)+MainActivity.num;
							}else{
								long1 = SpUtil.getLong(getActivity(), "idid", 0);
							}
							Log.d("ZAB", "long1数据"+long1);
							BasicNameValuePair id_ = new BasicNameValuePair("id",
									long1 + "");
							BasicNameValuePair appstatus_ = new BasicNameValuePair(
									"appstatus", "1");
							String valueStr_Email = PrefUtils
									.getString(getActivity(),
											"User_Info_UserId", "");
							BasicNameValuePair userId = new BasicNameValuePair(
									"userId", valueStr_Email);
							
							// The single mood and fatigue box drives both careFatigue and
							// careMood, so both parameters always carry the same value.
							BasicNameValuePair carebp_ = new BasicNameValuePair(
									"careBloodPressure", careBP + "");
							BasicNameValuePair carebr_ = new BasicNameValuePair(
									"careBreathRate", careBR + "");
							
							BasicNameValuePair careecg_=new BasicNameValuePair("careEcg", careECG+"");
							BasicNameValuePair carefatigue_ = new BasicNameValuePair(
									"careFatigue", careMF + "");
							BasicNameValuePair carehr_ = new BasicNameValuePair(
									"careHeartRate", careHR + "");
							BasicNameValuePair caresteps_ = new BasicNameValuePair(
									"careSteps", careSteps + "");
							BasicNameValuePair caremood_ = new BasicNameValuePair(
									"careMood", careMF + "");
							BasicNameValuePair caresleepquality_ = new BasicNameValuePair(
									"careSleepQuality", careSQ + "");
							// The parameter order here sets the order in the posted body; each
							// flag is "0" or "1".
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(id_);
							params.add(appstatus_);
							params.add(userId);
							params.add(caresleepquality_);
							params.add(carebp_);
							params.add(carebr_);
							params.add(careecg_);
							params.add(carefatigue_);
							params.add(carehr_);
							params.add(caremood_);
							params.add(caresteps_);
							
							result = HttpNetworkAccess.getPostRequest(getActivity(),
									uri.toString(), params);
							// Resets the shared MainActivity offset only after a post, so the next
							// accept uses the stored id alone. The offline path leaves flage and
							// num unchanged.
							MainActivity.flage=false;
							MainActivity.num=(long) 0;
						} else {
							UIToastUtil.setToast(getActivity(),getActivity().getResources().getString(R.string.text_toast_loginnocnn));
						}
						Log.i("cqrefuse", "result=------------->" + result);
						// Dismissing before the cleanup is safe because the handler still runs to
						// its end. The broadcast below is sent on both the online and offline
						// paths.
						dismiss();
						SpUtil.removeAllSp(getActivity());
						// Ask the follower list to refresh
						Intent i = new Intent();
						// This action string must match the one a receiver registers with the
						// local broadcast manager, or the follower list is not refreshed.
						i.setAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH_FOLLOWER");
						localBroadcastManager.sendBroadcast(i);
					}
				});

		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stored values are also cleared when the fragment is destroyed, so closing the dialog any
		// other way clears them too; a configuration change keeps them for the recreated dialog.
		if (!getActivity().isChangingConfigurations()) {
			SpUtil.removeAllSp(getActivity());
		}
	}
	private DataSources dataSource;
	/**
	 * The setter only stores the reference; nothing else in this class reads dataSource.
	 */
	public void setDataSource(DataSources dataSource) {
		this.dataSource = dataSource;
	}
	/**
	 * A host implements this to supply a long through getNum and a boolean through getData.
	 */
	public interface DataSources {
		long getNum();
		boolean getData();
	}
}
