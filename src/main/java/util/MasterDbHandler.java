/*
 * Stores the app's fit-test results, workouts, login token, queued URLs and disks in one SQLite
 * database, through static methods that share a single helper and open database. Each public entry
 * point brackets its work with init and close, which keep a reference count. Nested calls (getUrls
 * into getAllUrls, getFitTestResults into getFitTestResultsEntries) therefore reuse one helper,
 * and only the outermost close releases it. Dates are written as yyyy-MM-dd text, so rows match by
 * calendar day and the time of day is dropped. Bulk create methods look for an existing row first,
 * then update it (fit tests, disks) or leave it alone (workouts), and cursor converters turn the
 * current cursor row into JSON, Workout, Disk or String.
 */
package util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import constants.Format;

import domainobjects.Disk;
import domainobjects.Singleton;
import domainobjects.Workout;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterDbHandler {
    private static final String TAG = MasterDbHandler.class.getSimpleName();
    /**
     * Shared formatter for every date written or matched; a Date of 2015-03-02 at 14:30 becomes
     * "2015-03-02", so any two Dates on the same day address the same rows.
     */
    protected static SimpleDateFormat DATE_FORMAT = new Format.SharedDateFormat("yyyy-MM-dd");

    /**
     * Built only when the reference count goes from 0 to 1, and closed when it returns to 0;
     * closing the helper also closes the database it handed out.
     */
    protected static MasterSQLiteHelper mDbHelper;
    /**
     * Reassigned by each init call from getWritableDatabase; methods that use it without calling
     * init themselves depend on a caller that already has.
     */
    private static SQLiteDatabase mDatabase;

    /**
     * Increments the count and creates the helper only on the first outstanding call, using the
     * context held by Singleton; a SQLException from opening is only printed and leaves mDatabase
     * as it was.
     */
    private static synchronized void init() {
        if (mCounter++ == 0) {
            mDbHelper = new MasterSQLiteHelper(Singleton.getInstance().getContext());
        }

        try {
            mDatabase = open(mDbHelper);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static SQLiteDatabase open(MasterSQLiteHelper dbHelper) throws SQLException {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Number of init calls not yet matched by close; each public method pairs one init with one
     * close so the count returns to where it started.
     */
    private static int mCounter = 0;

    /**
     * Releases the helper only when the last holder closes; for example init, init, close leaves
     * the count at 1 and the database open.
     */
    public static synchronized void close() {
        if (--mCounter == 0) {
            mDbHelper.close();
        }
    }

    /*
    FIT TEST
     */
    public static void createFitTestResults(JSONArray json, Date fitTestDate) {
        // Each array element is read for a "title" string and a numeric "value"; a missing field
        // prints the error, leaving title null and numReps 0 for that element.
        init();

        for (int i = 0; i < json.length(); i++) {
            double numReps = 0;
            String title = null;
            try {
                JSONObject object = json.getJSONObject(i);
                title = object.getString("title");
                numReps = object.getDouble("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An existing row for this day and title gets its value overwritten, so resubmitting a
            // result does not add a second row.
            JSONArray temp = getFitTestEntry(fitTestDate, title);
            if (temp != null) {
                updateFitTestEntry(fitTestDate, title, numReps);
            } else {
                ContentValues values = new ContentValues();
                values.put(MasterSQLiteHelper.COLUMN_DATE, DATE_FORMAT.format(fitTestDate));
                values.put(MasterSQLiteHelper.COLUMN_TITLE, title);
                values.put(MasterSQLiteHelper.COLUMN_VALUE, numReps);
                mDatabase.insert(MasterSQLiteHelper.TABLE_FIT_TEST, null, values);
                Cursor cursor = mDatabase.query(MasterSQLiteHelper.TABLE_FIT_TEST,
                        MasterSQLiteHelper.getAllColumnsFitTest(), null, null, null, null, null);
                cursor.moveToFirst();
                cursorToFitTest(cursor);
                cursor.close();
            }
        }
        // One close for the single init above; the lookups and updates inside the loop do not
        // touch the count.
        close();
    }

    /**
     * Matches on both the day string and the title and changes only the value column; it opens
     * nothing, so callers must already hold init.
     */
    private static void updateFitTestEntry(Date fitTestDate, String title, double numReps) {

        String date = DATE_FORMAT.format(fitTestDate);

        ContentValues values = new ContentValues();
        values.put(MasterSQLiteHelper.COLUMN_VALUE, numReps);


        if (mDatabase.isOpen()) {
            mDatabase.update(MasterSQLiteHelper.TABLE_FIT_TEST,
                    values,
                    MasterSQLiteHelper.COLUMN_DATE + " = ?" + " AND "
                            + MasterSQLiteHelper.COLUMN_TITLE + " = ?",
                    new String[]{date, title});
        }
    }

    /**
     * Deletes every title recorded for that calendar day, not one exercise.
     */
    public static void deleteFitTestResult(Date date) {
        init();
        String dateTemp = DATE_FORMAT.format(date);

        if (mDatabase.isOpen()) {
            mDatabase.delete(MasterSQLiteHelper.TABLE_FIT_TEST,
                    MasterSQLiteHelper.COLUMN_DATE + " = ?",
                    new String[]{dateTemp});
        }
        close();
    }

    /**
     * Returns a one-element array holding the first matching row, or null when nothing matches; it
     * uses mDatabase directly and relies on its caller's init.
     */
    public static JSONArray getFitTestEntry(Date date, String title) {
        JSONArray out = null;
        Cursor cursor = mDatabase.query(MasterSQLiteHelper.TABLE_FIT_TEST,
                MasterSQLiteHelper.getAllColumnsFitTest(),
                MasterSQLiteHelper.COLUMN_DATE + " = ?" + " AND "
                        + MasterSQLiteHelper.COLUMN_TITLE + " = ?",
                new String[]{DATE_FORMAT.format(date),
                        title}, null, null, null);

        if (cursor != null) cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            JSONObject entry = cursorToFitTest(cursor);
            cursor.close();
            out = new JSONArray();
            out.put(entry);
        } else {
            cursor.close();
        }
        return out;
    }

    /**
     * Reads the row the cursor points at and returns null for an empty cursor; value is read with
     * getString, so a stored 12.0 appears in the JSON as the string "12.0".
     */
    private static JSONObject cursorToFitTest(Cursor cursor) {
        JSONObject out = new JSONObject();
        if (cursor.getCount() > 0) {
            try {
                out.put(MasterSQLiteHelper.COLUMN_DATE,
                        cursor.getString(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_DATE)));
                out.put(MasterSQLiteHelper.COLUMN_TITLE,
                        cursor.getString(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_TITLE)));
                out.put(MasterSQLiteHelper.COLUMN_VALUE,
                        cursor.getString(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_VALUE)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            out = null;
        }
        return out;
    }

    /**
     * Delegates to getFitTestResultsEntries, whose own init and close nest inside this pair,
     * taking the count from 1 to 2 and back.
     */
    public static String getFitTestResults(Date fitTestDate) {
        init();
        String out = getFitTestResultsEntries();
        close();
        return out;
    }

    /**
     * Collects every fit-test row in the order the query returns them into one JSON array and
     * returns its text.
     */
    public static String getFitTestResultsEntries() {
        init();
        String out = null;
        JSONArray jarray = new JSONArray();

        if (mDatabase != null) {
            Cursor cursor = mDatabase.query(MasterSQLiteHelper.TABLE_FIT_TEST,
                    MasterSQLiteHelper.getAllColumnsFitTest(), null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject entry = cursorToFitTest(cursor);
                jarray.put(entry);
                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }
        // An empty table yields null rather than the text "[]".
        if (jarray.length() != 0) {
            out = jarray.toString();
        }
        close();
        return out;
    }

    /*
    WORKOUTS
     */

    public static void createNewWorkout(Date workoutDate, Workout workout) {
        // Inserts without checking for an existing row; the workouts table has no unique
        // constraint, so a second call for the same day adds a second row.
        init();

        ContentValues values = new ContentValues();
        values.put(MasterSQLiteHelper.COLUMN_DATE, DATE_FORMAT.format(workoutDate));
        values.put(MasterSQLiteHelper.COLUMN_DISK, workout.getDisk());
        values.put(MasterSQLiteHelper.COLUMN_COMMENTS, workout.getComments());
        values.put(MasterSQLiteHelper.COLUMN_SERIES, workout.getSeries());
        // A null completed date is stored as SQL NULL, which cursorToWorkout reads back as a
        // workout that was not completed.
        values.put(MasterSQLiteHelper.COLUMN_COMPLETED, workout.getCompletedDate() == null ? null : DATE_FORMAT.format(workout.getCompletedDate()));

        if(mDatabase.isOpen()) mDatabase.insert(MasterSQLiteHelper.TABLE_WORKOUTS, null, values);
        close();
    }

    public static void createWorkouts(ConcurrentHashMap<Date, Workout> workouts) {
        init();

        for (Map.Entry<Date, Workout> workoutEntry : workouts.entrySet()) {
            Workout workout = workoutEntry.getValue();
            // Days that already have a row are left as they are, so rebuilding a routine keeps
            // comments and completion dates already saved.
            if (getWorkoutEntry(mDatabase, workoutEntry.getKey()) == null) {
                ContentValues values = new ContentValues();
                values.put(MasterSQLiteHelper.COLUMN_DATE, DATE_FORMAT.format(workoutEntry.getKey()));
                values.put(MasterSQLiteHelper.COLUMN_DISK, workout.getDisk());
                values.put(MasterSQLiteHelper.COLUMN_COMMENTS, workout.getComments());
                values.put(MasterSQLiteHelper.COLUMN_SERIES, workout.getSeries());
                values.put(MasterSQLiteHelper.COLUMN_COMPLETED, workout.getCompletedDate() == null ? null : DATE_FORMAT.format(workout.getCompletedDate()));
                mDatabase.insert(MasterSQLiteHelper.TABLE_WORKOUTS, null, values);
                Cursor cursor = mDatabase.query(MasterSQLiteHelper.TABLE_WORKOUTS,
                        MasterSQLiteHelper.getAllColumnsWorkouts(), null, null, null, null, null);
                cursor.moveToFirst();
                cursorToWorkout(cursor);
                cursor.close();
            }
        }

        close();
    }

    /**
     * Builds the routine, hands it to Singleton and then persists it; days already in the database
     * are skipped by createWorkouts, so for those days the returned map can differ from what is
     * stored.
     */
    public static ConcurrentHashMap<Date, Workout> createWorkoutRoutineFromStartDate(
            int year, int month, int day, int series) {
        ConcurrentHashMap<Date, Workout> workouts = RoutineBuilder.build(year, month, day, series);
        Singleton.getInstance().setWorkouts(workouts, true);
        createWorkouts(workouts);

        return workouts;
    }

    /**
     * The row is found by the workout's own day, so the date column is rewritten with the same
     * value; every row on that day receives these values.
     */
    public static void updateWorkout(Workout workout) {
        init();
        ContentValues values = new ContentValues();
        values.put(MasterSQLiteHelper.COLUMN_DATE, DATE_FORMAT.format(workout.getDate()));
        values.put(MasterSQLiteHelper.COLUMN_DISK, workout.getDisk());
        values.put(MasterSQLiteHelper.COLUMN_COMMENTS, workout.getComments());
        values.put(MasterSQLiteHelper.COLUMN_SERIES, workout.getSeries());
        values.put(MasterSQLiteHelper.COLUMN_COMPLETED, workout.getCompletedDate() == null ? null : DATE_FORMAT.format(workout.getCompletedDate()));

        if (mDatabase.isOpen()) {
            mDatabase.update(MasterSQLiteHelper.TABLE_WORKOUTS,
                    values,
                    MasterSQLiteHelper.COLUMN_DATE + " = ?",
                    new String[]{DATE_FORMAT.format(workout.getDate())});
        }
        close();
    }

    /**
     * Removes every workout row stored for that calendar day.
     */
    public static void deleteWorkout(Date workoutDate) {
        init();
        String dateTemp = DATE_FORMAT.format(workoutDate);

        if (mDatabase.isOpen()) {
            mDatabase.delete(MasterSQLiteHelper.TABLE_WORKOUTS,
                    MasterSQLiteHelper.COLUMN_DATE + " = ?",
                    new String[]{dateTemp});
        }
        close();
    }

    /**
     * Takes the database as a parameter so createWorkouts can use it inside its own init and
     * close; returns the first row for the day, or null.
     */
    public static Workout getWorkoutEntry(SQLiteDatabase database, Date date) {
        Workout out = null;
        Cursor cursor = database.query(MasterSQLiteHelper.TABLE_WORKOUTS,
                MasterSQLiteHelper.getAllColumnsWorkouts(),
                MasterSQLiteHelper.COLUMN_DATE + " = ?",
                new String[]{DATE_FORMAT.format(date)},
                null, null, null);

        if (cursor != null) cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            out = cursorToWorkout(cursor);
            cursor.close();
        } else {
            cursor.close();
        }
        return out;
    }

    /**
     * Turns the current row into a Workout, or null for an empty cursor; a ParseException is only
     * printed, so the workout keeps whatever fields were set before the bad value.
     */
    private static Workout cursorToWorkout(Cursor cursor) {
        Workout workout = new Workout();
        if (cursor.getCount() > 0) {
            try {
                String temp = cursor.getString(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_DATE));
                Date date = DATE_FORMAT.parse(temp);
                workout.setDate(date);
                workout.setDisk(cursor.getInt(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_DISK)));
                workout.setComments(cursor.getString(cursor.getColumnIndexOrThrow(
                        MasterSQLiteHelper.COLUMN_COMMENTS)));
                workout.setSeries(cursor.getInt(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_SERIES)));

                temp = cursor.getString(cursor.getColumnIndexOrThrow(
                        MasterSQLiteHelper.COLUMN_COMPLETED));
                // NULL in the completed column means not completed, so completeWorkout is not
                // called.
                if(temp!=null) {
                    date = DATE_FORMAT.parse(temp);
                    workout.completeWorkout(date);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            workout = null;
        }
        return workout;
    }

    public static ConcurrentHashMap<Date, Workout> getWorkouts() {
        init();
        ConcurrentHashMap<Date, Workout> workoutArray = getWorkoutEntries(mDatabase);
        close();
        return workoutArray;
    }

    /**
     * Keys the map by each row's parsed date, so when two rows share a day only the later one
     * stays; a null database or an empty table gives an empty map.
     */
    public static ConcurrentHashMap<Date, Workout> getWorkoutEntries(SQLiteDatabase database) {
        ConcurrentHashMap<Date, Workout> workouts = new ConcurrentHashMap<>();
        if (database != null) {

            Cursor cursor = database.query(MasterSQLiteHelper.TABLE_WORKOUTS,
                    MasterSQLiteHelper.getAllColumnsWorkouts(), null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Workout workout = cursorToWorkout(cursor);
                workouts.put(workout.getDate(), workout);



                cursor.moveToNext();
            }
            // Make sure to close the cursor
            cursor.close();
        }
        return workouts;
    }


    /*
    LOG_IN
     */
    public static String getLoginToken() {
        // Returns the token of the first log_in row, or null when none is stored.
        init();
        String ret = getLoginEntry(mDatabase);
        close();
        return ret;
    }

    public static void deleteLoginToken() {
        init();
        if (mDatabase.isOpen()) {
            mDatabase.delete(MasterSQLiteHelper.TABLE_LOG_IN, null, null);
        }
        close();
    }

    /**
     * When a row already exists, the stored token is returned; otherwise the argument is inserted
     * and read back from the first row. Each branch calls close once to balance the init.
     */
    public static String createLoginToken(String token) {
        init();
        String out = getLoginEntry(mDatabase);
        if (out != null) {
            updateLogin(mDatabase, out);
            close();
        } else {
            ContentValues values = new ContentValues();
            values.put(MasterSQLiteHelper.COLUMN_TOKEN, token);
            mDatabase.insert(MasterSQLiteHelper.TABLE_LOG_IN, null, values);
            Cursor cursor = mDatabase.query(MasterSQLiteHelper.TABLE_LOG_IN,
                    MasterSQLiteHelper.getAllColumnsLogIn(), null, null, null, null, null);
            cursor.moveToFirst();
            String entry = cursorToLoginToken(cursor);
            // Make sure to close the cursor
            cursor.close();
            close();

            out = entry;
        }
        return out;
    }

    private static void updateLogin(SQLiteDatabase database, String token) {
        ContentValues values = new ContentValues();
        values.put(MasterSQLiteHelper.COLUMN_TOKEN, token);
        if (database.isOpen()) {
            database.update(MasterSQLiteHelper.TABLE_LOG_IN,
                    values,
                    MasterSQLiteHelper.COLUMN_TOKEN + " = ?",
                    new String[]{token});
        }
    }

    /**
     * Reads only the first row of log_in and returns null for an empty table; it opens nothing and
     * needs its caller's init.
     */
    public static String getLoginEntry(SQLiteDatabase database) {
        Cursor cursor = database.query(MasterSQLiteHelper.TABLE_LOG_IN,
                MasterSQLiteHelper.getAllColumnsLogIn(), null, null, null, null, null);

        if (cursor != null) cursor.moveToFirst();
        String out = null;

        if (cursor.getCount() > 0) {
            out = cursorToLoginToken(cursor);
            // make sure to close the cursor
            cursor.close();
        } else {
            cursor.close();
        }
        return out;
    }

    /**
     * Null for an empty cursor, otherwise the token of the current row.
     */
    private static String cursorToLoginToken(Cursor cursor) {
        String token = new String();
        if (cursor.getCount() > 0) {
            token = cursor.getString(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_TOKEN));
        } else {
            token = null;
        }
        return token;
    }


    /*
    URLS
     */
    public static ArrayList<String> getUrls() {
        init();
        ArrayList<String> ret = getAllUrls();
        close();
        return ret;
    }

    /**
     * Each call adds a row with its own autoincrement id, so queuing the same URL twice stores it
     * twice.
     */
    public static void addUrl(String url) {
        init();
        ContentValues values = new ContentValues();
        values.put(MasterSQLiteHelper.COLUMN_URL, url);
        if (mDatabase.isOpen()) {
            mDatabase.insert(MasterSQLiteHelper.TABLE_URLS, null, values);

        }
        close();
    }

    public static void deleteAllUrls() {
        init();
        if (mDatabase.isOpen()) {
            mDatabase.delete(MasterSQLiteHelper.TABLE_URLS, null, null);
        }
        close();
    }

    /**
     * Calls init itself even when reached from getUrls, so the count there goes 1, 2, 1, 0; an
     * empty table gives an empty list.
     */
    public static ArrayList<String> getAllUrls() {
        init();
        ArrayList<String> out = new ArrayList<>();

        Cursor cursor = mDatabase.query(MasterSQLiteHelper.TABLE_URLS,
                MasterSQLiteHelper.getAllColumnsUrls(), null, null, null, null, null);

        if (cursor != null) cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            String url = cursorToUrl(cursor);
            out.add(url);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();


        close();
        return out;
    }

    /**
     * Null for an empty cursor, otherwise the url column of the current row.
     */
    private static String cursorToUrl(Cursor cursor) {
        String url = new String();
        if (cursor.getCount() > 0) {
            url = cursor.getString(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_URL));
        } else {
            url = null;
        }
        return url;
    }

    /*
    DISKS
     */

    public static void createDisks(HashMap<Integer, Disk> disks) {
        // Works as an upsert by disk key: the key column is the integer primary key and would
        // reject a second insert, so existing keys get their title and description updated.
        init();
        for (Map.Entry<Integer, Disk> eachEntry : disks.entrySet()) {
            Disk disk = eachEntry.getValue();
            if (getDiskEntry(mDatabase, eachEntry.getKey()) != null) {
                updateDiskEntry(mDatabase, eachEntry.getKey(), disk);
            } else {
                ContentValues values = new ContentValues();
                values.put(MasterSQLiteHelper.COLUMN_KEY, eachEntry.getKey());
                values.put(MasterSQLiteHelper.COLUMN_TITLE, disk.getTitle());
                values.put(MasterSQLiteHelper.COLUMN_DESCRIPTION, disk.getDescription());
                mDatabase.insert(MasterSQLiteHelper.TABLE_DISKS, null, values);
                Cursor cursor = mDatabase.query(MasterSQLiteHelper.TABLE_DISKS,
                        MasterSQLiteHelper.getAllColumnsDisks(), null, null, null, null, null);
                cursor.moveToFirst();
                cursorToDisk(cursor);
                // make sure to close the cursor
                cursor.close();
            }

        }
        close();
    }

    /**
     * Keyed by each disk's key column; an empty table gives an empty map.
     */
    public static HashMap<Integer, Disk> getAllDisks() {
        init();
        HashMap<Integer, Disk> out = new HashMap<>();

        Cursor cursor = mDatabase.query(MasterSQLiteHelper.TABLE_DISKS,
                MasterSQLiteHelper.getAllColumnsDisks(), null, null, null, null, null);

        if (cursor != null) cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Disk disk = cursorToDisk(cursor);
            out.put(disk.getKey(), disk);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();
        close();
        return out;
    }

    /**
     * Binds the key as its decimal text, 3 as "3", and returns the matching disk or null when no
     * row has that key.
     */
    public static Disk getDiskEntry(SQLiteDatabase database, int diskKey) {
        Disk out = null;

        Cursor cursor = database.query(MasterSQLiteHelper.TABLE_DISKS,
                MasterSQLiteHelper.getAllColumnsDisks(),
                MasterSQLiteHelper.COLUMN_KEY + " = ?",
                new String[]{"" + diskKey}, null, null, null);

        if (cursor != null) cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            out = cursorToDisk(cursor);
            // make sure to close the cursor
            cursor.close();
        } else {
            cursor.close();
        }
        return out;
    }

    /**
     * Returns null for an empty cursor; otherwise a Disk is built from the key, title and desc
     * columns of the current row.
     */
    private static Disk cursorToDisk(Cursor cursor) {
        Disk disk;
        if (cursor.getCount() > 0) {
            int key = cursor.getInt(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_KEY));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_TITLE));
            String description = cursor.getString(cursor.getColumnIndexOrThrow(MasterSQLiteHelper.COLUMN_DESCRIPTION));
            disk = new Disk(key, title, description);
        } else {
            disk = null;
        }
        return disk;
    }

    /**
     * Only title and description change; the key is the match condition and stays the same.
     */
    private static void updateDiskEntry(SQLiteDatabase database, int diskKey, Disk disk) {
        ContentValues values = new ContentValues();
        values.put(MasterSQLiteHelper.COLUMN_TITLE, disk.getTitle());
        values.put(MasterSQLiteHelper.COLUMN_DESCRIPTION, disk.getDescription());
        if (database.isOpen()) {
            database.update(MasterSQLiteHelper.TABLE_DISKS,
                    values,
                    MasterSQLiteHelper.COLUMN_KEY + " = ?",
                    new String[]{"" + diskKey});
        }
    }


    /*
    CLEARING
     */
    public static void deleteAllWorkouts() {
        // Empties the workouts table only; fit tests, disks, queued URLs and the login token
        // remain.
        init();
        if (mDatabase.isOpen()) {
            mDatabase.delete(MasterSQLiteHelper.TABLE_WORKOUTS, null, null);
        }
        close();
    }
}
