package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import apiserver.ApiServer;
import domainobjects.CalendarMonth;
import domainobjects.Singleton;
import fragments.CalendarFragment;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import util.MasterDbHandler;

/**
 * Runs the app as its host would: MainActivity inside InsaniTrackerApplication, talking to the API
 * stand-in from stubs/ on the port that R.string.base_url names. Each test is a fresh process
 * (the app's static Singleton and database handle are dropped) with a fresh data folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public abstract class AppTestBase {
    protected static ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void freshProcess() throws Exception {
        if (server == null) {
            server = new ApiServer(URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
            server.start();
        }
        newProcess();
    }

    @After
    public void settleDown() {
        settle();
    }

    /** What a new process of the app starts with: no Singleton and no open database. */
    protected static void newProcess() throws Exception {
        setStatic(Singleton.class, "mSingleton", null);
        setStatic(MasterDbHandler.class, "mCounter", 0);
        setStatic(MasterDbHandler.class, "mDbHelper", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts MainActivity and lets it load the disks and put up its first screen. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** The activity made anew with its saved state, as a rotation does. */
    protected void rotate() {
        controller.recreate();
        activity = controller.get();
        settle();
    }

    /**
     * Runs the UI thread, as a device does, while the app's worker threads run; returns once they
     * are done and nothing is left to run.
     */
    protected static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        long quietSince = 0;
        while (System.currentTimeMillis() < end) {
            main.idle();
            if (appThreadsRunning()) {
                quietSince = 0;
                continue;
            }
            // delayed work too: animations, posted runnables
            main.idleFor(Duration.ofMillis(100));
            if (quietSince == 0) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 100) {
                return;
            }
        }
        fail("the app's background work did not finish");
    }

    /** The app's worker threads: ApiHandler's, and any new Thread that has not started running yet. */
    private static boolean appThreadsRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || !thread.getKey().isAlive()) {
                continue;
            }
            if (thread.getValue().length == 0 && thread.getKey().getName().matches("Thread-\\d+")) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("util.ApiHandler")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static HttpServer otherServer;

    /**
     * Until serverBack(), the API's port answers each script named in answers with its text, or
     * with a body that breaks off halfway where the text is null; other scripts get a 404.
     */
    protected static void serverAnswers(Map<String, String> answers) throws Exception {
        if (otherServer == null) {
            server.stop();
        } else {
            otherServer.stop(0);
        }
        otherServer = HttpServer.create(new InetSocketAddress("127.0.0.1", server.getPort()), 0);
        otherServer.createContext("/", exchange -> {
            String script = exchange.getRequestURI().getPath().substring(1);
            if (!answers.containsKey(script)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            body.write(String.valueOf(answers.get(script)).getBytes(StandardCharsets.UTF_8));
            body.flush();
            if (answers.get(script) == null) {
                throw new IOException("the connection drops"); // before the body's end
            }
            body.close();
        });
        otherServer.start();
    }

    protected static void serverBack() throws Exception {
        otherServer.stop(0);
        otherServer = null;
        server.start();
    }

    /** A GET to the API stand-in, as the app sends them. */
    protected static String api(String request) throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url) + request);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new account on the server, made as the app makes it; returns its e-mail. */
    protected static String newAccount(String password) throws Exception {
        String email = "user" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
        api("createaccount.php?user=" + URLEncoder.encode(email, "UTF-8") + "&pass=" + md5(password));
        return email;
    }

    /** The password as the log-in form sends it. */
    private static String md5(String password) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(password.getBytes())));
    }

    protected static String token(String email, String password) throws Exception {
        String reply = api("login.php?user=" + URLEncoder.encode(email, "UTF-8") + "&pass=" + md5(password));
        return reply.replaceAll(".*\"status\":\"([^\"]*)\".*\\s*", "$1");
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected <T extends View> T find(int id) {
        return (T) activity.findViewById(id);
    }

    /** Fills in the log-in form and logs in. */
    protected void logIn(String email, String password, boolean keepLoggedIn) {
        ((EditText) find(R.id.username)).setText(email);
        ((EditText) find(R.id.password)).setText(password);
        ((CheckBox) find(R.id.keep_logged_in)).setChecked(keepLoggedIn);
        find(R.id.button_log_in).performClick();
        settle();
    }

    /** Sets the date picker that is up and presses OK. */
    protected static void chooseDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The back button. */
    protected void back() {
        activity.onBackPressed();
        settle();
    }

    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String alertText(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage();
    }

    /** Taps a cell of a grid or list. */
    protected static void tap(AdapterView<?> grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        settle();
    }

    /** A long press on a calendar cell: the long click, then the click that comes on release. */
    protected static void longPress(GridView grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, position);
        grid.performItemClick(cell, position, position);
        settle();
    }

    /** Logs in to a new account whose routine starts on the 1st of this month; returns its token. */
    protected String logInWithRoutine() throws Exception {
        String email = newAccount("secret1");
        String token = token(email, "secret1");
        Calendar today = Calendar.getInstance();
        api("createworkouts.php?token=" + token + "&day=1&mo=" + (today.get(Calendar.MONTH) + 1) + "&yr=" + today.get(Calendar.YEAR));
        launch();
        logIn(email, "secret1", true);
        return token;
    }

    /** The month the calendar pager shows. */
    protected CalendarFragment month() {
        ViewPager pager = find(R.id.calendar_view_pager);
        return (CalendarFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    protected GridView grid() {
        return (GridView) month().getView().findViewById(R.id.calendar_view);
    }

    /** The grid position of a day of the shown month. */
    protected int cell(int dayOfMonth) {
        CalendarMonth shown = new CalendarMonth(Singleton.getInstance().getMonth(), Singleton.getInstance().getYear());
        int leading = 0;
        while (shown.getDays().get(leading).isIsPrevMonth()) {
            leading++;
        }
        return leading + dayOfMonth - 1;
    }

    protected String cellTitle(int dayOfMonth) {
        View cell = grid().getChildAt(cell(dayOfMonth) - grid().getFirstVisiblePosition());
        return ((TextView) cell.findViewById(R.id.text_title)).getText().toString();
    }
}
