/*
 * Sets up the signed-in driver's home screen: a toolbar whose menu leads to profile, history,
 * notifications and logout, and a tab strip whose selection swaps the fragment in the container.
 * Each creation also sends the stored push token to the backend and only logs the result. The
 * SessionManager built in onCreate is shared by the token upload and by logout.
 */
package com.valbelor.qlikOrderDriver.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Retrofit.ApiClient;
import com.valbelor.qlikOrderDriver.Retrofit.ApiInterfaces;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.fragments.LiveTaskFragment;
import com.valbelor.qlikOrderDriver.fragments.NewTaskFragment;
import com.valbelor.qlikOrderDriver.models.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's home: a New tab and a Live tab of tasks. The "whichTab" extra ("0" or "1") picks
 * the tab shown first.
 */
public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private SessionManager sessionManager;

    /**
     * Sends no whichTab extra, so the New tab opens first.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sessionManager = new SessionManager(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tabs);
        // The listener is registered before the tabs are added. That way, adding the tab marked
        // selected fires onTabSelected and puts the first fragment in place; registered
        // afterwards, the container would stay empty until a tap.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each selection builds a fresh fragment and replaces the current one; position 0
                // is New, any other is Live. commit() runs later on the main looper, hence the
                // tests' waits.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, tab.getPosition() == 0 ? new NewTaskFragment() : new LiveTaskFragment())
                        .commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Tapping the tab already shown does nothing, so it does not reload the list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Only the exact string "1" picks Live; a missing extra, "0" or any other value gives New.
        // Example: "1" makes liveTab true, so the second addTab is the selected one.
        boolean liveTab = "1".equals(getIntent().getStringExtra("whichTab"));
        // liveTab and its negation are passed, so exactly one of the two tabs is added as
        // selected.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.new_tasks), !liveTab);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.live_tasks), liveTab);
        sendTokenToServer();
    }

    /**
     * Hands the push token stored by MyFirebaseMessagingService to the backend.
     */
    private void sendTokenToServer() {
        String token = sessionManager.getTokenId();
        // With no stored token nothing is sent; the upload is tried again the next time this
        // activity is created.
        if (token != null) {
            ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
            // The call runs off the main thread. Success and failure are only logged; nothing on
            // screen or in the session changes.
            apiInterfaces.update_token("android", token, "driver", sessionManager.getDriverId()).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // response.message() is the HTTP reason phrase, not ApiResponse.getMsg(). An
                    // error HTTP status also lands here rather than in onFailure.
                    Log.d("DriverApp", "onResponse: update token==" + response.message());
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    // Reached when the request could not complete or the reply could not be
                    // converted.
                    Log.d("DriverApp", "onFailure: update token==" + t.getMessage());
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                DriverProfileActivity.start(this);
                return true;
            case R.id.action_history:
                TaskHistoryActivity.start(this);
                return true;
            case R.id.action_notifications:
                NotificationActivity.start(this);
                return true;
            case R.id.action_logout:
                // This method starts no screen, yet MainActivityTest sees LoginActivity started,
                // so that comes from logoutUser. finish() removes this screen so Back does not
                // return to it.
                sessionManager.logoutUser();
                finish();
                return true;
        }
        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
