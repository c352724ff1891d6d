/*
 * Checks MainActivity's wiring with driver E1001 logged in. It covers which tab and fragment come
 * first for a given whichTab, that selecting a tab swaps fragments, that each menu entry starts
 * the matching screen, and that logout ends the session and returns to login. Started screens are
 * read one at a time from the application's queue of started intents.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.activities.DriverProfileActivity;
import com.valbelor.qlikOrderDriver.activities.LoginActivity;
import com.valbelor.qlikOrderDriver.activities.MainActivity;
import com.valbelor.qlikOrderDriver.activities.NotificationActivity;
import com.valbelor.qlikOrderDriver.activities.TaskHistoryActivity;
import com.valbelor.qlikOrderDriver.fragments.LiveTaskFragment;
import com.valbelor.qlikOrderDriver.fragments.NewTaskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3, the main screen, and job 15, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /**
     * Passing null leaves the extra out, the same as MainActivity.start.
     */
    private MainActivity open(String whichTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (whichTab != null) intent.putExtra("whichTab", whichTab);
        return open(MainActivity.class, intent);
    }

    /**
     * Returns the fragment now in the container, or null before the first commit has run.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void whichTabPicksTheTabAndTabsSwitchFragments() {
        logIn("E1001");
        MainActivity main = open(null);
        assertTrue(shown(main) instanceof NewTaskFragment);

        main = open("1");
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(shown(main) instanceof LiveTaskFragment);

        // Selecting in code fires the same listener as a tap; the replace is committed later,
        // hence the wait.
        tabs.getTabAt(0).select();
        // A variable that is never reassigned, so the lambda can capture it; main itself is
        // reassigned above.
        MainActivity shownMain = main;
        idleUntil(() -> shown(shownMain) instanceof NewTaskFragment);
        assertTrue(shown(main) instanceof NewTaskFragment);
    }

    @Test
    public void menuOpensTheOtherScreens() {
        logIn("E1001");
        MainActivity main = open(null);
        // Discards any intent queued before the menu clicks, so each following nextStarted returns
        // the screen that click started.
        nextStarted();
        shadowOf(main).clickMenuItem(R.id.action_profile);
        assertEquals(DriverProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_history);
        assertEquals(TaskHistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        assertEquals(NotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        logIn("E1001");
        MainActivity main = open(null);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertFalse(new SessionManager(main).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // finish() leaves the activity marked as finishing.
        assertTrue(main.isFinishing());
    }
}
