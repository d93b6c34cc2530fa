/*
 * Holds a newest-sleep summary behind getters and setters: deep sleep, light sleep and a wake-up
 * time as longs, and the sleep start as a string.
 */
package com.braveto.w22.constant;

public class SleepMainNewestDomin {
	
	/**
	 * 深睡
	 */
	private long sleepDeep;
	/**
	 * 浅睡
	 */
	private long sleepLight;
	/**
	 * 醒来时间
	 */
	private long wakeUpTime;
	/**
	 * 睡觉时间
	 */
	private String sleepTime;
	
	public long getSleepDeep() {
		return sleepDeep;
	}
	public void setSleepDeep(long sleepDeep) {
		this.sleepDeep = sleepDeep;
	}
	public long getSleepLight() {
		return sleepLight;
	}
	public void setSleepLight(long sleepLight) {
		this.sleepLight = sleepLight;
	}
	public long getWakeUpTime() {
		return wakeUpTime;
	}
	public void setWakeUpTime(long wakeUpTime) {
		this.wakeUpTime = wakeUpTime;
	}
	public String getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}
	
	/**
	 * Lists all four fields in declaration order; a null sleepTime prints as the text null.
	 */
	@Override
	public String toString() {
		return "SleepMainNewestDomin [sleepDeep=" + sleepDeep + ", sleepLight=" + sleepLight + ", wakeUpTime="
				+ wakeUpTime + ", sleepTime=" + sleepTime + "]";
	}
}
