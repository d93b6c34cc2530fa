/*
 * Shows one breathing-rate reading from the host activity's intent, using the same inflate,
 * initView and getData order as the blood-pressure fragment. The value is shown as received and is
 * also parsed into one float for BrDetailDataView. Help uses help_flag 4, and share uses flag 4
 * and request code 4.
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
import com.braveto.w22.view.BrDetailDataView;

public class DetailBRFragment extends Fragment {
	
	private View view;
    private String title;
    private String datacount;
    private String datadate;
    private String dataday;

    private TextView tv_date;
    private TextView tv_up_data;
    private TextView ig_share;
    private TextView detail_info_tv;
    private BrDetailDataView mBrDetailDataView;
    
    public DetailBRFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.detail_br_fragment_new,container,false);
		initView(view);
		getData();
    	return view;
    }
    private void initView(View view) {
    	tv_date = (TextView) view.findViewById(R.id.tv_br_day_detail_titledate);
    	detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv);
    	detail_info_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	Intent intent = new Intent(getActivity(),Hlep_MyReport_Activity.class);
		    	// help_flag 4 identifies breathing rate to the help screen.
		    	intent.putExtra("help_flag", 4);
		    	startActivity(intent);
			}
		});
    	tv_up_data = (TextView) view.findViewById(R.id.tv_br_day__detail_up_data);
    	mBrDetailDataView = (BrDetailDataView) view.findViewById(R.id.dataview_br_day_detail);
    	
    	ig_share = (TextView) view.findViewById(R.id.tv_br_day_detail_share);
    	ig_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("flag", 4);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				// The result for request code 4 goes to the host activity's onActivityResult.
				getActivity().startActivityForResult(intent, 4);
			}
		});
	}
    private void getData() {
		Intent intent  = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");
		
		tv_date.setText(datadate + "");
		// Unlike the blood-pressure screen, the text is shown untrimmed, and the share button
		// sends this same raw string.
		tv_up_data.setText(datacount + "");
		
		String substring = datadate.substring(9, 11);
			
		Log.i("substring---------", "" + substring);
		float br=0;
		// "--" means no reading and is drawn as 0. Any other value must be text that
		// Float.parseFloat accepts; for example "16" gives 16.0f.
		if("--".equals(datacount)){
			br = 0;
		}else{
			br = Float.parseFloat(datacount);
		}	
		mBrDetailDataView.setData(br);
		
	}


}
