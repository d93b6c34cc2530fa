/*
 * Dialog that reports a plugin as newly installed (flage 1) or as uninstalled (any other value)
 * and updates the measurement switches to match. In the install branch it styles the dialog green,
 * shows a row for each installed plugin package found by ErgodicUtils, and turns on the matching
 * GlobalData flags and PrefUtils2Plugin prefs. In the uninstall branch it styles the dialog red,
 * shows rows for the packages in NewMainContentFramgment.deletePackName, and recomputes the flags
 * from what is still installed. flage is kept in the saved state, so a recreated dialog keeps its
 * mode.
 */
package com.braveto.w22.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;

import java.util.List;
import java.util.Map;

public class PluGinsDiaLogFragment extends DialogFragment implements View.OnClickListener {

	private Button mPluginButton;
	/**
	 * 1 selects the install branch. The no-argument constructor leaves it at 0, which selects the
	 * uninstall branch unless saved state restores it.
	 */
	private int flage;
	private LinearLayout HeartCheckTrend, HeartRateGraph, PressureIndicator;
	private TextView pluginTextTitle, pluginTextdesc, pluginTextdesc2;

	//数据库
	private DBManager dbManager;
	private Map<String, AppInfo> packMap;
	private List<String> deletePackName;
	private SpannableString msp = null;
	private SpannableString msp2 = null;

