/*
 * Bridges the PrefUtils store and a UserInfo value: getUserInfoFromSP builds a UserInfo from
 * eighteen PerInfo keys with "" defaults, and persistenceUserInfo writes the same eighteen keys
 * back, skipping null fields. The two user ids are read from their own literal keys in that store.
 * Fields filled only by setBloodPressure or the sixteen-argument constructor stay null otherwise,
 * and null means "keep what is stored", so a partial profile can be persisted without erasing the
 * rest.
 */
package com.braveto.w22.utils;

import android.content.Context;

import com.braveto.w22.constant.PerInfo;

/**
 * The logged-in user's ids and profile. The profile is kept in the PrefUtils store under the
 * PerInfo keys, so logout (PrefUtils.removeAllSp) clears it too.
 */
public class UserInformationUtils {

	/** The local numeric user id, "" when logged out. */
	public static String getUserIDLocal(Context context) {
		// Read from the PrefUtils file, so the logout clear of that file brings it back to the ""
		// default.
		return PrefUtils.getString(context, "User_Info_UserId", "");
	}

	/** The Helo account id, "" when logged out. */
	public static String getUserIDOrig(Context context) {
		return PrefUtils.getString(context, "User_Info_UserId_Helo", "");
	}

	/** The stored profile; never null (fields are "" when nothing is stored). */
	public static UserInfo getUserInfoFromSP(Context context) {
		// The package-private constructor leaves every field null before each is read here. The
		// key list and its order mirror persistenceUserInfo; a new field needs a PerInfo key in
		// both.
		UserInfo info = new UserInfo();
		info.prefixCode = PrefUtils.getString(context, PerInfo.SP_USER_PREFIX_CODE, "");
		info.countryCode = PrefUtils.getString(context, PerInfo.SP_USER_COUNTRY_CODE, "");
		info.surName = PrefUtils.getString(context, PerInfo.SP_USER_SURNAME, "");
		info.name = PrefUtils.getString(context, PerInfo.SP_USER_NAME, "");
		info.gender = PrefUtils.getString(context, PerInfo.SP_USER_GENDER, "");
		info.birthday = PrefUtils.getString(context, PerInfo.SP_USER_BIRTHDAY, "");
		info.umHeight = PrefUtils.getString(context, PerInfo.SP_USER_UM_HEIGHT, "");
		info.height = PrefUtils.getString(context, PerInfo.SP_USER_HEIGHT, "");
		info.umWeight = PrefUtils.getString(context, PerInfo.SP_USER_UM_WEIGHT, "");
		info.weight = PrefUtils.getString(context, PerInfo.SP_USER_WEIGHT, "");
		info.phone = PrefUtils.getString(context, PerInfo.SP_USER_PHONE, "");
		info.bloodGroup = PrefUtils.getString(context, PerInfo.SP_USER_BLOOD_GROUP, "");
		info.email = PrefUtils.getString(context, PerInfo.SP_USER_EMAIL, "");
		info.hand = PrefUtils.getString(context, PerInfo.SP_USER_HAND, "");
		info.orientation = PrefUtils.getString(context, PerInfo.SP_USER_ORIENTATION, "");
		// The race field is stored under the race-code key; persistenceUserInfo uses the same key.
		info.race = PrefUtils.getString(context, PerInfo.SP_USER_RACE_CODE, "");
		// No constructor sets the two blood pressure fields; they are filled here or by
		// setBloodPressure.
		info.bloodPressureMax = PrefUtils.getString(context, PerInfo.SP_USER_BLOOD_PRESSURE_MAX, "");
		info.bloodPressureMin = PrefUtils.getString(context, PerInfo.SP_USER_BLOOD_PRESSURE_MIN, "");
		return info;
	}

