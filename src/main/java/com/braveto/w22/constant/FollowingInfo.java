package com.braveto.w22.constant;

import java.util.List;

/**
 * Gson root of the friends/findfollowingbycondition.action reply: the people this user cares about.
 * statusCode is read separately from the raw JSON.
 */
public class FollowingInfo {
	private List<FollowingFrendsInfo> info;

	public List<FollowingFrendsInfo> getInfo() {
		return info;
	}

	/**
	 * One followed user. appstatus "1" means the request was accepted; the care flags are "1" when
	 * that measurement is shared with this user, "0" otherwise.
	 */
	public static class FollowingFrendsInfo {
		private long friendsTableId;
		private long userId;
		private String name;
		/** "1" male, "2" female. */
		private String sex;
		private String email;
		private String phoneNumber;
		private String appstatus;
		private String remarks;
		private String testDataUpdateTimeStr;
		private String careHeartRate;
		private String careEcg;
		private String careBloodPressure;
		private String careBreathRate;
		private String careMood;
		private String careSteps;
		private String careSleepQuality;

		public long getFriendsTableId() {
			return friendsTableId;
		}

		public long getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getEmail() {
			return email;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public String getAppstatus() {
			return appstatus;
		}

		public String getRemarks() {
			return remarks;
		}

		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}

		public String getTestDataUpdateTimeStr() {
			return testDataUpdateTimeStr;
		}

		public String getCareHeartRate() {
			return careHeartRate;
		}

		public String getCareEcg() {
			return careEcg;
		}

		public String getCareBloodPressure() {
			return careBloodPressure;
		}

		public String getCareBreathRate() {
			return careBreathRate;
		}

		public String getCareMood() {
			return careMood;
		}

		public String getCareSteps() {
			return careSteps;
		}

		public String getCareSleepQuality() {
			return careSleepQuality;
		}
	}
}
