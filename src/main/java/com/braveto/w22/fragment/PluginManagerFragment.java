/*
 * Lets the user remove the ECG, BP and HC plugins, showing for each an install row or a delete row
 * according to a stored boolean preference. onCreateView inflates the layout, binds the rows and
 * delete icons in initView, then sets row visibility in initData. Tapping a delete icon opens
 * SelectDialogFragment with code 1, 2 or 3. Its Yes button clears the matching preference, swaps
 * the parent's rows and updates the GlobalData enable flags. While this fragment exists the
 * activity's sliding menu runs in touch mode 2, and onDestroy sets it back to 1.
 */
package com.braveto.w22.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.PrefUtils2Plugin;

public class PluginManagerFragment extends Fragment implements OnClickListener {

	private LinearLayout mLinearLayout_hc_install;
	private LinearLayout mLinearLayout_bp_install;
	private LinearLayout mLinearLayout_bp_delete;
	private LinearLayout mLinearLayout_hc_delete;
	private LinearLayout mLinearLayout_ecg_delete;
	private LinearLayout mLinearLayout_ecg_install;

	private RelativeLayout mRelativeLayout_ecgLayout;
	private RelativeLayout mRelativeLayout_bpLayout;
	private RelativeLayout mRelativeLayout_hcLayout;

