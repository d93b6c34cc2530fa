/*
 * Runs one 40-second ECG measurement screen. A countdown posted on the main-thread Handler drives
 * the display, while a broadcast receiver collects sample packets and a result code from the
 * Bluetooth service. Each packet is parsed into five integers kept newest-first in ecgdataallList,
 * filtered through Data_Process into ecgdataallList2 for the DemoView graph, and appended as
 * comma-separated text to dataStrArray1. At zero the result code selects the normal, abnormal or
 * failed display, and resultState stops notifications and shows the done and repeat buttons. With
 * a result, done opens a rating dialog; its reply saves the text to a file on a worker thread,
 * adds a database record, may upload the file, and returns to MyMesureFragment.
 */
package com.braveto.w22.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.fragment.sos.RateStarDialogFragment;
import com.braveto.w22.net.HttpNetworkAccess;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.GetLatAndLng;
import com.braveto.w22.utils.HexUtil;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.PrefUtils2SaveObj;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UserInformationUtils;
import com.braveto.w22.utils.ZipUtil;
import com.braveto.w22.utils.ecgAlgorithm.Data_Process;
import com.braveto.w22.utils.ecgAlgorithm.alg_ecg;
import com.braveto.w22.utils.ecgAlgorithm.ecg_return;
import com.braveto.w22.view.DemoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class FragmentEcgMeasure extends Fragment implements View.OnClickListener,NetWorkAccessTools.RequestTaskListener<JSONObject>{
	/**
	 * Created in initHandler, which must run before initUI and initData because the animation
	 * listeners and the countdown post through it; all its messages are handled on the main
	 * thread.
	 */
	private Handler mHandler;
	// =====================发送的一些信号==================//
	private static final int ECGUPDATA = 100001;// ECG上传请求码
	private static final int GOBACKTOMAINACTIVITY = 100002;// 返回主界面
	private static final int NOTINTERNETCONNECT = 100003;// 网路连接失败


	// ==================全局变量======================//
	private static int truesecond = 40;
	/**
	 * Static, so it is shared by every instance of this fragment. It is set true in initData,
	 * cleared by resultState, and read by startMeasureBr to refuse a new measurement while one is
	 * running.
	 */
	private static volatile boolean isMeasuring = false;//判断测试状态：是否正在测试
	private ScaleAnimation Scalein = null;
	private ScaleAnimation Scaleout = null;
	/**
	 * Result code from the device: "00" shows normal, "01" shows abnormal, and empty means no
	 * result arrived in time.
	 */
	private String ecg = "";
	/**
	 * Set from the "KEY" argument; when a fragment has no arguments, the static value left by an
	 * earlier instance stays.
	 */
	public static String flag_all_measure = "";
	// ==================控件===========================//
	private ImageView iv_animation;
	private TextView tv_time;//计时显示
	private TextView iv_done;//完成按钮
	private TextView iv_repeat;//重复按钮
	private LinearLayout ll_ecg_measure_screen;
	private RelativeLayout rl_button;//测量结束显示布局
	private ImageView ivHand;
	private RelativeLayout rl_warnning;
	private RelativeLayout rl_img_show;
	private RelativeLayout rl_measure_fail_all_use;
	private TextView measure_fail_repeat;
	private DemoView demoView;
	/**
	 * Raw samples with the newest at index 0. Each packet's five values sit at indexes 0 to 4 in
	 * reverse packet order.
	 */
	private ArrayList<Float> ecgdataallList = new ArrayList<Float>();
	/**
	 * Filtered values for the graph, also newest first; it is only ever prepended to.
	 */
	private ArrayList<Float> ecgdataallList2 = new ArrayList<Float>();
	// ==================value===========================//

	private List<String> ecgdataSaveStr = new ArrayList<String>();
	/**
	 * Stays null until the second packet arrives, so both the file save and the upload path treat
	 * null as "no samples recorded".
	 */
	private String dataStrArray1 = null;

	private String title;

	// ==================Ecg计时器======================//

	private Runnable timetask = new Runnable() {

		@Override
		public void run() {
			// Posted through mHandler, so it runs on the main thread. It only decrements the
			// shared counter and leaves the display and end check to message 2, which reposts this
			// task while time remains.
			truesecond--;
			mHandler.sendEmptyMessage(2);
		}
	};

	// ==================广播接收器======================//
	private final BroadcastReceiver ecgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// truesecond starts at 40 and drops by one each tick, so results are accepted only
			// from the 11th tick on (40 down to 29). A code sent earlier is ignored.
			if ("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG".equals(action)) {// 接收ECG
				if (truesecond < 30) {
					ecg = intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG");
				}

			}else if("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA".equals(action)){

				// The payload holds five 11-character groups at offsets 0, 12, 24, 36 and 48, each
				// four hex bytes separated by spaces. A shorter string makes substring throw
				// inside the receiver.
				String allecg=intent.getStringExtra("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");
				if(allecg!=null){
					parseEcgdata(allecg.substring(0,11));
					// The first packet is added last group first, so its final sample lands at
					// index 0. It is filtered but not added to ecgdataSaveStr.
					if(ecgdataallList.size()==0){
						//第一次获取数据存放数据
						ecgdataallList.add(parseEcgdata(allecg.substring(48)));
						ecgdataallList.add(parseEcgdata(allecg.substring(36, 47)));
						ecgdataallList.add(parseEcgdata(allecg.substring(24, 35)));
						ecgdataallList.add(parseEcgdata(allecg.substring(12, 23)));
						ecgdataallList.add(parseEcgdata(allecg.substring(0,11)));
						
						listToEcgAlg2();

					}else{
						// Inserting each group at index 0 in packet order gives the same layout as
						// the first branch. For groups valued 1, 2, 3, 4 and 5, the head becomes
						// [5,4,3,2,1,...].
						ecgdataallList.add(0, parseEcgdata(allecg.substring(0,11)));
						ecgdataallList.add(0, parseEcgdata(allecg.substring(12, 23)));
						ecgdataallList.add(0, parseEcgdata(allecg.substring(24, 35)));
						ecgdataallList.add(0, parseEcgdata(allecg.substring(36, 47)));
						ecgdataallList.add(0, parseEcgdata(allecg.substring(48)));
						
						
						//未滤波的ecg原始数据
						float ecgrawNumber1 = ecgdataallList.get(0);// 取第一个值
						float ecgrawNumber2 = ecgdataallList.get(1);// 取第二个值
						float ecgrawNumber3 = ecgdataallList.get(2);// 取第三个值
						float ecgrawNumber4 = ecgdataallList.get(3);// 取第四个值
						float ecgrawNumber5 = ecgdataallList.get(4);// 取第五个值
						
						String ecgRawNumber1 = String.valueOf((int) ecgrawNumber1);
						String ecgRawNumber2 = String.valueOf((int) ecgrawNumber2);
						String ecgRawNumber3 = String.valueOf((int) ecgrawNumber3);
						String ecgRawNumber4 = String.valueOf((int) ecgrawNumber4);
						String ecgRawNumber5 = String.valueOf((int) ecgrawNumber5);
						
						// listToEcgAlg2 only prepends to ecgdataallList2, so the values read below
						// are still the raw samples.
						listToEcgAlg2();

						//未滤波的ecg原始数据
						float ecgNumber1 = ecgdataallList.get(0);// 取第一个值
						float ecgNumber2 = ecgdataallList.get(1);// 取第二个值
						float ecgNumber3 = ecgdataallList.get(2);// 取第三个值
						float ecgNumber4 = ecgdataallList.get(3);// 取第四个值
						float ecgNumber5 = ecgdataallList.get(4);// 取第五个值

						String ecgNumber1Str = String
								.valueOf((int) ecgNumber1);
						String ecgNumber2Str = String
								.valueOf((int) ecgNumber2);
						String ecgNumber3Str = String
								.valueOf((int) ecgNumber3);
						String ecgNumber4Str = String
								.valueOf((int) ecgNumber4);
						String ecgNumber5Str = String
								.valueOf((int) ecgNumber5);

						// Reading indexes 4 down to 0 restores packet order, so the example packet
						// adds "1,2,3,4,5," at the head.
						ecgdataSaveStr.add(0, ecgNumber5Str + "," + ecgNumber4Str + "," + ecgNumber3Str+","+ ecgNumber2Str + "," + ecgNumber1Str
								+ ",");
					}
					
					// Only the newest entry is appended, so dataStrArray1 grows as one
					// comma-terminated run of raw samples in arrival order. It lacks the packet
					// received while ecgdataallList was empty.
					if (ecgdataSaveStr.size() != 0) {
						// ecgdataSaveStr的每一项是含5个值的String
						dataStrArray1 = (dataStrArray1 == null ? "" : dataStrArray1) + ecgdataSaveStr.get(0);// 取第一个值
					}
					// 用handler来启动绘图
					mHandler.sendEmptyMessage(1);
				}
				
				
				
			}
			
		}

		
	};
	private DBManager dbManager;
	private String upString;
	/**
	 * Assigned by saveEcgData2File1 and set to null if writing fails. updataTheMeasure uploads it
	 * only when it is non-null.
	 */
	private File saveFile1;
	private String saveFileTime;
	private Data_Process data_process;
	private alg_ecg ecgAlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GlobalData.isMainFragment = false;
		// 接收所传进来的对象
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getString returns null when "KEY" is absent, which replaces any earlier value.
			flag_all_measure = bundle.getString("KEY");
		}
		View view = inflater.inflate(R.layout.fragment_newui_ecg_measure, container, false);
		dbManager=new DBManager(getActivity().getApplicationContext());
		initHandler();
		initUI(view);
		// Registers the receiver and starts the countdown immediately; no measure command is
		// written to the device on this path.
		initData();
		// 算法
		data_process = new Data_Process();
		
		// 滑动
		MainActivity context = (MainActivity) getActivity();
		SlidingMenu slidingMenu = context.getSlidingMenu();
		// Changed for as long as this screen is shown; onDestroy sets it back to 1.
		slidingMenu.setTouchModeAbove(2);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.getDefault());// 设置日期格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateTime = df.format(curDate);// 显示时间
		// Uses dashes in the time part, unlike the colon format used for saved records.
		ecgRawTitle=dateTime;



		return view;
	}

	private void initHandler() {
		// Message 1 redraws the graph, 2 handles a countdown tick, 6 restarts the pulse animation,
		// 7 ends the measurement, and the two constants show a toast or return to the measurement
		// list.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					demoView.setScale(2.0f);
					demoView.setData(ecgdataallList2,600);
					break;
				case 2:
					// Pads single digits, so 9 shows as "09'" and 12 as "12'".
					tv_time.setText((truesecond >= 10 ? truesecond : "0" + truesecond) + "'");
					MeasureControl(truesecond, ecg);
					break;
				case 6:
					iv_animation.startAnimation(Scalein);
					break;
				case 7:
					resultState();
					break;
				case GOBACKTOMAINACTIVITY:
					MainActivity.isEcg = false;
					GlobalData.isMain = true;
					Fragment newContent = new MyMesureFragment();
					switchFragment(newContent, title, true);
					break;
				case NOTINTERNETCONNECT:
					// The missing break falls into default, which does nothing.
					UIToastUtil.setToast(getActivity(),
							getResources().getString(R.string.ecg_movie_not_save));
				default:
					break;
				}
			}
		};
	}

	private void initUI(View view) {
		ll_ecg_measure_screen = ((LinearLayout) view.findViewById(R.id.ll_ecg_measure_screen));
		rl_measure_fail_all_use = (RelativeLayout) view.findViewById(R.id.rl_measure_fail_all_use);
		measure_fail_repeat = (TextView) view.findViewById(R.id.measure_fail_repeat);
		measure_fail_repeat.setOnClickListener(this);
		tv_time = (TextView) view.findViewById(R.id.ecg_measure_time);
		tv_data = (TextView) view.findViewById(R.id.ecg_measure_data);

		iv_done = (TextView) view.findViewById(R.id.ecg_measure_done);
		iv_repeat = (TextView) view.findViewById(R.id.ecg_measure_repeat);
		rl_warnning = (RelativeLayout) view.findViewById(R.id.layout_ecg_show_warnning);
		rl_img_show = (RelativeLayout) view.findViewById(R.id.layout_ecg_img_show);
		rl_button = (RelativeLayout) view.findViewById(R.id.layout_ecg_img_buttom);
		ivHand = (ImageView) view.findViewById(R.id.ecg_measure_hand);

		iv_done.setOnClickListener(this);
		iv_repeat.setOnClickListener(this);
		demoView=(DemoView) view.findViewById(R.id.ecg_measure_view1);
		rl_warnning.setVisibility(View.VISIBLE);
		rl_img_show.setVisibility(View.GONE);
		rl_button.setVisibility(View.GONE);
		// The numbers are the messages each animation sends when it ends. Message 6 has a case
		// that starts Scalein, while 5 has none and falls to default.
		Scalein = scaleinInit(5);
		Scaleout = scaleoutInit(6);
	}

	private void initData() {
		upString = getString(R.string.str_Measureecg);

		// 获取后用注册广播
		getActivity().registerReceiver(ecgReceiver, makeGattUpdateIntentFilter());

		// 开始测量
		 isMeasuring=true;
		initMesureState();
	}

	private void getEcg(){
		if (GlobalData.status_Connected) {


			byte[] bb = { 0x12, 0x34, 0x0A, 0x0A, 0x14, 0x00, 0x00, 0x00, 0x43, 0x21 };

			boolean btSuccess = false;
			int count = 0;
			// 最多尝试5000次写入
			while (!btSuccess) {
				// The pre-increment limits the loop to 5000 write attempts; it stops early on the
				// first successful write.
				if (++count > 5000){
					break;
				}
				btSuccess = LinkBleDevice
						.getInstance(getActivity().getParent())
						.setDataWriteRXCharacteristic(
								"0aabcdef-1111-2222-0000-facebeadaaaa",
								"facebead-ffff-eeee-0002-facebeadaaaa", bb);

			}
			if (btSuccess) {

				// Both characteristics enabled here are disabled again by resultState.
				LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0004-facebeadaaaa", true);
				
				LinkBleDevice.getInstance(getActivity())
				.setNotifCharacteristic(
						"0aabcdef-1111-2222-0000-facebeadaaaa",
						"facebead-ffff-eeee-0002-facebeadaaaa", true);
				
			}else{
                 Log.i("aaa","bb");	
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	private boolean startMeasureBr() {
		// This local shadows the static flag and holds the return value; the static field is read
		// and written through the class name.
		boolean isMeasuring = false;

		// 判断蓝牙连接是否成功
		if (GlobalData.status_Connected) {
			final boolean isConfirm = FragmentEcgMeasure.isMeasuring;
			// 判断蓝牙连接是否处于发送状态
			if (!isConfirm) {
				int controlBS = WriteToDevice.measureECG(getActivity());

				// Only a return value of 1 from measureECG counts as started; any other value
				// leaves the static flag false.
				if (controlBS == 1) {
					FragmentEcgMeasure.isMeasuring = true;
				} else {
					FragmentEcgMeasure.isMeasuring = false;
				}
				isMeasuring = controlBS == 1 ? true : false;
			}
		}
		return isMeasuring;
	}

	private void initMesureState() {
		Log.d("", "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\u05f4\u032c");

		tv_time.setText("40'");
		tv_time.setTextColor(Color.WHITE);
		tv_time.setTextSize(40);
		rl_warnning.setVisibility(View.VISIBLE);
		rl_img_show.setVisibility(View.VISIBLE);
		ivHand.setVisibility(View.VISIBLE);
		rl_button.setVisibility(View.GONE);

		// Removing pending ticks first keeps a single countdown chain, so the 1000 ms delay is not
		// doubled into two ticks per second.
		mHandler.removeCallbacks(timetask);
		mHandler.postDelayed(timetask, 1000);
	}

	/**
	 * 开始测量状态
	 */
	private void mesureState() {

		Log.d("", "measurement state for start");
		// 发送指令，测量ECG
		if (startMeasureBr()) {
			// Fresh lists drop the previous run's samples; truesecond is already 40 because
			// resultState, the only place that clears isMeasuring, resets it.
			ecgdataallList = new ArrayList<Float>();
			ecgdataallList2 = new ArrayList<Float>();
			ecgdataSaveStr = new ArrayList<String>();
			dataStrArray1 = null;
			ecg = "";
			tv_time.setText("40'");
			tv_time.setTextColor(Color.WHITE);
			tv_time.setTextSize(40);

			rl_warnning.setVisibility(View.VISIBLE);
			rl_img_show.setVisibility(View.VISIBLE);
			ivHand.setVisibility(View.VISIBLE);
			rl_button.setVisibility(View.GONE);
			mHandler.removeCallbacks(timetask);

			mHandler.postDelayed(timetask, 1000);
			// 重设控件的高度
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			rl_img_show.setLayoutParams(layoutParams);

		} else {
			// 判断蓝牙是否连接状态发生错误
			mHandler.sendEmptyMessage(7);

			UIToastUtil.setToast(getActivity(), getActivity().getResources().getString
							(R.string.str_measurementfailed));
		}
	}

	private TextView tv_data;
	private String compress = "";
	private String ecgRawTitle;

	/**
	 * 测量结束状态
	 */
	private void resultState() {
		Log.d("", "measure result for end");
		// 测量结果状态

		// 测量结束控制
		FragmentEcgMeasure.isMeasuring = false;
		mHandler.removeCallbacks(timetask);
		rl_warnning.setVisibility(View.GONE);
		ivHand.setVisibility(View.GONE);
		rl_button.setVisibility(View.VISIBLE);
		iv_done.setVisibility(View.VISIBLE);
		iv_repeat.setVisibility(View.VISIBLE);
		// The graph area becomes one third of the screen height, for example 1800 px gives 600.
		// The params object is changed in place.
		int fragmentHeight = ll_ecg_measure_screen.getHeight();
		ViewGroup.LayoutParams params = rl_img_show.getLayoutParams();
		params.height = fragmentHeight / 3;

		// The static countdown is reset here, so the next measurement, in this or another
		// instance, starts from 40.
		truesecond = 40;
		LinkBleDevice.getInstance(getActivity())
		.setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0002-facebeadaaaa", false);
		LinkBleDevice.getInstance(getActivity())
		.setNotifCharacteristic(
				"0aabcdef-1111-2222-0000-facebeadaaaa",
				"facebead-ffff-eeee-0004-facebeadaaaa", false);
		
	}

	/**
	 * 测量控制（计时）
	 * 
	 * @param second
	 */
	private void MeasureControl(int second, String ecg) {

		// 用秒数来控制测量的工作状态
		if (second <= 0) {
			LinkBleDevice.getInstance(getActivity())
			.setNotifCharacteristic(
					"0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0002-facebeadaaaa", false);
			
			// A code other than "00" or "01" changes neither text, so tv_time keeps showing "00'".
			if (!ecg.equals("")) {
				Log.d("ecg", "ecg=" + ecg);
				if (ecg.equals("00")) {
					tv_data.setText(getActivity().getString(R.string.str_Normal));
					if (getActivity()!=null) {
						Resources resource = getActivity().getResources();
						tv_time.setText(resource.getString(R.string.str_measurementok));
						tv_time.setTextSize(50);
						tv_time.setTextColor(resource.getColor(R.color.time_color_ok));
					}
				} else if (ecg.equals("01")) {
					tv_data.setText(getActivity().getString(R.string.str_Abnormal));
					if (getActivity()!=null) {
						Resources resource = getActivity().getResources();
						tv_time.setText(resource.getString(R.string.str_measurementok));
						tv_time.setTextSize(50);
						tv_time.setTextColor(resource.getColor(R.color.time_color_ok));
					}
				}
			} else {
				tv_data.setText("--");
				if (getActivity() != null) {
					Resources resource = getActivity().getResources();
					tv_time.setText(resource.getString(R.string.str_failed));
					tv_time.setTextSize(50);
					tv_time.setTextColor(resource.getColor(R.color.time_color));
					rl_measure_fail_all_use.setVisibility(View.VISIBLE);
				}
			}

			// 测量结束状态
			resultState();

		} else {
			// Each tick schedules the next one only from here, so removing timetask's callbacks
			// stops the countdown.
			mHandler.postDelayed(timetask, 1000);
		}

	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECG"); // ECG数据
		intentFilter.addAction("com.braveto.w22.ble.BluetoothLeService.ACTION_MAIN_DATA_ECGALLDATA");// 所有ECG数据
		return intentFilter;
	}

	@SuppressLint("SimpleDateFormat")
	protected void updataTheMeasure(final String dataresult)
			throws IOException {
		System.out.println(""+dataresult);
		   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		    String time = formatter.format(curDate);
		    saveFileTime = time;
        String userIdStr = PrefUtils.getString(getActivity(),
                "User_Info_UserId", "");
        Log.i("", "userIdStr = " + userIdStr);
		// With no stored user id nothing is saved or uploaded. A non-numeric id makes parseInt
		// throw NumberFormatException, which is not an IOException.
		if (!userIdStr.equals("")) {
			USER_ID = Integer.parseInt(userIdStr);
			ArrayList<Person>persons=new ArrayList<Person>();
			Person person=new Person(USER_ID, time,upString,
					dataresult,PrefUtils.getString(getActivity(), "Target", ""));
			persons.add(person);
			// The database record is written before the sample check, so a result with no recorded
			// samples is still stored locally.
			dbManager.add(persons);
		
			if (dataStrArray1 != null) {
				try {
					// On failure the error is printed and compress keeps its previous value.
					compress = ZipUtil.compress(dataStrArray1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Without a network there is no upload, no cached summary and no switch back from
				// here. With a network but no mounted external storage or no saved sample file, the
				// app shows a toast and returns to the main screen instead of uploading.
				if (HttpNetworkAccess.isNetworkAvailable(getActivity())) {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && saveFile1 != null) {
						ecgFileUp2Server(time, upString, "" + dataresult, saveFile1.toString());
					} else {
						mHandler.sendEmptyMessage(NOTINTERNETCONNECT);
						mHandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
					}
					MainDataList temp1 = new MainDataList();
					temp1.setMeasureData(dataresult);
					temp1.setMeasuretype(getString(R.string.str_Measureecg));
					temp1.setMeasuredate(time);
					PrefUtils2SaveObj.setObject(getActivity(), "maindata15",
							temp1);
					PrefUtils2SaveObj.setObject(getActivity(), "measureecg",
							temp1);
					PrefUtils2SaveObj.setBoolean(getActivity(), "mark2ecg",
							true);
				}
			} else {
				// 0 is Toast.LENGTH_SHORT.
				Toast.makeText(getActivity(), getString(R.string.text_toast_loginnocnn), 0).show();
			}
		} else {
			Log.e("", "USER_ID =上传数据失败 ");
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onDestroy() {
	
		// Read before resultState, which clears the flag.
		final boolean wasMeasuring = isMeasuring;
		// Captured now because the thread may run after the fragment detaches, when getActivity()
		// returns null.
		final Context activity = getActivity();
		resultState();
		 new Thread(new Runnable() {
			 
				@Override
				public void run() {
					// 测量结束停止命令发送
					if (wasMeasuring) {
						// The stop command is sent off the main thread and only if a measurement
						// was still running.
						WriteToDevice.stopMeasuring(activity);
					}
				}
			}).start();
		 LinkBleDevice.getInstance(getActivity())
			.setNotifCharacteristic(
					"0aabcdef-1111-2222-0000-facebeadaaaa",
					"facebead-ffff-eeee-0002-facebeadaaaa", false);
		getActivity().unregisterReceiver(ecgReceiver);
		if (futureTask != null) {
			// Interrupts the file-save task if it is still running.
			futureTask.cancel(true);
		}
		MainActivity context = (MainActivity) getActivity();
		SlidingMenu slidingMenu = context.getSlidingMenu();
		slidingMenu.setTouchModeAbove(1);

		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ecg_measure_done:
			iv_done.startAnimation(scaleImage());
			// Only a received result leads to the rating dialog; without one the screen returns
			// directly to the measurement list.
			if (ecg.equals("") == false) {
				RateStarDialogFragment mRateStarDialogFragment = new RateStarDialogFragment();  
				mRateStarDialogFragment.setTargetFragment(FragmentEcgMeasure.this, 10001);
				// Request code 10001 sends the dialog's reply to onActivityResult below.
				mRateStarDialogFragment.show(getActivity().getSupportFragmentManager(), "");
			}else{
				MainActivity.isEcg = false;
				GlobalData.isMain = true;
				Fragment newContent = new MyMesureFragment();
				switchFragment(newContent, title, true);
			}
			break;
		case R.id.ecg_measure_repeat:
			iv_repeat.startAnimation(scaleImage());
			// When not connected, message 7 ends the measurement instead of starting a new one.
			if(GlobalData.status_Connected){
				mesureState();	
			}else{
				mHandler.sendEmptyMessage(7);
			}
			break;
		case R.id.measure_fail_repeat:
			// Hides the failure overlay before retrying; the press animation runs on the repeat
			// button.
			rl_measure_fail_all_use.setVisibility(View.GONE);
			iv_repeat.startAnimation(scaleImage());
			if(GlobalData.status_Connected){
				mesureState();	
			}else{
				mHandler.sendEmptyMessage(7);
			}
			break;
		default:
			break;
		}
	}
	int USER_ID;
	private FutureTask<Integer> futureTask;
	private int starFlag = 0;
	private static int time = 0;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 10001:

			int resultBack = getActivity().RESULT_OK;
			if (resultCode == resultBack) {
				// The rating defaults to 0 when the extra is missing and keeps its previous value
				// when the result is not OK. It is sent as "rating" in the upload.
				starFlag = data.getIntExtra("RATE_STAR_ONACTIVITY_RESULT",	0);
				Log.d("sqs","starFlag 星星"+starFlag);
			}
			// ecgdataallList is only ever replaced by new lists, never null, so the save always
			// runs here.
			if (ecgdataallList != null) {

				Log.i("--------开始ecg存入数据-------------",""+ecgdataallList);
				Task task = new Task();// 代表一个可异步执行，有返回值的任务。
				futureTask = new FutureTask<Integer>(task);
				// 封装成可启动的线程
				Thread thread1 = new Thread(futureTask);
				// The save runs on its own thread, but get() below waits on the main thread, so
				// saveFile1 is set before updataTheMeasure reads it.
				thread1.start();

				try {
					// 阻塞当前线程，等待任务的完成(这里要阻塞否则后面任务一起执行了)，取得返回值
					futureTask.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				// 如果任务全部完成，返回true
				boolean result = futureTask.isDone();
				    if (!ecg.equals("") && result) {
   					String ecgToServer = "";
					// "00" maps to "Normal", "01" to "Abnormal", and any other non-empty code to
					// an empty string.
					if(ecg.equals("00"))
                          {ecgToServer = "Normal";}
                     else if(ecg.equals("01"))
						  {ecgToServer = "Abnormal";}  							
				 try 
					{updataTheMeasure(ecgToServer);} 
					catch (IOException e)
					{e.printStackTrace();}
					// Cleared so that a later done press without a new result skips the dialog.
					ecg = "";
				    }
                 }
			// Either branch leaves the ECG screen; a cancelled dialog also passes
			// GUARDIAN_FLAG_CANCEL1 as true.
			if (resultCode == getActivity().RESULT_CANCELED) {
				MainActivity.isEcg = false;
				GlobalData.isMain = true;
				Fragment newContent = new MyMesureFragment();
				Bundle args = new Bundle();
				args.putBoolean("GUARDIAN_FLAG_CANCEL1", true);
				newContent.setArguments(args);
				switchFragment(newContent, title, true);
			} else {
				MainActivity.isEcg = false;
				GlobalData.isMain = true;
				Fragment newContent = new MyMesureFragment();
				switchFragment(newContent, title, true);
			}
			break;
		default:
			break;
		}
	}

	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		// Does nothing once the fragment is detached or when the host is not MainActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {

			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	private ScaleAnimation scaleinInit(final int msg) {
		// Shrinks from 1.5x to 0.2x about the view's centre over one second and keeps the final
		// size.
		ScaleAnimation scale = new ScaleAnimation(1.5f, .2f, 1.5f, .2f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The pulse chains through the handler only while a measurement is running;
				// otherwise the pending message is removed and the animation cleared.
				if (isMeasuring) {
					mHandler.sendEmptyMessage(msg);
				} else {
					mHandler.removeMessages(msg);
					iv_animation.clearAnimation();
				}
			}
		});
		return scale;
	}

	private ScaleAnimation scaleoutInit(final int msg) {
		ScaleAnimation scale = new ScaleAnimation(.2f, 1.5f, .2f, 1.5f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		scale.setDuration(1000);
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (isMeasuring) {
					mHandler.sendEmptyMessage(msg);
				} else {
					mHandler.removeMessages(msg);
					iv_animation.clearAnimation();
				}
			}
		});
		return scale;
	}

	private ScaleAnimation scaleImage() {
		// Press feedback from full size to 80% over 300 ms; without fillAfter the view returns to
		// full size.
		ScaleAnimation scale = new ScaleAnimation(1.0f, .80f, 1.0f, .80f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		scale.setDuration(300);
		return scale;
	}

	class Task implements Callable<Integer> {

		/**
		 * 子线程执行的内容
		 * **/
		@Override
		public Integer call() throws Exception {
			// Returns 0 only so the caller can wait on the FutureTask.
			saveEcgData2File1(ecgdataallList);
			return 0;
		}

	}

	// 将"b0 b1 b2 b3"形式的小端字节串解析为整数
	protected float parseEcgdata(String string) {

		// For "01 02 03 04", the pieces are taken last to first, giving "04030201", which is the
		// byte order handed to HexUtil.
		String ecg4rstring = string.substring(9, 11);
		String ecg3rstring = string.substring(6, 8);
		String ecg2rstring = string.substring(3, 5);
		String ecg1rstring = string.substring(0, 2);

		String ecgdatestring = ecg4rstring + ecg3rstring + ecg2rstring + ecg1rstring;
		byte[] ecgbyte = HexUtil.hexStringToBytes(ecgdatestring);
		String ecgdatestring2 = HexUtil.bytesToHexString(ecgbyte);
		// The int from HexUtil.getInt is widened to float on return.
		int ecgint = HexUtil.getInt(ecgbyte, false, 4);
		return ecgint;

	}

	private String ecgRawContent=null;

	private void saveEcgData2File1(ArrayList<Float> saveInteger) {
		Log.i("--------存入ecg数据时完成-1-------------","");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());// 设置日期格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String dateTime = df.format(curDate);// 显示时间
		saveFileTime = dateTime;
		Log.i("--------存入ecg数据时完成0------------","");
		FileOutputStream outStream1 = null;
			try {
				
				// The content written is dataStrArray1, the comma-separated raw text, not the list
				// passed in.
				if (dataStrArray1 != null) {
					
					File sdCardDir = Environment.getExternalStorageDirectory();
					Log.i("--------存入ecg数据时完成1------------","");
					String saveDir = sdCardDir.getAbsolutePath() + "/ECGData";
					File saveFile = new File(saveDir);
					if (!saveFile.exists()) {
						// Creates the ECGData folder on first use; the result of mkdirs is not
						// checked, and a failure surfaces when the stream is opened.
						saveFile.mkdirs();
					}
					// The file name is "a" followed by the "yyyy-MM-dd HH:mm:ss" timestamp with its
					// colons replaced by dashes, and ".txt". When dataStrArray1 is null, nothing is
					// written and saveFile1 keeps its previous value.
					saveFile1 = new File(saveDir, "a" +saveFileTime.replace(':', '-') + ".txt");
					Log.i("-------存入ecg数据时完成2-------------","");
					outStream1 = new FileOutputStream(
							saveFile1);
					Log.i("--------存入ecg数据时完成3-------------", "");
					// The text is only digits, minus signs and commas, so the platform default
					// charset used by getBytes does not change it.
					outStream1.write(dataStrArray1.getBytes());
					Log.i("--------存入ecg数据时完成-------------", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A null saveFile1 makes updataTheMeasure show the not-saved toast instead of
				// uploading.
				saveFile1 = null;
				Log.i("--------存入ecg数据时发生异常！------------", "");
			} finally {
				// The stream is closed on both success and failure; a close error is only printed.
				if (outStream1 != null) {
					try {
						outStream1.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

	
	/**
	 * ecg文件上传服务器
	 * 
	 * @param measuredate
	 *            测量日期
	 * @param measuretype
	 *            测量类型
	 * @param measureData
	 *            测量结果
	 * @param fileName
	 *            ecg测量完成时对应的测量文件
	 */
	private void ecgFileUp2Server(String measuredate, String measuretype,
			String measureData, String fileName) {
		// Index 0 is sent as latitude and index 1 as longitude.
		String[] latAndLngFromSp = GetLatAndLng.getLatAndLngFromSp(getActivity());
		// Names and values are listed in the same order; the rating is starFlag as text, "0" when
		// no rating came back.
		Map<String, String> params = NetWorkAccessTools.getParameterMap(
    	new String[] {
	    "userID", 
	    "measuredate", 
	    "measuretype", 
	    "measureData",
	    "rating",
	    "latitude",
	    "longitude",
	    "extra"
	    },
	    UserInformationUtils.getUserIDLocal(getActivity()),
	    measuredate,
	    measuretype,
	    measureData,
	    ""+starFlag,
	    latAndLngFromSp[0],
	    latAndLngFromSp[1],
	    AppUtil.getManualExtra(getActivity())
	    );
		
		Map<String, File> bitmapFile = new HashMap<String, File>();
		// The saved sample file is attached under the "ecgVedio" form field.
		bitmapFile.put("ecgVedio", new File(fileName));
		// Results arrive through the callbacks below with ECGUPDATA as the request code.
		NetWorkAccessTools.initNetWorkAccessTools(getActivity())
		.postRequest(HttpUtil.getURLWithActionNameWrite("add.do"), params, bitmapFile, ECGUPDATA,FragmentEcgMeasure.this);
	}
	
	@Override
	public void onRequestStart(int requestCode) {
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
	}

	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		switch (requestCode) {
		case ECGUPDATA:
			// Success and failure are only logged; neither changes the screen.
			Log.d("sqs", "ECG原始数据上传成功！" + t.toString());
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		switch (requestCode) {
		case ECGUPDATA:
			Log.d("sqs", "ECG原始数据上传失败！！！！");
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFinish() {
		// Returns to the measurement list only while MainActivity.isEcg is still set.
		if (MainActivity.isEcg) {
			mHandler.sendEmptyMessage(GOBACKTOMAINACTIVITY);
		}
	}

	//处理原始心跳
	private int listToEcgAlg(ArrayList<Float> list) {

		// Feeds the newest packet through ecgAlg in packet order, starting at index 4, because the
		// list is newest first.
		ArrayList<Float> processed = new ArrayList<Float>();
		float[] ecgdata;
		int datavalue, datanume;

		// 倒序读
		for (int i = 4; i >= 0; i--) {
			datavalue = (int) (float) list.get(i);

			ecg_return alg_return = ecgAlg.Alg_ecg(datavalue);

			datanume = alg_return.getNum();
			// A sample can yield no output; it is skipped so the value array is not read.
			if (datanume == 0) {
				continue;
			}
			ecgdata = alg_return.getValue();

			for (int n = 0; n < datanume; n++) {
				// Prepending makes processed newest first: outputs [a,b] then [c] give [c,b,a].
				processed.add(0, ecgdata[n]);
			}

		}

		// 正序输出
		for (int i = processed.size() - 1; i >= 0; i--) {
			// Walking processed from its end and prepending keeps ecgdataallList2 newest first, so
			// [c,b,a] ends as c, b, a at its head.
			ecgdataallList2.add(0, processed.get(i));

		}

		return 0;
	}

	//滤波
	private void listToEcgAlg2() {

		int[] ecgdata = new int[5];
		int[] filter,hpass,wave;

		// Expects at least five entries; callers run it only right after a packet has added five.
		if (ecgdataallList != null && ecgdataallList.size() != 0) {
			// Static and only incremented here, so it counts every filtered packet across
			// measurements and fragment instances; it is passed to Wave_Show.
			time++;
			Log.d("sqs","time ==== "+time);
			// Indexes 0 to 4 are the newest packet in reverse packet order, so the filters receive
			// its samples last to first.
			for (int i = 0; i < 5; i++) {
				ecgdata[i] = (int) (float) ecgdataallList.get(i);
			}

			filter = data_process.filters(5, ecgdata);

			hpass = data_process.Hpass_Filter(5, filter);
			Log.d("sqs", "hpass_Filter"+hpass[2]);
			
			wave = data_process.Wave_Show(5, hpass, time);
			Log.d("sqs", "wave_Show"+wave[2]);
			
			for (int i = 0; i < 5; i++) {
				// Prepending in index order leaves wave[4] at index 0, the newest-first layout the
				// graph is drawn from.
				ecgdataallList2.add(0, (float)wave[i]);
			}
		}

	}
}
