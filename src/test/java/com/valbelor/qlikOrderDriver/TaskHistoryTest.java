/*
 * Tests of the task history screen for a logged-in driver. errorPanelOf logs in, runs the activity
 * through its lifecycle and waits until the error panel shows or the list has rows, then returns
 * the panel. The backend answers with every task whose driver_id matches, so listing only 505 for
 * E1001 shows that the screen itself keeps only delivered tasks.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.qlikOrderDriver.activities.TaskHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the delivered tasks, and the error panel when there are none or the request fails. */
@RunWith(RobolectricTestRunner.class)
public class TaskHistoryTest extends AppTestBase {

    private TaskHistoryActivity history;

    private View errorPanelOf(String empId) {
        logIn(empId);
        history = Robolectric.buildActivity(TaskHistoryActivity.class).setup().get();
        View error = history.findViewById(R.id.error_layout);
        idleUntil(() -> error.getVisibility() == View.VISIBLE || rows(history.findViewById(R.id.recycler_view)) > 0);
        return error;
    }

    @Test
    public void showsOnlyDeliveredTasks() {
        assertEquals(View.GONE, errorPanelOf("E1001").getVisibility());
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertEquals(1, rows(list));
        assertNotNull(row(list, "505"));
        assertEquals("Order Delivered", text(row(list, "505"), R.id.txt_task_status));
    }

    @Test
    public void noDeliveredTaskShowsTheErrorPanel() {
        assertEquals(View.VISIBLE, errorPanelOf("E1002").getVisibility());
        assertEquals(0, rows(history.findViewById(R.id.recycler_view)));
    }

    @Test
    public void aFailedRequestShowsTheErrorPanelAndAToast() {
        // With the nested orders value replaced by a plain string, the reply no longer reads as
        // the task model, and the screen shows the error panel and the failure toast.
        task("505").put("orders", "not an order");
        assertEquals(View.VISIBLE, errorPanelOf("E1001").getVisibility());
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefreshWithNoDeliveredTaskLeavesNoRowShown() throws Exception {
        errorPanelOf("E1001");
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // getChildCount counts row views actually laid out, not adapter items, so it shows whether
        // an old row is still on screen after the refresh.
        assertEquals(1, list.getChildCount());
        // Status "1" means 505 is no longer delivered; the pull starts a refresh, and once its
        // reply lands the panel shows and no row view may remain.
        task("505").put("status", "1");
        pull(history.findViewById(R.id.swipeToRefresh));
        idleUntilRepliesLanded();
        assertEquals(View.VISIBLE, history.findViewById(R.id.error_layout).getVisibility());
        assertEquals(0, list.getChildCount());
    }
}
