/*
 * Shows one day's step totals and an hourly step chart. On view creation it fills the title from
 * static fields of ChildMainClickDataActivity, then getData asks the server for the chosen day on
 * a worker thread. The reply is parsed on the UI thread, where it fills the three total fields and
 * the 24-slot hourly array that StepDataView draws. The two tip rows toggle between a tips panel
 * and the step view.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.constant.StepsDayCount;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.view.StepDataView;

import java.util.List;

public class MyStepChildFragment extends Fragment implements View.OnClickListener{
	private StepDataView stepDataView;
	private  RelativeLayout rl_tips1,rl_tips2;
	private TextView tv_tips1,tv_stepsIntotal,tv_distance,tv_caloriesburned;
	private int stepsIntotal;
	private float distance;
	private int caloriesburned;
	/**
	 * One slot per hour of the day, 0 to 23. Slots no reply fills stay at their earlier value,
	 * which is 0 on a new fragment.
	 */
	private float[] dataSetHour=new float[24];
	private List<StepsDayCount.StepsData> info=null;
	private RelativeLayout rl_stepsscore,ll_Tips;
	private ScrollView sv_stepsView;
	private String dataday;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mainchilren_step, null);
			// initUI must run first, because getData and its UI-thread callback write into the
			// views it looks up.
			initUI(view);
			getData();
			return view;
	}
	private void initUI(View view) {
		TextView tv_date=(TextView) view.findViewById(R.id.tv_childenstep_itemtitledate);
		tv_date.setText(ChildMainClickDataActivity.datadate);
		TextView tv_data=(TextView) view.findViewById(R.id.tv_childenstep_itemtitledata);
		tv_data.setText(ChildMainClickDataActivity.datacount);
		stepDataView = (StepDataView) view.findViewById(R.id.dataview_steps);
		tv_stepsIntotal=(TextView) view.findViewById(R.id.tv_child_stepdata_data);
		tv_distance=(TextView) view.findViewById(R.id.tv_child_rangedata_data);
		tv_caloriesburned=(TextView) view.findViewById(R.id.tv_child_klldata_data);
		rl_tips1=(RelativeLayout) view.findViewById(R.id.layout_childenstep_tipsclick);
		rl_tips2=(RelativeLayout) view.findViewById(R.id.layout_childenstep_tipsclick2);
		rl_stepsscore=(RelativeLayout) view.findViewById(R.id.rl_stepscore);
		ll_Tips=(RelativeLayout) view.findViewById(R.id.rl_tips2);
		sv_stepsView=(ScrollView) view.findViewById(R.id.sv_stepsview);
		tv_tips1=(TextView) view.findViewById(R.id.tv_tips1);
		tv_tips1.setText(R.string.MyStepChildFragment);
		rl_tips1.setOnClickListener(this);
		rl_tips2.setOnClickListener(this);
	}
	private void getData() {
		// A null or empty day skips the query, so only the zero-filled chart is drawn.
		if(!"".equals(ChildMainClickDataActivity.dataday)&&ChildMainClickDataActivity.dataday!=null){
			// Keeps only the first 10 characters as the day sent to the server. A value shorter
			// than 10 characters makes substring throw.
			dataday=ChildMainClickDataActivity.dataday.substring(0, 10);
			// The activity is captured here, so the worker and the callback use this reference
			// rather than calling getActivity() later.
			final Activity activity = getActivity();
			// The query runs on a worker thread; its result is shown on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String upStepsByDay = HttpUrlRequest.getInstance().queryMainStepsDataUp(
							activity, "1",dataday, "getSteps.do");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						// The totals and the hourly list below are all read from this parsed
						// object.
						StepsDayCount stepDayCount=JsonUtil.parseOneDay(upStepsByDay, StepsDayCount.class);
						Log.i("\ufffd\ufffd\ufffd\ufffd\u0373\ufffd\u01bc\u01b2\ufffd", ""+stepDayCount.getCaloriesburned());
						stepsIntotal=stepDayCount.getStepsInTotal();
						distance=stepDayCount.getDistance();
						caloriesburned=stepDayCount.getCaloriesburned();
						tv_stepsIntotal.setText(""+stepsIntotal);
						tv_distance.setText(""+distance);
						tv_caloriesburned.setText(""+caloriesburned);
						info=stepDayCount.getInfo();
						for (int i = 0; i < info.size(); i++) {
							String measureData=info.get(i).getMeasureData();
							// Characters 11 and 12 of the measure date are taken as the hour. For
							// example, "08" at that position gives hour 8.
							String dates=info.get(i).getMeasuredate().substring(11, 13);
							int date=Integer.parseInt(dates);
							// Only a j equal to the hour is written, so hours outside 0 to 23 are
							// dropped. A later entry for the same hour overwrites an earlier one.
							for(int j=0;j<dataSetHour.length;j++){
								if(j==date){
									dataSetHour[j]=Float.parseFloat(measureData);
									Log.i("\ufffd\ufffd\ufffd\ufffd\u0373\ufffd\u01bc\u01b2\ufffddataSetHour", ""+dataSetHour[j]);
								}
							}
						}
							// The chart is redrawn only after every entry has been placed.
							stepDataView.setData(dataSetHour);
						}
					});
				}
			}).start();
		}
		/**
         * 显示当天的数据
         */
        if (null != dataSetHour && dataSetHour.length != 0) {
            // Runs at once, before the worker's reply arrives, so it draws the array as it is now.
            // The field is set once and never reassigned, so this check always passes.
            this.stepDataView.setData(dataSetHour);
        }
	}
	
	@Override
	public void onClick(View v) {
		// The two cases are exact mirrors. The first shows the tips panel and hides the step view,
		// score row and first tip row. The second reverses every one of those changes.
		switch (v.getId()) {
		case R.id.layout_childenstep_tipsclick:
			ll_Tips.setVisibility(View.VISIBLE);
			rl_tips2.setVisibility(View.VISIBLE);
			sv_stepsView.setVisibility(View.GONE);
			rl_tips1.setVisibility(View.GONE);
			rl_stepsscore.setVisibility(View.GONE);
			break;
		case R.id.layout_childenstep_tipsclick2:
			ll_Tips.setVisibility(View.GONE);
			rl_tips2.setVisibility(View.GONE);
			sv_stepsView.setVisibility(View.VISIBLE);
			rl_tips1.setVisibility(View.VISIBLE);
			rl_stepsscore.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
	}
}
