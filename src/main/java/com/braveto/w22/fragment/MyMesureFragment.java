/*
 * Shows up to three recent days of the user's stored health measurements as groups in an
 * expandable tree, and starts new device measurements from the same screen. onCreateView builds
 * the tree and its adapter, then a background Task runs queryData_NearDays. That method reads the
 * user's database rows, drops duplicates, keeps records from the first four day keys, filters them
 * by type and keeps one Steps record per day. It then cuts sleep records into sessions and totals
 * them per day. When the task finishes, initTreeView turns listAlls and datedataFrourList into
 * per-day parallel arrays for the adapter, and onChildClick reads those arrays by group and child
 * index to open a detail screen.
 */
package com.braveto.w22.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.helolx.ble.WriteToDevice;
import com.braveto.w22.activity.ChildMainClickDataActivity;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.adpter.IphoneTreeViewAdapter;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.db.DBManager;
import com.braveto.w22.db.Person;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.AsyncTaskHelper;
import com.braveto.w22.utils.Constant;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MainDataListComparator;
import com.braveto.w22.utils.MyComparator;
import com.braveto.w22.utils.Task;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.IphoneTreeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts both as the adapter's detail listener, which starts measurements, and as the tree's child
 * click listener, which opens stored results; other screens read the public static flags and maps.
 */
