/*
 * Holds one user's blood measurements as a list of BloodInfo entries, each carrying type, data and
 * date as plain strings. The no-argument constructor leaves info null and userId 0 until the
 * setters run.
 */
package com.braveto.w22.constant;

import java.util.List;

public class BloodDayCount {

	public List<BloodInfo> info;

	public int userId;

	public BloodDayCount(List<BloodInfo> info, int userId) {
		super();
		this.info = info;
		this.userId = userId;
	}

	public BloodDayCount() {
	}

	public List<BloodInfo> getInfo() {
		return info;
	}

	public void setInfo(List<BloodInfo> info) {
		this.info = info;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * Declared without static, so each BloodInfo must be created through an enclosing
	 * BloodDayCount instance, e.g. day.new BloodInfo(); its three strings start null.
	 */
	public class BloodInfo {
		public String measuretype;
		public String measureData;
		public String measuredate;

		public String getMeasureData() {
			return measureData;
		}

		public void setMeasureData(String measureData) {
			this.measureData = measureData;
		}

		public String getMeasuredate() {
			return measuredate;
		}

		public void setMeasuredate(String measuredate) {
			this.measuredate = measuredate;
		}

		public String getMeasuretype() {
			return measuretype;
		}

		public void setMeasuretype(String measuretype) {
			this.measuretype = measuretype;
		}
	}

}
