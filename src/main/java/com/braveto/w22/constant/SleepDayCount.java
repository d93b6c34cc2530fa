/*
 * Groups one day's sleep results: overall records, deep-sleep intervals and wake-up times in three
 * separate lists, plus an int status code. No constructor is declared, so the default one leaves
 * the three lists null and statusCode 0 until the setters or direct field writes fill them. The
 * three element types are inner classes holding mostly strings.
 */
package com.braveto.w22.constant;

import java.util.List;

public class SleepDayCount {
	
	/**
	 * The lists are independent; nothing here ties an entry in data to entries in deepsleep or
	 * wakeuptime by index or key.
	 */
	public List<SleepAll> data;

	public List<SleepDeep> deepsleep;
	
	public List<SleepWakeUp> wakeuptime;
	
	/**
	 * A plain int, while StatusCodeBean declares its codes as Integer; comparing this field
	 * against those constants unboxes them.
	 */
	public int statusCode;
	
	
	

	public List<SleepAll> getData() {
		return data;
	}

	public void setData(List<SleepAll> data) {
		this.data = data;
	}

	public List<SleepDeep> getDeepsleep() {
		return deepsleep;
	}

	public void setDeepsleep(List<SleepDeep> deepsleep) {
		this.deepsleep = deepsleep;
	}

	public List<SleepWakeUp> getWakeuptime() {
		return wakeuptime;
	}

	public void setWakeuptime(List<SleepWakeUp> wakeuptime) {
		this.wakeuptime = wakeuptime;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * SleepAll, SleepDeep and SleepWakeUp are non-static, so each instance needs an enclosing
	 * SleepDayCount, e.g. day.new SleepDeep().
	 */
	public class SleepAll{
		public String measureData;
		
		public String measuredate;
		
		public String startSleepTime;		
		
		public String stopSleepTime;
		
		public String deepSleepTime;
		
		public String lightSleepTime;
		
		/**
		 * The only non-string field in SleepAll; it defaults to 0, while the string fields default
		 * to null.
		 */
		public int wakeupTimes;
		

		public String getDeepSleepTime() {
			return deepSleepTime;
		}

		public void setDeepSleepTime(String deepSleepTime) {
			this.deepSleepTime = deepSleepTime;
		}

		public String getLightSleepTime() {
			return lightSleepTime;
		}

		public void setLightSleepTime(String lightSleepTime) {
			this.lightSleepTime = lightSleepTime;
		}

		public String getMeasureData() {
			return measureData;
		}

		public void setMeasureData(String measureData) {
			this.measureData = measureData;
		}

		public String getStartSleepTime() {
			return startSleepTime;
		}

		public void setStartSleepTime(String startSleepTime) {
			this.startSleepTime = startSleepTime;
		}

		public String getStopSleepTime() {
			return stopSleepTime;
		}

		public void setStopSleepTime(String stopSleepTime) {
			this.stopSleepTime = stopSleepTime;
		}

		public int getWakeupTimes() {
			return wakeupTimes;
		}

		public void setWakeupTimes(int wakeupTimes) {
			this.wakeupTimes = wakeupTimes;
		}

		public String getMeasuredate() {
			return measuredate;
		}

		public void setMeasuredate(String measuredate) {
			this.measuredate = measuredate;
		}
		
		
		
	}
	
	public class SleepDeep{
		
		public String startdeepsleep;
		
		public String stopdeepsleep;

		public String getStartdeepsleep() {
			return startdeepsleep;
		}

		public void setStartdeepsleep(String startdeepsleep) {
			this.startdeepsleep = startdeepsleep;
		}

		public String getStopdeepsleep() {
			return stopdeepsleep;
		}

		public void setStopdeepsleep(String stopdeepsleep) {
			this.stopdeepsleep = stopdeepsleep;
		}
		
	}
	
	public class SleepWakeUp{
		public String wakeuptime;

		public String getWakeuptime() {
			return wakeuptime;
		}

		public void setWakeuptime(String wakeuptime) {
			this.wakeuptime = wakeuptime;
		}
		
		
	}
	
	
	

	

}
