/*
 * Reads the heart-rate-variability detail extras from the host activity's intent into fields,
 * writes the date and value strings into two text views, and passes the chart a fixed pair of
 * numbers. onCreateView inflates the layout, then runs initView and getData in that order.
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
import com.braveto.w22.view.HRVDetailDataView;

public class DetailHRVFragment extends Fragment  {
	private String title;
	private String datacount;
	private String datadate;
	private String dataday;

	private View view;
	private TextView tv_date;
	private TextView tv_up_data;
	private HRVDetailDataView mHRVDetailDataView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.detail_hrv_fragment, container, false);
		initView(view);
		getData();
		return view;
	}

	private void initView(View view) {
	}

	private void getData() {
		Intent intent = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");
	
		
		tv_date.setText(datadate);
		tv_up_data.setText(datacount);
		
		// Both chart inputs are constants and are not derived from the "data" extra.
		float sdValue = 25f;
		float rhrValue = 75f;
		mHRVDetailDataView.setData(sdValue,rhrValue);
	}

	
}
