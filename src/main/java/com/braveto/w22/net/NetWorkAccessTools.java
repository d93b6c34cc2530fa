/*
 * Sends GET and POST requests through one shared FinalHttp client, parses each reply as JSON and
 * reports the stages to a RequestTaskListener, tagging each callback with the caller's request
 * code. initNetWorkAccessTools must run first, because the constructor it triggers is what builds
 * the static client and sets its headers, timeout and retries. getRequest and postRequest then
 * register AjaxCallBack handlers that turn the library's start, progress, success and failure
 * events into listener calls. Two static helpers build parameter maps and lowercase MD5 hex
 * digests.
 */
package com.braveto.w22.net;

import android.content.Context;
import android.util.Log;

import com.braveto.helolx.MyApplication;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面内容请求 
 */
public class NetWorkAccessTools {

	/**
     * 任务申请到数据后的回调接口
     */
    public interface RequestTaskListener<T> {
        /**
         * Each request calls onRequestStart first. It then ends with either onRequestSuccess or
         * onRequestFail, and onRequestFinish is always called after either one; onRequestFinish
         * carries no request code.
         */
        public void onRequestStart(int requestCode);
        public void onRequestSuccess(T obj, int requestCode);
        public void onRequestLoading(int requestCode, long current, long count);
        public void onRequestFail(int requestCode);
        public void onRequestFinish();
    }
    private final static String TAG = NetWorkAccessTools.class.getSimpleName();
    private static NetWorkAccessTools netWorkAccessTools;
    /**
     * Assigned only in the constructor, so every request needs initNetWorkAccessTools to have been
     * called first.
     */
    private static FinalHttp finalHttp;
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    private NetWorkAccessTools(Context context) {
        finalHttp = new FinalHttp();

        TimeZone defaultTimeZone = TimeZone.getDefault();
        long timeZoneOffset = defaultTimeZone.getRawOffset();
        long currentTimeZoneOffset = defaultTimeZone.getDSTSavings();
        // getDSTSavings gives the zone's daylight amount whether or not it applies today, so for a
        // raw offset of 3600000 ms and savings of 3600000 ms the header is "7200000".
        finalHttp.addHeader("time_zone", (timeZoneOffset + currentTimeZoneOffset) + "");
        finalHttp.addHeader("time_dst", currentTimeZoneOffset + "");
        // Headers are computed once, when the singleton is built, so a later change to the VIP
        // flag is not sent.
        finalHttp.addHeader("vipFlag", MyApplication.Application_Vip + "");

        // These two values are only printed to standard output and are not sent as headers.
        String rawOffset = TimeUtils.offSetTimeZone();
        String dstsavings = TimeUtils.offSetSummerTimeZone();
        System.out.println(rawOffset + "  |||  " + dstsavings);
        // Every request gets a 60-second timeout and up to 5 retries.
        finalHttp.configTimeout(60_000);
        finalHttp.configRequestExecutionRetryCount(5);
    }

    /**
     * The synchronized check ensures only one instance is created. Only the first caller's context
     * reaches the constructor, and the constructor does not use it.
     */
    public static synchronized NetWorkAccessTools initNetWorkAccessTools(Context context) {
        if (netWorkAccessTools == null) {
            netWorkAccessTools = new NetWorkAccessTools(context);
        }
        return netWorkAccessTools;
    }

