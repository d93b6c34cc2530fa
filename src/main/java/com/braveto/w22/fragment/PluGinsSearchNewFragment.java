/*
 * Screen listing the installed plugins (BP, ECG, HC), each with a delete icon. On view creation
 * and on every resume it reads the installed packages from ErgodicUtils and shows only their rows.
 * onResume also turns on the pref and GlobalData switches for each installed plugin. A delete
 * click hides the row, starts the uninstall and turns switches off, and HC counts as covering both
 * BP and ECG. The view also stores the "KEY" argument in a static field and blocks the sliding
 * menu from opening by swipe.
 */
package com.braveto.w22.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.AppInfo;
import com.braveto.w22.utils.ErgodicUtils;
import com.braveto.w22.utils.PrefUtils2Plugin;

import java.util.Map;

public class PluGinsSearchNewFragment extends Fragment implements View.OnClickListener {
    /**
     * Static and shared across instances. It holds the "KEY" argument, null when the arguments
     * lack that key, and "" when there are no arguments.
     */
    public static String flag_plugin_measure = "";
    private View view;
    private Map<String, AppInfo> packNameMap;
    private RelativeLayout mRelativeLayout_ecgLayout, mRelativeLayout_bpLayout, mRelativeLayout_hcLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_plungin_search, null);
        initView(view);
        initData();
        Bundle bundle =getArguments();
        if(bundle!=null) {
            flag_plugin_measure = bundle.getString("KEY");
            // The isMysetting flag is cleared only when arguments were passed.
            MainActivity.isMysetting =false;
        }else {
            flag_plugin_measure = "";
        }
        // The host must be a MainActivity, or this cast throws.
        MainActivity mainUi = (MainActivity) getActivity();
        // 2: 禁止滑动打开菜单
        mainUi.getSlidingMenu().setTouchModeAbove(2);

        return view;
    }

    public void initView(View view) {

        mRelativeLayout_ecgLayout = (RelativeLayout) view.findViewById(R.id.rl_ecg);
        mRelativeLayout_bpLayout = (RelativeLayout) view.findViewById(R.id.rl_bp);
        mRelativeLayout_hcLayout = (RelativeLayout) view.findViewById(R.id.rl_hc);
        ImageView ecg = (ImageView) view.findViewById(R.id.plugin_dele_ecg_plugin);
        ImageView bp = (ImageView) view.findViewById(R.id.plugin_dele_bp_plugin);
        ImageView hc = (ImageView) view.findViewById(R.id.plugin_dele_hc_plugin);
        ecg.setOnClickListener(this);
        bp.setOnClickListener(this);
        hc.setOnClickListener(this);
    }

    public void initData() {
        // Needs initView to have run first, because it sets the visibility of the rows that
        // initView looks up.
        packNameMap = ErgodicUtils.getInstance(getActivity()).getPackMap(getActivity());
        mRelativeLayout_bpLayout.setVisibility(packNameMap.containsKey(GlobalData.PACKNAMEBP) ? View.VISIBLE : View.GONE);
        mRelativeLayout_ecgLayout.setVisibility(packNameMap.containsKey(GlobalData.PACKNAMEECG) ? View.VISIBLE : View.GONE);
        mRelativeLayout_hcLayout.setVisibility(packNameMap.containsKey(GlobalData.PACKNAMEHC) ? View.VISIBLE : View.GONE);

    }

    /**
     * Re-reads the installed set on every resume, so the rows match what is actually installed. A
     * plugin still installed, as after a cancelled uninstall, gets its pref and switches back.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        // Switches are only turned on here. A missing package leaves its switch as the delete
        // clicks set it.
        if (packNameMap.containsKey(GlobalData.PACKNAMEHC)) {
            PrefUtils2Plugin.setBoolean(getActivity(), "hc_plugin", true);
            GlobalData.ENABLE_ECG = true;
            GlobalData.ENABLE_BP = true;
        }
        if (packNameMap.containsKey(GlobalData.PACKNAMEECG)) {
            PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", true);
            GlobalData.ENABLE_ECG = true;
        }
        if (packNameMap.containsKey(GlobalData.PACKNAMEBP)) {
            PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", true);
            GlobalData.ENABLE_BP = true;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plugin_dele_hc_plugin:
                // The row is hidden before the uninstall is known to finish. The next onResume
                // shows it again, with its pref and switches, if the package is still installed.
                mRelativeLayout_hcLayout.setVisibility(View.GONE);
                ErgodicUtils.getInstance(getActivity()).Uninstall(getActivity(),  GlobalData.PACKNAMEHC);
                PrefUtils2Plugin.setBoolean(getActivity(), "hc_plugin", false);
                // Removing HC turns both ECG and BP off outright, without checking the ecg_plugin
                // or bp_plugin prefs.
                GlobalData.ENABLE_ECG = false;
                GlobalData.ENABLE_BP = false;
                break;
            case R.id.plugin_dele_ecg_plugin:
                mRelativeLayout_ecgLayout.setVisibility(View.GONE);
                ErgodicUtils.getInstance(getActivity()).Uninstall(getActivity(), GlobalData.PACKNAMEECG);
                PrefUtils2Plugin.setBoolean(getActivity(), "ecg_plugin", false);
                // ECG stays enabled while hc_plugin is true, because HC also provides ECG. For
                // example, with HC installed and ECG deleted, ENABLE_ECG remains true.
                if (PrefUtils2Plugin.getBoolean(getActivity(), "hc_plugin", false)) {
                   GlobalData. ENABLE_ECG = true;
                } else {
                    GlobalData.ENABLE_ECG = false;
                }
                break;
            case R.id.plugin_dele_bp_plugin:
                mRelativeLayout_bpLayout.setVisibility(View.GONE);
                ErgodicUtils.getInstance(getActivity()).Uninstall(getActivity(), GlobalData.PACKNAMEBP);
                PrefUtils2Plugin.setBoolean(getActivity(), "bp_plugin", false);
                // Same rule for BP: the BP switch stays on while hc_plugin is true.
                if (PrefUtils2Plugin.getBoolean(getActivity(), "hc_plugin", false)) {
                   GlobalData. ENABLE_BP = true;
                } else {
                   GlobalData. ENABLE_BP = false;
                }
                break;
            default:
                break;
        }

    }
}
