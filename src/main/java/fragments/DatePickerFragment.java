package fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import constants.Format;

import java.util.Calendar;
import java.util.Date;

/**
 * A date dialog that passes the chosen date to mCallback at most once. It shows only month and
 * year unless showDay was called.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    /*****************************************************************************************************************
    * Member Variables
    *****************************************************************************************************************/
    private static final String                    TAG              = DatePickerFragment.class.getSimpleName();
    /**
     * Cleared after the first delivery or on Cancel, so later onDateSet calls forward nothing.
     */
    private DatePickerDialog.OnDateSetListener     mCallback;
    private int                                    mDay;
    private int                                    mMonth           = -1;
    /**
     * False by default, which hides the day column.
     */
    private boolean                                mShowDay;
    private int                                    mYear;
    private String                                 mTitle           = null;
    /**
     * Stops a second onDateSet for the same dialog from reaching the callback.
     */
    private boolean                                mCallbackAlready = false;

    /*****************************************************************************************************************
     *
     * On Create Dialog
     *
     *
     *****************************************************************************************************************/
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();

        // set the month/date/year if not
        // already
        mYear = (mYear == 0 ? c.get(Calendar.YEAR) : mYear);
        // Months are zero-based like Calendar.MONTH, so the value goes to DatePickerDialog
        // unchanged.
        mMonth = (mMonth == -1 ? c.get(Calendar.MONTH) : mMonth);
        // A zero year or day, or a month never set, counts as unset and takes today's value.
        mDay = (mDay == 0 ? c.get(Calendar.DAY_OF_MONTH) : mDay);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);

        // set the title, default if none was given
        if (mTitle == null)
        {
            // A title given through setTitle replaces this default.
            datePicker.setTitle("Jump To");
        }
        else
        {
            datePicker.setTitle(mTitle);
        }

        // determine if we should hide the date
        if (!mShowDay)
        {
            // get the android
            int dayId = Resources.getSystem().getIdentifier("day", "id", "android");

            // Hides the framework's day column by its internal id named "day", leaving month and
            // year. A picker without such a column is left as it is.
            View v = datePicker.getDatePicker().findViewById(dayId);
            if (v != null) v.setVisibility(View.GONE);
        }
        else
        {
            // set it cancelable
            datePicker.setCancelable(true);

            // cancel button drops the callback before dismissing
            datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
            {
                // The Cancel button is added only when the day is shown.
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // null the callback
                    mCallback = null;

                    // dismiss
                    dialogInterface.dismiss();
                }
            });
        }

        // return the date picker
        return datePicker;
    }

    /*****************************************************************************************************************
    * 
    * Set Initial Dates
    * 
    * @param year
    *            year to set initial date picker screen to
    * @param month
    *            month to switch initial date picker screen to
    *****************************************************************************************************************/
    public void setInitialDate(int year, int month)
    {
        // The month is zero-based. The day is left as it was, so it falls back to today if never
        // set.
        mYear = year;
        mMonth = month;
    }

    /*****************************************************************************************************************************
    *
    * Set Initial Date
    *
    * @param date
    *            day to switch date pickerer to
    ****************************************************************************************************************************/
    public void setInitialDate(Date date)
    {
        // A full date implies the day column is shown.
        showDay();
        
        // Each part is formatted to text and parsed back to an int. Integer.valueOf throws
        // NumberFormatException on text that is not a number.
        String day   = Format.DAY_ONLY.format(date);
        String month = Format.MO_ONLY.format(date);
        String year  = Format.YR_ONLY.format(date);


        mDay   = Integer.valueOf(day);
        // The formatted month is one-based, so a month text of 3 becomes 2, the zero-based value
        // DatePickerDialog expects.
        mMonth = Integer.valueOf(month) - 1;
        mYear  = Integer.valueOf(year);
    }

    /*****************************************************************************************************************
    * 
    * On Date Set
    * 
    * @param view
    *            view that programmatically changed the date
    * @param year
    *            year set
    * @param month
    *            month set
    * @param day
    *            day set
    *****************************************************************************************************************/
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // ensure the callback is only fired once
        if (!mCallbackAlready && mCallback != null)
        {
            // The flag is set before the call, so a call made during the callback does not fire it
            // again.
            mCallbackAlready = true;

            // call the callback
            mCallback.onDateSet(view, year, month, day);
        }

        // null out call back
        mCallback = null;

        // hide the dialog window
        dismiss();
    }

    /*****************************************************************************************************************
    * 
    * Set Call Back
    * 
    * @param onDateChangedListener
    *            listener to notify when the date changes
    *****************************************************************************************************************/
    public void setCallback(DatePickerDialog.OnDateSetListener onDateChangedListener)
    {
        mCallback = onDateChangedListener;
    }

    /*****************************************************************************************************************
     * 
     * Show Day
     *****************************************************************************************************************/
    public void showDay()
    {
        mShowDay = true;
    }

    /*****************************************************************************************************************
     * 
     * Setup Title
     *****************************************************************************************************************/
    public void setTitle(String title)
    {
        mTitle = title;
    }

} // end class DatePickerFragment
