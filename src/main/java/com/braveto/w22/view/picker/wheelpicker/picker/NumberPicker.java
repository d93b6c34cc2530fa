package com.braveto.w22.view.picker.wheelpicker.picker;

import android.app.Activity;

/**
 * OptionPicker over the whole numbers of a range; the listener gets the chosen number as text.
 */
public class NumberPicker extends OptionPicker {

    public NumberPicker(Activity activity) {
        super(activity, new String[0]);
    }

    /** start and end are both offered. */
    public void setRange(int start, int end) {
        options = new String[Math.max(0, end - start + 1)];
        for (int i = 0; i < options.length; i++) {
            options[i] = String.valueOf(start + i);
        }
    }

    /** Call after setRange; a value outside the range starts the wheel at its first number. */
    public void setSelectedItem(int value) {
        selectedIndex = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(String.valueOf(value))) {
                selectedIndex = i;
            }
        }
    }
}