	/**
	 * Stores the profile. A field that is null (e.g. the blood group, which the fetched profile
	 * does not carry) keeps its stored value.
	 */
	public static void persistenceUserInfo(Context context, UserInfo info) {
		// A null profile writes nothing, leaving every stored key as it was.
		if (info == null) {
			return;
		}
		put(context, PerInfo.SP_USER_PREFIX_CODE, info.prefixCode);
		put(context, PerInfo.SP_USER_COUNTRY_CODE, info.countryCode);
		put(context, PerInfo.SP_USER_SURNAME, info.surName);
		put(context, PerInfo.SP_USER_NAME, info.name);
		put(context, PerInfo.SP_USER_GENDER, info.gender);
		put(context, PerInfo.SP_USER_BIRTHDAY, info.birthday);
		put(context, PerInfo.SP_USER_UM_HEIGHT, info.umHeight);
		put(context, PerInfo.SP_USER_HEIGHT, info.height);
		put(context, PerInfo.SP_USER_UM_WEIGHT, info.umWeight);
		put(context, PerInfo.SP_USER_WEIGHT, info.weight);
		put(context, PerInfo.SP_USER_PHONE, info.phone);
		// Null when the profile came from the fifteen-argument constructor, so the stored group
		// survives.
		put(context, PerInfo.SP_USER_BLOOD_GROUP, info.bloodGroup);
		put(context, PerInfo.SP_USER_EMAIL, info.email);
		put(context, PerInfo.SP_USER_HAND, info.hand);
		put(context, PerInfo.SP_USER_ORIENTATION, info.orientation);
		put(context, PerInfo.SP_USER_RACE_CODE, info.race);
		// Both blood pressure values are null unless setBloodPressure ran, so otherwise the stored
		// values are left untouched.
		put(context, PerInfo.SP_USER_BLOOD_PRESSURE_MAX, info.bloodPressureMax);
		put(context, PerInfo.SP_USER_BLOOD_PRESSURE_MIN, info.bloodPressureMin);
	}

	/**
	 * Only null is skipped: an empty string overwrites the stored value with "". Each call commits
	 * through PrefUtils.setString on its own, so one persist makes up to eighteen separate
	 * commits.
	 */
	private static void put(Context context, String key, String value) {
		if (value != null) {
			PrefUtils.setString(context, key, value);
		}
	}

	/**
	 * The user's profile as the profile service sends it (all text): gender "M"/"F", birthday
	 * "yyyy-MM-dd", weight unit "KG" or other, height unit "CM" or other, hand "L"/"R".
	 */
	public static class UserInfo {
		private String name;
		private String surName;
		private String email;
		private String phone;
		private String weight;
		private String height;
		private String birthday;
		private String countryCode;
		private String gender;
		private String orientation;
		private String umWeight;
		private String umHeight;
		private String hand;
		private String race;
		private String prefixCode;
		private String bloodGroup;
		private String bloodPressureMax;
		private String bloodPressureMin;

		/**
		 * Package-private: only code in this package, such as getUserInfoFromSP, can create an
		 * empty profile.
		 */
		UserInfo() {
		}

		/**
		 * Leaves bloodGroup, bloodPressureMax and bloodPressureMin null, which persistenceUserInfo
		 * treats as keep-stored.
		 */
		public UserInfo(String name, String surName, String email, String phone, String weight, String height,
				String birthday, String countryCode, String gender, String orientation, String umWeight,
				String umHeight, String hand, String race, String prefixCode) {
			this.name = name;
			this.surName = surName;
			this.email = email;
			this.phone = phone;
			this.weight = weight;
			this.height = height;
			this.birthday = birthday;
			this.countryCode = countryCode;
			this.gender = gender;
			this.orientation = orientation;
			this.umWeight = umWeight;
			this.umHeight = umHeight;
			this.hand = hand;
			this.race = race;
			this.prefixCode = prefixCode;
		}

		public UserInfo(String name, String surName, String email, String phone, String weight, String height,
				String birthday, String countryCode, String gender, String orientation, String umWeight,
				String umHeight, String hand, String race, String prefixCode, String bloodGroup) {
			this(name, surName, email, phone, weight, height, birthday, countryCode, gender, orientation,
					umWeight, umHeight, hand, race, prefixCode);
			// Set after delegating, so the other fifteen fields come from the shorter constructor
			// unchanged.
			this.bloodGroup = bloodGroup;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSurName() {
			return surName;
		}

		public void setSurName(String surName) {
			this.surName = surName;
		}

		public String getEmail() {
			return email;
		}

		public String getPhone() {
			return phone;
		}

		public String getWeight() {
			return weight;
		}

		public String getHeight() {
			return height;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getCountryCode() {
			return countryCode;
		}

		public String getGender() {
			return gender;
		}

		public String getOrientation() {
			return orientation;
		}

		public String getUmWeight() {
			return umWeight;
		}

		public String getUmHeight() {
			return umHeight;
		}

		public String getHand() {
			return hand;
		}

		public String getPrefixCode() {
			return prefixCode;
		}

		/**
		 * Sets both values together; a null for either one keeps that side's stored value when the
		 * profile is persisted.
		 */
		public void setBloodPressure(String bloodPressureMax, String bloodPressureMin) {
			this.bloodPressureMax = bloodPressureMax;
			this.bloodPressureMin = bloodPressureMin;
		}

		public String getBloodPressureMax() {
			return bloodPressureMax;
		}

		public String getBloodPressureMin() {
			return bloodPressureMin;
		}
	}
}
