package com.braveto.w22.utils;

import android.text.TextUtils;

/**
 * Text helpers for names coming from the server.
 */
public class MyUtil {

	/**
	 * Decodes "\\uXXXX" escapes (names are stored escaped on the server) into the characters they
	 * stand for. Other text is kept as it is; null stays null.
	 */
	public static String unicodeToUtf8(String text) {
		if (text == null || text.indexOf("\\u") < 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'u' && isHex4(text, i + 2)) {
				sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex4(String text, int start) {
		if (start + 4 > text.length()) {
			return false;
		}
		for (int i = start; i < start + 4; i++) {
			if (Character.digit(text.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}
}
