/*
 * Turns a stored year, month and day into three framework wheels, built with OptionPicker's
 * helpers, and shows them in a dialog. Each value is first clamped to its range, with the day
 * limited to the length of the chosen month. One change listener on the year and month wheels
 * keeps the day wheel's length correct. The range and selection setters are read only inside
 * show(), so call them before it.
 */
package com.braveto.w22.view.picker.wheelpicker.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Dialog with year, month and day wheels and OK/Cancel. The day wheel follows the month and leap
 * years. OK hands the date to the OnYearMonthDayPickListener as text: the year, then month
 * (1-12) and day with two digits.
 */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int startYear;
    private int endYear;
    private int selectedYear;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
        // By default the range is the hundred years up to the current year, and the current year
        // is selected.
        endYear = Calendar.getInstance().get(Calendar.YEAR);
        startYear = endYear - 100;
        selectedYear = endYear;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** month is 1-12. */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // A selected year outside the range starts at the nearer end, e.g. 1890 with 1925..2025
        // starts at 1925.
        int year = Math.max(startYear, Math.min(selectedYear, endYear));
        int month = Math.max(1, Math.min(selectedMonth, 12));
        final android.widget.NumberPicker yearWheel = OptionPicker.wheel(activity, startYear, endYear, year);
        // The year wheel stops at its ends instead of rolling from endYear back to startYear;
        // month and day keep the framework's wrapping.
        yearWheel.setWrapSelectorWheel(false);
        final android.widget.NumberPicker monthWheel = OptionPicker.wheel(activity, 1, 12, month);
        // A day past the month's end is clamped, e.g. 31 with April starts at 30.
        final android.widget.NumberPicker dayWheel = OptionPicker.wheel(activity, 1, daysIn(year, month),
                Math.max(1, Math.min(selectedDay, daysIn(year, month))));
        android.widget.NumberPicker.OnValueChangeListener follow = new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // Shrinking the maximum also pulls a higher current day down, e.g. 31 March moved
                // to February 2023 shows 28.
                dayWheel.setMaxValue(daysIn(yearWheel.getValue(), monthWheel.getValue()));
            }
        };
        yearWheel.setOnValueChangedListener(follow);
        monthWheel.setOnValueChangedListener(follow);

        LinearLayout row = OptionPicker.row(activity);
        row.addView(yearWheel);
        row.addView(monthWheel);
        row.addView(dayWheel);
        OptionPicker.showDialog(activity, row, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onDatePicked(String.valueOf(yearWheel.getValue()),
                            twoDigits(monthWheel.getValue()), twoDigits(dayWheel.getValue()));
                }
            }
        });
    }

    private static int daysIn(int year, int month) {
        // GregorianCalendar counts months from 0; leap years come from getActualMaximum, so
        // February 2024 gives 29.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String twoDigits(int value) {
        // 7 becomes "07" and 12 stays "12".
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
