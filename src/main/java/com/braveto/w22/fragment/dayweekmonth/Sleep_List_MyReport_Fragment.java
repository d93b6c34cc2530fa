/*
 * Shows a paged list of sleep records; each row gives measureData and startSleepTime from the
 * server's info array. Network calls run on plain threads, and results return to the main thread
 * through handler message codes, or through mListView.post for the first load. A refresh clears
 * the list and reloads page 0, a load-more appends the next page, and a failed load-more falls
 * back to that page's cached JSON. Rows are deduplicated by startSleepTime through hm, so a
 * repeated or overlapping page adds nothing twice.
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
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sleep_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener,
		 AdapterView.OnItemClickListener{
	/*fragment_myreport_hr_list*/
	private MyHandler handler;
	private RefreshListView mListView;
	private HrListItemAdapter mHrListItemAdapter;
	private List<ItemHr> mlist;// 数据源
	/**
	 * Keys are the startSleepTime values already in mlist; the value is always aInt and is never
	 * read.
	 */
	private HashMap<String,Integer> hm;
	private View view;

	/**
	 * Page index: reset to 0 on refresh, incremented on load-more. Workers get a copy of it.
	 */
	private int loadMoreFlag   =  0;
	private Integer aInt = 1;

	private TextView tv_list_avg;
	private TextView tv_list_date;
	private TextView tv_middle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list,container,false);
		initView(view);
		// Created before getDefualtData, because the parse path checks it for duplicates.
		hm = new HashMap<String, Integer>();
		initHandler();
		getDefualtData();
		return view;
	}

	private void initHandler() {
		handler = new MyHandler(getActivity()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message codes: 1 is refresh success, 2 is load-more success, 1003 is a load-more
				// network failure, and 1004 is a refresh failure or refresh JSON without info.
				switch (msg.what) {
					case 1:
						String msgStr = (String)msg.obj;
						Log.i("msgStr", msgStr + "");
						try {
							// A body with no info array is treated as a failure before anything is
							// cleared, so the rows already shown stay.
							new JSONObject(msgStr).getJSONArray("info");
						} catch (JSONException e) {
							sendEmptyMessage(1004);
							break;
						}
						// Clears both together; if hm kept its keys, the fresh page's rows would
						// be skipped as duplicates.
						mlist.clear();
						hm.clear();
						paresJson(msgStr);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
						if(getActivity() != null) {
							Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
						}
						break;
					case 2:
						String msgStr1 = (String)msg.obj;
						Log.i("msgStr", msgStr1+"");
						paresJson(msgStr1);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
						break;
					case 1003:
						int flags = (Integer) msg.obj;
						// Per-page cache written by getDataFromNet, e.g.
						// "SLEEP_LIST_DATA_REFRESH2" for page 2.
						String tempDate = PrefUtils2MyReport.getString(getActivity(), "SLEEP_LIST_DATA_REFRESH"+flags, "");
						if(!"".equals(tempDate)) {
							paresJson(tempDate);
							mHrListItemAdapter.notifyDataSetChanged();
							mListView.onRefreshComplete(true);
						}else{
							// With no cached copy, completion is reported with false and a failure
							// toast is shown.
							mListView.onRefreshComplete(false);
							if(getActivity() != null) {
								Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_loadmore_fail),Toast.LENGTH_SHORT).show();
							}
						}
						break;

					case 1004:
						if(getActivity() != null) {
							Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_unable_to_refresh),Toast.LENGTH_LONG).show();
						}
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
						break;
				}


			}
		};
	}

	private void initView(View view){
		mListView = (RefreshListView)view.findViewById(R.id.hr_myreport_listview);
		mListView.setOnRefreshListener(this);
		tv_middle = (TextView) view.findViewById(R.id.tv_list_middle);
		tv_middle.setText(R.string.text_myreport_list_item_sleep_middle);
	}

	private void getDefualtData(){
		Log.i("loadMoreFlag+getDefualtData", loadMoreFlag + "");

		PrefUtils2MyReport.setString(getActivity(),"SLEEP_LIST_DATA_REFRESH","");
		mHrListItemAdapter = new HrListItemAdapter();
		// Created before the worker starts, since showUI parses into it.
		mlist = new ArrayList<ItemHr>();
		mListView.setAdapter(mHrListItemAdapter);

		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(),"SLEEP_LIST_DATA_REFRESH", "");
		if(!AppUtil.isEmpty(DefualtDataFromSp)) {
			showUI(DefualtDataFromSp);
		}else {

			// This call runs on a worker thread. It returns "1" on failure, and then nothing is
			// shown; the adapter is already attached.
			final int page = loadMoreFlag;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						final String paresStr = getDataFromNet(page);
						if (!"1".equals(paresStr)) {
							PrefUtils2MyReport.setString(getActivity(), "SLEEP_LIST_DATA_REFRESH", paresStr);//保存到SP
							// Hands the result to the UI thread, because showUI changes the
							// adapter's data and the list.
							mListView.post(new Runnable() {
								@Override
								public void run() {
									showUI(paresStr);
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

	/**
	 * Returns the raw JSON, or the marker "1" on failure; on success it also caches the JSON under
	 * the base key followed by the page number.
	 */
	private String getDataFromNet(int flag){
		String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(),
				"", flag+"" , "getSleepList.do");// 请求网络获得Json数据
		if(hrlistJsonData!=null) {
			PrefUtils2MyReport.setString(getActivity(), "SLEEP_LIST_DATA_REFRESH"+flag, hrlistJsonData);
		}else {
			hrlistJsonData = "1";//这个标志就来用来标志网络拿数据失败
		}
		return hrlistJsonData;
	}

	/**
	 * The adapter is attached again here, after the first successful parse.
	 */
	private void showUI(String paresStr){
		if(paresStr != null) {
			paresJson(paresStr);
			mListView.setAdapter(mHrListItemAdapter);
		}
	}

	/**
	 * Appends to mlist without clearing it; a JSON error stops at the failing entry and keeps the
	 * entries added before it.
	 */
	private 	void paresJson(String hrlistJsonData) {
		try {
			JSONObject jsonObject =new JSONObject(hrlistJsonData);
			JSONArray jsonArray = jsonObject.getJSONArray("info");
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String measureData = jsonObject2.getString("measureData");
				String measuredate = jsonObject2.getString("startSleepTime");
				// Two entries with the same startSleepTime, from one page or from different pages,
				// produce a single row.
				if(!hm.containsKey(measuredate)){
					hm.put(measuredate,aInt);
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
		// The worker uses the page index captured here, so a load-more started in between does
		// not change the page requested.
		loadMoreFlag = 0;
		final int page = loadMoreFlag;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData(getActivity(),
							"", page+"", "getSleepList.do" );// 请求网络获得Json数据
					if(hrlistJsonData != null) {
						// A refresh caches under the base key, the same key getDefualtData reads,
						// not under the per-page key.
						PrefUtils2MyReport.setString(getActivity(), "SLEEP_LIST_DATA_REFRESH", hrlistJsonData);//现在获得json保存到缓存
						Message message = new Message();
						message.what = 1;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					} else{
						// A null response counts as a refresh failure and leaves the current rows
						// in place.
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
		 // Not decremented on failure, so the next load-more asks for the page after the one that
		 // failed.
		 loadMoreFlag++;
		final int page = loadMoreFlag;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					Log.i("loadMoreFlag+onLoadMore", page+"");

					String hrlistJsonData = getDataFromNet(page);
					if (!"1".equals(hrlistJsonData)) {
						Message message = new Message();
						message.what = 2;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					}else if("1".equals(hrlistJsonData)){
						Message message = new Message();
						message.what = 1003;
						// The page number lets the handler read that page's cached copy.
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
	 * Reads mlist directly, so each change to the list must be followed by notifyDataSetChanged on
	 * the main thread.
	 */
	class HrListItemAdapter extends BaseAdapter {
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
			Log.i("mlist", mlist.size()+"");
			// Inflates a new row on every call and does not reuse convertView.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, null);
			tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
			tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());
			return view;
		}
	}

	// 声明所需要解析的键值对的实体对象，有几个键值对，就对应有几个值
	class ItemHr {
		private String avgHr;
		private String dateHr;// 日期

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
}
