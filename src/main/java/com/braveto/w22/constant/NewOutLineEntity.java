/*
 * Holds one flat record of a user's profile and vital-sign readings at one timestamp, kept in
 * private fields behind getters and setters. The only constructor takes all fifteen values, so no
 * empty instance can be made. No value is range-checked: whatever the constructor or a setter
 * receives is stored as is.
 */
package com.braveto.w22.constant;

public class NewOutLineEntity {
	/**
	 * Kept as long, like measureTimestamp, while every reading below is an int; getUserId and
	 * setUserId use long too.
	 */
	private long userId;//用户id
	
	private long measureTimestamp;//用户时间戳
	
	private int sex;//用户性别
	
	private int age;//用户年龄
	
	private String nickName;//用户昵称
	
	private int sysValue;//收缩压
	
	private int diaValue;//舒张压
	
	private int hrValue;//心率
	
	private int brValue;//呼吸频率
	
	private int moodValue;//心情
	
	private int energyValue;//疲劳度
	
	private int stepValue;//步数
	
	private int sleepValue;//睡眠
	
	private int deepSleepValue;//深度睡眠
	
	private int deepSleepMinuteValue;//深度睡眠时间

	/**
	 * Arguments are positional. Sex and age are ints, and after nickName come ten more ints in the
	 * order sys, dia, hr, br, mood, energy, step, sleep, deepSleep, deepSleepMinute. Swapping any
	 * two of them still compiles and silently fills the wrong fields. For example, passing 120, 80
	 * in the sysValue and diaValue slots stores sysValue 120 and diaValue 80, while 80, 120 stores
	 * them reversed.
	 */
	public NewOutLineEntity(long userId, long measureTimestamp, int sex,
			int age, String nickName, int sysValue, int diaValue, int hrValue,
			int brValue, int moodValue, int energyValue, int stepValue,
			int sleepValue, int deepSleepValue, int deepSleepMinuteValue) {
		// Calls Object's constructor explicitly, which adds nothing beyond the implicit call.
		super();
		this.userId = userId;
		this.measureTimestamp = measureTimestamp;
		this.sex = sex;
		this.age = age;
		this.nickName = nickName;
		this.sysValue = sysValue;
		this.diaValue = diaValue;
		this.hrValue = hrValue;
		this.brValue = brValue;
		this.moodValue = moodValue;
		this.energyValue = energyValue;
		this.stepValue = stepValue;
		this.sleepValue = sleepValue;
		this.deepSleepValue = deepSleepValue;
		this.deepSleepMinuteValue = deepSleepMinuteValue;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getMeasureTimestamp() {
		return measureTimestamp;
	}

	public void setMeasureTimestamp(long measureTimestamp) {
		this.measureTimestamp = measureTimestamp;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSysValue() {
		return sysValue;
	}

	public void setSysValue(int sysValue) {
		this.sysValue = sysValue;
	}

	public int getDiaValue() {
		return diaValue;
	}

	public void setDiaValue(int diaValue) {
		this.diaValue = diaValue;
	}

	public int getHrValue() {
		return hrValue;
	}

	public void setHrValue(int hrValue) {
		this.hrValue = hrValue;
	}

	public int getBrValue() {
		return brValue;
	}

	public void setBrValue(int brValue) {
		this.brValue = brValue;
	}

	public int getMoodValue() {
		return moodValue;
	}

	public void setMoodValue(int moodValue) {
		this.moodValue = moodValue;
	}

	public int getEnergyValue() {
		return energyValue;
	}

	public void setEnergyValue(int energyValue) {
		this.energyValue = energyValue;
	}

	public int getStepValue() {
		return stepValue;
	}

	public void setStepValue(int stepValue) {
		this.stepValue = stepValue;
	}

	public int getSleepValue() {
		return sleepValue;
	}

	public void setSleepValue(int sleepValue) {
		this.sleepValue = sleepValue;
	}

	public int getDeepSleepValue() {
		return deepSleepValue;
	}

	public void setDeepSleepValue(int deepSleepValue) {
		this.deepSleepValue = deepSleepValue;
	}

	public int getDeepSleepMinuteValue() {
		return deepSleepMinuteValue;
	}

	public void setDeepSleepMinuteValue(int deepSleepMinuteValue) {
		this.deepSleepMinuteValue = deepSleepMinuteValue;
	}
	
	
	
}
