package com.vellevik.insanitytrackerlibrary;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start (README): the API stand-in, then MainActivity in its application, under
 * Robolectric; prints what the first screen shows. Run with mvn test -Dtest=StartApp.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        launch();
        System.out.println("== " + getClass().getSimpleName() + ": " + activity.getString(R.string.app_name) + " shows "
                + screen().getClass().getSimpleName() + ", drawer "
                + (((DrawerLayout) find(R.id.drawer_layout)).getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED ? "locked" : "unlocked"));
        print(screen().getView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (view instanceof EditText ? "[" + text.getHint() + "] " : "") + text.getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
