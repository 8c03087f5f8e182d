/*
 * Drives the calendar screen end to end through AppTestBase against the local API server. Covers
 * paging through months, laying out the routine from a chosen start date, selecting and zooming
 * into a day, the long-press actions, the month picker, and restarting. Most tests start from
 * logInWithRoutine, whose routine begins on the 1st of this month, so day 1 holds the first disk
 * and day 2 the next. Checks look at the grid cells and also at what the server or the local
 * database holds afterwards.
 */
package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import domainobjects.Singleton;
import fragments.WorkoutDetailsFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import util.MasterDbHandler;

public class CalendarTest extends AppTestBase {

    /**
     * Reads the label of a TextView found by id under the given view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theCalendarShowsTheMonthsWorkoutsAndPagesThroughMonths() throws Exception {
        logInWithRoutine();
        Calendar today = Calendar.getInstance();
        View page = month().getView();
        assertEquals(new SimpleDateFormat("MMM yyyy").format(today.getTime()), text(page, R.id.calendar_month));
        // The first weekday heading is Sunday, matching CalendarMonth's Sunday-first weeks.
        assertEquals("Sun", ((TextView) ((GridView) page.findViewById(R.id.calendar_days_title)).getChildAt(0)).getText());
        assertEquals("Warm Up and Stretch", cellTitle(1));
        assertEquals("Cardio Intervals", cellTitle(2));
        // The grid always holds whole weeks.
        assertEquals(grid().getAdapter().getCount() % 7, 0);

        ViewPager pager = find(R.id.calendar_view_pager);
        // One page forward shows next month. today is moved along with it to predict the header.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        settle();
        today.add(Calendar.MONTH, 1);
        assertEquals(new SimpleDateFormat("MMM yyyy").format(today.getTime()), text(month().getView(), R.id.calendar_month));
        // Two pages back lands on last month, before the routine starts, so day 1 there is empty.
        pager.setCurrentItem(pager.getCurrentItem() - 2);
        settle();
        today.add(Calendar.MONTH, -2);
        assertEquals(new SimpleDateFormat("MMM yyyy").format(today.getTime()), text(month().getView(), R.id.calendar_month));
        assertEquals("", cellTitle(1));

        // The next-month button moves forward one page, back to the current month.
        month().getView().findViewById(R.id.next_month).performClick();
        settle();
        assertEquals(new SimpleDateFormat("MMM yyyy").format(new Date()), text(month().getView(), R.id.calendar_month));
    }

    @Test
    public void withNoWorkoutsTheCalendarAsksForAStartDateAndLaysOutTheRoutine() throws Exception {
        // A fresh account has no workouts, so logging in brings up the start-date prompt.
        String email = newAccount("secret1");
        launch();
        logIn(email, "secret1", false);
        assertEquals("Choose a date to start the program", shadowOf(latestAlert()).getTitle());
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as the picker expects. Starting on the 3rd leaves the 2nd
        // empty.
        chooseDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 3);

        assertEquals("", cellTitle(2));
        assertEquals("Warm Up and Stretch", cellTitle(3));
        // The laid-out program is stored locally as 56 workouts.
        assertEquals(56, MasterDbHandler.getWorkouts().size());

        // a fresh install gets the routine back from the server
        activity.finish();
        newProcess();
        // With the database file deleted, the server is the only place the workouts can come back
        // from.
        activity.deleteDatabase("insanity_tracker.db");
        launch();
        logIn(email, "secret1", false);
        assertEquals("Warm Up and Stretch", cellTitle(3));
        assertEquals(56, MasterDbHandler.getWorkouts().size());
    }

    @Test
    public void tappingADaySelectsItAndASecondTapZoomsIntoTheWorkout() throws Exception {
        logInWithRoutine();
        tap(grid(), cell(2));
        // A first tap only selects the day and writes its disk to the info line.
        assertEquals(" \n Disk: Cardio Intervals", text(month().getView(), R.id.text_info));

        // A second tap on the selected day opens WorkoutDetailsFragment in frame_expanded.
        tap(grid(), cell(2));
        View expanded = find(R.id.frame_expanded);
        assertEquals(View.VISIBLE, expanded.getVisibility());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_expanded) instanceof WorkoutDetailsFragment);
        assertEquals("Cardio Intervals", text(expanded, R.id.text_details_title));
        assertEquals("Short bursts of fast moves with brief rests between them.", text(expanded, R.id.text_details_description));
        // Child 1 of the screen's root is the blur overlay. A drawable at full alpha means the
        // blurred calendar is showing behind the details.
        ImageView blurredCalendar = (ImageView) ((ViewGroup) screen().getView()).getChildAt(1);
        assertNotNull(blurredCalendar.getDrawable());
        assertEquals(1f, blurredCalendar.getAlpha(), 0);

        // Completing the workout closes the frame, removes the fragment, clears the blur, and
        // ticks the day's checkbox.
        expanded.findViewById(R.id.button_details_complete).performClick();
        settle();
        assertEquals(View.GONE, find(R.id.frame_expanded).getVisibility());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.frame_expanded));
        assertNull(blurredCalendar.getDrawable());
        assertTrue(Singleton.getInstance().getSelected().getWorkout().isWorkoutComplete());
        assertTrue(((CheckBox) grid().getChildAt(cell(2) - grid().getFirstVisiblePosition()).findViewById(R.id.completed)).isChecked());

        // Two taps open day 3's details, and back closes them again.
        tap(grid(), cell(3));
        tap(grid(), cell(3));
        back();
        assertEquals(View.GONE, find(R.id.frame_expanded).getVisibility());
    }

    /**
     * Long-presses a day and clicks the list item at index action. The tests below use 0 to
     * complete, 1 to move, 2 to remove and 3 to remove the series.
     */
    private void chooseAction(int day, int action) {
        longPress(grid(), cell(day));
        shadowOf(latestAlert()).clickOnItem(action);
        settle();
    }

