package com.braveto.w22.constant;

import java.io.Serializable;

/**
 * One measurement row as the server sends it and as the screens cache it. measuredate is
 * "yyyy-MM-dd HH:mm:ss", measuretype a label such as "Heart Rate" or "SLEEP DEEP", measureData the
 * value text ("120/80", minutes, "HH:mm"). The public fields and their accessors are the same
 * Jackson properties.
 */
public class MainDataList implements Serializable {
	private static final long serialVersionUID = 1L;

	public String measuredate;
	public String measuretype;
	public String measureData;
	/** Day "yyyy-MM-dd" a sleep row is counted on; set locally, not sent by the server. */
	private String endSleepTime;

	public MainDataList() {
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

	public String getMeasureData() {
		return measureData;
	}

	public void setMeasureData(String measureData) {
		this.measureData = measureData;
	}

	public String getEndSleepTime() {
		return endSleepTime;
	}

	public void setEndSleepTime(String endSleepTime) {
		this.endSleepTime = endSleepTime;
	}

	@Override
	public String toString() {
		return "MainDataList [measuredate=" + measuredate + ", measuretype="
				+ measuretype + ", measureData=" + measureData
				+ ", endSleepTime=" + endSleepTime + "]";
	}
}
