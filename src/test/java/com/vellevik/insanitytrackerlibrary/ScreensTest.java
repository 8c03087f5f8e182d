/*
 * Drives the main screens after log-in through the AppTestBase helpers: the navigation drawer and
 * its back stack, the fit-test form and its save, results paging and editing, sharing,
 * measurements, accountability requests, the queue of writes made while the server is down, and ad
 * timing. Checks read views, the server's stored data through api, and MasterDbHandler.
 */
package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import constants.FragmentNames;
import domainobjects.FitTestGridItem;
import domainobjects.Singleton;
import fragments.AccountabilityFragment;
import fragments.CalendarFragment;
import fragments.CalendarViewPagerFragment;
import fragments.FitTestFragment;
import fragments.ResultsTrackerPaginationFragment;
import fragments.WeightAndMeasurementsFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import util.MasterDbHandler;

public class ScreensTest extends AppTestBase {

    /**
     * Compares each drawer cell's title text and taps the first match. When nothing matches, the
     * test fails with the missing title.
     */
    private void openFromDrawer(String title) {
        GridView drawer = find(R.id.grid_view);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((TextView) drawer.getChildAt(i).findViewById(R.id.title)).getText().equals(title)) {
                tap(drawer, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** Lets the drawer slide, frame by frame, as a device's screen does. */
    private static void slide(DrawerLayout drawer) {
        // 40 frames of 16 ms each advance the main looper by 640 ms in total; computeScroll after
        // each frame moves the drawer on.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void theDrawerOpensScreensDimsTheScreenAndBackWalksTheAppsOwnBackStack() throws Exception {
        logInWithRoutine();
        DrawerLayout drawer = find(R.id.drawer_layout);
        // The home menu item opens the drawer.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The second child of the screen's root view has alpha above zero while the drawer is
        // open; this is the dimming the test name refers to.
        assertTrue(((ViewGroup) screen().getView()).getChildAt(1).getAlpha() > 0);

        openFromDrawer("Fit Test");
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(screen() instanceof FitTestFragment);
        // Once the fit test replaces the calendar, no CalendarFragment may remain in the fragment
        // manager.
        for (Fragment left : activity.getFragmentManager().getFragments()) {
            assertFalse("the month pages went with the calendar", left instanceof CalendarFragment);
        }
        openFromDrawer("Results");
        assertTrue(screen() instanceof ResultsTrackerPaginationFragment);

        back();
        assertTrue(screen() instanceof FitTestFragment);
        back();
        assertTrue(screen() instanceof CalendarViewPagerFragment);
        // With the app's own back stack empty, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSkipsTheEntriesOfTheScreenOnTopAndTheSameScreenIsNotStackedTwice() throws Exception {
        logInWithRoutine();
        // Five swaps, two of them repeats and one with false as the second argument, leave 3
        // entries. The two backs below then reach the fit test and then the calendar, emptying the
        // stack, so back passes over the entries of the screen on top.
        activity.swapFragment(FragmentNames.NEW_FIT_TEST, true);
        activity.swapFragment(FragmentNames.RESULTS, true);
        activity.swapFragment(FragmentNames.NEW_FIT_TEST, true);
        activity.swapFragment(FragmentNames.RESULTS, false);
        activity.swapFragment(FragmentNames.RESULTS, true);
        settle();
        assertEquals(3, Singleton.getInstance().getBackstack().size());

        back();
        assertTrue(screen() instanceof FitTestFragment);
        back();
        assertTrue(screen() instanceof CalendarViewPagerFragment);
        assertTrue(Singleton.getInstance().getBackstack().isEmpty());
    }

    private GridView form() {
        return (GridView) screen().getView().findViewById(R.id.grid_view_fit_test);
    }

    /** Turns the picker of a form row, as the user does. */
    private void turn(int row, int value) {
        // NumberPicker.setValue does not call the change listener, so the item's listener is
        // called directly with the same value, as a user's turn would trigger it.
        NumberPicker picker = form().getChildAt(row).findViewById(R.id.fit_test_number_picker);
        picker.setValue(value);
        ((FitTestGridItem) form().getAdapter().getItem(row)).getListener().onValueChange(picker, 0, value);
    }

    private void pickDate(int year, int month, int day) {
        screen().getView().findViewById(R.id.fit_test_date).performClick();
        settle();
        // Months given to chooseDate are 0-based: pickDate(2026, 2, 14) shows 14 Mar 2026.
        chooseDate(year, month, day);
    }

    @Test
    public void aSavedFitTestGoesToTheStoreAndTheServerThenResultsShow() throws Exception {
        String token = logInWithRoutine();
        openFromDrawer("Fit Test");
        // The fit test has 8 rows. Row 0 is Switch Kicks and row 7 is Low Plank, as the saved JSON
        // below shows.
        assertEquals(8, form().getCount());
        turn(0, 42);
        turn(7, 61);
        pickDate(2026, 2, 14);
        assertEquals("14 Mar 2026", ((TextView) screen().getView().findViewById(R.id.fit_test_date)).getText());
        rotate();
        // The chosen date must survive rotation.
        assertEquals("14 Mar 2026", ((TextView) screen().getView().findViewById(R.id.fit_test_date)).getText());

        // Saving opens the results screen. The server keeps each row with a yyyy-MM-dd date and
        // one decimal place, and the local store keeps it too.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        settle();
        assertTrue(screen() instanceof ResultsTrackerPaginationFragment);
        String saved = api("getfittestresults.php?token=" + token);
        assertTrue(saved, saved.contains("{\"date\":\"2026-03-14\",\"title\":\"Switch Kicks\",\"value\":\"42.0\"}"));
        assertTrue(saved, saved.contains("{\"date\":\"2026-03-14\",\"title\":\"Low Plank\",\"value\":\"61.0\"}"));
        assertTrue(MasterDbHandler.getFitTestResultsEntries().contains("\"title\":\"Switch Kicks\",\"value\":\"42"));
    }

    private void saveFitTest(String token, String date, String switchKicks) throws Exception {
        // Stores a two-row fit test directly through the server API, with the JSON data
        // URL-encoded.
        api("savefittest.php?token=" + token + "&date=" + date + "&data="
                + java.net.URLEncoder.encode("[{\"title\":\"Switch Kicks\",\"value\":\"" + switchKicks + "\"},{\"title\":\"Low Plank\",\"value\":\"30.0\"}]", "UTF-8"));
    }

    @Test
    public void resultsShowAPagePerDateAndEditReplacesTheOriginalDate() throws Exception {
        String email = newAccount("secret1");
        String token = token(email, "secret1");
        saveFitTest(token, "2026-01-10", "20.0");
        saveFitTest(token, "2026-02-10", "30.0");
        launch();
        logIn(email, "secret1", false);
        openFromDrawer("Results");
        ViewPager pages = find(R.id.results_view_pager);
        // Two saved dates give two result pages.
        assertEquals(2, pages.getAdapter().getCount());

        View page = pages.getChildAt(0);
        String date = ((TextView) page.findViewById(R.id.text_results_date)).getText().toString();
        GridView values = page.findViewById(R.id.grid_view_fit_test);
        assertEquals("Switch Kicks", ((TextView) values.getChildAt(0).findViewById(R.id.fit_test_title)).getText());
        // The page order is not assumed: the expected value comes from whether the page's date
        // shows January (20) or February (30). On this screen the view with the picker's id is
        // read as text.
        assertTrue(((TextView) values.getChildAt(0).findViewById(R.id.fit_test_number_picker)).getText().toString().startsWith(date.contains("Jan") ? "20" : "30"));

        // the second page, then away and back: the screen shows the first page again
        pages.setCurrentItem(1);
        settle();
        openFromDrawer("Fit Test");
        openFromDrawer("Results");
        pages = find(R.id.results_view_pager);
        date = ((TextView) pages.getChildAt(0).findViewById(R.id.text_results_date)).getText().toString();

        // Edit opens the form with the page's date (its label without the "date: " prefix) and
        // that page's values.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        assertTrue(screen() instanceof FitTestFragment);
        assertEquals(date.substring("date: ".length()), ((TextView) screen().getView().findViewById(R.id.fit_test_date)).getText());
        assertEquals(date.contains("Jan") ? 20 : 30, ((NumberPicker) form().getChildAt(0).findViewById(R.id.fit_test_number_picker)).getValue());
        // Month index 4 is May, so the date becomes 2026-05-01.
        pickDate(2026, 4, 1);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        settle();

        String saved = api("getfittestresults.php?token=" + token);
        assertTrue(saved, saved.contains("2026-05-01"));
        // A split length of 1 means the original date no longer appears in the server's reply; the
        // next line checks that it is gone from the local store too.
        assertEquals(saved, 1, saved.split(date.contains("Jan") ? "2026-01-10" : "2026-02-10").length);
        assertFalse(MasterDbHandler.getFitTestResultsEntries().contains(date.contains("Jan") ? "2026-01-10" : "2026-02-10"));

        // an edit that keeps the date keeps its results
        date = ((TextView) ((ViewPager) find(R.id.results_view_pager)).getChildAt(0).findViewById(R.id.text_results_date)).getText().toString();
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        settle();
        turn(0, 25);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        settle();
        // Converts the "dd MMM yyyy" label to yyyy-MM-dd to find the updated row in the stored
        // JSON.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("dd MMM yyyy").parse(date.substring("date: ".length())));
        assertTrue(MasterDbHandler.getFitTestResultsEntries().contains("{\"date\":\"" + day + "\",\"title\":\"Switch Kicks\",\"value\":\"25"));
    }

    @Test
    public void shareHandsThePagesResultsToTheShareSheet() throws Exception {
        String email = newAccount("secret1");
        saveFitTest(token(email, "secret1"), "2026-01-10", "20.0");
        launch();
        logIn(email, "secret1", false);
        openFromDrawer("Results");
        // Share starts ShareActivity. Building that activity must wrap an ACTION_SEND in a
        // chooser, with the text "Fit Test <date>" followed by one "title: value" line per result,
        // and then finish itself.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Fit Test 10 Jan 2026\nSwitch Kicks: 20"));
        assertTrue(text, text.contains("\nLow Plank: 30"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void measurementsOfferTheirStepsAndSave() throws Exception {
        String token = logInWithRoutine();
        // The measurements form has 6 rows. Row 0 is Height, whose labels step by 0.2 from 5.0 to
        // 19.8.
        activity.swapFragment(FragmentNames.MEASUREMENTS, true);
        settle();
        assertTrue(screen() instanceof WeightAndMeasurementsFragment);
        assertEquals(6, form().getCount());
        NumberPicker height = form().getChildAt(0).findViewById(R.id.fit_test_number_picker);
        assertEquals("Height", ((TextView) form().getChildAt(0).findViewById(R.id.fit_test_title)).getText());
        String[] labels = height.getDisplayedValues();
        assertEquals(75, labels.length);
        assertEquals("5.0 5.2 5.4 5.6 5.8 6.0", String.join(" ", java.util.Arrays.copyOf(labels, 6)));
        assertEquals("19.8", labels[74]);

        // Sets Weight (row 1) to 70 so that the recycled-row check below has a leftover value to
        // catch.
        turn(1, 70);
        View weightRow = form().getChildAt(1);
        ((ListAdapter) form().getAdapter()).getView(2, weightRow, form());
        assertEquals("a row made over for Age shows its value", 0, ((NumberPicker) weightRow.findViewById(R.id.fit_test_number_picker)).getValue());
        ((ListAdapter) form().getAdapter()).getView(1, weightRow, form());
        // Month index 5 is June, so the server stores 2026-06-02.
        pickDate(2026, 5, 2);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        settle();
        assertTrue(screen() instanceof ResultsTrackerPaginationFragment);
        String saved = api("getfittestresults.php?token=" + token);
        assertTrue(saved, saved.contains("{\"date\":\"2026-06-02\",\"title\":\"Weight\",\"value\":\"70.0\"}"));
    }

    @Test
    public void anAccountabilityQueryWithNoMatchAsksAndSendsARequest() throws Exception {
        logInWithRoutine();
        activity.swapFragment(FragmentNames.ACCOUNTABILITY, true);
        settle();
        assertTrue(screen() instanceof AccountabilityFragment);
        // The list holds 5 entries, and it must still hold 5 after leaving for the calendar and
        // coming back.
        assertEquals(5, ((ListView) find(R.id.list_acountibility)).getCount());
        activity.swapFragment(FragmentNames.CALENDAR_VIEW_PAGER, false);
        settle();
        activity.swapFragment(FragmentNames.ACCOUNTABILITY, true);
        settle();
        assertEquals(5, ((ListView) find(R.id.list_acountibility)).getCount());
        SearchView search = find(R.id.search_view);

        search.setQuery("alex", true);
        settle();
        // Searching a name that exactly matches an entry shows no dialog.
        assertFalse("an exact match asks nothing", ShadowDialog.getLatestDialog().isShowing());

        search.setQuery("friend@mail.example", true);
        settle();
        assertEquals("Send Request: Would you like to send an accountability request to friend@mail.example? ", alertText(latestAlert()));
        // Confirming sends the request. The test server's private accountabilityRequests list is
        // read by reflection to check it.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Field requests = server.getClass().getDeclaredField("accountabilityRequests");
        requests.setAccessible(true);
        assertTrue(((List<?>) requests.get(server)).contains("friend@mail.example"));
    }

    @Test
    public void aWriteMadeWhileTheServerIsDownReachesItOnTheNextStart() throws Exception {
        String token = logInWithRoutine();
        Thread.sleep(1000); // a workout completed within its first second is kept locally only
        // With the server stopped, completing a workout (long press on cell 1, first menu item)
        // must queue exactly one URL.
        server.stop();
        try {
            longPress(grid(), cell(1));
            shadowOf(latestAlert()).clickOnItem(0);
            settle();
            assertEquals(1, MasterDbHandler.getUrls().size());
        } finally {
            server.start();
        }
        activity.finish();
        // On the next launch the queue is emptied, and the server holds the completion with
        // today's date.
        launch();
        assertTrue(MasterDbHandler.getUrls().isEmpty());
        assertTrue(api("getworkouts.php?token=" + token).contains("\"completed\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        // A null answer for updateworkout.php is a reply that breaks off; the write must stay
        // queued, just as when the server is down.
        serverAnswers(Collections.singletonMap("updateworkout.php", null));
        try {
            longPress(grid(), cell(1));
            shadowOf(latestAlert()).clickOnItem(0);
            settle();
            assertEquals("a reply that breaks off waits too", 1, MasterDbHandler.getUrls().size());
        } finally {
            serverBack();
        }
    }

    @Test
    public void theFreeBuildShowsItsBannerAndTimesItsInterstitial() throws Exception {
        logInWithRoutine();
        View page = month().getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.adViewFrame).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.customAd).getVisibility());

        // Called right after log-in, no interstitial shows, so more than 15 s still count since
        // the last one.
        activity.showInterstitial();
        settle();
        assertTrue("no interstitial within 7 s of log-in", Singleton.getInstance().howLongHasItBeenSinceLastInterstitial() > 15);

        Field logInTime = Singleton.class.getDeclaredField("mLogInTime");
        logInTime.setAccessible(true);
        // Moving mLogInTime 8 s into the past passes the 7 s limit. Each call after this shows an
        // interstitial, so under 5 s count since the last one, and a screen is still present.
        logInTime.set(Singleton.getInstance(), System.currentTimeMillis() - 8000);
        activity.showInterstitial();
        settle();
        assertTrue(Singleton.getInstance().howLongHasItBeenSinceLastInterstitial() < 5);
        activity.showInterstitial();
        settle();
        assertTrue(Singleton.getInstance().howLongHasItBeenSinceLastInterstitial() < 5);
        assertNotNull(screen());
    }
}
