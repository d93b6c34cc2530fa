/*
 * Builds one lifestyle summary for the locally stored user and uploads it as JSON. onHandleIntent
 * reads the newest stored time from NewDBHelper and requires at least five task rows at that time.
 * It then takes the last value per cmd, the step count and the latest sleep period computed by
 * dealWithSleep, and posts them through BleOffDataTools. On a successful post it deletes the
 * uploaded rows and runs again while rows remain. The MyApplication lifestyleservice flag is
 * raised for the run and cleared on each normal exit.
 */
package com.braveto.w22.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.braveto.helolx.MyApplication;
import com.braveto.w22.constant.NewEntity;
import com.braveto.w22.constant.NewOutLineEntity;
import com.braveto.w22.net.BleOffDataTools;
import com.braveto.w22.net.NetWorkAccessTools;
import com.braveto.w22.utils.DateFormatTool;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.LoggingManager;
import com.braveto.w22.utils.NewDBHelper;
import com.braveto.w22.utils.UserInformationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UpDataIntentServer extends IntentService {

	protected static final String TAG = "UpDataIntentServer";

	public UpDataIntentServer() {
		super("UpDataIntentServer");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Raised for the run; each normal exit path below clears it again.
		MyApplication.getInstance().lifestyleservice = true;
		final Context mContext = getApplicationContext();
		// 如果有任务数据，则上传
		String userStr = UserInformationUtils.getUserIDLocal(mContext);
		final UserInformationUtils.UserInfo user = UserInformationUtils.getUserInfoFromSP(mContext);

		if (null != userStr && !userStr.equals("") && null != user) {
			long userId = Long.valueOf(userStr);
			// "M" maps to 1; any other gender, or null, maps to 0.
			int sex = Integer.valueOf(user.getGender() == null ? "0" : user
					.getGender().equals("M") ? "1" : "0");
			String nickName = user.getSurName();
			String ageStr = user.getBirthday();
			int age = 0;

			// Age is whole years of 365 days (31,536,000 seconds), truncated. For example, 10,000
			// days gives 27 years.
			if (null != ageStr && ageStr.length() > 5) {

				age =  (int) ((DateFormatTool.getCurrentTime() - DateFormatTool
						.getSpecialTime(ageStr)) / 1000 / 31536000);
			}

			Log.e(TAG, "userid= " + userId + "/sex=" + sex + "/nickname="
					+ nickName + "/ageStr=" + ageStr);
			long standardTime = NewDBHelper.getInstance(mContext).getMaxTime(userId, 1);
			Log.d(TAG, "standardTime=" + standardTime);
			// A zero max time ends the run, so nothing is queried or sent.
			if (standardTime == 0 )
			{
				MyApplication.getInstance().lifestyleservice = false;
				return;
			}
			// This time is used again after a successful post, where rows for it are deleted.
			List<NewEntity> listBase = NewDBHelper.getInstance(mContext).getTaskData(userId, standardTime);
			Log.d(TAG, "listBase:" + listBase.toString());

			//数据少于5条,不上传
			if (listBase.size() < 5) {
				MyApplication.getInstance().lifestyleservice = false;
				return;
			}
			int sysValue = 0;
			int diaValue = 0;
			int hrValue = 0;
			int brValue = 0;
			int moodValue = 0;
			int energyValue=0;
			// When a cmd appears more than once, later rows overwrite earlier ones, so the last
			// row in list order wins. cmd 1 fills sysValue from value and diaValue from backup.
			for (int i = 0; i < listBase.size(); i++) {
				NewEntity temp = listBase.get(i);

				if (temp.getCmd() == 1) {
					sysValue = (int) temp.getValue();
					diaValue = (int) temp.getBackup();
				}
				if (temp.getCmd() == 2) {
					hrValue = (int) temp.getValue();
				}
				if (temp.getCmd() == 3) {
					brValue = (int) temp.getValue();
				}
				if (temp.getCmd() == 4) {
					moodValue = (int) temp.getValue();
				}
				if (temp.getCmd() == 5) {
					energyValue = (int) temp.getValue();
				}

			}
			// Step and sleep lookups use a day-level time derived from standardTime by formatting
			// it as a date string and parsing it back.
			int step = (int) NewDBHelper.getInstance(mContext).getNewStep(
					userId, DateFormatTool.getSpecialTime(DateFormatTool
					.times2DateS(standardTime + "")));

			Log.d(TAG, "今天的最新计步:"+ step);
			List<NewEntity> listSleep = NewDBHelper.getInstance(mContext).getSleepList(
					userId,(DateFormatTool.getSpecialTime(DateFormatTool
							.times2DateS(standardTime + ""))));


			sleepCell sleepCell = dealWithSleep(listSleep);
			// before 9:00 with no sleep recorded for this day, fall back to the previous day's sleep
			if (sleepCell.sleepSum == 0 && standardTime <  DateFormatTool
					.getSpecialTime(DateFormatTool
					.times2DateS("" + standardTime))
					+ (24 - 15) * 60 * 60 * 1000) {
				// Same query shifted back by 86,400,000 ms, one day.
				listSleep = NewDBHelper.getInstance(mContext).getSleepList(
						userId,
						(DateFormatTool.getSpecialTime(DateFormatTool
								.times2DateS(standardTime + ""))) - 24 * 60 * 60 * 1000);
				sleepCell = dealWithSleep(listSleep);
			}
			Gson gs = new Gson();
			List<NewOutLineEntity> listJson = new ArrayList<NewOutLineEntity>();
			// Sleep totals are integer-divided from milliseconds to hours. For example, 27,000,000
			// ms (7.5 h) gives 7.
			listJson.add(new NewOutLineEntity(userId, standardTime, sex, age,
					nickName, sysValue, diaValue, hrValue, brValue, moodValue,energyValue,
					step, (int) (sleepCell.getSleepSum() / 1000 / 60 / 60),
					(int) (sleepCell.getSleepDeep() / 1000 / 60 / 60),
					(int) (sleepCell.getSleepDeep() / 1000f / 60)));
			String json = gs.toJson(listJson);
			Log.e(TAG, "json==" + json);
			// The JSON is a one-element array, passed under the single parameter key "info".
			Map<String, String> params = NetWorkAccessTools.getParameterMap(new String[] {"info" }, json);
			LoggingManager.getMeasurementsInstance().log("lifeStyleInfo update :" + params);
			BleOffDataTools
					.initBeloffDataTools(mContext)
					.postRequest(
							HttpUtil.getURLWithActionNameWrite(
									"lifeStyle/saveLifeStyleInfos.action"),
							params,
							null,
							0,
							new BleOffDataTools.RequestTaskListener<JSONObject>() {
								@Override
								public void onRequestSuccess(JSONObject t,
										int requestCode) {
									Log.i(TAG,"onRequestSuccess 删除已上传的数据");
									// Removes the rows for the time just uploaded, so the next
									// getMaxTime call can return a different time.
									NewDBHelper.getInstance(mContext)
											.delete(userId, standardTime);
									LoggingManager.getMeasurementsInstance().log("lifeStyleInfo update success");
									long standardTime = NewDBHelper.getInstance(mContext).getMaxTime(userId, 1);
									List<NewEntity> listBase = NewDBHelper.getInstance(mContext).getTaskData(userId, standardTime);
									if (standardTime != 0 ) {
										LoggingManager.getMeasurementsInstance().log("lifeStyle listBase--->" + standardTime + "--standardTime---" + listBase);
										// Processes the next batch with the same intent. The chain
										// stops once getMaxTime returns zero or a post fails.
										onHandleIntent(intent);
									}

								}
								@Override
								public void onRequestStart(int requestCode) {
									Log.i(TAG,"onRequestStart");
								}
								@Override
								public void onRequestLoading(int requestCode,
										long current, long count) {
									Log.i(TAG,"onRequestLoading");
								}
								@Override
								public void onRequestFinish() {
									Log.i(TAG,"onRequestFinish");
								}
								@Override
								public void onRequestFail(int requestCode) {
									LoggingManager.getInstance().log("lifeStyleInfo update fail ");
								}
							});
			MyApplication.getInstance().lifestyleservice = false;
		}else {
			MyApplication.getInstance().lifestyleservice = false;
		}
	}

	/**
	 * Applies the same gates as onHandleIntent: a non-empty user id, a nonzero max time, and at
	 * least five task rows. Unlike onHandleIntent, it does not require the stored user info.
	 */
	public static boolean hasLifestyleData(Context context) {
		String userStr = UserInformationUtils.getUserIDLocal(context);
		if (!TextUtils.isEmpty(userStr)) {
			long userId = Long.valueOf(userStr);
			long standardTime = NewDBHelper.getInstance(context).getMaxTime(userId, 1);
			if (standardTime != 0) {
				List<NewEntity> listBase = NewDBHelper.getInstance(context).getTaskData(userId, standardTime);
				if (listBase.size() >= 5) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * One sleep period, with total and deep durations in milliseconds.
	 */
	private class sleepCell {

		private long sleepSum;
		private long sleepDeep;

		public sleepCell(long sum, long deep) {
			this.setSleepSum(sum);
			this.setSleepDeep(deep);
		}

		public long getSleepSum() {
			return sleepSum;
		}

		public void setSleepSum(long sleepSum) {
			this.sleepSum = sleepSum;
		}

		public long getSleepDeep() {
			return sleepDeep;
		}

		public void setSleepDeep(long sleepDeep) {
			this.sleepDeep = sleepDeep;
		}

	}

	/**
	 * Walks the rows in list order, splitting them into periods and summing minutes converted to
	 * ms. cmd 0x09 rows add nothing, cmd 0x07 rows add to both total and deep, and other rows add
	 * to the total only. For example, rows cmd 7/30 and cmd 8/60 an hour apart give a total of
	 * 5,400,000 and a deep of 1,800,000.
	 */
	private sleepCell dealWithSleep(List<NewEntity> listSleep) {
		ArrayList<sleepCell> listSum = new ArrayList<sleepCell>();

		sleepCell cell;
		if (listSleep.size() > 0) {

			long sleepSumTemp = 0;
			long sleepDeepTemp = 0;
			long timestamp = 0;
			for (int i = 0; i < listSleep.size(); i++) {

				NewEntity measureCell = listSleep.get(i);
				long startTimestamp = measureCell.getTime();
				// a gap of ten hours or more starts a new sleep period
				if ((timestamp != 0 && startTimestamp >= timestamp + 10 * 60 * 60 * 1000)) {
					// Closes the previous period, then seeds a new one from the current row only.
					listSum.add(0, new sleepCell(sleepSumTemp,sleepDeepTemp));
					sleepSumTemp = 0;
					sleepDeepTemp = 0;
					sleepSumTemp = (measureCell.getCmd() == 0x09) ? 0
							: (measureCell.getValue() * 60 * 1000)
									+ sleepSumTemp;
					sleepDeepTemp = (measureCell.getCmd() == 0x07) ? (measureCell
							.getValue() * 60 * 1000) + sleepDeepTemp
							: sleepDeepTemp;

					timestamp = startTimestamp;
					// A gap row that is also the last row must be pushed here, because the
					// continue skips the check below.
					if (listSleep.size() - 1 == i) {
						listSum.add(0, new sleepCell(sleepSumTemp, sleepDeepTemp));
					}
					continue;
				}

				if (measureCell.getCmd() != 0x09) {
					sleepSumTemp = (measureCell.getValue() * 60 * 1000)+ sleepSumTemp;
				}

				if (measureCell.getCmd() == 0x07) {
					sleepDeepTemp = (measureCell.getValue() * 60 * 1000)+ sleepDeepTemp;
				}
				timestamp = startTimestamp;
				// Pushes the running period once the last row is reached.
				if (listSleep.size() == 1  || listSleep.size() - 1 == i) {
					listSum.add(0, new sleepCell(sleepSumTemp, sleepDeepTemp));
				}
			}
			// Periods are inserted at index 0, so index 0 holds the last period closed, which is
			// the latest in list order.
			cell = (listSum.isEmpty() ? new sleepCell(0, 0) : listSum.get(0));
		} else {
			cell = new sleepCell(0, 0);
		}

		return cell;

	}

}
