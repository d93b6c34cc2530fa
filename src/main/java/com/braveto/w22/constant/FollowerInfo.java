/*
 * Holds the follower list that Gson fills from a reply by matching field names to JSON keys.
 * getInfo hands back that list as parsed, and each FrendsInfo row keeps its flags as text. Setters
 * exist for appstatus, followerRemarks and the eight care flags, so those fields can be changed on
 * a row after parsing, while the ids, name, sex and isGuardian stay as the reply gave them.
 */
package com.braveto.w22.constant;

import java.io.Serializable;
import java.util.List;

/**
 * Gson root of the friends/findfollowerbycondition.action reply: the people who care about this
 * user. statusCode is read separately from the raw JSON.
 */
public class FollowerInfo {
	/**
	 * Null when the reply has no "info" array, because Gson then leaves the field unset; callers
	 * must check before iterating.
	 */
	private List<FrendsInfo> info;

	public List<FrendsInfo> getInfo() {
		return info;
	}

	/**
	 * One follower. The care flags are "1" (shared) or "0". Serializable because the list is put in
	 * a Bundle for GuardianFollowerList.
	 */
	public static class FrendsInfo implements Serializable {
		/**
		 * Fixed, so a row written into a Bundle reads back as the same class version.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Both ids are longs; a follower row is identified by these numbers, not by name.
		 */
		private long friendsTableId;
		private long userId;
		private String name;
		/** "1" male, "2" female. */
		private String sex;
		/** "0" pending, "1" accepted, "2" refused. */
		private String appstatus;
		private String followerRemarks;
		/** 1 when this follower is one of the user's guardians. */
		private int isGuardian;
		/**
		 * The care flags are Strings, not booleans, so they must be compared as the text "1" or
		 * "0".
		 */
		private String careBloodPressure;
		private String careBreathRate;
		private String careEcg;
		private String careFatigue;
		private String careHeartRate;
		private String careMood;
		private String careSleepQuality;
		private String careSteps;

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

		public String getAppstatus() {
			return appstatus;
		}

		/**
		 * Changing appstatus here only alters this object; nothing in the class sends the change
		 * to the server.
		 */
		public void setAppstatus(String appstatus) {
			this.appstatus = appstatus;
		}

		public String getFollowerRemarks() {
			return followerRemarks;
		}

		public void setFollowerRemarks(String followerRemarks) {
			this.followerRemarks = followerRemarks;
		}

		public int getIsGuardian() {
			return isGuardian;
		}

		public String getCareBloodPressure() {
			return careBloodPressure;
		}

		public void setCareBloodPressure(String careBloodPressure) {
			this.careBloodPressure = careBloodPressure;
		}

		public String getCareBreathRate() {
			return careBreathRate;
		}

		public void setCareBreathRate(String careBreathRate) {
			this.careBreathRate = careBreathRate;
		}

		public String getCareEcg() {
			return careEcg;
		}

		public void setCareEcg(String careEcg) {
			this.careEcg = careEcg;
		}

		public String getCareFatigue() {
			return careFatigue;
		}

		public void setCareFatigue(String careFatigue) {
			this.careFatigue = careFatigue;
		}

		public String getCareHeartRate() {
			return careHeartRate;
		}

		public void setCareHeartRate(String careHeartRate) {
			this.careHeartRate = careHeartRate;
		}

		public String getCareMood() {
			return careMood;
		}

		public void setCareMood(String careMood) {
			this.careMood = careMood;
		}

		public String getCareSleepQuality() {
			return careSleepQuality;
		}

		public void setCareSleepQuality(String careSleepQuality) {
			this.careSleepQuality = careSleepQuality;
		}

		public String getCareSteps() {
			return careSteps;
		}

		public void setCareSteps(String careSteps) {
			this.careSteps = careSteps;
		}
	}
}
