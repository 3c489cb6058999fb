/*
 * Stand-in for the ir.hamsaa.persiandatepicker library (Persian Date Picker Dialog), written for
 * this project. It holds only the members the app calls.
 */
package ir.hamsaa.persiandatepicker.api;

public interface PersianPickerListener {
    /** Called with the picked date when the positive button is pressed. */
    void onDateSelected(PersianPickerDate persianPickerDate);

    /** Called when the dialog is closed without a pick (negative button or cancel). */
    void onDismissed();
}
