package com.vellevik.insanitytrackerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import domainobjects.Singleton;
import fragments.LoginFragment;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTheLogInFormWithTheDrawerLocked() {
        launch();
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(View.VISIBLE, find(R.id.username).getVisibility());
        assertEquals("the form's background is dimmed", 0.75f, find(R.id.image_blur).getAlpha(), 0);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) find(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        assertEquals("Warm Up and Stretch", Singleton.getInstance().getWorkoutTitle(1));
    }

    @Test
    public void withTheServerDownTheDisksComeFromTheLocalStore() throws Exception {
        launch();
        activity.finish();
        newProcess();
        server.stop();
        try {
            launch();
        } finally {
            server.start();
        }
        assertTrue(screen() instanceof LoginFragment);
        assertEquals("Core Work", Singleton.getInstance().getWorkoutTitle(4));
    }
}
