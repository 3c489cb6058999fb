/*
 * Stand-in for the ir.hamsaa.persiandatepicker library (Persian Date Picker Dialog), written for
 * this project. It holds only the members the app calls.
 */
package ir.hamsaa.persiandatepicker.api;

/** A Persian date picked in PersianDatePickerDialog. Month is 1 (Farvardin) to 12 (Esfand). */
public class PersianPickerDate {
    private final int persianYear, persianMonth, persianDay;

    public PersianPickerDate(int persianYear, int persianMonth, int persianDay) {
        this.persianYear = persianYear;
        this.persianMonth = persianMonth;
        this.persianDay = persianDay;
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
