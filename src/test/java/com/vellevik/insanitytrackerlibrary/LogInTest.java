/*
 * Drives the log-in screen against the test server through the AppTestBase helpers. It covers
 * wrong and right passwords, replies that are not JSON, a missing network, a saved token that
 * skips the form on the next start, account creation with its form checks, and password reset.
 * Each test asserts on the alert text, the fragment on screen, and what MasterDbHandler or
 * Singleton hold afterwards.
 */
package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import domainobjects.Singleton;
import fragments.CalendarViewPagerFragment;
import fragments.LoginFragment;

import java.util.Map;

import org.junit.Test;

import util.MasterDbHandler;

public class LogInTest extends AppTestBase {

    @Test
    public void logInPullsTheWorkoutsAndOpensTheCalendar() throws Exception {
        String email = newAccount("secret1");
        // The server gets a routine starting 1 March 2027 before the app launches, so a successful
        // log-in has workouts to pull.
        api("createworkouts.php?token=" + token(email, "secret1") + "&day=1&mo=3&yr=2027");
        launch();

        logIn(email, "wrong", false);
        assertEquals("uh oh: Either the username or password is incorrect. Please try again. If you don't have an account, you can create one here",
                alertText(latestAlert()));
        assertTrue(screen() instanceof LoginFragment);
        // The same alert text is expected after rotation, so the error must survive the activity
        // being recreated.
        rotate();
        assertEquals("uh oh: Either the username or password is incorrect. Please try again. If you don't have an account, you can create one here",
                alertText(latestAlert()));
        latestAlert().dismiss();

        logIn(email, "secret1", true);
        assertTrue(screen() instanceof CalendarViewPagerFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) find(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        // 2 March 2027 is the routine's second day, and disk 2 is expected on it.
        assertEquals(2, Singleton.getInstance().getWorkout("02/03/2027").getDisk());
        // Logging in with the last argument true stores the token locally;
        // withoutKeepMeLoggedInNoTokenIsStored shows that false leaves getLoginToken null.
        assertEquals(token(email, "secret1"), MasterDbHandler.getLoginToken());
    }

    @Test
    public void aReplyThatIsNotJsonEndsTheWaitOfLogInAccountAndWorkouts() throws Exception {
        launch();
        String email = newAccount("secret1");
        // Both endpoints answer with HTML. The log-in and create-account flows must still end in
        // their error alerts rather than stay waiting.
        serverAnswers(Map.of("login.php", "<html>Service Unavailable</html>", "createaccount.php", "<html>Service Unavailable</html>"));
        try {
            logIn(email, "secret1", false);
            assertEquals("uh oh: Either the username or password is incorrect. Please try again. If you don't have an account, you can create one here",
                    alertText(latestAlert()));
            find(R.id.text_create_account).performClick();
            assertEquals("uh oh: The account could not be created. Please try again later.", createAccount("new@mail.example", "abcd", "abcd"));

            // Log-in now succeeds and fit-test results come back as an empty array, but the
            // workouts reply is still HTML; the calendar must open anyway.
            serverAnswers(Map.of("login.php", "{\"status\":\"token1\"}", "getfittestresults.php", "[]", "getworkouts.php", "<html>Service Unavailable</html>"));
            find(R.id.text_create_account).performClick();
            logIn(email, "secret1", false);
            assertTrue(screen() instanceof CalendarViewPagerFragment);
        } finally {
            // Runs in finally so the normal server answers come back even when an assertion above
            // fails.
            serverBack();
        }
    }

    @Test
    public void noNetworkShowsItsDialog() throws Exception {
        launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the log-in attempt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        logIn(newAccount("secret1"), "secret1", false);
        assertEquals("uh oh: A network connection can not be established. Please check your network connection or try again later.",
                alertText(latestAlert()));
    }

    @Test
    public void aSavedLogInSkipsTheFormOnTheNextStart() throws Exception {
        String email = newAccount("secret1");
        launch();
        logIn(email, "secret1", true);
        activity.finish();

        // After newProcess and a second launch, the calendar must appear with no log-in form, and
        // Singleton must hold the token stored earlier.
        newProcess();
        launch();
        assertTrue(screen() instanceof CalendarViewPagerFragment);
        assertEquals(token(email, "secret1"), Singleton.getInstance().getToken());
    }

    @Test
    public void withoutKeepMeLoggedInNoTokenIsStored() throws Exception {
        launch();
        logIn(newAccount("secret1"), "secret1", false);
        assertTrue(screen() instanceof CalendarViewPagerFragment);
        assertNull(MasterDbHandler.getLoginToken());
    }

    @Test
    public void createAccountChecksTheFormThenLogsIn() throws Exception {
        launch();
        find(R.id.text_create_account).performClick();
        assertEquals(View.VISIBLE, find(R.id.confirm_password).getVisibility());
        assertEquals(View.GONE, find(R.id.forgot_password).getVisibility());

        // nanoTime keeps the address unique from run to run, so the server never sees it as
        // already registered (see anAccountIsCreatedOnlyOnce).
        String email = "new" + System.nanoTime() + "@mail.example";
        // Three invalid forms each get their own message: an address that is not an e-mail, a
        // 3-character password when at least 4 are needed, and a confirmation that differs.
        assertEquals("uh oh: This does not appear to be a valid email address, please verify the email address",
                createAccount("not an e-mail", "abcd", "abcd"));
        assertEquals("uh oh: Passwords need to be at least 4 characters long", createAccount(email, "abc", "abc"));
        assertEquals("uh oh: The passwords do not seem to match. Please re-enter the passwords.", createAccount(email, "abcd", "abce"));

        createAccount(email, "abcd", "abcd");
        assertTrue(screen() instanceof CalendarViewPagerFragment);
        // Creating the account also logs in; the server then issues a token for it that is longer
        // than 4 characters.
        assertTrue(token(email, "abcd").length() > 4);
    }

    @Test
    public void anAccountIsCreatedOnlyOnce() throws Exception {
        String email = newAccount("abcd");
        launch();
        find(R.id.text_create_account).performClick();
        assertEquals("uh oh: This email is already registered. Please use another email", createAccount(email, "abcd", "abcd"));
        assertTrue(screen() instanceof LoginFragment);
    }

    /**
     * Fills all three fields, submits, lets pending work finish with settle, and returns the
     * latest alert's text so callers can compare messages directly.
     */
    private String createAccount(String email, String password, String confirm) {
        ((EditText) find(R.id.username)).setText(email);
        ((EditText) find(R.id.password)).setText(password);
        ((EditText) find(R.id.confirm_password)).setText(confirm);
        find(R.id.button_create_account).performClick();
        settle();
        return alertText(latestAlert());
    }

    @Test
    public void resetPasswordAsksTheServerAndShowsItsMessage() throws Exception {
        String email = newAccount("secret1");
        launch();
        find(R.id.forgot_password).performClick();
        assertEquals(View.GONE, find(R.id.password).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.reset_message).getVisibility());

        find(R.id.button_reset_password).performClick();
        settle();
        // With the email field empty, reset asks for the address instead of contacting the server.
        assertEquals("Uh-oh: Please enter the email address that you used when you created your account.", alertText(latestAlert()));

        ((EditText) find(R.id.username)).setText(email);
        find(R.id.button_reset_password).performClick();
        settle();
        assertEquals("Reset Password: Instructions to reset your password were sent to " + email + ".", alertText(latestAlert()));

        // Cancel shows the password field again, which reset mode had hidden.
        find(R.id.button_cancel).performClick();
        assertEquals(View.VISIBLE, find(R.id.password).getVisibility());
    }
}
