/*
 * Shows one value passed in the fragment arguments and opens a help screen on tap. onCreateView
 * inflates the layout, binds the views in initView, then getData writes the "hr_list_item"
 * argument followed by " Bmp" into avg_tv. Tapping the hr_konwaboutmore view starts
 * Hlep_MyReport_Activity with "help_flag" set to 1.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;

public class List_item_Hr_Fragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView tv_konw_about_more, avg_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_list_hr_item, container, false);
        // initView has to run first, because getData writes into avg_tv.
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        avg_tv = (TextView) view.findViewById(R.id.average_text_tv);
        tv_konw_about_more = (TextView) view.findViewById(R.id.hr_konwaboutmore);
        tv_konw_about_more.setOnClickListener(this);
    }

    private void getData() {
        Bundle bundle = getArguments();
        // Without arguments the text keeps the layout's default, and a missing key gives "null
        // Bmp".
        if (bundle != null) {
            avg_tv.setText(bundle.getString("hr_list_item") + " " + "Bmp");
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.hr_konwaboutmore:
                // The started activity receives 1 under the "help_flag" extra.
                int flag=1;
                Intent intent=new Intent(getActivity(), Hlep_MyReport_Activity.class);
                intent.putExtra("help_flag",flag);
                startActivity(intent);
                break;
        }

    }

}
