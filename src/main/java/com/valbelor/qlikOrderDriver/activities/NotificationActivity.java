/*
 * Fetches the signed-in driver's notifications from the server and shows them in a pull-to-refresh
 * list. onCreate sets up the broadcast manager and session, then initViews wires the views and
 * runs the first fetch; each swipe runs the same fetch again. getAllNotification turns the refresh
 * spinner on, requests the list for the session's employee id and, on a non-empty result, installs
 * a new NotificationAdapter and sends a local "notify" broadcast. An empty list, a status other
 * than "1", an HTTP error or a failed call show the error layout instead.
 */
package com.valbelor.qlikOrderDriver.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Retrofit.ApiClient;
import com.valbelor.qlikOrderDriver.Retrofit.ApiInterfaces;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.adapters.NotificationAdapter;
import com.valbelor.qlikOrderDriver.models.NotificationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity {

    private static final String TAG = "DriverApp";

    private NotificationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView title;
    private SessionManager sessionManager;
    private RelativeLayout error_layout;
    private LocalBroadcastManager broadcastManager;
    private Toolbar toolbar;


    /**
     * Needs no extras, because onCreate reads nothing from the Intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Must exist before initViews, since initViews calls getAllNotification, which reads the
        // employee id from the session synchronously before the request is queued.
        sessionManager = new SessionManager(NotificationActivity.this);
        initViews();
    }


    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Left false because every load can swap in an adapter with a different item count.
        recyclerView.setHasFixedSize(false);
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        error_layout = findViewById(R.id.error_layout);
        title = findViewById(R.id.title);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.notifications);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        // The first load starts before the refresh listener is attached; it only needs
        // swipeRefreshLayout, which is already looked up above.
        getAllNotification();
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getAllNotification();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to whichever screen opened it.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
    private void getAllNotification() {
        Log.d(TAG, "getTasks: inside new tasks ");
        // Shown for both the first load and swipe reloads; the callbacks below turn it off again,
        // but only while the activity is still alive.
        swipeRefreshLayout.setRefreshing(true);
        ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
        // Retrofit's enqueue runs the call off the main thread and delivers the callbacks on the
        // main thread, so the views can be touched directly inside them.
        apiInterfaces.get_driver_notifications(sessionManager.getUserData().getEmpId()).enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                // The screen may have been closed before the reply arrived; the isDestroyed checks
                // stop updates to views that are gone.
                if (!isDestroyed()) swipeRefreshLayout.setRefreshing(false);
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: response====" + response.body().getMsg());
                    // The body's status is compared as a string, and only "1" counts as success;
                    // this assumes a successful HTTP reply always has a body.
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        error_layout.setVisibility(View.GONE);
                        if (response.body().getData() != null) {
                            Log.d(TAG, "onResponse: response====" + response.body().getData().toString());
                            if (!isDestroyed())

                            {

                                if (response.body().getData() != null) {
                                    if (response.body().getData().size() > 0) {
                                        // A fresh adapter is built on each load, so the whole list
                                        // is replaced rather than updated in place.
                                        adapter = new NotificationAdapter(NotificationActivity.this, response.body().data);
                                        recyclerView.setAdapter(adapter);
                                        // The local broadcast carries only the action "notify" and
                                        // is sent only when at least one notification arrived.
                                        Intent intent = new Intent("notify");
                                        broadcastManager.sendBroadcast(intent);
                                    } else {
                                        // The error layout doubles as the empty state: its title
                                        // becomes the "no new notification" text, and the adapter
                                        // is cleared so old items disappear.
                                        error_layout.setVisibility(View.VISIBLE);
                                        title.setText(R.string.no_new_notification);
                                        recyclerView.setAdapter(null);


                                    }
                                }
                            } else {

                                Log.d(TAG, "onResponse: response==fragment Deattached==");
                            }
                        } else {

                            // With status "1" but null data, the error layout stays hidden and any
                            // list from an earlier load is left on screen.
                            Log.d(TAG, "onResponse: response==data==null==");
                        }
                    } else {
                        // A non-"1" status shows the error layout without changing its title, so
                        // it shows whatever text it last had.
                        error_layout.setVisibility(View.VISIBLE);

                    }
                } else {

                    error_layout.setVisibility(View.VISIBLE);
                    Log.d(TAG, "onResponse: response====" + response.message());

                }

            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                Log.d(TAG, "onResponse: response====" + t.getMessage());

                // On a failed call, the spinner is cleared, the error layout is shown and a toast
                // appears, but only if the screen still exists.
                if (!isDestroyed())

                {

                    swipeRefreshLayout.setRefreshing(false);
                    error_layout.setVisibility(View.VISIBLE);
                    Toast.makeText(NotificationActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
