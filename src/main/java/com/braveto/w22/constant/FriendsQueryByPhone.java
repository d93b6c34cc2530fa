package com.braveto.w22.constant;

/**
 * Friend search by phone number; only the row type is used.
 */
public class FriendsQueryByPhone {

	public static class FriendsOne {
		private String name;
		/** "m" male, otherwise female. */
		private String sex;
		private String phoneNumber;

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}
	}
}
