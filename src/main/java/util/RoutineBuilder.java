/*
 * Builds a workout schedule with one Workout on each consecutive calendar day from a start date,
 * taking disk numbers in the order of the disk_order integer array resource. Each entry is keyed
 * by the Date parsed from its day string and carries the same series value, so the map holds one
 * entry per array element.
 */
package util;

import com.vellevik.insanitytrackerlibrary.R;

import domainobjects.CalendarMonth;
import domainobjects.Singleton;
import domainobjects.Workout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class RoutineBuilder {
    private static final String TAG = RoutineBuilder.class.getSimpleName();
    /**
     * Parses day strings built without zero padding, such as "2015-3-7", which SimpleDateFormat
     * accepts for this pattern.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * month is 1-based, as it goes straight into the yyyy-MM-dd string; the start day itself gets
     * the first disk in the array.
     */
    public static ConcurrentHashMap<Date, Workout> build(int year, int month, int day, int series) {
        ConcurrentHashMap<Date, Workout> out = new ConcurrentHashMap<>();
        int daysInMonth;

        Singleton singleton = Singleton.getInstance();
        int[] diskOrder = singleton.getContext().getResources().getIntArray(R.array.disk_order);

        for (int i :
                diskOrder) {
            Date date = null;
            String dateString = year + "-" + month + "-" + day;
            try {
                date = FORMAT.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Workout workout = new Workout();
            workout.setDisk(i);
            workout.setDate(date);
            workout.setSeries(series);


            out.put(date, workout);

            // Advances one day and rolls over by hand: in a 31-day month, day 32 resets to 1, and
            // month 13 wraps to 1 of the next year, so 2015-12-31 is followed by 2016-1-1.
            day++;
            daysInMonth = CalendarMonth.getNumberOfDaysInMonth(month, year);
            if (day > daysInMonth) {
                day = 1;
                month++;
                if (month > 12) {
                    month = 1;
                    year++;
                }
            }
        }

        return out;
    }
}
