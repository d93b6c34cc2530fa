/*
 * Wraps the app's server calls: each request method checks connectivity, builds an endpoint URL
 * with one of the getUri builders, packs form fields into a NameValuePair list, posts it through
 * HttpNetworkAccess.getPostRequest and returns the raw reply, a status code from JsonUtil, or a
 * map parsed by JsonUtil. The builders choose host and port on every call by looking for
 * helo_dev.txt and then helo_stg.txt at the root of external storage; when neither exists they use
 * HTTPURL_IP_Italy with a port chosen by purpose (read, write, login, upgrade). Many methods send
 * the user id stored in preferences under User_Info_UserId. The getMap family builds parameter
 * maps with second-based timestamps and time-zone offsets but does no network I/O. Offline or null
 * replies come back as null, -1, 0 or a sentinel string depending on the method, and only some
 * methods also show a toast.
 */
package com.braveto.w22.net;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calvotro.w22.R;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.MainDataList;
import com.braveto.w22.constant.VerisonInfo;
import com.braveto.w22.utils.AppUtil;
import com.braveto.w22.utils.DateUtils;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UIToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;

@SuppressWarnings("ConstantConditions")
public class HttpUrlRequest {

    /**
     * Lazily created shared instance. The class has no other fields, so every method behaves the
     * same whichever instance runs it.
     */
    private static HttpUrlRequest instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls. Internal
     * helpers such as getMapDaily also go through here rather than using this.
     */
    public static HttpUrlRequest getInstance() {
        if (instance == null) {
            instance = new HttpUrlRequest();
        }
        return instance;
    }

