/*
 * Collects string key constants for account and user-profile settings; the class has no state or
 * methods. Every value is distinct, so each constant names its own entry. The first two are bare
 * names, while the rest carry the USER_INFO_ prefix.
 */
package com.braveto.w22.constant;

public class PerInfo {
	/**
	 * Changing one of these string values changes the key that every user of the constant reads or
	 * writes, so anything kept under the old text is no longer reached through it.
	 */
	public final static String SP_USER_LOGIN_ACCOUNT = "USER_LOGIN_ACCOUNT";//用户登录的账号
	public final static String SP_LINKED_WGN_ACCOUNT = "LINKED_WGN_ACCOUNT";//当前链接的账户
	
	public final static String SP_USER_PREFIX_CODE = "USER_INFO_PREFIX_CODE";//用户当前的国家区号
	public final static String SP_USER_COUNTRY_CODE = "USER_INFO_COUNTRY_CODE";//用户当前所在国家的代码
	public final static String SP_USER_SURNAME = "USER_INFO_SURNAME";//用户姓氏
	public final static String SP_USER_NAME = "USER_INFO_NAME";//用户名字
	public final static String SP_USER_GENDER = "USER_INFO_GENDER";//用户的性别
	public final static String SP_USER_BIRTHDAY = "USER_INFO_BIRTHDAY";//用户的生日
	public final static String SP_USER_UM_HEIGHT = "USER_INFO_UM_HEIGHT";//用户设置的身高的单位
	public final static String SP_USER_HEIGHT = "USER_INFO_HEIGHT";//用户设置的身高
	public final static String SP_USER_UM_WEIGHT = "USER_INFO_UM_WEIGHT";//用户设置的体重的单位
	public final static String SP_USER_WEIGHT = "USER_INFO_WEIGHT";//用户设置的体重
	public final static String SP_USER_PHONE = "USER_INFO_PHONE";//用户的手机号码
	public final static String SP_USER_BLOOD_GROUP = "USER_INFO_BLOOD_GROUP";//用户的血型
	public final static String SP_USER_EMAIL = "USER_INFO_EMAIL";//用户的邮箱
	public final static String SP_USER_HAND = "USER_INFO_HAND";//用户惯用手
	public final static String SP_USER_ORIENTATION = "USER_INFO_ORIENTATION";//用户睡眠方向
	public final static String SP_USER_RACE_CODE = "USER_INFO_RACE_CODE";//用户的种族代码
	public final static String SP_USER_BLOOD_PRESSURE_MAX = "USER_INFO_BLOOD_PRESSURE_MAX";//用户血压的最大值
	public final static String SP_USER_BLOOD_PRESSURE_MIN = "USER_INFO_BLOOD_PRESSURE_MIN";//用户血压的最小值
}
