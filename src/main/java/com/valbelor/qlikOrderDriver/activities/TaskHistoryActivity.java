/*
 * Shows the driver's delivered tasks in a pull-to-refresh list. onCreate builds the views and
 * starts a load. getTasks fetches every task for the session's driver id through Retrofit; on a
 * status "1" reply it hands the data to getTasksHistory, which filters it into the shared list
 * field and binds that list to a LiveTasksAdapter. A swipe repeats the same load. The error layout
 * shows when the server status is not "1", when the request fails, or when no delivered task
 * remains after filtering.
 */
package com.valbelor.qlikOrderDriver.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Retrofit.ApiClient;
import com.valbelor.qlikOrderDriver.Retrofit.ApiInterfaces;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.adapters.LiveTasksAdapter;
import com.valbelor.qlikOrderDriver.models.AllTasks;
import com.valbelor.qlikOrderDriver.models.TaskResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen listing the driver's delivered tasks. It uses the same getDriverTasks call as live tasks and
 * keeps only entries whose status is "2".
 */
public class TaskHistoryActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recycler_view;
    private SessionManager sessionManager;
    private LiveTasksAdapter adapter;
    /**
     * The adapter gets this list by reference, so clearing and refilling it here changes what the
     * adapter shows.
     */
    private List<AllTasks> list = new ArrayList<>();
    private RelativeLayout error_layout;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Launches this screen with no extras; the driver id comes from the session instead.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, TaskHistoryActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_history);

        // Must be created before getTasks runs, since the request reads the driver id from it.
        sessionManager = new SessionManager(this);
        initViews();
        getTasks();
    }

    private void initViews() {
        error_layout = findViewById(R.id.error_layout);
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        // A pull repeats the full request. getTasks turns the spinner on itself, and the success
        // and failure callbacks turn it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTasks();
            }
        });


        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // Item changes do not alter the list's own size, so layout can skip remeasuring it.
        recycler_view.setHasFixedSize(true);
        recycler_view.setNestedScrollingEnabled(false);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setElevation(6.0f);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getTasks() {
        // Turned on here so the first load shows the spinner too, not only swipes.
        swipeRefreshLayout.setRefreshing(true);
        Call<TaskResponse> call = ApiClient.getClient().create(ApiInterfaces.class).
                getDriverTasks(sessionManager.getDriverId());

        Log.d("DriverApp", "getDriverTasks: driver id====" + sessionManager.getDriverId());

        call.enqueue(new Callback<TaskResponse>() {
            @Override
            public void onResponse(Call<TaskResponse> call, Response<TaskResponse> response) {
                // The reply can arrive after the screen has closed, so these view updates are
                // guarded by isDestroyed.
                if (!isDestroyed()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    Log.d("DriverApp", "onResponse: response====" + response.body().getMsg());

                    // Status "1" is the server's success flag; any other value shows the error
                    // layout instead of the list.
                    if (response.body().getStatus().equalsIgnoreCase("1")) {

                        error_layout.setVisibility(View.GONE);

                        if (response.body().getData() != null) {

                            Log.d("DriverApp", "onResponse: response====" + response.body()
                                    .getData().toString());

                            if (!isDestroyed()) {
                                getTasksHistory(response.body().getData());
                            }
                        } else {
                            Log.d("DriverApp", "onResponse: response==data==null==");
                        }
                    } else {
                        error_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    Log.d("DriverApp", "onResponse: response====" + response.message());
                }
            }

            @Override
            public void onFailure(Call<TaskResponse> call, Throwable t) {
                Log.d("DriverApp", "onResponse: response====" + t.getMessage());
                if (!isDestroyed()) {
                    error_layout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(TaskHistoryActivity.this, "Something went wrong!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * This method is used to get the history of order
     */
    private void getTasksHistory(List<AllTasks> allTasks) {

        // Cleared first so that repeated refreshes replace the entries instead of appending
        // duplicates.
        list.clear();

        for (AllTasks task : allTasks) {
            // Keeps only status "2" tasks; with tasks of statuses 0, 1, 2 and 2, the list ends up
            // holding the two delivered ones.
            if (task.getStatus().equalsIgnoreCase("2")) {
                list.add(task);
            }
        }

        if (list != null) {
            if (list.size() > 0) {
                // A fresh adapter is set for each non-empty result. The listener is null here, but
                // every row has status "2", and for that status the adapter hides the accept
                // button.
                adapter = new LiveTasksAdapter(this, list, null);
                recycler_view.setAdapter(adapter);
            } else {
                error_layout.setVisibility(View.VISIBLE);
                // the old adapter shares the now empty list
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

}
