package com.braveto.w22.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.SleepMainNewestDomin;
import com.braveto.w22.http.HttpPostClient;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.STask;
import com.braveto.w22.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友切换: the popup under the home screen's title that lists the followed friends and, last,
 * the user's own timeline. Picking a friend loads what that friend shares of the recent
 * measurements, with the request of the WeCare friend page
 * (user/findNewMeasureDataByUserIdAndTimestamp.action with the relation's friendsTableId), and
 * hands them to the listener; picking the last row goes back to the own timeline. Without VIP
 * only the first friend can be picked, as on the WeCare friend page.
 */
public class PopWindowHelper {

	private static final String TAG = PopWindowHelper.class.getSimpleName();

	/** Implemented by the home screens that show a friend's data in place of the user's own. */
	public interface getFriendDataListener {
		/** The own-timeline row was picked. */
		void goToTimeLine();

		/** A friend row was picked; the friend's data follows through getFriendDataList. */
		void onClickFriendName();

		/**
		 * The friend's measurements (null or empty when there are none), the days they fall on
		 * ("yyyy-MM-dd", newest first), the friend's index in the list given to the constructor,
		 * and one sleep summary per night, newest first (deep and light sleep in minutes).
		 */
		void getFriendDataList(List<MainDataList> list, List<String> dateList, int position,
				List<SleepMainNewestDomin> sleepDominList);
	}

	private final List<FollowingInfo.FollowingFrendsInfo> friends;
	private final Context context;
	private getFriendDataListener listener;
	private PopupWindow mPopupWindow;

	public PopWindowHelper(List<FollowingInfo.FollowingFrendsInfo> friends, Context context) {
		this.friends = friends == null ? new ArrayList<FollowingInfo.FollowingFrendsInfo>() : friends;
		this.context = context;
	}

	/** Read when a row is picked, so it may be set after createPopWindow. */
	public void setFriendDataListListener(getFriendDataListener listener) {
		this.listener = listener;
	}

	/** Shows the list below anchor, half the screen wide. */
	public void createPopWindow(Context ctx, View anchor) {
		View popView = LayoutInflater.from(ctx).inflate(R.layout.popwindow_test, null);
		WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int width = windowManager.getDefaultDisplay().getWidth();
		mPopupWindow = new PopupWindow(popView, width / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setOutsideTouchable(true);
		// A background is needed for outside touches to dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		final List<String> names = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();
		for (FollowingInfo.FollowingFrendsInfo friend : friends) {
			names.add(friendName(ctx, friend));
			if ("1".equals(friend.getSex())) {
				icons.add(R.drawable.icon_wecare_detail_top_man1);
			} else if ("2".equals(friend.getSex())) {
				icons.add(R.drawable.icon_wecare_detail_top_women1);
			} else {
				icons.add(R.drawable.icon_wecare_detail_top_huiman1);
			}
		}
		names.add(ctx.getString(R.string.we_care_detail_my_timeline));
		icons.add(R.drawable.wecare_detail_hours);
		final int vip = PrefUtils.getInt(ctx, "VIP_HELO_WORLD_ACCOUNT", 0);

		ListView listView = (ListView) popView.findViewById(R.id.popwindow_listview);
		listView.setAdapter(new FriendAdapter(ctx, names, icons, vip));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPopupWindow.dismiss();
				if (listener == null) {
					return;
				}
				if (position == names.size() - 1) {
					listener.goToTimeLine();
				} else {
					listener.onClickFriendName();
					loadFriendData(position);
				}
			}
		});
		// Centred under the anchor.
		mPopupWindow.showAsDropDown(anchor, (anchor.getWidth() - width / 2) / 2, 0);
	}

	/** The friend's remark if set, else the name, else the no-name text. */
	private static String friendName(Context ctx, FollowingInfo.FollowingFrendsInfo friend) {
		if (friend.getRemarks() != null && !"".equals(friend.getRemarks())) {
			return MyUtil.unicodeToUtf8(friend.getRemarks());
		}
		if (friend.getName() != null && !"".equals(friend.getName())) {
			return MyUtil.unicodeToUtf8(friend.getName());
		}
		return ctx.getString(R.string.no_name);
	}

	/** Fetches and parses off the UI thread, then calls the listener on it. */
	private void loadFriendData(final int position) {
		final String userId = PrefUtils.getString(context, "User_Info_UserId", "");
		final String friendsTableId = String.valueOf(friends.get(position).getFriendsTableId());
		STask task = new STask() {
			private final List<MainDataList> list = new ArrayList<MainDataList>();
			private final ArrayList<String> dateList = new ArrayList<String>();
			private final List<SleepMainNewestDomin> sleepList = new ArrayList<SleepMainNewestDomin>();

			@Override
			protected Void doInBackground(Void... params) {
				TimeZone timeZone = TimeZone.getDefault();
				long time_dst = timeZone.getDSTSavings();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				map.put("time_zone", String.valueOf(timeZone.getRawOffset() + time_dst));
				map.put("time_dst", String.valueOf(time_dst));
				map.put("queryType", "1");
				map.put("friendsTableId", friendsTableId);
				String json = HttpPostClient.postRequest1(HttpUrlRequest.getInstance()
						.getUriReadWeCare("user/findNewMeasureDataByUserIdAndTimestamp.action").toString(), map);
				Log.d(TAG, "friend " + friendsTableId + " data: " + json);
				if (json != null && !json.equals("")) {
					parse(json, list, dateList, sleepList);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (listener != null) {
					listener.getFriendDataList(list, dateList, position, sleepList);
				}
			}
		};
		AsyncTaskHelper.execute(task);
	}

	/**
	 * Reads the friend's timeline as the home screen reads the user's own: the seven lists of
	 * measurements (measureTimestamp in seconds; a type the friend does not share comes empty or
	 * null), and sleepList, whose sessions of one local day are added up into SLEEP DEEP /
	 * SLEEP LIGHT ("HH:mm:ss") and TURN OVER (wake-ups) rows and into one SleepMainNewestDomin. A
	 * session without deep and light sleep is left out, as on the WeCare friend page. A reply with
	 * another statusCode, or one that does not parse, leaves the lists empty.
	 */
	private static void parse(String json, List<MainDataList> list, List<String> dateList,
			List<SleepMainNewestDomin> sleepList) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.optInt("statusCode") != 1) {
				return;
			}
			String[] listNames = { "hrList", "bpList", "stepsList", "fatigueList", "moodList", "breathList", "ecgList" };
			String[] listTypes = { "Heart Rate", "Blood Pressure", "Steps", "Fatigue", "Mood", "Breath Rate", "ECG" };
			TreeMap<String, String> dates = new TreeMap<String, String>(Collections.<String>reverseOrder());
			for (int i = 0; i < listNames.length; ++i) {
				JSONArray measures = jsonObject.optJSONArray(listNames[i]);
				for (int j = 0; measures != null && j < measures.length(); ++j) {
					JSONObject measure = measures.getJSONObject(j);
					String time = TimeUtils.stamp2String(measure.getLong("measureTimestamp") * 1000);
					dates.put(time.substring(0, 10), "");
					list.add(row(measure.getString("measureData"), listTypes[i], time));
				}
			}

			// day -> {timestamp, deep seconds, light seconds, wake-ups}
			TreeMap<String, long[]> nights = new TreeMap<String, long[]>(Collections.<String>reverseOrder());
			JSONArray sleeps = jsonObject.optJSONArray("sleepList");
			for (int j = 0; sleeps != null && j < sleeps.length(); ++j) {
				JSONObject sleep = sleeps.getJSONObject(j);
				String deep = sleep.optString("deepSleepTime");
				String light = sleep.optString("lightSleepTime");
				if (isEmpty(deep) && isEmpty(light)) {
					continue;
				}
				long timestamp = sleep.getLong("measureTimestamp");
				String day = TimeUtils.stamp2String(timestamp * 1000).substring(0, 10);
				long[] night = nights.get(day);
				if (night == null) {
					night = new long[4];
					nights.put(day, night);
				}
				night[0] = timestamp;
				night[1] += isEmpty(deep) ? 0 : seconds(deep);
				night[2] += isEmpty(light) ? 0 : seconds(light);
				night[3] += sleep.optLong("wakeupTimes");
			}
			for (Map.Entry<String, long[]> entry : nights.entrySet()) {
				long[] night = entry.getValue();
				String time = TimeUtils.stamp2String(night[0] * 1000);
				dates.put(entry.getKey(), "");
				list.add(row(duration(night[1]), "SLEEP DEEP", time));
				list.add(row(duration(night[2]), "SLEEP LIGHT", time));
				list.add(row(String.valueOf(night[3]), "TURN OVER", time));
				SleepMainNewestDomin domin = new SleepMainNewestDomin();
				domin.setSleepDeep(night[1] / 60);
				domin.setSleepLight(night[2] / 60);
				domin.setWakeUpTime(night[3]);
				domin.setSleepTime(time);
				sleepList.add(domin);
			}
			dateList.addAll(dates.keySet());
		} catch (JSONException e) {
			list.clear();
			dateList.clear();
			sleepList.clear();
			LoggingManager.getInstance().log("Parse Json Exception in friend data fetch!");
			LoggingManager.getInstance().log(e);
		} catch (NumberFormatException e) {
			list.clear();
			dateList.clear();
			sleepList.clear();
			Log.w(TAG, "bad sleep duration in friend data: " + e);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || "".equals(s) || "null".equals(s);
	}

	private static MainDataList row(String data, String type, String date) {
		MainDataList md = new MainDataList();
		md.setMeasureData(data);
		md.setMeasuretype(type);
		md.setMeasuredate(date);
		return md;
	}

	/** "HH:mm:ss" to seconds. */
	private static long seconds(String hms) {
		String[] parts = hms.split(":");
		return Long.parseLong(parts[0].trim()) * 3600 + Long.parseLong(parts[1].trim()) * 60
				+ Long.parseLong(parts[2].trim());
	}

	/** Seconds to "HH:mm:ss". */
	private static String duration(long sec) {
		return String.format("%02d:%02d:%02d", sec / 3600, sec % 3600 / 60, sec % 60);
	}

	private static class FriendAdapter extends BaseAdapter {
		private final Context context;
		private final List<String> names;
		private final List<Integer> icons;
		private final int vip;

		FriendAdapter(Context context, List<String> names, List<Integer> icons, int vip) {
			this.context = context;
			this.names = names;
			this.icons = icons;
			this.vip = vip;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/** Without VIP only the first friend and the own timeline (last row) can be picked. */
		@Override
		public boolean isEnabled(int position) {
			return vip != 0 || position == 0 || position == names.size() - 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_pop, parent, false);
			}
			((TextView) convertView.findViewById(R.id.lv_item_name_tv)).setText(names.get(position));
			((ImageView) convertView.findViewById(R.id.lv_item_sex_iv)).setImageResource(icons.get(position));
			RelativeLayout mask = (RelativeLayout) convertView.findViewById(R.id.rl_pop_window_vip_show);
			mask.setBackgroundColor(isEnabled(position) ? Color.TRANSPARENT : Color.parseColor("#AFFFFFFF"));
			return convertView;
		}
	}
}
