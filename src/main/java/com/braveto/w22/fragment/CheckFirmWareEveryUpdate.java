/*
 * Lists the firmware versions the server returns and starts an update for the one the user taps.
 * onCreateView finds the list view and starts a background thread that queries the server. The
 * thread sends the JSON result to the handler as message 10001, which parses it into two parallel
 * lists, display strings and VerisonInfo records, then sets a new adapter over the strings. A tap
 * passes the row position to checkVersion_FirmwareUpdata1, which reads the same index in infoList,
 * checks connection and battery state from GlobalData, picks a firmware type from the device name
 * and hands the entry to UpdataFirmware.
 */
package com.braveto.w22.fragment;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.w22.constant.VerisonInfo;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.utils.UpdataFirmware;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckFirmWareEveryUpdate extends Fragment implements  AdapterView.OnItemClickListener {
    private ListView mListView;
    private static final String TAG = "CheckFirmWareEveryUpdate";
    private List<String> upDateFirmWareList = new ArrayList<>();
    private List<VerisonInfo> infoList = new ArrayList<>();
    private View view;
    private String resultJsonData;
    private String filepath;
    private int verSionCode;
    private String versionNames;
    private String statusCode;
    private String md5;

    /**
     * Created at field initialisation without a Looper argument, so it binds to the thread that
     * constructs the fragment, and handleMessage runs there. It takes the JSON from msg.obj, and
     * its local resultJsonData shadows the field of the same name.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 10001:
                   String resultJsonData = (String) msg.obj;
                    // A null body skips parsing, so the lists keep their earlier contents, yet an
                    // adapter is still set below.
                    if (resultJsonData != null) {
                        pharesData(resultJsonData);
                        Log.i(TAG, upDateFirmWareList.size()+"");
                    }
                    // getActivity() returns null once the fragment is detached, and the request
                    // can finish after that; in that case no adapter is built.
                    if (getActivity() != null) {
                        LvAdapter mLvAdapter = new LvAdapter(getActivity());
                        mListView.setAdapter(mLvAdapter);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container with attachToRoot false, because the fragment manager
        // adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_checkeveryupdate_list, container, false);

        initView(view);
         getData();
        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.lv_firmware_update_list);
        mListView.setOnItemClickListener(this);
    }

    //获取服务器上的全部固件数据
    private void getData() {
        // The network request runs off the handler's thread; getActivity() is read when the thread
        // runs, and "0" and "getAllFirmware.do" are passed as given.
        new Thread(new Runnable() {
            @Override
            public void run() {
                resultJsonData = HttpUrlRequest.getInstance().queryFirmWareRequestData(getActivity(), "0", "getAllFirmware.do");
                Log.i(TAG, resultJsonData+"");
                Message msg = new Message();
                msg.what = 10001;
                msg.obj = resultJsonData;
                // sendMessage moves the result to the handler's thread, which is where the lists
                // and the ListView are changed.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Starts the firmware update for the clicked version.
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkVersion_FirmwareUpdata1(position);

    }

    /**
     * 解析服务器上回来的数据.
     * @param jsons
     */
    private void pharesData(String jsons) {
        // Both lists are cleared first, so a new response replaces the previous rows instead of
        // adding to them.
        upDateFirmWareList.clear();
        infoList.clear();
        try {
            JSONObject mJSONObject = new JSONObject(jsons);
            // getString and getJSONArray throw JSONException when the key is absent, which stops
            // parsing and leaves both lists empty.
            statusCode = mJSONObject.getString("statusCode");
            JSONArray jsonArray = mJSONObject.getJSONArray("data");
            // Each entry is read in full before anything is added. If entry i lacks a key, entries
            // 0 to i-1 stay, and both lists keep the same length and order.
            for (int i = 0; i < jsonArray.length(); i++) {
                VerisonInfo verisonInfo = new VerisonInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                 // verSionCode, filepath and versionNames are fields, so after the loop they hold
                 // the values of the last entry parsed.
                 verSionCode = jsonObject.getInt("versionCode");
                 filepath = jsonObject.getString("filepath");
                versionNames = jsonObject.getString("versionName");
                verisonInfo.setVersionCode(verSionCode);
                verisonInfo.setFilepath(filepath);
                verisonInfo.setVersionName(versionNames);
                verisonInfo.setDescription(jsonObject.getString("description"));
                // The row text is a fixed prefix followed by the version code; for version code 23
                // it reads the prefix then 23.
                upDateFirmWareList.add("服务器上的版本：" + verSionCode);
                infoList.add(verisonInfo);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads upDateFirmWareList through the outer instance rather than a copy; a new adapter is set
     * after each response, so the row count follows the list.
     */
    class LvAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;
        private Context context;

        public LvAdapter(Context context) {
            this.context = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return upDateFirmWareList.size();

        }

        @Override
        public Object getItem(int position) {
            return upDateFirmWareList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           ViewHolder viewHolder;
            // A row is inflated only when no recycled view is supplied; the ViewHolder kept in the
            // tag saves repeating findViewById on reuse.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.fragment_checkupdate_list_item,null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_item_update_firmware);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.name.setText(upDateFirmWareList.get(position));
            return convertView;

        }

        class ViewHolder{
            TextView name;
        }
    }

    /**
     * Checks run in order. If not connected, it shows the no-link toast and returns. If the
     * battery is below 30, it shows the no-charge toast, so 29 fails and 30 passes. Otherwise the
     * tapped entry's path, name, code and description go to UpdataFirmware with a type code.
     */
    private void checkVersion_FirmwareUpdata1(int position) {

        if (!GlobalData.status_Connected) {
            UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.ble_connect_status_ble_nolinkble));
            return;
        }

        if (GlobalData.POWER_BATTERY >= 30) {
            // firmware type chosen by the device name
            int codeType = 0;
            // Names are matched exactly and case-sensitively: "HelolX" or "HeloLX" give 100,
            // "HeloHL02" gives 101, "HeloHL01" gives 2, and any other name leaves 0.
            if (GlobalData.GET_BLE_NAME.equals("HelolX") || GlobalData.GET_BLE_NAME.equals("HeloLX")) {
                codeType = 100;
            } else if (GlobalData.GET_BLE_NAME.equals("HeloHL02")) {
                codeType = 101;

            } else if (GlobalData.GET_BLE_NAME.equals("HeloHL01")) {
                codeType = 2;
            }
            if (infoList != null) {
                UpdataFirmware upfirmwareManager = new UpdataFirmware(getActivity());
               Log.i(TAG, "version_firmware url = "+infoList.get(position).getFilepath() + ":versionname = "+infoList.get(position).getVersionName() + ": versioncode = "+infoList.get(position).getVersionCode());

                upfirmwareManager.checkUpdateInfo(infoList.get(position).getFilepath(), infoList.get(position).getVersionName(), infoList.get(position).getVersionCode(), infoList.get(position).getDescription(), codeType);
                // Emptying the stored firmware version makes AboutMeFragment show its connect
                // notice instead of a number until a value is stored again.
                PrefUtils.setString(getActivity(), "version_firmware", "");

            } else {
                UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.get_info_of_the_new_firmware_failed));
            }
        } else {
            UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.ble_connect_status_ble_nocharge));
        }
    }
}
