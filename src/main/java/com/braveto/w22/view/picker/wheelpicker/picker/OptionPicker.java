package com.braveto.w22.view.picker.wheelpicker.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with one wheel over a list of options, an optional unit label beside it, and OK/Cancel.
 * OK hands the chosen option (without the label) to the OnOptionPickListener.
 */
public class OptionPicker {

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    protected final Activity activity;
    protected String[] options;
    protected int selectedIndex;
    /**
     * Items wanted above and below the centred one. The framework wheel always shows one on each
     * side, so this is only kept.
     */
    private int offset = 1;
    private String label = "";
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        this.activity = activity;
        this.options = options;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Unit shown beside the wheel, e.g. "cm". */
    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (options.length == 0) {
            return;
        }
        final android.widget.NumberPicker wheel = wheel(activity, 0, options.length - 1,
                Math.max(0, Math.min(selectedIndex, options.length - 1)));
        wheel.setDisplayedValues(options);
        LinearLayout row = row(activity);
        row.addView(wheel);
        if (label != null && label.length() > 0) {
            TextView unit = new TextView(activity);
            unit.setText(label);
            unit.setPadding(16, 0, 0, 0);
            row.addView(unit);
        }
        showDialog(activity, row, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onOptionPicked(options[wheel.getValue()]);
                }
            }
        });
    }

    /** A framework wheel over min..max starting at value, not editable by keyboard. */
    static android.widget.NumberPicker wheel(Activity activity, int min, int max, int value) {
        android.widget.NumberPicker wheel = new android.widget.NumberPicker(activity);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        return wheel;
    }

    static LinearLayout row(Activity activity) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    static void showDialog(Activity activity, View content, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