    /**
     * The caller supplies the whole parameter list, so this method only picks the URL and posts.
     * The URL comes from getUriReadWeCare, which builds the same host, port and path as
     * getUriRead. Returns null when offline, with no toast, or when the post yields null.
     */
    public String get3daysData20170802(Activity activity, List<NameValuePair> paramsList, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriReadWeCare(methodName, uri);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
        }
        return resultPost;
    }

    /**
     * Called with an Activity-typed argument, this overload wins over the Context overload below,
     * so the caller gets a parsed map instead of the raw string. The userID argument is not what
     * goes on the wire: the value sent comes from preferences.
     */
    public Map<String, Object> queryUserMainDataUp(Activity activity, String userID, String methodName) {
        Map<String, Object> obt = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            // An empty string is sent when no id has been stored, because "" is the default passed
            // to PrefUtils.getString.
            String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
            Log.i(activity.getClass().getSimpleName(), "userId = " + userId);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userId);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            Log.d("sqs", "主页面数据开始请求...");
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                Log.d("sqs", "主页面数据为空");
            } else {
                Log.d("sqs", "主页面数据" + resultPost);
                // The raw reply is cached under Find3_Day_Data before parsing, so the cache is
                // refreshed even if parsing then fails and returns null. A null reply skips this
                // step, which leaves the previously cached text in place.
                PrefUtils.setString(activity, "Find3_Day_Data", resultPost);
                Log.i(activity.getClass().getSimpleName(), "result = " + resultPost);
                // The anonymous TypeReference subclass keeps the generic type
                // ArrayList<MainDataList> at runtime for the Jackson-based parser. A JSONException
                // is caught inside the helper, and obt then stays null.
                obt = getTypeReferenceResolutionResult(activity, resultPost, new TypeReference<ArrayList<MainDataList>>() {
                });
            }
        }
        return obt;
    }

    /**
     * Same request as the Activity overload, but it returns the unparsed reply and writes nothing
     * to preferences. Java picks this overload only when the argument's static type is Context
     * rather than Activity, so calling through a Context variable changes the return type and
     * skips the cache.
     */
    public String queryUserMainDataUp(Context activity, String userID, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
            Log.i(activity.getClass().getSimpleName(), "userId = " + userId);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userId);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * Unlike queryUserMainDataUp, this sends the userID argument as given, together with the date.
     * It parses with getReferenceResolutionResult, which calls JsonUtil.parseHttpReference rather
     * than parseHttpTypeReference. When offline it shows the no-connection toast and returns null.
     */
    public Map<String, Object> queryUserChildMainDataUp(Activity activity,
                                                        String userID, String date, String methodName) {
        Map<String, Object> obt = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("date", date);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost != null) {
                obt = getReferenceResolutionResult(activity, resultPost, new TypeReference<ArrayList<MainDataList>>() {
                });
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return obt;
    }

    /**
     * Returns the reply flattened to a String-to-String map by JsonUtil.parseHttpStringMapData.
     * The result is null when offline, after the toast, or when the post returns null.
     */
    public Map<String, String> queryGetUserInfo(Activity activity,
                                                String userID, String methodName) {
        Map<String, String> obt = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userID);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost != null) {
                obt = getStringMapData(activity, resultPost);
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return obt;
    }

    /**
     * The userID argument is bypassed: the stored preference id is sent with the date. The raw
     * reply is returned, and null when offline after the toast.
     */
    public String getEcgFromServer(Activity activity, String userID, String date, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userId);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("date", date);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * The whole ECG string travels in a single form field whose key is literally "test", posted to
     * the write host. Returns null when offline, after the toast.
     */
    public String postECG2Server(Activity activity, String ecgStr, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("test", ecgStr);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Posts one measurement with six fields to the write host. The value for "extra" is computed
     * by AppUtil.getManualExtra at call time. The field order follows the add calls below, but the
     * server sees named form fields.
     */
    public String postECG2Server2(Activity activity, String userID, String data,
                                  String date, String type, String ecgID, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("measureData", data);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("measuredate", date);
            BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("measuretype", type);
            BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("ecgvalue", ecgID);
            BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("extra", AppUtil.getManualExtra(activity));
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            paramsList.add(basicNameValuePair2);
            paramsList.add(basicNameValuePair3);
            paramsList.add(basicNameValuePair4);
            paramsList.add(basicNameValuePair5);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Accepts a Context so it can run without an Activity. It has no offline toast and returns
     * null quietly. Although it submits mail content, the URL is built with getUriRead, so the
     * read port is used. isToSOS and isToWeCare are passed through as strings without any check.
     */
    public String guardianSOSEmail(Context activity, String userID, String subject,
                                   String content, String isToSOS, String isToWeCare, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("subject",
                    subject);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("content", content);
            BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("isToSOS", isToSOS);
            BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("isToWeCare", isToWeCare);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            paramsList.add(basicNameValuePair2);
            paramsList.add(basicNameValuePair3);
            paramsList.add(basicNameValuePair4);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * Sends the stored preference id and the date, logs the raw reply under the caller's class
     * name and returns it unchanged.
     */
    public String queryMainStepsDataUp(Activity activity, String userID,
                                       String date, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userId);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("date", date);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            Log.i(activity.getClass().getSimpleName(), "result = " + resultPost);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Posts the six account fields as form values to the write host and logs the reply. It returns
     * null when offline, after the toast. giveUserDataToServerParams builds the same six keys as a
     * map for callers that post by other means.
     */
    public String giveUserDataToServer(Activity activity, String userEmail, String userName, String userPassword, String userPhone, String userID, String userSex, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("email", userEmail);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("userName", userName);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("password", userPassword);
            BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("phoneNumber", userPhone);
            BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("userID", userID);
            BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("sex", userSex);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            paramsList.add(basicNameValuePair2);
            paramsList.add(basicNameValuePair3);
            paramsList.add(basicNameValuePair4);
            paramsList.add(basicNameValuePair5);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            Log.i(activity.getClass().getSimpleName(), "result = " + resultPost);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Builds the same six keys as giveUserDataToServer but does no network work. A HashMap keeps
     * no field order, and a null argument is stored as a null value.
     */
    public Map<String, String> giveUserDataToServerParams(String userEmail, String userName, String userPassword, String userPhone, String userID, String userSex) {
        Map<String, String> paramsList = new HashMap<>();
        paramsList.put("email", userEmail);
        paramsList.put("userName", userName);
        paramsList.put("password", userPassword);
        paramsList.put("phoneNumber", userPhone);
        paramsList.put("userID", userID);
        paramsList.put("sex", userSex);
        return paramsList;
    }

    /**
     * Delegates with begin, end, time_zone and time_dst all 0 and groupType "", so the request
     * carries begingTimestamp=0, endTimestamp=0 and an empty groupType.
     */
    public String queryAllFriendsData(Activity activity, String userID, String methodName) {
        return queryAllFriendsData(activity, userID, methodName, 0, 0, 0, 0, "");
    }

    /**
     * endTimestamp is the current time in seconds, but beginTimestamp is forwarded untouched.
     * getMap divides it by 1000; this overload does not, so the caller decides its unit. Offsets
     * are in milliseconds: at UTC+8 getRawOffset gives 28800000. getDSTSavings reports the zone's
     * DST amount, for example 3600000, even when DST is not in effect right now.
     */
    public String queryAllFriendsData(Activity activity, String userID, String methodName, long beginTimestamp, boolean isHour) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        TimeZone timeZone = TimeZone.getDefault();
        long offset = timeZone.getRawOffset(); // time_zone
        long dstSavings = timeZone.getDSTSavings(); // time_dst
        return queryAllFriendsData(activity, userID, methodName, beginTimestamp, currentTimestamp, offset, dstSavings, isHour ? "hour" : "day");
    }

    /**
     * Starts the window at the Date that DateUtils.setTimeToMidnight returns for the current
     * moment and asks getMap for hourly grouping. The end of the window is the current time.
     */
    public HashMap<String, String> getMapDaily() {
        Date startTime = new Date();
        startTime = DateUtils.setTimeToMidnight(startTime);
        long beginTimestamp = startTime.getTime();
        HttpUrlRequest single = HttpUrlRequest.getInstance();
        HashMap<String, String> parameters = single.getMap(beginTimestamp, true);
        return parameters;
    }

    /**
     * The timestamp is passed through without normalising, in milliseconds, because getMap
     * converts it to seconds. The grouping is hourly.
     */
    public HashMap<String, String> getMapDaily(long beginTimestamp) {
        HttpUrlRequest single = HttpUrlRequest.getInstance();
        HashMap<String, String> parameters = single.getMap(beginTimestamp, true);
        return parameters;
    }

    /**
     * endDate only chooses which day the window begins on, after passing through
     * DateUtils.setTimeToMidnight. The endTimestamp in the map is still the current time set by
     * getMap, not endDate.
     */
    public HashMap<String, String> getMapForEndDate(long endDate) {
        Date startTime = new Date();
        startTime.setTime(endDate);
        startTime = DateUtils.setTimeToMidnight(startTime);
        long beginTimestamp = startTime.getTime();
        HttpUrlRequest single = HttpUrlRequest.getInstance();
        HashMap<String, String> parameters = single.getMap(beginTimestamp, true);
        return parameters;
    }

    /**
     * The begin comes from DateUtils.getWeekStartTime and then setTimeToMidnight. Grouping is
     * "day" because false is passed for isHour.
     */
    public HashMap<String, String> getMapWeekly() {
        Date startTime = DateUtils.getWeekStartTime();
        startTime = DateUtils.setTimeToMidnight(startTime);
        long beginTimestamp = startTime.getTime();
        HttpUrlRequest single = HttpUrlRequest.getInstance();
        HashMap<String, String> parameters = single.getMap(beginTimestamp, false);
        return parameters;
    }

    /**
     * Same as getMapDaily(long) except groupType becomes "day". beginTimestamp must be in
     * milliseconds.
     */
    public HashMap<String, String> getMapWeekly(long beginTimestamp) {
        HttpUrlRequest single = HttpUrlRequest.getInstance();
        HashMap<String, String> parameters = single.getMap(beginTimestamp, false);
        return parameters;
    }

    /**
     * The begin comes from DateUtils.getMonthStartTime and then setTimeToMidnight, with daily
     * grouping and the current time as the end.
     */
    public HashMap<String, String> getMapMonthly() {
        Date startTime = DateUtils.getMonthStartTime();
        startTime = DateUtils.setTimeToMidnight(startTime);
        long beginTimestamp = startTime.getTime();
        HttpUrlRequest single = HttpUrlRequest.getInstance();
        HashMap<String, String> parameters = single.getMap(beginTimestamp, false);
        return parameters;
    }

    /**
     * Identical in effect to getMapWeekly(long). The name only tells the reader which range the
     * caller is building.
     */
    public HashMap<String, String> getMapMonthly(long beginTimestamp) {
        HttpUrlRequest single = HttpUrlRequest.getInstance();
        HashMap<String, String> parameters = single.getMap(beginTimestamp, false);
        return parameters;
    }

    /**
     * Converts the begin time from milliseconds to whole seconds using integer division, so 1500
     * ms becomes 1 s. The end is the current time in seconds. Both offsets stay in milliseconds.
     * The user id is read through the application context, so no Activity is needed.
     */
    public HashMap<String, String> getMap(long beginTimestamp, boolean isHour) {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        beginTimestamp /= 1000;
        TimeZone timeZone = TimeZone.getDefault();
        long offset = timeZone.getRawOffset(); // time_zone
        long dstSavings = timeZone.getDSTSavings(); // time_dst

        String userId = PrefUtils.getString(MyApplication.getInstance(), "User_Info_UserId", "");
        HashMap<String, String> paramsList = new HashMap<>();
        paramsList.put("userID", userId);
        // The key is spelled begingTimestamp, the same spelling used in getMapForStartEnd and
        // queryAllFriendsData, and the value is sent exactly as written.
        paramsList.put("begingTimestamp", String.valueOf(beginTimestamp));
        paramsList.put("endTimestamp", String.valueOf(currentTimestamp));
        paramsList.put("time_zone", String.valueOf(offset));
        paramsList.put("time_dst", String.valueOf(dstSavings));
        paramsList.put("groupType", isHour ? "hour" : "day");
        return paramsList;
    }

    /**
     * Both bounds arrive in milliseconds and are truncated to seconds. Unlike getMap, the end is
     * the caller's value and not the current time, and groupType is always "hour".
     */
    public HashMap<String, String> getMapForStartEnd(long beginTimestamp, long endTimestamp) {
        endTimestamp /= 1000;
        beginTimestamp /= 1000;
        TimeZone timeZone = TimeZone.getDefault();
        long offset = timeZone.getRawOffset(); // time_zone
        long dstSavings = timeZone.getDSTSavings(); // time_dst

        String userId = PrefUtils.getString(MyApplication.getInstance(), "User_Info_UserId", "");
        HashMap<String, String> paramsList = new HashMap<>();
        paramsList.put("userID", userId);
        paramsList.put("begingTimestamp", String.valueOf(beginTimestamp));
        paramsList.put("endTimestamp", String.valueOf(endTimestamp));
        paramsList.put("time_zone", String.valueOf(offset));
        paramsList.put("time_dst", String.valueOf(dstSavings));
        paramsList.put("groupType", "hour");
        return paramsList;
    }

    /**
     * The lowest-level friends query: every value is sent as given after String.valueOf, so units
     * are the caller's choice. groupType takes the isHour string directly, so it may be "hour",
     * "day" or "". The user id still comes from preferences. There is no toast when offline.
     */
    public String queryAllFriendsData(Activity activity, String userID, String methodName, long beginTimestamp, long currentTimestamp, long offset, long dstSavings, String isHour) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            String userId = PrefUtils.getString(activity, "User_Info_UserId", "");

            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("userID", userId));
            paramsList.add(new BasicNameValuePair("begingTimestamp", String.valueOf(beginTimestamp)));
            paramsList.add(new BasicNameValuePair("endTimestamp", String.valueOf(currentTimestamp)));
            paramsList.add(new BasicNameValuePair("time_zone", String.valueOf(offset)));
            paramsList.add(new BasicNameValuePair("time_dst", String.valueOf(dstSavings)));
            paramsList.add(new BasicNameValuePair("groupType", isHour));
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * A pass-through for a parameter list the caller has already built, sent to the read URL. It
     * returns null quietly when offline.
     */
    public String queryAllFriendsData1(Activity activity, List<NameValuePair> paramsList, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * The key here is lowercase "userid", not the "userID" used elsewhere. The value is the stored
     * preference id rather than the argument.
     */
    public String queryFriendsRequestData(Activity activity,
                                          String userID, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            String userId = PrefUtils.getString(activity, "User_Info_UserId", "");
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userid", userId);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * The productCode is sent under the key "start" to the URL built by getUriUpgrade20170907.
     * Each call of that builder logs the chosen URI. There is no toast when offline.
     */
    public String queryFirmWareRequestData(Activity activity, String productCode,
                                           String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriUpgrade20170907(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("start", productCode);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * The caller picks the form key as well as the value: a key k and a tel t produce the single
     * field k=t. The reply is logged and returned raw.
     */
    public String queryFriendsByTelPhone(Activity activity,
                                         String tel, String key, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair(key, tel);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            Log.i(activity.getClass().getSimpleName(), "result = " + resultPost);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Sends the stored preference id under lowercase "userid" with "friendid" to the write host.
     * The userId argument is not used for the value.
     */
    public String addFriendsByTelPhone(Activity activity,
                                       String userId, String friendID, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            String UserId = PrefUtils.getString(activity, "User_Info_UserId", "");
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userid", UserId);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("friendid", friendID);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Uses camel-case keys "userID" and "friendID", which differ from the lowercase keys in
     * addFriendsByTelPhone, and sends them exactly as written. The user id sent is the stored
     * preference id.
     */
    public String deleteFriendsByTelPhone(Activity activity
            , String userId, String friendID, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            String UserId = PrefUtils.getString(activity, "User_Info_UserId", "");
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", UserId);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("friendID", friendID);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Unlike the two methods above, this one sends the userId argument itself. The keys are
     * lowercase "userid" and "friendid", and applyStatus is passed through unchecked.
     */
    public String addFriendsResponse(Activity activity,
                                     String userId, String friendsId, String applyStatus, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userid", userId);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("friendid", friendsId);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("applyStatus", applyStatus);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            paramsList.add(basicNameValuePair2);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));

        }
        return resultPost;
    }

    /**
     * Sends the stored preference id with the page under the key "page". getEcgWeekData1 is the
     * same request but uses the key "pageNumber". Neither shows a toast when offline.
     */
    public String getEcgWeekData(Activity activity, String useID, String page, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            String userIds = PrefUtils.getString(activity, "User_Info_UserId", "");
            Log.i("userIds", "list userid give me :" + userIds);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userIds);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("page", page);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * Differs from getEcgWeekData only in the paging key, "pageNumber" instead of "page". The
     * useID argument is not what is sent.
     */
    public String getEcgWeekData1(Activity activity,
                                  String useID, String page, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            String userIds = PrefUtils.getString(activity, "User_Info_UserId", "");
            Log.i("userIds", "list userid give me :" + userIds);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userIds);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("pageNumber", page);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * showDays is fixed at "3"; callers cannot change it. Only friendsTableId varies between
     * calls.
     */
    public String getDataFromServerWecareDetail(Activity activity, String friendsTableId, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri1 = new StringBuilder();
            uri1 = getUriRead(methodName, uri1);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("friendsTableId", friendsTableId);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("showDays", "3");
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair2);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri1.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * friendsTableId is added to the list before userId. The key "userId" uses a lowercase d, and
     * the values come straight from the arguments.
     */
    public String deleteSomeone2ServerWecareDetail(Activity activity, String userID1, String friendsTableId, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri1 = new StringBuilder();
            uri1 = getUriWrite(methodName, uri1);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userId", userID1);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("friendsTableId", friendsTableId);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair2);
            paramsList.add(basicNameValuePair);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri1.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * str becomes the "remarks" field and followerRemarks is sent as is. Both are posted to the
     * write host together with the two ids.
     */
    public String remarkNickName2ServerWecareDetail(Activity activity, String userID1, String friendsTableId, String str, String followerRemarks, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri1 = new StringBuilder();
            uri1 = getUriWrite(methodName, uri1);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userId", userID1);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("friendsTableId", friendsTableId);
            BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("remarks", str);
            BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("followerRemarks", followerRemarks);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair2);
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair3);
            paramsList.add(basicNameValuePair4);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri1.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Sends the long URL under "longurl" and returns only the string that
     * JsonUtil.parseHttpStringData extracts from the reply, not the raw reply. The result is null
     * when offline, after the toast, or when the post returns null.
     */
    public String queryGetShortUrl(Context activity, String Url, String methodName) {
        String obt = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("longurl", Url);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost != null) {
                obt = getStringResolution(activity, resultPost);
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return obt;
    }

    /**
     * Static overload resolution matters here. An Activity-typed argument selects this method,
     * which adds "extra" and stays silent when offline. The Context overload below has the same
     * parameter types but omits "extra" and shows a toast.
     */
    public int queryUserMainDataload(Activity activity,
                                     String userID, String date, String type, String data, String methodName) {
        // A return of -1 means offline or a null reply; any other value is the code that
        // JsonUtil.parseHttpStatusCode read from the reply.
        int ret = -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            BasicNameValuePair userId = new BasicNameValuePair("userID", userID);
            BasicNameValuePair date1 = new BasicNameValuePair("measuredate", date);
            BasicNameValuePair type1 = new BasicNameValuePair("measuretype", type);
            BasicNameValuePair data1 = new BasicNameValuePair("measureData", data);
            BasicNameValuePair extra = new BasicNameValuePair("extra", AppUtil.getManualExtra(activity));
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(userId);
            paramsList.add(data1);
            paramsList.add(type1);
            paramsList.add(date1);
            paramsList.add(extra);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                ret = -1;
            } else {
                ret = getStatusCodeResolution(activity, resultPost);
            }
        }
        return ret;
    }

    /**
     * The soure argument is sent under the key "rating". This overload does not add "extra". It
     * returns -1 when offline or on a null reply.
     */
    public int queryUserMainDataload(Activity activity,
                                     String userID, String date, String type, String data, String soure, String methodName) {
        int ret = -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            BasicNameValuePair userId = new BasicNameValuePair("userID", userID);
            BasicNameValuePair date1 = new BasicNameValuePair("measuredate", date);
            BasicNameValuePair type1 = new BasicNameValuePair("measuretype", type);
            BasicNameValuePair data1 = new BasicNameValuePair("measureData", data);
            BasicNameValuePair source = new BasicNameValuePair("rating", soure);
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(userId);
            paramsList.add(data1);
            paramsList.add(type1);
            paramsList.add(date1);
            paramsList.add(source);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                ret = -1;
            } else {
                ret = getStatusCodeResolution(activity, resultPost);
            }
        }
        return ret;
    }

    /**
     * The most complete upload: rating, latitude and longitude as given, plus "extra" computed by
     * AppUtil.getManualExtra. It has the same -1 convention and no toast.
     */
    public int queryUserMainDataload(Activity activity,
                                     String userID, String date, String type, String data, String soure, String latitude, String longitude, String methodName) {
        int ret = -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            BasicNameValuePair userId = new BasicNameValuePair("userID", userID);
            BasicNameValuePair date1 = new BasicNameValuePair("measuredate", date);
            BasicNameValuePair type1 = new BasicNameValuePair("measuretype", type);
            BasicNameValuePair data1 = new BasicNameValuePair("measureData", data);
            BasicNameValuePair source = new BasicNameValuePair("rating", soure);
            BasicNameValuePair mlatitude = new BasicNameValuePair("latitude", latitude);
            BasicNameValuePair mlongitude = new BasicNameValuePair("longitude", longitude);
            BasicNameValuePair extra = new BasicNameValuePair("extra", AppUtil.getManualExtra(activity));
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(userId);
            paramsList.add(data1);
            paramsList.add(type1);
            paramsList.add(date1);
            paramsList.add(source);
            paramsList.add(mlatitude);
            paramsList.add(mlongitude);
            paramsList.add(extra);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                ret = -1;
            } else {
                ret = getStatusCodeResolution(activity, resultPost);
            }
        }
        return ret;
    }

    /**
     * Chosen only when the first argument's static type is Context. It posts four fields with no
     * "extra", and the reply goes to the Context overload of getStatusCodeResolution. Unlike the
     * Activity overloads, it shows the no-connection toast when offline.
     */
    public int queryUserMainDataload(Context activity,
                                     String userID, String date, String type, String data, String methodName) {
        int obt = -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("measuredate", date);
            BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("measuretype", type);
            BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("measureData", data);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair4);
            paramsList.add(basicNameValuePair3);
            paramsList.add(basicNameValuePair2);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                obt = -1;
            } else {
                obt = getStatusCodeResolution(activity, resultPost);
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return obt;
    }

    /**
     * Sends appCode from productCode, appType, and versionCode from currentCode to the upgrade
     * URL. The reply is mapped onto VerisonInfo by JsonUtil.parseHttpClazzForApp. The result is
     * null when offline or on a null reply, with no toast.
     */
    @SuppressWarnings("ConstantConditions")
    public Map<String, Object> queryVersionUpdataAction(Context activity,
                                                        int currentCode, int productCode, int appType, String methodName) {
        Map<String, Object> obt = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriUpgrade20170907(methodName, uri);
            Log.e("版本跟新=", "appType==" + appType);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("appCode", Integer.toString(productCode));
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("appType", Integer.toString(appType));
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("versionCode", Integer.toString(currentCode));
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            paramsList.add(basicNameValuePair2);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost != null) {
                obt = getSingleObjectResolutionForApp(activity, resultPost, VerisonInfo.class);
            }
        }
        return obt;
    }

    /**
     * Same as queryVersionUpdataAction without the appCode field, so only appType and versionCode
     * reach the server.
     */
    public Map<String, Object> queryVersionUpdataAPPAction(Context activity,
                                                           int currentCode, int appType, String methodName) {
        Map<String, Object> obt = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriUpgrade20170907(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("appType", Integer.toString(appType));
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("versionCode", Integer.toString(currentCode));
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost != null) {
                obt = getSingleObjectResolutionForApp(activity, resultPost, VerisonInfo.class);
            }
        }
        return obt;
    }

    /**
     * A thin delegate to JsonUtil.parseHttpSingleData that returns its map unchanged.
     */
    private Map<String, Object> getSingleDataResolution(Activity activity, String resultPost) {
        return JsonUtil.parseHttpSingleData(activity, resultPost);
    }

    /**
     * Uses a raw Map so that whatever JsonUtil.parseHttpTypeReference returns can be assigned. A
     * JSONException is printed and turned into a null result.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private <T> Map<String, Object> getTypeReferenceResolutionResult(Activity activity, String resultPost, TypeReference<T> valueTypeRef) {
        Map obt = null;
        try {
            obt = JsonUtil.parseHttpTypeReference(activity, resultPost, valueTypeRef);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obt;
    }

    /**
     * The Context twin of the helper above, with identical catch-and-null behaviour. Overload
     * choice follows the static type of the first argument.
     */
    private <T> Map<String, Object> getTypeReferenceResolutionResult(Context activity, String resultPost, TypeReference<T> valueTypeRef) {
        Map<String, Object> obt = null;
        try {
            obt = JsonUtil.parseHttpTypeReference(activity, resultPost, valueTypeRef);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obt;
    }

    /**
     * Same shape as getTypeReferenceResolutionResult but calls JsonUtil.parseHttpReference. A
     * JSONException again yields null.
     */
    private <T> Map<String, Object> getReferenceResolutionResult(Activity activity, String resultPost, TypeReference<T> valueTypeRef) {
        Map obt = null;
        try {
            obt = JsonUtil.parseHttpReference(activity, resultPost, valueTypeRef);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obt;
    }

    /**
     * Delegates to JsonUtil.parseHttpStatusCode. Callers rely on that code being distinguishable
     * from -1, the value they use for offline and null replies.
     */
    private int getStatusCodeResolution(Activity activity, String resultPost) {
        return JsonUtil.parseHttpStatusCode(activity, resultPost);
    }

    /**
     * The Context overload, used by queryUserMainDataload(Context, …). It calls the same parser.
     */
    private int getStatusCodeResolution(Context activity, String resultPost) {
        return JsonUtil.parseHttpStatusCode(activity, resultPost);
    }

    /**
     * Returns the single string value that JsonUtil.parseHttpStringData reads from the reply.
     */
    private String getStringResolution(Context activity, String resultPost) {
        return JsonUtil.parseHttpStringData(activity, resultPost);
    }

    /**
     * Maps the reply onto clazz through JsonUtil.parseHttpClazz and returns the resulting map.
     */
    private <T> Map<String, Object> getSingleObjectResolution(Activity activity, String resultPost, Class<T> clazz) {
        return JsonUtil.parseHttpClazz(activity, resultPost, clazz);
    }

    /**
     * Produces a String-to-String map through JsonUtil.parseHttpStringMapData. It is used by
     * queryGetUserInfo.
     */
    private Map<String, String> getStringMapData(Activity activity, String resultPost) {
        return JsonUtil.parseHttpStringMapData(activity, resultPost);
    }

    /**
     * The class-mapping variant behind both version-update queries, calling
     * JsonUtil.parseHttpClazzForApp.
     */
    private <T> Map<String, Object> getSingleObjectResolutionForApp(Context activity, String resultPost, Class<T> clazz) {
        return JsonUtil.parseHttpClazzForApp(activity, resultPost, clazz);
    }

    /**
     * The return is a flag and not a server code: 1 for any non-null reply, whatever it says, and
     * 0 when offline or on a null reply. No toast is shown.
     */
    public int querySetUserInfo(Activity activity, String userID, String weight, String height, String hand, String weightco, String heightcp, String name1, String num1, String name2, String num2, String name3, String num3, String methodName) {
        int ret = 0;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            BasicNameValuePair userId = new BasicNameValuePair("userID", userID);
            BasicNameValuePair weight1 = new BasicNameValuePair("weight", weight);
            BasicNameValuePair height1 = new BasicNameValuePair("height", height);
            BasicNameValuePair hand1 = new BasicNameValuePair("hand", hand);
            BasicNameValuePair weightco1 = new BasicNameValuePair("weightcom", weightco);
            BasicNameValuePair heightcp1 = new BasicNameValuePair("heightcom", heightcp);

            // Go by the keys, not the local variable names. sosUserNameN carries nameN and
            // sosPhoneNumberN carries numN, for N from 1 to 3.
            BasicNameValuePair phone1 = new BasicNameValuePair("sosUserName1", name1);
            BasicNameValuePair name11 = new BasicNameValuePair("sosPhoneNumber1", num1);
            BasicNameValuePair phone2 = new BasicNameValuePair("sosUserName2", name2);
            BasicNameValuePair name12 = new BasicNameValuePair("sosPhoneNumber2", num2);
            BasicNameValuePair phone3 = new BasicNameValuePair("sosUserName3", name3);
            BasicNameValuePair name13 = new BasicNameValuePair("sosPhoneNumber3", num3);

            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(userId);
            paramsList.add(weight1);
            paramsList.add(weightco1);
            paramsList.add(hand1);
            paramsList.add(height1);
            paramsList.add(heightcp1);

            // The three phone-number fields are added before the three user-name fields. Each
            // value is still identified by its key.
            paramsList.add(name11);
            paramsList.add(name12);
            paramsList.add(name13);

            paramsList.add(phone1);
            paramsList.add(phone2);
            paramsList.add(phone3);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                ret = 0;
            } else {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * A String-returning convenience that feeds a fresh builder to the overload below, so the URL
     * never picks up stray text.
     */
    public String getUriUpgrade20170907(String METHOD_WX) {
        String uri = getUriUpgrade20170907(METHOD_WX, new StringBuilder()).toString();
        return uri;
    }

    public StringBuilder getUriUpgrade20170907(String METHOD_WX, StringBuilder uri) {

        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
        }catch (Exception e){

        }
        // The file system is checked at request time, so adding or removing a marker file switches
        // targets without restarting the app.
        if (!file.exists()){
            try {
                file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
            }catch (Exception e){

            }
            if (!file.exists()) {
                // The text is appended to the builder passed in, so a builder that already holds
                // text ends up with that text followed by the URL. Every caller in this class
                // passes a new, empty builder.
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Italy).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Italy_UPGRADE).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }else{
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Sta).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }


        }else {
            uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                    .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                    .append(HttpUtil.HTTPURL_PORT_Dev).append("/")
                    .append(HttpUtil.HTTPURL_PROJECTNAME).append("/").append(METHOD_WX);

        }
        // Only this builder logs the chosen URI; the read, write, login and WeCare builders stay
        // silent.
        Log.w("uri", "getUriUpgrade20170907: --->" + uri);
        return uri;
    }
    /**
     * Builds the same three-way URL as getUriUpgrade20170907, with the same marker files and
     * ports, but does not log it.
     */
    public StringBuilder getUriUpgrade_obslete(String METHOD_WX, StringBuilder uri) {
        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
        }catch (Exception e){

        }
        if (!file.exists()){
            try {
                file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
            }catch (Exception e){

            }
            if (!file.exists()) {
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Italy).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Italy_UPGRADE).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }else{
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Sta).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }


        }else {
            uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                    .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                    .append(HttpUtil.HTTPURL_PORT_Dev).append("/")
                    .append(HttpUtil.HTTPURL_PROJECTNAME).append("/").append(METHOD_WX);

        }
        return uri;
    }




    /**
     * Returns the write-host URL for METHOD_WX as a String, built on a fresh builder.
     */
    public String getUriWrite(String METHOD_WX) {
        String uri = getUriWrite(METHOD_WX, new StringBuilder()).toString();
        return uri;
    }

    /**
     * Same marker-file selection as the other builders. The only difference is the port used when
     * neither file exists, HTTPURL_PORT_Italy_WRITE. With a marker file present, read and write
     * requests go to the same Dev or Sta port.
     */
    public StringBuilder getUriWrite(String METHOD_WX, StringBuilder uri) {
        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
        }catch (Exception e){

        }
        if (!file.exists()){
            try {
                file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
            }catch (Exception e){

            }
            if (!file.exists()) {
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Italy).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Italy_WRITE).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }else{
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Sta).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }


        }else {
            uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                    .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                    .append(HttpUtil.HTTPURL_PORT_Dev).append("/")
                    .append(HttpUtil.HTTPURL_PROJECTNAME).append("/").append(METHOD_WX);

        }
        return uri;
    }

    /**
     * Returns the read-host URL as a String, built on a fresh builder.
     */
    public String getUriRead(String METHOD_WX) {
        String uri = getUriRead(METHOD_WX, new StringBuilder()).toString();
        return uri;
    }

    /**
     * Used by most queries. When no marker file is found it uses HTTPURL_PORT_Italy_READ;
     * otherwise it behaves like the write builder.
     */
    public StringBuilder getUriRead(String METHOD_WX, StringBuilder uri) {

        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
        }catch (Exception e){

        }
        if (!file.exists()){
            try {
                file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
            }catch (Exception e){

            }
            if (!file.exists()) {
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Italy).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Italy_READ).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }else{
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Sta).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }


        }else {
            uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                    .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                    .append(HttpUtil.HTTPURL_PORT_Dev).append("/")
                    .append(HttpUtil.HTTPURL_PROJECTNAME).append("/").append(METHOD_WX);

        }
        return uri;
    }

    /**
     * Unlike the other single-argument builders, this returns the StringBuilder and not a String.
     * The caller gets a mutable builder that it can extend.
     */
    public StringBuilder getUriReadWeCare(String METHOD_WX) {
        StringBuilder uri = new StringBuilder();
        return getUriReadWeCare(METHOD_WX, uri);
    }

    /**
     * Produces exactly the URLs getUriRead produces in all three branches, with the same hosts and
     * ports. Only get3daysData20170802 calls it.
     */
    public StringBuilder getUriReadWeCare(String METHOD_WX, StringBuilder uri) {
        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
        }catch (Exception e){

        }
        if (!file.exists()){
            try {
                file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
            }catch (Exception e){

            }
            if (!file.exists()) {
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Italy).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Italy_READ).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }else{
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Sta).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }


        }else {
            uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                    .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                    .append(HttpUtil.HTTPURL_PORT_Dev).append("/")
                    .append(HttpUtil.HTTPURL_PROJECTNAME).append("/").append(METHOD_WX);

        }
        return uri;
    }

    /**
     * Returns the login-host URL as a String, built on a fresh builder.
     */
    public String getUriLogin(String METHOD_WX) {
        String uri = getUriLogin(METHOD_WX, new StringBuilder()).toString();
        return uri;
    }

    /**
     * When no marker file is found it uses HTTPURL_PORT_Italy_LOGIN; the Dev and Sta branches
     * match the other builders.
     */
    public StringBuilder getUriLogin(String METHOD_WX, StringBuilder uri) {
        File file = null;
        try {
            file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_dev.txt");
        }catch (Exception e){

        }
        if (!file.exists()){
            try {
                file = new File(Environment.getExternalStorageDirectory().getPath()+"/helo_stg.txt");
            }catch (Exception e){

            }
            if (!file.exists()) {
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Italy).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Italy_LOGIN).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }else{
                uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                        .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                        .append(HttpUtil.HTTPURL_PORT_Sta).append("/")
                        .append(HttpUtil.HTTPURL_PROJECTNAME).append("/")
                        .append(METHOD_WX);
            }


        }else {
            uri.append(HttpUtil.HTTPURL_HEAD).append("://")
                    .append(HttpUtil.HTTPURL_IP_Ali).append(":")
                    .append(HttpUtil.HTTPURL_PORT_Dev).append("/")
                    .append(HttpUtil.HTTPURL_PROJECTNAME).append("/").append(METHOD_WX);

        }
        return uri;
    }

    /**
     * Looks up a user by clientUserId on the read host and logs the raw reply. It returns null
     * when offline, after the toast.
     */
    public String finduserinfobyclientuserid(Activity activity, String keyID, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("clientUserId", keyID);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            Log.i("cq", "result----------->????" + resultPost);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * The fields are renamed on the way out: userName is sent as "name", userName2 as "userName"
     * and remarks as "msgContent". This is the only method here that shows the long toast when
     * offline.
     */
    public String AddFrends(Activity activity, String userName, String friendsId, String remarks, String appstatus,
                            String userId, String userName2, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            BasicNameValuePair friendId = new BasicNameValuePair("friendId", friendsId);
            BasicNameValuePair appstatus1 = new BasicNameValuePair("appstatus", appstatus);
            BasicNameValuePair remarks1 = new BasicNameValuePair("msgContent", remarks);
            BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
            BasicNameValuePair userName1 = new BasicNameValuePair("name", userName);
            BasicNameValuePair userName3 = new BasicNameValuePair("userName", userName2);

            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(friendId);
            paramsList.add(appstatus1);
            paramsList.add(userId1);
            paramsList.add(userName1);
            paramsList.add(userName3);
            paramsList.add(remarks1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            Log.i("cq", "result------->" + resultPost);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setLongToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Builds the paging map for the following list without any network work. pageNumber and
     * pageSize stay strings, exactly as passed.
     */
    public Map<String, String> ListFollowingParams(String userId, String pageNumber, String pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        return params;
    }

    /**
     * There is no connectivity check and no toast: the post is always attempted, and whatever
     * getPostRequest returns, null included, is passed back. ListFollower sends identical fields,
     * so methodName alone decides which list comes back.
     */
    public String ListFollowing(Activity activity, String userId, String pageNumber, String pageSize, String methodName) {
        String resultPost;
        StringBuilder uri = new StringBuilder();
        uri = getUriRead(methodName, uri);
        BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
        BasicNameValuePair userName1 = new BasicNameValuePair("pageNumber", pageNumber);
        BasicNameValuePair userName3 = new BasicNameValuePair("pageSize", pageSize);
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(userId1);
        paramsList.add(userName1);
        paramsList.add(userName3);
        resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
        if (resultPost == null) {
            resultPost = null;
        }
        return resultPost;
    }

    /**
     * mydel_userID goes out as "userId" and del_userID as "friendsTableId", so the second argument
     * must be a friends-table id and not a user id.
     */
    public String DeleteFrends(Activity activity, String mydel_userID, String del_userID, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);

            BasicNameValuePair userId1 = new BasicNameValuePair("userId", mydel_userID);
            BasicNameValuePair userName1 = new BasicNameValuePair("friendsTableId", del_userID);

            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(userId1);
            paramsList.add(userName1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Same fields and the same lack of a connectivity check as ListFollowing. Only the endpoint
     * named by methodName differs.
     */
    public String ListFollower(Activity activity, String userId, String pageNumber, String pageSize, String methodName) {
        String resultPost;
        StringBuilder uri = new StringBuilder();
        uri = getUriRead(methodName, uri);

        BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
        BasicNameValuePair userName1 = new BasicNameValuePair("pageNumber", pageNumber);
        BasicNameValuePair userName3 = new BasicNameValuePair("pageSize", pageSize);

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(userId1);
        paramsList.add(userName1);
        paramsList.add(userName3);
        resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
        if (resultPost == null) {
            resultPost = null;
        }
        return resultPost;
    }

    /**
     * Sends the same two keys as DeleteFrends, from arguments whose names match the keys.
     */
    public String FollowerDeleteFrends(Activity activity, String userId, String friendsTableId, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);

            BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
            BasicNameValuePair userName1 = new BasicNameValuePair("friendsTableId", friendsTableId);

            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(userId1);
            paramsList.add(userName1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        } else {
            UIToastUtil.setToast(activity, activity.getResources().getString(R.string.text_toast_loginnocnn));
        }
        return resultPost;
    }

    /**
     * Reads the stored preference id only to log it; the userID argument is what gets sent. notice
     * is added before details. It returns null quietly when offline.
     */
    public String getSOSEmail2Server(Context activity, String userID, String content,
                                     String subject, String notice, String details, String methodName) {

        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            String userIds = PrefUtils.getString(activity, "User_Info_UserId", "");
            Log.i("userIds", "list userid give me :" + userIds);
            BasicNameValuePair basicNameValuePair = new BasicNameValuePair("userID", userID);
            BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("content", content);
            BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("subject", subject);
            BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("notice", notice);
            BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("details", details);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(basicNameValuePair);
            paramsList.add(basicNameValuePair1);
            paramsList.add(basicNameValuePair2);
            paramsList.add(basicNameValuePair4);
            paramsList.add(basicNameValuePair3);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = null;
            }
        }
        return resultPost;
    }

    /**
     * Uploads a measurement with an extra "ecgVedio" field to the write host and logs the URI
     * first. It returns -1 when offline or on a null reply, and otherwise the parsed status code.
     */
    public int ecgDataUp2Server(Activity activity,
                                String userID, String date, String type, String data, String ecgYS, String methodName) {
        int ret = -1;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            BasicNameValuePair userId = new BasicNameValuePair("userID", userID);
            BasicNameValuePair date1 = new BasicNameValuePair("measuredate", date);
            BasicNameValuePair type1 = new BasicNameValuePair("measuretype", type);
            BasicNameValuePair data1 = new BasicNameValuePair("measureData", data);
            BasicNameValuePair data2 = new BasicNameValuePair("ecgVedio", ecgYS);
            StringBuilder uri = new StringBuilder();
            uri = getUriWrite(methodName, uri);
            Log.e("sqs", uri.toString() + "uriecg原始数据上传...");
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(userId);
            paramsList.add(data1);
            paramsList.add(type1);
            paramsList.add(date1);
            paramsList.add(data2);
            String resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                ret = -1;
            } else {
                ret = getStatusCodeResolution(activity, resultPost);
            }
        }
        return ret;
    }

    /**
     * Returns a String sentinel instead of null so callers can tell the failures apart: "-2" when
     * offline and "-1" when the post returned null. Any other value is the raw reply. There is no
     * toast.
     */
    public String ecgDataYSFromServer(Activity activity, String ecgId,
                                      String userId, String methodName) {
        String resultPost = null;
        if (HttpNetworkAccess.isNetworkAvailableIntime(activity)) {
            BasicNameValuePair userId1 = new BasicNameValuePair("userId", userId);
            BasicNameValuePair ecgId1 = new BasicNameValuePair("ecgId", ecgId);

            StringBuilder uri = new StringBuilder();
            uri = getUriRead(methodName, uri);
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(userId1);
            paramsList.add(ecgId1);
            resultPost = HttpNetworkAccess.getPostRequest(activity, uri.toString(), paramsList);
            if (resultPost == null) {
                resultPost = "-1";
            }
        } else {
            resultPost = "-2";
        }
        return resultPost;
    }
}
