/*
 * Hands out three lazily created Logger instances, one for each log file, all in the same
 * directory. Each getter uses double-checked locking on LOCK with volatile fields, so only one
 * Logger per file is built. The debug and measurements loggers are enabled only when islogenabled
 * finds the stored value in its list, and this is decided once, at creation. The BLE logger is
 * always created disabled through LOGS_DISABLE.
 */
package com.braveto.w22.utils;

import com.braveto.helolx.MyApplication;

import java.util.Arrays;
import java.util.List;

public class LoggingManager {

	public static final String LOCK = "lock";
	public static final boolean LOGS_ENABLE = false;
	public static final String LOGS_DIR = "helo";
	public static final String FILE_LOGS_DEBUG = "debug.txt" ;
	public static final String FILE_LOGS_MEASUREMENTS = "measurements.txt";
	public static final String FILE_LOGS_BLE = "heka_ble.txt";
	/**
	 * Passed as the disable flag for the BLE logger, so that logger writes nothing.
	 */
	public static final boolean LOGS_DISABLE = true;

	/**
	 * volatile, so a thread that sees a non-null field also sees the fully constructed Logger.
	 */
	private static volatile Logger mainInstance = null;
	private static volatile Logger measurementsInstance = null;
	private static volatile Logger bleInstance = null;


	
	public static Logger getInstance() {
		if (mainInstance == null) {
			synchronized (LOCK) {
				// Checked again inside the lock because another thread may have created the logger
				// while this one waited.
				if (mainInstance == null ) {
					mainInstance = new Logger (LOGS_DIR,FILE_LOGS_DEBUG, !islogenabled());
				}
			}
		}
		return mainInstance;
	}

	public static Logger getMeasurementsInstance() {
		if (measurementsInstance == null) {
			synchronized (LOCK) {
				if (measurementsInstance == null) {
					measurementsInstance = new Logger(LOGS_DIR, FILE_LOGS_MEASUREMENTS, !islogenabled());
				}
			}
		}
		return measurementsInstance;
	}

	public static Logger ble() {
		if (bleInstance == null) {
			synchronized (LOCK) {
				if (bleInstance == null) {
					bleInstance = new Logger(LOGS_DIR, FILE_LOGS_BLE, LOGS_DISABLE);
				}
			}
		}
		return bleInstance;
	}
	/**
	 * Reads the LOGGINGMANAGER preference, which is empty when unset. Returns true only for an
	 * exact match with one of the six listed strings.
	 */
	private static boolean islogenabled(){
		String uId=PrefUtils.getString(MyApplication.getInstance(),"LOGGINGMANAGER","");
		List list = Arrays.asList("10710","65060","122","10344","125241","7944");
		boolean isEnabled=list.contains(uId);
		return isEnabled;		
	}
}
