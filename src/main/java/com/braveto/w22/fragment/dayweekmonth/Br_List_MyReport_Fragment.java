/*
 * Shows a paged list of breathing readings, one row per formatted measurement date, backed by
 * mlist and HrListItemAdapter. Network calls run on plain threads and hand their results to the
 * MyHandler built in initListener. The message code picks the action: 1 replaces the list after a
 * pull-down, 2 appends a loaded page, 1003 falls back to a cached page, and 1004 reports a failed
 * refresh. Replies are cached through PrefUtils2MyReport, so the first screen and failed page
 * loads can be served from preferences.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼吸列表View
 * 
 * 
 */
public class Br_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private RefreshListView mListView;
	private List<ItemHr> mlist;
	private HrListItemAdapter mHrListItemAdapter;
	private View view;
	// 判断是上拉还是下拉的标记。
	private int loadMoreFlag = 1;
	private MyHandler handler;
	/**
	 * Keys are the formatted dates already in mlist. paresJson adds a row only for a date not yet
	 * present here, so hm must be cleared together with mlist.
	 */
	private HashMap<String, Integer> hm;
	/**
	 * Stored as the value for every hm entry; only the keys of hm are read.
	 */
	private Integer aInt = 1;
    private TextView tv_list_middle;
    /**
     * Reassigned by getView for every row it builds, so these point only at the most recently
     * bound row.
     */
    private TextView tv_list_avg;
    private TextView tv_list_date;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list,container, false);
		initView(view);
		// hm must exist before getDefualtData, because cached data is parsed into it at once.
		hm = new HashMap<String, Integer>();
		// initListener must run after initView, which finds mListView. It also builds the handler
		// before getDefualtData starts a thread that posts to it.
		initListener();
		getDefualtData();
		return view;
	}

	private void initListener() {
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Codes come from onRefresh (1, 1004) and onLoadMore (2, 1003); case 1 can also
				// raise 1004 itself.
				switch (msg.what) {
				case 1:// 下拉获取更新的数据成功
					String msgStr1 = (String) msg.obj;
					Log.i("msgStr", "" + msgStr1);
					// The reply is checked for an "info" array before the list is cleared. An
					// unusable reply keeps the current rows and is reported as a failed refresh
					// instead.
					try {
						new JSONObject(msgStr1).getJSONArray("info");
					} catch (JSONException e) {
						sendEmptyMessage(1004);
						break;
					}
					// Clearing hm as well lets the dates from the fresh first page be listed
					// again.
					mlist.clear();
					hm.clear();
					paresJson(msgStr1);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success),Toast.LENGTH_SHORT).show();
					}
					break;
				case 2: // 上拉请求服务器
					String msgStr = (String) msg.obj;
					Log.i("msgStr", "" + msgStr);
					// Appends to the existing rows; dates already shown on earlier pages are
					// dropped by hm.
					paresJson(msgStr);
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				case 1003: // 上拉刷新,但是最后一页的传一页数据，如果没有则上次还是1
					// obj is the page number captured in onLoadMore. For example, a failed request
					// for page 3 looks up the key BR_LIST_DATA_REFRESH3 written by an earlier
					// successful getDataFromNet(3).
					int flags = (Integer) msg.obj;
					String temp = PrefUtils2MyReport.getString(getActivity(), "BR_LIST_DATA_REFRESH" + flags, "");
					if (!"".equals(temp)) {
						paresJson(temp);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
					} else {
						// The page counter is not lowered here, so the next load-more asks for the
						// page after the one that failed.
						mListView.onRefreshComplete(false);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail),Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 1004:// 下拉刷新,请求网络

					if (getActivity() != null) {
						Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
					}
					// mlist is left as it was; the adapter is only told to redraw and the refresh
					// gesture is ended.
					mHrListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete(true);
					break;
				}
			}
		};
	}

	private void initView(View view) {
	    tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
	    tv_list_middle.setText(R.string.text_myreport_list_item_br_middle);
		mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
	
	}

	/**
	 * Creates the adapter and the list before any handler message can use them. The cached first
	 * page wins; only when it is empty is page 1 fetched, on a background thread.
	 */
	private void getDefualtData() {
		Log.i("loadMoreFlag+getDefualtData", "" + loadMoreFlag);
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<ItemHr>();
		mListView.setAdapter(mHrListItemAdapter);

		// This unsuffixed key holds the latest first page, written both here and by onRefresh.
		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "BR_LIST_DATA_REFRESH", "");
		if (!AppUtil.isEmpty(DefualtDataFromSp)) {
			showUI(DefualtDataFromSp);
		} else {
			// Captured so the thread requests the page that was current when it was started.
			final int page = loadMoreFlag;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						final String dataFromNet = getDataFromNet(page);
						// "1" is the marker getDataFromNet returns when the request gave null. In
						// that case nothing is cached or shown.
						if (!"1".equals(dataFromNet)) {
							PrefUtils2MyReport.setString(getActivity(), "BR_LIST_DATA_REFRESH", dataFromNet);
							// showUI changes the list and adapter, so it is posted to the handler
							// instead of running on this worker thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									showUI(dataFromNet);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private String getDataFromNet(int flag) {
		String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", "" + flag, "findBreathInfosOfPage.action");
		// A reply is cached under a per-page key (page 2 goes to BR_LIST_DATA_REFRESH2) for case
		// 1003 to reuse. A null reply becomes the marker "1", so callers compare strings instead
		// of checking for null.
		if (hrlistJsonData != null) {
			PrefUtils2MyReport.setString(getActivity(), "BR_LIST_DATA_REFRESH" + flag, hrlistJsonData);
		} else {
			hrlistJsonData = "1";
		}
		return hrlistJsonData;
	}

	private void showUI(String paresStr) {
		if (paresStr != null) {
			paresJson(paresStr);
			// Setting the adapter again makes the list rebuild its rows from the newly filled
			// mlist.
			mListView.setAdapter(mHrListItemAdapter);
		}
	}

	private void paresJson(String hrlistJsonData) {
		try {
			// Throws if the reply has no "info" array; rows parsed before a failing element stay
			// in mlist.
			JSONArray jsonArray = new JSONObject(hrlistJsonData).getJSONArray("info");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measureData = JSONHelper.getString(jsonObject2, "measureData");
				// A missing timestamp falls back to -1 and is still formatted by DateUtils.date.
				long measureTimestamp = JSONHelper.getLong(jsonObject2, "measureTimestamp", -1);
				String measuredate = DateUtils.date(measureTimestamp);
				// Only the first reading per formatted date becomes a row. For example, two
				// entries that format to the same date give one row showing the first entry's
				// measureData.
				if (!hm.containsKey(measuredate)) {
					hm.put(measuredate, aInt);
					ItemHr mItemHr = new ItemHr();
					mItemHr.setAvgHr(measureData);
					mItemHr.setDateHr(measuredate);
					mlist.add(mItemHr);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {
		// Pull-down restarts paging at page 1, so the next load-more asks for page 2.
		loadMoreFlag = 1;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// loadMoreFlag is read on the worker thread when it runs, not captured
					// beforehand as in onLoadMore.
					String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "",""+ loadMoreFlag, "findBreathInfosOfPage.action");
					if (hrlistJsonData != null) {
						// Only the unsuffixed key is written here, not the per-page key that case
						// 1003 reads.
						PrefUtils2MyReport.setString(getActivity(), "BR_LIST_DATA_REFRESH",hrlistJsonData);
						Message message = new Message();
						message.what = 1;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(1004);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onLoadMore() {
		loadMoreFlag++; // 上拉刷新.
		// Fixed before the thread starts. For example, right after a refresh this requests page 2,
		// and a failure sends 1003 carrying 2.
		final int page = loadMoreFlag;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.i("loadMoreFlag+onLoadMore", "" + loadMoreFlag);
					String hrlistJsonData1 = getDataFromNet(page);
					if (!"1".equals(hrlistJsonData1)) {
						Message message = new Message();
						message.what = 2;
						message.obj = hrlistJsonData1;
						handler.sendMessage(message);
					} else if ("1".equals(hrlistJsonData1)) {
						Message message = new Message();
						message.what = 1003;
						message.obj = page;
						handler.sendMessage(message);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * One list row: avgHr carries the raw measureData string and dateHr the formatted date.
	 */
	private class ItemHr {
		private String avgHr;
		private String dateHr;

		public String getAvgHr() {
			return avgHr;
		}

		public void setAvgHr(String avgHr) {
			this.avgHr = avgHr;
		}

		public String getDateHr() {
			return dateHr;
		}

		public void setDateHr(String dateHr) {
			this.dateHr = dateHr;
		}

	}

	class HrListItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads mlist directly, so every change to mlist must be followed by
			// notifyDataSetChanged.
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a fresh row and ignores convertView, so no recycled row state
			// carries over between positions.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent, false);
			tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());
			return view;
		}

	}

}
