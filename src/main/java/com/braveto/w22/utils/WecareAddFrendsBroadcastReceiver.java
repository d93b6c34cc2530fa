/*
 * Receives a broadcast carrying a requester's name and id and shows a dialog in which the user
 * picks which health readings to share, then accepts, refuses or postpones the request. onReceive
 * copies the intent extras into a new AddDialogFragment through setNameId and shows it with the
 * FragmentManager given at construction. Inside the dialog, checkboxes set 0/1 care flags and keep
 * a list whose size counts the checked boxes, and the accept button stays disabled while that
 * count is zero. Accept and refuse each post to the same friends action with appstatus 1 or 2,
 * then log the result and dismiss.
 */
package com.braveto.w22.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Each received broadcast builds and shows one dialog. The receiver keeps no state beyond the
 * extras from the last intent it read.
 */
public class WecareAddFrendsBroadcastReceiver extends BroadcastReceiver {
	private String name;
	private long id;
	private FragmentManager manager;

	/**
	 * The manager must stay usable for as long as this receiver is registered, since every
	 * onReceive shows a dialog through it.
	 */
	public WecareAddFrendsBroadcastReceiver(FragmentManager fragment) {
		manager = fragment;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		name = intent.getStringExtra("name");
		// A missing id extra falls back to 1 rather than 0, so a broadcast without an id still
		// yields a dialog whose accept and refuse calls send id 1.
		id = intent.getLongExtra("id", 1);
		AddDialogFragment addDialogFragment = new AddDialogFragment();
		addDialogFragment.setNameId(name, id);
		// An empty tag is used, so each broadcast adds another dialog; nothing here looks up or
		// replaces an earlier one.
		addDialogFragment.show(manager, "");
	}

	/**
	 * setNameId must be called before show(). The name and id are kept in fields of this
	 * fragment and carried across recreation in its saved instance state.
	 */
	public static class AddDialogFragment extends DialogFragment {

		private String name;
		private long id;

		/**
		 * Package-private setter that onReceive calls just before show(); onCreateDialog reads
		 * these fields to label the dialog and to build both requests.
		 */
		void setNameId(String name, long id) {
			this.name = name;
			this.id = id;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("name", name);
			outState.putLong("id", id);
		}

		/**
		 * Each care flag is either 0 or 1 and is sent as text in the accept request. careMF feeds
		 * both the careFatigue and careMood parameters.
		 */
		private int careBP = 0;
		private int careBR = 0;
		private int careECG = 0;
		private int careHR = 0;
		private int careMF = 0;
		private int careSteps = 0;
		private int careSQ = 0;

		/**
		 * Used only as a counter: every check adds an entry and every uncheck removes one, so the
		 * list size equals the number of checked boxes. Its stored values are never read.
		 */
		private List<Integer> selectedCares = new ArrayList<Integer>();

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// On recreation the saved bundle supplies name and id, because a fragment rebuilt by
			// the system has not had setNameId called and holds the defaults null and 0.
			if (savedInstanceState != null) {
				name = savedInstanceState.getString("name");
				id = savedInstanceState.getLong("id");
			}
			Dialog dialog = new Dialog(getActivity());
			// requestFeature has to run before setContentView, since the window refuses feature
			// requests once content has been added.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_wecaer_adduser);
			final TextView tv_name = (TextView) dialog
					.findViewById(R.id.tv_add_user_name);
			// The label is the requester name followed by a localized suffix; a null name is
			// printed as the text "null" by string concatenation.
			tv_name.setText(name + getString(R.string.wecare_add_dialog));
			CheckBox cb_herat_rate = (CheckBox) dialog
					.findViewById(R.id.cb_herat_rate);
			CheckBox cb_steps = (CheckBox) dialog.findViewById(R.id.cb_steps);
			CheckBox cb_blood_pressure = (CheckBox) dialog
					.findViewById(R.id.cb_blood_pressure);

