/*
 * Shows one day's sleep: total, deep and light minutes split into hours and minutes, a wake-up
 * count and a chart. onCreateView picks the source. A friend's figures come straight from intent
 * extras through getFriendData. Otherwise getData takes the user's own figures from one of two
 * places. When MainContentFragment.isFlage is set, initMainDataFromDB sums local database records
 * inside the day window tested by compareTheTime1. Otherwise initSleepData reads a per-day map
 * held by another screen. The loaders fill the shared fields sleepLightFloat, sleepDeepFloat and
 * wakeUpTimes, which the display code and the share click then read.
 */
package com.braveto.w22.fragment.detail;

import android.annotation.SuppressLint;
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
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.MainContentFragment;
import com.braveto.w22.fragment.MyMesureFragment;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.view.SleepDetailDataView_t;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * SimpleDateFormat is built with the default locale throughout this class, which is the lint
 * warning suppressed here.
 */
@SuppressLint("SimpleDateFormat")
public class DetailSleepFragment extends Fragment {
	private String title;
	/**
	 * datacount is not used in the display; it is only forwarded as the share "data" extra.
	 */
	private String datacount;
	private String datadate;
	/**
	 * dataday is a "yyyy-MM-dd" day. It sets the time window in compareTheTime1 and serves as the
	 * map key in initSleepData, and getData stops early when it is missing or empty.
	 */
	private String dataday;

	private View view;
	private TextView tv_date;
	
	private TextView tv_deep_hour;
	private TextView tv_deep_min;
	private TextView tv_light_hour;
	private TextView tv_light_min;
	private TextView tv_duration_hour;
	private TextView tv_duration_min;
	private TextView tv_wakeup;
	private TextView tv_up_data;
	private TextView ig_share;
	private TextView detail_info_tv;
	private DBManager dbManager;
	/**
	 * These measuretype strings are the keys passed to dbManager.queryFromType, so they must match
	 * the type text stored with each record.
	 */
	private static final String TurnOver = "TURN OVER";
	private static final String SleepLight = "SLEEP LIGHT";
	private static final String SleepDeep = "SLEEP DEEP";
	/**
	 * Minutes of light and deep sleep. initMainDataFromDB resets them to 0 and then adds to them
	 * rather than assigning.
	 */
	private volatile float sleepLightFloat = 0;
	private volatile float sleepDeepFloat = 0;
	
	private SleepDetailDataView_t mSleepDetailDataView;
	
	
	/**
	 * This field is static and public, so every instance shares it. Each database read or write
	 * overwrites it with the id held in preferences.
	 */
	public static int USER_ID = 0;
	/**
	 * The wake-up count, filled by initMainDataFromDB or initSleepData and shown as is.
	 */
	private long wakeUpTimes = 0;

