/*
 * Tests of the order detail screen: the fields it shows, how the main button's label follows the
 * task's status and acceptance, and what Accept Job, Cancel Job, Picked Up and Delivered change in
 * the backend's task map and on screen. detailOf builds the launching intent the way the app does,
 * by calling OrderDetailActivity.start from a throwaway activity and taking the intent it started,
 * and openDetail opens the screen on that intent. After tapping, tests wait for the reply, check
 * the stored task and answer the dialog that offers Google Maps directions. The last two tests
 * cover a screen rebuilt from a parcelled intent and a reply that arrives after the screen was
 * destroyed.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valbelor.qlikOrderDriver.activities.MainActivity;
import com.valbelor.qlikOrderDriver.activities.OrderDetailActivity;
import com.valbelor.qlikOrderDriver.models.AllTasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs 9 to 11 and the detail screen's Accept Job / Cancel Job (jobs 6 and 7). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends AppTestBase {

    private OrderDetailActivity detail;

    /** The intent that opens the detail screen of the seeded task as the server now holds it. */
    private Intent detailOf(String orderId) {
        // The task map is round-tripped through Gson into AllTasks, so the screen sees the task's
        // values at the moment of the call, including edits a test made beforehand.
        Gson gson = new Gson();
        OrderDetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), gson.fromJson(gson.toJson(task(orderId)), AllTasks.class));
        return nextStarted();
    }

    private Button openDetail(String orderId) {
        detail = open(OrderDetailActivity.class, detailOf(orderId));
        return detail.findViewById(R.id.btn_order_delivered);
    }

    /**
     * Checks the latest dialog's message, taps Yes, then idles the main looper so the maps intent
     * has been started before the caller reads it.
     */
    private void yesInTheNavigateDialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingALiveRowShowsTheOrder() {
        logIn("E1001");
        MainActivity main = open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("whichTab", "1"));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        idleUntil(() -> rows(list) > 0);
        row(list, "503").findViewById(R.id.main_layout).performClick();
        detail = open(OrderDetailActivity.class, nextStarted());

        assertEquals("Order #503", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Hala Youssef", text(detail.getWindow().getDecorView(), R.id.txtName));
        assertEquals("Cash", text(detail.getWindow().getDecorView(), R.id.txtPaymentMode));
        assertEquals("SYP12000", text(detail.getWindow().getDecorView(), R.id.txtTotalAmount));
        assertEquals("Kafr Souseh, Damascus", text(detail.getWindow().getDecorView(), R.id.txtDeliveryAddress));
        RecyclerView items = detail.findViewById(R.id.recyclerView);
        assertEquals(1, rows(items));
        assertEquals("Pizza", text(row(items, 0), R.id.txtOrderName));
        assertEquals("Cancel Job", text(detail.getWindow().getDecorView(), R.id.btn_order_delivered));
    }

    @Test
    public void buttonLabelFollowsStatusAndAcceptance() {
        assertEquals("Accept Job", openDetail("501").getText().toString());
        assertEquals("Cancel Job", openDetail("503").getText().toString());
        assertEquals("Delivered", openDetail("504").getText().toString());
        assertEquals("Order Delivered Successfully", openDetail("505").getText().toString());
        assertEquals("Picked Up", openDetail("506").getText().toString());
        // Because detailOf reads the task when it is called, the is_accepted change must come
        // before opening; a value of "2" hides the button altogether.
        task("502").put("is_accepted", "2");
        assertEquals(View.GONE, openDetail("502").getVisibility());
    }

    @Test
    public void acceptJobAcceptsShowsCancelJobAndOffersDirections() {
        logIn("E1002");
        Button button = openDetail("501");
        button.performClick();
        // The label only changes once the accept reply lands, after which the backend has recorded
        // the logged-in driver and is_accepted "1".
        idleUntil(() -> button.getText().toString().equals("Cancel Job"));
        assertEquals("Cancel Job", button.getText().toString());
        assertEquals("E1002", task("501").get("driver_id"));
        assertEquals("1", task("501").get("is_accepted"));

        // The pickup dialog follows a successful accept, and the maps intent puts the pickup
        // coordinates in the daddr parameter.
        yesInTheNavigateDialog("Navigate to google maps for Pickup Location?");
        Intent maps = nextStarted();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?daddr=33.5167,36.2833", maps.getDataString());
    }

    @Test
    public void cancelJobReleasesTheTaskAndCloses() {
        // The backend cancels only a task that has is_accepted "1" and whose driver_id matches the
        // sender, so the test logs in as the driver holding 503.
        logIn("E1001");
        openDetail("503").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtCancelbox)).setText("Customer asked");
        // Submitting the dialog's reason sends the cancel; the screen finishes only after the
        // reply, and the backend puts is_accepted back to "0".
        dialog.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> detail.isFinishing());
        assertTrue(detail.isFinishing());
        assertEquals("0", task("503").get("is_accepted"));
    }

    @Test
    public void pickedUpThenDelivered() {
        // Fine location is granted before the screen opens, so the Picked Up path runs with the
        // permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        logIn("E1001");
        Button button = openDetail("506");
        button.performClick();
        idleUntil(() -> button.getText().toString().equals("Delivered"));
        assertEquals("Delivered", button.getText().toString());
        // The first tap marks the order picked up (status "1") and offers directions to the
        // delivery location.
        assertEquals("1", task("506").get("status"));
        yesInTheNavigateDialog("Navigate to google maps for Delivery location?");
        assertEquals("http://maps.google.com/maps?daddr=33.5130,36.2920", nextStarted().getDataString());

        // The second tap marks the order delivered (status "2") and disables the button.
        button.performClick();
        idleUntil(() -> !button.isEnabled());
        assertFalse(button.isEnabled());
        assertEquals("2", task("506").get("status"));
    }

    @Test
    public void directionsOpenMapsOrSayTheAddressIsMissing() {
        logIn("E1001");
        openDetail("504");
        detail.findViewById(R.id.relative_Direction).performClick();
        assertEquals("http://maps.google.com/maps?daddr=33.4950,36.3000", nextStarted().getDataString());

        ((Map<?, ?>) task("503").get("orders")).remove("delivery_address");
        openDetail("503");
        detail.findViewById(R.id.relative_Direction).performClick();
        assertEquals("Address Not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenRebuiltAfterAnotherTaskWasOpenedActsOnItsOwnTask() {
        logIn("E1002");
        Intent first = detailOf("501");
        detailOf("502");
        // Writing the first intent to a Parcel and reading it back makes the screen open as the
        // system would rebuild it, after another task's intent was built; tapping must accept 501
        // and leave 502 untouched.
        Parcel parcel = Parcel.obtain();
        first.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Button button = open(OrderDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).findViewById(R.id.btn_order_delivered);
        button.performClick();
        idleUntilRepliesLanded();
        assertEquals("1", task("501").get("is_accepted"));
        assertEquals("0", task("502").get("is_accepted"));
    }

    @Test
    public void aReplyAfterTheScreenClosedOpensNoDialog() {
        logIn("E1002");
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, detailOf("501")).setup();
        controller.get().findViewById(R.id.btn_order_delivered).performClick();
        // The screen is destroyed before the accept reply lands; the backend still records the
        // accept, but no dialog may open for the closed screen.
        controller.pause().stop().destroy();
        idleUntilRepliesLanded();
        assertEquals("1", task("501").get("is_accepted"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
