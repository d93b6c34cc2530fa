/*
 * Shows the day's ECG summary as up to three charts, each split between abnormal and normal
 * measurements. onCreateView looks up the views, then getData fetches the server response on a
 * worker thread. parseJsonData turns the response into a pair of angles and adds it to
 * normalCountListToabNormal. A UI-thread callback then copies the list entries into the charts in
 * order and marks charts without an entry with "NoData".
 */
package com.braveto.w22.fragment.dayweekmonth;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.view.ECGDataView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ECG page in MyReport
 */
public class ECGMyReport_DayFragment extends Fragment {
    /**
     * The three chart views in page order; the n-th entry of normalCountListToabNormal goes to the
     * n-th view.
     */
    private ECGDataView mECGDataView1,mECGDataView2,mECGDataView3;
    /**
     * Only index 0 is ever written, with the last measureData string seen while parsing.
     */
    private String[] measureDateArray = new String[]{"","",""};
    /**
     * Per-day counts: index 0 holds the abnormal count, index 1 the normal count.
     */
    private long[] truedata=new long[2];
    /**
     * The same two counts converted to degrees, so the two values sum to 360.
     */
    private float[] truedataNormal = new float[2];
    /**
     * Filled by parseJsonData on the worker thread and read afterwards on the UI thread; its size
     * picks how many charts get data and how many show "NoData".
     */
    private List<float[]> normalCountListToabNormal = new ArrayList<float[]>();
    private View view;
    private TextView tv_nodata1,tv_nodata2,tv_nodata3;

    public ECGMyReport_DayFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_myreport_ecg_day,container,false);
        initView(view);
        getData();
        return view;
    }

    /**
     * Each chart gets start(2) here, before any data is set; the views looked up here are reused
     * by the UI-thread callback in getData.
     */
    private void initView(View view) {
        mECGDataView1 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg1);
        mECGDataView1.start(2);
        mECGDataView2 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg2);
        mECGDataView2.start(2);
        mECGDataView3 = (ECGDataView) view.findViewById(R.id.myreport_dataview_ecg3);
        mECGDataView3.start(2);
        tv_nodata1= (TextView) view.findViewById(R.id.tv_nodata1);
        tv_nodata2= (TextView) view.findViewById(R.id.tv_nodata2);
        tv_nodata3= (TextView) view.findViewById(R.id.tv_nodata3);
    }

    private void getData() {
        // Taken on the calling thread so that the worker thread and the UI callback use the same
        // activity; getActivity can return null once the fragment is detached.
        final Activity activity = getActivity();
        // The query and parse run on a worker thread; the charts are set on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //Get the data from the server
                String ecgJsonData = HttpUrlRequest.getInstance().queryAllFriendsData(activity, "1", "getMyreportEcg.do");
                // Parsing finishes before the UI runnable is posted, so the list is complete when
                // the callback reads it.
                parseJsonData(ecgJsonData);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One parse adds at most one entry, so after a single getData the size is
                        // 0 or 1; the branches fill charts from first to last.
                        if(normalCountListToabNormal.size()==3){
                            mECGDataView1.setData(normalCountListToabNormal.get(0));
                            mECGDataView2.setData(normalCountListToabNormal.get(1));
                            mECGDataView3.setData(normalCountListToabNormal.get(2));
                        }else if (normalCountListToabNormal.size()==2){
                            mECGDataView1.setData(normalCountListToabNormal.get(0));
                            mECGDataView2.setData(normalCountListToabNormal.get(1));
                            tv_nodata3.setVisibility(1);
                            tv_nodata3.setText("NoData");
                        }else if (normalCountListToabNormal.size()==1){
                            mECGDataView1.setData(normalCountListToabNormal.get(0));
                            tv_nodata2.setVisibility(1);
                            tv_nodata3.setVisibility(1);
                            tv_nodata2.setText("NoData");
                            tv_nodata3.setText("NoData");
                        }else{
                            Log.i("normalCountListToabNormal.size()",normalCountListToabNormal.size()+"");
                            tv_nodata1.setVisibility(1);
                            tv_nodata2.setVisibility(1);
                            tv_nodata3.setVisibility(1);
                            tv_nodata1.setText("NoData");
                            tv_nodata2.setText("NoData");
                            tv_nodata3.setText("NoData");
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * Expects an object whose "info" is an array of arrays and reads only the first inner array. A
     * record whose measureData is "abnormal" or "normal" sets the matching count, a later record
     * of the same kind overwrites it, and other values are ignored. A JSONException is only
     * printed, and the list is left unchanged.
     */
    private void parseJsonData(String JsonDataStr) {
        try {
            JSONObject jsonObject1 = new JSONObject(JsonDataStr);
            //There is an array after obtaining info
            JSONArray jsonArray1 = jsonObject1.getJSONArray("info");
            // Fresh arrays on each call, because the previous truedataNormal may already be in the
            // list and would otherwise be overwritten.
            truedata=new long[2];
            truedataNormal = new float[2];
            String measureDataStr="";

            JSONArray jsonArray2=jsonArray1.getJSONArray(0);
            for(int j=0;j<jsonArray2.length();j++){
                JSONObject jsonObject2Day = jsonArray2.getJSONObject(j);
                Long countLong = jsonObject2Day.getLong("count");
                jsonObject2Day.getString("measuredate");
                //Part of the data
                measureDataStr = jsonObject2Day.getString("measureData");
                if("abnormal".equals(measureDataStr)){
                    truedata[0]=countLong;
                }else if("normal".equals(measureDataStr)){
                    truedata[1]=countLong;
                }
            }
            System.out.println(truedata.toString()+"    ||   "+truedataNormal.toString());
            measureDateArray[0]=measureDataStr;
            // Skipped when both counts are zero, which also avoids a 0/0 division that would give
            // NaN angles.
            if(!(truedata[0]==0&&truedata[1]==0)){
                //Share of abnormal data, in degrees of a full circle
                truedataNormal[0] = truedata[0]/((float)truedata[0]+truedata[1])*360.0F;
                //Share of normal data, in degrees of a full circle
                truedataNormal[1] = 360.0F-truedataNormal[0];
                normalCountListToabNormal.add(truedataNormal);
            }else{
                //The measured counts of this day are all zero
                Log.i("truedata\ufffd\ufffd\u05b5\u036c\u02b1\u03aa0","");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
