package com.braveto.w22.utils;

import android.content.Context;

/**
 * Toast helpers.
 */
public class UIToastUtil {

	/**
	 * Shows a short toast.
	 * 
	 * @param context
	 *            context, ignored when null
	 */
	public static void setToast(Context context, String content) {
		if (context != null) {
			PopToast.popShortToast(context, content);
		}
	}

	/**
	 * Shows a long toast.
	 * 
	 * @param context
	 *            context, ignored when null
	 */
	public static void setLongToast(Context context, String content) {
		if (context != null) {
			PopToast.popLongToast(context, content);
		}
	}

}
