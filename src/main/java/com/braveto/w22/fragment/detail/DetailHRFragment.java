/*
 * Shows one heart-rate reading handed over in the host activity's intent. onCreateView inflates
 * the layout, initView looks up the widgets and wires the help and share clicks, and getData reads
 * the extras and fills those widgets. The share click sends the same raw "data" and "date" strings
 * that getData stored in fields, so it depends on getData having run first.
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
import com.braveto.w22.view.HrDataView;
import com.braveto.w22.view.HrDetailDataView;

public class DetailHRFragment extends Fragment  {
	private String title;
	private String datacount;
	private String datadate;
	private String dataday;
	
	private View view;
	private TextView tv_date;
	private TextView tv_up_data;
	private HrDataView mHrDataView;
	private HrDetailDataView mHrDetailDataView;
	private TextView ig_share;
	private TextView detail_info_tv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_hr_fragment_new, container,false);
		// initView must come before getData, because getData writes into the views that initView
		// looks up.
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
		detail_info_tv = (TextView)view.findViewById(R.id.detail_info_tv);
		detail_info_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DetailHRFragment.this.getActivity(), Hlep_MyReport_Activity.class);
				// This screen sends help_flag 1; the mood and sleep screens send 5 and 7.
				intent.putExtra("help_flag", 1);
				DetailHRFragment.this.startActivity(intent);
			}
		});
		tv_date = (TextView) view.findViewById(R.id.tv_hr_day_detail_titledate);
		tv_up_data = (TextView) view.findViewById(R.id.tv_hr_day__detail_up_data);
		mHrDetailDataView = (HrDetailDataView) view.findViewById(R.id.dataview_hr_day_detail);
		ig_share = (TextView)view.findViewById(R.id.tv_hr_day_detail_share);
		ig_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailHRFragment.this.getActivity(),ShareActivity.class);
				intent.putExtra("flag", 1);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				// The activity is started from the host activity, so the result for request code 1
				// goes to the activity's onActivityResult, not to this fragment.
				DetailHRFragment.this.getActivity().startActivityForResult(intent, 1);
			}
		});
	}

	private void getData() {
		Intent intent = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");
		// Concatenating with "" shows a missing extra as the text "null" instead of throwing.
		tv_date.setText(""+datadate);	
		tv_up_data.setText(""+datacount);
		// The date string must be at least 11 characters long or substring throws
		// StringIndexOutOfBoundsException; the slice is only logged.
		String substring = datadate.substring(9, 11);
		Log.i("substring---------", ""+substring);
		float value = 0;
		// "--" is the no-reading placeholder and charts as 0; any other non-numeric text throws
		// NumberFormatException, and a missing extra makes parseFloat throw NullPointerException.
		if (!"--".equals(datacount)) {
			value =Float.parseFloat(datacount);
		}
		mHrDetailDataView.setData(value);
	}

	
}