	private boolean isFriendDetail = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The DBManager is created before getData, because initMainDataFromDB returns without
		// reading anything when dbManager is null.
		dbManager = new DBManager(getActivity());
		view = inflater.inflate(R.layout.detail_sleep_fragment, container,false);
		initView(view);
		// An absent "isFriendData" extra counts as false, which means the user's own data is
		// shown.
		boolean booleanExtra = getActivity().getIntent().getBooleanExtra("isFriendData", false);
		if (!booleanExtra) {
			getData();
		}else {
			getFriendData();
		}
		return view;
	}
	
	private float friendSleepLight = 0;
	private float friendSleepDeep = 0;
	private int friendWakeUp = 0;
	/**
	 * sleepDeep and sleepLight are minutes, and missing extras count as 0. The friend values are
	 * also copied to sleepLightFloat and sleepDeepFloat, which the share button sends.
	 */
	private void getFriendData() {
	
		Intent intent = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datadate = intent.getStringExtra("date");
		friendSleepDeep = intent.getFloatExtra("sleepDeep", 0);
		friendSleepLight = intent.getFloatExtra("sleepLight", 0);
		friendWakeUp = intent.getIntExtra("wakeUpTime", 0);
		sleepLightFloat = friendSleepLight;
		sleepDeepFloat = friendSleepDeep;
		tv_date.setText(""+datadate);	
		// The chart gets the total minutes first and the deep minutes second, the same argument
		// order getData uses.
		mSleepDetailDataView.setData(friendSleepLight + friendSleepDeep,friendSleepDeep);
		// Each figure is truncated on its own, so the parts need not add up to the total. For
		// example, light 0.6 plus deep 0.6 gives a total of 1 minute, while deep and light each
		// show 0 minutes. With light 300.5 and deep 90.7, the total of 391.2 becomes 391, which
		// shows as 6 hours and 31 minutes (391/60 and 391%60).
		long duration = (long)(friendSleepLight + friendSleepDeep);
		//睡眠时间
		tv_duration_hour.setText(""+TimeUtils.unitFormat((duration/60)));
		tv_duration_min.setText(""+TimeUtils.unitFormat((duration%60)));	
		//深睡眠
		long sleepDeep = (long) friendSleepDeep;
		tv_deep_hour.setText(""+TimeUtils.unitFormat((sleepDeep/60)));
		tv_deep_min.setText(""+TimeUtils.unitFormat((sleepDeep%60)));
		//浅睡眠	
		long LightSleep = (long) friendSleepLight;
		tv_light_hour.setText(""+TimeUtils.unitFormat((LightSleep/60)));
		tv_light_min.setText(""+TimeUtils.unitFormat((LightSleep%60)));	
		//苏醒
		tv_wakeup.setText(""+friendWakeUp);
	}

	private void initView(View view) {
		tv_date = (TextView) view.findViewById(R.id.tv_sleep_detail_title_date);
		mSleepDetailDataView = (SleepDetailDataView_t) view.findViewById(R.id.dataview_sleep_day_detail);
		
		tv_duration_hour = (TextView) view.findViewById(R.id.tv_detail_special_sleepdata_hourdata1);
		tv_duration_min = (TextView) view.findViewById(R.id.tv_detail_cloud_sleepdata_data);
		tv_deep_hour = (TextView) view.findViewById(R.id.tv_detail_special_Deepdata_hourdata);
		tv_deep_min = (TextView) view.findViewById(R.id.tv_detail_special_Deepdata_data);
		tv_light_hour = (TextView) view.findViewById(R.id.tv_detail_special_Lightdata_hourdata);
		tv_light_min = (TextView) view.findViewById(R.id.tv_detail_special_Lightdata_data);
		detail_info_tv = (TextView)view.findViewById(R.id.detail_info_tv);
		detail_info_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DetailSleepFragment.this.getActivity(), Hlep_MyReport_Activity.class);
				intent.putExtra("help_flag", 7);
				DetailSleepFragment.this.startActivity(intent);
			}
		});
		tv_wakeup = (TextView) view.findViewById(R.id.tv_detail_special_Wakeupsdata_data);
		ig_share = (TextView)view.findViewById(R.id.tv_sleep_day_detail_share);
		ig_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailSleepFragment.this.getActivity(),ShareActivity.class);
				// Sleep shares use flag 8. Unlike the other detail screens, it also sends the
				// light and deep minutes as float extras.
				intent.putExtra("flag", 8);
				intent.putExtra("data", datacount);
				intent.putExtra("sleepLight", sleepLightFloat);
				intent.putExtra("sleepDeep", sleepDeepFloat);
				intent.putExtra("date", datadate);
				// Request code 8 is delivered to the host activity's onActivityResult, not to this
				// fragment.
				DetailSleepFragment.this.getActivity().startActivityForResult(intent, 8);
			}
		});
		
	}
	
	/**
	 * The user id comes from preferences, and Integer.parseInt throws NumberFormatException when
	 * it is absent, since the default is "". Records whose time parses badly return -1 from
	 * compareTheTime1 and are skipped, like records outside the window. Each in-window measureData
	 * must be numeric, or parseFloat throws.
	 */
	private void initMainDataFromDB() {
		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("userIdStrFromSleep", userIdStr);
		USER_ID = Integer.parseInt(userIdStr);
		// The sums are reset before the loops add to them, so calling this again does not
		// double-count.
		sleepLightFloat = 0;
		sleepDeepFloat = 0;
		List<Person> listSleepLight = new ArrayList<Person>();
		List<Person> listSleepDeep = new ArrayList<Person>();
		if(dbManager!=null){
			listSleepLight = dbManager.queryFromType(""+USER_ID, SleepLight);
			listSleepDeep = dbManager.queryFromType(""+USER_ID, SleepDeep);

		
			List<Person> listTurn = dbManager.queryFromType(""+USER_ID, TurnOver);
		
			for(int i=0;i<listSleepLight.size();i++) {			
				int isFlage = compareTheTime1(listSleepLight.get(i).measuredate);
				if(isFlage==1) {
					String SleepDeepStr = listSleepLight.get(i).measureData;
					sleepLightFloat += Float.parseFloat(SleepDeepStr);
					Log.i("ZAB",sleepLightFloat+"\u5a23\u8fa9\u6f6f");
				}
			}
			for(int i=0;i<listSleepDeep.size();i++) {
				int isFlage = compareTheTime1(listSleepDeep.get(i).measuredate);
				if(isFlage==1) {
					String SleepDeepStr = listSleepDeep.get(i).measureData;
					sleepDeepFloat += Float.parseFloat(SleepDeepStr);
					Log.i("ZAB",sleepDeepFloat+"\u5a23\u8fa9\u6f6f");
				}
			}
			
			// Each in-window TURN OVER record counts as one wake-up. wakeUpTimes is assigned only
			// when a record matches, so with no matches it keeps its earlier value, which starts
			// at 0.
			int count = 0;
			for(int i=0;i<listTurn.size();i++) {
				int compareTheTime = compareTheTime1(listTurn.get(i).measuredate);
				Log.i("compareTheTime", ""+compareTheTime);
				if(compareTheTime==1) {
					count++;
					wakeUpTimes = count;
				}
			}
		}
		
	}
	
	// 1 if dataStr lies between 23:59:59 of the day before dataday and 23:59:59 of dataday, 0 if not, -1 on parse error
	private int compareTheTime1(String dataStr) {
		// For a dataday D, a record at 23:00 on the day before D gives 0, one at 00:30 on D gives
		// 1, and both 23:59:59 boundaries count as inside. A dataday or dataStr that does not
		// parse is caught and leaves -1.
		int flage = -1;
		final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			Date d2=sdf2.parse(dataday);
			Date td=new Date(d2.getTime());
			Calendar c = Calendar.getInstance();
			c.setTime(td);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			String today = sdf1.format(c.getTime());

			// 24*60*60*1000 is 86,400,000 milliseconds, which still fits in an int. The start of
			// the window is then pinned to 23:59:59 of the resulting day.
			Date d3=new Date(d2.getTime()-24*60*60*1000);
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d3);
			c1.set(Calendar.HOUR_OF_DAY, 23);
			c1.set(Calendar.MINUTE, 59);
			c1.set(Calendar.SECOND, 59);
			String yesteday = sdf1.format(c1.getTime());
						
			Log.e("sqs----today----", ""+today);
			Log.e("sqs----yestoday----", ""+yesteday);
			Date d = sdf1.parse(dataStr);
			
			if (d.getTime() <= c.getTime().getTime() && d.getTime() >= c1.getTime().getTime()) {
				flage = 1;
			} else {
				flage = 0;
			}
			 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flage;
	}
	

	private int compareTheTime(String dataStr) {
		// Only the month and day are compared, using characters 5-7 and 8-10 of the yyyy-MM-dd
		// text, so both strings need at least 10 characters and the year is ignored. For example,
		// a record at 19:00 on D returns 1, since it is after 20:00 of the day before, and a
		// record at 19:00 on another day returns 0.
		int flage = -1;
		final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if((dataStr.substring(5, 7).equals(dataday.substring(5, 7))) && (dataStr.substring(8, 10).equals(dataday.substring(8, 10)))){
			
			try {
				// same day: compare with 20:00 of the previous day
				Date d2=sdf1.parse(dataStr);
				Date td=new Date(d2.getTime()-24*60*60*1000);
				Calendar c = Calendar.getInstance();
				c.setTime(td);
				c.set(Calendar.HOUR_OF_DAY, 20);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				String yesteday = sdf1.format(c.getTime());
				Date d = sdf1.parse(dataStr);
				
				Log.e("----yesteday----", ""+yesteday);
				Log.e("----dataStr----", ""+dataStr);
				if (d.getTime() > c.getTime().getTime()) {
					flage = 1;
				} else {
					flage = 0;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}else{
			try {
				// other day: compare with 20:00 of the same day
				Date d2=sdf1.parse(dataStr);
				Date td=new Date(d2.getTime());
				Calendar c = Calendar.getInstance();
				c.setTime(td);
				c.set(Calendar.HOUR_OF_DAY, 20);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				String yesteday = sdf1.format(c.getTime());
				Date d = sdf1.parse(dataStr);
				
				Log.e("----yesteday1----", ""+yesteday);
				Log.e("----dataStr1----", ""+dataStr);
				if (d.getTime() > c.getTime().getTime()) {
					flage = 1;
				} else {
					flage = 0;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return flage;
	}
	
	
	// 1 if dataStr lies between 23:59:59 of the day before dataday and 23:59:59 of dataday, 0 if not, -1 on parse error
	public static int compareTheTime2(String dataStr,String dataday) {
		// Applies the same window test as compareTheTime1, but the day is passed in, so callers
		// need no instance.
		int flage = -1;
		final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		
		try {
			Date d2=sdf2.parse(dataday);
			Date td=new Date(d2.getTime());
			Calendar c = Calendar.getInstance();
			c.setTime(td);
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			String today = sdf1.format(c.getTime());

			Date d3=new Date(d2.getTime()-24*60*60*1000);
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d3);
			c1.set(Calendar.HOUR_OF_DAY, 23);
			c1.set(Calendar.MINUTE, 59);
			c1.set(Calendar.SECOND, 59);
			String yesteday = sdf1.format(c1.getTime());
						
			Log.e("sqs----today----", ""+today);
			Log.e("sqs----yestoday----", ""+yesteday);
			Date d = sdf1.parse(dataStr);
			
			if (d.getTime() <= c.getTime().getTime() && d.getTime() >= c1.getTime().getTime()) {
				flage = 1;
			} else {
				flage = 0;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flage;
	}
	
	@SuppressLint("UseValueOf")
	public void initSleepData(String date) {
		HashMap<String,HashMap<String, Integer>> dataMap = null;
		
		if (MyMesureFragment.fromMyMesureFragment) {
			dataMap = MyMesureFragment.getDateSleepMap();
		}else if (NewMainContentFramgment.fromNewMainContentFramment) {
			dataMap = NewMainContentFramgment.getDateSleepMap();
		}
		
		HashMap<String, Integer> map = dataMap.get(date);
		if (map != null && map.size() > 0) {
			// Each Integer is unboxed and widened to float, or to long for the wake-up count, so
			// the map holds whole minutes.
			sleepDeepFloat = map.get(Constant.DEEPSLEEP);
			sleepLightFloat = map.get(Constant.LIGHTSLEEP);
			wakeUpTimes = map.get(Constant.WEKUP);
		}
	}
	
	/**
	 * Adds a single SLEEP DEEP record with a fixed measure time and the value "13" for the user id
	 * stored in preferences, and only when dbManager exists.
	 */
	private void setSleepData2DB() {
		String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		Log.i("userIdStrFromSleep", userIdStr);
		USER_ID = Integer.parseInt(userIdStr);
		if(dbManager!=null){
			List<Person> list = new ArrayList<Person>();
			
			Person person = new Person();
			person.userid = USER_ID;
			person.measuredate = "2016-07-18 19:20:12";
			person.measureData = "13";
			person.measuretype = SleepDeep;
			list.add(person);
			
			dbManager.add(list);
		}
	}
	
	private void getData() {
		Intent intent = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");
		// Returning here leaves every view at its layout default and skips both loaders.
		if (dataday == null || "".equals(dataday)) {
			return;
		}
		// MainContentFragment.isFlage selects the source: the database sums when set, otherwise
		// the other screen's per-day map.
		if(MainContentFragment.isFlage){
			//从数据库获取睡眠主界面初始化数据
			initMainDataFromDB();
		}else{
			initSleepData(dataday);
		}
		
		tv_date.setText(""+datadate);	
		
		// The chart gets the total first and the deep minutes second. The text views below use the
		// same per-figure truncation as the friend view.
		mSleepDetailDataView.setData(sleepLightFloat + sleepDeepFloat,sleepDeepFloat);
		long duration = (long)(sleepLightFloat + sleepDeepFloat);
		//睡眠时间
		tv_duration_hour.setText(""+TimeUtils.unitFormat((duration/60)));
		tv_duration_min.setText(""+TimeUtils.unitFormat((duration%60)));	
		//深睡眠
		long sleepDeep = (long) sleepDeepFloat;
		tv_deep_hour.setText(""+TimeUtils.unitFormat((sleepDeep/60)));
		tv_deep_min.setText(""+TimeUtils.unitFormat((sleepDeep%60)));
		//浅睡眠	
		long LightSleep = (long) sleepLightFloat;
		tv_light_hour.setText(""+TimeUtils.unitFormat((LightSleep/60)));
		tv_light_min.setText(""+TimeUtils.unitFormat((LightSleep%60)));	
		//苏醒
		tv_wakeup.setText(""+wakeUpTimes);
	}

	
}
