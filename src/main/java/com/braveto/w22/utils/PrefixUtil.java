/*
 * Strips every leading '0' from a prefix, so "0086" becomes "86" and "000" becomes an empty
 * string; null or empty input is returned as is.
 */
package com.braveto.w22.utils;

import android.text.TextUtils;

public class PrefixUtil {
    public static String formatPrefix(String prefix) {
        if (!TextUtils.isEmpty(prefix)) {
            while (prefix.length() > 0 && prefix.startsWith("0")) {
                prefix = prefix.substring(1);
            }
        }
        return prefix;
    }
}