	private View view; 
	/**
	 * Static, so it is shared by every instance and readable from other classes; each onCreateView
	 * overwrites it with the "KEY" argument, which can be null if the bundle lacks that key, or
	 * with "" when there are no arguments.
	 */
	public static String flag_plugin_measure = ""; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		view = inflater.inflate(R.layout.fragment_plungin_search, null);
		initView(view);
		initData();
		// Set to true on every view creation; the cast assumes the host is MainActivity, and any
		// other host throws ClassCastException.
		MainActivity.isPlungin = true; 
		Bundle bundle = getArguments();
		if (bundle != null) {
			flag_plugin_measure = bundle.getString("KEY");
		} else {
			flag_plugin_measure = "";
		}
		//关闭左边的菜单
		MainActivity context=(MainActivity) getActivity();
		// Paired with onDestroy, which sets the mode back to 1.
		context.getSlidingMenu().setTouchModeAbove(2);
		return view;
	}

	/**
	 * Needs view to be the freshly inflated layout; only the three delete icons get this fragment
	 * as click listener.
	 */
	private void initView(View view) { 
		
		mRelativeLayout_ecgLayout = (RelativeLayout) view.findViewById(R.id.rl_ecg); 
		mRelativeLayout_bpLayout = (RelativeLayout) view.findViewById(R.id.rl_bp);
		mRelativeLayout_hcLayout = (RelativeLayout) view.findViewById(R.id.rl_hc);
		mLinearLayout_ecg_install = (LinearLayout) view.findViewById(R.id.ll_ecg_install);
		mLinearLayout_ecg_delete = (LinearLayout) view.findViewById(R.id.ll_ecg_delete);
		mLinearLayout_bp_install = (LinearLayout) view.findViewById(R.id.ll_bp_install);
		mLinearLayout_bp_delete = (LinearLayout) view.findViewById(R.id.ll_bp_delete);
		mLinearLayout_hc_install = (LinearLayout) view.findViewById(R.id.ll_hc_install);
		mLinearLayout_hc_delete = (LinearLayout) view.findViewById(R.id.ll_hc_delete);
		
		ImageView deleteECG = (ImageView) view.findViewById(R.id.plugin_dele_ecg_plugin);
		ImageView deleteBP = (ImageView) view.findViewById(R.id.plugin_dele_bp_plugin);
		ImageView deleteHC = (ImageView) view.findViewById(R.id.plugin_dele_hc_plugin);
		
		deleteECG.setOnClickListener(this);
		deleteBP.setOnClickListener(this);
		deleteHC.setOnClickListener(this);
 
	}

	/**
	 * A missing key reads as false, so on first run all three install rows are VISIBLE and all
	 * three delete rows GONE.
	 */
	private void initData() {

		if (PrefUtils2Plugin.getBoolean(getActivity(), "ecg_plugin", false)) {
			mLinearLayout_ecg_install.setVisibility(View.GONE);
			mLinearLayout_ecg_delete.setVisibility(View.VISIBLE);
		} else {
			mLinearLayout_ecg_install.setVisibility(View.VISIBLE);
			mLinearLayout_ecg_delete.setVisibility(View.GONE);
		}

		if (PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin", false)) {
			mLinearLayout_bp_install.setVisibility(View.GONE);
			mLinearLayout_bp_delete.setVisibility(View.VISIBLE);
		} else {
			mLinearLayout_bp_install.setVisibility(View.VISIBLE);
			mLinearLayout_bp_delete.setVisibility(View.GONE);
		}

		if (PrefUtils2Plugin.getBoolean(getActivity(), "hc_plugin", false)) {
			mLinearLayout_hc_install.setVisibility(View.GONE);
			mLinearLayout_hc_delete.setVisibility(View.VISIBLE);
		} else {
			mLinearLayout_hc_install.setVisibility(View.VISIBLE);
			mLinearLayout_hc_delete.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each case passes a distinct code (ecg 1, bp 2, hc 3) and tag; setParent runs before show so
	 * the dialog's Yes handler can reach this fragment's rows.
	 */
	@Override
	public void onClick(View v) { 
		
		switch (v.getId()) { 
		case R.id.plugin_dele_ecg_plugin:
			SelectDialogFragment mdialog = new SelectDialogFragment(1);
			mdialog.setParent(this);
			mdialog.show(getFragmentManager(), "ecg");
			break;
		 
		case R.id.plugin_dele_bp_plugin:
			SelectDialogFragment xdialog = new SelectDialogFragment(2);
			xdialog.setParent(this);
			xdialog.show(getFragmentManager(), "bp");
			break;
			
		case R.id.plugin_dele_hc_plugin:
			SelectDialogFragment ydialog = new SelectDialogFragment(3);
			ydialog.setParent(this);
			ydialog.show(getFragmentManager(), "hc");
			break;
		default:
			break;
		}
	}
	/**
	 * getActivity is still non-null here because onDestroy runs before onDetach; the same
	 * MainActivity cast applies.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MainActivity context=(MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(1);
	}
	/**
	 * Static with a public no-argument constructor so the framework can recreate it; after
	 * recreation parent is not restored and stays null.
	 */
	public static class SelectDialogFragment extends DialogFragment {

		private int flag;

		public SelectDialogFragment() {

		}

		/**
		 * 1 selects ECG, 2 BP and 3 HC, both for the message and for the preference key cleared on
		 * Yes. Any other value leaves the message unset and makes Yes only dismiss; after a
		 * recreation the flag comes back from the saved instance state.
		 */
		public SelectDialogFragment(int mflag) {
			this.flag = mflag;
		}

		/**
		 * Package-private and set only through setParent; it is not written to the saved state.
		 */
		PluginManagerFragment parent;

		public void setParent(PluginManagerFragment fragment) {
			this.parent = fragment;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Stores the code so a recreated dialog, built through the no-argument constructor
			// with flag 0, shows the same message.
			outState.putInt("flag", flag);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Restoring here overrides the 0 that the no-argument constructor leaves in flag.
			if (savedInstanceState != null) {
				flag = savedInstanceState.getInt("flag");
			}

			Dialog dialog = new Dialog(getActivity());
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
			// requestFeature must come before setContentView, otherwise the window throws
			// AndroidRuntimeException.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_delete_plugin);
			TextView msg = (TextView) dialog.findViewById(R.id.dialog_plugin_text);
			switch (flag) {
			case 1:
				msg.setText(getActivity().getString(R.string.plugin_delete_content_ecg));
				break;
			case 2:
				msg.setText(getActivity().getString(R.string.plugin_delete_content_bp));
				break;
			case 3:
				msg.setText(getActivity().getString(R.string.plugin_delete_content_hc));
				break;
			default:
				break;
			}

			// Each case first writes false to its preference, then, if the parent and its install
			// row exist, swaps that plugin's rows; e.g. flag 2 sets bp_plugin false and shows
			// ll_bp_install.
			dialog.findViewById(R.id.bt_yes).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (flag) {
					case 1:
						PrefUtils2Plugin.setBoolean(getActivity(),
								"ecg_plugin", false);
						// The parent shows the install row again in place of the delete row.
						if (parent != null && parent.mLinearLayout_ecg_install != null) {
							parent.mLinearLayout_ecg_install
									.setVisibility(View.VISIBLE);
							parent.mLinearLayout_ecg_delete.setVisibility(View.GONE);
						}
						if (PrefUtils2Plugin.getBoolean(getActivity(),
								"hc_plugin", false)) {
							GlobalData.ENABLE_ECG = true;
						} else {
							GlobalData.ENABLE_ECG = false;
						}
						break;
					case 2:
						PrefUtils2Plugin.setBoolean(getActivity(),
								"bp_plugin", false);
						// Skipped when the dialog was recreated without setParent; the preference
						// change still applies and initData shows it the next time the view is
						// built.
						if (parent != null && parent.mLinearLayout_bp_install != null) {
							parent.mLinearLayout_bp_install
									.setVisibility(View.VISIBLE);
							parent.mLinearLayout_bp_delete.setVisibility(View.GONE);
						}
						if (PrefUtils2Plugin.getBoolean(getActivity(),
								"hc_plugin", false)) {
							GlobalData.ENABLE_BP = true;
						} else {
							GlobalData.ENABLE_BP = false;
						}
						break;
					case 3:
						PrefUtils2Plugin.setBoolean(getActivity(),
								"hc_plugin", false);
						if (parent != null && parent.mLinearLayout_hc_install != null) {
							parent.mLinearLayout_hc_install
									.setVisibility(View.VISIBLE);
							parent.mLinearLayout_hc_delete.setVisibility(View.GONE);
						}
						// Removing HC clears both flags without reading the ecg_plugin or
						// bp_plugin preferences.
						GlobalData.ENABLE_BP = false;
						GlobalData.ENABLE_ECG = false;
						break;
					default:
						break;
					}
					// Runs for every flag, including codes outside 1–3, which change nothing.
					dismiss();
				}
			});
			// No only closes the dialog; preferences, rows and GlobalData stay as they were.
			dialog.findViewById(R.id.bt_no).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			return dialog;
		}
	}
}
