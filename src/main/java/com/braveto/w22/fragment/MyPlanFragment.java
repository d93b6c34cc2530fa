/*
 * Screen that lets the user choose a plan length in minutes from a popup picker, send it to a
 * connected BLE device and keep it in shared preferences. onCreateView loads the saved value
 * (default 120) from key "timeplan", shows it with today's month and day, and sets the sliding
 * menu's touch mode to none; onDestroy sets it back to full screen. Tapping the time row while
 * GlobalData.status_Connected is set opens a popup whose picker updates min on each selection. The
 * popup's OK button posts SELECTOK to mHandler. The handler writes a 12-byte packet carrying min,
 * and only if the write reports success does it update the labels and save min.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.LinkBleDevice;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.PickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的-计划
 */
public class MyPlanFragment extends Fragment implements View.OnClickListener{

	private ViewGroup viewGroup;
	private TextView tv_planmonths,tv_plandays,tv_planclicktext;
	private static final String TAG = MyPlanFragment.class.getSimpleName();
	private LinkBleDevice instance;
	private TextView tv_itemMyPlan_Times;
	private MyHandler mHandler;
    /**
     * Message code that the popup's OK button posts and mHandler's switch handles.
     */
    private final static int SELECTOK = 0x2c;
	private PopupWindow popupWindow;
	/**
	 * Chosen minutes: starts at 120, is replaced by the stored value in onCreateView and by each
	 * picker selection, and is what the handler sends and saves.
	 */
	private int min = 120;
	private RelativeLayout tv_itemMyPlan_Timess;
	/**
	 * Picker entries, filled in onCreateView.
	 */
	private List<String> data;
	private TextView tv_itemmyplan;
	private SpannableString msp =null;
	private Activity activity;
	/**
	 * String resource template whose "{0}" is replaced with min.
	 */
	private String plan_label;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets the menu back to full-screen touch mode after onCreateView set it to none; the cast
		// assumes the host is a MainActivity.
		MainActivity context = ((MainActivity)getActivity());
		SlidingMenu slidingMenu =context.getSlidingMenu();
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		GlobalData.isMain = true;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept as the parent for inflating the popup layout later.
		viewGroup =container;
		View view = inflater.inflate(R.layout.fragment_leftmenu_myplan_new, container,
				false);
		instance = LinkBleDevice.getInstance(getActivity());
		activity = getActivity();
		plan_label = activity.getResources().getString(R.string.string_myplan_text2);
		initUI(view);
		initHandler();
		data = new ArrayList<String>();
		// Builds 100 copies of the seven values 30, 45, ..., 120, so the list has 700 entries.
		for (int k = 0; k < 100; k++) {
			for (int i = 30; i < 121; i+=15) {
				data.add("" + i);
			}
		}
		Log.i(TAG, "data = "+data);
	    String PREFS_NAME="plantimedata";
	    // Same file and key the handler writes after a successful send; 120 when nothing is saved
	    // yet.
	    int timeplan = getActivity().getSharedPreferences(PREFS_NAME, 
				Activity.MODE_PRIVATE).getInt("timeplan", 120);
		Log.i(TAG, "timeplan = "+timeplan);
		min =timeplan;
		tv_itemMyPlan_Times.setText(min+"");
		tv_planclicktext.setText(activity.getResources().getString(R.string.string_myplan_min_unit));
		// For example, min 90 turns "{0}" in the template into "90".
		tv_itemmyplan.setText(plan_label.replace("{0}", ""+min));
		MainActivity context = ((MainActivity)getActivity());
		SlidingMenu slidingMenu =context.getSlidingMenu();
		// Turns off the sliding menu's swipe while this fragment's view exists.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		return view;
	}
	
	/**
	 * 消息处理机制
	 */
	private void initHandler() {
		mHandler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only SELECTOK is handled; other codes go only to the superclass.
				switch (msg.what) {
				case SELECTOK:
					// Bytes 0–4 and 10–11 are fixed, min goes in byte 5, and byte 6 is the sum of
					// bytes 2 to 5 cut to a byte. For example, min 120 gives 11+23+1+120 = 155,
					// stored as -101. Picker values stay at or under 120, so min fits in a signed
					// byte.
					byte[] bb=new byte[12];
					bb[0]=0x12;
					bb[1]=0x34;
					bb[2]=11;
					bb[3]=23;
					bb[4]=1;
					bb[5]=(byte) min;
					bb[6]=(byte) (bb[2]+bb[3]+bb[4]+bb[5]);
					bb[7]=0;
					bb[8]=0;
					bb[9]=0;
					bb[10]=0x43;
					bb[11]=0x21;
					Log.i("min :", bb[5]+"");
	   				boolean writeStatus =instance.setDataWriteRXCharacteristic("1aabcdef-1111-2222-0000-facebeadaaaa", "facebead-ffff-eeee-0020-facebeadaaaa", bb);
	   				// Labels and preferences change only on a successful write, so a failed send
	   				// leaves the shown and saved value unchanged.
	   				if(writeStatus){
	   					tv_itemMyPlan_Times.setText(min+"");
	   					tv_itemmyplan.setText(plan_label.replace("{0}", ""+min));
	   					String PREFS_NAME="plantimedata";
	   					SharedPreferences mySharedPreferences =getActivity().getSharedPreferences(PREFS_NAME, 
	   						       Activity.MODE_PRIVATE); 
	   					   SharedPreferences.Editor editor =mySharedPreferences.edit(); 
	   					   editor.putInt("timeplan", min); 
	   					   editor.commit(); 
	        			UIToastUtil.setToast(MyPlanFragment.this.getActivity(), MyPlanFragment.this.getResources().getString(R.string.str_MyPlanFragment_ok));
	        		}else{
	        			UIToastUtil.setToast(MyPlanFragment.this.getActivity(), MyPlanFragment.this.getResources().getString(R.string.str_MyPlanFragment_error));
	        		}
					// Dismissing and clearing the field lets the next tap build a fresh popup
					// through getweightPopupWindow.
					if(null!=popupWindow){
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
							popupWindow = null;
						}
					}
					break;
				}
			}
		};
	}

	
	/**
	 * 初始化UI
	 * @param view
	 */
	private void initUI(View view) {
		tv_planclicktext=(TextView) view.findViewById(R.id.tv_itemMyPlan_Time);
		tv_plandays =(TextView) view.findViewById(R.id.tv_myplan_dateday);
		tv_planmonths =(TextView) view.findViewById(R.id.tv_myplan_datemonths);
		tv_itemmyplan = (TextView) view.findViewById(R.id.tv_itemmyplan_text);
		tv_planclicktext.getPaint().setAntiAlias(true);
		tv_planclicktext.setOnClickListener(this);
		tv_itemMyPlan_Timess = (RelativeLayout) view.findViewById(R.id.tv_itemMyPlan_Timess);
		tv_itemMyPlan_Timess.setOnClickListener(this);
		tv_itemMyPlan_Times = (TextView) view.findViewById(R.id.tv_itemMyPlan_Times);
		// For example, 7 March formats as "03-07", giving months "03" and days "07", which the
		// branches below show as "3" and "7".
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd",Locale.getDefault());
		Date curDate = new Date(System.currentTimeMillis());
		String date = formatter.format(curDate);
		Log.i("date", date);
         String months =date.substring(0,2);
         String days = date.substring(3);
         Log.i("date", months+" days = "+days);
         if(months.substring(0, 1).equals("0")){
        	 tv_planmonths.setText(months.substring(1));
         }else{
        	 tv_planmonths.setText(months);
         }
         if(days.substring(0, 1).equals("0")){
        	 tv_plandays.setText(days.substring(1));
         }else{
        	 tv_plandays.setText(days);
         }
	}
	/**
	 * 显示popupWindow
	 */
	private void getweightPopupWindow() {
		// If a popup is already held, it is dismissed and kept in the field instead of being
		// rebuilt.
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initWeightPopuptWindow();
		}
	}

	protected void initWeightPopuptWindow() {
		LayoutInflater layoutInflater = activity
				.getLayoutInflater();
		final View popup_view = layoutInflater.inflate(R.layout.weight_pupwindow,
				viewGroup, false);
		// 创建PopupWindow实例
		popupWindow = new PopupWindow(popup_view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));// 设置背景颜色，半透明

		Button selectOK = (Button) popup_view
				.findViewById(R.id.btn_selectweight_success);
		// The button only posts a message; the send and the save happen in mHandler.
		selectOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(SELECTOK);
			}
		});
		PickerView pickerView = (PickerView) popup_view
				.findViewById(R.id.weight_pv);
		try {
			// indexOf returns the first of the 100 copies, so the start index is 0–6 for any of
			// the seven values; exceptions from setData are only logged.
			pickerView.setData(data, data.indexOf(min+""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		pickerView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				try {
					// Each selection overwrites min at once, before OK is pressed.
					min=Integer.parseInt(text);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_itemMyPlan_Timess:
			// The popup is offered only while a device is connected; otherwise a short toast is
			// shown.
			if(GlobalData.status_Connected){
				getweightPopupWindow();
				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			}else{
				Toast.makeText(getActivity(), activity.getResources().getString(R.string.ble_connect_status_ble_nolinkble), 0).show();
			}
			break;

		default:
			break;
		}
		
	}
}
