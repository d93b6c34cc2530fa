package com.braveto.w22.utils;

/**
 * Keeps raw device packets in a text file of the Helo folder on external storage.
 */
public class AppendFile {
	private static final String SLEEP_RAW_FILE = "sleep_raw_data.txt";

	/**
	 * Appends one raw sleep packet (hex text) to the sleep log file. Never throws.
	 */
	public static void saveSleepRawData(String data) {
		try {
			SaveLog.WriteData2SD(SLEEP_RAW_FILE, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
