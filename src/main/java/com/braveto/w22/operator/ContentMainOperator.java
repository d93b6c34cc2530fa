/*
 * Raises an SOS alert for the stored emergency contacts and uploads buffered offline data.
 * sendSosRequest and sendFirstSosRequest first check that at least one contact number is stored.
 * They then start a worker thread that tries a recent GPS fix and falls back to
 * AddressInfoUtil.getLocation, passes the coordinates through MarsAdreess, reports to the server
 * via sendSosRequestToServer and texts the contacts via SendSMSManager. Progress is shown as
 * toasts by posting codes to the static handler, and the outcome is announced with an OK or FAIL
 * broadcast through BleServiceHelper. sendLoadDataToServer works on its own with a JSON string
 * held in preferences.
 */
package com.braveto.w22.operator;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calvotro.w22.R;
import com.braveto.helolx.ble.BleServiceHelper;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.AddressInfoUtil;
import com.braveto.w22.service.SendSMSManager;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.MarsAdreess;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances serve only as the target of sendSosRequestToServer and as a RequestTaskListener whose
 * success callback reads statusCode for RESQUEST_SOS. The three public static methods are the
 * entry points.
 */
public class ContentMainOperator implements NetWorkAccessTools.RequestTaskListener<JSONObject> {
    private static final String TAG = ContentMainOperator.class.getName();
    /**
     * Preference keys for the three emergency numbers and their dialing prefixes. Each prefix is
     * put in front of its matching number before texting, and a missing key reads as an empty
     * string.
     */
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
    private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
    private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
    private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
    private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
    private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";

    /**
     * Request code matched in onRequestSuccess; any other code is ignored there.
     */
    private static final int RESQUEST_SOS = 21;

    /**
     * Message codes posted to handler by the worker threads. Each selects one toast string in
     * handleMessage, which matches them by their literal values 10001 to 10007.
     */
    private static final int FINDGPS = 10001;
    private static final int NOGPS = 10002;
    private static final int STARTGPS = 10003;
    private static final int STARTBASEWIFI = 10004;
    private static final int NOBASEWIFI = 10005;
    private static final int BASEWIFIOK = 10006;
    private static final int LOCATIONFAIL = 10007;

    /**
     * Replaced by a new instance at the start of every sendSosRequest and sendFirstSosRequest call
     * and read later by the worker thread, so overlapping calls share whichever instance was
     * stored last.
     */
    private static ContentMainOperator operator;
    /**
     * Maximum age of a usable GPS fix: 1000 × 60 × 10 × 2 = 1,200,000 ms, that is 20 minutes.
     */
    private static final int DELTA_TIME = 1000 * 60 * 10 * 2;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that first loads this class. Worker threads, which have no Looper, post here so that toasts
	 * are shown on that thread. Each message carries the Context in obj, and a null obj shows
	 * nothing.
	 */
	private static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Context context;
			// Each case casts obj back to the Context posted with it and shows a long toast;
			// unknown codes are ignored.
			switch (msg.what)
			{
			case 10001:
				context = (Context) msg.obj;
				if (context != null)
				{
					Toast.makeText(context,context.getResources().getString(R.string.sos_new_toast1) , Toast.LENGTH_LONG).show();
				}
				break;
			case 10002:
				context =  (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, context.getResources().getString(R.string.sos_new_toast2), Toast.LENGTH_LONG).show();
				}
				break;
	
