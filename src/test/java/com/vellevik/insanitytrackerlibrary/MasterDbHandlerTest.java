/*
 * Exercises MasterDbHandler's static storage on the app database: opening a file from an older
 * schema, workouts kept by day, fit-test results by date and title, disks by key, the single
 * log-in token, and the queue of failed URLs. The @Before method hands the application to
 * Singleton before any handler call.
 */
package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import domainobjects.Disk;
import domainobjects.Singleton;
import domainobjects.Workout;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import util.MasterDbHandler;

public class MasterDbHandlerTest extends AppTestBase {

    @Before
    public void appContext() {
        // Runs before every test so that Singleton holds the application before MasterDbHandler is
        // touched.
        Singleton.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Date day(String date) throws Exception {
        // Parses to local midnight, the same Date the handler uses as a map key, so the
        // get(day(...)) lookups below find their rows.
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }

    private static Workout workout(int disk, int series) {
        Workout workout = new Workout();
        workout.setDisk(disk);
        workout.setSeries(series);
        return workout;
    }

    @Test
    public void aFileOfAnOlderVersionWithTheSeriesColumnOpens() throws Exception {
        // Builds a version 3 database by hand, with a series column and one row. The handler must
        // open it and read disk 4 for 1 March 2027.
        SQLiteDatabase older = RuntimeEnvironment.getApplication().openOrCreateDatabase("insanity_tracker.db", Context.MODE_PRIVATE, null);
        older.execSQL("create table workouts(date text not null, disk integer, comments text, series integer, completed text)");
        older.execSQL("insert into workouts values ('2027-03-01', 4, null, 2, null)");
        older.setVersion(3);
        older.close();
        assertEquals(4, MasterDbHandler.getWorkouts().get(day("2027-03-01")).getDisk());
    }

    @Test
    public void workoutsAreStoredOncePerDayAndUpdatedAndDeletedByDay() throws Exception {
        ConcurrentHashMap<Date, Workout> workouts = new ConcurrentHashMap<Date, Workout>();
        workouts.put(day("2027-03-01"), workout(1, 2));
        workouts.put(day("2027-03-02"), workout(2, 2));
        MasterDbHandler.createWorkouts(workouts);
        workouts.put(day("2027-03-01"), workout(6, 3));
        // Writing the map again with a new 1 March entry does not overwrite that day. The stored
        // row keeps disk 1 and series 2, and the count stays 2.
        MasterDbHandler.createWorkouts(workouts);

        ConcurrentHashMap<Date, Workout> stored = MasterDbHandler.getWorkouts();
        assertEquals(2, stored.size());
        Workout first = stored.get(day("2027-03-01"));
        assertEquals(1, first.getDisk());
        assertEquals(2, (int) first.getSeries());

        first.completeWorkout(day("2027-03-05"));
        first.setComments("hard");
        // updateWorkout saves the completion date and comments, and reading by the workout's day
        // finds both again.
        MasterDbHandler.updateWorkout(first);
        first = MasterDbHandler.getWorkouts().get(day("2027-03-01"));
        assertEquals(day("2027-03-05"), first.getCompletedDate());
        assertEquals("hard", first.getComments());

        MasterDbHandler.deleteWorkout(day("2027-03-02"));
        // deleteWorkout removes only the given day, leaving 1 March as the single key.
        assertEquals(Arrays.asList(day("2027-03-01")), Arrays.asList(MasterDbHandler.getWorkouts().keySet().toArray()));
        MasterDbHandler.deleteAllWorkouts();
        assertTrue(MasterDbHandler.getWorkouts().isEmpty());
    }

    @Test
    public void fitTestResultsAreKeptByDateAndTitle() throws Exception {
        // With nothing stored, the entries come back as null rather than as an empty array.
        assertNull(MasterDbHandler.getFitTestResultsEntries());
        MasterDbHandler.createFitTestResults(new JSONArray("[{\"title\":\"Switch Kicks\",\"value\":\"20.0\"},{\"title\":\"Low Plank\",\"value\":\"30.5\"}]"), day("2027-01-10"));
        // Same date and title: 25.0 replaces 20.0. This leaves 3 rows: Switch Kicks 25.0 and Low
        // Plank 30.5 on 10 January, plus Switch Kicks 40.0 on 10 February.
        MasterDbHandler.createFitTestResults(new JSONArray("[{\"title\":\"Switch Kicks\",\"value\":\"25.0\"}]"), day("2027-01-10"));
        MasterDbHandler.createFitTestResults(new JSONArray("[{\"title\":\"Switch Kicks\",\"value\":\"40.0\"}]"), day("2027-02-10"));
        JSONArray stored = new JSONArray(MasterDbHandler.getFitTestResultsEntries());
        assertEquals(3, stored.length());
        assertEquals(25.0, stored.getJSONObject(0).getDouble("value"), 0);

        // Deleting by date removes both 10 January rows. The February row remains and reports its
        // date as yyyy-MM-dd.
        MasterDbHandler.deleteFitTestResult(day("2027-01-10"));
        stored = new JSONArray(MasterDbHandler.getFitTestResultsEntries());
        assertEquals(1, stored.length());
        assertEquals("2027-02-10", stored.getJSONObject(0).getString("date"));
    }

    @Test
    public void disksAreKeyedAndReplacedByTheirKey() {
        HashMap<Integer, Disk> disks = new HashMap<Integer, Disk>();
        disks.put(1, new Disk("One", "first"));
        disks.put(2, new Disk("Two", "second"));
        MasterDbHandler.createDisks(disks);
        disks.put(1, new Disk("Uno", "first again"));
        // Unlike workouts, disks are replaced by key. Key 1 now holds "Uno" with its new
        // description, and the count stays 2.
        MasterDbHandler.createDisks(disks);
        HashMap<Integer, Disk> stored = MasterDbHandler.getAllDisks();
        assertEquals(2, stored.size());
        assertEquals("Uno", stored.get(1).getTitle());
        assertEquals("first again", stored.get(1).getDescription());
        assertEquals(2, stored.get(2).getKey());
    }

    @Test
    public void theFirstStoredTokenStaysUntilDeleted() {
        assertNull(MasterDbHandler.getLoginToken());
        // createLoginToken returns the stored token. Once a token exists, a later call keeps the
        // first one and returns it.
        assertEquals("token-one", MasterDbHandler.createLoginToken("token-one"));
        assertEquals("token-one", MasterDbHandler.createLoginToken("token-two"));
        assertEquals("token-one", MasterDbHandler.getLoginToken());
        MasterDbHandler.deleteLoginToken();
        assertNull(MasterDbHandler.getLoginToken());
    }

    @Test
    public void failedUrlsQueueInOrderUntilCleared() {
        MasterDbHandler.addUrl("http://127.0.0.1/a");
        MasterDbHandler.addUrl("http://127.0.0.1/b");
        // getUrls returns the queued URLs in the order they were added.
        assertEquals(Arrays.asList("http://127.0.0.1/a", "http://127.0.0.1/b"), MasterDbHandler.getUrls());
        MasterDbHandler.deleteAllUrls();
        // After deleteAllUrls the result is empty but not null, since its iterator is called.
        assertFalse(MasterDbHandler.getUrls().iterator().hasNext());
    }
}
