package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import domainobjects.Singleton;
import domainobjects.Workout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SingletonTest extends AppTestBase {

    private Singleton singleton;

    @Before
    public void appContext() {
        singleton = Singleton.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String monthOf(fragments.CalendarFragment fragment) {
        return fragment.getArguments().getInt("month") + "/" + fragment.getArguments().getInt("year");
    }

    @Test
    public void monthsScrollAcrossTheYearsEnds() {
        singleton.overrideCurrentMonth(1, 2027);
        assertEquals("12/2026", monthOf(singleton.getPreviousMonthFragment()));
        singleton.scrollPreviousMonth();
        assertEquals(12, singleton.getMonth());
        assertEquals(2026, singleton.getYear());
        assertEquals("1/2027", monthOf(singleton.getNextMonthFragment()));
        singleton.scrollNextMonth();
        assertEquals("1/2027", singleton.getMonth() + "/" + singleton.getYear());
    }

    private static Workout workout(int series) {
        Workout workout = new Workout();
        workout.setDisk(1);
        workout.setSeries(series);
        return workout;
    }

    @Test
    public void removingASeriesSoftDeletesThatSeriesAlone() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        ConcurrentHashMap<Date, Workout> workouts = new ConcurrentHashMap<Date, Workout>();
        for (int day = 1; day <= 6; day++) {
            workouts.put(format.parse("0" + day + "/03/2027"), workout(day <= 4 ? 2 : 3));
        }
        singleton.setWorkouts(workouts, false);
        singleton.removeWorkoutSeries(singleton.getWorkout("02/03/2027"));

        for (int day = 1; day <= 6; day++) {
            Workout workout = singleton.getWorkout("0" + day + "/03/2027");
            assertEquals("day " + day, day <= 4, workout.isSoftDelete());
            assertEquals("day " + day, day <= 4 ? -2 : 3, (int) workout.getSeries());
        }
        assertEquals(3, singleton.getWorkoutSeriesAbsCount());
    }

    @Test
    public void workoutsWithoutASeriesJoinTheFirst() throws Exception {
        ConcurrentHashMap<Date, Workout> workouts = new ConcurrentHashMap<Date, Workout>();
        Date day = new SimpleDateFormat("dd/MM/yyyy").parse("01/03/2027");
        workouts.put(day, workout(0));
        workouts.get(day).setDate(day);
        singleton.setWorkouts(workouts, true);
        assertEquals(1, (int) singleton.getWorkout(day).getSeries());
        assertTrue(singleton.hasWorkouts());
        singleton.setWorkouts(null, false);
        assertFalse(singleton.hasWorkouts());
    }
}
