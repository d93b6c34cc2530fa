/*
 * Fills a fixed list of health summary rows: the switch in getView maps each position to one
 * metric, reads it from fixed slots of data_test and one slot of time_test, and formats it with
 * the private helpers. A reading is colored red when GuardianHelper returns 1 for it.
 * dealWithMoodAndEnergy and dealWithData turn server values into display text. dealWithDistance
 * converts the distance and also sets kmtext, which the same row then reads for its unit label.
 * Both arrays come from the caller and must hold every slot the switch reads: ten data entries and
 * eight time entries.
 */
package com.braveto.w22.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.fragment.sos.GuardianHelper;

import java.text.DecimalFormat;

public class NewListViewAdapter extends BaseAdapter {
	/**
	 * The constructor always overwrites both arrays with its arguments. The defaults show the slot
	 * layout getView reads: 0 and 1 blood pressure, 2 heart rate, 3 breaths, 4 mood, 5 fatigue, 6
	 * and 7 sleep, 8 steps, 9 distance.
	 */
	private String[] data_test = { "124", "74", "85", "35", "Calm", "High",
			"Sufficient", "07:45", "12000", "988" };
	private String[] time_test = { "00/00|00:00", "00/00|00:00", "00/00|00:00",
			"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
			"00/00|00:00" };
	/**
	 * Row count reported to the list. Positions 0 to 7 have content; any higher position matches
	 * no case and returns a blank inflated row.
	 */
	private int count;
	private Context context;
	// 默认单位m
	public  boolean kmtext = false;
	
	private GuardianHelper guardianHelper;
	private LayoutInflater mInflater;