	public PluGinsDiaLogFragment() {
	}
	public PluGinsDiaLogFragment(int flage){
		this.flage=flage;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Falls back to the current value when the key is absent.
			flage = savedInstanceState.getInt("flage", flage);
		}
		dbManager=new DBManager(getActivity());
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("flage", flage);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set here, before the view is attached to the dialog, because the window feature must be
		// requested before content is added.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.Animation_CustomDialog;
		getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.dialog_plugins, container);
		initView(view);

		return view;
	}

	private void initView(View view) {
		mPluginButton = (Button) view.findViewById(R.id.uninstalled);
		pluginTextdesc = (TextView) view.findViewById(R.id.plugin_textview_desc);
		pluginTextdesc2 = (TextView) view.findViewById(R.id.plugin_textview_desc2);
		pluginTextTitle = (TextView) view.findViewById(R.id.plugin_title);
		HeartCheckTrend = (LinearLayout) view.findViewById(R.id.HeartCheckTrend);
		HeartRateGraph = (LinearLayout) view.findViewById(R.id.HeartRateGraph);
		PressureIndicator = (LinearLayout) view.findViewById(R.id.PressureIndicator);
		mPluginButton.setOnClickListener(this);
		// isNewInstalledUi fills packMap, which CheckPlugin reads. Calling CheckPlugin first would
		// find packMap null and change nothing.
		if (flage==1) {//新安装插件
			isNewInstalled();
			isNewInstalledUi();
			CheckPlugin();
			
		} else {//已卸载插件
			// UninstAllPlugin queries the installed packages itself, so this branch does not
			// depend on packMap having been set earlier.
			isUninstAlled();
			isUninstAlledUi();
			UninstAllPlugin();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uninstalled:
			// deletePackName is the same list object as NewMainContentFramgment.deletePackName, so
			// clearing it here also empties the static list.
			if(deletePackName!=null){
				deletePackName.clear();
			}
			dismiss();
			return;
		default:
			break;
		}
	}
	/**
	 * 根据已安装插件显示
	 */
	public void isNewInstalledUi() {

		packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());

		// Each row is visible only while its package is a key in the installed map.
		HeartCheckTrend.setVisibility(packMap.containsKey(GlobalData.PACKNAMEHC) ? View.VISIBLE : View.GONE);
		HeartRateGraph.setVisibility(packMap.containsKey(GlobalData.PACKNAMEECG) ? View.VISIBLE : View.GONE);
		PressureIndicator.setVisibility(packMap.containsKey(GlobalData.PACKNAMEBP) ? View.VISIBLE : View.GONE);
	}
	/**
	 * 根据已卸载插件显示
	 */
	public void isUninstAlledUi() {
		Log.d("ZABQQ", dbManager.queryPlugin().toString());
		deletePackName=NewMainContentFramgment.deletePackName;
				// When the list is null or empty, the rows keep their visibility from the layout.
				if(deletePackName!=null&&deletePackName.size()>0){
					HeartCheckTrend.setVisibility(deletePackName.contains(GlobalData.PACKNAMEHC) ? View.VISIBLE : View.GONE);

					HeartRateGraph.setVisibility(deletePackName.contains(GlobalData.PACKNAMEECG) ? View.VISIBLE : View.GONE);

					PressureIndicator.setVisibility(deletePackName.contains(GlobalData.PACKNAMEBP) ? View.VISIBLE : View.GONE);
				}
	}

	@Override
	public void onPause() {
		super.onPause();
		Intent intent=new Intent();
		intent.setAction("Refresh");
		// Sends the "Refresh" action every time the dialog pauses, including when it is dismissed.
		getActivity().sendBroadcast(intent);
	}
	/**
	 * 根据已安装插件打开测量开关
	 */
	public void CheckPlugin() {
		// An HC package turns on both BP and ECG along with all three prefs. A BP or ECG package
		// turns on only its own flag and pref. Switches are only ever set to true here.
		if (packMap != null && packMap.size() > 0) {
			for (int i = 0; i < packMap.size(); i++) {
				if (packMap.get(GlobalData.PACKNAMEHC) != null) {
					GlobalData.ENABLE_BP = true;
					GlobalData.ENABLE_ECG = true;
					PrefUtils2Plugin.setBoolean(getActivity(), "hc_plugin", true);
					PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", true);
					PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", true);
				}
				if (packMap.get(GlobalData.PACKNAMEBP) != null) {
					GlobalData.ENABLE_BP = true;
					PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", true);
				}
				if (packMap.get(GlobalData.PACKNAMEECG) != null) {
					GlobalData.ENABLE_ECG = true;
					PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", true);
				}
			}
		}
		
	}
	/**
	 * 根据未安装的插件重置测量开关
	 */
	public void UninstAllPlugin() {
		//查询插件
		packMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
		// A null or empty map turns every switch and pref off. Otherwise each missing package
		// clears its own pref. For example, with HC and ECG installed and BP removed, bp_plugin
		// becomes false, but ENABLE_BP ends true whenever hc_plugin is still true, because HC also
		// covers BP.
		if (packMap != null && packMap.size() != 0) {
			for (int i = 0; i < packMap.size(); i++) {
				// With HC gone, BP and ECG stay on only if their own prefs are still set.
				if (packMap.get(GlobalData.PACKNAMEHC) == null) {
					GlobalData.ENABLE_BP = false;
					GlobalData.ENABLE_ECG = false;
					PrefUtils2Plugin.setBoolean(getActivity(), "hc_plugin", false);
					if (PrefUtils2Plugin.getBoolean(getActivity(), "bp_plugin", false)) {
						GlobalData.ENABLE_BP = true;
					}
					if (PrefUtils2Plugin.getBoolean(getActivity(), "ecg_plugin", false)) {
						GlobalData.ENABLE_ECG = true;
					}
				}

				if (packMap.get(GlobalData.PACKNAMEBP) == null) {
					PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", false);
					GlobalData.ENABLE_BP = false;
					if (PrefUtils2Plugin.getBoolean(getActivity(), "hc_plugin", false)) {
						GlobalData.ENABLE_BP = true;
					}
				}
				if (packMap.get(GlobalData.PACKNAMEECG) == null) {
					PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", false);
					GlobalData.ENABLE_ECG = false;
					if (PrefUtils2Plugin.getBoolean(getActivity(), "hc_plugin", false)) {
						GlobalData.ENABLE_ECG = true;
					}
				}
			}
		} else {
			GlobalData.ENABLE_BP = false;
			GlobalData.ENABLE_ECG = false;
			PrefUtils2Plugin.setBoolean(getActivity(), "hc_plugin", false);
			PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", false);
			PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", false);
		}
	}

	public void isUninstAlled() {
		mPluginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rettangolo_red));
		pluginTextTitle.setText(getResources().getString(R.string.plugin_uninstalled));
		pluginTextTitle.setBackgroundColor(Color.parseColor("#B80000"));
		msp = new SpannableString(getResources().getString(R.string.plugin_been_desc));
		// The bold range is a fixed character span of the string resource. A text shorter than 36
		// characters makes setSpan throw, and any change to the text shifts what is bold.
		msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //粗体
		pluginTextdesc.setText(msp);
		pluginTextdesc2.setText(getResources().getString(R.string.plugin_been_measure));
	}

	public void isNewInstalled() {
		mPluginButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rettangolo_green));
		pluginTextTitle.setBackgroundColor(Color.parseColor("#10AF23"));
		pluginTextTitle.setText(getResources().getString(R.string.plugin_new));
		msp = new SpannableString(getResources().getString(R.string.plugin_new_desc));
		msp.setSpan(new StyleSpan(Typeface.BOLD), 0, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		msp.setSpan(new StyleSpan(Typeface.BOLD), 39, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		// Bolds from character 132 to the end of the string, so the resource must be at least 132
		// characters long.
		msp.setSpan(new StyleSpan(Typeface.BOLD), 132, getResources().getString(R.string.plugin_new_desc).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //粗体
		pluginTextdesc.setText(msp);
		msp2 = new SpannableString(getResources().getString(R.string.plugin_new_uninstall_desc));
		// The offsets 0 to 22 and 72 to 81 are tied to the current plugin_new_uninstall_desc text
		// in the same way.
		msp2.setSpan(new StyleSpan(Typeface.BOLD), 0, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		msp2.setSpan(new StyleSpan(Typeface.BOLD), 72, 81, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		pluginTextdesc2.setText(msp2);
	}
	
}
