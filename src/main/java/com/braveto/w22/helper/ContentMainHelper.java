/*
 * Static facade that forwards SOS and load-data requests to ContentMainOperator and logs each
 * load-data call under the class's simple name.
 */
package com.braveto.w22.helper;

import android.content.Context;
import android.util.Log;

import com.braveto.w22.operator.ContentMainOperator;

public class ContentMainHelper {
	private static final String TAG = ContentMainHelper.class.getSimpleName();
	
	/**
	 * Returns whatever sendFirstSosRequest reports.
	 */
	public static boolean sendSosRequest(Context context){
		return ContentMainOperator.sendFirstSosRequest(context);
	}	
	
	public static void sendLoadDataToServer(Context context){
		Log.i(TAG, "sendLoadDataToServer");
		ContentMainOperator.sendLoadDataToServer(context);
	}	
}
