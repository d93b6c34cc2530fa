package com.braveto.w22.constant;

import java.io.Serializable;

/**
 * One HR, BP or BR reading collected for the guardian notification: type label, value text and
 * measure time "yyyy-MM-dd HH:mm:ss".
 */
public class MeasureData implements Serializable {
	private static final long serialVersionUID = 1L;

	private String measureType;
	private String measureData;
	private String measureTime;

	public MeasureData() {
	}

	public String getMeasureType() {
		return measureType;
	}

	public void setMeasureType(String measureType) {
		this.measureType = measureType;
	}

	public String getMeasureData() {
		return measureData;
	}

	public void setMeasureData(String measureData) {
		this.measureData = measureData;
	}

	public String getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}
}
