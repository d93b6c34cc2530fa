/*
 * Shows one ECG record and replays its waveform. getData reads the extras and scans the user's
 * stored ECG rows for the displayed date, then asks the server for a record id.
 * getECGDataFromServer downloads and decompresses the samples on a worker thread and posts them to
 * mhandler. showUI parses the samples and starts a replay thread that sends five-sample chunks
 * through listToEcgAlg2 and posts each result back. mhandler adds each result to fiveList and
 * redraws DemoView. The exit_thread flag and mhandler's isAdded check end the work once the screen
 * goes away.
 */
package com.braveto.w22.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.Hlep_MyReport_Activity;
import com.braveto.w22.activity.ShareActivity;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.EcgDetailsModel;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.view.DemoView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailECGFragment extends Fragment {
	
	
	private View view;
    private String title;
    private String datacount;
    private String datadate;
    private String dataday;
    private String measureDate ;

    private TextView tv_date;
	private TextView tv_up_data;
    private TextView ig_share;
    private DemoView mDemoView;
    private TextView detail_info_tv;
    private Gson gson;
    
    /**
     * A new instance is created in each onCreateView, and only listToEcgAlg2 calls it, one
     * five-sample chunk at a time.
     */
    private Data_Process data_process;
    /**
     * Both the replay thread and mhandler write this field; it holds i-5 for the chunk that was
     * just posted.
     */
    private int sampleIndex = 0;
    /**
     * Holds every processed point shown so far, newest first. It is never cleared, so DemoView
     * gets the whole history on each redraw.
     */
    private ArrayList<Float> fiveList = new ArrayList<Float>();
    /**
     * Decoded samples, reversed after parsing so that the replay loop can walk down from the end
     * and still play them in arrival order.
     */
    ArrayList<Float> ecgdataallList = new ArrayList<Float>();
    ArrayList<Float> ecgdataallList2 = new ArrayList<Float>();
    private Thread mThread;
    /**
     * Raw chunks, with the newest chunk at the front; listToEcgAlg2 reads only the first five
     * entries.
     */
    ArrayList<Float> ecgListTemp = new ArrayList<Float>();
    /**
     * This field is static, so the chunk count passed to Wave_Show keeps rising across fragment
     * instances; nothing in this class resets it.
     */
    private static int time_ecgAlg = 0;
    
    private boolean exit_thread =false;
    /**
     * Milliseconds between chunks, so playback runs at about five samples per 20 ms, or roughly
     * 250 samples per second.
     */
    private long threadSleepTime = 20;
    /**
     * mhandler also uses code 2 for a waveform chunk, 3 for the end of the replay and 6 for a
     * failed download.
     */
    private static final int GETDATAFROMSERVER = 4;
    private static final int NOINTERNETCONN = 5;

    
    public DetailECGFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.detail_ecg_fragment_new,container,false);
    	exit_thread = false;
    	data_process = new Data_Process();
    	gson = new Gson();
		initView(view);
		getData();
    	return view;
    }
    private void initView(View view) {
    	tv_date = (TextView) view.findViewById(R.id.tv_ecg_day_detail_titledate);
    	tv_up_data = (TextView) view.findViewById(R.id.tv_ecg_day__detail_up_data);
    	detail_info_tv = (TextView) view.findViewById(R.id.detail_info_tv);
    	mDemoView = (DemoView) view.findViewById(R.id.ecgall_playview);
    	
    	
    	detail_info_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		    	Intent intent = new Intent(getActivity(),Hlep_MyReport_Activity.class);
		    	intent.putExtra("help_flag", 2);
		    	startActivity(intent);
			}
		});
    	ig_share = (TextView) view.findViewById(R.id.tv_ecg_day_detail_share);
    	ig_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShareActivity.class);
				intent.putExtra("flag", 2);
				intent.putExtra("data", datacount);
				intent.putExtra("date", datadate);
				getActivity().startActivityForResult(intent, 2);
			}
		});
	}
    /**
     * Stops the replay loop at its next check. The download thread has no such flag, so mhandler's
     * isAdded check covers it.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		exit_thread = true;
		
	}
    private void getData() {
		Intent intent  = getActivity().getIntent();
		title = intent.getStringExtra("title");
		datacount = intent.getStringExtra("data");
		datadate = intent.getStringExtra("date");
		dataday = intent.getStringExtra("dateday");
		measureDate = intent.getStringExtra("measureDate");
		
		String msg = null;
		DBManager dbManager = new DBManager(getActivity().getApplicationContext());
		// Reads the stored ECG rows for the logged-in user id.
		List<Person> ecgdata = dbManager.queryFromOneType(GlobalData.USER_ID + "", "ECG", 0);
		if (ecgdata != null) {
			// look for the stored measurement whose formatted date matches the shown one
			for(Person p : ecgdata)
			{
				msg = p.measuredate;
				if (TextUtils.isEmpty(msg)) {
					continue;
				}
				// Builds "dd /MM  / HH:mm" from a stored "yyyy-MM-dd HH:mm..." value so it can be
				// compared with datadate character for character, spaces included.
				String d1 = msg.substring(5, 7);
				String d2 = msg.substring(8, 10);
				String t1 = msg.substring(11, 16);
				StringBuilder builder = new StringBuilder();
				builder.append(d2).append(" ").append("/").append(d1).append("  / ").append(t1);
				String ss = builder.toString();
				
				if (ss.equals(datadate)) {
					break;
				}
				
			}
			
			// msg holds the date where the loop stopped: the matching row, or else the last row
			// examined, which is empty if that row was skipped. The request itself sends
			// measureDate's timestamp, not msg.
			if (!TextUtils.isEmpty(msg)) {
				String url = com.braveto.w22.utils.HttpUtil.getAccountURL("api/ecg_info.php");
				HttpTask task = new HttpTask(url, new HttpTask.IHTTP() {
					
					@Override
					public void onPreExecute() {
					}
					
					@Override
					public void onResults(HttpServerResponse response) {
						// The download starts only for a response without error whose success
						// value equals 1; every other outcome ends here without a message.
						if (!response.hasError()) {
							JSONObject jsonObject = JSONHelper.json(response.response());
							int success = JSONHelper.getInt(jsonObject, "success");
							if (success == 1) {
								long ecg_id = JSONHelper.getLong(jsonObject, "id");
								getECGDataFromServer(ecg_id);
								
							}
						}
						
					}
				});
				task.add("user_id", UserInformationUtils.getUserIDLocal(MyApplication.getInstance()));
				// The timestamp is sent as whole seconds; getTimestamp returns 0 when measureDate
				// does not parse.
				task.add("timestamp", getTimestamp(measureDate));
				task.stat();
				
				
				
			}
			
			
			
		}
		
		tv_date.setText(datadate + "");
		tv_up_data.setText(datacount + "");
		String substring = datadate.substring(9, 11);
		Log.i("substring---------", "" + substring);
		Log.i("datacount---------", "" + datacount);
		
		if("Normal".equals(datacount)){
			
		}else if("Abnormal".equals(datacount)){
			
		}
		// The page lookup runs on a worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDataFromNet();
			}
		}).start();
	}
    
    private void getECGDataFromServer(final long ecgId) {
    	Thread ecgDataThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// This is a blocking network call, which is why it runs on its own thread. A null,
				// "-1" or "-2" result counts as failure and is reported with message 6.
				String ecgDataYSFromServer = HttpUrlRequest.getInstance().ecgDataYSFromServer(getActivity(),Long.toString(ecgId), Integer.toString(GlobalData.USER_ID), "ecg/ecgVedioDownload.action");
				if (ecgDataYSFromServer != null && !"-1".equals(ecgDataYSFromServer) && !"-2".equals(ecgDataYSFromServer)) {
					String uncompress = null;
					try {
						// The decompressed text goes to mhandler as GETDATAFROMSERVER, and
						// mhandler calls showUI on its own thread.
						uncompress = ZipUtil.uncompress(ecgDataYSFromServer);
						Message msg = new Message();
						msg.what = GETDATAFROMSERVER;
						msg.obj = uncompress;
						mhandler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						mhandler.sendEmptyMessage(6);
					}
				}else {
					mhandler.sendEmptyMessage(6);
				}
			}
		});
    	ecgDataThread.start();
    }
    
    private void getDataFromNet() {
		List<EcgDetailsModel> data = null;
		// Requests the first page of ECG records and returns quietly when nothing comes back.
		String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(),"", "0","findEcgInfosOfPage.action");
		if (hrlistJsonData == null) return;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			
			// Parsed to milliseconds here and compared in seconds like the list; a bad date
			// shows a toast.
			Date reqDate = sdf.parse(measureDate);
			long timeStamp = reqDate.getTime();
			
			try {
				JSONObject object = new JSONObject(hrlistJsonData);
				JSONArray jsonArray = object.getJSONArray("info");
				data = gson.fromJson(
						jsonArray.toString(), new TypeToken<List<EcgDetailsModel>>() {
						}.getType());
				long timestampId = 0L;
				EcgDetailsModel ecgDetailsModel = new EcgDetailsModel();
				// The probe has only its measure timestamp set and is found with contains and
				// indexOf, so the match depends on EcgDetailsModel's equals.
				ecgDetailsModel.setMeasureTimestamp(timeStamp / 1000);
				if (data.contains(ecgDetailsModel)) {
					EcgDetailsModel ecgDetailsReq = data.get(data.indexOf(ecgDetailsModel));
					timestampId = Long.valueOf(ecgDetailsReq.getId());
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
			MyApplication.getInstance().showToast("Exception " + e.toString());
		}
		
	}
    
    /**
     * The no-argument Handler constructor binds it to the thread that constructs the fragment.
     * Both worker threads post here instead of touching the views directly.
     */
    private Handler mhandler = new Handler() {
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		// A download or replay that outlives the screen has nothing left to show.
    		if (!isAdded()) {
    			return;
    		}
        	switch (msg.what) {
			case NOINTERNETCONN:
				UIToastUtil.setToast(getActivity(), getResources().getString(R.string.text_toast_loginnocnn));
				break;
			case 6:
				UIToastUtil.setToast(getActivity(), "Exception in getting data from server");
				break;
			case GETDATAFROMSERVER:
				String objStr = (String) msg.obj;
				showUI(objStr);
				break;
			case 02:
				sampleIndex = msg.arg1;
	            
				// Each value is inserted at the front, so chunk [a,b,c,d,e] lands as e,d,c,b,a
				// ahead of the earlier points. The very first value is appended only because the
				// list is empty then.
				int[] tempArray = (int[]) msg.obj;
				if (tempArray != null) {
					for (int i = 0; i < tempArray.length; i++) {
	                    if (fiveList.size() == 0) {
	                    	fiveList.add((float)tempArray[i]);
						}else {
							fiveList.add(0, (float)tempArray[i]);
						}
					}
				}
				
	            // DemoView redraws from the full accumulated list after every chunk.
	            mDemoView.setScale(2.0f);
	            mDemoView.setData(fiveList, 600);
	            break;
	         
			case 03:
				UIToastUtil.setToast(getActivity(), getResources().getString(R.string.ecg_movie_close));
				break;
			default:
				break;
			}
        	
        	
    	};
    };
    
    private void showUI(String ecgStr)
    {
    	 if (ecgStr != null) {
 	        String[] split = ecgStr.split(",");
 	    	
 	        for (int i = 0; i < split.length; i++) {
 				// Tokens that are "null" or empty are dropped, and "null" inside a token is
 				// removed, so "12,null,3null," yields 12 and 3.
 				if("null".equals(split[i])||"".equals(split[i])){
 					
 				}else{
 					split[i] = split[i].replace("null", "");
 					float ecgEver = Float.parseFloat(split[i]);
 					ecgdataallList.add(ecgEver);
 				}
 			}
 	        Collections.reverse(ecgdataallList);
 			mThread = new Thread(new Runnable() {
 				
 				@Override
 				public void run() {
 					
 					// The loop steps down five at a time from the last index while at least five
 					// samples remain. With 12 samples it plays indexes 7 to 11, then 2 to 6, and
 					// the two leftover samples are not played.
 					for (int i = ecgdataallList.size()-1; i >= 4 && !exit_thread; i-=5) {
 						sampleIndex = i-5;
 						Log.i("sqs", "j1 = " + sampleIndex);
 						
 							// Inserting at the front in this order leaves the chunk's five samples
 							// at positions 0 to 4, in ascending index order.
 							ecgListTemp.add(0, ecgdataallList.get(i));
 							ecgListTemp.add(0, ecgdataallList.get(i-1));
 							ecgListTemp.add(0, ecgdataallList.get(i-2));
 							ecgListTemp.add(0, ecgdataallList.get(i-3));
 							ecgListTemp.add(0, ecgdataallList.get(i-4));
 							int [] tempFiveArray=listToEcgAlg2();
 							Message msg = new Message();
 							msg.what = 02;
 							msg.arg1 = sampleIndex;
 							msg.obj = tempFiveArray;
 							mhandler.sendMessage(msg);
 							try {
 								Thread.sleep(threadSleepTime);
 							} catch (InterruptedException e) {
 								mhandler.sendEmptyMessage(6);
 							}
 							// Message 3 shows the end-of-replay toast once the chunk start drops
 							// to 4 or below. With 12 samples that happens at the second chunk,
 							// where sampleIndex is 1.
 							if (sampleIndex <= 4) {
 								mhandler.sendEmptyMessage(03);
 							}
 							
 						
 					}
 					
 				}
 			});
 			
 			mThread.start();
 	    }
    }
    
    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" string to Unix seconds in the device's default time zone; a
     * parse failure gives 0.
     */
    private long getTimestamp(String date) {
    	long time = 0;
    	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
			Date d = formatter.parse(date);
			time = d.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return time;
    }
    
    /**
     * Casts the first five raw samples to int, dropping any fraction, and runs them through
     * filters, Hpass_Filter and Wave_Show, each with length 5. The Wave_Show output is what
     * mhandler draws. It returns null only when ecgListTemp is empty, and the replay loop always
     * adds five samples before calling it.
     */
    private int[] listToEcgAlg2(){
    	int [] tempEcg=new int [5];
    	int [] wave_Show=null;
    	if (ecgListTemp!=null&&ecgListTemp.size()!=0) {
    		
    		// time_ecgAlg counts chunks and is passed to Wave_Show as its third argument.
    		time_ecgAlg++;
    		Log.d("sqs", "time ==== " + time_ecgAlg);
    		for(int i=0;i<5;i++){
    			tempEcg[i]=(int) ecgListTemp.get(i).floatValue();
    		}
    		int [] filter_data=data_process.filters(5, tempEcg);
    		int [] hpass_filter=data_process.Hpass_Filter(5, filter_data);
			Log.d("sqs", "hpass_Filter" + hpass_filter[2]);
    		wave_Show=data_process.Wave_Show(5, hpass_filter,time_ecgAlg);
			Log.d("sqs", "wave_Show" + wave_Show[2]);	
    		for(int j=0;j<5;j++){
    			ecgdataallList2.add(0, (float)wave_Show[j]);
    		}		
		}
    	return wave_Show;	
    }
}
