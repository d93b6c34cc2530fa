/*
 * Shows a paged list of mood and fatigue readings merged by measurement timestamp. On creation it
 * renders cached JSON from PrefUtils2MyReport when both halves are present, and otherwise fetches
 * page 1 on a worker thread. Pull-to-refresh refetches page 1 and replaces the rows, while
 * load-more fetches the next page and appends to them. Worker threads only fetch and cache:
 * results reach the handler, whose cases parse them with paresJson into mlist, the list
 * HrListItemAdapter reads, then notify the adapter and end the RefreshListView refresh.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Handler;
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
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hrv_List_MyReport_Fragment extends Fragment implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
    private View view;
    private RefreshListView mListView;
    private TextView tv_list_middle, tv_list_avg, tv_list_date;
    private HrListItemAdapter mHrListItemAdapter;
    /**
     * Page number sent to the server. It starts at 1, onRefresh resets it to 1, onLoadMore
     * increments it, and it is decremented again when that page fails, so it names the last page
     * that loaded.
     */
    private int loadMoreFlag = 1;
    /**
     * Rows read by HrListItemAdapter. Refresh clears and refills it, load-more appends to it, and
     * each change inside a handler case is followed by notifyDataSetChanged.
     */
    private List<ItemHr> mlist;
    /**
     * Overwritten in paresJson by each fatigue entry's measureData, so it holds the last one
     * parsed.
     */
    String measureMoodData = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_hr_list, container, false);
        initView(view);

        // Created before getDefualtData, because showUI parses straight into this list.
        mlist = new ArrayList<ItemHr>();
        getDefualtData();
        return view;
    }

    private void initView(View view) {
        tv_list_middle = (TextView) view.findViewById(R.id.tv_list_middle);
        tv_list_middle.setText(R.string.text_myreport_list_item_hrv_middle);
        mListView = (RefreshListView) view.findViewById(R.id.hr_myreport_listview);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }

    private void getDefualtData() {
        Log.i("loadMoreFlag+getDefualtData", "" + loadMoreFlag);
        mHrListItemAdapter = new HrListItemAdapter();
        // These are the unsuffixed keys that onRefresh writes. getDataFromNet writes page-suffixed
        // keys instead, so a first fetch made here does not fill this cache.
        String DefualtDataFromSpMood = PrefUtils2MyReport.getString(getActivity(), "HRV_LIST_DATA_REFRESH_MOOD", "");
        String DefualtDataFromSpFatigue = PrefUtils2MyReport.getString(getActivity(), "HRV_LIST_DATA_REFRESH_FATIGUE", "");
        // Both halves are needed to build rows; if either is empty, both are fetched again.
        if(!AppUtil.isEmpty(DefualtDataFromSpMood) && !AppUtil.isEmpty(DefualtDataFromSpFatigue)){
            showUI(DefualtDataFromSpMood, DefualtDataFromSpFatigue);
        }else{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String dataFromNet = getDataFromNet(loadMoreFlag);
                        // "1" means one of the requests returned null; nothing is shown then and
                        // the list stays empty.
                        if(!"1".equals(dataFromNet)){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // getDataFromNet puts mood before the "q" and fatigue after
                                    // it, so index 0 is mood and index 1 is fatigue.
                                    String[] msgStr = dataFromNet.split("q");
                                    String DefualtDataFromSpFatigue = msgStr[1];
                                    String DefualtDataFromSpMood = msgStr[0];
                                    showUI(DefualtDataFromSpMood, DefualtDataFromSpFatigue);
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
     * Runs on worker threads. It fetches one page each of mood and fatigue records and caches them
     * under keys with the page appended, e.g. page 3 gives HRV_LIST_DATA_REFRESH_MOOD3, which the
     * 1003 case reads back. If either response is null it caches nothing and returns "1".
     */
    private String getDataFromNet(int flag){
        String hrlistJsonDataMood = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", flag + "", "findMoodInfosOfPage.action");
        String hrlistJsonDataFatigue = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", flag + "", "findFatigueInfosOfPage.action");
        String result = "";
        if (hrlistJsonDataMood != null && hrlistJsonDataFatigue != null) {
            PrefUtils2MyReport.setString(getActivity(),"HRV_LIST_DATA_REFRESH_MOOD" + flag, hrlistJsonDataMood);
            PrefUtils2MyReport.setString(getActivity(),"HRV_LIST_DATA_REFRESH_FATIGUE" + flag, hrlistJsonDataFatigue);
            result = hrlistJsonDataMood + "q" + hrlistJsonDataFatigue;
        }else{
            result = "1";
        }
        return result;
    }

    /**
     * Appends the parsed rows to mlist and reattaches the adapter; if either string is null it
     * does nothing.
     */
    private void showUI(String paresStrMood, String paresFatigue) {
        if(paresStrMood != null && paresFatigue != null){
            paresJson(paresStrMood, paresFatigue);
            mListView.setAdapter(mHrListItemAdapter);
        }
    }

    /**
     * Merges one page of fatigue and mood records into rows keyed by the measureTimestamp string,
     * then appends them to mlist sorted by time.
     */
    private void paresJson(String moodJsonData, String fatigueJsonData) {
        try {
            Log.v("paresJson",fatigueJsonData);
            Log.v("paresJson",moodJsonData);
            // The map is local to this call, so equal timestamps on different pages become
            // separate rows.
            HashMap<String,ItemHr> mItemHrHashMap=new HashMap<String, ItemHr>();
            JSONObject json1=JSONHelper.json(fatigueJsonData);
            JSONArray array1=json1.getJSONArray("info");
            for(int i=0;i<array1.length();i++) {
                JSONObject object1=array1.getJSONObject(i);
                measureMoodData = object1.getString("measureData");
                String measuredate=object1.getString("measureTimestamp");
                ItemHr tmp=mItemHrHashMap.get(measuredate);
                // Only the first fatigue entry for a timestamp is kept; later duplicates are
                // skipped.
                if(tmp==null){
                    tmp=new ItemHr();
                    tmp.setAvgHr(measureMoodData);
                    tmp.setDateHr(measuredate);
                    mItemHrHashMap.put(measuredate,tmp);
                }
            }
            JSONObject json=new JSONObject(moodJsonData);
            JSONArray array=json.getJSONArray("info");
            for(int i=0;i<array.length();i++){
                JSONObject object=array.getJSONObject(i);
                //deal with depression and low;
                String measureFatigueData = object.getString("measureData");
                // A mood of "Depression" is displayed as "Low".
                if(measureFatigueData.equals("Depression")){measureFatigueData="Low";}
                String measureFatiguedate = object.getString("measureTimestamp");
                String type = object.getString("measureType");
                // Mood joins any fatigue value at the same timestamp: fatigue "X" with mood
                // "Depression" gives "X/Low", and a second mood entry at that timestamp appends
                // again, e.g. "X/Low/Calm". Mood with no matching fatigue is shown alone.
                if(mItemHrHashMap.containsKey(measureFatiguedate)){
                    ItemHr tmp=mItemHrHashMap.get(measureFatiguedate);
                    tmp.setAvgHr(tmp.getAvgHr()+"/"+measureFatigueData);
                    mItemHrHashMap.put(measureFatiguedate,tmp);
                }else {
                    ItemHr tmp=new ItemHr();
                    tmp.setAvgHr(measureFatigueData);
                    tmp.setDateHr(measureFatiguedate);
                    mItemHrHashMap.put(measureFatiguedate,tmp);
                }
            }

            List<ItemHr> mItemHrs=new ArrayList<>(mItemHrHashMap.values());
            // newest first
            Collections.sort(mItemHrs, new Comparator<ItemHr>() {
                @Override
                public int compare(ItemHr lhs, ItemHr rhs) {
                    // timestamp() yields 0 for a non-numeric date, so such rows sort to the end.
                    long t1=lhs.timestamp();
                    long t2=rhs.timestamp();
                    
                    // Arguments are swapped to reverse the order: t1=100 and t2=200 return
                    // positive, so 200 comes first. Long.compare avoids the overflow that
                    // subtracting longs could cause.
                    return Long.compare(t2,t1);
                }
            });

            // Walks backward so that removing index i never shifts rows not yet checked. A value
            // of exactly "/" arises when fatigue and mood measureData at one timestamp are both
            // empty.
            for(int i=mItemHrs.size()-1;i>=0;i--){
                if(mItemHrs.get(i).getAvgHr().equals("/"))
                    mItemHrs.remove(i);
            }
            // Rows are appended, not replaced, which is why refresh clears mlist first. A JSON
            // error anywhere, such as a missing info array or field, jumps to the empty catch
            // before this point, so nothing from the page is added.
            if (mItemHrs.size() > 0)
                mlist.addAll(mItemHrs);
        } catch (Exception e) {
        }
    }

    /**
     * Pairs entries by a nested scan: each mood entry is compared with every fatigue entry, and on
     * a timestamp match that passes the type check the value is written as mood/fatigue, the
     * reverse of paresJson's fatigue/mood order.
     */
    private void paresJson1(String moodJsonData, String fatigueJsonData) {
        try {
            ItemHr mItemHr = new ItemHr();
            JSONObject json=new JSONObject(moodJsonData);
            JSONArray array=json.getJSONArray("info");
            JSONObject json1=new JSONObject(fatigueJsonData);
            JSONArray array1=json1.getJSONArray("info");
            for(int i=0;i<array.length();i++){
                JSONObject object=array.getJSONObject(i);
                String measureMoodData = object.getString("measureData");
                String measuredate = object.getString("measureTimestamp");
                String type = object.getString("measureType");
                
                for(int j=0;j<array1.length();j++) {
                    JSONObject object1=array1.getJSONObject(j);
                    String measureFatigueData = object1.getString("measureData");
                    String measureFatiguedate = object1.getString("measureTimestamp");
                    String type2 = object1.getString("measureType");
                    if(measuredate.equals(measureFatiguedate) && type != type2){
                        mItemHr.setAvgHr(measureMoodData + "/" + measureFatigueData);
                        mItemHr.setDateHr(measuredate);
                        mlist.add(mItemHr);
                    }
                }
            }
            Log.e("infop", "-size-2-->" + mlist.size());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {
        // Restarts at page 1, so a later load-more asks for page 2.
        loadMoreFlag = 1;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String hrlistJsonData = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", loadMoreFlag + "", "findMoodInfosOfPage.action");
                    String hrlistJsonDataFatigue = HttpUrlRequest.getInstance().getEcgWeekData1(getActivity(), "", loadMoreFlag + "", "findFatigueInfosOfPage.action");
                    Log.e("info", hrlistJsonData + "------------" + hrlistJsonDataFatigue);
                    if (hrlistJsonData != null && hrlistJsonDataFatigue != null) {
                        // Stored under the unsuffixed keys that getDefualtData reads, so the
                        // latest successful refresh is what appears on the next creation.
                        PrefUtils2MyReport.setString(getActivity(),"HRV_LIST_DATA_REFRESH_MOOD", hrlistJsonData);
                        PrefUtils2MyReport.setString(getActivity(),"HRV_LIST_DATA_REFRESH_FATIGUE", hrlistJsonDataFatigue);
                        Message message = new Message();
                        message.what = 1;
                        // Order is fatigue then mood, and case 1 reads them back in that order,
                        // unlike the mood-first "q" string that case 2 receives.
                        String[] sendData = { hrlistJsonDataFatigue, hrlistJsonData };
                        message.obj = sendData;
                        handler.sendMessage(message);
                    } else {
                        // A null response leaves the current rows untouched; 1004 only toasts and
                        // ends the refresh.
                        handler.sendEmptyMessage(1004);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Built with no Looper, so messages run on the looper of the thread that constructs the
     * fragment, and the cases below update views and mlist there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String[] msgStr = (String[]) msg.obj;
                    try {
                        // Both are parsed only as a check. A response without an info array goes
                        // to 1004 before mlist is cleared, so a bad refresh keeps the old rows.
                        new JSONObject(msgStr[0]).getJSONArray("info");
                        new JSONObject(msgStr[1]).getJSONArray("info");
                    } catch (JSONException e) {
                        sendEmptyMessage(1004);
                        break;
                    }
                    // Cleared first because paresJson appends.
                    mlist.clear();
                    String fatigue = msgStr[0];
                    String mood = msgStr[1];
                    showUI(mood, fatigue);
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    // getResources on a Fragment that is not attached throws, so the toast is
                    // skipped once the Activity is gone.
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_refresh_success), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    String temp = (String) msg.obj;
                    // The load-more string is mood "q" fatigue. paresJson is called directly
                    // rather than showUI, so rows are added below the existing ones without
                    // reattaching the adapter.
                    String[] tempstr = temp.split("q");
                    Log.e("info", "msgStr----> 2----->" + tempstr[0]);
                    String fatigue2 = tempstr[1];
                    String mood2 = tempstr[0];
                    paresJson(mood2, fatigue2);
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    break;
                case 1003:
                    // flags is already decremented, so if the list is empty this shows the cached
                    // copy of the last page that loaded.
                    int flags = (Integer) msg.obj;
                    String tempStr = PrefUtils2MyReport.getString(getActivity(),"HRV_LIST_DATA_REFRESH_MOOD" + flags, "");
                    String tempStrFatigue = PrefUtils2MyReport.getString(getActivity(),"HRV_LIST_DATA_REFRESH_FATIGUE" + flags, "");

                    // The cached page fills the list only when it is empty; otherwise the existing
                    // rows stay and the refresh still ends with true.
                    if(!"".equals(tempStr) && !"".equals(tempStrFatigue)){
                        if (mlist.isEmpty())
                            showUI(tempStr, tempStrFatigue);
                        mHrListItemAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete(true);
                    }else{
                        // Ends with false when no cached copy of that page exists.
                        mListView.onRefreshComplete(false);
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_loadmore_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Reached when a refresh returns null or a response lacks an info array; it
                // notifies and ends the refresh without changing mlist.
                case 1004:
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), getResources().getString(R.string.text_myreport_unable_to_refresh), Toast.LENGTH_LONG).show();
                    mHrListItemAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(true);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onLoadMore() {
        // Incremented before the thread starts, so the worker requests the next page.
        loadMoreFlag++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("loadMoreFlag+onLoadMore", "" + loadMoreFlag);
                    String dataFromNet = getDataFromNet(loadMoreFlag);
                    if(!"1".equals(dataFromNet)){
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = dataFromNet;
                        handler.sendMessage(msg);
                    }else if("1".equals(dataFromNet)){
                        Message msg = new Message();
                        msg.what = 1003;
                        loadMoreFlag--;
                        msg.obj = loadMoreFlag;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    /**
     * One row: avgHr holds the text shown, either "fatigue/mood" or a single value, and dateHr
     * holds the timestamp string.
     */
    class ItemHr {
        private String avgHr;
        private String dateHr;

        /**
         * Numeric form of dateHr used for sorting; it returns 0 when dateHr is null or not a whole
         * number such as "12a".
         */
        public long timestamp() {
            long result = 0;
            try {
                result = Long.parseLong(this.dateHr);
            } catch (Exception e) {

            }
            return result;
        }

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
     * Reads mlist directly, so its count follows whatever the handler last put there, and each
     * change needs notifyDataSetChanged before the ListView shows it.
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.i("mlist", "" + mlist.size());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_myreportlist_hr, parent, false);
            // Each call stores the row's views in the fragment fields tv_list_avg and
            // tv_list_date, which therefore refer to the row built most recently.
            tv_list_avg = (TextView) view.findViewById(R.id.tv_mylist_hr_avg);
            tv_list_date = (TextView) view.findViewById(R.id.tv_mylist_hr_date);

            String avgHr=mlist.get(position).getAvgHr();
            Log.e("info","mlist---------->"+mlist.get(position).getAvgHr());
            tv_list_avg.setText(avgHr);
            // timestamps are in seconds
            long time = Long.parseLong(mlist.get(position).getDateHr());
            // For example, 1500000000 seconds becomes 1500000000000 ms. The Long.parseLong above
            // throws for a non-numeric date, unlike timestamp().
            Date date = new Date(time * 1000);
            // Without setTimeZone, the time is formatted in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String dateStr = sdf.format(date);
            tv_list_date.setText(dateStr);
            return view;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Replaces a server value equal to one of the str_* strings with its main_* counterpart,
     * checking in the order shown. An unmatched value, or any value while no Activity is attached,
     * comes back unchanged.
     */
    private String dealWithMoodAndEnergy(String serverData) {
        if (getActivity() != null) {
            if (getResources().getString(R.string.str_Depression).equals(serverData)) {
                serverData = getResources().getString(R.string.main_Depression);
            }
            if (getResources().getString(R.string.str_Calm).equals(serverData)) {
                serverData = getResources().getString(R.string.main_Calm);
            }
            if (getResources().getString(R.string.str_Normal).equals(serverData)) {
                serverData = getResources().getString(R.string.main_Normal);
            }
            if (getResources().getString(R.string.str_Excitement).equals(serverData)) {
                serverData = getResources().getString(R.string.main_Excitement);
            }
            if (getResources().getString(R.string.str_Tired).equals(serverData)) {
                serverData = getResources().getString(R.string.main_Tired);
            }
            if (getResources().getString(R.string.str_Verytired).equals(serverData)) {
                serverData = getResources().getString(R.string.main_Verytired);
            }
        }

        return serverData;
    }

}
