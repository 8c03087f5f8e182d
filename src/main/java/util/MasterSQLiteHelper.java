/*
 * Defines the schema of the tracker's five SQLite tables, creates them when the file is first
 * made, migrates older files, and supplies the column lists that MasterDbHandler queries with.
 * Column name constants are shared between tables: date appears in both workouts and fittest, and
 * title in both fittest and disks. Raising DATABASE_VERSION is what makes devices that already
 * have the file run onUpgrade.
 */
package util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MasterSQLiteHelper extends SQLiteOpenHelper {
    //all
    public static final String COLUMN_ID = "id";
    private static final String DATABASE_NAME = "insanity_tracker.db";
    /**
     * When this exceeds the version stored in an existing file, SQLiteOpenHelper calls onUpgrade
     * with both numbers on the next open; a new install runs onCreate only.
     */
    private static final int DATABASE_VERSION = 4;

    //log_in
    public static final String TABLE_LOG_IN = "log_in";
    public static final String COLUMN_TOKEN = "token";
    /**
     * The table has no key column, so several token rows can exist; readers take the first one.
     */
    private static final String DATABASE_CREATE_LOG_IN = "create table "
            + TABLE_LOG_IN + "(" + COLUMN_TOKEN
            + " text not null);";

    //workouts
    public static final String TABLE_WORKOUTS = "workouts";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DISK = "disk";
    public static final String COLUMN_COMMENTS = "comments";
    public static final String COLUMN_SERIES = "series";
    public static final String COLUMN_COMPLETED = "completed";
    /**
     * No key or unique constraint on date, so keeping one row per day is left to MasterDbHandler.
     */
    private static final String DATABASE_CREATE_WORKOUTS = "create table "
            + TABLE_WORKOUTS
            + "(" + COLUMN_DATE + " text not null,"
            + COLUMN_DISK + " integer,"
            + COLUMN_COMMENTS + " text,"
            + COLUMN_SERIES + " integer,"
            + COLUMN_COMPLETED + " text);";
    /**
     * Migration used by onUpgrade for files whose workouts table was created without the series
     * column.
     */
    private static final String DATABASE_UPDATE_WORKOUTS =
            "alter table " + TABLE_WORKOUTS + " add column " + COLUMN_SERIES + " integer";
    //fit test
    public static final String TABLE_FIT_TEST = "fittest";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_VALUE = "value";
    /**
     * One row per day and exercise title is kept by MasterDbHandler looking rows up before
     * inserting, not by a constraint here.
     */
    private static final String DATABASE_CREATE_FIT_TEST = "create table "
            + TABLE_FIT_TEST
            + "(" + COLUMN_DATE + " text not null,"
            + COLUMN_TITLE + " text not null,"
            + COLUMN_VALUE + " double);";

    //urls
    public static final String TABLE_URLS = "urls";
    public static final String COLUMN_URL = "url";
    /**
     * The autoincrement id gives each queued URL its own row, so duplicates are allowed.
     */
    private static final String DATABASE_CREATE_URLS = "create table "
            + TABLE_URLS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_URL+ " text not null);";

    //disks
    public static final String TABLE_DISKS = "disks";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_DESCRIPTION = "desc";
    /**
     * key is the integer primary key, so inserting an existing key is rejected and callers update
     * instead.
     */
    private static final String DATABASE_CREATE_DISKS = "create table "
            + TABLE_DISKS + "(" + COLUMN_KEY
            + " integer primary key, " + COLUMN_TITLE + " text not null,"
            + COLUMN_DESCRIPTION + " text not null"
            + ");";

    public MasterSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Runs only when the file does not exist yet and creates all five tables at the current
        // version, series column included.
        database.execSQL(DATABASE_CREATE_LOG_IN);
        database.execSQL(DATABASE_CREATE_WORKOUTS);
        database.execSQL(DATABASE_CREATE_FIT_TEST);
        database.execSQL(DATABASE_CREATE_URLS);
        database.execSQL(DATABASE_CREATE_DISKS);
    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Adds the series column unless the old file already has it.
        Cursor columns = database.rawQuery("select * from " + TABLE_WORKOUTS + " limit 0", null);
        // A limit 0 query returns no rows but still reports the table's column names, so
        // getColumnIndex returns -1 exactly when series is missing.
        boolean hasSeries = columns.getColumnIndex(COLUMN_SERIES) != -1;
        columns.close();
        // For example, a version 3 file without series gets the alter table; a file that already
        // has the column is left alone, since adding it twice would raise an SQL error.
        if(newVersion>oldVersion && !hasSeries) {
            database.execSQL(DATABASE_UPDATE_WORKOUTS);
        }
    }

    /**
     * Each getAllColumns method returns a new array; the cursor converters look columns up by
     * name, so the order within these arrays does not matter to them.
     */
    public static String[] getAllColumnsLogIn(){
        return new String[]{COLUMN_TOKEN};
    }

    public static String[] getAllColumnsWorkouts(){
        return new String[]{MasterSQLiteHelper.COLUMN_DATE,
                MasterSQLiteHelper.COLUMN_DISK,
                MasterSQLiteHelper.COLUMN_COMMENTS,
                MasterSQLiteHelper.COLUMN_SERIES,
                MasterSQLiteHelper.COLUMN_COMPLETED};
    }
    public static String[] getAllColumnsFitTest(){
        return new String[]{MasterSQLiteHelper.COLUMN_DATE,
                MasterSQLiteHelper.COLUMN_TITLE,
                MasterSQLiteHelper.COLUMN_VALUE};
    }

    public static String[] getAllColumnsUrls(){
        return new String[]{MasterSQLiteHelper.COLUMN_ID, MasterSQLiteHelper.COLUMN_URL};
    }

    public static String[] getAllColumnsDisks(){
        return new String[]{MasterSQLiteHelper.COLUMN_KEY,
                MasterSQLiteHelper.COLUMN_TITLE,
                MasterSQLiteHelper.COLUMN_DESCRIPTION};
    }
}
