/*
 * Shows a paged, pull-to-refresh list of ECG records and opens a detail activity when a row is
 * tapped. The first screen comes from a cached response if there is one, otherwise from page 0
 * fetched in the background. Refresh re-fetches page 0 and replaces the list, and load-more
 * fetches the next page and appends it. Worker threads report back through handler message codes,
 * and pages that fail to load fall back to a copy cached under their page number. paresJson fills
 * mlist, the adapter draws it, and hm keeps a timestamp from appearing twice.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.w22.activity.EcgListVideoRecActivity;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ECG list page in MyReport
 * */
public class Ecg_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener,AdapterView.OnItemClickListener{
    private RefreshListView mListView;
    private View view;
    private List<ItemHr> mlist;
    private HrListItemAdapter mHrListItemAdapter;
    /**
     * Page number of the latest request: 0 for the first load and for refresh, incremented by each
     * load-more.
     */
    private int loadMoreFlag = 0;
    private TextView tv_list_date, tv_list_avg,tv_list_middle;
    private ImageView iv_list_ecg;
    /**
     * Receives the worker threads' results as codes: 1 for a refresh result, 2 for a next page,
     * 1003 for a next page that has to come from the cache, and 1004 for a failed refresh.
     */
    private MyHandler handler;
    /**
     * Keys are the measureTimestamp values already in mlist; the value is always aInt and only the
     * presence of the key is used.
     */
    private HashMap<String, Integer> hm;
    private Integer aInt = 1;

