/*
 * Shows one night's sleep report. On view creation it draws any cached reply at once, then fetches
 * fresh JSON on a background thread. Each fetch posts its reply as message 1001 tagged with a
 * sequence number, and the main-thread handler accepts only the newest one. An accepted reply with
 * a status other than 2 is cached and redrawn. loadSelectedData fetches a picked day the same way.
 * Drawing parses the JSON into summary strings plus deep-sleep and wake-up lists for
 * SleepDataView.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.constant.SleepDayCount;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.SleepDataView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_Sleep_Fragment extends Fragment {

	private SleepDataView mSleepDataView;
	private View view;
	private TextView tv_date,tv_duration_hour,tv_duration_min,
	tv_light_hour,tv_light_min,
	tv_deep_hour,tv_deep_min,tv_wakeup_times;
	private MyHandler handler;
	private String sleepJson;
	private String upSleepDuration,upLightSleepTime,upDeepSleepTime;
	private int upWakeUpTimes;
	private String upDate = "--";
	private SleepDayCount mSleepDayCount1;
	private List<SleepDayCount.SleepAll> sleepAll = new ArrayList<SleepDayCount.SleepAll>();
	private List<SleepDayCount.SleepDeep> deepsleep = new ArrayList<SleepDayCount.SleepDeep>();
	private List<SleepDayCount.SleepWakeUp> wakeuptime = new ArrayList<SleepDayCount.SleepWakeUp>();
	/**
	 * Start and stop time of the night, in that order; the chart is drawn only once both are set.
	 */
	private String[] start2End = new String[2] ;
	/**
	 * statusCode of the last JSON checked, -1 before any check, and 2 when the JSON could not be
	 * read.
	 */
	private int status = -1;
	/**
	 * Each fetch takes the next value, and the handler drops a reply whose tag is no longer
	 * current: if the default fetch takes 1 and a picked day takes 2, a late reply tagged 1 is
	 * ignored.
	 */
	private final AtomicInteger requestSeq = new AtomicInteger();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view =inflater.inflate(R.layout.fragment_myreport_sleep_day2, container,false);
    	initView(view);
		getData();
		return view;
    }
    
    
    private void initView(View view){
    	mSleepDataView = (SleepDataView) view.findViewById(R.id.sleepDataView_myreport_day);
    	tv_date = (TextView) view.findViewById(R.id.tv_sleep_myreport_day_date);
    	tv_duration_hour = (TextView) view.findViewById(R.id.tv_duration_hour_day_sleepdata_hourdata);
    	tv_duration_min = (TextView) view.findViewById(R.id.tv_duration_min_day_sleepdata_data);
    	
    	tv_light_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Lightdata_hourdata);
    	tv_light_min = (TextView) view.findViewById(R.id.tv_min_day_child_Lightdata_data);
    	
    	tv_deep_hour = (TextView) view.findViewById(R.id.tv_hour_day_child_Deepdata_hourdata);
    	tv_deep_min = (TextView) view.findViewById(R.id.tv_min_day_child_Deepdata_data);
    	tv_wakeup_times = (TextView) view.findViewById(R.id.tv_day_child_Wakeupsdata_data);
    }
    
