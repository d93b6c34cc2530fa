/*
 * Plays back a stored ECG recording as an animated waveform. onCreate turns the record's
 * epoch-second timestamp into the header, then loads comma-separated samples from an
 * external-storage text file named after that timestamp. If the file is missing and the network is
 * up, a worker thread downloads and uncompresses them and posts them to the handler instead.
 * showUI parses the samples and starts a playback thread that runs five samples at a time through
 * the Data_Process filters, pausing 20 ms after each batch and posting the result to the
 * main-thread handler for drawing. exit_thread, set by the back button, any key press or
 * onDestroy, stops playback, and reaching the end posts message 3, which toasts and finishes.
 */
package com.braveto.w22.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.AppManager;
import com.braveto.w22.utils.NetConnectUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.view.DemoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class EcgListVideoRecActivity extends Activity implements View.OnClickListener {

	private TextView tv_date, tv_data, tv_title;
	private DemoView mDemoView;
	private ImageView iv_back;
	private Thread mThread;
	private Data_Process data_process;
	ArrayList<Float> ecgdataallList = new ArrayList<Float>();
	int j1 = 0;
	private boolean exit_thread = false;
    
	private static final int GETDATAFROMSERVER =4;
	private static final int NOINTERNETCONN =5;
	private String userIds;
	private String time, ecgID;
	/**
	 * Created on the main thread, so every message below is handled there: 2 is a filtered batch,
	 * 3 is end of playback, 4 is downloaded data and 5 is no network.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				j1 = msg.arg1;
				int[] tempArray = (int[]) msg.obj;
				if (tempArray != null) {
					for (int i = 0; i < tempArray.length; i++) {
						
						// Both branches leave the value at index 0; on an empty list add and
						// add(0, …) are equivalent, so the newest value always ends up first.
						if(fiveList.size()==0){
							fiveList.add(Float.valueOf(tempArray[i]));
							
						}else{
							fiveList.add(0,Float.valueOf(tempArray[i]));
						}
					
					}
				}
                
				// fiveList is only ever appended to here, so the view receives the full history
				// played so far.
				mDemoView.setScale(2);
				mDemoView.setData(fiveList, 600);
				break;
			case 3:
			    UIToastUtil.setToast(EcgListVideoRecActivity.this,getResources().getString(R.string.ecg_movie_close));
			    finish();
				break;
			case GETDATAFROMSERVER://从后台获取数据
				String  objStr = (String) msg.obj;
				showUI(objStr);
				
				break;
			case NOINTERNETCONN://无网络连接
			    UIToastUtil.setToast(EcgListVideoRecActivity.this,getResources().getString(R.string.text_toast_loginnocnn));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecglistvideorec_activity);
		AppManager.getAppManager().addActivity(this);
		initView();

		data_process = new Data_Process();

		userIds = PrefUtils.getString(EcgListVideoRecActivity.this, "User_Info_UserId", "");
		Intent intent = getIntent();
		String stringExtra = intent.getStringExtra("ecglist_time");
		String dataStrExtra = intent.getStringExtra("ecglist_item");
		ecgID = intent.getStringExtra("ecglist_id");
		
		// Integer.parseInt throws NumberFormatException on null or non-numeric input; multiplying
		// by 1000L widens to long before the product could overflow int.
		long timeMs = Integer.parseInt(stringExtra)*1000L;
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE", Locale.getDefault());
		Date curDate = new Date(timeMs);
		String dateTime = df.format(curDate);
		// Offsets assume the "yyyy-MM-dd HH:mm:ss EEE" layout: 20-23 is the first three weekday
		// characters (fewer if the name is shorter), 7-10 is "-dd", and 10-16 is " HH:mm".
		String s30 = dateTime.substring(20, Math.min(23, dateTime.length()));
		// E.g. day 14, 02:40, weekday Fri gives titleTime "Fri-14/ 02:40", shown as "Fri 14/
		// 02:40".
		String s10 = dateTime.substring(7, 10);
		String s16 = dateTime.substring(10, 16);
		String titleTime = s30+s10+"/"+s16;
		tv_date.setText(titleTime.replace("-", " "));
		
		// Concatenating with "" turns a missing extra into the text "null".
		tv_data.setText(dataStrExtra+"");

		if (stringExtra != null) {
			Log.i("ecglist_time", "" + stringExtra + "*");
			time = stringExtra;
		}
		// The local file is tried first; the network is used only when it returns null.
		String ecgStr = getECGDataFromStorage(time);
		if(ecgStr!=null){
			showUI(ecgStr);
		}else{
			boolean networkAvailable = NetConnectUtil
					.isNetworkAvailable(EcgListVideoRecActivity.this);
			if(networkAvailable){
				UIToastUtil.setToast(EcgListVideoRecActivity.this,getResources().getString(R.string.getdatafromserver_ecgvedio));
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String ecgDataFromServer = getECGDataFromServer();
						// A null result, from an error code or a failed uncompress, posts nothing,
						// so no playback starts.
						if(ecgDataFromServer!=null){
							Message msg = new Message();
							msg.what = GETDATAFROMSERVER;
							msg.obj = ecgDataFromServer;
							mhandler.sendMessage(msg);
						}
					}
				}).start();
				
			}else{
				mhandler.sendEmptyMessage(NOINTERNETCONN);
			}
			
		}
	
	}

	private void showUI(String ecgStr) {
		if(ecgStr!=null){
			
			// "null" and empty tokens are skipped and embedded "null" text is stripped, e.g.
			// "12null" becomes "12"; any other non-numeric token throws NumberFormatException.
			String[] split = ecgStr.split(",");
			for (int i = 0; i < split.length; i++) {
				if (!"null".equals(split[i]) && !"".equals(split[i])) {
					String replace = split[i].replace("null", "");
					float ecgEver = Float.parseFloat(replace);
					ecgdataallList.add(ecgEver);
				}
			}
			
		
			// After reversing, walking from the end downward visits samples in their original
			// order. With 12 samples, batches start at i=11 and i=6, and the last two samples are
			// never played.
			Collections.reverse(ecgdataallList);

			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Cleared when the thread begins, so only a stop requested while it runs ends
					// the loop.
					exit_thread = false;
					for (int i = ecgdataallList.size() - 1; i >= 4; i = i - 5) {
						if(exit_thread){
							break;
						}
						// Index of the next batch's top sample; sent as arg1 and copied into j1 by
						// the handler.
						j1 = i - 5;
						Log.i("sqs", "j1 = " + j1);
						// Each value is inserted at the front, so indices 0 to 4 of ecgListTemp
						// always hold the newest batch, last sample first.
						ecgListTemp.add(0, ecgdataallList.get(i));
						ecgListTemp.add(0, ecgdataallList.get(i - 1));
						ecgListTemp.add(0, ecgdataallList.get(i - 2));
						ecgListTemp.add(0, ecgdataallList.get(i - 3));
						ecgListTemp.add(0, ecgdataallList.get(i - 4));
						int[] listToEcgAlg2 = listToEcgAlg2();
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = j1;
						msg.obj = listToEcgAlg2;
						mhandler.sendMessage(msg);
						try {
							Thread.sleep(threadSleepTime);
						} catch (InterruptedException e) {
							// An interrupt during the pause finishes the activity.
							finish();
						}
					}
					// Message 3 closes the screen once the last batch has played.
					if(!exit_thread){
						mhandler.sendEmptyMessage(3);
					}
				}
			});
			mThread.start();
			
		}
		
	}

	private String getECGDataFromServer() {
		
		String response = HttpUrlRequest.getInstance().ecgDataYSFromServer(EcgListVideoRecActivity.this,ecgID, userIds, "ecg/ecgVedioDownload.action");
		Log.e("sqs", "！！！ecg原始数据+:"+response);
		String uncompress =null;
		// The strings "-1" and "-2" are treated as failure replies and yield null, as does an
		// IOException from uncompress.
		if(response!=null && !"-1".equals(response) && !"-2".equals(response)){
			try {
				uncompress = ZipUtil.uncompress(response);
				Log.e("sqs", "！！！ecg解压后+:"+uncompress);
				
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return uncompress;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mDemoView = (DemoView) findViewById(R.id.ecgall_playview);
		tv_date = (TextView) findViewById(R.id.tv_ecg_video_titledate);
		tv_data = (TextView) findViewById(R.id.tv_ecg_video_up_data);
		tv_title = (TextView) findViewById(R.id.tv_childenmainhead_title);
		tv_title.setText(getResources().getString(R.string.mainchilden_ecgtitle));
		iv_back = (ImageView) findViewById(R.id.iv_childenmainhead_back);
		iv_back.setOnClickListener(this);
	}

	/**
	 * 从本地获取数据，没有时返回null
	 */
	private String getECGDataFromStorage(String time) {
		// Lines are joined without separators, so "1,2" followed by a line "3" reads as "1,23".
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/ECGData/" + "a" + time + ".txt");
		if (file.exists()) {
			Log.i("文件存在开始读", "");
			StringBuffer sb = new StringBuffer();
			try {// 读文件
				BufferedReader br = new BufferedReader(new FileReader(file));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				Log.i("sbsbsbsb", sb.toString() + "");
				br.close();
				return sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			
            return null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_childenmainhead_back:
			exit_thread = true;
			finish();
			break;
		case R.id.detail_info_tv:
			Intent intent_help = new Intent(this,Hlep_MyReport_Activity.class);
			intent_help.putExtra("help_flag", 2);
			startActivity(intent_help);
			
			break;
		default:
			break;
		}
	}

	// 按下任意按键时停止播放线程
	@Override
	public boolean dispatchKeyEvent(KeyEvent ev) {
		// Any key's ACTION_DOWN stops playback; the event still reaches super, so Back keeps its
		// normal behaviour.
		if (ev.getAction() == KeyEvent.ACTION_DOWN) {
			exit_thread = true;
		}
        return super.dispatchKeyEvent(ev);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the flag is set; the playback thread exits at its next check, after at most one 20
		// ms pause.
		if (mThread != null) {
			exit_thread = true;
			Log.d("sqs", "ecgVideo线程成功终止！！！");
		} else {
			Log.d("sqs", "ecgVideo线程为空！！！！");
		}
	}

	/**
	 * Static, so it keeps counting across batches and activity instances; it is passed to
	 * Wave_Show as the call count.
	 */
	private static int time_ecgAlg = 0;
	ArrayList<Float> ecgdataallList2 = new ArrayList<Float>();
	ArrayList<Float> ecgListTemp = new ArrayList<Float>();

	/**
	 * Reads the first five values, truncating each float to int (12.7 becomes 12), then runs
	 * filters, Hpass_Filter and Wave_Show in that order. It returns null when ecgListTemp is
	 * empty, and the handler skips a null array.
	 */
	private int[] listToEcgAlg2() {
		int[] s2=new int[5];
		int[] Distribution2 = null;
		int[] filters2;
		if (ecgListTemp != null && ecgListTemp.size() != 0) {
			time_ecgAlg ++;
			Log.d("sqs", "time ==== " + time_ecgAlg);
			for (int i = 0; i < 5; i++) {
				s2[i] = (int) ((float) ecgListTemp.get(i));
			}
			
			filters2 = data_process.filters(5, s2);
			filters2=data_process.Hpass_Filter(5, filters2);
			Log.d("sqs",
					"hpass_Filter" + filters2[2]);
			Distribution2 = data_process.Wave_Show(5, filters2, time_ecgAlg);
			Log.d("sqs",
					"wave_Show" + Distribution2[2]);
			for (int j = 0; j < 5; j++) {
				ecgdataallList2.add(0, (float) Distribution2[j]);
			}
		}
		return Distribution2;
	}
	/**
	 * A 20 ms pause per five-sample batch caps playback at about 250 samples per second.
	 */
	private long threadSleepTime =20;
	private ArrayList<Float> fiveList = new ArrayList<Float>();
}