			case 10003:
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, context.getResources().getString(R.string.sos_new_toast3), Toast.LENGTH_LONG).show();
				}
				break;
	
			case 10004:
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, context.getResources().getString(R.string.sos_new_toast5), Toast.LENGTH_LONG).show();
				}
				break;
	
			case 10005:
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, context.getResources().getString(R.string.sos_new_toast6), Toast.LENGTH_LONG).show();
				}
				break;
	
			case 10006:
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, context.getResources().getString(R.string.sos_new_toast7), Toast.LENGTH_LONG).show();
				}
				break;
			case 10007:
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, context.getResources().getString(R.string.sos_new_toast8), Toast.LENGTH_LONG).show();
				}
				break;
			// Codes 10008 and 10009 have no named constant and show fixed text rather than a
			// string resource.
			case 10008:
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, "发送邮件成功!!", Toast.LENGTH_LONG).show();
				}
				break;
			case 10009:
				context = (Context) msg.obj;
				if (context != null) {
					Toast.makeText(context, "发送邮件失败!!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
    };

    /**
     * Starts an SOS alert and always returns false at once; the alert's result is reported only
     * through the OK or FAIL broadcast. When no number is stored, the toast is shown directly on
     * the calling thread, so that thread needs a Looper.
     */
    public static boolean sendSosRequest(final Context context) {
            operator = new ContentMainOperator();
            // 紧急联系人
            String num1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
            String num2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
            String num3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");

            String pre1  = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
            String pre2  = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
            String pre3  = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");

            // The stored user id is parsed with Integer.parseInt when texting, so the location
            // paths expect a numeric string; only the GPS path checks for an empty id first.
            final String id = PrefUtils.getString(context, "User_Info_UserId", "");
            Log.i(TAG, "ContentMainOperatorid--->" + id);
            Log.e("sqs","PREfix!!!!!!!!!id--->"+pre1);

            // All three numbers empty means an immediate FAIL broadcast and a short toast, with no
            // thread started. One non-empty number is enough to proceed.
            if ("".equals(num1) && "".equals(num2) && "".equals(num3)) {
                BleServiceHelper.sendBroadcast(context, "com.braveto.w22.BLE_SOS_REQUEST_FAIL");
                Toast.makeText(context,context.getResources().getString(R.string.sos_new_toast10) , Toast.LENGTH_SHORT).show();
                Log.i(TAG, "ContentMainOperator sendSosRequest phone num is null!");
            } else {
                // The work runs on a new thread so that the server call, which returns the reply
                // text directly, does not run on the caller's thread. The caller returns before
                // any of it finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    	Map<String, String> locat = null;
                        Log.i(TAG, "ContentMainOperatorRunnable-->");
                        
                        // First choice is a GPS fix no older than DELTA_TIME; null means there is
                        // no fix or it is stale.
                        locat = getGpsLocation(context);
                        
                        // STARTGPS is posted after the GPS lookup has already returned, whether or
                        // not it found a fix, so its toast comes next to the FINDGPS or NOGPS
                        // toast.
                        Message msg1 =new Message();
                        msg1.what = STARTGPS;
                        msg1.obj = context;
						handler.sendMessage(msg1);
                        
                        if(locat==null){
                        	Message msg =new Message();
	                		msg.what = NOGPS;
	                		msg.obj = context;
							handler.sendMessage(msg);
							
							// Fallback lookup. Its map is read through the "status", "lat" and
							// "lng" keys, and only status "ok" counts as a located result.
							locat = AddressInfoUtil.getLocation(context);
							Message msg2 =new Message();
							msg2.what = STARTBASEWIFI;
							msg2.obj = context;
							handler.sendMessage(msg2);
                            // 再次回去基站信息
                            if (locat != null) {
                               
                                if ("ok".equals(locat.get("status"))) {
                                	
                                	Message msg4 =new Message();
                    				msg4.what = BASEWIFIOK;
                    				msg4.obj = context;
                    				handler.sendMessage(msg4);
                    				
                                	// Both values are expected to be numeric strings;
                                	// Double.valueOf throws on null or non-numeric text.
                                	String lng = locat.get("lng");
                                	String lat = locat.get("lat");
									double latitude = Double.valueOf(lat).doubleValue();
									double longitude = Double.valueOf(lng).doubleValue();
									// Element 0 of the returned array replaces lat and element 1
									// replaces lng. The change is made both in the local strings
									// used for the SMS and in the map sent to the server, so both
									// reports carry the same numbers.
									double[] transFormLatLngChinaOfMars = MarsAdreess.transFormLatLngChinaOfMars(latitude,longitude);
									lat = "" + transFormLatLngChinaOfMars[0];
									lng = "" + transFormLatLngChinaOfMars[1];
									locat.put("lat", "" + transFormLatLngChinaOfMars[0]);
									locat.put("lng", "" + transFormLatLngChinaOfMars[1]);
									 
                                    // The server report goes out before the SMS. Its outcome does
                                    // not affect the broadcast, which follows only the
                                    // sendMessage1 result.
                                    operator.sendSosRequestToServer(context,locat);

                                	// Each contact is passed as prefix plus number; for example,
                                	// prefix "00" and number "123" give "00123". An empty number
                                	// still passes its prefix alone, and the prefixes are also
                                	// passed separately.
                                	boolean sosStatus = SendSMSManager.getInstance().sendMessage1(
                            				context, Integer.parseInt(id), lat, lng,  pre1+num1, pre2+num2, pre3+num3, 
                            				pre1,pre2,pre3);
                                    sendSMSBroadcast(context, sosStatus);                                	
                                } else {
                                	// Any status other than "ok" still goes to the server, where
                                	// the map takes the no-location message branch. Contacts get
                                	// sendMessage2, which carries no coordinates, and the outcome
                                	// is always reported as FAIL.
                                	Message msg5 =new Message();
                					msg5.what = LOCATIONFAIL;
                					msg5.obj = context;
                					handler.sendMessage(msg5);
                					operator.sendSosRequestToServer(context,locat);
                                    SendSMSManager.getInstance().sendMessage2(context, Integer.parseInt(id), pre1+num1, pre2+num2, pre3+num3);
                                    sendSMSBroadcast(context, false);                                    
                                }
                           }else{
                        	   // 都查不到
                        	   Message msg3 =new Message();
                        	   // Neither source returned anything. The coordinate-free SMS is sent
                        	   // before the server report with a null map, and the result is FAIL
                        	   // whatever either call does.
                        	   msg3.what = NOBASEWIFI;
                        	   msg3.obj = context;
                               handler.sendMessage(msg3);
                               // 只发备用信息
                               SendSMSManager.getInstance().sendMessage2(context, Integer.parseInt(id), pre1+num1, pre2+num2, pre3+num3);
                               operator.sendSosRequestToServer(context,locat);
                               System.out.println("--->>location为空");
                               sendSMSBroadcast(context, false);
                           } 
                       } else {
                        	Log.i(TAG, "ContentMainOperatorRunnable locat-->" + locat);
                        	// GPS branch: getGpsLocation fills status "ok", lat and lng whenever
                        	// it returns a map, so the values below parse back from String.valueOf
                        	// of doubles.
                        	if(locat!=null){
	                        	Message msg =new Message();
	                    		msg.what = FINDGPS;
	                    		msg.obj = context;
								handler.sendMessage(msg);
                            
	                            String lng = locat.get("lng");
	                            String lat = locat.get("lat");

                                // 获取到的经纬度需要进行转换。
								double latitude = Double.valueOf(lat).doubleValue();
								double longitude = Double.valueOf(lng).doubleValue();
								double[] transFormLatLngChinaOfMars = MarsAdreess.transFormLatLngChinaOfMars(latitude,longitude);
								locat.put("lat", "" + transFormLatLngChinaOfMars[0]);
								locat.put("lng", "" + transFormLatLngChinaOfMars[1]);
								
								lat = "" + transFormLatLngChinaOfMars[0];
								lng = "" + transFormLatLngChinaOfMars[1];
								// Converted coordinates go to the server even when the id is
								// empty; only the SMS depends on the id.
								operator.sendSosRequestToServer(context,locat);
	                            
	                            // With no stored id, no SMS is sent and no broadcast of either
	                            // kind is made, so listeners hear nothing on this path.
	                            if (!id.equals("")) {
	                                boolean sosStatus = SendSMSManager.getInstance().sendMessage1(
	                                        context, Integer.parseInt(id), lat, lng,  pre1+num1, pre2+num2, pre3+num3, 
	                                        pre1,pre2, pre3);
	                                sendSMSBroadcast(context, sosStatus);
	                            } else {
	                                Log.i(TAG, "ContentMainOperator sendSosRequest result no id!");
		                        }
	                        }
                        }
                    }
                    // Turns the SMS result into the OK or FAIL broadcast; each anonymous Runnable
                    // defines its own copy.
                    private void sendSMSBroadcast(Context context, boolean status) {
                        if (status) {
                            Log.i(TAG, "ContentMainOperator sendSosRequest result success");
                            BleServiceHelper.sendBroadcast(context, "com.braveto.w22.BLE_SOS_REQUEST_OK");
                        } else {
                            Log.i(TAG, "ContentMainOperator sendSosRequest result send error");
                            BleServiceHelper.sendBroadcast(context, "com.braveto.w22.BLE_SOS_REQUEST_FAIL");
                        }
                    }
                }).start();

            }
            // Always false, whichever path was taken; the outcome arrives later by broadcast.
            return false;
    }

    /**
     * 将离线数据上传服务器
     *
     * @param context 上下文
     */
    public static void sendLoadDataToServer(final Context context) {
        Log.d(TAG, "sendLoadDataToServer go");
        // Reads the buffered offline JSON. An empty or missing value means there is nothing to
        // upload, and only a log line is written.
        String outLineJsonString = PrefUtils.getString(context, "offline_data_json_string", "");
        if (!TextUtils.isEmpty(outLineJsonString)) {
            // The request carries the local user id under "userID" and the stored JSON text
            // unchanged under "data".
            Map<String, String> params = NetWorkAccessTools.getParameterMap((new String[] {
                    "userID", "data" }), UserInformationUtils.getUserIDLocal(context),
                    outLineJsonString);
            // Posted to the bleOffData.do action with request code 0; the inline listener below
            // handles the reply.
            NetWorkAccessTools.initNetWorkAccessTools(context).postRequest(
                    HttpUtil.getURLWithActionNameWrite("bleOffData.do"), params, null, 0,
                    new NetWorkAccessTools.RequestTaskListener<JSONObject>() {

                        @Override
                        public void onRequestStart(int requestCode) {
                        }

                        @Override
                        public void onRequestLoading(int requestCode, long current, long count) {
                        }

                        @Override
                        public void onRequestSuccess(JSONObject t, int requestCode) {
                            Log.d("sendLoadDataToServer", "onRequestSuccess and the json is " + t.toString());
                            // The buffer is cleared only after a successful reply, so a failed
                            // upload leaves the data stored for the next call to send again.
                            PrefUtils.setString(context, "offline_data_json_string", "");

                        }

                        @Override
                        public void onRequestFinish() {
                        }

                        // Failure only logs; the stored string stays for a later attempt.
                        @Override
                        public void onRequestFail(int requestCode) {
                            Log.d(TAG, "sendLoadDataToServer upload outline data failed! the requestCode is "
                                    + requestCode);
                        }
                    });
        } else {
            Log.d(TAG, "sendLoadDataToServer dont't have out_line data");
        }

    }
    
    /**
     * Uses only the last known fix of the GPS provider and does not request a new one. Returns a
     * map with status "ok", lat and lng when the fix is at most DELTA_TIME old, and null
     * otherwise. For example, a fix taken 25 minutes ago is 1,500,000 ms old, which is more than
     * 1,200,000 ms, so it returns null just as having no fix does.
     */
    private static Map<String, String> getGpsLocation(Context context) {
        String locationProvider = LocationManager.GPS_PROVIDER;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); // 获取LocationManager对象
        Location location = locationManager.getLastKnownLocation(locationProvider);// 通过“GPS_PROVIDER”获得位置信息
        Map<String, String> gpsMap = null;
        if(location!=null) {
        	// Age is the gap between the current wall-clock time and the fix time, both in
        	// milliseconds.
        	if ((System.currentTimeMillis() - location.getTime()) <= DELTA_TIME) {
                System.out.println("--->>纬度：" + location.getLatitude());
                System.out.println("--->>经度：" + location.getLongitude());
                gpsMap = new HashMap<String, String>();
                gpsMap.put("status", "ok");
                gpsMap.put("lat", String.valueOf(location.getLatitude()));
                gpsMap.put("lng", String.valueOf(location.getLongitude()));
            }
        }else {
            System.out.println("--->>loacation为null");
		}
        return gpsMap;
    }

    /**
     * Builds the detailed location message: name, surname, the activation text, the address (a
     * single space when null), the current local time, the location label, and then four map query
     * links. All four links use the same lat,lng pair and are arranged as two browser/maps pairs
     * separated by the sos_new_email_warn1 text.
     */
    private String contentToServerSplice(Context context, String sLatitude,
                                         String sLongitude,String address) {
        String userName = PrefUtils.getString(context,
                "USER_INFO_NAME", "");
        String userSurname = PrefUtils.getString(context,
                "USER_INFO_SURNAME", "");
        // The time uses the device's default locale and time zone, with the pattern year-month-day
        // hour:minute:second on a 24-hour clock.
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = sDateFormat.format(new Date());

        // The links use the coordinates exactly as given; every caller in this class passes values
        // already passed through MarsAdreess.
        String shortURL1 = "http://www.google.cn/maps?q=loc:" + sLatitude + ","
                + sLongitude;
        String shortURL2 = "http://www.google.com/maps?q=loc:" + sLatitude
                + "," + sLongitude;

        String shortTestURL = "http://maps.google.com/maps?q=loc:" + sLatitude
                + "," + sLongitude;
        String shortTestURL1 = "http://maps.google.cn/maps?q=loc:" + sLatitude
                + "," + sLongitude;
        
        String addressTemp = " ";
        
        if(address!=null)
        	addressTemp = address;
        
        String message = userName
                + " "
                + userSurname
                + " "
                + context.getResources().getString(R.string.sos_sms_activate)
                + addressTemp
                + " "
                + time
                + " "
                + context.getResources().getString(R.string.sos_sms_location)
                + " "
                + context.getResources().getString(R.string.sos_message_browser)
                + ": "
                + shortURL2
                + "\n "
                + context.getResources().getString(
                        R.string.sos_message_google_maps)
                + ": "
                + shortTestURL
                + "\n"
                + context.getResources().getString(
                        R.string.sos_new_email_warn1)
                + " "
                + context.getResources().getString(R.string.sos_message_browser)
                + ": "
                + shortURL1
                + "\n "
                + context.getResources().getString(
                        R.string.sos_message_google_maps) + ": "
                + shortTestURL1;
        return message;
    }

    /**
     * Builds the mail text, subject and push payload from the coordinate map and sends them
     * through HttpUrlRequest.getSOSEmail2Server with the sendIosMail.do action. A null map, or a
     * status other than "ok", yields a message saying the location is missing, and both
     * coordinates then default to "0".
     */
    private void sendSosRequestToServer(Context context,Map<String, String> coordinates1) {

        String userName = PrefUtils.getString(context,
                "USER_INFO_NAME", "");
        String userSurname = PrefUtils.getString(context,
                "USER_INFO_SURNAME", "");
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String time = sDateFormat.format(new Date());
        Map<String, String> coordinates = coordinates1;
        String sLatitude = null;
        String sLongitude = null;
        String message;
        // Status "ok" selects the detailed message. lat and lng are copied out even if one of them
        // is missing, leaving it null until the "0" default below.
        if (coordinates != null
                && "ok".equals(coordinates.get("status"))) {
        	
        	Log.i("sqs","获取经纬度map"+coordinates1.size());
        	Log.i("sqs","经纬度map是否异常:errorMessage:==="+coordinates.get("errorMessage")+"errorToString:==="+coordinates.get("errorToString"));
        	Log.i("sqs","成功获取经纬度!开始拼接字符串"+"lat:"+coordinates.get("lat")+"lng:"+coordinates.get("lng"));
            if (coordinates.get("lat") != null
                    && coordinates.get("lng") != null) {
                message = contentToServerSplice(context,
                        coordinates.get("lat"),
                        coordinates.get("lng"),coordinates.get("address"));
            } else {
                // Placeholder text used when status is "ok" but a coordinate is missing.
                message = "- -";
            }
            sLongitude = coordinates.get("lng");
            sLatitude = coordinates.get("lat");
        } else {
        	Log.i("sqs","上传服务器获取经纬度为空！");
            // No-location message built from name, surname, the activation text, the time and the
            // location_missed text.
            message = userName + " " + userSurname + " "
                    + context.getResources().getString(R.string.sos_sms_activate) + " "
                    + time + " "
                    + context.getResources().getString(R.string.sos_sms_location) + ": "
                    + context.getResources().getString(R.string.location_missed);
        }
        // Missing coordinates become "0", so the SOS line always has four slash-separated parts.
        if (sLongitude == null) {
            sLongitude = "0";
        }

        if (sLatitude == null) {
            sLatitude = "0";
        }
        // Longitude comes before latitude here; for example, name "A", surname "B", lng "1.5" and
        // lat "2.5" give "SOS/A B/1.5/2.5".
        String locationInfo = "SOS/" + userName + " " + userSurname + "/"
                + sLongitude + "/" + sLatitude;

        // Mail subject: name, surname and the sos_new_title2 text.
        String mail_topic = userName
                + " "
                + userSurname
                + " "
                + context.getResources().getString(R.string.sos_new_title2);

        // Push payload with locationInfo as the alert text, for example {"aps":{"alert":"SOS/A
        // B/1.5/2.5"}}.
        String aps = "{\"aps\":{\"alert\":\"" + locationInfo + "\"}}";
        // The reply comes back as text; a null reply skips the parsing below.
        String sendMail2ServerMessage =  HttpUrlRequest.getInstance().getSOSEmail2Server(context,
                UserInformationUtils.getUserIDLocal(context),
                message,mail_topic,aps,locationInfo,"sendIosMail.do");
        Log.d("sqs", "sendIosMail.do发邮件！！！" + sendMail2ServerMessage);

        // Holds the reply's statusCode and stays 0 when the reply is null or not valid JSON. A
        // parse failure is printed, not rethrown.
        int sendMail2ServerStatus = 0;
        if (sendMail2ServerMessage != null) {
            try {
                JSONObject mJSONObject = new JSONObject(sendMail2ServerMessage);
                sendMail2ServerStatus = mJSONObject.getInt("statusCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestStart(int requestCode) {
    }

    @Override
    public void onRequestLoading(int requestCode, long current, long count) {
    }

    /**
     * Reads statusCode only for RESQUEST_SOS replies and ignores other request codes. A missing
     * statusCode leaves the value at -1 after the exception is printed.
     */
    @Override
    public void onRequestSuccess(JSONObject json, int requestCode) {
        Log.d("sqs", json+"sos提交网络");
        int statusCode = -1;
        switch (requestCode) {
            case RESQUEST_SOS:
                try {
                    statusCode = json.getInt("statusCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestFinish() {
    }

    /**
     * Failure only logs the request code.
     */
    @Override
    public void onRequestFail(int requestCode) {
        Log.d("sqs", requestCode+"sos提交网络失败");
    }
    
    
    /**
     * Same flow as sendSosRequest, and likewise always returns false, except for the network
     * fallback. When that lookup returns null or status "exception", it calls sendSosRequest
     * instead of sending the coordinate-free SMS, so location is tried once more starting from
     * GPS.
     */
    public static boolean sendFirstSosRequest(final Context context) {
            // Replaced again if the retry below calls sendSosRequest, which stores its own
            // instance.
            operator = new ContentMainOperator();
            // 紧急联系人
            String num1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
            String num2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
            String num3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");

            String pre1  = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
            String pre2  = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
            String pre3  = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");

            final String id = PrefUtils.getString(context, "User_Info_UserId", "");
            Log.i(TAG, "ContentMainOperatorid--->" + id);
            Log.e("sqs","PREfix!!!!!!!!!id--->"+pre1);

            // Same empty-contact check as sendSosRequest; the retry reruns it after reading the
            // preferences again.
            if ("".equals(num1) && "".equals(num2) && "".equals(num3)) {
                BleServiceHelper.sendBroadcast(context, "com.braveto.w22.BLE_SOS_REQUEST_FAIL");
                Toast.makeText(context,context.getResources().getString(R.string.sos_new_toast10) , Toast.LENGTH_SHORT).show();
                Log.i(TAG, "ContentMainOperator sendSosRequest phone num is null!");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    	Map<String, String> locat = null;
                        Log.i(TAG, "ContentMainOperatorRunnable-->");
                        
                        locat = getGpsLocation(context);
                        
                        Message msg1 =new Message();
                        msg1.what = STARTGPS;
                        msg1.obj = context;
						handler.sendMessage(msg1);
                        
                        if(locat==null){
                        	Message msg =new Message();
	                		msg.what = NOGPS;
	                		msg.obj = context;
							handler.sendMessage(msg);
							
							// Unlike sendSosRequest, a null result or status "exception" here
							// leads to a retry instead of the no-location path.
							locat = AddressInfoUtil.getLocation(context);
							Message msg2 =new Message();
							msg2.what = STARTBASEWIFI;
							msg2.obj = context;
							handler.sendMessage(msg2);
                            // 再次回去基站信息
                            if (locat != null && !"exception".equals(locat.get("status"))) {
                               
                                // Status "ok" is handled as in sendSosRequest. Any other status
                                // except "exception" sends the coordinate-free SMS and a FAIL
                                // broadcast.
                                if ("ok".equals(locat.get("status"))) {
                                	
                                	Message msg4 =new Message();
                    				msg4.what = BASEWIFIOK;
                    				msg4.obj = context;
                    				handler.sendMessage(msg4);
                    				
                                	String lng = locat.get("lng");
                                	String lat = locat.get("lat");
									double latitude = Double.valueOf(lat).doubleValue();
									double longitude = Double.valueOf(lng).doubleValue();
									double[] transFormLatLngChinaOfMars = MarsAdreess.transFormLatLngChinaOfMars(latitude,longitude);
									lat = "" + transFormLatLngChinaOfMars[0];
									lng = "" + transFormLatLngChinaOfMars[1];
									locat.put("lat", "" + transFormLatLngChinaOfMars[0]);
									locat.put("lng", "" + transFormLatLngChinaOfMars[1]);
									 
                                    // As in sendSosRequest, the server report comes before the
                                    // SMS, and the broadcast follows only the sendMessage1 result.
                                    operator.sendSosRequestToServer(context,locat);
                                	boolean sosStatus = SendSMSManager.getInstance().sendMessage1(
                            				context, Integer.parseInt(id), lat, lng,  pre1+num1, pre2+num2, pre3+num3, 
                            				pre1,pre2,pre3);
                                    sendSMSBroadcast(context, sosStatus);
                                } else {
                                	Message msg5 =new Message();
                					msg5.what = LOCATIONFAIL;
                					msg5.obj = context;
                					handler.sendMessage(msg5);
                					operator.sendSosRequestToServer(context,locat);
                                    SendSMSManager.getInstance().sendMessage2(context, Integer.parseInt(id), pre1+num1, pre2+num2, pre3+num3);
                                    sendSMSBroadcast(context, false);
                                }
                           }else{
                        	   Log.d("sqs", "定位不成功,再定位一次");
                        	   // Called from this worker thread, it reads the contacts and id
                        	   // again and starts another worker that repeats the GPS and network
                        	   // lookups. This thread itself makes no broadcast. The second
                        	   // attempt has no retry of its own, so if it fails again it ends
                        	   // with the coordinate-free SMS and a FAIL broadcast.
                        	   sendSosRequest(context);
                           } 
                       } else {
                        	Log.i(TAG, "ContentMainOperatorRunnable locat-->" + locat);
                        	if(locat!=null){
	                        	Message msg =new Message();
	                    		msg.what = FINDGPS;
	                    		msg.obj = context;
								handler.sendMessage(msg);
                            
	                            String lng = locat.get("lng");
	                            String lat = locat.get("lat");

                                // 获取到的经纬度需要进行转换。
								double latitude = Double.valueOf(lat).doubleValue();
								double longitude = Double.valueOf(lng).doubleValue();
								double[] transFormLatLngChinaOfMars = MarsAdreess.transFormLatLngChinaOfMars(latitude,longitude);
								locat.put("lat", "" + transFormLatLngChinaOfMars[0]);
								locat.put("lng", "" + transFormLatLngChinaOfMars[1]);
								
								lat = "" + transFormLatLngChinaOfMars[0];
								lng = "" + transFormLatLngChinaOfMars[1];
								operator.sendSosRequestToServer(context,locat);
	                            
	                            // As in sendSosRequest, an empty id skips the SMS and leaves the
	                            // attempt without any broadcast.
	                            if (!id.equals("")) {
	                                boolean sosStatus = SendSMSManager.getInstance().sendMessage1(
	                                        context, Integer.parseInt(id), lat, lng,  pre1+num1, pre2+num2, pre3+num3, 
	                                        pre1,pre2, pre3);
	                                sendSMSBroadcast(context, sosStatus);
	                            } else {
	                                Log.i(TAG, "ContentMainOperator sendSosRequest result no id!");
		                        }
	                        }
                        }
                    }
                    // Same mapping as in sendSosRequest: true gives the OK broadcast and false
                    // gives the FAIL broadcast.
                    private void sendSMSBroadcast(Context context, boolean status) {
                        if (status) {
                            Log.i(TAG, "ContentMainOperator sendSosRequest result success");
                            BleServiceHelper.sendBroadcast(context, "com.braveto.w22.BLE_SOS_REQUEST_OK");
                        } else {
                            Log.i(TAG, "ContentMainOperator sendSosRequest result send error");
                            BleServiceHelper.sendBroadcast(context, "com.braveto.w22.BLE_SOS_REQUEST_FAIL");
                        }
                    }
                }).start();

            }
            // Always false; the outcome is known only from the broadcasts.
            return false;
    }


}