    public Ecg_List_MyReport_Fragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_list, container, false);
        initView(view);
        // hm must exist, and initView must have set mListView, before initListener and
        // getDefualtData run, since both use them and paresJson uses hm.
        hm = new HashMap<>();
        initListener();
        getDefualtData();
        return view;
    }

    private void initListener() {
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        handler = new MyHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        String msgStr1 = (String) msg.obj;
                        Log.i("Ecg_List_MyReport_Fragment",msgStr1+"");
                        try {
                            // Checks only that an "info" array exists; if it does not, the current
                            // list is kept and the 1004 failure path runs instead.
                            new JSONObject(msgStr1).getJSONArray("info");
                        } catch (JSONException e) {
                            sendEmptyMessage(1004);
                            break;
                        }
                        //Clear the old data before parsing the refreshed list to avoid duplicates
                        mlist.clear();
                        hm.clear();
                        paresJson(msgStr1);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_refresh_success),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        String msgStr = (String) msg.obj;
                        Log.i("Ecg_List_MyReport_Fragment",msgStr+"");
                        // Appends the page; timestamps already in hm are skipped, so overlapping
                        // pages add no duplicate rows.
                        paresJson(msgStr);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                        break;
                    case 1003:
                        // The page number sent by onLoadMore; its cached copy exists only if
                        // getDataFromNet once loaded that same page.
                        int flags = (int) msg.obj;
                        String temp = PrefUtils2MyReport.getString(getActivity(), "ECG_LIST_DATA_REFRESH"+flags, "");
                        if(!("").equals(temp)){
                            paresJson(temp);
                            mHrListItemAdapter.notifyDataSetChanged();
                            mListView.onRefreshComplete(true);
                        }else{
                            // The only branch that passes false: neither the network nor the cache
                            // had the page.
                            mListView.onRefreshComplete(false);
                            if(getActivity()!=null){
                                Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_loadmore_fail),Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case 1004:
                        if(getActivity()!=null){
                            Toast.makeText(getActivity(),getResources().getString(R.string.text_myreport_unable_to_refresh),Toast.LENGTH_LONG).show();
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
        tv_list_middle= (TextView) view.findViewById(R.id.tv_list_middle);
        tv_list_middle.setText(R.string.text_myreport_list_item_ecg_middle);
        mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
    }

    /**
     * Creates the adapter and mlist once. If the unsuffixed cache key holds a response it is shown
     * at once; otherwise page loadMoreFlag (0 here) is fetched in the background, cached under
     * that key and shown.
     */
    private void getDefualtData() {
        Log.i("loadMoreFlag+getDefualtData",loadMoreFlag+"");
        mHrListItemAdapter = new HrListItemAdapter();
        mlist = new ArrayList<ItemHr>();
        mListView.setAdapter(mHrListItemAdapter);
        String DefualtDataFromSp = PrefUtils2MyReport.getString(getActivity(), "ECG_LIST_DATA_REFRESH", "");
        if (!AppUtil.isEmpty(DefualtDataFromSp)) {
            showUI(DefualtDataFromSp);
        } else {
            final int page = loadMoreFlag;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String dataFromNet = getDataFromNet(page);
                        // "1" is the marker getDataFromNet returns for a null response; nothing is
                        // shown in that case.
                        if (!"1".equals(dataFromNet)) {
                            // Stored under the unsuffixed key read above, so the next creation of
                            // the fragment shows this list without a network call; getDataFromNet
                            // has already stored it under the page key as well.
                            PrefUtils2MyReport.setString(getActivity(), "ECG_LIST_DATA_REFRESH", dataFromNet);
                            // showUI changes the list view, so it is posted to the handler instead
                            // of running on this worker thread.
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

    /**
     * Returns the raw response, or "1" when the request returned null. A non-null response is
     * cached under the key plus the page number, e.g. page 2 under "ECG_LIST_DATA_REFRESH2", which
     * is what case 1003 reads back.
     */
    private String getDataFromNet(int flag) {
        Log.e("info","hrlistJsonData---->"+flag);
        //Get the data
        String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", flag + "", "findEcgInfosOfPage.action");
        Log.e("info","hrlistJsonData---->"+hrlistJsonData);
        if(hrlistJsonData!=null){
            //Cache the page under its page number
            PrefUtils2MyReport.setString(getActivity(), "ECG_LIST_DATA_REFRESH"+flag, hrlistJsonData);
        }else{
            hrlistJsonData = "1";
        }
        return hrlistJsonData;
    }

    private void showUI(String paresStr) {
        // Setting the adapter again after parsing makes the list draw the new items.
        if (paresStr != null) {
            //Parse the data and use BaseAdapter to display it
            paresJson(paresStr);
            mListView.setAdapter(mHrListItemAdapter);
        }
    }

    /*
    * Parse the data and place it in the List<ItemHr> list
    * */
    private void paresJson(String hrlistJsonData) {
        // Appends one ItemHr per "info" record, in server order, with measureData,
        // measureTimestamp and id, unless the timestamp is already in hm, so the first record with
        // a given timestamp wins. On a JSONException, records appended before the error stay in
        // the list.
        try {
            JSONObject jsonObject1 = new JSONObject(hrlistJsonData);
            JSONArray jsonArray1 = jsonObject1.getJSONArray("info");
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                String measureData = jsonObject2.getString("measureData");
                String measuredate = jsonObject2.getString("measureTimestamp");
                int  ecgID= jsonObject2.getInt("id");
                if (!hm.containsKey(measuredate)) {
                    hm.put(measuredate, aInt);
                    String ecgStrid=String.valueOf(ecgID);
                    ItemHr mItemHr = new ItemHr();
                    mItemHr.setAvgHr(measureData);
                    mItemHr.setDateHr(measuredate);
                    mItemHr.setEcg_id(ecgStrid);
                    mlist.add(mItemHr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Reset so that the next load-more asks for page 1.
        loadMoreFlag = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e("info","refresh-flag---->"+ loadMoreFlag);
                    // This thread reads the field itself rather than a copy.
                    String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", loadMoreFlag + "", "findEcgInfosOfPage.action");
                    Log.e("info","refresh----->"+hrlistJsonData);
                    if (null!=hrlistJsonData) {
                        // Refresh overwrites the unsuffixed cache that the next fragment creation
                        // shows first.
                        PrefUtils2MyReport.setString(getActivity(), "ECG_LIST_DATA_REFRESH", hrlistJsonData);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = hrlistJsonData;
                        handler.sendMessage(message);
                    }else{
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
        // Incremented before the thread starts; the thread uses a copy taken here, not the field.
        loadMoreFlag++;
        // Example: after a refresh (page 0), the first load-more requests page 1 and the second
        // page 2; the counter is not lowered when a page fails.
        final int page = loadMoreFlag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String hrlistJsonData1 = getDataFromNet(page);
                    // "1" is the marker getDataFromNet returns when the request gave null.
                    if (!"1".equals(hrlistJsonData1)) {
                        // Load Paging Data
                        Message message = new Message();
                        message.what = 2;
                        message.obj = hrlistJsonData1;
                        handler.sendMessage(message);
                    }else if("1".equals(hrlistJsonData1)){
                        // Read data from sp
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // position indexes mlist directly, in the same order the adapter draws the rows.
        Intent intent = new Intent(getActivity(), EcgListVideoRecActivity.class);
        intent.putExtra("ecglist_item",mlist.get(position).getAvgHr());
        intent.putExtra("ecglist_time",mlist.get(position).getDateHr());
        intent.putExtra("ecglist_id",mlist.get(position).getEcg_id());
        startActivity(intent);
    }

    /*
    * One item of the ECG list
    * */
    class ItemHr {
        /**
         * avgHr holds the measureData text, dateHr the measureTimestamp in seconds as a string,
         * and ecg_id the record id.
         */
        private String avgHr;
        private String dateHr;
        private String ecg_id;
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

        public String getEcg_id() {
            return ecg_id;
        }

        public void setEcg_id(String ecg_id) {
            this.ecg_id = ecg_id;
        }
    }

    /*
     * encapsulation hrListItem, hrListItem list adapter
     * */
    class HrListItemAdapter extends BaseAdapter {
        /**
         * Reads mlist directly, so notifyDataSetChanged must follow every change to mlist.
         */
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
            // Builds a new row on every call and stores its views in the fragment fields, which
            // end up holding the last row built.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent,false);
            iv_list_ecg = (ImageView) view.findViewById(R.id.iv_mylist_hr_device);
            iv_list_ecg.setImageResource(R.drawable.iv_ecg_list_device);
            tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);
            tv_list_avg.setText(mlist.get(position).getAvgHr());
            // The timestamp must be numeric; for example, 60 seconds becomes a Date of 60000 ms.
            long time=Long.parseLong(mlist.get(position).getDateHr());
            Date date=new Date(time * 1000);   //The timestamp is in seconds, Date expects milliseconds
            // Formats in the device's default time zone and locale, with minute precision.
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String dateStr = sdf.format(date);
            tv_list_date.setText(dateStr);
            return view;
        }
    }
}
