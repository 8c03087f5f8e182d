/*
 * Runs each server operation of the app on its own new thread. Each request is a GET URL built
 * from the shared Singleton's base URL, the caller's arguments and the version and locale suffix,
 * and its JSON reply is parsed with org.json. Reads usually consult MasterDbHandler's local store
 * first, fall back to the server, and write fetched data back. Writes update the local store and
 * send the request through getResponseAndSaveIfFailed, and getDisks later flushes the pending
 * queue with executeQueue. Callbacks run on the worker thread, except in isLoginSaved, and a null
 * ErrorCode marks an empty response or a failure with no specific code.
 */
package util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.vellevik.insanitytrackerlibrary.R;

import constants.Format;

import domainobjects.Disk;
import domainobjects.Singleton;
import domainobjects.Workout;

import enums.ErrorCode;

import interfaces.CreateAccountCallback;
import interfaces.CreateWorkoutRoutineCallback;
import interfaces.DeleteAllWorkoutsCallback;
import interfaces.GetDiskCallback;
import interfaces.GetFitTestResults;
import interfaces.GetWorkoutsCallback;
import interfaces.IsLogInSavedCallback;
import interfaces.LoginCallback;
import interfaces.MoveWorkoutCallback;
import interfaces.ResetPassword;
import interfaces.SaveFitTestCallback;
import interfaces.SendAccountabilityRequestCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiHandler {
    /**
     * Log tag holding the simple class name, used when the delete-all response is logged.
     */
    private final static String TAG = ApiHandler.class.getSimpleName();

    /**
     * Checks the credentials with the server. Any status other than "0" is taken as the login
     * token, which is then stored or cleared locally depending on saveLogIn.
     */
    public static void logIn(final String logIn, final boolean saveLogIn,
                             final String password, final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Singleton singleton = Singleton.getInstance();

                // Without a network the request is never attempted and NO_NETWORK_CONNECTION is
                // reported.
                if (NetworkHandler.isNetworkAvailable()) {
                    // Both credentials are URL-encoded, so characters such as & or = in a password
                    // cannot split the query.
                    String response = NetworkHandler.getResponse(singleton.getBaseUrl() + "login.php?user=" + NetworkHandler.encode(logIn)
                            + "&pass=" + NetworkHandler.encode(password)
                            + singleton.getVersionLocaleUrlAdditional());

                    if (response == null) {
                        // An empty response gives failed with a null code, so callers must accept
                        // a null ErrorCode.
                        callback.failed(null);
                    } else {
                        try {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");

                            if (status.equals("0")) {
                                callback.failed(ErrorCode.INCORRECT_USERNAME_OR_PASSWORD);
                            } else {
                                // With saveLogIn the status becomes the stored token that
                                // isLoginSaved reads later. Otherwise any earlier saved token is
                                // removed, which ends auto-login.
                                if (saveLogIn) {
                                    MasterDbHandler.createLoginToken(status);
                                } else {
                                    MasterDbHandler.deleteLoginToken();
                                }
                                // The login time is recorded before success is reported, so it is
                                // already set when the callback runs.
                                singleton.setLogInTime();
                                callback.successful(status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.failed(ErrorCode.JSON_PARSE_ERROR);
                        }
                    }
                } else {
                    callback.failed(ErrorCode.NO_NETWORK_CONNECTION);
                }
            }
        }).start();
    }

    /**
     * Registers a new account. A "0" status means the login name is taken; any other status is
     * passed on unchanged, and no token is stored.
     */
    public static void createAccount(final String logIn, final String password, final CreateAccountCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Singleton singleton = Singleton.getInstance();

                if (NetworkHandler.isNetworkAvailable()) {
                    String response = NetworkHandler.getResponse(singleton.getBaseUrl() + "createaccount.php?user=" + NetworkHandler.encode(logIn)
                            + "&pass=" + NetworkHandler.encode(password)
                            + singleton.getVersionLocaleUrlAdditional());

                    if (response == null) {
                        callback.failed(null);
                        // The early return keeps the parse below from running on a null string.
                        return;
                    }

                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");

                        if (status.equals("0")) {
                            callback.failed(ErrorCode.LOG_IN_ALREADY_IN_USE);
                        } else {
                            callback.successful(status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.failed(ErrorCode.JSON_PARSE_ERROR);
                    }
                } else {
                    callback.failed(ErrorCode.NO_NETWORK_CONNECTION);
                }
            }
        }).start();
    }

    /**
     * Returns the locally stored workouts when any exist, and asks the server only when the store
     * gives null or an empty map. The token argument is used only for that server request.
     */
    public static void getWorkouts(final String token, final GetWorkoutsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Singleton singleton = Singleton.getInstance();

                ConcurrentHashMap<Date, Workout> storedWorkouts = MasterDbHandler.getWorkouts();
                if (storedWorkouts != null && !storedWorkouts.isEmpty()) {
                    callback.successful(storedWorkouts);
                } else {
                    // No network check precedes this call; a null response leads to failed(null).
                    String response = NetworkHandler.getResponse(singleton.getBaseUrl() + "getworkouts.php?token=" + token
                            + singleton.getVersionLocaleUrlAdditional());

                    SimpleDateFormat sdf;

                    if (response != null) {
                        // Server dates use the yyyy-MM-dd pattern. Each run builds its own
                        // formatter because SimpleDateFormat is not thread-safe.
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                        ConcurrentHashMap<Date, Workout> workoutsForUser = new ConcurrentHashMap<>();

                        try {
                            JSONObject obj = new JSONObject(response);
                            int status = obj.getInt("status");
                            JSONArray array = null;

                            // Status 0 reports NO_WORKOUTS_FOUND and status 1 parses the list. If
                            // the workouts key is absent, an empty map is still stored and
                            // returned.
                            if (status == 0) {
                                callback.failed(ErrorCode.NO_WORKOUTS_FOUND);
                            } else if (status == 1) {
                                if (obj.has("workouts")) {
                                    array = obj.getJSONArray("workouts");
                                }

                                if (array != null) {
                                    for (int i = 0; i < array.length(); i++) {
                                        Workout workout = new Workout();

                                        JSONObject object = array.getJSONObject(i);
                                        workout.setDisk(object.getInt("disk"));
                                        workout.setComments(object.has("comments") ? object.getString("comments") : null);

                                        // "0000-00-00" marks a workout as not completed, so only a
                                        // real date completes it.
                                        String completed = object.has("completed")
                                                ? object.getString("completed") : "0000-00-00";

                                        if (!completed.equals("0000-00-00")) {
                                            Date date = sdf.parse(completed);
                                            workout.completeWorkout(date);
                                        }

                                        // Entries with no date, or with the zero date, are parsed
                                        // but left out of the map because the map is keyed by
                                        // date. Two entries on the same date keep only the later
                                        // one.
                                        String date = object.has("date") ? object.getString("date") : "0000-00-00";
                                        if (!date.equals("0000-00-00")) {
                                            Date d = sdf.parse(date);
                                            workout.setDate(d);
                                            workoutsForUser.put(d, workout);
                                        }
                                    }
                                }

                                // Storing the workouts before the callback means the next
                                // getWorkouts call is answered from the store without a request.
                                MasterDbHandler.createWorkouts(workoutsForUser);
                                callback.successful(workoutsForUser);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.failed(ErrorCode.JSON_PARSE_ERROR);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            callback.failed(ErrorCode.JSON_PARSE_ERROR);
                        }
                    } else {
                        callback.failed(null);
                    }
                }
            }
        }).start();
    }

    /**
     * Saves one fit test locally and then sends it. When editing, originalDate names the earlier
     * date: the store drops that entry and the request carries it as origin.
     */
    public static void saveFitTest(final JSONArray array, final Date fitTestDate, final Date originalDate,
                                   final String token, final SaveFitTestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Singleton singleton = Singleton.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // the original goes first, so that an edit which keeps its date keeps its results
                if (originalDate != null) {
                    MasterDbHandler.deleteFitTestResult(originalDate);
                }

                // The local copy is written before the request, so it exists even when the server
                // call fails.
                MasterDbHandler.createFitTestResults(array, fitTestDate);

                // The whole result array is sent as encoded JSON text in the data parameter. The
                // origin parameter is appended only when originalDate is set.
                String response = NetworkHandler.getResponseAndSaveIfFailed(
                        singleton.getBaseUrl() +
                        "savefittest.php?token=" + token + "&date=" + sdf.format(fitTestDate) +
                        (originalDate == null ? "" : "&origin=" + sdf.format(originalDate)) +
                        "&data=" + NetworkHandler.encode(array.toString())
                        + singleton.getVersionLocaleUrlAdditional());

                if (response == null) {
                    callback.failed(null);
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");

                        // A status of "0" means the server refused the save, while the local copy
                        // written above stays in place.
                        if (status.equals("0")) {
                            callback.failed(ErrorCode.COULD_NOT_SAVE_FIT_TEST);
                        } else {
                            callback.successful(status);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.failed(ErrorCode.JSON_PARSE_ERROR);
                    }
                }
            }
        }).start();
    }

    /**
     * Builds a per-date map of title to value. Stored entries are read first, and the server is
     * asked only when the store returns null.
     */
    public static void getFitTestResults(final String token, final GetFitTestResults callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Singleton singleton = Singleton.getInstance();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String response = MasterDbHandler.getFitTestResultsEntries();

                if (response == null) {
                    response = NetworkHandler.getResponse(singleton.getBaseUrl() +
                            "getfittestresults.php?token=" + token
                            + singleton.getVersionLocaleUrlAdditional());
                }

                if (response == null) {
                    callback.failed(null);
                    return;
                }

                HashMap<Date, HashMap<String, String>> fitTestResults = new HashMap<>();

                try {
                    if (response != null) {
                        // Each element is one result row with a date, a title and a value, and
                        // rows sharing a date merge into one inner map. For example, rows (D, a,
                        // 1) and (D, b, 2) give {D: {a=1, b=2}}.
                        JSONArray array = new JSONArray(response);

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String d = object.has("date") ? object.getString("date") : "0000-00-00";
                            Date date = sdf.parse(d);

                            // A missing title becomes a null key, and a missing value becomes the
                            // text "0".
                            String title = object.has("title") ? object.getString("title") : null;
                            String value = object.has("value") ? object.getString("value") : "0";

                            // Each row is wrapped in a one-element array because
                            // createFitTestResults takes an array together with its date.
                            JSONArray newArray = new JSONArray();
                            newArray.put(object);

                            MasterDbHandler.createFitTestResults(newArray, date);

                            if (fitTestResults.containsKey(date)) {
                                fitTestResults.get(date).put(title, value);
                            } else {
                                HashMap<String, String> event = new HashMap<>();
                                event.put(title, value);
                                fitTestResults.put(date, event);
                            }
                        }

                        callback.successful(fitTestResults);
                    } else {
                        callback.failed(null);
                    }
                } catch (JSONException e) {
                    // Parse failures here report a null code rather than JSON_PARSE_ERROR.
                    e.printStackTrace();
                    callback.failed(null);
                } catch (ParseException e) {
                    e.printStackTrace();
                    callback.failed(null);
                }
            }
        }).start();
    }

    /**
     * Moves a workout from oldDate to newDate. The request names each day by separate day, month
     * and year parameters and uses the token held by the Singleton, not one passed in.
     */
    public static void moveWorkout(final Date oldDate, final Date newDate, final Workout workout, final MoveWorkoutCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Singleton singleton = Singleton.getInstance();
                String date = "&day=" + Format.DAY_ONLY.format(oldDate)
                        + "&mo=" + Format.MO_ONLY.format(oldDate)
                        + "&yr=" + Format.YR_ONLY.format(oldDate);
                String toDate = "&today=" + Format.DAY_ONLY.format(newDate)
                        + "&tomo=" + Format.MO_ONLY.format(newDate)
                        + "&toyr=" + Format.YR_ONLY.format(newDate);
                // The server's answer is not read, so success is reported right after the request.
                // The callback also runs before the local store moves the workout.
                NetworkHandler.getResponseAndSaveIfFailed(singleton.getBaseUrl() + "moveworkout.php?token="
                        + singleton.getToken() + date + toDate + singleton.getVersionLocaleUrlAdditional());
                callback.successful();
                // The old entry is deleted before the new one is created, so a move to the same
                // date still ends with the workout stored.
                MasterDbHandler.deleteWorkout(oldDate);
                MasterDbHandler.createNewWorkout(newDate, workout);
            }
        }).start();
    }

    /**
     * Deletes the workout on the given date on a background thread, through removeWorkoutNow.
     */
    public static void removeWorkout(final Date date) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeWorkoutNow(date);
            }
        }).start();
    }

    /**
     * Runs on the caller's thread, so removeWorkoutSeries can call it for many workouts inside one
     * worker thread. The server request comes first, then the local delete.
     */
    private static void removeWorkoutNow(Date date) {
        Singleton singleton = Singleton.getInstance();
        NetworkHandler.getResponseAndSaveIfFailed(singleton.getBaseUrl() + "removeworkout.php?token="
                + singleton.getToken() + "&day=" + Format.DAY_ONLY.format(date)
                + "&mo=" + Format.MO_ONLY.format(date) + "&yr=" + Format.YR_ONLY.format(date)
                + singleton.getVersionLocaleUrlAdditional());
        MasterDbHandler.deleteWorkout(date);
    }

    /**
     * Sends the workout's date, completion date, comments and disk to the server, then updates the
     * local copy.
     */
    public static void updateWorkout(final Workout workout) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Singleton singleton = Singleton.getInstance();

                String day = Format.DAY_ONLY.format(workout.getDate());
                String mo = Format.MO_ONLY.format(workout.getDate());
                String yr = Format.YR_ONLY.format(workout.getDate());

                // A workout without a completion date sends 00, 00 and 0000 as its completed day,
                // month and year.
                String completedDate = workout.getCompletedDate() == null ? "00" : Format.DAY_ONLY.format(workout.getCompletedDate());
                String completedMo = workout.getCompletedDate() == null ? "00" : Format.MO_ONLY.format(workout.getCompletedDate());
                String completedYr = workout.getCompletedDate() == null ? "0000" : Format.YR_ONLY.format(workout.getCompletedDate());

                // String.valueOf turns a null comment into the text null before it is encoded.
                NetworkHandler.getResponseAndSaveIfFailed(singleton.getBaseUrl() + "updateworkout.php?token="
                        + singleton.getToken() + "&day=" + day + "&mo=" + mo + "&yr=" + yr + "&completedday="
                        + completedDate + "&completedmo=" + completedMo + "&completedyr=" + completedYr
                        + "&comments=" + NetworkHandler.encode(String.valueOf(workout.getComments())) + "&disk=" + workout.getDisk() + singleton.getVersionLocaleUrlAdditional());

                MasterDbHandler.updateWorkout(workout);
            }
        }).start();
    }

    /**
     * Reads a whole asset file into a string in 100-character chunks. On an IOException it returns
     * what was read so far, which is the empty string if the file could not be opened.
     */
    private static String getJSONString(String fileName, Context context) {
        String workoutList = "";

        try {
            AssetManager assetManager = context.getAssets();
            InputStream in = assetManager.open(fileName);

            InputStreamReader reader = new InputStreamReader(in);
            char[] inputBuffer = new char[100];
            int charRead;

            // read returns -1 at the end of the stream, which ends the loop, and each chunk is
            // copied only up to charRead characters.
            while ((charRead = reader.read(inputBuffer)) > 0) {
                // char to string conversion
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                workoutList += readString;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return workoutList;
    }

    /**
     * Builds a workout series locally from a start date, numbered one above the current series
     * count, reports it, and then sends the start date to the server.
     */
    public static void createWorkoutRoutineFromStartDate(final int year,
                                                         final int month,
                                                         final int day,
                                                         final CreateWorkoutRoutineCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Singleton singleton = Singleton.getInstance();

                // The month is shifted by one for both the local build and the request; for
                // example, month 0 becomes mo=1.
                ConcurrentHashMap<Date, Workout> workoutMap = MasterDbHandler.createWorkoutRoutineFromStartDate(year,
                        month + 1,
                        day,
                        singleton.getWorkoutSeriesAbsCount() + 1);

                // Only a non-null map is reported; the request below is sent either way.
                if (workoutMap != null) {
                    callback.successful(workoutMap);
                }

                NetworkHandler.getResponseAndSaveIfFailed(singleton.getBaseUrl() + "createworkouts.php?token="
                        + singleton.getToken() + "&day=" + day + "&mo=" + (month + 1) + "&yr=" + year
                        + singleton.getVersionLocaleUrlAdditional());
            }
        }).start();
    }

    /**
     * Fetches the disk list from the server, which needs no token here, then stores and returns
     * it. Without a usable response, the stored disks are returned instead.
     */
    public static void getDisks(final GetDiskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<Integer, Disk> diskMap = new HashMap<>();
                String response = NetworkHandler.getResponse(Singleton.getInstance().getBaseUrl() + "getdisks.php");
                if (response != null) {
                    try {
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // A missing key becomes -1, so several keyless disks collapse into one
                            // map entry, the last one read.
                            int key = obj.has("key") ? obj.getInt("key") : -1;
                            String title = obj.has("title") ? obj.getString("title") : null;
                            String description = obj.has("description") ? obj.getString("description") : null;

                            Disk d = new Disk(title, description);
                            diskMap.put(key, d);
                        }

                        MasterDbHandler.createDisks(diskMap);
                        callback.successful(diskMap);
                        // the server answers again: send the writes that failed before
                        NetworkHandler.executeQueue();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // no disks in it: the stored ones are used as when the server is away
                        response = null;
                    }
                }
                if (response == null) {
                    HashMap<Integer, Disk> storedDisks = MasterDbHandler.getAllDisks();
                    if (storedDisks != null) {
                        callback.successful(storedDisks);
                    } else {
                        // NULL_SERVER_RESPONSE is reported only when neither the server nor the
                        // store provides disks.
                        callback.failed(ErrorCode.NULL_SERVER_RESPONSE);
                    }
                }
            }
        }).start();
    }

    /**
     * Runs synchronously on the calling thread, unlike the other public methods, and answers
     * through the callback before returning.
     */
    public static void isLoginSaved(IsLogInSavedCallback callback) {
        String token = MasterDbHandler.getLoginToken();
        // A token must be longer than four characters to count, so a four-character value goes to
        // no(). When a token is accepted, the login time is recorded before yes is called.
        if (token != null && token.length() > 4) {
            Singleton.getInstance().setLogInTime();
            callback.yes(token);
        } else {
            callback.no();
        }
    }

    /**
     * Sends the encoded query with no token. Only status 1 counts as sent, and successful always
     * receives an empty string.
     */
    public static void sendAccountabilityRequest(final String query, final SendAccountabilityRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = NetworkHandler.getResponse(Singleton.getInstance().getBaseUrl() + "sendaccountabilityrquest.php?query=" + NetworkHandler.encode(query));
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        int status = obj.getInt("status");
                        if (status == 1) {
                            callback.successful("");
                        } else {
                            callback.failed(ErrorCode.COULD_NOT_SEND_ACCOUNTABILITY_REQUEST);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.failed(ErrorCode.JSON_PARSE_ERROR);
                    }
                } else {
                    callback.failed(ErrorCode.NULL_SERVER_RESPONSE);
                }
            }
        }).start();
    }

    /**
     * Removes every stored workout whose series equals the given number. Each one gets its own
     * server request and local delete, all on one background thread.
     */
    public static void removeWorkoutSeries(final Integer series) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Workout workout : MasterDbHandler.getWorkouts().values()) {
                    // Calling equals on the Integer argument matches by value, not by reference.
                    if (series.equals(workout.getSeries())) {
                        removeWorkoutNow(workout.getDate());
                    }
                }
            }
        }).start();
    }

    /**
     * Reports an ad click to the server with the stored token, without reading any answer.
     */
    public static void logAdMobClick() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkHandler.getResponseAndSaveIfFailed(Singleton.getInstance().getBaseUrl() + "admobclicked.php?token=" + Singleton.getInstance().getToken());
            }
        }).start();
    }

    /**
     * Clears workouts from the local store and the Singleton's in-memory copy first, then asks the
     * server to delete them.
     */
    public static void deleteAllWorkouts(final DeleteAllWorkoutsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MasterDbHandler.deleteAllWorkouts();
                Singleton.getInstance().deleteAllWorkouts();

                String response = NetworkHandler.getResponse(Singleton.getInstance().getBaseUrl()
                        + "deleteallworkouts.php?token=" + NetworkHandler.encode(Singleton.getInstance().getToken()));
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        Log.e(TAG, "response: " + obj);
                        // The status is read only so that a reply without it logs a JSONException.
                        // Either way, any non-null response ends in successful.
                        obj.getInt("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no response the local workouts are already gone, yet failed is
                    // reported.
                    callback.failed(ErrorCode.NULL_SERVER_RESPONSE);
                    return;
                }

                callback.successful();
            }
        }).start();
    }

    /**
     * Asks the server to send an email to the address, passing the app name from resources as the
     * name parameter. The Context is needed only for that string.
     */
    public static void resetPassword(final String email, final Context context, final ResetPassword callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Singleton singleton = Singleton.getInstance();

                if (NetworkHandler.isNetworkAvailable()) {
                    String response = NetworkHandler.getResponse(singleton.getBaseUrl() + "generateemail.php?email=" + NetworkHandler.encode(email)
                            + "&name=" + NetworkHandler.encode(context.getResources()
                            .getString(R.string.app_name)));

                    if (response == null) {
                        callback.failed(null);
                    } else {
                        try {
                            JSONObject object = new JSONObject(response);

                            // Both the success and the fail text go to successful, so the caller
                            // shows whatever message the server gave. An error key gives
                            // failed(null).
                            if (object.has("success")) {
                                callback.successful(object.getString("success"));
                            } else if (object.has("fail")) {
                                callback.successful(object.getString("fail"));
                            } else if (object.has("error")) {
                                callback.failed(null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.failed(ErrorCode.JSON_PARSE_ERROR);
                        }
                    }
                } else {
                    callback.failed(ErrorCode.NO_NETWORK_CONNECTION);
                }
            }
        }).start();
    }
}
