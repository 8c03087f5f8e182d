/*
 * Receives a picked calendar date as separate year, month and day numbers.
 */
package interfaces;

public interface DatePickerCallback {
    void onDateSelected(int year, int month, int day);
}
