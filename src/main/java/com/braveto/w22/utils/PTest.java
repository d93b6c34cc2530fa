/*
 * Measures wall-clock time from start, which the constructor also calls, to end, and logs it at
 * verbose level under the tag pa_test with the caller's text.
 */
package com.braveto.w22.utils;

import android.util.Log;

public class PTest {
    private long startTime;
    private long endTime;
    String TAG = "pa_test";

    public PTest() {
        start();
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void end(String comments) {
        endTime = System.currentTimeMillis();
        Log.v(TAG, comments + "   " + diff());
    }

    private String diff() {
        long diff = endTime - startTime;
        String temp = "";
        // Above 1000 ms the result is whole seconds by integer division, so 1999 ms prints as 1 s,
        // while exactly 1000 prints as 1000 ms.
        if (diff > 1000) {
            temp = diff / 1000 + " s";
        } else {
            temp = diff + " ms";
        }
        return temp;
    }
}
