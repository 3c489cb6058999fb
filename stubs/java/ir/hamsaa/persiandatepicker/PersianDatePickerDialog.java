/*
 * Stand-in for the ir.hamsaa.persiandatepicker library (Persian Date Picker Dialog), written for
 * this project. It holds only the members the app calls.
 */
package ir.hamsaa.persiandatepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Dialog with three wheels (year, month, day) for picking a Persian date. The positive button
 * hands the pick to the listener; the negative button, back or a tap outside call onDismissed.
 *
 * This stand-in always shows a centred dialog and a "day month year" title, so
 * setShowInBottomSheet and setTitleType are accepted without effect, and only the year range is
 * limited (setMaxMonth and setMaxDay are accepted without effect).
 */
public class PersianDatePickerDialog {
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final Context context;
    private String positiveButtonString = "تایید", negativeButtonString = "لغو", todayButtonString = "امروز";
    private boolean todayButtonVisible;
    private int minYear = 1300, maxYear = -1;
    private int initYear, initMonth, initDay;
    private Integer actionTextColor, titleColor, pickerBackgroundColor, backgroundColor;
    private PersianPickerListener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
        PersianCalendar today = new PersianCalendar();
        initYear = today.getPersianYear();
        initMonth = today.getPersianMonth();
        initDay = today.getPersianDay();
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButtonString) {
        this.todayButtonString = todayButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    /** -1 means the current Persian year. */
    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setMaxMonth(int maxMonth) {
        return this;
    }

    public PersianDatePickerDialog setMaxDay(int maxDay) {
        return this;
    }

    /** Out-of-range parts are pulled into range when the dialog is shown. */
    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initYear = year;
        initMonth = month;
        initDay = day;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public PersianDatePickerDialog setPickerBackgroundColor(int color) {
        pickerBackgroundColor = color;
        return this;
    }

    public PersianDatePickerDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public PersianDatePickerDialog setTitleType(int titleType) {
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean showInBottomSheet) {
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        PersianCalendar today = new PersianCalendar();
        // The wheels take light or dark text to stay readable on the picker background.
        Context wheels = new ContextThemeWrapper(context,
                pickerBackgroundColor != null && Color.luminance(pickerBackgroundColor) < 0.5f
                        ? android.R.style.ThemeOverlay_Material_Dark : android.R.style.ThemeOverlay_Material_Light);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setPadding(16, 32, 16, 16);
        if (titleColor != null) {
            title.setTextColor(titleColor);
        }
        root.addView(title);

        LinearLayout row = new LinearLayout(wheels);
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (pickerBackgroundColor != null) {
            row.setBackgroundColor(pickerBackgroundColor);
        }
        final NumberPicker year = new NumberPicker(wheels);
        final NumberPicker month = new NumberPicker(wheels);
        final NumberPicker day = new NumberPicker(wheels);
        LinearLayout.LayoutParams wheel = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        row.addView(year, wheel);
        row.addView(month, wheel);
        row.addView(day, wheel);
        root.addView(row);

        year.setMinValue(minYear);
        year.setMaxValue(maxYear == -1 ? today.getPersianYear() : maxYear);
        year.setWrapSelectorWheel(false);
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(MONTH_NAMES);
        day.setMinValue(1);
        day.setMaxValue(31);

        NumberPicker.OnValueChangeListener refresh = (picker, oldVal, newVal) -> {
            day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
            title.setText(day.getValue() + " " + MONTH_NAMES[month.getValue() - 1] + " " + year.getValue());
        };
        year.setOnValueChangedListener(refresh);
        month.setOnValueChangedListener(refresh);
        day.setOnValueChangedListener(refresh);
        select(year, month, day, initYear, initMonth, initDay);
        refresh.onValueChange(day, 0, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(positiveButtonString, (d, which) -> {
                    if (listener != null) {
                        listener.onDateSelected(new PersianPickerDate(year.getValue(), month.getValue(), day.getValue()));
                    }
                })
                .setNegativeButton(negativeButtonString, (d, which) -> {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                })
                .setOnCancelListener(d -> {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                });
        if (todayButtonVisible) {
            builder.setNeutralButton(todayButtonString, null);
        }
        AlertDialog dialog = builder.show();
        if (backgroundColor != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
        if (actionTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(actionTextColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(actionTextColor);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(actionTextColor);
        }
        if (todayButtonVisible) {
            // Set here rather than on the builder so the dialog stays open after jumping to today.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
                select(year, month, day, today.getPersianYear(), today.getPersianMonth(), today.getPersianDay());
                refresh.onValueChange(day, 0, 0);
            });
        }
    }

    /** Moves the wheels to the date, each part pulled into its wheel's range. */
    private static void select(NumberPicker year, NumberPicker month, NumberPicker day, int y, int m, int d) {
        year.setValue(Math.max(year.getMinValue(), Math.min(year.getMaxValue(), y)));
        month.setValue(Math.max(1, Math.min(12, m)));
        day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
        day.setValue(Math.max(1, Math.min(day.getMaxValue(), d)));
    }

    private static int daysInMonth(int year, int month) {
        return month <= 6 ? 31 : month <= 11 ? 30 : PersianCalendar.isPersianLeapYear(year) ? 30 : 29;
    }
}
