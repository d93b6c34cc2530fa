/*
 * Shows one followed friend's shared health measurements as a tree grouped by the three most
 * recent days that have data, under a header naming the friend and the data types shared. The
 * constructor supplies the friend list and the chosen index. onCreateView fills the header from
 * that entry, then showLocalMainData fetches the friend's data on a worker thread and posts the
 * JSON to a main-thread Handler. The Handler parses it with phraseJson into per-day parallel
 * arrays and hands them to IphoneTreeViewAdapter. Tapping the header opens a friend popup that
 * switches the shown friend and refetches, or returns to the user's own page through its last row,
 * while the edit and delete icons send rename and unfollow requests on worker threads and apply
 * the replies back through the same Handler.
 */
package com.braveto.w22.fragment.wecare;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.activity.NewMainContentFramgment;
import com.braveto.w22.adpter.IphoneTreeViewAdapter;
import com.braveto.w22.constant.FollowingInfo;
import com.braveto.w22.constant.SleepMainNewestDomin;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.MyUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.TimeUtils;
import com.braveto.w22.utils.UIToastUtil;
import com.braveto.w22.view.IphoneTreeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击item,我的weCare页面人的详情页面
 */
@SuppressLint("ValidFragment")
public class WeCareFriendDateFragment extends Fragment implements ExpandableListView.OnChildClickListener, View.OnClickListener {

    /**
     * Root view inflated in onCreateView and passed to initView and initTreeView, which look up
     * every other view inside it.
     */
    private View view;
    /**
     * Header line listing the shared data types; defualtTop fills it from the friend entry, and
     * shareWithYou rewrites it after each parsed fetch.
     */
    private TextView tv_share_with_you_top;
    /**
     * Header area: tapping it opens the friend popup, and editName disables it while a name is
     * being edited so the shown friend can't change mid-edit.
     */
    private RelativeLayout rl_up;
    /**
     * Title line, always written as topStr with the current display name put in place of its {0}
     * placeholder.
     */
    private TextView tv_top;
    /**
     * Name line under the title; editName hides it behind et_edit_text, and doneName shows it
     * again with the new text.
     */
    private TextView tv_top_down;
    private TextView tv_lastupdate;
    private ImageView iv_delete;
    private ImageView iv_edit_name;
    private ImageView iv_done_name;
    private EditText et_edit_text;
    private ImageView iv_sex;
    /**
     * Title template read from resources once in onCreateView; each title update replaces its {0}
     * with a name, and a template without {0} would show unchanged.
     */
    private String topStr;

    // 弹窗中显示的名字
    private List<String> dataList = new ArrayList<>();
    // 每天数据
    private List<String> dataOnes = new ArrayList<>();
    // 每天数据
    private List<String> dataTwos = new ArrayList<>();
    // 每天数据
    private List<String> dataThree = new ArrayList<>();
    // 每天时间数
    private List<String> timeOnes;
    // 每天时间数
    private List<String> timeTwos;
    // 每天时间数
    private List<String> timeThree;
    /**
     * Inflater from the activity, created in initTreeView and handed to each new
     * IphoneTreeViewAdapter built by handler case 2.
     */
    private LayoutInflater mInflater;
    /**
     * Expandable tree with one group per kept day; its adapter is replaced with a new one on every
     * successful parse.
     */
    private IphoneTreeView mIphoneTreeView;
    /**
     * Friends handed in by the constructor; position1 indexes it, and the popup rows, header
     * defaults and stored rename results all read from it.
     */
    private List<FollowingInfo.FollowingFrendsInfo> frendsInfosList = new ArrayList<>();
    /**
     * friendsTableId strings of the friends listed in the popup, added in row order, so a popup
     * row position is looked up here to find which friend was picked.
     */
    private List<String> friendTableList = new ArrayList<>();
    /**
     * Table id of the friend currently shown; fetch, rename and delete requests all send it. It
     * stays null when no friend was given, and showLocalMainData then starts a thread that posts
     * nothing.
     */
    private String friendsTableIdStr;
    /**
     * Popup while it is open; handler cases 1 and 3 dismiss it and set this back to null, so a
     * null value means no popup is showing.
     */
    private PopupWindow mPopupWindow;
    /**
     * -2 marks no friend selected. Otherwise it is an index into frendsInfosList, later that of
     * the friend picked in the popup.
     */
    private int position1 = -2;
    /**
     * Created in initHandler on the thread running onCreateView, the main thread, so its messages
     * and posted runnables run where views may be changed.
     */
    private Handler handler;
    /**
     * Number of the newest fetch. showLocalMainData raises it and tags its message with the new
     * value, and case 2 drops any message whose tag differs: if fetches 3 and 4 start in a row and
     * 4 answers first, 4 is shown and 3 is dropped when it arrives.
     */
    private int fetchSeq = 0;
    //日期数组
    private String[] days = new String[3];
    //数据二维数组
    private String[][] dataCounts;
    //时间轴二维数组
    private String[][] childrens;
    //数据类型二维数组
    private String[][] datatypes;
    /**
     * Seven flags in label order heart rate, ECG, blood pressure, breath rate, mood, steps, sleep;
     * a slot is "1" when that type arrived with data and null otherwise.
     */
    private String[] shareWithYouArray = new String[7];
    //组索引
    public static int groupPosition = 0;
    //子索引
    public static int childPosition = 0;
    /**
     * VIP preference read in onCreateView, 0 when absent; with 0 the popup adapter disables and
     * masks every row except the first and last.
     */
    private int vip = 0;
    /**
     * Static, so one value shared by all instances: set true in onCreateView and false in
     * onDestroy.
     */
    public static boolean isFriendDataList = false;
    private int flagHowManyDays = 0;

    /**
     * Leaves position1 at -2, so defualtTop fills nothing, friendsTableIdStr stays null and the
     * first fetch posts no data.
     */
    public WeCareFriendDateFragment() {
    }

