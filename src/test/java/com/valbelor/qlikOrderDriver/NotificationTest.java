/*
 * Robolectric tests that open the notification screen for a logged-in driver and check what each
 * row binds from the backend's notifications: the order number, a heading chosen by type, the
 * address and a relative creation time. Each test logs a driver in, runs the activity through its
 * full lifecycle, and waits for the asynchronous reply to show either rows or the error panel. The
 * notify helper adds extra notifications for driver E1002, so it must run before open builds the
 * screen.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.qlikOrderDriver.activities.NotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Job 13: the driver's notifications, their headings and time ago. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestBase {

    private NotificationActivity screen;

    /**
     * Waits on either outcome, so a driver whose reply has no notifications ends on the error
     * panel rather than waiting for rows.
     */
    private RecyclerView open(String empId) {
        logIn(empId);
        screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        idleUntil(() -> rows(list) > 0 || screen.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * A non-null createdAt is stored verbatim, which lets a test feed an unparseable time;
     * otherwise the time is now minus minutesAgo minutes in yyyy-MM-dd HH:mm:ss, e.g. 90 gives
     * 5,400,000 ms earlier.
     */
    private static void notify(String type, long minutesAgo, String createdAt) {
        Map<String, Object> notification = new HashMap<>();
        notification.put("driver_id", "E1002");
        notification.put("order_id", "7");
        notification.put("type", type);
        notification.put("created_at", createdAt != null ? createdAt
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - minutesAgo * 60_000)));
        backend.notifications.add(notification);
    }

    @Test
    public void rowsShowOrderHeadingAndAddress() {
        RecyclerView list = open("E1001");
        assertEquals(2, rows(list));
        View assign = row(list, 0);
        assertEquals("Order #503", text(assign, R.id.txt_order_id));
        assertEquals("New Pickup Assigned", text(assign, R.id.txtHeading));
        assertEquals("Kafr Souseh, Damascus", text(assign, R.id.txt_address));
        // An Assign row shows the address block, while the Reject row below hides it.
        assertEquals(View.VISIBLE, assign.findViewById(R.id.layout_linear).getVisibility());
        View reject = row(list, 1);
        assertEquals("Task Cancelled", text(reject, R.id.txtHeading));
        assertEquals(View.GONE, reject.findViewById(R.id.layout_linear).getVisibility());
    }

    @Test
    public void noNotificationSaysSo() {
        open("E1002");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_layout).getVisibility());
        assertEquals("No new notification", text(screen.getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void timeAgoShowsTheLargestUnitAndHeadingFollowsType() {
        notify("Assign", 3 * 24 * 60, null);
        notify("Reject", 25 * 60, null);
        notify("Assign", 90, null);
        notify("Assign", 5, null);
        notify("Other", 0, "yesterday");
        RecyclerView list = open("E1002");
        // Rows keep insertion order, and the day texts carry a trailing space that the hour and
        // minute texts lack; 25 hours shows as "1 day" and 90 minutes as "1 hr", so only the
        // largest whole unit is kept.
        assertEquals("3 days ago ", text(row(list, 0), R.id.txt_created_at));
        assertEquals("1 day ago ", text(row(list, 1), R.id.txt_created_at));
        assertEquals("1 hr ago", text(row(list, 2), R.id.txt_created_at));
        assertEquals("5 mins ago", text(row(list, 3), R.id.txt_created_at));
        // An unparseable created_at leaves the time empty, and the unknown type "Other" leaves the
        // heading empty.
        assertEquals("", text(row(list, 4), R.id.txt_created_at));
        assertEquals("", text(row(list, 4), R.id.txtHeading));
    }
}
