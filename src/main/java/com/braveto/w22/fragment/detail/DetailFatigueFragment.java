/*
 * Shows one fatigue rating from the host activity's intent. getData reads the date and the rating
 * text, dealWithEnergy turns that text into a display label and a gauge value, and getData then
 * passes both to the views. dealWithEnergy must therefore run before the two setters. Help uses
 * help_flag 5, and share uses flag 6 and request code 6, sending the raw rating text rather than
 * the translated label.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.view.HrvGraphFatigueView;

public class DetailFatigueFragment extends Fragment {
	
	private View view;
    private String datacount;
    private String datadate;

    private TextView tv_date;
    private TextView tv_up_data;
    private TextView ig_share;
    private TextView detail_info_tv;
    private HrvGraphFatigueView fatigueView;
    
    private String hrvStr;
	private float hrvValue;
    
    public DetailFatigueFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.detail_fatigue_fragment_2,container,false);
		initView(view);
		getData();
    	return view;
    }
    private void initView(View view) {
    	tv_date = (TextView) view.findViewById(R.id.tv_fatigue_day_detail_titledate2);
    	tv_up_data = (TextView) view.findViewById(R.id.tv_fatigue_day_detail_up_data2);
    	detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv2);
    	detail_info_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	Intent intent = new Intent(getActivity(),Hlep_MyReport_Activity.class);
		    	intent.putExtra("help_flag", 5);
		    	startActivity(intent);
			}
		});
    	fatigueView = (HrvGraphFatigueView) view.findViewById(R.id.hrvGraphFatigueView);
    	ig_share = (TextView) view.findViewById(R.id.tv_fatigue_day_detail_share2);
    	ig_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("flag", 6);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				// The result for request code 6 goes to the host activity's onActivityResult.
				getActivity().startActivityForResult(intent, 6);
			}
		});
	}
    private void getData() {
		Intent intent  = getActivity().getIntent();
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		
		
		tv_date.setText(datadate + "");
		
		String substring = datadate.substring(9, 11);
			
		Log.i("substring---------", "" + substring);
		dealWithEnergy(datacount);
		fatigueView.setData(hrvValue);
		tv_up_data.setText(hrvStr);
	}
    /**
     * The incoming text is compared with the str_Normal, str_Tired and str_Verytired resources, so
     * it must match those strings exactly in the current locale. A match maps to the matching
     * main_ label and a value of 25, 50 or 75.
     */
    private void dealWithEnergy(String serverData) {
    	if (serverData.equals(getResources().getString(R.string.str_Normal))) {
    		hrvStr = getResources().getString(R.string.main_Normal);
    		hrvValue= 25;
		}else if (serverData.equals(getResources().getString(R.string.str_Tired))) {
			hrvStr = getResources().getString(R.string.main_Tired);
			hrvValue = 50;
		}else if (serverData.equals(getResources().getString(R.string.str_Verytired))) {
			hrvStr = getResources().getString(R.string.main_Verytired);
			hrvValue = 75;
		}else {
			hrvStr = "";
			hrvValue = 25;
		}
		
	}

}
