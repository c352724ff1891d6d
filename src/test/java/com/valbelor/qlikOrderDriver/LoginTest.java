/*
 * Drives LoginActivity through its failure paths: an id the backend rejects, an empty id, and no
 * network. Each test builds a fresh activity, types the id and taps sign in. The checks then read
 * the toast or field error, the progress overlay, and whether a session or another screen
 * appeared.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: logging in; the success path runs in StartTest. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private LoginActivity login;

    /**
     * Keeps the built activity in login so each test can inspect it after the click.
     */
    private void signIn(String empId) {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_employee_id)).setText(empId);
        login.findViewById(R.id.sign_in).performClick();
    }

    @Test
    public void unknownIdShowsTheServersMessageAndStays() {
        signIn("E9999");
        // The toast comes from the reply callback, so the main looper must run until it appears.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The text shown is the backend's own message, not an app string.
        assertEquals("Invalid employee id", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No other screen was started, so the driver stays on the login screen.
        assertNull(nextStarted());
        assertFalse(new SessionManager(login).isLoggedIn());
        // The progress overlay must be hidden again once the failed reply is handled.
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar_layout).getVisibility());
    }

    @Test
    public void emptyIdIsRequiredAndNothingIsSent() {
        signIn("");
        // Validation stops the sign-in before any request, so the overlay is never shown.
        assertEquals("Required", ((EditText) login.findViewById(R.id.input_employee_id)).getError().toString());
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar_layout).getVisibility());
    }

    @Test
    public void noNetworkShowsTheSnackbar() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline, and it shows the snackbar
        // instead of signing in.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn("E1001");
        // The snackbar's text view exists only once the snackbar is shown, so the wait looks it up
        // by id.
        idleUntil(() -> login.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView snackbarText = login.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Check your internet connection", snackbarText.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar_layout).getVisibility());
    }
}
