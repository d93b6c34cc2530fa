/*
 * Shows one blood-pressure reading passed in the host activity's intent. onCreateView inflates the
 * layout, initView finds the views and wires the help and share buttons, and getData reads the
 * extras, fills the texts and hands two numbers to BpDetailDataView. initView must run before
 * getData, because getData writes into the views that initView finds. The share button sends
 * whatever datacount holds when it is clicked, which is the value getData has already trimmed.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.view.BpDetailDataView;

public class DetailBPFragment extends Fragment{
	
	private View view;
    private String title;
    private String datacount;
    private String datadate;
    private String dataday;

    private TextView tv_date;
	private TextView tv_up_data;
    private TextView ig_share;
    private TextView detail_info_tv;
    private BpDetailDataView mBpDetailDataView;
    private ScrollView bp_scrollView;

    public DetailBPFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.detail_bp_fragment_new,container,false);
		initView(view);
		getData();
    	return view;
    }
    private void initView(View view) {
    	tv_date = (TextView) view.findViewById(R.id.tv_bp_day_detail_titledate);
    	tv_up_data = (TextView) view.findViewById(R.id.tv_bp_day__detail_up_data);
    	
    	detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv);
    	detail_info_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	Intent intent = new Intent(getActivity(),Hlep_MyReport_Activity.class);
		    	// This fragment passes help_flag 3; the sibling detail fragments pass 2 for ECG, 4
		    	// for breathing rate and 5 for fatigue.
		    	intent.putExtra("help_flag", 3);
		    	startActivity(intent);
			}
		});
		bp_scrollView = (ScrollView)view.findViewById(R.id.bp_scrollView);
    	bp_scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    	mBpDetailDataView = (BpDetailDataView) view.findViewById(R.id.dataview_bp_day_detail);
    	ig_share = (TextView) view.findViewById(R.id.tv_bp_day_detail_share);
    	ig_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("flag", 3);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				// It is started through the activity, so the result for request code 3 (the same
				// as the share flag) arrives in the activity's onActivityResult, not in this
				// fragment.
				getActivity().startActivityForResult(intent, 3);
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
		// Only the first two '/'-separated parts are kept, so "120/80/72" becomes "120/80" for
		// both the label and the share extra.
		String[] split2 = datacount.split("/");
		datacount = split2[0] + "/" + split2[1]; 
		tv_up_data.setText(datacount + "");
		
		String substring = datadate.substring(9, 11);
		
		String[] split = datacount.split("/");
		float bp1 = 0;
		float bp2 = 0;
		// A "--" in either half marks a missing reading, and the view then gets 0 for both values
		// instead of parsed numbers.
		if("--".equals(split[0])||"--".equals(split[1])){
			bp1 = 0;
			bp2 = 0;
		}else{
			bp1 = Float.parseFloat(split[0]);
			bp2 = Float.parseFloat(split[1]);
		}
		mBpDetailDataView.setData(bp1, bp2);
		
	}


}