private void getData() {
		// The handler must exist before the thread starts, because the fetch posts its reply
		// through it.
		handler = new MyHandler(getActivity()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1001:
						// Only the latest request is used. A status of 2 means the reply is neither
						// shown nor cached, so the previous cache stays.
						if (msg.arg1 == requestSeq.get() && msg.obj != null && isAdded()) {
							sleepJson = (String) msg.obj;
							paresStatus(sleepJson);
							if (status != 2) {
								PrefUtils2MyReport.setString(getActivity(), "MyReport_SLEEP_CACHE_DAY", sleepJson);
								initView1();
							}
						}
						break;
			
					default:
						break;
				}
			};
		};
		// An empty string means nothing is cached yet, so the first draw waits for the network
		// reply.
		sleepJson = PrefUtils2MyReport.getString(getActivity(), "MyReport_SLEEP_CACHE_DAY",
				"");
		if(!"".equals(sleepJson)){
			initView1();
		}
		// The blocking HTTP call runs off the main thread; views are touched only later from the
		// handler.
		Thread s = new Thread(new Runnable() {
			
			@Override
			public void run() {
				getDataFromNet2Show();
			}
		});
		s.start();
	}
    
    Date dateObj = new Date();
    
    private void getDataFromNet2Show(){
    	// The number is taken before the blocking request, so it follows the order of requests,
    	// not of replies.
    	final int seq = requestSeq.incrementAndGet();
    	String json =HttpUrlRequest.getInstance().queryAllFriendsData(
				getActivity(), "0", "getDaySleepMyreport.do");
		Log.d("ZAB","myreport 睡眠数据访问:"+json );
		// The reply is checked, cached and shown on the main thread by message 1001.
		handler.obtainMessage(1001, seq, 0, json).sendToTarget();
    		
		
    }
    
    
    
    /**
     * startime is in milliseconds and is sent to the server in seconds.
     */
    private void getDataFromNet2Show(long startime){
    	final int seq = requestSeq.incrementAndGet();
    	String json = HttpUrlRequest.getInstance().queryAllFriendsData(
				getActivity(), "0", "getDaySleepMyreport.do",startime / 1000,true);

		Log.d("ZAB","myreport 睡眠数据访问:"+json );
		handler.obtainMessage(1001, seq, 0, json).sendToTarget();
    }
    
    
    private void initView1() {
    	// The status is checked again here because the cache path reaches this method without
    	// going through the handler.
    	paresStatus(sleepJson);
    	if(sleepJson!=null&&status!=2){
    		phraseJson(sleepJson);
    		
    		if(start2End[0]!=null&&start2End[1]!=null){
    			mSleepDataView.setData(deepsleep,wakeuptime,start2End);
    		}
    		
    		
    		
    		
    		tv_date.setText(""+upDate);
    		if (upSleepDuration!=null) {
    			
    		
    			// Times are read as two-digit hours at 0-2 and minutes at 3-5, so "07:35" shows 07
    			// and 35; a string shorter than five characters makes substring throw.
    			tv_duration_hour.setText(""+upSleepDuration.substring(0, 2));
    			tv_duration_min.setText(""+upSleepDuration.substring(3, 5));
    		}
    		if (upDeepSleepTime!=null) {
    		
    			tv_deep_hour.setText(""+upDeepSleepTime.substring(0, 2));
    			tv_deep_min.setText(""+upDeepSleepTime.substring(3, 5));
    		}
    		if (upLightSleepTime!=null) {
    			tv_light_hour.setText(""+upLightSleepTime.substring(0, 2));
    			tv_light_min.setText(""+upLightSleepTime.substring(3, 5));
    		}
    		
    		
    		// Stays 0 until a reply with wakeupTimes has been parsed.
    		tv_wakeup_times.setText(""+upWakeUpTimes);
    	}
    	}
    
    
    /**
     * Any parse error is swallowed and status is set to 2, so the reply is neither shown nor cached.
     */
    private void paresStatus(String json) {
		try {
			JSONObject mJSONObject = new JSONObject(json);
			status = mJSONObject.getInt("statusCode");
			

		} catch (Exception e) {
			status = 2;
		}
	}
    
    
    /**
     * Only the first element of "data" is read. A missing key makes getJSONArray throw
     * JSONException, and values parsed before that point are kept.
     */
    private void phraseJson(String json) {
		// drop segments of a previously parsed day before adding the new ones
		deepsleep.clear();
		wakeuptime.clear();
		try {
			JSONObject mJSONObject = new JSONObject(json);
			JSONArray jsonArray = mJSONObject.getJSONArray("data");
			String startSleepTime = null ;
			String stopSleepTime =null;
			if (jsonArray!=null) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				
				 upDeepSleepTime = jsonObject.getString("deepSleepTime");
				 upLightSleepTime = jsonObject.getString("lightSleepTime");
				 upSleepDuration = jsonObject.getString("measureData");
				 upWakeUpTimes = jsonObject.getInt("wakeupTimes");
				 startSleepTime = jsonObject.getString("startSleepTime");
				 stopSleepTime = jsonObject.getString("stopSleepTime");
				 if (stopSleepTime!=null && stopSleepTime.length() >= 10) {
				 // The first ten characters are the date part of stopSleepTime.
				 upDate = stopSleepTime.substring(0, 10);//date
				}
			}
			
			JSONArray jsonArray2 = mJSONObject.getJSONArray("deepsleep");
			if(jsonArray2!=null){
				for (int i = 0; i < jsonArray2.length(); i++) {
				
					JSONObject jsonObject = jsonArray2.getJSONObject(i);
					int typeInt = jsonObject.getInt("type");
					
					// Only entries of type 1 become deep-sleep segments; all other types are
					// skipped.
					if (typeInt == 1) {
						String deepSleepStartStr= jsonObject.getString("startdeepsleep");
						String deepSleepEndStr = jsonObject.getString("stopdeepsleep");
						SleepDayCount mSleepDayCount = new SleepDayCount();
						SleepDayCount.SleepDeep mSleepDeep = mSleepDayCount.new SleepDeep();
						mSleepDeep.setStartdeepsleep(deepSleepStartStr);
						mSleepDeep.setStopdeepsleep(deepSleepEndStr);
						deepsleep.add(mSleepDeep);
					}
			
					
				}
				// These are set only after the deepsleep array has been read, so a reply without
				// it keeps the previous night's start and end.
				start2End[0] = startSleepTime;
				start2End[1] = stopSleepTime;
			}
			JSONArray jsonArray3 = mJSONObject.getJSONArray("wakeuptime");
			if (jsonArray3!=null) {
				for (int i = 0; i < jsonArray3.length(); i++) {
					
					JSONObject jsonObject = jsonArray3.getJSONObject(i);
					String wakeupTime = jsonObject.getString("wakeuptime");
			
					// The local variable hides the field of the same name, and each inner
					// SleepWakeUp needs an outer SleepDayCount instance.
					SleepDayCount mSleepDayCount1 = new SleepDayCount();
					SleepDayCount.SleepWakeUp mSleepWakeUp = mSleepDayCount1.new SleepWakeUp();
					mSleepWakeUp.setWakeuptime(wakeupTime);
					wakeuptime.add(mSleepWakeUp);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * dateObj records the picked time; the reply comes back through message 1001 like the default
     * fetch.
     */
    public void loadSelectedData(final long startDate ) {
		dateObj.setTime(startDate);
		Thread s =new Thread(new Runnable() {
			
			@Override
			public void run() {
				getDataFromNet2Show(startDate);
			}
		});
		s.start();
	}
}
