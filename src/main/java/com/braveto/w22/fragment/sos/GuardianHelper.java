/*
 * Checks vital-sign readings against low/high limits stored in preferences and, when any reading
 * is out of range, raises local notifications, sends SMS to up to three numbers and starts a
 * server request. Blood pressure arrives as a "systolic/diastolic" string, and heart and breathing
 * rate arrive as numeric strings. notifyCheck builds the shared message text first and uses it as
 * the trigger. Two preference switches then decide whether notifyCheckSelf posts per-value
 * notifications and whether notifyCheckSosAndFollowers sends the SMS and the background HTTP call.
 * guardianCheck is the one range test every path uses, and it re-reads the limits from preferences
 * on each call.
 */
package com.braveto.w22.fragment.sos;

import android.content.Context;
import android.util.Log;

import com.calvotro.w22.R;
import com.braveto.helolx.GlobalData;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.MeasureData;
import com.braveto.w22.net.HttpUrlRequest;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.service.SendSMSManager;
import com.braveto.w22.utils.PrefUtils;
import com.braveto.w22.utils.UserInformationUtils;

import org.json.JSONObject;

/**
 * Holds a Context that is used for preference reads, string resources and the Context passed to
 * the HTTP request. The request-listener callbacks at the end of the class only log.
 */
public class GuardianHelper implements NetWorkAccessTools.RequestTaskListener<JSONObject>{
	private Context context;
	
	public GuardianHelper(Context context){
		this.context=context;
	}
	
	/**
	 * 检测血压是否超出Guardian的范围
	 * @param bp
	 * 			找到最新的一条在线血压值的字符串
	 * @return
	 * 			返回1:超出范围；0:在范围内或无法解析
	 */
	public int guardianCheckBP(String bp){
		// Starts at 0, so null, "", "0", a string without "/" or non-numeric parts all end as "in
		// range".
		int result=0;
		if(bp!=null && !bp.equals("") &&!bp.equals("0")){
			String[] bps=bp.split("/");
			// A missing "/" (for example "120") raises ArrayIndexOutOfBoundsException and a bad
			// number raises NumberFormatException. Both are swallowed here, including parse
			// failures of stored limits inside guardianCheck.
			try{
				int sysbp= Integer.parseInt(bps[0]);
				int diabp=Integer.parseInt(bps[1]);
				// Short-circuits, so diastolic is not checked once systolic is out of range.
				// Example with a systolic high of 140: "150/85" gives 1.
				if(1==guardianCheck(sysbp, flag_Systolic) ||  1==guardianCheck(diabp, flag_Dyastolic)){
					result= 1;
				}
			}catch(Exception e){
			}
		}	
		return result;
	}
	/**
	 * 检测数据是否超出Guardian的范围
	 * 这里只检测血压的舒张压、收缩压和心率、呼吸
	 * @param data 要检测的数值
	 * @param flag 指定要检测的类型：舒张压、收缩压、心率或呼吸
	 * @return 返回1:超出范围；0:在范围内或未设置范围
	 */
	public int guardianCheck(int data,int flag){
		// The empty defaults mean an unknown flag, or a limit that was never saved, leaves a
		// string empty, and the method returns 0.
		String lowStr="";
		String highStr="";
		boolean result= false;
		switch(flag){
			case flag_Systolic:
				lowStr=PrefUtils.getString(context, lowerValue_Systolic, "");
				highStr=PrefUtils.getString(context, higherValue_Systolic, "");
				break;
			case flag_Dyastolic:
				lowStr=PrefUtils.getString(context, lowerValue_Dyastolic, "");
				highStr=PrefUtils.getString(context, higherValue_Dyastolic, "");
				break;
			case flag_HeartRate:
				lowStr=PrefUtils.getString(context, lowerValue_HeartRate, "");
				highStr=PrefUtils.getString(context, higherValue_HeartRate, "");
				break;
			case flag_BreathRate:
				lowStr=PrefUtils.getString(context, lowerValue_BreathRate, "");
				highStr=PrefUtils.getString(context, higherValue_BreathRate, "");
				break;
		}
		// Both limits must be set. The bounds are inclusive: with low 60 and high 100, a value of
		// 100 gives 0, 101 gives 1 and 59 gives 1. A non-numeric stored limit throws
		// NumberFormatException to the caller.
		if(!"".equals(lowStr)&&!"".equals(highStr)){
			int parseIntLow = Integer.parseInt(lowStr);
			int parseIntHigh = Integer.parseInt(highStr);
			if(data>parseIntHigh || data<parseIntLow){
				result=true;
			}
		}
		return (result)?1:0; 
	}
	
