/*
 * Drives the Live tab of MainActivity as driver E1001 against the seeded test backend. It checks
 * which tasks are listed and how Cancel Job on a row releases a task. Seed edits through task()
 * come before the screen opens, because the list is fetched when the tab is created; the tests
 * then wait for the expected row count.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.qlikOrderDriver.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 8, the Live tab, and Cancel Job on its rows (job 7). */
@RunWith(RobolectricTestRunner.class)
public class LiveTaskTest extends AppTestBase {

    /**
     * Opens MainActivity with whichTab "1", so Live is shown first, then waits up to ten seconds
     * for expectedRows. The assert turns a timeout into a clear failure.
     */
    private RecyclerView openLiveTab(int expectedRows) {
        logIn("E1001");
        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("whichTab", "1"));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> rows(list) == expectedRows);
        assertEquals(expectedRows, rows(list));
        return list;
    }

    @Test
    public void keepsTheDriversAcceptedTasksThatAreNotDelivered() {
        // After these edits 501 belongs to E1001 but has no is_accepted, and 502 also belongs to
        // E1001; the asserts below require both to stay out, so the listing depends on more than
        // the driver id.
        task("502").put("driver_id", "E1001");
        task("501").put("driver_id", "E1001");
        task("501").remove("is_accepted");
        RecyclerView list = openLiveTab(3);
        assertNotNull(row(list, "503"));
        assertNotNull(row(list, "504"));
        assertNotNull(row(list, "506"));
        assertNull(row(list, "501"));
        assertNull(row(list, "502"));
        assertNull(row(list, "505"));
        assertEquals("Order Pickup", text(row(list, "504"), R.id.txt_task_status));
    }

    @Test
    public void cancelJobReleasesTheTaskAndReloads() {
        RecyclerView list = openLiveTab(3);
        // On a Live row, btn_accept acts as Cancel Job and opens a dialog asking for a reason.
        row(list, "503").findViewById(R.id.btn_accept).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtCancelbox)).setText("Wrong area");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // Submitting sends the release and reloads the list; three rows dropping to two shows the
        // reload has landed.
        idleUntil(() -> rows(list) == 2);
        assertEquals(2, rows(list));
        assertNull(row(list, "503"));
        // The backend records the release as is_accepted "0" and keeps the typed text as
        // reject_reason.
        assertEquals("0", task("503").get("is_accepted"));
        assertEquals("Wrong area", task("503").get("reject_reason"));
    }

    @Test
    public void cancellingTheOnlyLiveTaskLeavesNoRowShown() {
        // Moving 504 and 506 to another driver leaves 503 as E1001's only live task.
        task("504").put("driver_id", "E1002");
        task("506").put("driver_id", "E1002");
        RecyclerView list = openLiveTab(1);
        // getChildCount counts row views actually laid out, unlike rows(), which reads the
        // adapter's count.
        assertEquals(1, list.getChildCount());
        row(list, "503").findViewById(R.id.btn_accept).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtCancelbox)).setText("Wrong area");
        dialog.findViewById(R.id.btnSubmit).performClick();
        // No row count is awaited here. Instead every call, including any reload sent from the
        // cancel reply, must finish and its reply be handled.
        idleUntilRepliesLanded();
        assertEquals("0", task("503").get("is_accepted"));
        // The shown row itself must be gone, not just the adapter's data.
        assertEquals(0, list.getChildCount());
    }
}