	/**
	 * Parameters are sent as the query string. The reply must be a JSON object, or the request is
	 * reported as a failure.
	 */
	public void getRequest(final String url, final Map<String, String> params, final int requestCode, final RequestTaskListener<JSONObject> listener) {
        AjaxParams ajaxParams = new AjaxParams(params);
        finalHttp.get(url, ajaxParams, new AjaxCallBack<String>() {

            @Override
            public void onStart() {
                Log.v(TAG, "onStart :" + url);
                listener.onRequestStart(requestCode);
                super.onStart();
            }

            @Override
            public void onLoading(long count, long current) {
                Log.v(TAG, "onLoading -count:" + count + " -current:" + current);
                listener.onRequestLoading(requestCode, current, count);
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(String t) {
                Log.v(TAG, "onSuccess :" + t);
                LoggingManager.getMeasurementsInstance().log(t);
                try {
                    JSONObject object = new JSONObject(t);
                    // Attaches the sent parameter map to the reply under "params", replacing any
                    // server field of that name, so the listener can tell which request answered.
                    object.put("params", params);
                    listener.onRequestSuccess(object, requestCode);
                    listener.onRequestFinish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is routed through onFailure, with no
                    // Throwable and error code 0. The listener therefore sees onRequestFail
                    // followed by onRequestFinish.
                    onFailure(null, 0, "decodeError!");
                }
                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failures go to the general log, while successful GET bodies go to the
                // measurements log.
                LoggingManager.getInstance().log(t + "  errorNo " + errorNo + "  strMsg " + strMsg);
                Log.v(TAG, "78 onFailure :" + strMsg);
                listener.onRequestFail(requestCode);
                listener.onRequestFinish();
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 通过FinalHttp的post方法发送http跟服务器交互
     *
     * @param url           服务器地址
     * @param params        参数列表
     * @param files         上传的文件
     * @param requestCode   请求码
     * @param listener      回调
     */
    public void postRequest(final String url, final Map<String, String> params, final Map<String, File> files,
                            final int requestCode, final RequestTaskListener<JSONObject> listener) {
        Log.v("server-url 1", url);
        AjaxParams ajaxParams = new AjaxParams(params);
        // A null files map gives a plain form post. Each file entry is added to the parameters
        // under its map key.
        if (files != null) {
            Set<Map.Entry<String, File>> set = files.entrySet();
            for(Map.Entry<String, File> entry : set){
                String key = entry.getKey();
                File file = entry.getValue();
                try {
                    // A file that cannot be opened fails the request, and nothing is sent.
                    ajaxParams.put(key, file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    listener.onRequestFail(requestCode);
                    listener.onRequestFinish();
                    return;
                }
            }
        }
        // URL and parameters are logged before sending, so the log shows them even if the request
        // later fails.
        LoggingManager.getInstance().log("Post Ajax URL: " + url);
        LoggingManager.getInstance().log("Post Ajax Params: " + ajaxParams);
        finalHttp.post(url, ajaxParams, new AjaxCallBack<String>() {

            @Override
            public void onLoading(long count, long current) {
                Log.v(TAG, "  postRequest   onLoading -count:" + count + " current:" + current);
                listener.onRequestLoading(requestCode, current, count);
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(String t) {

                Log.i(TAG, "postRequest   onSuccess :" + t+" and the params is "+params.toString());
                LoggingManager.getInstance().log("Success Return: " + String.valueOf(params));
                try {
                    JSONObject object = new JSONObject(t);
                    // As in getRequest, the caller's parameter map is attached under "params"
                    // before the listener sees the reply.
                    object.put("params", params);
                    listener.onRequestSuccess(object, requestCode);
                    listener.onRequestFinish();
                } catch (JSONException e) {
                    LoggingManager.getInstance().log(e);
                    e.printStackTrace();
                    // A parse failure calls this callback's own onFailure, so the listener gets
                    // the same fail-then-finish pair as for a network error.
                    onFailure(null, 0, "decodeError!");
                }
                super.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.e(TAG, "126 postRequest onFailure :" + strMsg +"   " + strMsg + "   " + t);
                LoggingManager.getInstance().log("Failure: " + strMsg + " [Error Code:] " + errorNo + " Throwable  " + t);
                // Failures of URLs ending in bleOffData.do are also written to the measurements
                // log.
                if(url.endsWith("bleOffData.do")){
                    LoggingManager.getMeasurementsInstance().log("bleOffData.do  Failure: " + strMsg + " [Error Code:] " + errorNo);
                }
                listener.onRequestFail(requestCode);
                listener.onRequestFinish();
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onStart() {
                Log.e(TAG, " postRequest onStart :" + url);
                listener.onRequestStart(requestCode);
                super.onStart();
            }
        });
    }

	/**
     * 通过传参的方法传入参数列表
     */
    public static Map<String, String> getParameterMap(String[] paramNames, String... params) {
        // Names and values are paired by index. For names {"a","b"} and values "1","2" the result
        // is {a=1, b=2}. Fewer values than names throws ArrayIndexOutOfBoundsException, extra
        // values are ignored, and a repeated name keeps its last value.
        Map<String, String> paramsMap = new HashMap<String, String>();

        for (int i = 0; i < paramNames.length; i++) {
            paramsMap.put(paramNames[i], params[i]);
        }
        return paramsMap;
    }

   /**
     * MD5加密操作
     * 
     * @param originstr 原字符串
     * @return 加密后的字符串
     */
    public static String encodeByMD5(String originstr){

        String resultString = null;
        // The digits are uppercase here and lowercased on return.
        char hexDigits[] =
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        // A null input skips hashing and returns null.
        if (null != originstr) {
        	 MessageDigest md = null;
             byte[] strTemp = new byte[0];
            try {
                md = java.security.MessageDigest.getInstance("MD5");
                // The string is hashed as UTF-8 bytes, so non-ASCII text gives the standard UTF-8
                // MD5.
                strTemp = originstr.getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            md.update(strTemp);
            byte[] md_str = md.digest();
            // An MD5 digest is 16 bytes, and each byte becomes two hex characters, giving 32.
            char str[] = new char[2 * 16];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = md_str[i];
                // A byte is sign-extended when shifted, so the 0xf mask is needed. For byte 0xAB
                // (-85), >>> 4 gives 0x0FFFFFFA, masked to 0xA, which is 'A'. The low nibble 0xB
                // gives 'B'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        }
        // The example byte above ends up as "ab".
        return resultString == null ? null : resultString.toLowerCase();
    }

}
