/*
 * Shows one day of blood pressure readings as 24 hourly bars, four min/max values and a square
 * chart. On creation the cached reply is drawn first. A request for the default day then replaces
 * it and refreshes the cache. loadSelectedData requests a chosen day and sets custom_date so that
 * a late default reply is dropped. showData parses a reply into the shared hourly arrays and
 * min/max fields, then pushes them to the views. getData, getDataFromNet, upDateUi and
 * parseJsonData form a second handler-and-thread path that reads another reply layout under the
 * same cache key.
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.http.HttpServerResponse;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpTask;
import com.braveto.w22.utils.JSONHelper;
import com.braveto.w22.utils.MyHandler;
import com.braveto.w22.utils.PrefUtils2MyReport;
import com.braveto.w22.view.BPSquare;
import com.braveto.w22.view.BooldPressureSquare;
import com.braveto.w22.view.BpDayView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Day_Bp_Fragment extends  Fragment{

    private View view;
    /**
     * Last reply text, from the cache or the network; both request paths overwrite it.
     */
    private String getBpJsonData;
    private int statusCode;
    private String measureDataStr;
    private String measuredateStr;
    /**
     * The four min/max strings: "" means nothing to show, and null means at least one of them came
     * back as the text "null". Only values other than these and "0" reach the views.
     */
    private String upDataStrMaxSys = "";
    private String upDataStrMaxDia = "";
    private String upDataStrMinSys = "";
    private String upDataStrMinDia = "";
    private MyHandler handler ;
    /**
     * Date string for the title; only its first 16 characters are shown, with character 10 turned
     * into a space.
     */
    private String upDateStr = "";

    private TextView bp_up_day_tv_sys_min;//对应下拉列表的数据
    private TextView bp_up_day_tv_dia_min;
    private TextView bp_up_day_tv_sys_max;
    private TextView bp_up_day_tv_dia_max;
    private BpDayView BpDayView;//血压下拉列表每天view
    private TextView item_title_date_tv;
    private BPSquare BPSquare;
    private BooldPressureSquare mBooldPressureSquare;

    /**
     * One slot per hour of the day, 0 to 23; an hour with no reading stays 0. dataUp takes the
     * part after the slash in measureData, and dataDwon takes the part before it.
     */
    private float[] dataUp = new float[24];
    private float[] dataDwon= new float[24];
    /** Set once a day is picked; a late reply for the default day is then dropped. */
    private boolean custom_date;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_myreport_bp_day2,container,false);
        initView(view);
        // loadData must come after initView, since showData writes to the views at once.
        loadData();
        return view;
    }

    private void initView(View view) {
        BpDayView = (BpDayView) view.findViewById(R.id.BpDayView);
        item_title_date_tv = (TextView)view.findViewById(R.id.tv_bp_day_itemtitledate);
        bp_up_day_tv_sys_min = (TextView) view.findViewById(R.id.bp_up_big_tv_min);
        bp_up_day_tv_dia_min = (TextView) view.findViewById(R.id.bp_up_little_tv_min);
        bp_up_day_tv_sys_max = (TextView) view.findViewById(R.id.bp_up_big_tv_max);
        bp_up_day_tv_dia_max = (TextView) view.findViewById(R.id.bp_up_little_tv_max);
        BPSquare = (BPSquare) view.findViewById(R.id.BPSquare);
        mBooldPressureSquare = (BooldPressureSquare) view.findViewById(R.id.bp_day_zheng_view);
    }

    private void loadData(){
        // The cache defaults to "", so showData skips parsing but still passes the current arrays
        // to the bar view.
        getBpJsonData = PrefUtils2MyReport.getString(getActivity(),"MyReport_Bp_Day","");
        showData(getBpJsonData);//请求网络之前先填充数据
        HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action"),  new HttpTask.IHTTP(){

            @Override
            public void onPreExecute() {}

            @Override
            public void onResults(HttpServerResponse result) {
                if(result.hasError()) return;
                // Once loadSelectedData has run, this reply is dropped so a slow default reply
                // can't overwrite a picked day; it is also dropped if the fragment is no longer
                // attached.
                if(Day_Bp_Fragment.this.isAdded() && !custom_date){
                    getBpJsonData = result.response();
                    // Only the default day's reply is cached; picked days never are.
                    PrefUtils2MyReport.setString(getActivity(),"MyReport_Bp_Day",getBpJsonData);
                    showData(getBpJsonData);
                }
            }
        });
        httpTask.add(HttpUrlRequest.getInstance().getMapDaily());
        httpTask.exec();
    }


    private void showData(String jsonResult){
        showData(jsonResult,0);
    }

    /**
     * startdate is in milliseconds, and 0 means the title date comes from the reply. Any exception
     * during parsing is caught and ignored, so fields keep whatever was set before the throw.
     */
    private void showData(String jsonResult ,long startdate) {
        boolean is_empty = false;
        if (!TextUtils.isEmpty(jsonResult)) {
            try {
                JSONObject rootJson = JSONHelper.json(jsonResult);
                // A statusCode other than 1, or a missing one read as -1, leaves the arrays and
                // fields as they were.
                int code = JSONHelper.getInt(rootJson, "statusCode", -1);
                if (code == 1) {
                    StringBuilder infodata = new StringBuilder();
                    JSONObject rootObj = JSONHelper.json(jsonResult, "summaryObj");
                    long upData = JSONHelper.getLong(rootObj, "measureTimestamp", -1);
                    upDateStr = DateUtils.date(upData);

                    JSONArray infoArray = rootJson.getJSONArray("info");
                    // Fresh arrays for each reply, so hours missing from this reply read 0 rather
                    // than an earlier day's value.
                    dataUp = new float[24];
                    dataDwon= new float[24];
                    // An empty info list marks the day as empty, and the min/max views are cleared
                    // below.
                    if(infoArray.length() == 0) is_empty = true;

                    for (int i = 0; i < infoArray.length(); i++) {
                        JSONObject infoObj = infoArray.getJSONObject(i);
                        measureDataStr = JSONHelper.getString(infoObj, "measureData");
                        infodata.append(measureDataStr).append(" , ");
                        long measuredate =JSONHelper.getLong(infoObj, "measureTimestamp", -1);
                        measuredateStr = DateUtils.date(measuredate);
                        // measureData is expected as two numbers split by a slash. For "120/80",
                        // dataDwon[hour] gets 120 and dataUp[hour] gets 80.
                        String[] blood_values = measureDataStr.split("/");
                        // Characters 11 and 12 of the formatted time are read as the hour. A
                        // reading whose hour is 14 fills slot 14, and a later reading in the same
                        // hour overwrites it.
                        String str = measuredateStr.substring(11, 13) ;
                        int data_index = Integer.parseInt(str) ;
                        // Only indexes 0 to 23 match, so an hour outside that range is skipped
                        // rather than written past the arrays.
                        for (int j = 0; j < 24 ; j++) {
                            if (data_index == j) {
                                dataUp[j] = Integer.parseInt(blood_values[1]);
                                dataDwon[j] = Integer.parseInt(blood_values[0]);
                            }
                        }
                    }
                    //获取最大、最小值
                    upDataStrMaxSys = JSONHelper.getString(rootObj, "maxHighbp");
                    upDataStrMaxDia = JSONHelper.getString(rootObj, "maxLowbp");
                    upDataStrMinSys = JSONHelper.getString(rootObj, "minHighbp");
                    upDataStrMinDia = JSONHelper.getString(rootObj, "minLowbp");
                    // If any one value is the text "null", all four become null, and the null
                    // check below then leaves the title, values and square unchanged.
                    if(upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null") || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")){
                        upDataStrMaxSys = null;
                        upDataStrMaxDia = null;
                        upDataStrMinSys = null;
                        upDataStrMinDia = null;
                    }
                    Log.v("bp_report", "upDataStrMaxSys = " + upDataStrMaxSys);
                    Log.v("bp_report", "upDataStrMaxDia = " + upDataStrMaxDia);
                    Log.v("bp_report", "upDataStrMinSys = " + upDataStrMinSys);
                    Log.v("bp_report", "upDataStrMinDia = " + upDataStrMinDia);
                    Log.v("bp_report", infodata.toString());
                }
            } catch (Exception e) {
            }
        }

        // The fields are reset to "" rather than null so the checks below also skip, and the
        // square is given all zeros.
        if(is_empty){
            upDataStrMaxSys = "";
            upDataStrMaxDia = "";
            upDataStrMinSys = "";
            upDataStrMinDia = "";
            bp_up_day_tv_sys_min.setText(upDataStrMinSys);
            bp_up_day_tv_dia_min.setText(upDataStrMinDia);
            bp_up_day_tv_sys_max.setText(upDataStrMaxSys);
            bp_up_day_tv_dia_max.setText(upDataStrMaxDia);
            if(BPSquare != null) BPSquare.addDataAnimon(0, 0, 0, 0);
        }

        if(startdate != 0) {
            // startdate is divided by 1000 before formatting. Because upDateStr is overwritten
            // here, the title set further down also uses the picked date.
            upDateStr = DateUtils.date(startdate / 1000);
            StringBuffer sb = new StringBuffer(upDateStr);
            sb.replace(10, 11, " ");
            item_title_date_tv.setText("" + sb.substring(0, 16));
        }

        // is_show is fixed true, so the animated square call is the branch taken.
        boolean is_show = true;
        //显示动画

        if(jsonResult != null){
            // Any non-null reply, even "" from an empty cache, pushes the current arrays to the
            // bar view.
            BpDayView.addValue(dataUp,dataDwon);
            if(upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null){
                if(!"".equals(upDataStrMaxSys) &&!"".equals(upDataStrMaxDia) && !"".equals(upDataStrMinSys) &&!"".equals(upDataStrMinDia)){
                    //数据不为空   判断是否为某一天没有数据：
                    Log.e("sqs",upDataStrMaxSys + "-" +upDataStrMaxDia + "-" +upDataStrMinSys + "-" +upDataStrMinDia);
                    // The text "0" in any of the four fields means no reading that day, which
                    // leaves the title, values and square as they were.
                    if(!"0".equals(upDataStrMaxSys) &&!"0".equals(upDataStrMaxDia) && !"0".equals(upDataStrMinSys) &&!"0".equals(upDataStrMinDia)){
                        StringBuffer sb = new StringBuffer(upDateStr);
                        sb.replace(10, 11, " ");
                        item_title_date_tv.setText("" + sb.substring(0, 16));
                        bp_up_day_tv_sys_min.setText(upDataStrMinSys);
                        bp_up_day_tv_dia_min.setText(upDataStrMinDia);
                        bp_up_day_tv_sys_max.setText(upDataStrMaxSys);
                        bp_up_day_tv_dia_max.setText(upDataStrMaxDia);
                        if(is_show) {
                            // Argument order is max low, max high, min low, min high.
                            BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                        }else{
                            BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                        }
                    }
                }
            }
        }
    }

    /**
     * The handler must exist before the worker starts, since getDataFromNet posts message 1001 to
     * it. A non-empty cache is drawn first without animation, and the network reply is redrawn
     * with animation.
     */
    private void getData(){
        handler = new MyHandler(getActivity()){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what){
                    case 1001://更新ui
                        upDateUi(true);
                        break;
                    default:
                        break;
                }
            }
        };

        getBpJsonData = PrefUtils2MyReport.getString(getActivity(),"MyReport_Bp_Day","");
        if(!"".equals(getBpJsonData)){
            upDateUi(false);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                getDataFromNet();
            }
        }).start();
    }

    //从网络获取数据
    private void getDataFromNet(){
        // Runs on the worker thread. The handler redraws only when a reply came back, and that
        // reply is also cached under the key loadData reads.
        String url = "myrepotBp.do";
        getBpJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(getActivity(), "", url);
        if (getBpJsonData != null) {
            handler.sendEmptyMessage(1001);
            PrefUtils2MyReport.setString(getActivity(),"MyReport_Bp_Day",getBpJsonData);
        }
    }

    /**
     * isAnimation chooses the animated or static square update; the min/max checks match those in
     * showData.
     */
    private void upDateUi(boolean isAnimation){
        if(getBpJsonData != null){
            Log.e("sqs",""+getBpJsonData);
            //更新直方图
            parseJsonData(getBpJsonData);
            BpDayView.addValue(dataUp,dataDwon);

            //更新下拉表数据
            //填充下拉列表的数据
            if(upDataStrMaxSys != null && upDataStrMaxDia != null && upDataStrMinSys != null && upDataStrMinDia != null){
                if(!"".equals(upDataStrMaxSys) &&!"".equals(upDataStrMaxDia) && !"".equals(upDataStrMinSys) &&!"".equals(upDataStrMinDia)){
                    //数据不为空   判断是否为某一天没有数据：
                    Log.e("sqs",upDataStrMaxSys + "-" +upDataStrMaxDia + "-" +upDataStrMinSys + "-" +upDataStrMinDia);
                    if(!"0".equals(upDataStrMaxSys) &&!"0".equals(upDataStrMaxDia) && !"0".equals(upDataStrMinSys) &&!"0".equals(upDataStrMinDia)){
                        StringBuffer sb = new StringBuffer(upDateStr);
                        sb.replace(10, 11, " ");
                        item_title_date_tv.setText("" + sb.substring(0, 16));
                        bp_up_day_tv_sys_min.setText(upDataStrMinSys);
                        bp_up_day_tv_dia_min.setText(upDataStrMinDia);
                        bp_up_day_tv_sys_max.setText(upDataStrMaxSys);
                        bp_up_day_tv_dia_max.setText(upDataStrMaxDia);
                        if(isAnimation) {
                            BPSquare.addDataAnimon(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                        }else{
                            BPSquare.addDataStatic(Float.parseFloat(upDataStrMaxDia), Float.parseFloat(upDataStrMaxSys), Float.parseFloat(upDataStrMinDia), Float.parseFloat(upDataStrMinSys));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads a different layout from showData: the date key is "measuredate", and the min/max
     * values sit in "minMaxBp" under keys with a capital B. The hourly arrays are not reset here,
     * so hours missing from this reply keep values from an earlier parse.
     */
    private void parseJsonData(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // A missing statusCode throws JSONException, and the catch below then leaves every
            // field as it was.
            statusCode = jsonObject.getInt("statusCode");
            if (statusCode == 1) {
                upDateStr = jsonObject.getString("measuredate");
                JSONArray array = jsonObject.getJSONArray("info");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonAdapter = array.getJSONObject(i);
                    measureDataStr = jsonAdapter.getString("measureData");
                    measuredateStr = jsonAdapter.getString("measuredate");
                    String[] blood_values = measureDataStr.split("/");

                    String str = measuredateStr.substring(11, 13) ;
                    int data_index = Integer.parseInt(str) ;
                    for (int j = 0; j < 24 ; j++) {
                        if (data_index == j) {
                            dataUp[j] = Integer.parseInt(blood_values[1]);
                            dataDwon[j] = Integer.parseInt(blood_values[0]);
                        }
                    }

                }
                JSONObject maxminobj = jsonObject.getJSONObject("minMaxBp");
                //获取最大、最小值
                upDataStrMaxSys = maxminobj.getString("maxHighBp");
                upDataStrMaxDia = maxminobj.getString("maxLowBp");
                upDataStrMinSys = maxminobj.getString("minHighBp");
                upDataStrMinDia = maxminobj.getString("minLowBp");
                if(upDataStrMaxSys.equals("null") || upDataStrMaxDia.equals("null") || upDataStrMinSys.equals("null") || upDataStrMinDia.equals("null")){
                    upDataStrMaxSys = null;
                    upDataStrMaxDia = null;
                    upDataStrMinSys = null;
                    upDataStrMinDia = null;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * custom_date is set before the request so that any default-day reply still in flight is
     * dropped. The reply is drawn with startDate for the title and is not cached.
     */
    public void loadSelectedData(final long startDate) {
        custom_date = true;
        HttpTask httpTask = new HttpTask(HttpUrlRequest.getInstance().getUriRead("findBpStatisticsByGroupType.action"),  new HttpTask.IHTTP(){

            @Override
            public void onPreExecute() {}

            @Override
            public void onResults(HttpServerResponse result) {

                if(result.hasError()) return;
                if(Day_Bp_Fragment.this.isAdded()){
                    getBpJsonData = result.response();
                    showData(getBpJsonData,startDate);
                }
            }
        });
        httpTask.add(HttpUrlRequest.getInstance().getMapDaily(startDate));
        httpTask.exec();
    }
}
