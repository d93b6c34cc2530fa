package com.braveto.w22.constant;

/**
 * One offline band record queued for bleOffData.do. fastjson turns it into JSON through the
 * getters, and the queue is sorted on the "time" property (milliseconds). A latitude or longitude
 * of 1000.0 means "no location".
 */
public class OutLineEntity {
	private String dataType;
	private String dataSource;
	private long time;
	private String mac;
	private Double latitude;
	private Double longitude;

	public OutLineEntity(String dataType, String dataSource, long time,
			String mac, Double latitude, Double longitude) {
		this.dataType = dataType;
		this.dataSource = dataSource;
		this.time = time;
		this.mac = mac;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDataSource() {
		return dataSource;
	}

	public long getTime() {
		return time;
	}

	public String getMac() {
		return mac;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