			CheckBox cb_breath_rate = (CheckBox) dialog
					.findViewById(R.id.cb_breath_rate);
			CheckBox cb_ecg = (CheckBox) dialog.findViewById(R.id.cb_ecg);
			CheckBox cb_mood_fatigue = (CheckBox) dialog
					.findViewById(R.id.cb_mood_fatigue);
			CheckBox cb_sleep_quality = (CheckBox) dialog
					.findViewById(R.id.cb_sleep_quality);
			final TextView accept = (TextView) dialog.findViewById(R.id.tv_accept);
			// Accept starts disabled, with the refuse-style background, until at least one box is
			// checked.
			accept.setEnabled(false);
			accept.setBackgroundResource(R.drawable.wecare_refuse);
			// The blood-pressure box is shown and wired only when the bp_plugin preference is
			// true. When it is hidden it gets no listener, so careBP stays 0 and is sent as "0".
			if (!PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin", false)) {
				cb_blood_pressure.setVisibility(View.GONE);
			} else {
				cb_blood_pressure.setVisibility(View.VISIBLE);
				cb_blood_pressure
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								CheckBox cb = (CheckBox) buttonView;
								if (isChecked) {
									careBP = 1;
									selectedCares.add(1);
									accept.setEnabled(true);
									accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
								} else {
									careBP = 0;
									// The argument is an int, so this calls the index overload and
									// drops the first entry whatever its value. That keeps the
									// size equal to the count of checked boxes.
									selectedCares.remove(0);
									if (selectedCares == null || selectedCares.size() == 0) {
										accept.setEnabled(false);
										accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
									}
								}
							}
						});
			}
			// ECG follows the same pattern as blood pressure, but it is gated by
			// GlobalData.ENABLE_ECG instead of a preference.
			if (!GlobalData.ENABLE_ECG) {
				cb_ecg.setVisibility(View.GONE);
			} else {
				cb_ecg.setVisibility(View.VISIBLE);
				cb_ecg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CheckBox cb = (CheckBox) buttonView;
						if (isChecked) {
							careECG = 1;
							selectedCares.add(1);
							accept.setEnabled(true);
							accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
						} else {
							careECG = 0;
							selectedCares.remove(0);
							if (selectedCares == null || selectedCares.size() == 0) {
								accept.setEnabled(false);
								accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
							}
						}
					}
				});
			}
			// Heart rate, steps, breath rate, mood/fatigue and sleep quality are always visible
			// and always wired. Each of their listeners repeats the same add/remove and
			// enable/disable steps with its own flag.
			cb_herat_rate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CheckBox cb = (CheckBox) buttonView;
					// Example: checking heart rate and then steps makes the list size 2.
					// Unchecking steps drops it to 1 and accept stays enabled. Unchecking heart
					// rate brings it to 0, which disables accept and restores the refuse
					// background.
					if (isChecked) {
						careHR = 1;
						selectedCares.add(1);
						accept.setEnabled(true);
						accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
					} else {
						selectedCares.remove(0);
						careHR = 0;
						if (selectedCares == null || selectedCares.size() == 0) {
							accept.setEnabled(false);
							accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
						}
					}
				}
			});
			cb_steps.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CheckBox cb = (CheckBox) buttonView;
					if (isChecked) {
						careSteps = 1;
						selectedCares.add(1);
						accept.setEnabled(true);
						accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
					} else {
						careSteps = 0;
						selectedCares.remove(0);
						if (selectedCares == null || selectedCares.size() == 0) {
							accept.setEnabled(false);
							accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
						}
					}

				}
			});
			cb_breath_rate.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					CheckBox cb = (CheckBox) buttonView;
					if (isChecked) {
						careBR = 1;
						selectedCares.add(1);
						accept.setEnabled(true);
						accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
					} else {
						careBR = 0;
						selectedCares.remove(0);
						if (selectedCares == null || selectedCares.size() == 0) {
							accept.setEnabled(false);
							accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
						}
					}
				}
			});
			cb_mood_fatigue
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							CheckBox cb = (CheckBox) buttonView;
							if (isChecked) {
								careMF = 1;
								selectedCares.add(1);
								accept.setEnabled(true);
								accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
							} else {
								careMF = 0;
								selectedCares.remove(0);
								if (selectedCares == null || selectedCares.size() == 0) {
									accept.setEnabled(false);
									accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
								}
							}
						}
					});
			cb_sleep_quality
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							CheckBox cb = (CheckBox) buttonView;
							if (isChecked) {
								careSQ = 1;
								selectedCares.add(1);
								accept.setEnabled(true);
								accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_accept));
							} else {
								careSQ = 0;
								selectedCares.remove(0);
								if (selectedCares == null || selectedCares.size() == 0) {
									accept.setEnabled(false);
									accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
								}
							}
						}
					});

			// Later only dismisses the dialog; no request is sent.
			dialog.findViewById(R.id.tv_later).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
			dialog.findViewById(R.id.tv_refuse).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String result = null;
							// Without a network connection only a toast is shown. result stays
							// null, and the null is logged before the dialog still dismisses.
							if(HttpNetworkAccess.isNetworkAvailableIntime(getActivity())){
							StringBuilder uri = new StringBuilder();
							uri = HttpUrlRequest.getInstance().getUriWrite(
									"friends/updatefriendsrequestappstatus.action", uri);
							// appstatus "2" is the refusal value. The refuse request carries no
							// care flags, only id, status and the stored user id, which is an
							// empty string when the preference is unset.
							NameValuePair params1 = new BasicNameValuePair("id", id + "");
							NameValuePair params2 = new BasicNameValuePair(
									"appstatus", "2");
							String userIdStr = PrefUtils.getString(getActivity(),
									"User_Info_UserId", "");
							NameValuePair params3 = new BasicNameValuePair("userId",
									userIdStr);
							List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
							paramsList.add(params1);
							paramsList.add(params2);
							paramsList.add(params3);
						    // The request is made inside the click handler, and its result is only
						    // logged before the dialog is dismissed.
						    result = HttpNetworkAccess.getPostRequest(getActivity(), uri.toString(),paramsList);
							}else{
								UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.text_toast_loginnocnn));
							}
							Log.i("cqrefuse", "result=------------->" + result);
							dismiss();
						}
					});
			dialog.findViewById(R.id.tv_accept).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String result = null;
							if(HttpNetworkAccess.isNetworkAvailableIntime(getActivity())){
								
							StringBuilder uri = new StringBuilder();
							uri = HttpUrlRequest.getInstance().getUriWrite(
									"friends/updatefriendsrequestappstatus.action", uri);
							// Same action as refuse, but with appstatus "1" plus eight care
							// fields, for eleven parameters in total.
							NameValuePair id_params = new BasicNameValuePair("id", id + "");
							NameValuePair appstatus_params = new BasicNameValuePair(
									"appstatus", "1");
							String userIdStr = PrefUtils.getString(getActivity(),
									"User_Info_UserId", "");
							NameValuePair userId_params = new BasicNameValuePair(
									"userId", userIdStr);
							// Flags for boxes that were hidden, or never checked, are still sent,
							// each as "0".
							NameValuePair careBloodPressure_params = new BasicNameValuePair(
									"careBloodPressure", careBP + "");
							NameValuePair careBreathRate_params = new BasicNameValuePair(
									"careBreathRate", careBR + "");
							// ECG
							NameValuePair careEcg_params = new BasicNameValuePair(
									"careEcg", careECG + "");
							NameValuePair careFatigue_params = new BasicNameValuePair(
									"careFatigue", careMF + "");
							NameValuePair careHeartRate_params = new BasicNameValuePair(
									"careHeartRate", careHR + "");
							// careMood reuses careMF, so the single mood/fatigue box sets both
							// careFatigue and careMood. For example, checking it sends "1" for
							// both parameters.
							NameValuePair careMood_params = new BasicNameValuePair(
									"careMood", careMF + "");
							NameValuePair careSteps_params = new BasicNameValuePair(
									"careSteps", careSteps + "");
							NameValuePair careSleepQuality_params = new BasicNameValuePair(
									"careSleepQuality", careSQ + "");
							List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
							paramsList.add(id_params);
							paramsList.add(appstatus_params);
							paramsList.add(userId_params);
							paramsList.add(careSleepQuality_params);
							paramsList.add(careBloodPressure_params);
							paramsList.add(careBreathRate_params);
							paramsList.add(careEcg_params);
							paramsList.add(careFatigue_params);
							paramsList.add(careHeartRate_params);
							paramsList.add(careMood_params);
							paramsList.add(careSteps_params);
						    result = HttpNetworkAccess.getPostRequest(getActivity(), uri.toString(),paramsList);
							
							}else{
								UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.text_toast_loginnocnn));
							}
							Log.i("cqrefuse", "result=------------->" + result);
							dismiss();
						}
					});
			
			// The dialog is returned with all its listeners attached; DialogFragment then shows it
			// and handles its lifecycle.
			return dialog;
		}
	}
}