    @Test
    public void longPressingAWorkoutCompletesMovesAndRemovesIt() throws Exception {
        String token = logInWithRoutine();
        Thread.sleep(1000); // a workout completed within its first second is kept locally only
        chooseAction(1, 0);
        assertTrue(((CheckBox) grid().getChildAt(cell(1) - grid().getFirstVisiblePosition()).findViewById(R.id.completed)).isChecked());

        // Removing day 2 empties its cell and reports the removal on the info line.
        chooseAction(2, 2);
        assertEquals("", cellTitle(2));
        assertEquals("Workout removed", text(month().getView(), R.id.text_info));

        // A move waits for taps on target days. The asserts record the grid after each tap, and
        // the server then holds disk 3 on the 2nd.
        chooseAction(3, 1);
        assertEquals("Select the date to move the workout to", text(month().getView(), R.id.text_info));
        tap(grid(), cell(4));
        assertEquals("Strength Circuit", cellTitle(3));
        assertEquals("Cardio Intervals", cellTitle(4));
        tap(grid(), cell(2));
        assertEquals("", cellTitle(3));
        assertEquals("Strength Circuit", cellTitle(2));
        String workouts = api("getworkouts.php?token=" + token);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 2);
        // The server stores dates as yyyy-MM-dd, and an uncompleted workout carries 0000-00-00.
        assertTrue(workouts, workouts.contains("{\"disk\":3,\"completed\":\"0000-00-00\",\"date\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(day.getTime())));
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Day 1's completion date is today, which shows the completion from the first action
        // reached the server.
        assertTrue(workouts, workouts.contains("\"completed\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
    }

    @Test
    public void removingTheSeriesEmptiesTheCalendarForGood() throws Exception {
        String token = logInWithRoutine();
        // Removing the series from day 5 also empties day 1, so the whole routine goes, not only
        // the later days.
        chooseAction(5, 3);
        assertEquals("Workout series removed", text(month().getView(), R.id.text_info));
        assertEquals("", cellTitle(5));
        assertEquals("", cellTitle(1));
        // The server answers status 0 once the account has no workouts.
        assertEquals("{\"status\":0}", api("getworkouts.php?token=" + token));
        assertTrue(MasterDbHandler.getWorkouts().isEmpty());

        // A new process with the same database still shows nothing, so the removal was stored
        // locally too.
        activity.finish();
        newProcess();
        launch();
        assertEquals("", cellTitle(1));
    }

    @Test
    public void longPressingAnEmptyDayOffersToStartTheRoutineThere() throws Exception {
        String email = newAccount("secret1");
        launch();
        logIn(email, "secret1", false);
        // Dismisses the start-date prompt that a workout-less login brings up, so an empty day is
        // long-pressed instead.
        ShadowDialog.getLatestDialog().dismiss();

        // Long-pressing an empty day offers to start the program on that date. Accepting lays disk
        // 1 there and sends it to the server.
        longPress(grid(), cell(4));
        assertTrue(alertText(latestAlert()).startsWith("Start the program on "));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", cellTitle(3));
        assertEquals("Warm Up and Stretch", cellTitle(4));
        assertTrue(api("getworkouts.php?token=" + token(email, "secret1")).contains("{\"disk\":1,"));
    }

    @Test
    public void tappingTheMonthTitleJumpsToAChosenMonth() throws Exception {
        logInWithRoutine();
        month().getView().findViewById(R.id.calendar_month).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month picker hides its day column, found by its platform id, so only month and year
        // can be chosen.
        assertEquals(View.GONE, picker.getDatePicker().findViewById(android.content.res.Resources.getSystem()
                .getIdentifier("day", "id", "android")).getVisibility());
        // Picker month 6 is July, and the Singleton keeps months one-based, so it holds 7.
        chooseDate(2031, 6, 1);
        assertEquals("Jul 2031", text(month().getView(), R.id.calendar_month));
        assertEquals(7, Singleton.getInstance().getMonth());

        month().getView().findViewById(R.id.calendar_month).performClick();
        settle();
        // After January is chosen, reopening checks that the picker opens on the shown month,
        // including month 0.
        chooseDate(2032, 0, 1);
        month().getView().findViewById(R.id.calendar_month).performClick();
        settle();
        assertEquals("the picker opens on January", 0, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMonth());
    }

    @Test
    public void restartDeletesAllWorkoutsAndNewStartsAgain() throws Exception {
        String token = logInWithRoutine();
        // Restart asks for confirmation first, and the fit test results are said to be kept.
        shadowOf(activity).clickMenuItem(R.id.action_restart);
        settle();
        assertEquals("Delete All Workouts?: Are you sure you want to delete all workouts and restart? This does not effect your fit test results",
                alertText(latestAlert()));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", cellTitle(1));
        assertTrue(MasterDbHandler.getWorkouts().isEmpty());
        // Both the server and the local database are empty after the restart.
        assertEquals("{\"status\":0}", api("getworkouts.php?token=" + token));

        // action_new brings up the start-date picker again. Starting on the 2nd puts the first
        // disk there.
        shadowOf(activity).clickMenuItem(R.id.action_new);
        settle();
        Calendar today = Calendar.getInstance();
        chooseDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 2);
        assertEquals("Warm Up and Stretch", cellTitle(2));
        assertFalse(MasterDbHandler.getWorkouts().isEmpty());
    }
}
