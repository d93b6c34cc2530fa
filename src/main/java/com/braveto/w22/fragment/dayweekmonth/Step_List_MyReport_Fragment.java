/*
 * Shows a pull-to-refresh, paged list of step records, where each row pairs a measureData value
 * with its formatted measureTimestamp. The first page is fetched on a worker thread when the view
 * is created. Pull-down reloads page 1 and replaces the rows, while load-more fetches the next
 * page and appends to them. Worker threads reach the UI through one handler, whose message codes
 * decide whether to clear, append or fall back to a cached copy of a page. Parsed rows collect in
 * the shared mlist that the adapter reads, and initListener must run before getDefualtData so the
 * handler exists when the first reply arrives.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 报告列表
 * 
 */
public class Step_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    private View view;
    private RefreshListView mListView;
    private TextView tv_list_avg;
    private TextView tv_list_date;
    private TextView tv_list_middle;
    private HrListItemAdapter mHrListItemAdapter;
    /**
     * Rows shown by the adapter. It is created in getDefualtData, appended to by paresJson, and
     * emptied only by a usable pull-down refresh reply.
     */
    private List<ItemHr> mlist;
    /**
     * Created in initListener. Each worker thread in this class reaches the UI through it, either
     * by a message code or by post.
     */
    private MyHandler handler;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_list, container, false);
        initView(view);
        initListener();
        getDefualtData();
        return view;
        
    }
    
    private void initListener() {
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        handler = new MyHandler(getActivity()){
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Message codes: 1 is a refresh reply, 2 is a load-more reply, 1003 is a failed
                // load-more with its page number in obj, and 1004 is a refresh reply that could
                // not be used.
                switch (msg.what) {
                case 1:
                    String msgStr1 = (String) msg.obj;
                    Log.i("msgStr", "" + msgStr1);
                    // The reply is parsed here only to check that it has an info array. If it does
                    // not, control goes to 1004 before mlist is cleared, so the rows already on
                    // screen stay.
                    try {
                        new JSONObject(msgStr1).getJSONArray("info");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendEmptyMessage(1004);
                        break;
                    }
                    // A refresh replaces the rows rather than appending to them, because it brings
                    // page 1 again.
                    mlist.clear();
                    paresJson(msgStr1);
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    if (getActivity()!=null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    String msgStr = (String) msg.obj;
                    Log.i("msgStr", "" + msgStr);
                    // Load-more rows are added after the existing ones; mlist is not cleared here.
                    paresJson(msgStr);
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    break;
                case 1003:
                    int flags = (Integer) msg.obj;
                    // Falls back to the reply that an earlier successful getDataFromNet stored for
                    // this page, under the key with the page number appended. For page 3 the key
                    // is STEP_LIST_DATA_REFRESH3. If there is no such copy, the refresh view is
                    // told the load failed.
                    String temp = PrefUtils2MyReport.getString(getActivity(), "STEP_LIST_DATA_REFRESH" + flags, "");
                    if (!"".equals(temp)) {
                        paresJson(temp);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                    }
                    mListView.onRefreshComplete(false);//刷新失败
                    if (getActivity()!=null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1004:
                    if (getActivity()!=null) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
                    }
                    // No rows change here. The refresh indicator is still closed with true, and
                    // the current rows are redrawn.
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                  break;
                }
            };
        };
    }
    
    private void initView(View view) {
        tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
        tv_list_middle.setText(R.string.text_myreport_list_item_step_middle);
        mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
    }
    
    /**
     * Starts at 1, is reset to 1 by onRefresh, and is advanced before each load-more request. A
     * failed load-more does not move it back.
     */
    private int loadMoreFlag = 1; //加载更多数据时，用于传参，加载历史时所要加载的某一页
    private void getDefualtData() {
        PrefUtils2MyReport.setString(getActivity(), "STEP_LIST_DATA_REFRESH", "");
        Log.i("loadMoreFlag+getDefualtData", ""+loadMoreFlag);
        mHrListItemAdapter = new HrListItemAdapter();
        // mlist is assigned before setAdapter so that getCount, which reads mlist.size(), has a
        // list to read.
        mlist = new ArrayList<ItemHr>();
        mListView.setAdapter(mHrListItemAdapter);
        String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "STEP_LIST_DATA_REFRESH", "");
        // A non-empty cached reply is shown directly and no request is made. An empty one falls
        // through to the network.
        if (!AppUtil.isEmpty(DefualtDataFromSp)) {
            showUI(DefualtDataFromSp);
        }else {
            // This request runs on a worker thread; the result is shown on the UI thread.
            final int page = loadMoreFlag;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String dataFromNet = getDataFromNet(page);
                        // "1" is the failure marker from getDataFromNet. On failure nothing is parsed.
                        if (!"1".equals(dataFromNet)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have been detached by the time the reply
                                    // arrives. Without an activity the reply is dropped, so it is
                                    // neither cached nor shown.
                                    if (getActivity() != null) {
                                        PrefUtils2MyReport.setString(getActivity(), "STEP_LIST_DATA_REFRESH", dataFromNet);
                                        showUI(dataFromNet);
                                    }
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
     * Runs on a worker thread. A non-null reply is cached under the page-suffixed key that case
     * 1003 reads. A null reply becomes the marker "1", so callers compare the result with "1"
     * rather than checking for null.
     */
    private String getDataFromNet(int flag) {
        String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", flag + "", "findStepsInfosOfPage.action");
        if (hrlistJsonData != null) {
            PrefUtils2MyReport.setString(getActivity(), "STEP_LIST_DATA_REFRESH" + flag, hrlistJsonData);
        }else {
            hrlistJsonData =  "1"; //错误标记
        }
        return hrlistJsonData;
    }
    
    /**
     * Appends the parsed rows to mlist and sets the adapter again so the list view rebuilds from
     * it. A null string leaves the list untouched.
     */
    private void showUI(String paresStr) {
        if (paresStr != null) {
            paresJson(paresStr);
            mListView.setAdapter(mHrListItemAdapter);
        }
    }
    
    /**
     * One row: avgHr holds the raw measureData text, and dateHr holds the timestamp formatted by
     * DateUtils.date.
     */
    private class ItemHr {
        private String avgHr;
        private String dateHr;  // 日期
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
    
    /**
     * Appends one ItemHr for each info entry that has a measureTimestamp; entries without one read
     * as -1 and are skipped. It never clears mlist, so callers that need a fresh list clear it
     * first. On a malformed reply the error is logged, and rows added before the failure stay in
     * the list.
     */
    private void paresJson(String hrlistJsonData) {
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(hrlistJsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String measureData = JSONHelper.getString(jsonObject2, "measureData");
                long measureTimestamp = JSONHelper.getLong(jsonObject2,"measureTimestamp", -1L);//ms
                if (measureTimestamp != -1L) {
                    String measuredate = DateUtils.date(measureTimestamp);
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
    
    // 下拉刷新中
    @Override
    public void onRefresh() {
        // Page 1 is requested again, so the next load-more continues from page 2.
        loadMoreFlag = 1; //刷新时将flag归位 
        // 请求网络
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", loadMoreFlag + "", "findStepsInfosOfPage.action");
                    if (hrlistJsonData != null) {
                        // A refresh reply is cached under the key without a page number, which is
                        // the key getDefualtData reads.
                        PrefUtils2MyReport.setString(getActivity(), "STEP_LIST_DATA_REFRESH", hrlistJsonData);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = hrlistJsonData;
                        handler.sendMessage(message);
                    } else {
                        // A null reply goes to 1004 and nothing is cached.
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
        // 请求网络
        loadMoreFlag++;
        // The page is copied before the thread starts. A refresh or another load-more that changes
        // loadMoreFlag meanwhile therefore cannot alter the page requested or the page reported in
        // 1003.
        final int page = loadMoreFlag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("loadMoreFlag + onLoadMore",""+ page);
                    String hrlistJsonData1 = getDataFromNet(page);
                    // Success appends rows through code 2. The "1" marker sends code 1003 with the
                    // page number, so the handler can try that page's cached reply.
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
    
    /**
     *  list item click
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    
    /**
     * Reads mlist directly, so the owner must call notifyDataSetChanged or setAdapter after
     * changing the list.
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
            Log.i("mlist", "" + mlist.size());
            // Each call inflates a new row view and stores its two TextViews in the fragment
            // fields before binding the item at position.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent, false);
            tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
            
            tv_list_avg.setText(mlist.get(position).getAvgHr());
            tv_list_date.setText(mlist.get(position).getDateHr());
            return view;
        }
        
    }
}