public class MyMesureFragment extends Fragment
        implements IphoneTreeViewAdapter.goToDetailListener,
        ExpandableListView.OnChildClickListener {
    private LayoutInflater mInflater;
    private IphoneTreeViewAdapter iphoneTreeViewAdapter;
    private IphoneTreeView iphoneTreeView;
    /**
     * Set to true only when a Sleep child is clicked, just before the detail activity starts; this
     * class never resets it.
     */
    public static boolean fromMyMesureFragment = false;
    private Activity mActivity;
    private View view;
    /**
     * True from onCreate or onResume until onDestroy, so other classes can tell whether this
     * fragment is alive.
     */
    public static boolean isMyMesureFragment = false;
    /**
     * Group headers, one per day; the per-day arrays below share its first index, so days[g]
     * labels the children at children[g], dataType[g] and the rest.
     */
    private String[] days = new String[]{};
    /**
     * Group and child index map to the same record across childrenDate, measureDate, dataType and
     * dataCount; children skips Sleep records whose data is the text "null", so it can be shorter
     * than the others for the same day.
     */
    public String[][] children;
    public String[][] childrenDate;
    /**
     * Working lists used by showMainDataInit; the one, two and three suffixes stand for days[0],
     * days[1] and days[2].
     */
    private ArrayList<String> childrenone;
    private ArrayList<String> childrentwo;
    private ArrayList<String> childrenthree;
    private ArrayList<String> childrendateone;
    private ArrayList<String> childrendatetwo;
    private ArrayList<String> childrendatethree;
    private ArrayList<String> measureDateOne;
    private ArrayList<String> measureDateTwo;
    private ArrayList<String> measureDateThree;
    private ArrayList<String> typeone;
    private ArrayList<String> typetwo;
    private ArrayList<String> typethree;
    private ArrayList<String> dataone;
    private ArrayList<String> datatwo;
    private ArrayList<String> datathree;
    /**
     * Records to display, cleared and refilled on the background thread by queryData_NearDays and
     * read on the UI thread by initTreeView after the task finishes.
     */
    private List<MainDataList> listAlls = new ArrayList<MainDataList>();
    /**
     * Day keys in yyyy-MM-dd form, at most three, replaced as a whole at the end of
     * queryData_NearDays.
     */
    private ArrayList<String> datedataFrourList = new ArrayList<String>();
    public String[][] measureDate;
    private String[][] dataType;
    private String[][] dataCount;
    private DBManager dbManager;
    /**
     * Holds the measureData of the first Sleep record found in listAlls, written by
     * showMainDataInit; "--/--" until then.
     */
    public static String mesureDate = "--/--";
    private Map<String, Object> map = null;
    private int FIND3DAYDATA_OK = 31;
    private int FIND3DAYDATA_NULL = 1;
    /**
     * Eight time labels in the month/day|hour:minute pattern, all set to zeros here.
     */
    public static String[] mainNewestArrayTime = new String[]{"00/00|00:00", "00/00|00:00", "00/00|00:00",
            "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00"};
    /**
     * Keyed by the start date-time of a sleep record, each value holding wake-up, deep and light
     * totals; dealWithSleep is the only method here that writes to it.
     */
    public static Map<String, Map<String, Long>> sleepDateAllmap_Obsolete = new HashMap<String, Map<String, Long>>();
    /**
     * Keyed by day, each value holding total, deep, light and wake-up counts; cleared at the start
     * of every load and rebuilt by setDateSleepMap.
     */
    private static HashMap<String, HashMap<String, Integer>> sleepDateAllmap
            = new HashMap<String, HashMap<String, Integer>>();
    /**
     * Background loader created in onCreateView; onDestroy cancels it if it is still running.
     */
    private Task task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflater is cached here because initTV builds the adapter with it before any data is
        // loaded.
        mInflater = getActivity().getLayoutInflater();
        mActivity = getActivity();

        // The database helper is created once per fragment; queryData_NearDays returns early while
        // it is null.
        dbManager = new DBManager(getActivity());
        isMyMesureFragment = true;

    }

    /**
     * Only builds a filter for the "Refresh" action; registering a receiver with it is left to the
     * caller.
     */
    public IntentFilter intentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Refresh");
        return intentFilter;
    }

    @Override
    public void onResume() {
        super.onResume();
        isMyMesureFragment = true;
        // The adapter is null until onCreateView has run; on return to the screen the tree is
        // redrawn from the arrays it already holds.
        if (iphoneTreeViewAdapter != null) {
            iphoneTreeViewAdapter.notifyDataSetChanged();
        }
        // The cast throws ClassCastException if the fragment is hosted by another activity; null
        // is possible once the fragment is detached.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (null != mainActivity) {
            mainActivity.updateBottomButtons(this);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the background load so it does not keep working for a fragment that is being
        // destroyed.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        super.onDestroy();
        isMyMesureFragment = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mesure,
                container, false);
        // initTV must run before the task completes, because it creates the adapter that
        // showMainDataUI later fills.
        initView(view);
        initTV(view);
        // The database and sleep work runs on a worker thread and the tree is built on the UI
        // thread; a ParseException from sleep time parsing is only printed, so the tree is still
        // built from whatever listAlls and datedataFrourList hold at that moment.
        task = new Task() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    initData();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                initTreeView(view);
            }
        };
        // The view is returned at once with an empty tree; the data appears when onPostExecute
        // runs.
        AsyncTaskHelper.execute(task);
        return view;
    }

    public void initView(View view) {
        iphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view);

    }

    private void initTreeView(View view) {
        // Looks up the tree again and inflates a new header, which replaces the header set in
        // initTV.
        iphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view);
        iphoneTreeView.setHeaderView(((Activity) this.getActivity()).getLayoutInflater().inflate(R.layout.mainexplist_head_view,
                iphoneTreeView, false));
        iphoneTreeView.setGroupIndicator(null);

        //---------------保证第一组显示---------------
        showMainDataInit(listAlls, datedataFrourList);
        showMainDataUI();
        // GlobalData.groupPosition and childPosition were stored by the last child click; the
        // child index is passed minus one, so a click on child 3 restores child 2.
        iphoneTreeView.setGroupClickStatus(0);
        iphoneTreeView.setSelectedChild(GlobalData.groupPosition, GlobalData.childPosition - 1, true);

        iphoneTreeView.setOnChildClickListener(this);

    }

    private void showMainDataUI() {
        // Only days, children, dataType and dataCount go to the adapter; childrenDate and
        // measureDate stay here for onChildClick.
        iphoneTreeViewAdapter.update(days, children, dataType, dataCount);
        // Registers this fragment so that the adapter's measurement items call goToDetail.
        iphoneTreeViewAdapter.setGoToDetailListener(this);
        iphoneTreeViewAdapter.notifyDataSetChanged();

    }

    private void initTV(View view) {
        // The adapter gets the inflater cached in onCreate and the tree it will be attached to.
        iphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view);
        iphoneTreeView.setHeaderView(((Activity) this.getActivity()).getLayoutInflater().inflate(R.layout.mainexplist_head_view,
                iphoneTreeView, false));
        iphoneTreeViewAdapter
                = new IphoneTreeViewAdapter(mInflater, iphoneTreeView, getActivity());
        // Attaches the adapter only when the layout contains the tree view.
        if (iphoneTreeView != null) {
            iphoneTreeView.setAdapter(iphoneTreeViewAdapter);
        }

    }


    /**
     * Runs on the task's worker thread, so it must not touch views.
     */
    public void initData() throws ParseException {

        queryData_NearDays();

    }

    /**
     * Builds one group per entry of datedataFrourList2 and sorts each record of listAlls into the
     * group whose day matches the first 10 characters of its measuredate.
     */
    private void showMainDataInit(List<MainDataList> listAlls, ArrayList<String> datedataFrourList2) {
        // With no days or no records, a single group is shown whose header is the current time in
        // yyyy-MM-dd HH:mm:ss, with empty child arrays; childrenDate and measureDate keep their
        // earlier contents.
        if (datedataFrourList2 == null || listAlls == null || datedataFrourList2.size() == 0 || listAlls.size() == 0) {
            days = new String[1];
            children = new String[1][0];
            dataCount = new String[1][0];
            dataType = new String[1][0];
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            days[0] = simpleDateFormat.format(new Date());
            Log.d("info", "days[0]-sssssssss>" + days[0]);
            return;
        }
        // Stops at the first Sleep record, so f can only reach 1 and mesureDate takes that
        // record's data.
        int f = 0;
        for (int i = 0; i < listAlls.size(); i++) {
            if (listAlls.get(i).getMeasuretype().equals("Sleep")) {
                mesureDate = listAlls.get(i).getMeasureData();
                Log.e("inoo", "\u942b\uff04\u6e62\u93c1\u7248\u5d41" + mesureDate + "---" + f);
                f++;
                break;
            }
        }
        days = new String[datedataFrourList2.size()];
        //以下为各天数据的临时变量
        childrenone = new ArrayList<String>();
        childrentwo = new ArrayList<String>();
        childrenthree = new ArrayList<String>();
        childrendateone = new ArrayList<String>();
        childrendatetwo = new ArrayList<String>();
        childrendatethree = new ArrayList<String>();
        measureDateOne = new ArrayList<String>();
        measureDateTwo = new ArrayList<String>();
        measureDateThree = new ArrayList<String>();
        typeone = new ArrayList<String>();
        typetwo = new ArrayList<String>();
        typethree = new ArrayList<String>();
        dataone = new ArrayList<String>();
        datatwo = new ArrayList<String>();
        datathree = new ArrayList<String>();

        //为days数组赋值
        for (int i = 0; i < datedataFrourList2.size(); i++) {
            days[i] = (datedataFrourList2.get(i));
        }
        //为各天的临时变量赋值
        for (int i = 0; i < listAlls.size(); i++) {
            String date = listAlls.get(i).getMeasuredate();
            // Both strings must have at least 10 characters; since the day keys are unique, each
            // record joins at most one of the three days.
            if (date != null && !"".equals(date) && days.length > 0 && date.substring(0, 10).equals(days[0].substring(0, 10))) {
                //临时变量经处理的measureData值
                if (listAlls.get(i).getMeasuretype().equals("Blood Pressure")) {
                    // Blood pressure data is cut to its first two slash-separated parts, so
                    // "120/80/72" shows as "120/80"; the data must contain at least one slash.
                    String[] temp = listAlls.get(i).getMeasureData().split("/");
                    dataone.add(temp[0] + "/" + temp[1]);
                } else {
                    dataone.add(listAlls.get(i).getMeasureData());
                }
                //临时变量date值
                String tempDate = listAlls.get(i).getMeasuredate();
                // Builds a "dd /MM  / HH:mm" label from a yyyy-MM-dd HH:mm:ss value; the month is
                // the text between the first and last hyphen, so a record on day 09 of month 05 at
                // 21:30:45 is labelled "09 /05  / 21:30".
                childrendateone.add(listAlls.get(i).getMeasuredate().substring(8, 10) + " /"
                        + tempDate.substring(tempDate.indexOf("-") + 1, tempDate.lastIndexOf("-")) + "  / " + listAlls.get(i).getMeasuredate().substring(11, 16));

                //临时变量measureDate值
                measureDateOne.add(listAlls.get(i).getMeasuredate());
                //临时变量children值
                if (listAlls.get(i).getMeasuretype().equals("Sleep")) {
                    // Sleep records whose data is the literal text "null" get no time label,
                    // though they are still added to the date, type and data lists.
                    if(!"null".equals(listAlls.get(i).getMeasureData())){
                        childrenone.add(listAlls.get(i).getMeasuredate().substring(11, 16));
                    }
                } else {
                    childrenone.add(listAlls.get(i).getMeasuredate().substring(11, 16));
                }
                //临时变量type值
                typeone.add(listAlls.get(i).getMeasuretype());
            }
            // Same steps as for days[0], run only when a second day exists.
            if (date != null && !"".equals(date) && days.length > 1 && date.substring(0, 10).equals(days[1].substring(0, 10))) {
                if (listAlls.get(i).getMeasuretype().equals("Blood Pressure")) {
                    String[] temp = listAlls.get(i).getMeasureData().split("/");
                    datatwo.add(temp[0] + "/" + temp[1]);
                } else {
                    datatwo.add(listAlls.get(i).getMeasureData());
                }
                //临时变量date值
                String tempDate = listAlls.get(i).getMeasuredate();
                childrendatetwo.add(listAlls.get(i).getMeasuredate().substring(8, 10) + " /"
                        + tempDate.substring(tempDate.indexOf("-") + 1, tempDate.lastIndexOf("-")) + "  / " + listAlls.get(i).getMeasuredate().substring(11, 16));

                measureDateTwo.add(listAlls.get(i).getMeasuredate());

                if (listAlls.get(i).getMeasuretype().equals("Sleep")) {
                    if(!"null".equals(listAlls.get(i).getMeasureData())){
                        childrentwo.add(listAlls.get(i).getMeasuredate().substring(11, 16));
                    }
                } else {
                    childrentwo.add(listAlls.get(i).getMeasuredate().substring(11, 16));
                }
                typetwo.add(listAlls.get(i).getMeasuretype());
            }
            // Same steps again for the third day, guarded by days.length > 2.
            if (date != null && !"".equals(date) && days.length > 2 && listAlls.get(i).getMeasuredate().substring(0, 10).equals(days[2].substring(0, 10))) {
                Log.d("innn", "days[2]---" + i + "---" + date);
                if (listAlls.get(i).getMeasuretype().equals("Blood Pressure")) {
                    String[] temp = listAlls.get(i).getMeasureData().split("/");
                    datathree.add(temp[0] + "/" + temp[1]);
                } else {
                    datathree.add(listAlls.get(i).getMeasureData());
                }
                String tempDate = listAlls.get(i).getMeasuredate();
                childrendatethree.add(listAlls.get(i).getMeasuredate().substring(8, 10) + " /"
                        + tempDate.substring(tempDate.indexOf("-") + 1, tempDate.lastIndexOf("-")) + "  / " + listAlls.get(i).getMeasuredate().substring(11, 16));

                measureDateThree.add(listAlls.get(i).getMeasuredate());

                if (listAlls.get(i).getMeasuretype().equals("Sleep")) {
                    if(!"null".equals(listAlls.get(i).getMeasureData())){
                        childrenthree.add(listAlls.get(i).getMeasuredate().substring(11, 16));
                    }
                } else {
                    childrenthree.add(listAlls.get(i).getMeasuredate().substring(11, 16));
                }
                typethree.add(listAlls.get(i).getMeasuretype());
            }
        }
        //为children 赋值
        children = new String[datedataFrourList2.size()][];

        childrenDate = new String[datedataFrourList2.size()][];
        measureDate = new String[datedataFrourList2.size()][];
        dataType = new String[datedataFrourList2.size()][];
        dataCount = new String[datedataFrourList2.size()][];
        //为children各天的子数组赋值
        if (datedataFrourList2.size() == 1) {
            children[0] = childrenone.toArray(new String[childrenone.size()]);
            childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
            measureDate[0] = measureDateOne.toArray(new String[measureDateOne.size()]);
            dataType[0] = typeone.toArray(new String[typeone.size()]);
            dataCount[0] = dataone.toArray(new String[dataone.size()]);
        }
        if (datedataFrourList2.size() == 2) {
            children[0] = childrenone.toArray(new String[childrenone.size()]);
            childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
            measureDate[0] = measureDateOne.toArray(new String[measureDateOne.size()]);
            dataType[0] = typeone.toArray(new String[typeone.size()]);
            dataCount[0] = dataone.toArray(new String[dataone.size()]);

            children[1] = childrentwo.toArray(new String[childrentwo.size()]);
            childrenDate[1] = childrendatetwo.toArray(new String[childrendatetwo.size()]);
            measureDate[1] = measureDateTwo.toArray(new String[measureDateTwo.size()]);
            dataType[1] = typetwo.toArray(new String[typetwo.size()]);
            dataCount[1] = datatwo.toArray(new String[datatwo.size()]);
        }
        if (datedataFrourList2.size() == 3) {
            children[0] = childrenone.toArray(new String[childrenone.size()]);
            childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
            measureDate[0] = measureDateOne.toArray(new String[measureDateOne.size()]);
            dataType[0] = typeone.toArray(new String[typeone.size()]);
            dataCount[0] = dataone.toArray(new String[dataone.size()]);

            children[1] = childrentwo.toArray(new String[childrentwo.size()]);
            childrenDate[1] = childrendatetwo.toArray(new String[childrendatetwo.size()]);
            measureDate[1] = measureDateTwo.toArray(new String[measureDateTwo.size()]);
            dataType[1] = typetwo.toArray(new String[typetwo.size()]);
            dataCount[1] = datatwo.toArray(new String[datatwo.size()]);

            children[2] = childrenthree.toArray(new String[childrenthree.size()]);
            childrenDate[2] = childrendatethree.toArray(new String[childrendatethree.size()]);
            measureDate[2] = measureDateThree.toArray(new String[measureDateThree.size()]);
            dataType[2] = typethree.toArray(new String[typethree.size()]);
            dataCount[2] = datathree.toArray(new String[datathree.size()]);
        }

    }

    /**
     * 根据"yyyy-MM-dd"格式的日期返回星期名称
     */
    public String dayForWeek(String pTime) {
        // Returns the localised weekday name for a yyyy-MM-dd string, or an empty string while the
        // fragment is detached.
        String weekdata = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        Date data;
        try {
            // An unparsable string falls back to the current time rather than failing.
            data = format.parse(pTime);
        } catch (ParseException e) {
            data = new Date(System.currentTimeMillis());
            e.printStackTrace();
        }
        cal.setTime(data);
        int number = 0;
        // 一周第一天是否为星期天
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            number = 7;
        } else {
            number = cal.get(Calendar.DAY_OF_WEEK) - 1;
        }

        if (getActivity() != null)
            switch (number) {
                case 1:
                    weekdata = getActivity().getResources().getString(R.string.text_myreport_monday);
                    break;
                case 2:
                    weekdata = getActivity().getResources().getString(R.string.text_myreport_tuesday);
                    break;
                case 3:
                    weekdata = getActivity().getResources().getString(R.string.text_myreport_wendesday);
                    break;
                case 4:
                    weekdata = getActivity().getResources().getString(R.string.text_myreport_thursday);
                    break;
                case 5:
                    weekdata = getActivity().getResources().getString(R.string.text_myreport_friday);
                    break;
                case 6:
                    weekdata = getActivity().getResources().getString(R.string.text_myreport_saturday);
                    break;
                case 7:
                    weekdata = getActivity().getResources().getString(R.string.text_myreport_sunday);
                    break;
            }
        return weekdata;
    }

    /**
     * @param n 第幾條Item
     */
    @Override
    public void goToDetail(int n) {
        // Starts the measurement for adapter item n (0 blood pressure, 1 breath rate, 2 all-in-one
        // pulse wave, 3 ECG, 4 mood and fatigue, 5 heart rate) and shows its screen only when the
        // device command reports success.
        Fragment newContent = null;
        String title = null;
        // With no device connection only a toast is shown and no command is sent.
        if (isBleConnect()) {
            // The connection-success broadcast is sent before the command for item n, whatever the
            // outcome of that command.
            BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.w22.ACTION_GATTS_CONN_SUCCES", true);
            switch (n) {
                case 0:
                    // Each case follows the same order: send the device command, and only if it
                    // returns success create the screen, mark it with a KEY argument and raise its
                    // MainActivity flag.
                    if (startMeasureBpInit()) {
                        newContent = new FragmentBpMeasure();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY", "MAIN_FLAG_BP");
                        newContent.setArguments(bundle);
                        // Clearing GlobalData.isMain tells other code that the main page is no
                        // longer showing.
                        GlobalData.isMain = false;
                        MainActivity.isBp = true;
                        title = getResources().getString(R.string.measureblood);
                    } else {
                        if (mActivity != null)
                            UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
                    }
                    break;
                case 1:
                    if (startMeasureBreathInit()) {
                        newContent = new FragmentBrMeasure();

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY", "MAIN_FLAG_BR");
                        newContent.setArguments(bundle);
                        GlobalData.isMain = false;
                        MainActivity.isBr = true;
                        title = getResources().getString(R.string.str_measurementfailed);
                    } else {
                        if (mActivity != null)
                            UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
                    }
                    break;
                case 2:
                    if (startMeasureAllInit()) {
                        newContent = new FragmentAllMeasure();

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY", "MAIN_FLAG_ALL");
                        newContent.setArguments(bundle);
                        GlobalData.isMain = false;
                        MainActivity.isALLINONE = true;
                        title = getResources().getString(R.string.measureblood);
                    } else {
                        if (mActivity != null)
                            UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
                    }
                    break;
                case 3:
                    if (startMeasureEcgInit()) {
                        newContent = new FragmentEcgMeasure();

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY", "MAIN_FLAG_ECG");
                        newContent.setArguments(bundle);
                        GlobalData.isMain = false;
                        MainActivity.isEcg = true;
                        title = getResources().getString(R.string.measureecg);
                    } else {
                        if (mActivity != null)
                            UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
                    }
                    break;
                case 4:
                    if (startMeasureMFInit()) {
                        newContent = new FragmentMFMeasure();

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY", "MAIN_FLAG_MF");
                        newContent.setArguments(bundle);
                        GlobalData.isMain = false;
                        MainActivity.isMF = true;
                        title = getResources().getString(R.string.measuremoodfatigue);
                    } else {
                        if (mActivity != null)
                            UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
                    }
                    break;
                case 5:
                    if (startMeasureHrInit()) {
                        newContent = new FragmentHrMeasure();

                        Bundle bundle = new Bundle();
                        bundle.putString("KEY", "MAIN_FLAG_HR");
                        newContent.setArguments(bundle);
                        GlobalData.isMain = false;
                        MainActivity.isHr = true;
                        title = getResources().getString(R.string.measurehr);
                    } else {
                        if (mActivity != null)
                            UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
                    }
                    break;
            }

            // Also reached when n is outside 0 to 5 or the command failed; switchFragment ignores
            // a null fragment and never uses the title.
            switchFragment(newContent, title, false);
        } else {
            if (getActivity() != null)
                UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.ble_connect_status_ble_nolinkble));
        }
    }

    /**
     * Reads the global connection flag, with no check of the device itself.
     */
    public boolean isBleConnect() {
        return GlobalData.status_Connected;
    }

    /**
     * 开始测量Ecg步骤初始化
     */
    private boolean startMeasureEcgInit() {
        // Each start helper below treats only a return of 1 from WriteToDevice as success; any
        // other value counts as failure.
        int isOk = WriteToDevice.measureECG(getActivity());
        return isOk == 1;
    }

    /**
     * 开始测量心率步骤初始化
     */
    private boolean startMeasureHrInit() {
        int isOk = WriteToDevice.measureHr(getActivity());
        return isOk == 1;
    }

    /**
     * 开始测量血压步骤初始化
     */
    private boolean startMeasureBpInit() {
        int isOk = WriteToDevice.measureBp(getActivity());
        return isOk == 1;
    }

    /**
     * 开始测量脉搏波步骤初始化
     */
    private boolean startMeasureAllInit() {
        int isOk = WriteToDevice.measurePW(getActivity());
        return isOk == 1;
    }

    /**
     * 开始测量呼吸率步骤初始化
     */
    private boolean startMeasureBreathInit() {
        int isOk = WriteToDevice.measureBr(getActivity());
        return isOk == 1;
    }

    /**
     * 开始测量心情疲劳度步骤初始化
     */
    private boolean startMeasureMFInit() {
        int isOk = WriteToDevice.measureMF(getActivity());
        return isOk == 1;
    }

    /**
     * Asks MainActivity to show the new screen; nothing happens if the activity is gone, is not a
     * MainActivity, or the fragment is null.
     */
    private void switchFragment(final Fragment fragment, String title, Boolean IsMenu) {
        if (null != mActivity && null != fragment) {
            if (mActivity instanceof MainActivity) {
                MainActivity content = (MainActivity) mActivity;
                content.switchConent(fragment, IsMenu);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Opens the detail screen for the clicked record, taking its type, label, value, day
        // header and full date-time from the parallel arrays at the same indices.
        Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
        //用于点击后恢复IphoneTreeView到相同位置
        GlobalData.groupPosition=groupPosition;
        GlobalData.childPosition=childPosition;
        //类型跳转
        if (dataType[groupPosition][childPosition].equals("Steps")) {
            //一级分组Steps
            intent.putExtra("title", "Steps");
            //子级的时间
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            //天数
            intent.putExtra("dateday", days[groupPosition]);

            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("Blood Pressure")) {
            intent.putExtra("title", "Blood Pressure");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            intent.putExtra("measureDate", measureDate[groupPosition][childPosition]);

            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("ECG")) {
            intent.putExtra("title", "ECG");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            intent.putExtra("measureDate", measureDate[groupPosition][childPosition]);
            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("Mood")) {
            intent.putExtra("title", "Mood");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            intent.putExtra("measureDate", measureDate[groupPosition][childPosition]);
            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("Sleep")) {
            intent.putExtra("title", "Sleep");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            intent.putExtra("measureDate", measureDate[groupPosition][childPosition]);
            // Only the Sleep path sets these static flags, so the detail screen can tell that it
            // was opened from here and not from the other main content screen.
            fromMyMesureFragment = true;
            NewMainContentFramgment.fromNewMainContentFramment = false;

            startActivity(intent);

        } else if (dataType[groupPosition][childPosition].equals("Fatigue")) {
            intent.putExtra("title", "Fatigue");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            intent.putExtra("measureDate", measureDate[groupPosition][childPosition]);

            startActivity(intent);

        } else if (dataType[groupPosition][childPosition].equals("Heart Rate")) {
            intent.putExtra("title", "Heart Rate");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            intent.putExtra("measureDate", measureDate[groupPosition][childPosition]);
            startActivity(intent);
        } else if (dataType[groupPosition][childPosition].equals("Breath Rate")) {
            intent.putExtra("title", "Breath Rate");
            intent.putExtra("date", childrenDate[groupPosition][childPosition]);
            intent.putExtra("data", dataCount[groupPosition][childPosition]);
            intent.putExtra("dateday", days[groupPosition]);
            intent.putExtra("measureDate", measureDate[groupPosition][childPosition]);
            startActivity(intent);
        }
        // Returns false so that the click is not reported as handled, whichever branch ran.
        return false;
    }


    /**
     * 获取最近几天需要显示在 首页仪表盘的具体数据
     */

    public void queryData_NearDays() throws ParseException {
        // Clearing first keeps repeated loads from adding records twice.
        listAlls.clear();//防重复添加数据
        sleepDateAllmap.clear();
        List<MainDataList> dataListsAll = new ArrayList<MainDataList>();
        List<String> datadataLists = new ArrayList<String>();//用于统计最近4天日期
        // Without a database helper the load stops here, leaving listAlls empty and
        // datedataFrourList unchanged.
        if (dbManager == null) {
            return;
        }
        // Rows are queried by the current user id turned into a string.
        List<Person> persons = dbManager.query(GlobalData.USER_ID + "");
        HashMap<String, Integer> constants = new HashMap<String, Integer>();
        HashMap<String, Integer> dateConstants = new HashMap<String, Integer>();
        // Used only as a marker value for the two lookup maps below.
        Integer constant = 1;

        for (Person person : persons) {
            MainDataList maindata = new MainDataList();
            maindata.setMeasureData(person.measureData);
            maindata.setMeasuredate(person.measuredate);
            maindata.setMeasuretype(person.measuretype);
            long sleepEndTime = 0;
            // Works out in which day a sleep record ends, in seconds: a light or deep record
            // starting at 23:00 that lasts 90 minutes ends at 00:30, so its end day is the next
            // day.
            if (person.measuretype.equals("SLEEP LIGHT") || person.measuretype.equals("SLEEP DEEP")) {
                long sleepStartTime = TimeUtils.String2Stamp(person.measuredate);
                sleepEndTime = sleepStartTime + AppUtil.parseLong(person.measureData) * 60L;
            }else if (person.measuretype.equals("TURN OVER")){
                //统计翻身习惯用的是timestamp
                if(person.measureData.contains("-")){
                    sleepEndTime = TimeUtils.String2Stamp(person.measureData);
                }else{
                    sleepEndTime = TimeUtils.String2Stamp(person.measuredate);
                }
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cd = Calendar.getInstance();
            // Timestamps are in seconds, and other record types keep 0, which gives the epoch day
            // as their end day.
            cd.setTimeInMillis(sleepEndTime * 1000); //需*1000转毫秒级
            String dayOfEndSleep = sdf.format(cd.getTime());
            maindata.setEndSleepTime(dayOfEndSleep);
            // Rows with the same start date-time and type are treated as one; the first row read
            // is the one kept.
            String con = person.measuredate + person.measuretype;
            if (!constants.containsKey(con)) {  //去重
                constants.put(con, constant);
                dataListsAll.add(maindata);
                // Only the first full date-time seen for each day is kept, so datadataLists has
                // one entry per calendar day.
                String dataToString = person.measuredate.substring(0, 10);//2017-03-23
                if (!dateConstants.containsKey(dataToString)) {
                    dateConstants.put(dataToString, constant);
                    datadataLists.add(person.measuredate);

                }

            }
        }
        // The day keys are ordered by MyComparator and the first four after sorting become the
        // recent days.
        Collections.sort(datadataLists, new MyComparator());
        ArrayList<String> latelyfourList = getFourDaysList(datadataLists);

        List<MainDataList> dataListStep = new ArrayList<MainDataList>();

        List<MainDataList> dataListStepone = new ArrayList<MainDataList>();
        List<MainDataList> dataListSteptwo = new ArrayList<MainDataList>();
        List<MainDataList> dataListStepthree = new ArrayList<MainDataList>();

        List<MainDataList> dataListSleep = new ArrayList<MainDataList>();
        List<MainDataList> dataListSleepone = new ArrayList<MainDataList>();
        List<MainDataList> dataListSleeptwo = new ArrayList<MainDataList>();
        List<MainDataList> dataListSleepthree = new ArrayList<MainDataList>();
        List<MainDataList> dataListSleepfour = new ArrayList<>();
        List<MainDataList> allSleep = new ArrayList<>();
        for (int i = 0; i < dataListsAll.size(); i++) {

            // Keeps a record only if its day equals one of up to four recent day keys; each size
            // check comes before its get, so shorter lists are handled.
            if (dataListsAll.get(i).measuredate != null && !"".equals(dataListsAll.get(i).measuredate) && (latelyfourList.size() > 0 && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(0)) || latelyfourList.size() > 1 && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(1)) || latelyfourList.size() > 2 && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(2)) || latelyfourList.size() > 3 && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(3)))) {
                // While the fragment is detached no record is added at all.
                if (getActivity() != null) {


                    if (dataListsAll.get(i).measuretype.equals("Heart Rate")) {
                        listAlls.add(dataListsAll.get(i));
                    }
                    // Blood pressure and ECG records are shown only while their global feature
                    // switches are on.
                    if (dataListsAll.get(i).measuretype.equals("Blood Pressure") && GlobalData.ENABLE_BP) {
                        listAlls.add(dataListsAll.get(i));
                    }
                    if (dataListsAll.get(i).measuretype.equals("Breath Rate")) {
                        listAlls.add(dataListsAll.get(i));
                    }

                    if (dataListsAll.get(i).measuretype.equals("ECG") && GlobalData.ENABLE_ECG) {
                        listAlls.add(dataListsAll.get(i));
                    }
                    if (dataListsAll.get(i).measuretype.equals("Fatigue")) {
                        // An empty Fatigue value is stored as "Normal" and an empty Mood as
                        // "Calm"; the change is made on the shared record object.
                        if (dataListsAll.get(i).getMeasureData().equals(""))
                            dataListsAll.get(i).setMeasureData("Normal");
                        listAlls.add(dataListsAll.get(i));
                    }
                    if (dataListsAll.get(i).measuretype.equals("Mood")) {
                        if (dataListsAll.get(i).getMeasureData().equals(""))
                            dataListsAll.get(i).setMeasureData("Calm");
                        listAlls.add(dataListsAll.get(i));
                    }
                    // Steps records are held back so that only one per day can be added below.
                    if (dataListsAll.get(i).measuretype.equals("Steps")) {
                        dataListStep.add(dataListsAll.get(i));
                    }
                    if (dataListsAll.get(i).measuretype.equals("Sleep")) ;
                    // Light sleep, deep sleep and turn-over records all go to allSleep, to be cut
                    // into sessions.
                    if (dataListsAll.get(i).measuretype.equals("SLEEP LIGHT")) {
                        dataListSleep.add(dataListsAll.get(i));
                        allSleep.add(dataListsAll.get(i));
                    }
                    if (dataListsAll.get(i).measuretype.equals("SLEEP DEEP")) {
                        dataListSleep.add(dataListsAll.get(i));
                        allSleep.add(dataListsAll.get(i));
                    }
                    if (dataListsAll.get(i).measuretype.equals("TURN OVER")) {
                        dataListSleep.add(dataListsAll.get(i));
                        allSleep.add(dataListsAll.get(i));
                    }
                }
            }
        }
        //按天为 Steps数据进行筛选
        for (int i = 0; i < dataListStep.size(); i++) {
            if (latelyfourList.size() > 0 && dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(0))) {
                dataListStepone.add(dataListStep.get(i));
            } else if (latelyfourList.size() > 1 && dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(1))) {
                dataListSteptwo.add(dataListStep.get(i));
            } else if (latelyfourList.size() > 2 && dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(2))) {
                dataListStepthree.add(dataListStep.get(i));
            }
        }
        // After sorting with MainDataListComparator only the first record of each day is shown.
        if (dataListStepone.size() > 0) {
            if (dataListStepone.size() > 1)
                Collections.sort(dataListStepone, new MainDataListComparator());
            listAlls.add(dataListStepone.get(0));

        }
        if (dataListSteptwo.size() > 0) {
            if (dataListSteptwo.size() > 1)
                Collections.sort(dataListSteptwo, new MainDataListComparator());
            listAlls.add(dataListSteptwo.get(0));
        }
        if (dataListStepthree.size() > 0) {
            if (dataListStepthree.size() > 1)
                Collections.sort(dataListStepthree, new MainDataListComparator());
            listAlls.add(dataListStepthree.get(0));
        }

        //基于所有Sleep相关记录的，按天为 Sleep数据进行筛选

        int sleepSpan = 2*60*60;//设置判断是睡眠改变或醒的时间差

        LoggingManager.getMeasurementsInstance().log("allSleep-->" + allSleep);
        //保存切分后的各段Sleep数据
        List<List<MainDataList>> dataSleep = new ArrayList<>();
        //保存当前尚未确定归属的一段Sleep数据
        List<MainDataList> indeterminacySleep = new ArrayList<>();
        //保存切割出的新一段List
        List<MainDataList> sectionalizationSleep = new ArrayList<>();
        List<MainDataList> sectionalizationOne=new ArrayList<>();
        //完成筛选，后续处理使用的List
        List<MainDataList> finalSleep = new ArrayList<>();

        //前两条记录时间相同时，将前三条记录单独分为一段，并以其开始日期作为结束日期
        for (int i=0;i<allSleep.size();i++){
            if (allSleep.size()>=2&&allSleep.get(0).getMeasuredate().equals(allSleep.get(1).getMeasuredate())){
                for (int j=0;j<3&&allSleep.size()>0;j++){
                    sectionalizationOne.add(allSleep.get(0));
                    allSleep.get(0).setEndSleepTime(allSleep.get(0).getMeasuredate().substring(0,10));
                    allSleep.remove(allSleep.get(0));
                }
            }
        }
        if(sectionalizationOne.size()>0)
            dataSleep.add(sectionalizationOne);

        /*1、用第一条 Sleep 数据作为当前段的起始
* 2、与上条数据的间隔在范围内的加入当前段，翻身记录或超出范围时切出一段
* 3、切出的一段统一结束日期后，添加至 dataSleep
*/
        if(allSleep.size() > 0)indeterminacySleep.add(allSleep.get(0));
        // Each record is compared with the one before it: the earlier record ends at its start
        // plus its minutes times 60. A record starting at 23:00 with 60 minutes ends at 00:00, so
        // a next record at 01:30 gives a gap of 5400 seconds and joins the session, while one at
        // 03:00 gives 10800 and starts a new one.
        for (int i = 1; i < allSleep.size(); i++) {
            //用于保存切出的一段完整数据
            List<MainDataList> confirmSleep = new ArrayList<>();
            //取本条数据及上条数据
            MainDataList measureCell = allSleep.get(i);
            MainDataList measureCellNext = allSleep.get(i - 1);
            //上条数据的结束时间戳（开始时间加上时长）
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dt = sdf1.parse(measureCellNext.getMeasuredate());
            long EndSleepTime = 0;
            try {
                // If the earlier record's data is not a whole number, for example a turn-over
                // date-time, the end stays 0, the gap equals the whole current timestamp and a new
                // session starts.
                EndSleepTime = dt.getTime() / 1000 + Integer.parseInt(measureCellNext.getMeasureData()) * 60;
            } catch (Exception e) {
                e.printStackTrace();
            }
            //本条数据的起始时间戳
            long StartSleepTime = sdf1.parse(measureCell.getMeasuredate()).getTime() / 1000;
            //本条数据类型与时间差
            String measureCellNextType = measureCell.getMeasuretype();
            long sleepSpanSec = StartSleepTime - EndSleepTime;
            // A record within the gap that is not a turn-over simply joins the open session.
            if (!measureCellNextType.equals("TURN OVER") && sleepSpanSec <= sleepSpan) {
                indeterminacySleep.add(allSleep.get(i));
            } else if (measureCellNextType.equals("TURN OVER") || sleepSpanSec > sleepSpan) {
                // On a long gap the open session is closed with the end day of its last record,
                // and the current record opens a new session.
                if (sleepSpanSec > sleepSpan) {
                    if (indeterminacySleep.size() > 0) {
                        //该段所有记录使用最后一条的结束日期
                        String endSleepTimes = indeterminacySleep.get(indeterminacySleep.size() - 1).getEndSleepTime();
                        for (int j = 0; j < indeterminacySleep.size(); j++) {
                            indeterminacySleep.get(j).setEndSleepTime(endSleepTimes);
                        }
                        sectionalizationSleep.addAll(indeterminacySleep);
                        indeterminacySleep.clear();
                    }
                    indeterminacySleep.add(allSleep.get(i));
                } else if (measureCellNextType.equals("TURN OVER")) {
                    indeterminacySleep.add(allSleep.get(i));
                    //该段所有记录使用翻身记录的结束日期
                    String endSleepTimes = indeterminacySleep.get(indeterminacySleep.size() - 1).getEndSleepTime();
                    for (int j = 0; j < indeterminacySleep.size(); j++) {
                        indeterminacySleep.get(j).setEndSleepTime(endSleepTimes);
                    }
                    sectionalizationSleep.addAll(indeterminacySleep);
                    indeterminacySleep.clear();
                }
            }

            // Each closed session is copied into its own list before sectionalizationSleep is
            // cleared for reuse.
            if (sectionalizationSleep.size() >0){
                confirmSleep.addAll(sectionalizationSleep);
                dataSleep.add(confirmSleep);
                sectionalizationSleep.clear();
            }
        }
        // Whatever session is still open when the loop ends is closed the same way, with the end
        // day of its last record.
        if (indeterminacySleep.size() > 0) {
            //该段所有记录使用最后一条的结束日期
            String endSleepTimes = indeterminacySleep.get(indeterminacySleep.size() - 1).getEndSleepTime();
            for (int j = 0; j < indeterminacySleep.size(); j++) {
                indeterminacySleep.get(j).setEndSleepTime(endSleepTimes);
            }
            // Copied because indeterminacySleep is cleared below.
            dataSleep.add(new ArrayList<>(indeterminacySleep));
        }
        LoggingManager.getMeasurementsInstance().log("data--measure-->" + dataSleep);
        //将各段Sleep数据合并为一个列表
        List<MainDataList> sleepChunkOfDay = new ArrayList<>();
        // The sessions are flattened back into one list in order; each record now carries its
        // session's end day.
        for (int i = 0; i < dataSleep.size(); i++) {
            List<MainDataList> listSleep = dataSleep.get(i);
            for (int j = 0; j < listSleep.size(); j++) {
                finalSleep.add(listSleep.get(j));
            }
        }
        LoggingManager.getMeasurementsInstance().log("measureFragment---" + finalSleep);
        // Totals sleep per recent day and adds one Sleep record per day to listAlls, and also
        // rebuilds sleepDateAllmap.
        dealWithSleep20170826(finalSleep, latelyfourList);

        //清除待处理的Sleep List
        indeterminacySleep.clear();
        dataListSleep.clear();
        dataListSleepone.clear();
        dataListSleeptwo.clear();
        dataListSleepthree.clear();
        dataListSleepfour.clear();
        finalSleep.clear();
        dataSleep.clear();
        allSleep.clear();
        //以上为各种测量结果的筛选，以下为筛选结构总合
        if (listAlls != null && listAlls.size() > 1) {
            Collections.sort(listAlls, new MainDataListComparator());
        }
        ArrayList<String> datedataTemp = new ArrayList<>();
        // At most the first three day keys are kept for display, although sleep and other
        // filtering above used up to four.
        if (latelyfourList.size() >= 3) {
            datedataTemp.add(latelyfourList.get(0));
            datedataTemp.add(latelyfourList.get(1));
            datedataTemp.add(latelyfourList.get(2));
        } else if (latelyfourList.size() == 2) {
            datedataTemp.add(latelyfourList.get(0));
            datedataTemp.add(latelyfourList.get(1));

        } else if (latelyfourList.size() == 1) {
            datedataTemp.add(latelyfourList.get(0));
        }
        this.datedataFrourList.clear();

        // The field now points to a new list; it is read on the UI thread only after the task
        // finishes.
        this.datedataFrourList = datedataTemp;

    }

    /**
     * 获取近4天日期2017-03-27日期格式，未做去重
     */
    public ArrayList<String> getFourDaysList(List<String> datadataLists) {
        // Takes the first 10 characters of the first four non-empty entries in list order;
        // duplicates are not removed here.
        ArrayList<String> latelyfourList = new ArrayList<>();
        for (int i = 0; i < datadataLists.size(); i++) {
            if (datadataLists.get(i) != null && !"".equals(datadataLists.get(i))) {
                // The size check comes before adding, so the loop stops as soon as four keys are
                // held.
                if (latelyfourList.size() == 4) {
                    break;
                }
                latelyfourList.add(datadataLists.get(i).substring(0, 10));
            }
        }
        return latelyfourList;
    }

    /**
     * 处理 Sleep 数据的逻辑
     */
    private void dealWithSleep(List<MainDataList> allSleep, ArrayList<String> latelyfourList) {
        //保存切分后各段Sleep的汇总
        ArrayList<MainDataList> listDivi = new ArrayList<>();
        // 46800 seconds: a record starting at 12:00 after one that started at 22:00 the day before
        // (14 hours later) begins a new group.
        long tenHoursTime = 13 * 60 * 60;
        if (allSleep.size() > 0) {
            long sleepSumTemp = 0;
            long lastTime = 0;
            long deepSleep = 0;
            long lightSleep = 0;
            long wekup = 0;
            String measureDate = null;
            for (int i = 0; i < allSleep.size(); i++) {
                MainDataList measureCell = allSleep.get(i);
                long startTimestamp = TimeUtils.String2Stamp(measureCell.getMeasuredate());
                String measuretype = measureCell.getMeasuretype();

                // The previous group's summary uses the date of its last record, then the totals
                // restart from the current record.
                if (lastTime != 0 && startTimestamp >= lastTime + tenHoursTime) {
                    Map<String, Long> sleepdate = new HashMap<>();
                    MainDataList maindata = new MainDataList();
                    maindata.setMeasureData(TimeUtils.minutesToTime(sleepSumTemp));
                    maindata.setMeasuretype("Sleep");
                    if(measureDate!=null)
                        maindata.setMeasuredate(measureDate);
                    listDivi.add(maindata);

                    sleepdate.put(Constant.WEKUP,wekup);
                    sleepdate.put(Constant.DEEPSLEEP,deepSleep);
                    sleepdate.put(Constant.LIGHTSLEEP,lightSleep);
                    sleepDateAllmap_Obsolete.put(allSleep.get(i - 1).getMeasuredate(),sleepdate);

                    sleepSumTemp = 0L;
                    wekup = 0L;
                    deepSleep = 0L;
                    lightSleep = 0L;
                    // Only values shorter than 10 characters count towards the total minutes,
                    // while light and deep values are always parsed as numbers.
                    if (measureCell.getMeasureData().length() < 10) {
                        sleepSumTemp += Long.valueOf(measureCell.getMeasureData());
                    }
                    if(measuretype.equals("SLEEP LIGHT")){
                        lightSleep += Long.valueOf(measureCell.getMeasureData());
                    }else if(measuretype.equals("SLEEP DEEP")){
                            deepSleep += Long.valueOf(measureCell.getMeasureData());
                    }else if(measuretype.equals("TURN OVER")){
                        wekup += 1;
                    }
                    measureDate = measureCell.getMeasuredate();
                    lastTime = startTimestamp;
                    if(allSleep.size()-1 == i){
                        sleepdate.clear();
                        maindata.setMeasureData(TimeUtils.minutesToTime(sleepSumTemp));
                        maindata.setMeasuretype("Sleep");
                        if(measureDate!=null)
                            maindata.setMeasuredate(measureDate);
                        listDivi.add(maindata);
                        sleepdate.put(Constant.WEKUP,wekup);
                        sleepdate.put(Constant.DEEPSLEEP,deepSleep);
                        sleepdate.put(Constant.LIGHTSLEEP,lightSleep);
                        sleepDateAllmap_Obsolete.put(measureCell.getMeasuredate(),sleepdate);
                    }

                } else {
                    if (measureCell.getMeasureData().length() < 10) {
                        sleepSumTemp += Long.valueOf(measureCell.getMeasureData());
                    }
                    if(measuretype.equals("SLEEP LIGHT")){
                        lightSleep += Long.valueOf(measureCell.getMeasureData());
                    }else if(measuretype.equals("SLEEP DEEP")){
                            deepSleep += Long.valueOf(measureCell.getMeasureData());
                    }else if(measuretype.equals("TURN OVER")){
                        wekup += 1;
                    }
                    measureDate = measureCell.getMeasuredate();
                    lastTime = startTimestamp;
                    // A summary is also added at index 2, besides the summary added at the last
                    // index below.
                    if (i == 2) {
                        Map<String, Long> sleepdate = new HashMap<>();
                        MainDataList maindata = new MainDataList();
                        maindata.setMeasureData(TimeUtils.minutesToTime(sleepSumTemp));
                        maindata.setMeasuretype("Sleep");
                        if(measureDate!=null)
                            maindata.setMeasuredate(measureDate);
                        listDivi.add(maindata);
                        sleepdate.put(Constant.WEKUP,wekup);
                        sleepdate.put(Constant.DEEPSLEEP,deepSleep);
                        sleepdate.put(Constant.LIGHTSLEEP,lightSleep);
                        sleepDateAllmap_Obsolete.put(measureCell.getMeasuredate(),sleepdate);
                    }
                    // The last record, or a single record, always produces a summary of the
                    // running totals.
                    if (allSleep.size() == 1 || allSleep.size() - 1 == i){
                        Map<String, Long> sleepdate = new HashMap<>();
                        MainDataList maindata = new MainDataList();
                        maindata.setMeasureData(TimeUtils.minutesToTime(sleepSumTemp));
                        maindata.setMeasuretype("Sleep");
                        if(measureDate!=null)
                            maindata.setMeasuredate(measureDate);
                        listDivi.add(maindata);
                        sleepdate.put(Constant.WEKUP,wekup);
                        sleepdate.put(Constant.DEEPSLEEP,deepSleep);
                        sleepdate.put(Constant.LIGHTSLEEP,lightSleep);
                        sleepDateAllmap_Obsolete.put(measureCell.getMeasuredate(),sleepdate);
                    }


                }
            }
            MainDataList SleepDayOne = null;
            MainDataList SleepDayTwo = null;
            MainDataList SleepDayThree = null;
            if (!listDivi.isEmpty()) {//对于Sleep 数组进行操作
                for (MainDataList mainCell : listDivi) {
                    // For each of up to three recent days, the first summary whose date falls on
                    // that day is kept.
                    if (latelyfourList.size() >= 3) {
                        if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
                            SleepDayOne = mainCell;
                        }
                        if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(1)) && SleepDayTwo == null) {
                            SleepDayTwo = mainCell;
                        }

                        if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(2)) && SleepDayThree == null) {
                            SleepDayThree = mainCell;

                        }
                    } else if (latelyfourList.size() == 2) {
                        if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
                            SleepDayOne = mainCell;
                        }
                        if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(1)) && SleepDayTwo == null) {
                            SleepDayTwo = mainCell;
                        }
                    } else if (latelyfourList.size() == 1) {
                        if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
                            SleepDayOne = mainCell;
                        }
                    }
                }
                // Only the days that got a summary add a record to listAlls.
                if(SleepDayOne != null)
                    listAlls.add(SleepDayOne);
                Log.d("inoo","SleepDayOne--->"+SleepDayOne);
                if(SleepDayTwo != null)
                    listAlls.add(SleepDayTwo);
                Log.d("inoo","SleepDayTwo--->"+SleepDayTwo);
                if(SleepDayThree != null)
                    listAlls.add(SleepDayThree);
                Log.d("inoo","SleepDayThree--->"+SleepDayThree);
            }
        }
    }

    /**
     * 供外面调用，获取最近几天的 Sleep数据
     */
    public static HashMap<String, HashMap<String, Integer>> getDateSleepMap() {


        return sleepDateAllmap;
    }

    /**
     * 按天保存Sleep模型数据：总时长、深睡、浅睡及翻身次数
     */
    private void setDateSleepMap(ArrayList<String> latelyfourList, int[] sleepContentTemp, int[] deepSleepTemp, int[] lightSleepTemp, int[] wakeUpTemp) {
        // Each array must hold at least one entry per day key; entry i is stored under
        // latelyfourList.get(i).
        sleepDateAllmap.clear();
        int days = latelyfourList.size();
        for (int i = 0; i < days; i++) {
            HashMap<String,Integer> sleepHabit=new HashMap<>();
            sleepHabit.put(Constant.SLEEPCONTENTTEMP,sleepContentTemp[i]);
            sleepHabit.put(Constant.DEEPSLEEP,deepSleepTemp[i]);
            sleepHabit.put(Constant.LIGHTSLEEP,lightSleepTemp[i]);
            sleepHabit.put(Constant.WEKUP,wakeUpTemp[i]);
            sleepDateAllmap.put(latelyfourList.get(i), sleepHabit);
        }
    }

    /**
     * 处理Sleep数据
     *
     * @param allSleep
     * @param latelyfourList
     */
    private void dealWithSleep20170826(List<MainDataList> allSleep, ArrayList<String> latelyfourList) {

        if (latelyfourList != null && latelyfourList.size() != 0) {

            //用于表示最近四天的深睡、浅睡以及翻身次数数组
            int days = latelyfourList.size();
            // Slot j of each array belongs to latelyfourList.get(j); timeArr keeps the latest time
            // point seen for that day, in seconds.
            int[] deepSleepTemp = new int[days];
            int[] lightSleepTemp = new int[days];
            int[] sleepContentTemp = new int[days];
            long[] timeArr = new long[days];
            int[] wakeUpTemp = new int[days];
            for (int i = 0; i < allSleep.size(); i++) {
                MainDataList measureCell = allSleep.get(i);
                String measuretype = measureCell.getMeasuretype();
                String endTime = measureCell.getEndSleepTime();

                long past;
                // The second record is compared only when allSleep holds at least two entries.
                // When the first two share a start time, the start is used as the time point.
                // Otherwise the time point is the start plus duration minutes times 60.
                if (allSleep.size() > 1 && allSleep.get(0).getMeasuredate().equals(allSleep.get(1).getMeasuredate())){
                    past = TimeUtils.String2Stamp(measureCell.getMeasuredate());
                }else {
                     past = TimeUtils.String2Stamp(measureCell.getMeasuredate())+ AppUtil.parseLong(measureCell.getMeasureData()) * 60L;
                }

                for(int j=0;j<days;j++){
                    // A record is counted for at most one day, because the loop stops at the first
                    // matching key.
                    if (endTime.equals(latelyfourList.get(j))){
                        if (timeArr[j]<past){
                            timeArr[j]=past;
                        }
                        if (measuretype.equals("TURN OVER")) {
                            int turnOver = AppUtil.parse(measureCell.getMeasureData());
                            // A short nonzero turn-over value such as "3" is taken as that day's
                            // count, replacing earlier counts; any other value, for example a
                            // date-time, adds 1.
                            if (measureCell.getMeasureData().length() <= 2 && turnOver != 0) {
                                wakeUpTemp[j] = Integer.valueOf(measureCell.getMeasureData());//新ble提供的睡眠次数
                            } else {
                                wakeUpTemp[j] = wakeUpTemp[j] + 1;//原睡眠依次累加
                            }

                        } else {

                            String measureData = measureCell.getMeasureData();

                            local:
                            {
                                // The minutes count toward the day's total, and also toward light
                                // or deep sleep depending on the type.
                                int value = AppUtil.parse(measureData);

                                sleepContentTemp[j] += value;

                                if (measuretype.equals("SLEEP LIGHT")) {
                                    lightSleepTemp[j] += value;
                                } else if (measuretype.equals("SLEEP DEEP")) {
                                    deepSleepTemp[j] += value;

                                }
                            }
                        }
                        break;
                    }
                }
            }
            // One Sleep record per day is added even when nothing matched; such a day has a total
            // of zero minutes and a time point of 0.
            for (int i=0;i<days;i++){
                MainDataList maindata = new MainDataList();
                maindata.setMeasuretype("Sleep");
                // Seconds are turned into milliseconds before formatting.
                maindata.setMeasuredate(TimeUtils.stamp2String(timeArr[i]*1000));//此操作是为了保存正确的结束分钟到秒的时间
                maindata.setMeasureData(TimeUtils.minutesToTime(sleepContentTemp[i]));
                listAlls.add(maindata);
            }

            //完成翻身、深睡、浅睡的统计后写入Map
            setDateSleepMap(latelyfourList, sleepContentTemp, deepSleepTemp, lightSleepTemp, wakeUpTemp);
        }
    }

    /**
     * 按切分后的各段处理Sleep数据
     *
     * @param dataSleeps
     * @param latelyfourList
     */
    private void dealWithSleep20170826s(List<List<MainDataList>> dataSleeps, ArrayList<String> latelyfourList) throws ParseException {


        if (latelyfourList != null && latelyfourList.size() != 0) {

            //用于表示最近四天的深睡、浅睡以及翻身次数数组
            int days = latelyfourList.size();
            int[] deepSleepTemp = new int[days];
            int[] lightSleepTemp = new int[days];
            int[] sleepContentTemp = new int[days];
            long[] timeArr = new long[days];
            int[] wakeUpTemp = new int[days];
            for (int i = 0; i < dataSleeps.size(); i++) {
                ArrayList<MainDataList> allSleep = (ArrayList<MainDataList>) dataSleeps.get(i);
                int sleepEndIndex = allSleep.size() - 1;
                String endTime = allSleep.get(sleepEndIndex).getEndSleepTime();
                for (int j = 0; j < allSleep.size(); j++) {
                    MainDataList measureCell = allSleep.get(j);
                    long past;
                    // The start time alone is the time point here, with no duration added.
                    past = TimeUtils.String2Stamp(measureCell.getMeasuredate());
                    for(int k=0;k<days;k++){
                        if (endTime.equals(latelyfourList.get(k))){
                            String measuretype = measureCell.getMeasuretype();
                            if (measuretype.equals("TURN OVER")) {
                                // A turn-over value of up to two characters replaces the day's
                                // count, while longer values add 1.
                                if (measureCell.getMeasureData().length() <= 2) {
                                    wakeUpTemp[k] = Integer.valueOf(measureCell.getMeasureData());//新ble提供的睡眠次数
                                } else {
                                    wakeUpTemp[k] = wakeUpTemp[k] + 1;//原睡眠依次累加
                                }

                            } else {

                                String measureData = measureCell.getMeasureData();

                                local:
                                {
                                    int value = AppUtil.parse(measureData);

                                    sleepContentTemp[k] += value;
                                    // Only light and deep records move the day's latest time
                                    // point; turn-overs leave it unchanged.
                                    if (timeArr[k]<past){
                                        timeArr[k]=past;
                                    }
                                    if (measuretype.equals("SLEEP LIGHT")) {
                                        lightSleepTemp[k] += value;
                                    } else if (measuretype.equals("SLEEP DEEP")) {
                                        deepSleepTemp[k] += value;

                                    }
                                }
                            }
                        }
                    }
                }
            }
            for (int i=0;i<days;i++){
                MainDataList maindata = new MainDataList();
                maindata.setMeasuretype("Sleep");
                // Days with no time point or zero minutes are skipped, so only days with sleep get
                // a record.
                if (timeArr[i]==0||sleepContentTemp[i]==0){
                    continue;
                }
                maindata.setMeasuredate(TimeUtils.stamp2String(timeArr[i]*1000));//此操作是为了保存正确的结束分钟到秒的时间
                maindata.setMeasureData(TimeUtils.minutesToTime(sleepContentTemp[i]));
                listAlls.add(maindata);
            }
            Log.d("taggar", "dealWithSleep20170826_dashboard: "+latelyfourList+"=="+sleepContentTemp+"=="+deepSleepTemp+"=="+lightSleepTemp);
            //完成翻身、深睡、浅睡的统计后写入Map
            setDateSleepMap(latelyfourList, sleepContentTemp, deepSleepTemp, lightSleepTemp, wakeUpTemp);


        }


    }



}