	/**
	 * 检测在线测量的血压，心率和呼吸是否超过Guardian的范围
	 * 然后根据设置发送通知、短信和邮件
	 * @param bp
	 * @param hr
	 * @param br
	 * @param mdbp	血压数据的Measuredata
	 * @param mdhr  心率数据的Measuredata
	 * @param mdbr	呼吸数据的Measuredata
	 */
	public void notifyCheck(String bp,String hr,String br,
			MeasureData mdbp,MeasureData mdhr,MeasureData mdbr){
		// A null result means no value was out of range, so neither the notification branch nor
		// the SOS branch runs.
		String notifycontent=getNotificationContent(bp,hr,br);
		if(notifycontent!=null){
			// The switches are stored as strings, where "1" means on. The default "0" treats a
			// never-saved switch as off. The two switches are independent, so both can fire for
			// one reading.
			String isCheck1 = PrefUtils.getString(context, notifyOnMe, "0");
			if("1".equals(isCheck1)){  //通知我
				notifyCheckSelf(bp,hr,br,mdbp,mdhr,mdbr);
			}
			String isCheck2 = PrefUtils.getString(context, SOS_Function, "0");
			if("1".equals(isCheck2)){  //通知我的Team   短信和邮件是同样内容，所以提取出来
				notifyCheckSosAndFollowers(notifycontent);
			}
		}	
	}
	/**
	 * Returns null unless at least one value is out of range. Otherwise it builds the header, then
	 * the flagged parts joined by " - ", then ". " and a closing resource text. Example with BP
	 * "150/95" out, HR 72 in and BR 30 out: "<content1> name surname: <bp> 150/95 - <br1> 30.
	 * <content2>". Unlike guardianCheckBP, parse errors propagate here.
	 */
	private String getNotificationContent(String bp,String hr,String br){
		String userName = PrefUtils.getString(context, "USER_INFO_NAME", "");
		String userSurname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");
		boolean appendBp=false,appendHr=false,appendBr=false;
		StringBuilder content_tomy = new StringBuilder();
		content_tomy.append(context.getString(R.string.guardian_notify_measure_content1)+" "
				+ userName + " " + userSurname + ": ");
		// BP is considered only when the global BP switch is on. A value of "0" means no reading,
		// and a non-"0" value must contain "/".
		if(GlobalData.ENABLE_BP && bp != null && !bp.equals("0")){  //测量血压
			String[] bps = bp.split("/");
			int sysbp = Integer.parseInt(bps[0]);
			int diabp = Integer.parseInt(bps[1]);
			if(1 == guardianCheck(sysbp, flag_Systolic) || 1 == guardianCheck(diabp, flag_Dyastolic)){//如果血压在Gardian设置的范围之外再通知
				appendBp=true;
				content_tomy.append(context.getString(R.string.text_myreport_bp) + " " + bp );
			}
		}
		// hr and br must parse as integers. A value of zero or below counts as no reading and is
		// skipped.
		int hrint = Integer.parseInt(hr);
		if(hrint > 0 && guardianCheck(hrint, flag_HeartRate)==1){        //心率
			if(appendBp)content_tomy.append(" - ");
			content_tomy.append(context.getString(R.string.text_myreport_hr) + " " + hr);
			appendHr=true;
		}
		int brint = Integer.parseInt(br);
		if(brint > 0 && guardianCheck(brint, flag_BreathRate)==1){    //呼吸
			// The separator is added only if an earlier part was appended, so the text never
			// starts with " - ".
			if(appendBp||appendHr)content_tomy.append(" - ");
			content_tomy.append(context.getString(R.string.text_myreport_br1) + " " + br);
			appendBr=true;
		}
		String notification=null;
		if(appendBp||appendHr||appendBr){
			content_tomy.append( ". ");
			StringBuilder content_tofriend = new StringBuilder(content_tomy);
			content_tofriend.append(context.getString(R.string.guardian_notify_measure_content2));
			notification=content_tofriend.toString();
		}
		return notification;
	}
	
