/*
 * A Handler that keeps its Context only through a weak reference, so a queued message does not
 * stop the Context from being garbage collected.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class MyHandler extends Handler {
    WeakReference<Context> mWeakReference;
    public MyHandler(Context context) {
        mWeakReference = new WeakReference<Context>(context);
    }
}
