package com.braveto.w22.constant;

/**
 * Friend search result; only the row type is used.
 */
public class FriendsQuery {

	public static class FriendsInfo {
		private String name;
		/** "m" male, otherwise female. */
		private String sex;
		/** "2" when the friend is online. */
		private String onlin;

		public String getName() {
			return name;
		}

		public String getSex() {
			return sex;
		}

		public String getOnlin() {
			return onlin;
		}
	}
}
