/*
 * Checks CalendarMonth's month lengths, including a leap-year February. Also checks its
 * Sunday-to-Saturday grid, padded with days of the neighbouring months, and adding and removing a
 * workout by date.
 */
package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import domainobjects.CalendarDay;
import domainobjects.CalendarMonth;
import domainobjects.Workout;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;

public class CalendarMonthTest {

    @Test
    public void monthLengthsFollowTheGregorianCalendarAndFebruaryTheLeapYears() {
        // Indexed by month minus one. 2027 is not a leap year and 2028 is.
        int[] lengths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        for (int month = 1; month <= 12; month++) {
            assertEquals("month " + month, lengths[month - 1], CalendarMonth.getNumberOfDaysInMonth(month, 2027));
        }
        assertEquals(29, CalendarMonth.getNumberOfDaysInMonth(2, 2028));
    }

    /**
     * Writes each day as d/M/yyyy and marks days of the previous month with < and of the next with
     * >. One string compare then checks both dates and flags.
     */
    private static String dates(List<CalendarDay> days) {
        StringBuilder out = new StringBuilder();
        for (CalendarDay day : days) {
            out.append(new SimpleDateFormat("d/M/yyyy").format(day.getDate()))
                    .append(day.isIsPrevMonth() ? "<" : day.isIsNextMonth() ? ">" : "").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void weeksRunSundayToSaturdayWithTheNeighbourMonthsDaysAround() {
        // 1 Jan 2027 is a Friday: five December days lead; 31 Jan is a Sunday: six February days trail
        List<CalendarDay> january = new CalendarMonth(1, 2027).getDays();
        // Six weeks of seven: 5 leading days, plus 31, plus 6 trailing.
        assertEquals(42, january.size());
        assertEquals("27/12/2026< 28/12/2026< 29/12/2026< 30/12/2026< 31/12/2026< 1/1/2027",
                dates(january.subList(0, 6)));
        assertEquals("31/1/2027 1/2/2027> 2/2/2027> 3/2/2027> 4/2/2027> 5/2/2027> 6/2/2027>",
                dates(january.subList(35, 42)));

        // 1 Feb 2026 is a Sunday and 28 Feb a Saturday: four whole weeks, nothing around
        List<CalendarDay> february = new CalendarMonth(2, 2026).getDays();
        // A month that fills whole weeks gets no padding at either end.
        assertEquals(28, february.size());
        assertFalse(february.get(0).isIsPrevMonth());
        assertFalse(february.get(27).isIsNextMonth());

        // December trails into January of the next year
        List<CalendarDay> december = new CalendarMonth(12, 2027).getDays();
        // The trailing day carries the next year, so the year rolls over along with the month.
        assertEquals("31/12/2027 1/1/2028>", dates(december.subList(december.size() - 2, december.size())));
    }

    @Test
    public void workoutsAreAddedAndRemovedByTheirDay() throws Exception {
        CalendarMonth month = new CalendarMonth(3, 2027);
        Workout workout = new Workout();
        month.addWorkout(new SimpleDateFormat("dd/MM/yyyy").parse("10/03/2027"), workout);
        // 1 March 2027 is a Monday, so only 28 February leads: index 0 is 28 Feb and index 10 is
        // 10 March.
        CalendarDay tenth = month.getDays().get(10); // after 28 February, a Sunday
        assertEquals(10, tenth.getNumInMonth());
        // Identity is checked, so the day holds the very Workout instance that was added.
        assertTrue(tenth.getWorkout() == workout);
        month.removeWorkout(new SimpleDateFormat("dd/MM/yyyy").parse("10/03/2027"));
        // The CalendarDay read before the removal is the one cleared, so removeWorkout changes
        // existing days in place.
        assertNull(tenth.getWorkout());
    }
}
