package com.braveto.w22.utils;

/**
 * Keys of the per-day sleep maps.
 */
public class Constant {
	public static final String DEEPSLEEP = "deepSleep";
	public static final String LIGHTSLEEP = "lightSleep";
	public static final String WEKUP = "wekup";
	public static final String SLEEPCONTENTTEMP = "sleepContentTemp";
}