    /**
     * Keeps the caller's list itself rather than a copy, so remarks that doneName stores on its
     * entries are visible to the caller's list as well.
     */
    public WeCareFriendDateFragment(List<FollowingInfo.FollowingFrendsInfo> frendsInfosList1, int position) {
        this.position1 = position;
        this.frendsInfosList = frendsInfosList1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before initView and the popup adapter, since isEnabled and getView test vip when
        // rows are shown.
        vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
        view = inflater.inflate(R.layout.wecare_main_fragment, container, false);
        topStr = getActivity().getResources().getString(R.string.we_care_new_top);
        // initView must run first: it calls defualtTop, which sets friendsTableIdStr, and
        // initTreeView then calls showLocalMainData, which reads that id; the other order would
        // fetch with a null id and show nothing.
        initView(view);
        initTreeView(view);
        initHandler();
        isFriendDataList = true;
        // Casts the host to MainActivity, so this fragment must be hosted there; the sliding menu
        // above it is set to touch mode 2 while this screen shows.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getSlidingMenu().setTouchModeAbove(2);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared in onDestroy so the static flag reads false once this instance is destroyed.
        isFriendDataList = false;
        super.onDestroy();
    }

    //在子线程中去获取数据
    private String getDataFromServer(String friendsTableId) {

        // Runs on the worker thread started by showLocalMainData and blocks on the network call;
        // it returns the raw reply text, and the caller posts it to the handler only when it is
        // not null.
        Log.e("sqs", friendsTableId + "aa");

        // A missing stored user id is sent as an empty string.
        String userIdStr = PrefUtils.getString(getActivity(), "User_Info_UserId", "");

        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
        TimeZone timeZone = TimeZone.getDefault();
        long time_zone = timeZone.getRawOffset();
        long time_dst = timeZone.getDSTSavings();

        pairList.add(new BasicNameValuePair("userId", userIdStr));
        // time_zone is the raw offset plus the zone's daylight-saving amount, in milliseconds.
        // getDSTSavings returns that amount whether or not daylight time is in effect now, so a
        // zone at one hour ahead with a one-hour saving sends 3600000 + 3600000 = 7200000 all
        // year, and a zone without daylight time sends only its raw offset.
        pairList.add(new BasicNameValuePair("time_zone", String.valueOf(time_zone + time_dst)));
        pairList.add(new BasicNameValuePair("time_dst", String.valueOf(time_dst)));
        pairList.add(new BasicNameValuePair("queryType", "1"));

        //好友列表id
        pairList.add(new BasicNameValuePair("friendsTableId", friendsTableId));
        Log.e("info", "" + pairList);
        // Sends the parameter list to the measure-data action through HttpUrlRequest; the reply is
        // then logged both to logcat and to LoggingManager before being returned.
        String dataFromServer = HttpUrlRequest.getInstance().get3daysData20170802(getActivity(), pairList, "user/findNewMeasureDataByUserIdAndTimestamp.action");
        Log.e("info", "dataFromServer--dataFromServer->" + dataFromServer);
        LoggingManager.getInstance().log("wecare --->" + dataFromServer);
        return dataFromServer;
    }

