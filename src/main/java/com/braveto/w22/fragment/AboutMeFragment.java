/*
 * Shows the About screen: four policy text views get clickable links, the app's version code comes
 * from the package manager, and the firmware version and device identifier come from stored
 * preferences. While the view is built it sets MainActivity.isAboutHelo to true and
 * GlobalData.isMainFragment to false. It also sets the host's sliding-menu touch mode to 2, which
 * onDestroy sets back to 1.
 */
package com.braveto.w22.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.QuickStart;
import com.braveto.w22.constant.MeasureData;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.utils.PrefUtils;

public class AboutMeFragment extends Fragment implements View.OnClickListener {
    private TextView tvuse_policy;
    private TextView tvuser_license_agreement;
    private TextView tvprivacy_policy;
    private TextView tvierms_of_service;
    private TextView tvsoftversion;
    private TextView tvfirmversion;
    private TextView tvMAC;
    private TextView hxTest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so layout parameters on the root of
        // fragment_settings_aboutme are not resolved against the container.
        View view = inflater.inflate(R.layout.fragment_settings_aboutme, null);
        MainActivity.isAboutHelo = true;
        GlobalData.isMainFragment = false;
        tvuse_policy = (TextView) view.findViewById(R.id.use_policy);
        tvuser_license_agreement = (TextView) view.findViewById(R.id.user_license_agreement);
        tvprivacy_policy = (TextView) view.findViewById(R.id.privacy_policy);
        tvierms_of_service = (TextView) view.findViewById(R.id.ierms_of_service);
        tvsoftversion = (TextView) view.findViewById(R.id.tvsoftversion);
        tvfirmversion = (TextView) view.findViewById(R.id.tvfirmversion);
        tvMAC = (TextView) view.findViewById(R.id.tvMAC);
        hxTest = (TextView) view.findViewById(R.id.hx_test);
        hxTest.setOnClickListener(this);

        // LinkMovementMethod makes link spans inside these texts respond to taps; without it the
        // links render but cannot be followed.
        tvuse_policy.setMovementMethod(LinkMovementMethod.getInstance());
        tvuser_license_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvprivacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
        tvierms_of_service.setMovementMethod(LinkMovementMethod.getInstance());

        showSoftVersion();
        shouFirmVersion();
        showDeviceID();

        // The host must be a MainActivity, because its sliding menu is reached only through this
        // cast.
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(2);
        return view;
    }

    /**
     * Reads the preference key "Target"; when it is empty the text view keeps the text the layout
     * gives it, and otherwise the stored value is shown unchanged.
     */
    private void showDeviceID() {
        String strversion = PrefUtils.getString(getActivity(), "Target", "");
        if (!strversion.equals("")) {
            tvMAC.setText("" + strversion);
        }
    }

    /**
     * An empty "version_firmware" preference shows the str_notify_bleconnect string instead of a
     * number. A stored value is parsed as an integer before display, so "0012" is shown as "12".
     * CheckFirmWareEveryUpdate empties this key after starting an update, which brings the notice
     * back.
     */
    private void shouFirmVersion() {
        String strversion = PrefUtils.getString(getActivity(), "version_firmware", "");
        if (strversion.equals("")) {
            tvfirmversion.setText(getActivity().getResources().getString(R.string.str_notify_bleconnect));
        } else {
            int firmwareVersion = Integer.valueOf(strversion);
            tvfirmversion.setText("" + firmwareVersion);
        }
    }

    /**
     * Looks up this app's own PackageInfo with no flags and shows its integer versionCode, not the
     * versionName string.
     */
    private void showSoftVersion() {
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvsoftversion.setText("" + info.versionCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is still attached during onDestroy, so getActivity() returns the host and
        // the touch mode can be reset from 2 back to 1.
        MainActivity context = (MainActivity) getActivity();
        context.getSlidingMenu().setTouchModeAbove(1);
    }

    @Override
    public void onClick(View v) {
        // No view id has a case, so every click, including the one on hxTest, returns with no
        // action.
        switch (v.getId()) {
            default:
                return;
        }
    }

    private void test() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), QuickStart.class);
        startActivity(intent);
    }

    /**
     * Shows a short toast, then builds a sample blood-pressure MeasureData and passes it with
     * GuardianHelper.FLAG_NOTIFY to MyApplication.NotificationGuardian.
     */
    private void test100() {
        Toast.makeText(getActivity(), "Good Luck!", Toast.LENGTH_SHORT).show();
        MeasureData measureData = new MeasureData();
        measureData.setMeasureData("120/80");
        measureData.setMeasureTime("2017/07/25 17:56:23");
        measureData.setMeasureType("Blood Pressure");
        MyApplication.NotificationGuardian("TestTest", GuardianHelper.FLAG_NOTIFY, measureData);
    }
}
