/*
 * Stand-in for the ir.hamsaa.persiandatepicker library (Persian Date Picker Dialog), written for
 * this project. It holds only the members the app calls.
 */
package ir.hamsaa.persiandatepicker.util;

import java.util.Calendar;

/**
 * A moment (now, or the last setTimeInMillis) read as a Persian (Solar Hijri) date in the default
 * time zone.
 *
 * The conversion is the usual arithmetic one: the Persian year jy starts in the Gregorian year
 * jy + 621, on a March day found by counting Persian and Gregorian leap days since then. Persian
 * leap years follow 33-year cycles whose phase shifts at the break years listed below.
 */
public class PersianCalendar {
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    private final Calendar calendar = Calendar.getInstance();
    private int persianYear, persianMonth, persianDay;

    public PersianCalendar() {
        convert();
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
        convert();
    }

    public int getPersianYear() {
        return persianYear;
    }

    /** 1 (Farvardin) to 12 (Esfand). */
    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }

    /** Whether Esfand of the given Persian year has 30 days. Used by PersianDatePickerDialog. */
    public static boolean isPersianLeapYear(int year) {
        return yearsSinceLeap(year) == 0;
    }

    private void convert() {
        int gy = calendar.get(Calendar.YEAR);
        int jy = gy - 621;
        // Days since 1 Farvardin of jy, which falls in March of gy.
        int k = dayNumber(gy, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
                - dayNumber(gy, 3, farvardinFirstInMarch(jy));
        if (k < 0) {
            // Still in the previous Persian year (Dey to Esfand): count from its own Farvardin 1.
            jy--;
            k += isPersianLeapYear(jy) ? 366 : 365;
        }
        if (k < 186) {
            persianMonth = k / 31 + 1;
            persianDay = k % 31 + 1;
        } else {
            k -= 186;
            persianMonth = k / 30 + 7;
            persianDay = k % 30 + 1;
        }
        persianYear = jy;
    }

    /** Day of March (of Gregorian year jy + 621) on which Persian year jy begins. */
    private static int farvardinFirstInMarch(int jy) {
        int gy = jy + 621;
        int persianLeaps = -14;
        int start = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            jump = BREAKS[i] - start;
            if (jy < BREAKS[i]) {
                break;
            }
            persianLeaps += jump / 33 * 8 + jump % 33 / 4;
            start = BREAKS[i];
        }
        int n = jy - start;
        persianLeaps += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            persianLeaps++;
        }
        int gregorianLeaps = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        return 20 + persianLeaps - gregorianLeaps;
    }

    /** Years since the last Persian leap year: 0 for a leap year itself. */
    private static int yearsSinceLeap(int jy) {
        int start = BREAKS[0];
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            jump = BREAKS[i] - start;
            if (jy < BREAKS[i]) {
                break;
            }
            start = BREAKS[i];
        }
        int n = jy - start;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        int leap = ((n + 1) % 33 - 1) % 4;
        return leap == -1 ? 4 : leap;
    }

    /** Julian day number of a Gregorian date. */
    private static int dayNumber(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }
}
