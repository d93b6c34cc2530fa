/*
 * Handles the broadcasts that the JPush SDK delivers, branching on the intent action. Custom
 * messages are matched by substring. SOS and GUARDIAN texts raise notifications. JSON carrying
 * msgType is parsed on a background thread. Update notices raise a notification and an app-wide
 * broadcast. Every custom message is also handed to MainActivity when it is in the foreground.
 * onReceive refreshes the LocalBroadcastManager field before anything else, and
 * sendWecareBroadcast relies on that field being set.
 */
package com.braveto.w22.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.activity.MainActivity;
import com.braveto.w22.constant.FrendsDetailInfo;
import com.braveto.w22.fragment.sos.GuardianHelper;
import com.braveto.w22.utils.JsonUtil;
import com.braveto.w22.utils.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	/**
	 * Reassigned on every onReceive call and read later by sendWecareBroadcast on its worker
	 * thread.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Holds the payload parsed from the most recent msgType 1 message; each such message
	 * overwrites it.
	 */
	private FrendsDetailInfo frendsDetailInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        if (bundle.containsKey(JPushInterface.EXTRA_TITLE)) {
            String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        }
        if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        }
        // 消息的内容类型
        if (bundle.containsKey(JPushInterface.EXTRA_CONTENT_TYPE)) {
            String content_type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
        	}
        if (bundle.containsKey(JPushInterface.EXTRA_MSG_ID)) {
            String t = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        }
           // The actions are tested in a fixed order and only the first match runs; an unmatched
           // action falls through to the final log branch.
           if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String registrationIdString = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.i("cq", "registrationIdString=" + registrationIdString);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			if (bundle.containsKey(JPushInterface.EXTRA_MESSAGE)) {
				final String messageString = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.i("lys", "messageString=" + messageString);
				Log.i("lys", "extra=" + extra);
				Log.i("lys","收到了自定义消息messageString="+messageString);
				// The SOS text is split on "/". For example, "SOS/Tom/113.9/22.5" gives four
				// parts, so the notification body is "22.5,113.9" (part 3, a comma, part 2) and
				// the broadcast carries friendsname=Tom, lng=113.9, lat=22.5. The SOS and GUARDIAN
				// tests are separate ifs, so one message can trigger both.
				if(messageString.contains("SOS")){
					Log.e("lys","SOS接收到了自定义消息！！！"+messageString);
					String[] str = messageString.split("/");
					
					// A message with three or fewer parts after splitting is only logged.
					if (str.length > 3) {
						MyApplication.NotificationSOS(str[1], str[3] + "," + str[2]);//通知栏消息
						Intent intents = new Intent();
						intents.setAction("SOS_REQUEST_MESSAGE");
						intents.putExtra("friendsname",str[1]);
						intents.putExtra("lng",str[2]);
						intents.putExtra("lat",str[3]);
						// Setting the package limits delivery to receivers inside this app.
						intents.setPackage(context.getPackageName());
						context.sendBroadcast(intents);
					}
				}
				//收到确认通知
				if(messageString.contains("GUARDIAN")){
					Log.d("lsy","进入guardian消息接收");
					// Only the text between the first and second "<" is used. "GUARDIAN<Alice
					// accepted" yields "Alice accepted", and "a<b<c" yields "b".
					String[] guardianParts = messageString.split("<");
					if (guardianParts.length > 1) {
						// The shared static counter is raised before use, so each guardian
						// notification is passed a new value.
						GuardianHelper.FLAG_NOTIFY++;
						MyApplication.NotificationGuardian(guardianParts[1], GuardianHelper.FLAG_NOTIFY,null);
					}
				}
				// This test heads the else-if chain, so a message containing "msgType" never
				// reaches the update branches, even if it also contains update text. The parsing
				// runs on its own thread, not on the receiver's thread.
				if (messageString.contains("msgType")) {
					new Thread() {
						public void run() {
							sendWecareBroadcast(messageString);
						}
					}.start();
				}

				else if(messageString.contains("helo has update") || messageString.contains("helo update")){//app有升级
					MyApplication.Notification(context.getString(R.string.app_name)+":"+context.getString(R.string.receive_new_message),context.getString(R.string.receive_new_app), context.getString(R.string.receive_new_app_on_server), GlobalData.notification_count_newapp, 4,10);
					Intent intents = new Intent();
		        	intents.setAction("com.braveto.w22.ACTION_NEWVERSION_APP");  
		        	intents.putExtra("message", messageString);
		        	context.sendBroadcast(intents);
				}
				else if(messageString.contains("firmware update") || messageString.contains("Bin")){//固件有升级
					MyApplication.Notification(context.getString(R.string.app_name)+":"+context.getString(R.string.receive_new_message),context.getString(R.string.receive_new_firmware), context.getString(R.string.receive_new_firmware_on_server), GlobalData.notification_count_newfw,5,11);
					Intent intents = new Intent();
		        	intents.setAction("com.braveto.w22.ACTION_NEWVERSION_FIRMVERSION");  
		        	intents.putExtra("message",messageString);
		        	context.sendBroadcast(intents);
				}
			}
			// 自定义消息不会展示在通知栏，完全要开发者写代码去处理
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了通知");
			Log.i("lys", "jp -收到通知");
			String notificationTileString = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			Log.i("lys", "notificationTileString=" + notificationTileString);
			String alertString = bundle.getString(JPushInterface.EXTRA_ALERT);
			Log.i("lys", "alertString=" + alertString);
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.i("lys", "notificationId=" + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Passes the message id back to the SDK so it can record that the notification was
			// opened.
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			if (bundle.containsKey(JPushInterface.EXTRA_EXTRA)) {
				String myValue = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			}
			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_FILE_PATH)) {
				String htmlFilePath = bundle.getString(JPushInterface.EXTRA_RICHPUSH_FILE_PATH);
			}
			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_HTML_PATH)) {
				String ex1 = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_PATH);
			}
			if (bundle.containsKey(JPushInterface.EXTRA_RICHPUSH_HTML_RES)) {
				String extra = bundle.getString(JPushInterface.EXTRA_RICHPUSH_HTML_RES);
				String[] ex2 = extra.split(",");
			}
		} else {
			Log.d("其它的action行为", "Unhandled intent - " + intent.getAction());
		}

	}

	// send msg to MainActivity
	private void processCustomMessage(Context context, Bundle bundle) {
		Log.d("lys", "processCustomMessage jp = MainActivity.isForeground==" + MainActivity.isForeground);
		if (MainActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent("com.yunmo.mypushdemo.permission.JPUSH_MESSAGE");
			msgIntent.putExtra("message", message);
			if (!MyUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson != null && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			msgIntent.setPackage(context.getPackageName());
			context.sendBroadcast(msgIntent);
	}
	}
	// 打印所有的 intent extra 数据
		private static String printBundle(Bundle bundle) {
			StringBuilder sb = new StringBuilder();
			for (String key : bundle.keySet()) {
				if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
					sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
					sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
				} else {
					sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
				}
			}
			return sb.toString();
		}

	/**
	 * Parses the message as JSON and dispatches on msgType through local broadcasts, which reach
	 * only receivers registered in this process. Type 1 is a friend request: the first entry of
	 * the parsed info list supplies the id and the name. Types 2 and 3 both send the same refresh
	 * action. Text that is not JSON, or JSON without an integer msgType, is printed and nothing is
	 * sent.
	 */
	public void sendWecareBroadcast(String message) {
		try {
			JSONObject obj = new JSONObject(message);

			if (obj.getInt("msgType") == 1) {

				frendsDetailInfo = JsonUtil.parseOneDay(message, FrendsDetailInfo.class);
				String id = frendsDetailInfo.getInfo().get(0).getId();
				String name = frendsDetailInfo.getInfo().get(0).getName();
				// Only a real name passes through MyUtil.unicodeToUtf8. An empty string, the
				// literal text "null" or a null value falls back to the no_name string resource.
				if (!"".equals(name)&&!"null".equals(name)&&(name!=null)) {
					name = MyUtil.unicodeToUtf8(name);//昵称
				}else{
					name = MyApplication.mApplication.getString(R.string.no_name);
				}

				MyApplication.Notificationa(name);//通知栏消息
				// The request dialog (MainActivity's WecareAddFrendsBroadcastReceiver) answers this request id.
				Intent intents = new Intent("com.braveto.w22.WECARE_ADD_FRIENDS");
				intents.putExtra("name", name);
				// The id arrives as a string and is sent as a long extra.
				intents.putExtra("id", Long.parseLong(id));
				localBroadcastManager.sendBroadcast(intents);
			}
			// msgType is read again for each test; values other than 1, 2 and 3 send nothing.
			if (obj.getInt("msgType") == 2) {
				Intent intents = new Intent();
				intents.setAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH");  
				localBroadcastManager.sendBroadcast(intents);
			}
			if(obj.getInt("msgType")==3){
				Intent intents = new Intent();
				intents.setAction("com.braveto.w22.MY_BROADCASTRECEIVER_REFRESH");  
				localBroadcastManager.sendBroadcast(intents);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
