/*
 * Fills the two HRV progress views of the help page with fixed values instead of loaded data;
 * nothing is fetched or refreshed.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvotro.w22.R;
import com.braveto.w22.view.ProgressHRV_DataView;

public class Help_Myreport_HRVFragment extends Fragment {
    private ProgressHRV_DataView mProgressHRV_DataView_green,mProgressHRV_DataView_blue;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_help_myreport_hrv,container,false);
        mProgressHRV_DataView_blue = (ProgressHRV_DataView) view.findViewById(R.id.dataview_hrv_day_blue_help);
        mProgressHRV_DataView_green = (ProgressHRV_DataView) view.findViewById(R.id.dataview_hrv_day_green_help);
        getData();
        return view;
    }

    private void getData() {
        // Constants set once, when the view is created; the blue view gets 200 with 1 and the
        // green view gets 150 with 2.
        mProgressHRV_DataView_blue.setData(200.0F, 1);
        mProgressHRV_DataView_green.setData(150.0F, 2);
    }
}
