/*
 * Shows short or long toasts with a custom layout whose text view holds the message, at a chosen
 * gravity and offset. The overloads fill in defaults, centre gravity and zero offsets, and all of
 * them end in showToast. A single static Toast is created on the first call and reused afterwards.
 * Each call inflates a fresh view, installs it, and resets gravity and duration before showing.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvotro.w22.R;

public class PopToast {
    /**
     * Shared by every call, so each new message replaces the view, gravity and duration of the
     * same Toast object.
     */
    private static Toast mToast;

    private synchronized static Toast getmToast() {
        return mToast;
    }

    private static void setmToast(Toast mToast) {
        PopToast.mToast = mToast;
    }

    public static void popLongToast(Context context, String msg, int gravity, int xOffset, int yOffset) {
        showToast(context, msg, gravity, xOffset, yOffset, Toast.LENGTH_LONG);
    }

    public static void popLongToast(Context context, String msg, int gravity) {
        popLongToast(context, msg, gravity, 0, 0);
    }

    public static void popLongToast(Context context, String msg) {
        popLongToast(context, msg, Gravity.CENTER);
    }

    public static void popShortToast(Context context, String msg, int gravity, int xOffset, int yOffset) {
        showToast(context, msg, gravity, xOffset, yOffset, Toast.LENGTH_SHORT);
    }

    public static void popShortToast(Context context, String msg, int gravity) {
        popShortToast(context, msg, gravity, 0, 0);
    }

    public static void popShortToast(Context context, String msg) {
        popShortToast(context, msg, Gravity.CENTER);
    }

    private static void showToast(Context context, String msg, int gravity, int xOffset, int yOffset, int time) {
        if (getmToast() == null) {
            // The Toast is built with the context from the first call and keeps it for as long as
            // the static field holds it.
            setmToast(new Toast(context));
        }

        // A throwaway parent with an empty layout pass exists only so inflate can resolve the root
        // layout parameters. attachToRoot is false, so the view is never added to it.
        final ViewGroup viewGroup = new ViewGroup(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };

        final View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, viewGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText(msg);
        mToast.setView(view);
        mToast.setGravity(gravity, xOffset, yOffset);
        mToast.setDuration(time);
        mToast.show();
    }
}
