/*
 * Starts SplashActivity as the launcher does and follows the intents it starts. With no stored
 * session it opens LoginActivity, where entering an employee id and tapping sign in starts
 * MainActivity and finishes the login screen, and MainActivity then fills its list with new tasks.
 * With a session stored by logIn, the splash opens MainActivity directly.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.qlikOrderDriver.activities.LoginActivity;
import com.valbelor.qlikOrderDriver.activities.MainActivity;
import com.valbelor.qlikOrderDriver.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher, as a device starts it; with no session it leads on through the login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLoginAndLoggingInOpensMainWithRows() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent started = nextStarted();
        System.out.println("launcher opened " + started.getComponent().getShortClassName());
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, started);
        ((EditText) login.findViewById(R.id.input_employee_id)).setText("E1001");
        login.findViewById(R.id.sign_in).performClick();
        // Sign in goes through the backend's login reply before anything starts, so this waits for
        // the next started intent instead of reading it at once; the backend answers status "0"
        // for an unknown empId.
        started = waitForStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = open(MainActivity.class, started);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> rows(list) > 0);
        System.out.println("logged in as E1001: " + started.getComponent().getShortClassName()
                + " with " + rows(list) + " new task rows");
        assertTrue(rows(list) > 0);
    }

    @Test
    public void launcherOpensMainWithAStoredSession() {
        logIn("E1002");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
