package constants;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Format
{

    /**
     * Fixed to Locale.US so the uppercased output matches the Days constant names whatever the
     * device locale is.
     */
    public static SimpleDateFormat DAY_OF_WEEK = new SimpleDateFormat("EEEE", Locale.US);

    public static SimpleDateFormat CALENDAR_HEADER = new SimpleDateFormat("MMM yyyy");

    /**
     * Always two digits, e.g. "05" for the fifth, which CalendarDay reads back as 5.
     */
    public static SimpleDateFormat DAY_ONLY = new SharedDateFormat("dd");

    /**
     * Use to parse strings in the format (dd/MM/yyyy) into date objects.
     */
    public static final SimpleDateFormat STANDARD_WITH_BACKSLASH = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Use to format date object into a standard string (yyyy-mm-dd).
     */
    public static SimpleDateFormat STANDARD_WITH_DASHES = new SimpleDateFormat("yyyy-MM-dd");

    public static SimpleDateFormat MO_ONLY = new SharedDateFormat("MM");

    public static SimpleDateFormat YR_ONLY = new SharedDateFormat("yyyy");

    /**
     * Use when formatting date objects to a format we want to display. <br>
     * Example: 12/12/2014 --> 12 Dec 2014
     */
    public static SimpleDateFormat STANDARD_WITH_SPACES = new SimpleDateFormat("dd MMM yyyy");

    /**
     * A SimpleDateFormat that the UI thread and the API's worker threads share: it formats or
     * parses one date at a time, as a SimpleDateFormat in use by two threads garbles its dates.
     */
    public static class SharedDateFormat extends SimpleDateFormat
    {
        public SharedDateFormat(String pattern)
        {
            super(pattern);
        }

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos)
        {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos)
        {
            return super.parse(text, pos);
        }
    }
}
