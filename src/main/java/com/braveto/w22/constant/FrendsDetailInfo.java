package com.braveto.w22.constant;

import java.util.List;

/**
 * Gson root of a push message with msgType 1 (a new follower request): info holds the requester.
 */
public class FrendsDetailInfo {
	private List<FrendsDetail> info;

	public List<FrendsDetail> getInfo() {
		return info;
	}

	public static class FrendsDetail {
		private String id;
		/** Nickname, possibly unicode-escaped (MyUtil.unicodeToUtf8 decodes it). */
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}
}
