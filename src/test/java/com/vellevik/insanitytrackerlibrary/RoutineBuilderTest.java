/*
 * Checks that RoutineBuilder.build lays the disk_order resource out as one workout per day from
 * the start date. Each workout carries the given series, and dates roll over month ends, year ends
 * and leap days.
 */
package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import domainobjects.Singleton;
import domainobjects.Workout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import util.RoutineBuilder;

public class RoutineBuilderTest extends AppTestBase {

    /**
     * Builds a series-4 routine, sorts it by date in a TreeMap, and joins the first count dates as
     * d/M/yyyy. count counts down, so later dates are skipped.
     */
    private static String days(int year, int month, int day, int count) {
        Singleton.getInstance(RuntimeEnvironment.getApplication());
        Map<Date, Workout> routine = new TreeMap<Date, Workout>(RoutineBuilder.build(year, month, day, 4));
        StringBuilder out = new StringBuilder();
        for (Date date : routine.keySet()) {
            if (count-- > 0) {
                out.append(new SimpleDateFormat("d/M/yyyy").format(date)).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void theRoutineLaysTheDiskOrderOutDayByDay() {
        Singleton.getInstance(RuntimeEnvironment.getApplication());
        Map<Date, Workout> routine = new TreeMap<Date, Workout>(RoutineBuilder.build(2027, 3, 1, 4));
        int[] order = RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.disk_order);
        // There is one workout per disk_order entry; because the TreeMap walks dates in order, the
        // nth day must carry the nth disk.
        assertEquals(order.length, routine.size());
        int day = 0;
        for (Workout workout : routine.values()) {
            assertEquals(order[day++], workout.getDisk());
            assertEquals(4, (int) workout.getSeries());
            assertNotNull(workout.getDate());
        }
    }

    @Test
    public void monthsYearsAndLeapFebruariesRollOver() {
        // Months passed to build are 1-based: 4 is April, so 30 April rolls over to 1 May.
        assertEquals("29/4/2027 30/4/2027 1/5/2027", days(2027, 4, 29, 3));
        assertEquals("30/12/2027 31/12/2027 1/1/2028", days(2027, 12, 30, 3));
        // 2028 is a leap year, so 29 February appears. In 2027, 28 February goes straight to 1
        // March.
        assertEquals("27/2/2028 28/2/2028 29/2/2028 1/3/2028", days(2028, 2, 27, 4));
        assertEquals("27/2/2027 28/2/2027 1/3/2027", days(2027, 2, 27, 3));
    }
}
