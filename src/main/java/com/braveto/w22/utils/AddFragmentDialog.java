/*
 * Shows a dialog for answering one pending friend request, where the user picks which of seven
 * health categories the friend may follow before accepting. The constructor copies the friend's
 * current category flags from the shared list entry into seven integer fields. onCreateDialog
 * ticks the matching check boxes, then wires listeners that keep those fields and a counter list
 * in step with the boxes. The accept button is enabled only while that counter is non-empty.
 * Refuse and accept each post the request id, a status and the stored user id to the same server
 * action; accept also sends the flags, then writes them into the list entry and refreshes the
 * adapter.
 */
package com.braveto.w22.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.adpter.FollowerAdapter;
import com.braveto.w22.constant.FollowerInfo;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.HttpUrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddFragmentDialog extends DialogFragment {
	private FollowerAdapter adapter;
	/**
	 * Index of this request's entry in frendsinfos; init and the accept handler both read that
	 * entry, so it must be in range whenever the list is non-empty.
	 */
	private int position;
	private String name;
	private long frendsid;
	private List<FollowerInfo.FrendsInfo> frendsinfos;
	/**
	 * Each care flag becomes 0 or 1 once its box is toggled, but init stores whatever integer the
	 * entry's string holds.
	 */
	private int careBP = 0;
	private int careBR = 0;
	private int careECG = 0;
	private int careHR = 0;
	/**
	 * careMF stands for both mood and fatigue: one box sets it, and it is sent and stored under
	 * both keys.
	 */
	private int careMF = 0;
	private int careSteps = 0;
	private int careSQ = 0;

	/**
	 * Works as a counter, not a record of which boxes are ticked: every tick adds a 1 and every
	 * untick removes the first element, so its size equals the number of ticked boxes as long as
	 * each untick follows a tick. Example: defaults tick HR and Steps, giving [1, 1]; unticking HR
	 * leaves [1] and accept stays on; unticking Steps leaves [] and accept turns off.
	 */
	private List<Integer> selectedCares = new ArrayList<Integer>();

	/**
	 * The framework calls this constructor when it recreates the fragment. In that case init()
	 * does not run; name and id come back from the saved instance state, the rest keeps defaults.
	 */
	public AddFragmentDialog() {
		super();
	}

	/**
	 * The fields are set before init runs, because init reads frendsinfos and position.
	 */
	public AddFragmentDialog(int position, String name, long frendsid,
			FollowerAdapter adapter, List<FollowerInfo.FrendsInfo> frendsinfos) {
		super();
		this.position = position;
		this.frendsid = frendsid;
		this.name = name;
		this.adapter = adapter;
		this.frendsinfos = frendsinfos;
		init();
	}

	private void init() {
		// With a null or empty list, all flags stay 0, so every box starts unticked and accept
		// starts disabled.
		if (frendsinfos != null) {
			if (frendsinfos.size() != 0) {
				// Each flag is parsed only when its string is non-null; Integer.valueOf throws
				// NumberFormatException on a string that is not a whole number.
				if (frendsinfos.get(position).getCareBloodPressure() != null) {
					careBP = Integer.valueOf(frendsinfos.get(position)
							.getCareBloodPressure());
				}
				if (frendsinfos.get(position).getCareBreathRate() != null) {
					careBR = Integer.valueOf(frendsinfos.get(position)
							.getCareBreathRate());
				}
				if (frendsinfos.get(position).getCareEcg() != null) {
					careECG = Integer.valueOf(frendsinfos.get(position)
							.getCareEcg());
				}
				if (frendsinfos.get(position).getCareHeartRate() != null) {
					careHR = Integer.valueOf(frendsinfos.get(position)
							.getCareHeartRate());
				}
				// Mood and fatigue share one box, so the flag is read only when both strings
				// exist, and it takes its value from the mood string alone.
				if (frendsinfos.get(position).getCareFatigue() != null
						&& frendsinfos.get(position).getCareMood() != null) {
					careMF = Integer.valueOf(frendsinfos.get(position)
							.getCareMood());
				}
				if (frendsinfos.get(position).getCareSteps() != null) {
					careSteps = Integer.valueOf(frendsinfos.get(position)
							.getCareSteps());
				}
				if (frendsinfos.get(position).getCareSleepQuality() != null) {
					careSQ = Integer.valueOf(frendsinfos.get(position)
							.getCareSleepQuality());
				}
			}
		}

	}

	/**
	 * Pairs box i with flag i, so the array must be at least as long as the list and in the same
	 * order. A flag of 0 unticks its box, 1 ticks and counts it, and any other value leaves the
	 * box as the layout set it, uncounted.
	 */
	private void checkPointDefault(List<CheckBox> checkBoxList,
			int[] defualtCheckInt) {
		for (int i = 0; i < checkBoxList.size(); i++) {
			switch (defualtCheckInt[i]) {
			case 0:
				checkBoxList.get(i).setChecked(false);
				break;
			case 1:
				checkBoxList.get(i).setChecked(true);
				// Counts each box ticked by default, so the accept button can start enabled.
				selectedCares.add(1);
				break;

			default:
				break;
			}

		}

	}

	/**
	 * These keys must match the ones read back in onCreateDialog.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("name", name);
		outState.putLong("frendsid", frendsid);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Restores the two saved values only when the framework recreates the dialog; on first
		// creation the constructor's values stand.
		if (savedInstanceState != null) {
			name = savedInstanceState.getString("name");
			frendsid = savedInstanceState.getLong("frendsid");
		}
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_wecaer_adduser);
		TextView tvName = (TextView) dialog.findViewById(R.id.tv_add_user_name);

		// The friend's name is placed in front of the text from the string resource.
		tvName.setText(name + getString(R.string.wecare_add_dialog));
		final CheckBox cbHR = (CheckBox) dialog
				.findViewById(R.id.cb_herat_rate);
		final CheckBox cbSteps = (CheckBox) dialog.findViewById(R.id.cb_steps);
		final CheckBox cbBP = (CheckBox) dialog
				.findViewById(R.id.cb_blood_pressure);

		final CheckBox cbBR = (CheckBox) dialog
				.findViewById(R.id.cb_breath_rate);

		final CheckBox cbECG = (CheckBox) dialog.findViewById(R.id.cb_ecg);

		final CheckBox cbMF = (CheckBox) dialog
				.findViewById(R.id.cb_mood_fatigue);

		final CheckBox cbSQ = (CheckBox) dialog
				.findViewById(R.id.cb_sleep_quality);
		final TextView accept = (TextView) dialog
				.findViewById(R.id.tv_accept);
		
		
		// Starts with the disabled look; the check made after the defaults are applied decides the
		// real state.
		accept.setEnabled(false);
		accept.setBackgroundResource(R.drawable.wecare_refuse);

		
		// Box order here must match the flag order in the array below.
		List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		checkBoxList.add(cbHR);
		checkBoxList.add(cbSteps);
		checkBoxList.add(cbBP);
		checkBoxList.add(cbBR);
		checkBoxList.add(cbECG);
		checkBoxList.add(cbMF);
		checkBoxList.add(cbSQ);
		int[] checkBoxDefualtArrayInt = { careHR, careSteps, careBP, careBR,
				careECG, careMF, careSQ };
		// Defaults are applied before any listener is attached, so these setChecked calls trigger
		// no listener and each default tick is counted once, here.
		checkPointDefault(checkBoxList, checkBoxDefualtArrayInt);

		// Accept is enabled exactly when at least one box was ticked by default.
		if (selectedCares == null || selectedCares.size() == 0) {
			accept.setEnabled(false);
			accept.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.wecare_refuse));
		} else {
			accept.setEnabled(true);
			accept.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.wecare_accept));
		}

		// 血压设备插件
		if (!PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin", false)) {
			// The blood-pressure box is shown and gets a listener only when the plugin flag is
			// set. When hidden, it keeps any default tick, which stays in the counter and is sent
			// on accept.
			cbBP.setVisibility(View.GONE);
		} else {
			cbBP.setVisibility(View.VISIBLE);
			cbBP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					CheckBox checkBox = (CheckBox) buttonView;
					// Every box listener follows this pattern: a tick sets the flag, adds to the
					// counter and enables accept; an untick clears the flag and removes one
					// counter element, disabling accept when none remain.
					if (isChecked) {
						careBP = 1;
						selectedCares.add(1);
						accept.setEnabled(true);
						accept.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.wecare_accept));
					} else {
						careBP = 0;
						// On a List<Integer>, remove(0) removes by index, so it drops the first
						// element rather than searching for the value 0.
						selectedCares.remove(0);
						if (selectedCares == null || selectedCares.size() == 0) {
							accept.setEnabled(false);
							accept.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.wecare_refuse));
						}
					}
				}
			});
		}
		  Log.d("ZABQQ", 
		  PrefUtils2Plugin.getBoolean(getActivity(), "ecg_plugin", false) + "");
		  
		  // Same rule as the blood-pressure box, keyed on the ecg plugin flag; the line before it
		  // only logs that flag.
		  if (!PrefUtils2Plugin.getBoolean(getActivity(), "ecg_plugin",
		  false)) {
			  cbECG.setVisibility(View.GONE); } else {
			  cbECG.setVisibility(View.VISIBLE);
			  cbECG.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		  
		  @Override public void onCheckedChanged(CompoundButton buttonView,
		  boolean isChecked) { CheckBox checkBox = (CheckBox) buttonView; if
		  (isChecked) { careECG = 1; selectedCares.add(1);
		 accept.setEnabled(true);
		 accept.setBackgroundDrawable(getResources() .getDrawable(R.drawable.wecare_accept));
		 } else { careECG = 0; selectedCares.remove(0); if (selectedCares == null
		 || selectedCares.size() == 0) { accept.setEnabled(false);
		  accept.setBackgroundDrawable(getResources().getDrawable(R.drawable.wecare_refuse));
				} } } });
		  }
		 

		// The heart rate, steps, breath rate, mood/fatigue and sleep quality boxes are always
		// visible and always get listeners.
		cbHR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careHR = 1;
					selectedCares.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					selectedCares.remove(0);
					careHR = 0;
					if (selectedCares == null || selectedCares.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}

				}
			}
		});

		cbSteps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careSteps = 1;
					selectedCares.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					careSteps = 0;
					selectedCares.remove(0);
					if (selectedCares == null || selectedCares.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}
				}
			}
		});

		cbBR.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careBR = 1;
					selectedCares.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					careBR = 0;
					selectedCares.remove(0);
					if (selectedCares == null || selectedCares.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}
				}
			}
		});

		cbMF.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careMF = 1;
					selectedCares.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					careMF = 0;
					selectedCares.remove(0);
					if (selectedCares == null || selectedCares.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}
				}
			}
		});

		cbSQ.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					careSQ = 1;
					selectedCares.add(1);
					accept.setEnabled(true);
					accept.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.wecare_accept));
				} else {
					careSQ = 0;
					selectedCares.remove(0);
					if (selectedCares == null || selectedCares.size() == 0) {
						accept.setEnabled(false);
						accept.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.wecare_refuse));
					}
				}
			}
		});

		// Later closes the dialog without sending any request.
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
						// Without a connection nothing is sent: a toast is shown, result stays
						// null, and the dialog still closes.
						if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
							StringBuilder uri = new StringBuilder();

							// The URI used is the builder getUriWrite returns for the action path.
							uri = HttpUrlRequest
									.getInstance()
									.getUriWrite(
											"friends/updatefriendsrequestappstatus.action",
											uri);
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							NameValuePair nvp_id = new BasicNameValuePair(
									"id", frendsid + "");
							// Refuse sends status 2; accept sends 1 to the same action.
							NameValuePair name12 = new BasicNameValuePair(
									"appstatus", "2");
							// The user id is read from preferences under the same key that accept
							// uses.
							String userId = PrefUtils.getString(getActivity(),
									"User_Info_UserId", "");
							NameValuePair nvp_userId = new BasicNameValuePair(
									"userId", userId);
							list.add(nvp_id);
							list.add(name12);
							list.add(nvp_userId);

							// The result is only logged; the dialog closes whatever the server
							// answers.
							result = HttpNetworkAccess.getPostRequest(
									getActivity(), uri.toString(), list);
						} else {
							UIToastUtil.setToast(getActivity(),							
									getActivity().getResources().getString(
											R.string.text_toast_loginnocnn));
							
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
						// Same network check and fallback as refuse.
						if (HttpNetworkAccess.isNetworkAvailableIntime(getActivity())) {
							StringBuilder uri = new StringBuilder();
							uri = HttpUrlRequest
									.getInstance()
									.getUriWrite(
											"friends/updatefriendsrequestappstatus.action",
											uri);
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							NameValuePair nvp_id = new BasicNameValuePair(
									"id", frendsid + "");
							NameValuePair name12 = new BasicNameValuePair(
									"appstatus", "1");
							String userId = PrefUtils.getString(getActivity(),
									"User_Info_UserId", "");
							NameValuePair nvp_userId = new BasicNameValuePair(
									"userId", userId);
							// Each flag is sent as its decimal text; careMF goes out under both
							// careFatigue and careMood.
							NameValuePair careBPNameValuePair = new BasicNameValuePair(
									"careBloodPressure", careBP + "");
							NameValuePair careBRNameValuePair = new BasicNameValuePair(
									"careBreathRate", careBR + "");
							NameValuePair careECGNameValuePair = new BasicNameValuePair(
									"careEcg", careECG + "");
							NameValuePair careFatigueNameValuePair = new BasicNameValuePair(
									"careFatigue", careMF + "");
							NameValuePair careHRNameValuePair = new BasicNameValuePair(
									"careHeartRate", careHR + "");
							NameValuePair careStepsNameValuePair = new BasicNameValuePair(
									"careSteps", careSteps + "");
							NameValuePair careMoodNameValuePair = new BasicNameValuePair(
									"careMood", careMF + "");
							NameValuePair careSleepQualityNameValuePair = new BasicNameValuePair(
									"careSleepQuality", careSQ + "");

							// Id, status and user id come first, followed by the eight care
							// parameters.
							list.add(nvp_id);
							list.add(name12);
							list.add(nvp_userId);
							list.add(careSleepQualityNameValuePair);
							list.add(careBPNameValuePair);
							list.add(careBRNameValuePair);
							list.add(careECGNameValuePair);
							list.add(careFatigueNameValuePair);
							list.add(careHRNameValuePair);
							list.add(careMoodNameValuePair);
							list.add(careStepsNameValuePair);
							result = HttpNetworkAccess.getPostRequest(
									getActivity(), uri.toString(), list);
						} else {
							UIToastUtil.setToast(getActivity(),							
									getActivity().getResources().getString(
											R.string.text_toast_loginnocnn));
						} 
						Log.i("cqrefuse", "result=------------->" + result);
						dismiss();
						// The local entry is updated after dismiss, whether or not a request was
						// sent, so the list shows the accepted status and the chosen flags at
						// once. The guard skips this after recreation, when the list and adapter
						// were not restored and stay null.
						if (frendsinfos != null && adapter != null) {
						frendsinfos.get(position).setAppstatus("1");
						frendsinfos.get(position)
								.setCareBloodPressure(careBP + "");
						frendsinfos.get(position).setCareBreathRate(careBR + "");
						frendsinfos.get(position).setCareEcg(careECG + "");
						frendsinfos.get(position).setCareFatigue(careMF + "");
						frendsinfos.get(position).setCareHeartRate(careHR + "");
						// Mood is written from the same careMF value as fatigue, matching what was
						// posted.
						frendsinfos.get(position).setCareMood(careMF + "");
						frendsinfos.get(position).setCareSleepQuality(
								careSQ + "");
						frendsinfos.get(position).setCareSteps(careSteps + "");
						// Redraws the list so the row reflects the new status and flags.
						adapter.notifyDataSetChanged();
						}
					}
				});
		return dialog;
	}

}