	public NewListViewAdapter(Context context, LayoutInflater mInflater,
			String[] data_test, String[] time_test, int count) {
		this.mInflater = mInflater;
		this.data_test = data_test;
		this.time_test = time_test;
		this.context = context;
		this.count = count;

		// A fresh instance always has this field null, so this always creates the helper that
		// getView uses for the red or black checks.
		if (guardianHelper == null) {
			guardianHelper = new GuardianHelper(context);
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holded = null;
		View view;

		// A new row is inflated on every call and contentView is not reused, so a new holder is
		// built each time.
		view = mInflater.inflate(R.layout.main_lv_adapter_item, null);
		holded = new ViewHolder(view);
		holded.item_iv_desc.setTypeface(MyApplication.sRegular);
		holded.tv.setTypeface(MyApplication.sRegular);
		holded.tv_measuredata.setTypeface(MyApplication.sRegular);
		holded.state.setTypeface(MyApplication.sRegular);
		// Positions do not follow data order. Position 7 is blood pressure and reads time_test[0].
		// Positions 0 to 6 are heart rate, breaths, mood, fatigue, sleep, steps and distance, and
		// each reads time_test[position + 1].
		switch (position) {
		
		// 上方数字为血压数值
		case 7:
			// Only this row makes the plugin icon visible; the other rows keep the layout's
			// default visibility.
			holded.plugin_icon.setVisibility(View.VISIBLE);
			holded.tv_measuredata.setText(data_test[0] + "/" + data_test[1]);
			// guardianCheckBP receives the combined systolic/diastolic string, e.g. "124/74", and
			// a result of 1 turns the value red.
			if (1 == guardianHelper.guardianCheckBP(data_test[0] + "/"
					+ data_test[1])) {
				holded.tv_measuredata.setTextColor(Color.RED);
			} else {
				holded.tv_measuredata.setTextColor(Color.BLACK);
			}
			holded.item_iv_desc.setText(context.getString(R.string.main_mgmp));
			
			holded.tv.setText(context.getResources().getString(R.string.bp_new_systolic) + "/" + context.getResources().getString(R.string.bp_new_diastolic));// 下方提示文字

			holded.icon.setImageResource(R.drawable.tu5);
			holded.state.setText(dealWith(time_test[0]));
			break;
		// 上方数字为心率数值
		case 0:
			holded.tv_measuredata.setText(data_test[2]);
			// A non-numeric value such as "--" makes parseInt throw. The catch then falls back to
			// black text instead of failing the row.
			try {
				if(1 == guardianHelper.guardianCheck(Integer.parseInt(data_test[2]), 3)) {
					holded.tv_measuredata.setTextColor(Color.RED);
				} else {
					holded.tv_measuredata.setTextColor(Color.BLACK);
				}
			} catch (Exception e) {
				holded.tv_measuredata.setTextColor(Color.BLACK);
			}
			
			holded.icon.setImageResource(R.drawable.tu4);
			
			holded.item_iv_desc.setText(context.getResources().getString(R.string.main_beats));
			holded.tv.setText(context.getResources().getString(R.string.main_minute));
			holded.state.setText(dealWith(time_test[1]));
			break;

		// 上方数字为呼吸数值
		case 1:
			holded.tv_measuredata.setText(data_test[3]);
			try {
				// Same parse-and-check pattern as heart rate, with its own second argument for the
				// check.
				if(1 == guardianHelper.guardianCheck(Integer.parseInt(data_test[3]), 4)) {
					holded.tv_measuredata.setTextColor(Color.RED);
				} else {
					holded.tv_measuredata.setTextColor(Color.BLACK);
				}
			} catch (Exception e) {
				holded.tv_measuredata.setTextColor(Color.BLACK);
			}
			holded.icon.setImageResource(R.drawable.tu3);
			holded.item_iv_desc.setText(context.getResources().getString(R.string.main_breaths));
			holded.tv.setText(context.getResources().getString(R.string.main_minute));
			holded.state.setText(dealWith(time_test[2]));
			break;

		// 心情
		case 2:
			holded.icon.setImageResource(R.drawable.datu2);
			// The server value is first mapped to a display string. Only the three mood labels are
			// accepted, so any other value leaves Emotion null and the value field shows no text.
			String Mood = dealWithMoodAndEnergy(context, data_test[4]);
			String Emotion = null;

			if (Mood.equals(context.getResources().getString(R.string.main_Depression))) {
				Emotion = context.getResources().getString(R.string.main_Depression);
			} else if (Mood.equals(context.getResources().getString(R.string.main_Calm))) {
				Emotion = context.getResources().getString(R.string.main_Calm);
			} else if (Mood.equals(context.getResources().getString(R.string.main_Excitement))) {
				Emotion = context.getResources().getString(R.string.main_Excitement);
			}
			holded.tv_measuredata.setText(Emotion);
			holded.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
			holded.tv.setText(mInflater.getContext().getString(R.string.main_Mood));// 下方提示文字心情
			holded.state.setText(dealWith(time_test[3]));
			break;
		// 疲劳度
		case 3:
			// Only the three energy labels are accepted; any other mapped value leaves
			// energyEmotion null and the value field empty.
			String energy = dealWithMoodAndEnergy(context, data_test[5]);
			holded.icon.setImageResource(R.drawable.home_energy);
			holded.tv.setText(mInflater.getContext().getString(R.string.main_Fatigue));// 下方提示文字疲劳度
			String energyEmotion = null;

			if (energy.equals(context.getResources().getString(R.string.main_Tired))) {
				energyEmotion = context.getResources().getString(R.string.main_Tired);
			} else if (energy.equals(context.getResources().getString(R.string.main_Verytired))) {
				energyEmotion = context.getResources().getString(R.string.main_Verytired);
			} else if (energy.equals(context.getResources().getString(R.string.main_Normal))) {
				energyEmotion = context.getResources().getString(R.string.main_Normal);
			}
			holded.tv_measuredata.setText(energyEmotion);
			holded.item_iv_desc.setText(context.getResources().getString(R.string.main_trend));
			holded.state.setText(dealWith(time_test[4]));
			break;
		// 睡眠
		case 4:
			// Slot 7 is shown as the value. Slot 6 is never shown directly; dealWithData turns it
			// into the description text by range.
			holded.tv_measuredata.setText(data_test[7]);
			holded.icon.setImageResource(R.drawable.tu1);
			holded.tv.setText(context.getResources().getString(R.string.main_slept));
			
			String strValue = dealWithData(context, data_test[6]);
			holded.item_iv_desc.setText(strValue);
			
			holded.state.setText(dealWith(time_test[5]));
			break;
		// 步数
		case 5:
			holded.tv_measuredata.setText(data_test[8]);
			holded.icon.setImageResource(R.drawable.tu2);
			holded.item_iv_desc.setText(context.getString(R.string.main_Step));
			// The "--" placeholder skips the subtitle. Any other value must parse as an integer,
			// or parseInt throws. A value above 5000, e.g. 12000, picks stepscompleted, while
			// exactly 5000 picks steps5000.
			if (!data_test[8].equals("--")) {
				holded.tv.setText(Integer.parseInt(data_test[8]) > 5000 ? context
						.getResources().getString(R.string.stepscompleted)
						: context.getResources()
								.getString(R.string.steps5000));
			}		
			holded.state.setText(dealWith(time_test[6]));

			break;
		// 里程
		case 6:
			holded.icon.setImageResource(R.drawable.home_distance);
			// dealWithDistance must run before the unit label below is built, because it can set
			// kmtext, which the label reads.
			holded.tv_measuredata.setText(dealWithDistance(data_test[9]));
			holded.item_iv_desc.setText(kmtext ? context.getResources().getString(
					R.string.mainclick_utils_kmtext)
					+ "/"
					+ context.getResources().getString(R.string.mainclick_utils_miles)
					: context
							.getResources()
							.getString(R.string.mainclick_utils_mtext)
							+ "/"
							+ context.getResources().getString(
									R.string.mainclick_utils_foot));
			holded.tv.setText(context.getResources().getString(R.string.main_Diastance));
			holded.state.setText(dealWith(time_test[7]));

			break;

		}

		return view;
	}

	/**
	 * 把米数转换为 "米/英尺" 或 "千米/英里" 显示
	 * 
	 * @param Data
	 *            传入数据
	 */
	private String dealWithDistance(String Data) {
		// Returns null for "--". Otherwise the meter value is truncated to an int to choose the
		// unit. Below 1000 the result is meters/feet: "988" gives 0.988 km × 0.621 = 0.6135 miles,
		// and × 5280 that is 3239 feet, so "988/3239". From 1000 up the result is km/miles with
		// one decimal: "1500" gives "1.5/0.9". Any other non-numeric input makes parseFloat throw.
		String rel = null;
		if (!"--".equals(Data)) {
			int rel1 = (int) Float.parseFloat(Data);
			double miles = (Float.parseFloat(Data) / 1000.0f) * 0.621;
			double foot = miles * 5280;
			if (rel1 < 1000) {
				// 单位米
				rel = String.valueOf(rel1) + "/" + String.valueOf((int) foot);
			} else {
				// 单位千米
				DecimalFormat df1 = new DecimalFormat("0.0");
				String rel4 = df1.format(rel1 / (1000.0f));
				DecimalFormat df4 = new DecimalFormat("0.0");
				String rel5 = df4.format(miles);
				kmtext = true;
				rel = rel4 + "/" + rel5;
			}

		}
		return rel;
	}

	private String dealWith(String data) {
		// Returns the second part after splitting on "|" or ",": "00/00|00:00" becomes
		// "00/00,00:00" and yields "00:00". Input with neither separator gives a one-element
		// array, and index 1 throws.
		String[] sub0Target = data.replace("|", ",").split(","); // 00/00|00:00
		return sub0Target[1];
	}

	/**
	 * Holds the row's views looked up from the freshly inflated layout. It is not stored as a tag,
	 * so it lives for one getView call only.
	 */
	class ViewHolder {
		TextView tv_measuredata, item_iv_desc, tv, state;
		ImageView icon, plugin_icon;

		public ViewHolder(View view) {
			this.tv = (TextView) view
					.findViewById(R.id.contact_list_item_name);
			this.tv_measuredata = (TextView) view
					.findViewById(R.id.item_maindata_measureresult);
			this.icon = (ImageView) view.findViewById(R.id.icon);
			this.plugin_icon = (ImageView) view.findViewById(R.id.plugin);
			this.item_iv_desc = (TextView) view.findViewById(R.id.item_maindata_desc);
			this.state = (TextView) view
					.findViewById(R.id.cpntact_list_item_state);
		}
	}

	private String dealWithMoodAndEnergy(Context context, String serverData) {

		// Tests the current result against each server key in turn and swaps in the matching
		// display string. A value that matches no key is returned unchanged.
		String results = serverData;
		if (context.getResources().getString(R.string.str_Depression)
				.equals(results)) {
			results = context.getResources().getString(R.string.main_Depression);
		}
		if (context.getResources().getString(R.string.str_Calm)
				.equals(results)) {
			results = context.getResources().getString(R.string.main_Calm);
		}
		if (context.getResources().getString(R.string.str_Normal)
				.equals(results)) {
			results = context.getResources().getString(R.string.main_Normal);
		}
		if (context.getResources().getString(R.string.str_Excitement)
				.equals(results)) {
			results = context.getResources().getString(R.string.main_Excitement);
		}
		if (context.getResources().getString(R.string.str_Tired)
				.equals(results)) {
			results = context.getResources().getString(R.string.main_Tired);
		}
		if (context.getResources().getString(R.string.str_Verytired)
				.equals(results)) {
			results = context.getResources().getString(R.string.main_Verytired);
		}

		return results;
	}
	
	private String dealWithData(Context context, String serverData) {

		// The value -1 marks null, "--" or unparsable input. It falls in none of the ranges below,
		// so the result stays an empty string.
		float num = -1;

		if (null != serverData && !"--".equals(serverData)) {
			try {
				num = Float.parseFloat(serverData);
			} catch (NumberFormatException e) {
			}
		}

		String strValue = "";
		// The ranges are half-open: 59.9 gives measure8, 90 gives measure7, 150 gives measure6,
		// and 180 or more gives measure5.
		if (0 <= num && 60 > num) {
			strValue = context.getResources().getString(
					R.string.text_detail_sleep_measure8);
		} else if (60 <= num && 120 > num) {
			strValue = context.getResources().getString(
					R.string.text_detail_sleep_measure7);

		} else if (120 <= num && 180 > num) {
			strValue = context.getResources().getString(
					R.string.text_detail_sleep_measure6);
		} else if (180 <= num) {
			strValue = context.getResources().getString(
					R.string.text_detail_sleep_measure5);
		}
		return strValue;
	}

}