    /**
     * Message codes: what 1 puts a picked name in the header and closes the popup, what 2 carries
     * fetched JSON to parse and show, and what 3 closes the popup and switches back to the main
     * content screen.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // 头部点击事件
                    case 1:
                        // obj is the display name picked in the popup; both the title and the name
                        // line show it, and a null obj leaves them as they were.
                        String tempStr = (String) msg.obj;
                        if (tempStr != null) {
                            tv_top.setText(topStr.replace("{0}", tempStr + ""));
                            tv_top_down.setText(tempStr + "");
                        }
                        // Nulling after dismiss lets cases 1 and 3 test whether a popup is still
                        // open.
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                        break;
                    //json解析完成
                    case 2:
                        // Stale replies are dropped before parsing, so an older fetch can't
                        // overwrite the arrays or the shared-type line of a newer selection.
                        if (msg.arg1 != fetchSeq) {
                            break;
                        }
                        try {
                            // phraseJson replaces days, childrens, datatypes and dataCounts; it
                            // returns 200 when at least one entry fell in a kept day, -100 when
                            // the status was not 1 or nothing fell in a kept day, and -200 on a
                            // JSON error.
                            String obj = (String) msg.obj;
                            //调用解析的方法
                            int phraseReturnInt = phraseJson(obj);
                            if (mIphoneTreeView != null) {
                                //解析成功
                                if (phraseReturnInt == 200) {
                                    //当前用户的时间数据存在
                                    if (childrens != null && datatypes != null && dataCounts != null) {
                                        // A new adapter is built from the freshly replaced arrays,
                                        // which all share one day index, 0 being the latest day.
                                        mIphoneTreeView.setAdapter(new IphoneTreeViewAdapter(mInflater, mIphoneTreeView, days, childrens, datatypes, dataCounts, getActivity()));
                                        if (childrens != null && childrens.length != 0) {
                                            // groupPosition and childPosition here are the static
                                            // fields shared by every instance, not the parameters
                                            // of onChildClick.
                                            mIphoneTreeView.expandGroup(groupPosition);
                                        }
                                        mIphoneTreeView.setGroupClickStatus(1);
                                        mIphoneTreeView.setSelectedChild(groupPosition, childPosition - 1, true);
                                    }
                                }
                            }
                            // Runs whatever phraseJson returned, so the header reflects the flags
                            // this parse set.
                            shareWithYou();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    //点击最下面回我的页面
                    case 3:
                        // Guarded on getActivity so a message that arrives after the fragment has
                        // been detached does nothing.
                        if (getActivity() != null) {
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                                mPopupWindow = null;
                            }
                            MainActivity mainActivity = (MainActivity) WeCareFriendDateFragment.this.getActivity();
                            MainActivity.isMainWeCare = false;
                            // Replaces this screen with a new NewMainContentFramgment through
                            // MainActivity, after clearing its isMainWeCare flag.
                            mainActivity.switchConent(new NewMainContentFramgment(), true);
                            mainActivity.isShow();
                        }
                        break;
                }

            }
        };

    }

    /**
     * Looks up the header views, fills them for the constructor's friend through defualtTop, and
     * wires clicks: the header opens the popup, and the edit, delete and done icons go to onClick.
     */
    private void initView(View view) {
        rl_up = (RelativeLayout) view.findViewById(R.id.rl_wecare_textTopToast);
        tv_top = (TextView) view.findViewById(R.id.tv_wecare_center_text);
        tv_top_down = (TextView) view.findViewById(R.id.wecare_main_up2_name);
        iv_sex = (ImageView) view.findViewById(R.id.iv_someone_wecare);
        tv_lastupdate = (TextView) view.findViewById(R.id.wecare_main_up2_last_update);
        tv_share_with_you_top = (TextView) view.findViewById(R.id.tv_share_with_you);
        // Must come after tv_top, tv_top_down, iv_sex, tv_lastupdate and tv_share_with_you_top are
        // found, since defualtTop writes to all of them.
        defualtTop();

        rl_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPopWindow(v);
            }
        });
        //编辑用户名称
        iv_edit_name = (ImageView) view.findViewById(R.id.iv_edit_name);
        //删除
        iv_delete = (ImageView) view.findViewById(R.id.iv_battery_wecare);
        iv_edit_name.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        //输入用户名文本
        et_edit_text = (EditText) view.findViewById(R.id.wecare_main_up2_et);
        iv_done_name = (ImageView) view.findViewById(R.id.iv_done_name);
        iv_done_name.setOnClickListener(this);
    }

    /*
     * 默认用户信息
     */
    private void defualtTop() {
        // Does nothing when position1 is -2. Otherwise the shown name is the remark if non-empty,
        // else the name, else the no_name text, each decoded by MyUtil.unicodeToUtf8; the sex icon
        // is men for "1", female for "2" and grey for anything else, null included.
        if (position1 != -2) {
            String userRemarksFirst = frendsInfosList.get(position1).getRemarks();
            //用户名
            String userNameFirst = frendsInfosList.get(position1).getName();
            long friendsTableId = frendsInfosList.get(position1).getFriendsTableId();
            String sex = frendsInfosList.get(position1).getSex();
            // Sets the id that the first fetch, and any rename or delete before a switch, will
            // send.
            friendsTableIdStr = friendsTableId + "";
            if (userRemarksFirst != null && !"".equals(userRemarksFirst)) {
                userRemarksFirst = MyUtil.unicodeToUtf8(userRemarksFirst);
                tv_top.setText(topStr.replace("{0}", userRemarksFirst + ""));
                tv_top_down.setText(userRemarksFirst + "");
            } else if (userNameFirst != null && !"".equals(userNameFirst)) {
                userNameFirst = MyUtil.unicodeToUtf8(userNameFirst);
                tv_top.setText(topStr.replace("{0}", userNameFirst + ""));
                tv_top_down.setText(userNameFirst + "");
            } else {
                tv_top.setText(getResources().getString(R.string.no_name));
                tv_top_down.setText(getResources().getString(R.string.no_name));
            }
            if ("1".equals(sex)) {
                iv_sex.setImageResource(R.drawable.wecare_men);
            } else if ("2".equals(sex)) {
                iv_sex.setImageResource(R.drawable.wecare_female);
            } else {
                iv_sex.setImageResource(R.drawable.wecare_men_hui);
            }

            String testDataUpdateTimeStr = frendsInfosList.get(position1).getTestDataUpdateTimeStr();
            if (getActivity() != null) {
                tv_lastupdate.setText(getResources().getString(R.string.last_update) + testDataUpdateTimeStr);
            }

            // Builds the shared-type line from the friend entry's own seven care flags, in the
            // same order as shareWithYou's labels, so the header is filled before any server data
            // arrives; shareWithYou later rewrites it from the parsed lists.
            List<String> share = new ArrayList<String>();
            String[] temp = new String[]{frendsInfosList.get(position1).getCareHeartRate(), frendsInfosList.get(position1).getCareEcg(), frendsInfosList.get(position1).getCareBloodPressure(),
                    frendsInfosList.get(position1).getCareBreathRate(), frendsInfosList.get(position1).getCareMood(), frendsInfosList.get(position1).getCareSteps(),
                    frendsInfosList.get(position1).getCareSleepQuality()
            };
            String[] sevenType = new String[]{getActivity().getResources().getString(R.string.text_myreport_list_item_hr), getActivity().getResources().getString(R.string.mainchilden_ecgtitle), getActivity().getResources().getString(R.string.text_myreport_list_item_bp),
                    getActivity().getResources().getString(R.string.text_myreport_list_item_br), getActivity().getResources().getString(R.string.text_myreport_mf), getActivity().getResources().getString(R.string.text_share_steps_uint), getActivity().getResources().getString(R.string.string_wecare_sleep)
            };
            // temp and sevenType are both seven long, so i indexes both; only the exact string "1"
            // counts as shared, and null or any other value is skipped.
            for (int i = 0; i < 7; i++) {
                if ("1".equals(temp[i])) {
                    share.add(sevenType[i]);
                } else {
                    Log.d("sqs", temp[i] + "temp[i]");
                }
            }

            String type = "";
            // Joins with commas and no trailing comma: flags at 0 and 6 give the heart-rate label,
            // a comma and the sleep label; no flags give an empty string, so only the prefix text
            // shows.
            if (share != null) {
                for (int i = 0; i < share.size(); i++) {
                    if (i == share.size() - 1) {
                        type += share.get(i);
                    } else {
                        type += share.get(i) + ",";
                    }
                }
            }
            tv_share_with_you_top.setText(getResources().getString(R.string.we_care_share_with_you) + type);
        }
    }

    /**
     * 顶部显示分享给你的数据类型,从服务器获取的数据
     */
    private void shareWithYou() {
        // Same comma join as defualtTop, but from shareWithYouArray, which phraseJson fills
        // according to which measure lists were non-empty: non-empty hrList and moodList set slots
        // 0 and 4 and yield the heart-rate and mood labels. Skipped when the fragment is detached,
        // since the labels come from the activity's resources.
        if (getActivity() != null) {
            //长度为7
            List<String> share = new ArrayList<String>();
            String[] sevenType = new String[]{getActivity().getResources().getString(R.string.text_myreport_list_item_hr),
                    getActivity().getResources().getString(R.string.mainchilden_ecgtitle),
                    getActivity().getResources().getString(R.string.text_myreport_list_item_bp),
                    getActivity().getResources().getString(R.string.text_myreport_list_item_br),
                    getActivity().getResources().getString(R.string.text_myreport_mf),
                    getActivity().getResources().getString(R.string.text_share_steps_uint),
                    getActivity().getResources().getString(R.string.string_wecare_sleep)
            };
            for (int i = 0; i < 7; i++) {
                if ("1".equals(shareWithYouArray[i])) {
                    share.add(sevenType[i]);
                } else {
                    Log.d("sqs", "----" + shareWithYouArray[i] + "shareWithYouArray[i]");
                }
            }

            String type = "";
            if (share != null) {
                for (int i = 0; i < share.size(); i++) {
                    if (i == share.size() - 1) {
                        type += share.get(i);
                    } else {
                        type += share.get(i) + ",";
                    }
                }
            }
            tv_share_with_you_top.setText(getResources().getString(R.string.we_care_share_with_you) + type);
        }
    }


    /**
     * 创建出PopWindow
     */
    private void createPopWindow(View v) {
        // Inflated without a parent, since the PopupWindow supplies the container it is shown in.
        View pop_view = getActivity().getLayoutInflater().inflate(R.layout.popwindow_test, null);
        WindowManager windowManager = getActivity().getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        // Width is half the screen width in pixels and height a fixed 600 pixels; focusable so the
        // popup takes touch and key focus while shown.
        mPopupWindow = new PopupWindow(pop_view, width / 2, 600, true);//PopupWindow(View contentView,int width,int height,boolean focusable)
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        mPopupWindow.setFocusable(true);//获取焦点
        // Outside-touch dismissal needs a non-null background drawable, which the following call
        // supplies; it replaces the white background set above.
        mPopupWindow.setOutsideTouchable(true);//点击外部消失
        //设置可以点击
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //set popupwindow show as downdrop
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - mPopupWindow.getWidth() / 2;
        // xPos is half the screen minus half the popup, a quarter of the screen width: a
        // 1080-pixel screen gives a 540-pixel popup and an offset of 270, measured from the
        // anchor's left edge.
        mPopupWindow.showAsDropDown(v, xPos, 0);
        //数据显示
        if (frendsInfosList != null) {
            // dataList is rebuilt on each opening, and only friends whose app status is exactly
            // "1" are listed.
            dataList.clear();
            for (int i = 0; i < frendsInfosList.size(); i++) {
                if ("1".equals(frendsInfosList.get(i).getAppstatus())) {
                    FollowingInfo.FollowingFrendsInfo followingFrendsInfo = frendsInfosList.get(i);
                    String userName = followingFrendsInfo.getName();
                    String phoneNumber = followingFrendsInfo.getPhoneNumber();
                    String email = followingFrendsInfo.getEmail();
                    long userId = followingFrendsInfo.getUserId();
                    Log.d("sqs", userName + ":userName" + phoneNumber + ":phoneNumber" + email + ":email" + userId + ":userId:");
                    long friendsTableId = followingFrendsInfo.getFriendsTableId();
                    String remarks = followingFrendsInfo.getRemarks();
                    // Held per listed friend, so the shown friend's id stays until a row is
                    // clicked.
                    String listedTableIdStr = friendsTableId + "";

                    if (listedTableIdStr != null) {
                        // Added together with each dataList row, so a popup row position indexes
                        // friendTableList to recover that friend's table id.
                        friendTableList.add(listedTableIdStr);
                        // The row label falls back from remark to name to phone number to email to
                        // the no_name text; only remark and name go through MyUtil.unicodeToUtf8.
                        if (remarks != null && !"".equals(remarks)) {
                            remarks = MyUtil.unicodeToUtf8(remarks);
                            dataList.add(remarks);
                            Log.d("sqs", remarks + "remark");
                        } else if (userName != null && !"".equals(userName)) {
                            userName = MyUtil.unicodeToUtf8(userName);
                            Log.d("sqs", userName + "userName");
                            dataList.add(userName);
                        } else if (phoneNumber != null && !"".equals(phoneNumber)) {
                            dataList.add(phoneNumber);
                        } else if (email != null && !"".equals(email)) {
                            dataList.add(email);
                        } else {
                            dataList.add("" + getResources().getString(R.string.no_name));
                        }
                    }
                }
            }
        }
        ListView popListView = (ListView) pop_view.findViewById(R.id.popwindow_listview);
        // The adapter appends the own-timeline row to dataList itself, making it the last row and
        // giving it no table id.
        PopViewAdapter adapter = new PopViewAdapter(getActivity(), dataList);
        popListView.setAdapter(adapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row, the own-timeline entry, returns to the user's own page through
                // handler case 3.
                if (position == dataList.size() - 1) {
                    //回到我的weCare页面
                    Log.d("sqs", "最后一个回我的页面");
                    handler.sendEmptyMessage(3);
                    return;
                } else {
                    // Maps the row back to a friend: the row's table id becomes the shown id, and
                    // position1 becomes the index of the first friend with that id; if none
                    // matches, position1 keeps its previous value.
                    friendsTableIdStr = friendTableList.get(position);
                    for (int k = 0; k < frendsInfosList.size(); k++) {
                        if (friendsTableIdStr.equals(frendsInfosList.get(k).getFriendsTableId() + "")) {
                            position1 = k;
                            break;
                        }
                    }
                    // The fetch reads friendsTableIdStr, so the id must be set above first; the
                    // header name update then goes through case 1, which also closes the popup.
                    showLocalMainData();
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = position;
                    msg.obj = dataList.get(position);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 动态view展示
     *
     * @param view
     */
    private void initTreeView(View view) {
        // Sets up the tree with its pinned header view and no default group indicator, then starts
        // the first fetch; no adapter is attached until handler case 2 parses a reply with data.
        mInflater = LayoutInflater.from(getActivity());

        mIphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view1);
        mIphoneTreeView.setHeaderView(mInflater.inflate(R.layout.mainexplist_head_view, mIphoneTreeView, false));

        //不显示默认的指示器
        mIphoneTreeView.setGroupIndicator(null);

        showLocalMainData();

        if (mIphoneTreeView != null) {
        }
        mIphoneTreeView.setOnChildClickListener(this);
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks unconsumed, so the list's default child-click
        // handling still runs.
        return false;
    }

    //在子线程中获取数据，再交给主线程显示
    private void showLocalMainData() {
        flagHowManyDays = 0;

        // Each call starts a new thread, so quick successive selections can run at the same time,
        // and their responses reach the handler in whatever order they finish; the handler applies
        // only the latest call's response. A null response posts nothing and leaves the tree as it
        // was.
        final String tableId = friendsTableIdStr;
        // The id above and this number are fixed for this call before the thread starts, so a
        // later selection changing friendsTableIdStr or fetchSeq can't alter what this worker
        // requests or how its reply is tagged.
        final int seq = ++fetchSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tableId != null) {
                    String dataFromServer = getDataFromServer(tableId);
                    Log.d("sqs", ":dataFromServerString" + dataFromServer);
                    Log.d("sqs", tableId + "friendsTableIdStr");
                    if (dataFromServer != null) {
                        Message message = new Message();
                        message.what = 2;
                        // arg1 carries seq so case 2 can tell whether this reply still belongs to
                        // the newest fetch.
                        message.arg1 = seq;
                        message.obj = dataFromServer;
                        handler.sendMessage(message);
                    }
                }

            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id the three icon clicks that initView registers with this fragment.
        switch (v.getId()) {
            case R.id.iv_edit_name:
                editName(v);
                break;
            case R.id.iv_battery_wecare:
                deleteSomeOne();
                break;
            case R.id.iv_done_name:
                doneName(v);
                break;
        }
    }


    /**
     * 编辑用户名字
     */
    private void editName(View view) {
        // Switches the name row into edit mode: the EditText and done icon appear, prefilled with
        // the current name, while the name text and edit icon hide. The header is disabled so the
        // popup can't open and switch friends during the edit; doneName enables it again.
        CharSequence text = tv_top_down.getText();
        String textNameStr = "";
        if (text != null) {
            textNameStr = String.valueOf(text);
        }
        et_edit_text.setVisibility(View.VISIBLE);
        iv_done_name.setVisibility(View.VISIBLE);

        tv_top_down.setVisibility(View.INVISIBLE);
        iv_edit_name.setVisibility(View.INVISIBLE);

        et_edit_text.setText(textNameStr);
        rl_up.setEnabled(false);
        rl_up.setClickable(false);
    }

    /**
     * 完成修改用户名字的服务
     *
     * @param view
     */
    private void doneName(View view) {
        // An empty name only shows a toast and stays in edit mode; toString never yields null, so
        // the empty test alone decides.
        final String textStr = et_edit_text.getText().toString();
        if (!"".equals(textStr) && textStr != null) {
            // User id, table id and position1 are captured on the main thread before the worker
            // starts, so a reply arriving after a friend switch still updates the friend that was
            // renamed.
            final String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
            final String tableId = friendsTableIdStr;
            final int index = position1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String remarkNickName2Server = remarkNickName2Server(userId, tableId, textStr);
                    Log.d("%%remarkNickName2Server", remarkNickName2Server + ":");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (remarkNickName2Server != null) {
                                // Runs on the main thread through handler.post. Any non-null reply
                                // counts as success: the remark is stored on the entry at the
                                // captured index, and the title changes only if that friend is
                                // still the one shown.
                                frendsInfosList.get(index).setRemarks(textStr);
                                if (tableId == null || tableId.equals(friendsTableIdStr)) {
                                    tv_top.setText(topStr.replace("{0}", textStr));
                                }
                            }
                        }
                    });
                }
            }).start();

            // Edit mode ends and the new name shows at once, before and whatever the server
            // replies; only the title and the stored remark wait for a non-null reply.
            et_edit_text.setVisibility(View.INVISIBLE);
            iv_done_name.setVisibility(View.INVISIBLE);
            tv_top_down.setVisibility(View.VISIBLE);
            iv_edit_name.setVisibility(View.VISIBLE);

            tv_top_down.setText(textStr);
            rl_up.setEnabled(true);
            rl_up.setClickable(true);

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.wecare_main_toast_namenull), Toast.LENGTH_SHORT).show();
        }
    }

    private String remarkNickName2Server(String userId, String friendsTableId, String remarkStr) {
        // Blocking call made from doneName's worker thread; passes an empty string as the fifth
        // argument and returns the raw reply unchanged.
        String remarkNickName2ServerWecareDetail = HttpUrlRequest.getInstance().remarkNickName2ServerWecareDetail(getActivity(), userId, friendsTableId, remarkStr, "", "friends/updatefriendrequestremarksbycondition.action");
        return remarkNickName2ServerWecareDetail;
    }

    /**
     * 删除掉一个weCare用户的对话框创建
     */
    private void deleteSomeOne() {
        // Asks for confirmation first; only the positive button sends the delete request, and
        // cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.we_care_new_delete_title1));
        builder.setMessage(getString(R.string.we_care_new_delete_title2));
        builder.setIcon(R.drawable.icon_left_main_quit);
        builder.setPositiveButton(getString(R.string.excited_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //从服务器删除
                final String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
                final String tableId = friendsTableIdStr;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String deleteSomeone2Server = deleteSomeone2Server(userId, tableId);
                        Log.d("%%deleteSomeone2Server", deleteSomeone2Server + "");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The reply is handled on the main thread; if the fragment has
                                // been detached by then, nothing is shown or replaced.
                                if (getActivity() == null) {
                                    return;
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(deleteSomeone2Server);
                                    int statusCode = jsonObject.getInt("statusCode");
                                    // statusCode 1 means deleted: a toast confirms it, the content
                                    // frame is replaced by a new WeCareMainFragment and
                                    // MainActivity's flags are updated; any other code shows the
                                    // failure toast and keeps this screen.
                                    if (statusCode == 1) {
                                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.we_care_new_delete_content_tips1));
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.contentmain_framelayout, new WeCareMainFragment())
                                                .commit();
                                        MainActivity.isMainWeCare = false;
                                        MainActivity.isMysetting = true;
                                    } else {
                                        UIToastUtil.setToast(getActivity(), getActivity().getResources().getString(R.string.we_care_new_delete_content_tips2));
                                    }

                                } catch (JSONException e) {
                                    // A reply that isn't valid JSON or lacks statusCode only
                                    // prints the stack trace; no toast is shown and the screen
                                    // stays.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
        builder.setNegativeButton(getString(R.string.excited_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    //通知服务器删除
    private String deleteSomeone2Server(String userID1, String friendsTableId) {
        // Blocking call run on the delete worker thread; returns the raw reply that the posted
        // runnable then parses.
        String deleteSomeone2Server = HttpUrlRequest.getInstance().deleteSomeone2ServerWecareDetail(getActivity(), userID1, friendsTableId, "friends/deletefollowinginfobycondition.action");
        return deleteSomeone2Server;
    }


    /**
     * Parses one fetch reply in two passes over eight measure lists. The first pass collects each
     * entry's day as yyyyMMdd and marks the shared types; after sorting and deduplicating, only
     * the last three days are kept. The second pass files each entry under the kept day it falls
     * on, index 0 the latest, 1 the one before and 2 the third latest, and ignores older entries.
     * The per-day lists then become rows of childrens, dataCounts and datatypes, each sorted
     * newest first.
     */
    private int phraseJson(String json) {
        // -100 is also the result when statusCode is not 1, since the whole status branch is then
        // skipped.
        int returnInt = -100;

        try {
            // 每次解析前清空上一次的数据
            dataOnes.clear();
            dataTwos.clear();
            dataThree.clear();
            shareWithYouArray = new String[7];
            days = new String[3];

            timeOnes = new ArrayList<>();
            timeTwos = new ArrayList<>();
            timeThree = new ArrayList<>();
            List<String> typeThree = new ArrayList<>();
            List<String> typeTwos = new ArrayList<>();
            List<String> typeOnes = new ArrayList<>();

            List<String> dayOneStr = new ArrayList<>();
            List<String> dayTwoStr = new ArrayList<>();
            List<String> dayThreeStr = new ArrayList<>();

            JSONObject jsonObject = new JSONObject(json);
            // Three rows, one per kept day; they are filled only when some entry lands in a kept
            // day, otherwise all three rows stay null.
            childrens = new String[3][];
            datatypes = new String[3][];
            dataCounts = new String[3][];

            // getInt throws JSONException when statusCode is missing or not numeric, ending the
            // parse with -200.
            int statusCode = jsonObject.getInt("statusCode");

            // Both passes walk the lists in this order; a missing key throws JSONException, while
            // a JSON null value reads back as the text null and is skipped.
            String[] listNames = new String[]{"sleepList", "hrList", "bpList", "stepsList", "fatigueList", "moodList", "breathList", "ecgList"};

            String[] ss = {"Heart Rate", "Blood Pressure", "Steps", "Fatigue", "Mood", "Breath Rate", "ECG"};

            if (statusCode == 1) {

                //获取的全部时间数据
                List<String> allTimeStrs = new ArrayList<>();

                for (int listIndex = 0; listIndex < listNames.length; listIndex++) {
                    String measureList = jsonObject.getString(listNames[listIndex]);
                    // A type is marked as shared only when the server sent entries for it.
                    if ("null".equals(measureList)) {
                        continue;
                    }
                    // getString returns the list as JSON text, so it is parsed again into an array
                    // here.
                    JSONArray array = new JSONArray(measureList);
                    if (array.length() > 0) measureType(listNames, listIndex);
                    for (int j = 0; j < array.length(); j++) {
                        // measureTimestamp is in seconds and is multiplied by 1000 for
                        // TimeUtils.stamp2String; the first ten characters of the result, with
                        // dashes removed, form the day key.
                        JSONObject measure = array.getJSONObject(j);
                        //时间
                        String measureTimeStr = TimeUtils.stamp2String(measure.getLong("measureTimestamp") * 1000L);
                        //时间排列
                        String timeStrA = measureTimeStr.substring(0, 10).replace("-", "");
                        // allTimeStrs is shared by all eight lists, so the last three days picked
                        // below come from all eight lists, not only one.
                        // timeStrA turns "yyyy-MM-dd" into "yyyyMMdd", so sorting these strings as
                        // text sorts them by day.
                        allTimeStrs.add(timeStrA);
                    }
                }

                    //===开始处理获取后的数据
                    Collections.sort(allTimeStrs);
                    //重复处理
                    List uniqueDays = removeDuplicate(allTimeStrs);
                    // removeDuplicate edits allTimeStrs in place and returns that same list, so
                    // uniqueDays and allTimeStrs are one object. It holds the days of all eight
                    // lists, sorted and deduplicated once.
                    Log.e("info", "排序重复---->" + uniqueDays);

                    //最近三天的日期
                    String timeOne = "";
                    // Days not found stay empty strings, which no entry's day key equals, so those
                    // branches below never match.
                    String timeTwo = "";
                    String timeThress = "";
                    //获取三天的信息.如果有三天的话
                    if (uniqueDays.size() >= 3) {
                        // With n unique days sorted ascending the newest is at n-1: for day keys A
                        // < B < C < D, timeThress is D, timeTwo C and timeOne B, and A is dropped.
                        int uniqueDaysSize = uniqueDays.size();
                        timeThress = (String) uniqueDays.get(uniqueDaysSize - 1);
                        timeTwo = (String) uniqueDays.get(uniqueDaysSize - 2);
                        timeOne = (String) uniqueDays.get(uniqueDaysSize - 3);
                    } else if (uniqueDays.size() >= 2) {
                        // With two days, days shrinks to two slots and timeOne stays empty, so
                        // nothing reaches index 2; with one day, days has one slot and only
                        // timeThress is set.
                        days = new String[2];
                        timeTwo = (String) uniqueDays.get(uniqueDays.size() - 2);
                        timeThress = (String) uniqueDays.get(uniqueDays.size() - 1);
                    } else if (uniqueDays.size() >= 1) {
                        days = new String[1];
                        timeThress = (String) uniqueDays.get(uniqueDays.size() - 1);
                    }

                for (int listIndex = 0; listIndex < listNames.length; listIndex++) {
                    String measureList = jsonObject.getString(listNames[listIndex]);
                    if ("null".equals(measureList)) {
                        continue;
                    }
                    JSONArray array = new JSONArray(measureList);
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject measure = array.getJSONObject(j);
                        //时间 yyyy-MM-dd HH:mm:ss
                        String measureTimeStr = TimeUtils.stamp2String(measure.getLong("measureTimestamp") * 1000L);
                        //字符排列形式很奇怪，改变形式
                        String timeStr1 = (String) measureTimeStr.subSequence(0, 10);
                        String timeStr = timeStr1.replace("-", "");
                        //区分数值
                        String measureData = measure.getString("measureData");
                        String measureType = measure.getString("measureType");
                        // timeThress holds the newest day, so its entries go to dataOnes,
                        // timeOnes, typeOnes and days[0]; timeTwo fills index 1 and timeOne index
                        // 2.
                        if (uniqueDays.size() > 0 && timeThress.equals(timeStr)) {
                            dataOnes.add(measureData);
                            // substring(10, 16) keeps the space and HH:mm after the date, so a
                            // time of 08:30:15 gives " 08:30" as the child label.
                            timeOnes.add(measureTimeStr.substring(10, 16));

                            typeOnes.add(measureType);
                            dayOneStr.add(measureTimeStr);

                            // days[0] gets the dashed day text for the group header; every entry
                            // on that day writes the same value.
                            days[0] = timeStr1;
                            Log.e("info", "days[0]---->" + days[0]);
                        } else if (uniqueDays.size() > 1 && timeTwo.equals(timeStr)) {
                            dataTwos.add(measureData);
                            timeTwos.add(measureTimeStr.substring(10, 16));
                            typeTwos.add(measureType);
                            days[1] = timeStr1;
                            dayTwoStr.add(measureTimeStr);
                            Log.e("info", "days[1]---->" + days[1]);
                        } else if (uniqueDays.size() > 2 && timeOne.equals(timeStr)) {
                            dataThree.add(measureData);
                            timeThree.add(measureTimeStr.substring(10, 16));
                            typeThree.add(measureType);
                            days[2] = timeStr1;
                            dayThreeStr.add(measureTimeStr);
                            Log.e("info", "days[2]---->" + days[2]);
                        }
                    }
                }


                // Rows are built only if some entry landed in a kept day; otherwise the check
                // below returns -100.
                if (dayThreeStr.size() != 0 || dayTwoStr.size() != 0 || dayOneStr.size() != 0) {
                    dataSequence(dayThreeStr, 0);
                    dataSequence(dayThreeStr, 1);
                    dataSequence(dayThreeStr, 2);
                    Log.e("info", "dayThreeStr--->" + dayThreeStr);

                    // Each per-day list becomes a row at the same index, so dataCounts[d][k],
                    // datatypes[d][k] and childrens[d][k] describe one entry.
                    childrens[0] = timeOnes.toArray(new String[timeOnes.size()]);
                    childrens[1] = timeTwos.toArray(new String[timeTwos.size()]);
                    childrens[2] = timeThree.toArray(new String[timeThree.size()]);
                    dataCounts[0] = dataOnes.toArray(new String[dataOnes.size()]);
                    dataCounts[1] = dataTwos.toArray(new String[dataTwos.size()]);
                    dataCounts[2] = dataThree.toArray(new String[dataThree.size()]);
                    datatypes[0] = typeOnes.toArray(new String[typeOnes.size()]);
                    datatypes[1] = typeTwos.toArray(new String[typeTwos.size()]);
                    datatypes[2] = typeThree.toArray(new String[typeThree.size()]);

                    // Each day's row is reordered newest first: dayThreeStr goes with row 2,
                    // dayTwoStr with row 1 and dayOneStr with row 0, and a day with one entry
                    // needs no sorting.
                    if (dayThreeStr.size() >= 2) {
                        dataSequence(dayThreeStr, 2);
                    }
                    if (dayTwoStr.size() >= 2) {
                        dataSequence(dayTwoStr, 1);
                    }
                    if (dayOneStr.size() >= 2) {
                        dataSequence(dayOneStr, 0);
                    }
                }


                {
                    // Reached only with status 1: returns -100 when nothing fell in a kept day,
                    // for instance when every list was empty or null, and 200 otherwise.
                    if (dayThreeStr.size() == 0 && dayTwoStr.size() == 0 && dayOneStr.size() == 0) {
                        return -100;
                    }
                    returnInt = 200;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error anywhere gives -200; arrays replaced before the error keep their
            // partial contents, which case 2 does not use because it requires 200.
            returnInt = -200;
        }
        return returnInt;
    }

    /**
     * Marks shareWithYouArray by list name in the order of shareWithYou's labels: hr 0, ecg 1, bp 2,
     * breath 3, mood and fatigue 4, steps 5, sleep 6. The == test compares references and matches because listNames
     * holds the same string literals, which Java interns. Slots are only set to "1" here, and
     * phraseJson clears them before each parse.
     */
    private void measureType(String[] listNames, int i) {
        // Mood and fatigue share slot 4, so either list alone having entries makes the mood label
        // appear.
        if (listNames[i] == "sleepList" && listNames[i] != null) {//Sleep
            shareWithYouArray[6] = "1";
        }
        if (listNames[i] == "hrList" && listNames[i] != null) {//心率
            shareWithYouArray[0] = "1";
        }
        if (listNames[i] == "bpList" && listNames[i] != null) {//血压
            shareWithYouArray[2] = "1";
        }
        if (listNames[i] == "stepsList" && listNames[i] != null) {//Steps
            shareWithYouArray[5] = "1";
        }
        if (listNames[i] == "fatigueList" && listNames[i] != null) {//Fatigue
            shareWithYouArray[4] = "1";
        }
        if (listNames[i] == "moodList" && listNames[i] != null) {//Mood
            shareWithYouArray[4] = "1";
        }
        if (listNames[i] == "breathList" && listNames[i] != null) {//Breath
            shareWithYouArray[3] = "1";
        }
        if (listNames[i] == "ecgList" && listNames[i] != null) {//ecg
            shareWithYouArray[1] = "1";
        }

    }

    /**
     * 睡眠没有浅睡眠和深睡眠就不让显示
     *
     * @param sleepJson
     * @return
     */
    private boolean sleepFilter(JSONObject sleepJson) {
        // Returns false only for an entry whose measureType is Sleep and whose lightSleepTime and
        // deepSleepTime are both empty or the text null; every other entry, non-sleep ones
        // included, returns true. optString yields an empty string for a missing key, so a missing
        // field counts as empty.
        if (sleepJson.optString("measureType").equals("Sleep")) {
            SleepMainNewestDomin sleepMainNewestDomin = new SleepMainNewestDomin();
            String lightSleep = sleepJson.optString("lightSleepTime");
            String deepSleep = sleepJson.optString("deepSleepTime");
            long wakeupTimes = sleepJson.optLong("wakeupTimes");
            String sleepDate = sleepJson.optString("measureDateUtcToLocalStr");
            if (sleepDate.contains("T")) {
                sleepDate = sleepDate.replace("T", " ");
            }

            // allNull turns true as soon as either field holds a value, so false afterwards means
            // both were empty.
            boolean allNull = false;
            if (lightSleep != null && !"".equals(lightSleep) && !"null".equals(lightSleep)) {
                allNull = true;
            }
            if (deepSleep != null && !"".equals(deepSleep) && !"null".equals(deepSleep)) {
                allNull = true;
            }

            if (!allNull) {
                return false;
            }
        }
        return true;
    }

    /**
     * 时间排列，取得3天时间,数据取出，匹配
     */
    private void dataSequence(List<String> dayOne, int subInt) {
        // Selection sort, newest first, of one day's entries by full timestamp. Each string is
        // parsed to millis, then each pass finds the largest remaining value and swaps it into
        // place, applying the same swap to row subInt of dataCounts, datatypes and childrens so
        // the three stay aligned. For times 08:00, 21:30 and 12:15 the row ends 21:30, 12:15,
        // 08:00; the dayOne list itself keeps its order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String[] dayOneArray = new String[dayOne.size()];
        long[] dayOneArrayLong = new long[dayOne.size()];
        for (int i = 0; i < dayOne.size(); i++) {
            dayOneArray[i] = dayOne.get(i);
            try {
                // An entry that fails to parse keeps 0 and so sorts last.
                dayOneArrayLong[i] = sdf.parse(dayOne.get(i)).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        try {
            // Any exception ends the sort early, with the rows swapped as far as it got and only a
            // printed stack trace.
            for (int i = 0; i < dayOne.size(); i++) {
                int flag = i;//将现在的角标作为最大值的角标

                for (int j = i + 1; j < dayOne.size(); j++) {
                    if (dayOneArrayLong[flag] < dayOneArrayLong[j]) {
                        //如果后面角标的数值大于flag角标的数，那么标记后面的角标
                        flag = j;//修改flag
                    }
                }
                long temp1 = dayOneArrayLong[i];
                dayOneArrayLong[i] = dayOneArrayLong[flag];
                dayOneArrayLong[flag] = temp1;

                String temp = dayOneArray[i];
                dayOneArray[i] = dayOneArray[flag];
                dayOneArray[flag] = temp;

                String temp2 = dataCounts[subInt][i];
                dataCounts[subInt][i] = dataCounts[subInt][flag];
                dataCounts[subInt][flag] = temp2;

                String temp3 = datatypes[subInt][i];
                datatypes[subInt][i] = datatypes[subInt][flag];
                datatypes[subInt][flag] = temp3;

                String temp4 = childrens[subInt][i];
                childrens[subInt][i] = childrens[subInt][flag];
                childrens[subInt][flag] = temp4;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间去除重复
     */

    public static List removeDuplicate(List list) {
        // Removes later copies of each element in place and returns the same list, keeping first
        // occurrences in order: [a, a, b, b, b] becomes [a, b]. Scanning j downward from the end
        // keeps indexes valid while removing, since a removal shifts only elements already
        // checked. A null element makes equals throw.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
        return list;
    }


    // Adapter 继承自BaseAdapter
    class PopViewAdapter extends BaseAdapter {
        /**
         * Adapter over dataList itself, not a copy: the constructor appends the own-timeline label
         * to that list, which is why onItemClick treats the last position as the way back. With
         * vip 0, only the first row and that last row are enabled, and the others are dimmed by a
         * mask.
         */
        private Context context;
        //显示二级目录的名称
        private List<String> name_list;

        /**
         * 对条目的控件赋值
         */
        class ViewHolder {
            /**
             * Row views looked up once and stored as the row's tag, so recycled rows skip
             * findViewById.
             */
            public TextView groupItem;
            public ImageView sex_iv;
            //开通服务的蒙版
            public RelativeLayout rl_pop_window_vip_show;
        }

        public PopViewAdapter(Context context,
                              List<String> name_list) {
            this.context = context;
            this.name_list = name_list;
            // Changes the passed list; createPopWindow clears and refills dataList before each
            // construction, so the label appears once per opening.
            this.name_list.add(getActivity().getString(R.string.we_care_detail_my_timeline));
        }

        public int getCount() {
            return this.name_list.size();
        }

        public Object getItem(int position) {
            return this.name_list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // With vip 0, rows other than the first and last can't be clicked: five rows enable
            // positions 0 and 4 only.
            if (vip == 0 && position != 0 && position != (name_list.size() - 1)) {
                return false;
            } else {
                return true;
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // 判断是否已经实例化
            if (convertView == null) {
                // 根据条目布局文件初始化View
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_pop, null);
                holder = new ViewHolder();
                // 将holder对象存放到convertView中
                convertView.setTag(holder);
                holder.groupItem = (TextView) convertView
                        .findViewById(R.id.lv_item_name_tv);
                holder.sex_iv = (ImageView) convertView.findViewById(R.id.lv_item_sex_iv);

                holder.rl_pop_window_vip_show = (RelativeLayout) convertView.findViewById(R.id.rl_pop_window_vip_show);
            } else {
                // 如果已经实例化，直接使用
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == name_list.size() - 1) {
                // Only the last row, the own-timeline entry, is given the hours icon here; the
                // other rows' icon is not set by this method.
                holder.sex_iv.setImageResource(R.drawable.wecare_detail_hours);
            }
            holder.groupItem.setText(name_list.get(position));

            if (vip == 0) {
                if (position == 0 || position == (name_list.size() - 1)) {
                    // #00FFFFFF is fully transparent, leaving the row clear; #AFFFFFFF is white at
                    // alpha 0xAF of 0xFF, washing out locked rows. With a non-zero vip no mask
                    // color is set.
                    holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                } else {
                    holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#AFFFFFFF"));

                }
            }
            return convertView;

        }
    }


}
