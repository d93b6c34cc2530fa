/*
 * Shows a paged list of heart-rate entries, each holding an average value and a formatted
 * measurement date. Pages are requested by page number on worker threads. getDataFromNet caches
 * each response under a per-page key, and first-load and pull-to-refresh responses are also cached
 * under a plain key that is shown first on the next start. Worker threads only post messages. The
 * handler then parses the JSON into the shared mlist and updates the adapter: pull-to-refresh
 * replaces the rows, while load-more and cached-page fallbacks append to them.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HrList_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {

	private View view;
	private MyHandler handler;
	private Message mess;
	/**
	 * SUCCESS and FAIL are posted by getDataFromNet; the handler also uses the plain codes 1, 2,
	 * 1003 and 1004 for its own follow-up messages.
	 */
	private static final int SUCCESS = 0x1a;
	private static final int FAIL = 0x2a;

	private List<ItemHr> mlist;//数据源
	private RefreshListView mListView;
	private HrListItemAdapter mHrListItemAdapter;//adapter
	private TextView tv_list_avg;
	private TextView tv_list_date;
	/**
	 * Page number sent to the server; onRefresh resets it to 1 and onLoadMore adds 1 before each
	 * fetch.
	 */
	private int loadMoreFlag = 1;// 加载第一页

	/**请求的json数据*/
	private String hrlistJsonData = "1";
	/**判断是否第一次加载*/
	private boolean init = false;


	/**
	 * initHandler must run before getDefualtData, whose network thread posts to handler, and
	 * initView must run first because showUI attaches the adapter to mListView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_myreport_hr_list, container,
				false);
		initView(view);
		initHandler();
		getDefualtData();
		return view;
	}

	private void initHandler() {
		// Messages chain into each other: SUCCESS becomes message 2 on load-more or a direct
		// display on first load, and FAIL becomes 1003 so that the cached copy of the failed page
		// is tried.
		handler = new MyHandler(getActivity()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case SUCCESS:
						// init is set true by onLoadMore, so the freshly fetched page, held in the
						// shared hrlistJsonData field, is re-posted as message 2 and appended
						// rather than replacing the list.
						if (init){
							Message message = new Message();
							message.what = 2;
							message.obj = hrlistJsonData;
							handler.sendMessage(message);
						}else{
							// Skips the display while the field still holds its initial "1";
							// otherwise the page is also saved under the plain key that
							// getDefualtData reads on the next start.
							if (!"1".equals(hrlistJsonData)) {
								PrefUtils2MyReport.setString(getActivity(), "HR_LIST_DATA_REFRESH", hrlistJsonData);
								showUI(hrlistJsonData);
							}
						}
						break;
					case FAIL:
						// The failed page number travels on as msg.obj so that case 1003 can look
						// up that page's cached copy.
						mess = new Message();
						mess.what = 1003;
						mess.obj = msg.obj;
						handler.sendMessage(mess);
						break;
					case 1:// 下拉刷新,请求到正常数据
						String msgStr = (String) msg.obj;
						Log.i("msgStr", "" + msgStr);
						// Checks that every info element is an object before mlist is cleared, so
						// a malformed response keeps the current rows and ends in the 1004 failure
						// message instead.
						try {
							JSONArray checkArray = new JSONObject(msgStr).getJSONArray("info");
							for (int i = 0; i < checkArray.length(); i++) {
								checkArray.getJSONObject(i);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(1004);
							break;
						}
						mlist.clear();
						paresJson(msgStr);
						// showUI is the only other place that attaches the adapter, so after a
						// failed first load the list may not have one yet.
						if (mListView.getAdapter() == null) {
							mListView.setAdapter(mHrListItemAdapter);
						}
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									getResources().getString(R.string.text_myreport_refresh_success),
									Toast.LENGTH_SHORT).show();
						}
						break;
					case 1003://从本地获取下一页数据
						// Reads the copy getDataFromNet stored as HR_LIST_DATA_REFRESH plus the
						// page number, e.g. HR_LIST_DATA_REFRESH3 for page 3; if there is none,
						// the refresh is completed with false and a toast reports the failure.
						int flags = (Integer) msg.obj;
						String temp = PrefUtils2MyReport.getString(getActivity(),"HR_LIST_DATA_REFRESH"+flags, "");
						if (!("").equals(temp)) {
							paresJson(temp);
							mHrListItemAdapter.notifyDataSetChanged();
							mListView.onRefreshComplete(true);
						}else{
							mListView.onRefreshComplete(false);
							if (getActivity() != null){
								Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case 1004://刷新失败提示
						if (getActivity() != null) {
							Toast.makeText(getActivity(),
									getResources().getString(R.string.text_myreport_unable_to_refresh),
									Toast.LENGTH_LONG).show();
						}
						// Reached both from onRefresh when the request returns null and from case
						// 1's validation; the list keeps its previous rows.
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
						break;
					case 2://加载更多,追加请求到的数据
						String msgStr2 = (String) msg.obj;
						Log.i("msgStr", "" + msgStr2);
						paresJson(msgStr2);
						mHrListItemAdapter.notifyDataSetChanged();
						mListView.onRefreshComplete(true);
						break;
				}
			}
		};
	}

	private void initView(View view) {
		mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Creates the adapter and mlist before anything else, because showUI, paresJson and the
	 * handler cases all use them. If a cached first page exists it is shown; otherwise page
	 * loadMoreFlag (1 at this point) is fetched with init false, so SUCCESS takes the first-load
	 * branch.
	 */
	private void getDefualtData() {
		Log.i("loadMoreFlag+getDefualtData", "" + loadMoreFlag);
		mHrListItemAdapter = new HrListItemAdapter();
		mlist = new ArrayList<ItemHr>();
		String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "HR_LIST_DATA_REFRESH", "");
		if (!AppUtil.isEmpty(DefualtDataFromSp)) {
			showUI(DefualtDataFromSp);// 展示本地数据
		}else{
			init = false;
			getDataFromNet(loadMoreFlag);
		}
	}

	/**
	 * Runs the request on a new thread and writes the response into the shared hrlistJsonData
	 * field, which the SUCCESS case reads; a null response counts as failure and posts FAIL with
	 * the page number.
	 */
	private void getDataFromNet(final int flag) {
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(
						activity, "", flag+"",
						"findHrInfosOfPage.action");
				if (hrlistJsonData != null) {
					// Cached per page, e.g. page 2 under HR_LIST_DATA_REFRESH2, so that a later
					// failed load of the same page can be served from here.
					PrefUtils2MyReport.setString(activity, "HR_LIST_DATA_REFRESH"+flag, hrlistJsonData);
					mess = new Message();
					mess.what = SUCCESS;
					handler.sendMessage(mess);
				}else{
					mess = new Message();
					mess.what = FAIL;
					mess.obj = flag;
					handler.sendMessage(mess);
				}
			}
		}).start();
	}

	/**
	 * Appends the parsed rows to mlist and attaches the adapter; a null string does nothing.
	 */
	private void showUI(String paresStr) {
		if (paresStr != null) {
			paresJson(paresStr);
			mListView.setAdapter(mHrListItemAdapter);
		}
	}

	/**
	 * Appends one ItemHr per info element; elements for which JSONHelper.getLong returns the -1
	 * default for measureTimestamp are skipped. A JSONException stops the loop, and rows added
	 * before it stay. Existing rows are not cleared here, so callers that replace data clear mlist
	 * first.
	 */
	private void paresJson(String hrlistJsonData) {
		JSONArray jsonArray;
		try {
			JSONObject jsonObject = new JSONObject(hrlistJsonData);
			//获取信息
			jsonArray = jsonObject.getJSONArray("info");
			//循环取值
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				String avgHr = JSONHelper.getString(jsonObject2,"measureData");
				long measuredate = JSONHelper.getLong(jsonObject2,"measureTimestamp",-1);
				if (measuredate != -1){
					String measuredate1 = com.braveto.w22.utils.DateUtils.date(measuredate);
					ItemHr mItemHr = new ItemHr();
					mItemHr.setAvgHr(avgHr);
					mItemHr.setDateHr(measuredate1);
					mlist.add(mItemHr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts from page 1, so the next load-more asks for page 2.
		loadMoreFlag = 1;// 下拉刷新初始化页码
		new Thread(new Runnable() {
			public void run() {
				try {
					String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(
							getActivity(), "", loadMoreFlag+"",
							"findHrInfosOfPage.action");
					if (hrlistJsonData != null) {
						// The refreshed first page replaces the plain cached copy shown on the
						// next start, not the per-page copy.
						PrefUtils2MyReport.setString(getActivity(), "HR_LIST_DATA_REFRESH", hrlistJsonData);
						Message message = new Message();
						message.what = 1;
						message.obj = hrlistJsonData;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(1004);//下拉刷新失败提示
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, e.g. from 1 to 2 after the first page; the worker thread
		// reads the field when it runs.
		loadMoreFlag += 1;// 加载下一页
		new Thread(new Runnable() {
			public void run() {
				try {
					Log.i("loadMoreFlag+onLoadMore", "" + loadMoreFlag);
					// Setting init routes this and every later SUCCESS through the append branch;
					// only getDefualtData's network branch sets it back to false.
					init = true;
					getDataFromNet(loadMoreFlag);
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

	/**
	 * Adapter over mlist; getView inflates a new row on each call and fills it with the average
	 * and date text of the item at that position.
	 */
	class HrListItemAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent, false);
			tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);// 日均
			tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);//日期
			tv_list_avg.setText(mlist.get(position).getAvgHr());
			tv_list_date.setText(mlist.get(position).getDateHr());
			return view;
		}
	}

	/**
	 * Holds one row: the average as received in measureData and the date string produced by
	 * DateUtils.date.
	 */
	class ItemHr{
		/** 平均 */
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
}
