package com.valbelor.qlikOrderDriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.valbelor.qlikOrderDriver.Retrofit.ApiClient;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.models.DriverDetails;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.OkHttpClient;

/**
 * Starts the backend stand-in once, in-process on a free port, and points the app's
 * qlikOrderDriver.baseUrl setting at it; each test starts from its seed. When the setting is
 * given from outside, the tests use that server instead.
 */
public abstract class AppTestBase {

    protected static Backend backend;

    @Before
    public void startBackend() throws IOException {
        if (backend != null) {
            backend.reset();
        } else if (System.getProperty("qlikOrderDriver.baseUrl") == null) {
            backend = new Backend();
            int port = backend.start(0).getAddress().getPort();
            System.setProperty("qlikOrderDriver.baseUrl", "http://localhost:" + port + "/");
        }
    }

    /** Stores the session that logging in as this seeded driver stores. */
    protected static void logIn(String empId) {
        for (Map<String, Object> driver : backend.drivers) {
            if (empId.equals(driver.get("empId"))) {
                Gson gson = new Gson();
                new SessionManager(RuntimeEnvironment.getApplication())
                        .createLoginSession(gson.fromJson(gson.toJson(driver), DriverDetails.class));
            }
        }
    }

    protected static Map<String, Object> task(String orderId) {
        for (Map<String, Object> task : backend.tasks) {
            if (orderId.equals(task.get("order_id"))) return task;
        }
        return null;
    }

    /** Runs the main looper until done (a reply has landed), for at most ten seconds. */
    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until every request sent, also from a reply, has had its reply handled. */
    protected static void idleUntilRepliesLanded() {
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        idleUntil(() -> client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Pulls the list down, as the driver does to refresh it. */
    protected static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row that the list's own adapter builds and binds at this position. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The task row of this order, or null. */
    protected static View row(RecyclerView list, String orderId) {
        for (int position = 0; position < rows(list); position++) {
            View row = row(list, position);
            if (text(row, R.id.txtOrderStatus).equals("ORDER #" + orderId)) return row;
        }
        return null;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
