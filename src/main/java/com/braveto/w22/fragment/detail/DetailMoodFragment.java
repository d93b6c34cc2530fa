/*
 * Shows the mood for one day, passed in the host activity's intent as text. getData reads the
 * "data" and "date" extras, and dealWithMood turns the mood text into a display label and a graph
 * position. The label and position are kept in the fields hrvStr and hrvValue. The share click
 * forwards the raw extras to ShareActivity with flag 5. The help click opens the help screen with
 * help_flag 5.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.view.HrvGraphMoodView;

public class DetailMoodFragment extends Fragment  {
	private String datacount;
	private String datadate;

	private View view;
	private TextView tv_date;
	private TextView tv_up_data;
	private HrvGraphMoodView graphMood;
	private TextView ig_share;
	private TextView detail_info_tv;

	private float hrvValue;
	private String hrvStr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_mood_fragment_2, container,false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_mood_day_detail_titledate2);
		detail_info_tv = (TextView)view.findViewById(R.id.detail_info_tv2);
		detail_info_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DetailMoodFragment.this.getActivity(), Hlep_MyReport_Activity.class);
				intent.putExtra("help_flag", 5);
				DetailMoodFragment.this.startActivity(intent);
			}
		});
		tv_up_data = (TextView) view.findViewById(R.id.tv_mood_day_detail_up_data2);
		graphMood = (HrvGraphMoodView) view.findViewById(R.id.hrvGraphMood);
		ig_share = (TextView)view.findViewById(R.id.tv_mood_day_detail_share2);
		ig_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailMoodFragment.this.getActivity(),ShareActivity.class);
				intent.putExtra("flag", 5);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				// The request goes through the host activity, so the result for request code 5
				// arrives in the activity's onActivityResult.
				DetailMoodFragment.this.getActivity().startActivityForResult(intent, 5);
			}
		});
	}

	private void getData() {
		Intent intent = getActivity().getIntent();
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		
		tv_date.setText(datadate);	
		// dealWithMood has to run before the next two lines, because it is what sets hrvValue and
		// hrvStr.
		dealWithMood(datacount);
		// The int cast drops nothing, because dealWithMood only ever assigns the whole values 25,
		// 50 or 75.
		graphMood.addValue((int)hrvValue);
		tv_up_data.setText(""+hrvStr);
	}
	
	/**
	 * The input is compared against localized string resources, so it must match the str_* text of
	 * the current locale exactly. For example, the Calm text gives the main_Calm label at position
	 * 50, Depression gives 25 and Excitement gives 75. A missing extra (null) throws
	 * NullPointerException on equals.
	 */
	private void dealWithMood(String serverData) {
		if (serverData.equals(getResources().getString(R.string.str_Depression))) {
			hrvStr = getResources().getString(R.string.main_Depression);
			hrvValue = 25.0f;
		} else if(serverData.equals(getResources().getString(R.string.str_Calm))) {
			hrvStr = getResources().getString(R.string.main_Calm);
			hrvValue = 50.0f;
		} else if(serverData.equals(getResources().getString(R.string.str_Excitement))) {
			hrvStr = getResources().getString(R.string.main_Excitement);
			hrvValue = 75.0f;
		} else {
			hrvStr = "";
			hrvValue = 50.0f;
		}
	}
}