	/**
	 * Sends one text to all three contacts, each formed as stored prefix plus number, and unset
	 * entries are empty strings. It then starts the server request with the same text.
	 */
	private void notifyCheckSosAndFollowers(final String notifycontent){  //通知我的Team
		String num1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
		String num2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
		String num3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");
		String pre1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
		String pre2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
		String pre3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");
		SendSMSManager.getInstance().sendGuardianMessage(
				pre1 + num1, pre2 + num2, pre3 + num3,notifycontent);
		
		/***********  通知我的Followers On WeCare  **************/
		final String isCheck3=PrefUtils.getString(context, toMyFollowerOnWecare, "0");   
		// The request body is the notification text prefixed with "GUARDIAN<", the same prefix
		// notifyCheckObslete uses.
		final String email="GUARDIAN<" + notifycontent;
		final String emailTile=context.getResources().getString(R.string.email_guardian1_title);
		Log.d("sqs", "开始notifyHttpClient上传...");
		// The HTTP call runs on a new thread because Android rejects network access on the main
		// thread. The response is only logged, and nothing is retried.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String guardianSOSEmail = HttpUrlRequest.getInstance().guardianSOSEmail(context, UserInformationUtils.getUserIDLocal(context), emailTile, email, "1", isCheck3, "sendMessageToGuardian.do");
				Log.d("sqs", "guardianSOSEmail"+guardianSOSEmail);	
			}
		}).start();
	}
	public static final String notifyOnMeNew="GUARDIAN_NOTIFYONME_NEW";   //我接收Notification on me的唯一标识
	/**
	 * Posts one notification per out-of-range value instead of one combined text. Each
	 * notification carries its own MeasureData and a per-vital type number, and its header is
	 * built the same way as in getNotificationContent.
	 */
	private void notifyCheckSelf(String bp,String hr,String br,
			MeasureData mdbp,MeasureData mdhr,MeasureData mdbr){  //通知自己
		String userName = PrefUtils.getString(context, "USER_INFO_NAME", "");
		String userSurname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");
		String content_tomy = context.getString(R.string.guardian_notify_measure_content1)+" "
				+ userName + " " + userSurname + ": ";
		if(GlobalData.ENABLE_BP && bp!= null && !bp.equals("0")){
			String[] bps = bp.split("/");
			int sysbp = Integer.parseInt(bps[0]);
			int diabp = Integer.parseInt(bps[1]);
			if(1 == guardianCheck(sysbp, flag_Systolic) || 1 == guardianCheck(diabp, flag_Dyastolic)){
				// FLAG_NOTIFY is static and is incremented before each use, so every notification
				// gets a fresh number. The numbering starts at 1002 and continues across instances
				// for the life of the process.
				FLAG_NOTIFY++;
				String s = content_tomy + context.getString(R.string.text_myreport_bp) + " " + bp + ". " ;
				MyApplication.NotificationGuardian(s,FLAG_NOTIFY, mdbp,4);
			}
		}
		int hrint = Integer.parseInt(hr);
		if(hrint > 0 && guardianCheck(hrint, flag_HeartRate)==1){
			FLAG_NOTIFY++;
			String s = content_tomy + context.getString(R.string.text_myreport_hr) + " " + hr + ". " ;
			MyApplication.NotificationGuardian(s,FLAG_NOTIFY, mdhr,2);
		}
		int brint = Integer.parseInt(br);
		if(brint > 0 && guardianCheck(brint, flag_BreathRate)==1){
			FLAG_NOTIFY++;
			String s = content_tomy + context.getString(R.string.text_myreport_br1) + " " + br + ". " ;
			MyApplication.NotificationGuardian(s,FLAG_NOTIFY, mdbr,3);
		}	
	}
	
	//旧的合并版本，现由notifyCheckSelf()和notifyCheckSosAndFollowers()分别处理
	public void notifyCheckObslete(String bp,String hr,String br, MeasureData mdbp){
		
		String userName = PrefUtils.getString(context, "USER_INFO_NAME", "");
		String userSurname = PrefUtils.getString(context, "USER_INFO_SURNAME", "");
		String isCheck1 = PrefUtils.getString(context, notifyOnMe, "0");  //通知我
		final String isCheck2 = PrefUtils.getString(context, SOS_Function, "0");//通知我Team
		final String isCheck3 = PrefUtils.getString(context, toMyFollowerOnWecare, "0");//通知我的Team Members
		String num1 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER1, "");
		String num2 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER2, "");
		String num3 = PrefUtils.getString(context, USER_INFO_SOS_NUMBER3, "");
		String pre1 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX1, "");
		String pre2 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX2, "");
		String pre3 = PrefUtils.getString(context, USER_INFO_SOS_PREFIX3, "");
		boolean appendBp=false,appendHr=false,appendBr=false;
		StringBuilder content_tomy = new StringBuilder();
		content_tomy.append(context.getString(R.string.guardian_notify_measure_content1)+" "
				+ userName + " " + userSurname + ": ");
		
		if(GlobalData.ENABLE_BP){
			if(bp != null && !bp.equals("0")){
				String[] bps = bp.split("/");
				int sysbp = Integer.parseInt(bps[0]);
				int diabp = Integer.parseInt(bps[1]);
				if(1 == guardianCheck(sysbp, flag_Systolic) || 1 == guardianCheck(diabp, flag_Dyastolic)){
					appendBp=true;
					content_tomy.append(context.getString(R.string.text_myreport_bp) + " " + bp );
				}else{
					content_tomy.append("");
				}
			}else{
				content_tomy.append("");
			}
		}else{
			content_tomy.append("");
		}
		
		int hrint = Integer.parseInt(hr);
		if(hrint > 0 && guardianCheck(hrint, flag_HeartRate)==1){
			if(appendBp)content_tomy.append(" - ");
			content_tomy.append(context.getString(R.string.text_myreport_hr) + " " + hr);
			appendHr=true;
		}else{
			content_tomy.append("");
		}
		int brint = Integer.parseInt(br);
		if(brint > 0 && guardianCheck(brint, flag_BreathRate)==1){
			if(appendHr)content_tomy.append(" - ");
			content_tomy.append(context.getString(R.string.text_myreport_br1) + " " + br);
			appendBr=true;
		}
		
		if(appendBp||appendHr||appendBr){
			content_tomy.append( ". ");
			Log.d("ZABQQ",content_tomy.toString());
			StringBuilder content_tofriend = new StringBuilder(content_tomy);
			content_tofriend.append(context.getString(R.string.guardian_notify_measure_content2));
			// The friend text gets the same "GUARDIAN<" prefix as in notifyCheckSosAndFollowers
			// before it is uploaded.
			final String content="GUARDIAN<" + content_tofriend.toString();
			

			if ("1".equals(isCheck1)) {   //通知我
				if (!content_tomy.toString().equals(context
						.getString(R.string.guardian_notify_measure_content1)+" "
								+ userName + " " + userSurname + ": ")) {
					FLAG_NOTIFY++;
					Log.d("ZAB", "定是测量发送通知给自己FLAG_NOTIFY = " + FLAG_NOTIFY);
					// Uses the three-argument NotificationGuardian call with no per-vital type
					// number.
					MyApplication.NotificationGuardian(content_tomy.toString(), FLAG_NOTIFY, mdbp);
				}
			}
			
			if ("1".equals(isCheck2)) {  //通知我的SOS Team		
				if (!content_tofriend.equals(context.getString(R.string.guardian_notify_measure_content1)+" "
								+ userName + " " + userSurname + ": ")) {
					SendSMSManager.getInstance().sendGuardianMessage(pre1 + num1,
							pre2 + num2, pre3 + num3, content_tofriend.toString());
				}
			}
			
			final String emailTile=context.getResources().getString(R.string.email_guardian1_title);
			Log.d("sqs", "开始notifyHttpClient上传...");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Passes the SOS and follower switches through as read, unlike
					// notifyCheckSosAndFollowers, which fixes the SOS value to "1".
					String guardianSOSEmail = HttpUrlRequest.getInstance().guardianSOSEmail(context, UserInformationUtils.getUserIDLocal(context), emailTile, content, isCheck2, isCheck3, "sendMessageToGuardian.do");
					Log.d("sqs", "guardianSOSEmail"+guardianSOSEmail);	
				}
			}).start();
		}
	}
	
	
	
	/***************选择flag，确定检测的哪一种数据是否要发送通知给家属和自己************************/
	   public static int FLAG_NOTIFY = 1001;
	   /**
	    * These flag values select which low/high preference pair guardianCheck reads. Any other
	    * value matches no case.
	    */
	   public static final int flag_Dyastolic=1;
	   public static final int flag_Systolic=2;
	   public static final int flag_HeartRate=3;
	   public static final int flag_BreathRate=4;
	   
	   /***************发送通知给家属的标识***********/
       public static final String toMyFollowerOnWecare="GUARDIAN_TOMYFOLLOWERONWECARE";
	   
	   /***************发送通知给自己的标识************/
       
       public static final String notifyOnMe="GUARDIAN_NOTIFYONME";   //我的guardian界面里刚进去的时候Notification on me按钮
       
       
    /*******************发送短信的号码*******************/
    private static final String USER_INFO_SOS_NUMBER1 = "User_info_sos_number1";
	/**
	 * The numbers pair with the prefixes by index: prefix N plus number N forms the Nth SMS
	 * recipient, as concatenated in notifyCheckSosAndFollowers and notifyCheckObslete.
	 */
	private static final String USER_INFO_SOS_NUMBER2 = "User_info_sos_number2";
	private static final String USER_INFO_SOS_NUMBER3 = "User_info_sos_number3";
	private static final String USER_INFO_SOS_PREFIX1 = "User_info_sos_prefix1";
	private static final String USER_INFO_SOS_PREFIX2 = "User_info_sos_prefix2";
	private static final String USER_INFO_SOS_PREFIX3 = "User_info_sos_prefix3";
	   
	   
	/***************Guardian标识******************/
	/** 舒张压最低值标识 */
	public static final String lowerValue_Dyastolic = "GUARDIAN_LOWERVALUE_DYASTOLIC";
	/** 舒张压最大值标识 */
	public static final String higherValue_Dyastolic = "GUARDIAN_HIGHERVALUE_DYASTOLIC";
	
	/** 收缩压最低值标识 */
	public static final String lowerValue_Systolic = "GUARDIAN_LOWERVALUE_SYSTOLIC";
	/** 收缩压最大值标识 */
	public static final String higherValue_Systolic = "GUARDIAN_HIGHERVALUE_SYSTOLIC";
	
	/** 心率最低值的标识 */
	public static final String lowerValue_HeartRate = "GUARDIAN_LOWERVALUE_HEARTRATE";
	/** 心率最大值的标识 */
	public static final String higherValue_HeartRate = "GUARDIAN_HIGHERVALUE_HEARTRATE";
	
	/** 呼吸最低值的标识 */
	public static final String lowerValue_BreathRate = "GUARDIAN_LOWERVALUE_BREATHRATE";
	/** 呼吸最大值的标识 */
	public static final String higherValue_BreathRate = "GUARDIAN_HIGHERVALUE_BREATHRATE";
	
	/** 是否发送通知和短信标识 */
	public static final String SOS_Function = "GUARDIAN_SOS_FUNCTION";
	
	
	/**
	 * The request code that onRequestSuccess recognises. Successes with any other code are
	 * ignored.
	 */
	private static final int SAVE_NOTIFY_TO_SERVER = 5;
	
	@Override
	public void onRequestStart(int requestCode) {
		Log.d("sqs", "开始notify上传...");
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
	}

	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		switch(requestCode){
		case SAVE_NOTIFY_TO_SERVER:{
			Log.d("sqs", "notify上传成功:"+t.toString());
			break;
		}
		}
		
	}

	@Override
	public void onRequestFail(int requestCode) {
		// A failure is only logged with its request code, and nothing is retried.
		Log.d("sqs", "notify上传失败:"+requestCode);
	}

	@Override
	public void onRequestFinish() {
	}

}
