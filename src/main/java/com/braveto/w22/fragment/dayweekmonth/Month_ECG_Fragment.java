/*
 * Shows this month's ECG results as per-day normal and abnormal counts. onCreateView binds the
 * views and builds a main-thread handler. getData then draws any cached JSON at once and starts a
 * thread that requests fresh month statistics. A non-null reply is stored in ecgJson, announced to
 * the handler with message 1001 and saved as the new cache. Each updateUi call reads statusCode,
 * refills the day arrays, totals and newest date, and pushes them to the title, the two count
 * labels and the chart.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.ECGMonthView2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Month_ECG_Fragment extends Fragment{
	private View view;
	private ECGMonthView2 ecgMonthView2;
	private TextView tv_title_date,tv_ecg_month_normalcnt,tv_ecg_month_abnormalcnt;
	
	private Resources resources;
	private MyHandler handler;
	/**
	 * One slot per day of the month, indexed by day minus one; both arrays are handed to the chart
	 * together.
	 */
	private int[] abnormalCount = new int[31];
	private int[] normalCount = new int[31];
	
	private int abnormalCountSum = 0;
	private int normalCountSum = 0;
	/**
	 * Last statusCode read by paresStatus; a reply whose code is 2 is not drawn. A failed parse is
	 * swallowed and leaves the previous value, which starts at 0.
	 */
	private int status;
	private String ecgJson,date = null;
	/**
	 * Captured on the main thread before the worker starts, so the worker has a context for
	 * preferences and the request.
	 */
	private android.support.v4.app.FragmentActivity hostActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_ecg_month4, container, false);
		resources = getActivity().getResources();
		initView(view);
		intiHandler();
		getData();
		return view;
	}
	
	private void intiHandler() {
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
				case 1001:
					updateUi();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initView(View view){
		ecgMonthView2 = (ECGMonthView2) view.findViewById(R.id.ECGMonthView2);
		tv_title_date = (TextView) view.findViewById(R.id.tv_ecg_month_titledate);
		tv_ecg_month_normalcnt = (TextView) view.findViewById(R.id.tv_ecg_month_normalcnt);
		tv_ecg_month_abnormalcnt = (TextView) view.findViewById(R.id.tv_ecg_month_abnormalcnt);
	}
	
	private void getData(){
		ecgJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_Ecg_Month", "");
		if(!"".equals(ecgJson)){
			updateUi();
		}
			
		hostActivity = getActivity();
		Thread ecgThead = new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		ecgThead.start();
	}
	
	private void getDataFromNet2Show() {
		List<NameValuePair> pairList = new ArrayList<>();
		String userId = PrefUtils.getString(hostActivity,"User_Info_UserId", "");
		long begingTimestamp = TimeUtils.String2Stamp_Thismonth();
		long endTimestamp = TimeUtils.String2Stamp_Thismonth_end();
		TimeZone timeZome = TimeZone.getDefault();
		long time_zone =  timeZome.getRawOffset();
		long time_dst =  timeZome.getDSTSavings();//获取夏令时。为实际偏移时间差=time_zone+ time_dst
		pairList.add(new BasicNameValuePair("groupType", "day"));
		pairList.add(new BasicNameValuePair("userId",userId));
		pairList.add(new BasicNameValuePair("begingTimestamp",String.valueOf(begingTimestamp)));
		pairList.add(new BasicNameValuePair("endTimestamp", String.valueOf(endTimestamp)));
		// time_zone sends the raw offset plus DST savings in milliseconds, e.g. 3600000 raw with
		// 3600000 DST sends 7200000, while time_dst repeats the DST part alone.
		pairList.add(new BasicNameValuePair("time_zone",String.valueOf(time_dst+time_zone)));
		pairList.add(new BasicNameValuePair("time_dst",String.valueOf(time_dst)));	
		ecgJson = HttpUrlRequest.getInstance().queryAllFriendsData1(hostActivity,pairList, "findEcgStatisticsByGroupType.action");
		if(ecgJson!=null){
			// The redraw is queued before the cache write; updateUi reads the ecgJson field, which
			// already holds this reply.
			handler.sendEmptyMessage(1001);
			PrefUtils2MyReport.setString(hostActivity,"MyReport_Ecg_Month", ecgJson);
		}
	}
	
	
	private void updateUi() {
		paresStatus(ecgJson);
		if(ecgJson!=null && status!=2){
			parseJson(ecgJson);
			if(date != null){
				StringBuffer sb=new StringBuffer(date);
				// Index 10, the eleventh character, becomes a space and only the first 16
				// characters are shown, so date must be at least 16 characters long.
				sb.replace(10, 11, " ");
				tv_title_date.setText(sb.substring(0, 16));
			}
			String normalText = resources.getString(R.string.text_myreport_normalecg);
			String abnormalText = resources.getString(R.string.text_myreport_abnormalecg);
			
			tv_ecg_month_normalcnt.setText(normalText+" ("+normalCountSum+")");
			tv_ecg_month_abnormalcnt.setText(abnormalText+ " ("+abnormalCountSum+")");
			
			ecgMonthView2.addValue(abnormalCount,normalCount);
		}
	}
	private  void parseJson(String ecgJson){
		if(ecgJson==null || "".equals(ecgJson)) return;
		try {
			JSONObject jsonObject=new JSONObject(ecgJson);
			JSONObject newestObject = jsonObject.getJSONObject("newestEcg");
			// The timestamp is multiplied by 1000 to milliseconds before formatting.
			long measuredateTimestamp =newestObject.getLong("measuredateTimestamp")*1000L;
			date = TimeUtils.stamp2String(measuredateTimestamp);
			
			
			JSONArray info=jsonObject.getJSONArray("info");
			// Totals and day slots are reset; day slots are then filled for days present in
			// "info".
			Arrays.fill(abnormalCount, 0);
			Arrays.fill(normalCount, 0);
			abnormalCountSum = 0;
			normalCountSum = 0;
			for(int i=0;i<info.length();i++){
				JSONObject infoObject=info.getJSONObject(i);
				String time = TimeUtils.stamp2String(infoObject.getLong("measuredateTimestamp")*1000L);
				// Characters 8-9 of the formatted time are read as the day of month, e.g. "07"
				// gives index 6; a day outside 1..31 is skipped.
				String stub = time.substring(8, 10);
				int index = Integer.parseInt(stub)-1;
				if(index<0 || index >=31) continue;					
				// Slots are overwritten, so if two entries share a day the slot keeps the later
				// one while the totals add both.
				abnormalCount[index]=infoObject.getInt("abNormalCount");
				normalCount[index]=infoObject.getInt("normalCount");
				abnormalCountSum += abnormalCount[index];
				normalCountSum += normalCount[index];
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void paresStatus(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			status = jsonObject.getInt("statusCode");
			return;
		} catch (Exception e) {
		}
	}
	
}
