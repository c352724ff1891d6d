/*
 * Drives the New tab of MainActivity against the seeded test backend. It checks which tasks are
 * listed and when the list reloads, the duty switch and the position it writes, and Accept and
 * Cancel Job on a row. The activity, its controller and its list are kept in fields so helpers and
 * later steps can reach them. Each test logs in first, because the screen reads the driver from
 * the session. Seed changes go through task() and backend.drivers, and the test then idles until
 * the list shows the expected count.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.activities.MainActivity;
import com.valbelor.qlikOrderDriver.models.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Jobs 4 to 7 on the New tab: the list, duty on/off, and Accept / Cancel Job on a row. */
@RunWith(RobolectricTestRunner.class)
public class NewTaskTest extends AppTestBase {

    /**
     * Kept so a test can drive the lifecycle past setup, as the last test does to destroy the
     * screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView list;

    /**
     * Opens MainActivity with no extra, so New is shown, then waits up to ten seconds for
     * expectedRows.
     */
    private void openNewTab(String empId, int expectedRows) {
        logIn(empId);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> rows(list) == expectedRows);
        assertEquals(expectedRows, rows(list));
    }

    /**
     * Returns the label of a row's btn_accept: Accept for a task on offer, Cancel Job for one
     * already accepted.
     */
    private String button(String orderId) {
        return text(row(list, orderId), R.id.btn_accept);
    }

    @Test
    public void onDutyShowsNewTasksAndReloadsOnNotifyAndOnPull() throws Exception {
        openNewTab("E1001", 3);
        assertEquals("Accept", button("501"));
        assertEquals("Cancel Job", button("503"));

        // Moving 502 to status "1" removes it from the New list, but only once the list reloads.
        task("502").put("status", "1");
        // A local broadcast with action "notify" triggers that reload, taking the count from three
        // to two.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("notify"));
        idleUntil(() -> rows(list) == 2);
        assertEquals(2, rows(list));

        // Pull to refresh is the other reload trigger; 501 moving to status "1" drops the count to
        // one.
        task("501").put("status", "1");
        pull(main.findViewById(R.id.swipeToRefresh));
        idleUntil(() -> rows(list) == 1);
        assertEquals(1, rows(list));
    }

    @Test
    public void offDutyShowsTheDutyPromptInsteadOfTasks() {
        logIn("E1001");
        // A stored duty status of "0" means off duty, so the tab shows the duty prompt and lists
        // no tasks.
        new SessionManager(RuntimeEnvironment.getApplication()).updateDutyStatus("0");
        main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View prompt = main.findViewById(R.id.relative_duty_layout);
        idleUntil(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(0, rows(main.findViewById(R.id.recyclerView)));
    }

    @Test
    public void dutyButtonTogglesDutyAndWritesTheDriversPosition() {
        // Permission and a GPS fix are set before the screen opens, so the position written on the
        // duty toggle is 33.5, 36.25.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(33.5);
        location.setLongitude(36.25);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        openNewTab("E1002", 3);

        // The first tap turns E1002 off duty; the wait ends once the session's stored status reads
        // "0".
        main.findViewById(R.id.btn_duty_status).performClick();
        idleUntil(() -> "0".equals(new SessionManager(main).getUserData().getStatus()));
        // The backend's record for the second seeded driver must agree with the session.
        assertEquals("0", backend.drivers.get(1).get("status"));
        // The position is stored under the driver's empId as a GeoPoint whose fields are all
        // strings, e.g. latitude 33.5 is kept as "33.5".
        GeoPoint point = (GeoPoint) FirebaseDatabase.getInstance().getReference().child("E1002").getValue();
        assertEquals("33.5", point.getLatitude());
        assertEquals("36.25", point.getLongitude());
        assertEquals("Rana Saleh", point.getName());
        assertEquals("uploads/drivers/E1002.png", point.getImage());
        assertEquals("E1002", point.getEmpId());
        assertEquals("0", point.getStatus());

        // This is set before the second tap, so the list fetched on going back on duty shows two
        // rows, not three.
        task("502").put("status", "1");
        main.findViewById(R.id.btn_duty_status).performClick();
        idleUntil(() -> rows(list) == 2);
        assertEquals("1", backend.drivers.get(1).get("status"));
        assertEquals("1", new SessionManager(main).getUserData().getStatus());
        assertEquals(2, rows(list));
    }

    @Test
    public void acceptOnARowAcceptsTheTaskAndReloads() {
        openNewTab("E1001", 3);
        // Accept sends its request at once, with no dialog; after the reload the row's label
        // becomes Cancel Job.
        row(list, "501").findViewById(R.id.btn_accept).performClick();
        idleUntil(() -> button("501").equals("Cancel Job"));
        assertEquals("Cancel Job", button("501"));
        assertEquals("1", task("501").get("is_accepted"));
        assertEquals("E1001", task("501").get("driver_id"));
    }

    @Test
    public void cancelJobOnARowAsksForAReasonThenReleasesTheTask() {
        openNewTab("E1001", 3);
        row(list, "503").findViewById(R.id.btn_accept).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText reason = dialog.findViewById(R.id.txtCancelbox);
        Button submit = dialog.findViewById(R.id.btnSubmit);
        // Submit starts disabled. performClick still runs its handler, which is how the empty
        // field gets its Required error.
        assertFalse(submit.isEnabled());
        submit.performClick();
        assertEquals("Required", reason.getError().toString());
        // Submit's enabled state follows the text: any text enables it, and clearing the text
        // disables it again.
        reason.setText("Car broke down");
        assertTrue(submit.isEnabled());
        reason.setText("");
        assertFalse(submit.isEnabled());
        assertTrue(dialog.isShowing());

        reason.setText("Car broke down");
        submit.performClick();
        // Submitting with a reason closes the dialog at once, before the reply lands.
        assertFalse(dialog.isShowing());
        idleUntil(() -> button("503").equals("Accept"));
        assertEquals("Accept", button("503"));
        assertEquals("0", task("503").get("is_accepted"));
        assertEquals("Car broke down", task("503").get("reject_reason"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReusedRowShowsOnlyItsOwnTasksLabelAndATaskWithNoAcceptanceStillShows() {
        ((Map<String, Object>) task("502").get("orders")).put("status", "2");
        // 502 now has order status "2", and 503 has no is_accepted. Neither row may show a label
        // left from an earlier bind, and 503 must still bind.
        task("503").remove("is_accepted");
        openNewTab("E1001", 3);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to positions 0, 1 and 2 in turn, as RecyclerView does when it
        // recycles a row.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Order Confirmed", text(holder.itemView, R.id.txt_task_status));
        adapter.bindViewHolder(holder, 1);
        assertEquals("ORDER #502", text(holder.itemView, R.id.txtOrderStatus));
        // Position 0 showed Order Confirmed; 502 must show an empty label, not the leftover text.
        assertEquals("", text(holder.itemView, R.id.txt_task_status));
        adapter.bindViewHolder(holder, 2);
        assertEquals("ORDER #503", text(holder.itemView, R.id.txtOrderStatus));
    }

    @Test
    public void repliesThatLandAfterTheDriverLeftStillTakeEffect() {
        openNewTab("E1001", 3);
        row(list, "501").findViewById(R.id.btn_accept).performClick();
        // Both requests are sent, then the screen is torn down before either reply arrives.
        main.findViewById(R.id.btn_duty_status).performClick();
        controller.pause().stop().destroy();
        // The replies land after destroy, yet the backend's acceptance and the session's off-duty
        // status must both be applied.
        idleUntilRepliesLanded();
        assertEquals("1", task("501").get("is_accepted"));
        assertEquals("0", new SessionManager(RuntimeEnvironment.getApplication()).getUserData().getStatus());
    }
}
