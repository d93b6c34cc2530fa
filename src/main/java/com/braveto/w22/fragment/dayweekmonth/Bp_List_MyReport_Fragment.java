/*
 * Shows a paged, pull-to-refresh list in which each row pairs a measureData string with the date
 * formatted from its measureTimestamp. Network calls run on plain threads and pass results to a
 * MyHandler by message code: 1 is a refresh, 2 is the next page, 1003 is a failed page and 1004 is
 * a failed refresh. All list changes go through that handler. Replies are cached in
 * PrefUtils2MyReport. The unsuffixed key holds the latest refreshed or first-loaded data and is
 * shown at start without a request, while suffixed keys hold each fetched page.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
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

public class Bp_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener,AdapterView.OnItemClickListener{
	private View view;
	private TextView tv_list_avg;
	private TextView tv_list_date;
	private TextView tv_list_middle;
	
	private HrListItemAdapter mHrListItemAdapter;
	
	private RefreshListView mListView;
	private List<ItemHr> mlist;
	
	/**
	 * This is the page number sent to the server. It starts at 1, onRefresh resets it to 1, and
	 * onLoadMore increments it before requesting.
	 */
	private int loadMoreFlag = 1;
	private MyHandler handler;
	/**
	 * Holds the dates already listed. Only its keys are checked, so each date gets at most one row
	 * until a refresh clears the map.
	 */
	private HashMap<String, Integer> hm ;
	private Integer aInt = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list, container, false);
		initView(view);
		hm = new HashMap<String, Integer>();
		initHandler();
		getDefualtData();
		return view;
	}
	private void initHandler(){
		handler = new MyHandler(getActivity()) {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Before anything is cleared, the reply is checked for an "info" array. A
				// malformed reply therefore keeps the current rows and becomes message 1004
				// instead.
				case 1:
                    String msgStr1 = (String) msg.obj;
					try {
						new JSONObject(msgStr1).getJSONArray("info");
					} catch (JSONException e) {
						sendEmptyMessage(1004);
						break;
					}
					mlist.clear();
					hm.clear();
                    paresJson(msgStr1);
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    // The toast is skipped when the fragment is no longer attached to an activity.
                    if (Bp_List_MyReport_Fragment.this.getActivity()!=null) {
						Toast.makeText(Bp_List_MyReport_Fragment.this.getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
					}
					break;
				// The next page's rows are appended, and dates already in hm are dropped.
				case 2:
                    String msgStr = (String) msg.obj;
                    paresJson(msgStr);
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
					break;
				case 1003:
					// load more failed: fall back to the cached page, if any
					int flags = (Integer) msg.obj;
                    // Reads the per-page cache written by getDataFromNet; for example, page 3
                    // reads "BP_LIST_DATA_REFRESH3". That key exists only if the page loaded
                    // successfully before.
                    String temp = PrefUtils2MyReport.getString(Bp_List_MyReport_Fragment.this.getActivity(), "BP_LIST_DATA_REFRESH"+flags, "");
					if (!"".equals(temp)) {
						paresJson(temp);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
					}else{ 
						mListView.onRefreshComplete(false);
						if (Bp_List_MyReport_Fragment.this.getActivity()!=null) {
							Toast.makeText(Bp_List_MyReport_Fragment.this.getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// After a failed refresh the existing rows are left exactly as they were.
				case 1004:
					if (Bp_List_MyReport_Fragment.this.getActivity()!=null) {
						Toast.makeText(Bp_List_MyReport_Fragment.this.getActivity() , getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
					}
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initView(View view) {
		tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
		tv_list_middle.setText(R.string.text_myreport_list_item_bp_middle);
		mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Cached page-1 JSON is shown without a request. Only when that cache is empty is page 1
	 * fetched, on a background thread. The adapter is set either way.
	 */
	private void getDefualtData(){
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<Bp_List_MyReport_Fragment.ItemHr>();
		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "BP_LIST_DATA_REFRESH", "");
		if (!AppUtil.isEmpty(DefualtDataFromSp)) {
			showUI(DefualtDataFromSp);
		} else {
			mListView.setAdapter(mHrListItemAdapter);
			// loadMoreFlag is 1 here, so this loads page 1. getDataFromNet also caches that page
			// under "BP_LIST_DATA_REFRESH1".
			final int page = loadMoreFlag;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String dataFromNet = getDataFromNet(page);
						// Only a real reply is stored under the start-up key and shown. On failure
						// the list stays empty.
						if (!"1".equals(dataFromNet)) {
							PrefUtils2MyReport.setString(getActivity(), "BP_LIST_DATA_REFRESH", dataFromNet);
							// The list is changed through the handler rather than on this worker
							// thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									paresJson(dataFromNet);
									mHrListItemAdapter.notifyDataSetChanged();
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
	// returns "1" when the request failed
	private String getDataFromNet(int flag) {
		String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", ""+flag,"findBpInfosOfPage.action");
		// Each successful page is cached under the key plus its number, so page 2 goes under
		// "BP_LIST_DATA_REFRESH2" for the 1003 fallback.
		if (hrlistJsonData != null) {
			PrefUtils2MyReport.setString(getActivity(), "BP_LIST_DATA_REFRESH"+flag, hrlistJsonData);
		}else {
			hrlistJsonData = "1";
		}
		return hrlistJsonData;
	}
	private void showUI(String paresStr) {
			if (paresStr !=null) {
				paresJson(paresStr);
				mListView.setAdapter(mHrListItemAdapter);
			}
	}
	/**
	 * Appends rather than replaces, so callers that replace the list clear mlist and hm first. The
	 * first entry seen for a date wins, across pages too, because hm is cleared only on refresh. A
	 * missing measureTimestamp defaults to -1 before formatting. On malformed JSON, rows added
	 * before the error stay.
	 */
	private void paresJson(String hrlistJsonData){
		try {
			JSONObject jsonObject = new JSONObject(hrlistJsonData);
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measureData = JSONHelper.getString(jsonObject2, "measureData");
				long measureTimestamp = JSONHelper.getLong(jsonObject2, "measureTimestamp", -1L);
				String measuredate = DateUtils.date(measureTimestamp);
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
	
	/**
	 * Row model holding the measureData text and the formatted date shown in one list item.
	 */
	class ItemHr{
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
	
	@SuppressLint("ViewHolder")
	protected class HrListItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
			// A new row view is inflated on every call and convertView is not reused, hence the
			// suppressed ViewHolder lint warning.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent, false);
			tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());
			return view ;
		}
	}
	
	@Override
	public void onRefresh() {
		// A refresh always restarts paging from page 1. The raw reply is stored under the start-up
		// key, so the next start shows it without a request.
		loadMoreFlag = 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					 String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", ""+loadMoreFlag, "findBpInfosOfPage.action");
					 if (hrlistJsonData !=null) {
						 PrefUtils2MyReport.setString(getActivity(), "BP_LIST_DATA_REFRESH", hrlistJsonData);
						 Message message = new Message();
						 message.what = 1;
						 message.obj = hrlistJsonData;
						 handler.sendMessage(message);
					}else{
						// A null reply becomes message 1004. A thrown exception is only logged and
						// sends no message.
						handler.sendEmptyMessage(1004);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	@Override
	public void onLoadMore() {
		// The page number advances before the request and is copied into page, so a 1003 message
		// carries the page that was asked for.
		loadMoreFlag++;
		final int page = loadMoreFlag;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
                    String hrlistJsonData1 = getDataFromNet(page);
					if (!"1".equals(hrlistJsonData1)) {
						Message message = new Message();
						message.what = 2;
						message.obj = hrlistJsonData1;
						handler.sendMessage(message);
					}else if("1".equals(hrlistJsonData1)){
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
}
