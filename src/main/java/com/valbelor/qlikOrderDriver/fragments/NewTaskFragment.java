/*
 * Shows the driver the new tasks fetched from the server and lets the driver accept or reject a
 * task or switch duty on and off. Every reload goes through getTasks. It runs when the view is
 * created, on swipe-to-refresh, on a local "notify" broadcast received between onStart and onStop,
 * after a successful accept or rejection, and after the server reports duty "1". Rows are bound
 * only while the session's stored user status is "1"; otherwise the duty layout is shown instead.
 * A duty change flips the stored status between "0" and "1", then writes a GeoPoint with the GPS
 * position and user details under the driver's emp id at the Firebase root.
 */
package com.valbelor.qlikOrderDriver.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valbelor.qlikOrderDriver.OnJobAcceptListener;
import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Retrofit.ApiClient;
import com.valbelor.qlikOrderDriver.Retrofit.ApiInterfaces;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.Utils.ConnectivityUtils;
import com.valbelor.qlikOrderDriver.Utils.GPSTracker;
import com.valbelor.qlikOrderDriver.adapters.LiveTasksAdapter;
import com.valbelor.qlikOrderDriver.models.AllTasks;
import com.valbelor.qlikOrderDriver.models.ApiResponse;
import com.valbelor.qlikOrderDriver.models.GeoPoint;
import com.valbelor.qlikOrderDriver.models.TaskResponse;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewTaskFragment extends Fragment {

    private RecyclerView recyclerView;
    private LiveTasksAdapter adapter;
    /**
     * Filled only by getNewTasks, which keeps tasks with status "0"; getTasks binds the server
     * list directly and leaves this list untouched.
     */
    private List<AllTasks> orderList = new ArrayList<>();
    private SessionManager sessionManager;
    private SwipeRefreshLayout swipeToRefresh;
    /**
     * Overlays toggled by the callbacks: the progress layout covers duty, accept and reject calls,
     * the error layout marks failures or empty lists, and the duty layout appears when the driver
     * is not on duty.
     */
    private RelativeLayout progress_bar_layout, error_layout,relative_duty_layout;
    private Button btn_duty_status;
    /**
     * Read only when a GeoPoint is written after a successful duty change.
     */
    private GPSTracker gpsTracker;
    /**
     * Root reference of the Firebase Realtime Database; each driver's GeoPoint sits under a child
     * named by the emp id.
     */
    private DatabaseReference mDatabase;

    // Reloads the task list whenever a "notify" broadcast arrives
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("ChickenExpress", "Message Received... broadreceiver on received===");
            getTasks();

        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Pairing this with the unregister in onStop ties the receiver to the started lifetime, so
        // "notify" broadcasts sent while the fragment is stopped trigger no reload. The action
        // string must match the sender exactly.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("notify"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new, container, false);
        // Created before initViews so it exists before any duty button click can read it.
        gpsTracker = new GPSTracker(getActivity());
        mDatabase = FirebaseDatabase.getInstance().getReference();
        initViews(view);

        return view;
    }

    private void initViews(View view) {

        btn_duty_status = view.findViewById(R.id.btn_duty_status);
        relative_duty_layout=view.findViewById(R.id.relative_duty_layout);
        progress_bar_layout = view.findViewById(R.id.progress_bar_layout);
        error_layout = view.findViewById(R.id.error_layout);
        // Must be set before getTasks below, because the task callback reads the stored user
        // status to decide what to show.
        sessionManager = new SessionManager(getActivity());
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        // The first load is enqueued before the listeners are attached; Retrofit delivers its
        // callback later on the main thread, so the order is harmless.
        getTasks();

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTasks();
            }
        });

        btn_duty_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDuty();
            }
        });
    }

    /**
     * Does nothing unless the session holds user data with a status; the button click is then
     * silently ignored.
     */
    private void updateDuty() {
        if(sessionManager!=null&&sessionManager.getUserData()!=null&&sessionManager.getUserData().getStatus()!=null) {
            progress_bar_layout.setVisibility(View.VISIBLE);
            ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
            final String str_status;
            // Only an exact "0" (any case) switches to "1"; "1" or any other stored value sends
            // "0". For example, stored "0" sends "1", and stored "1" sends "0".
            if(sessionManager.getUserData().getStatus().equalsIgnoreCase("0"))
            {
                str_status="1";
            }else{
                str_status="0";
            }
            apiInterfaces.change_duty_status(sessionManager.getUserData().getEmpId(),str_status).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    progress_bar_layout.setVisibility(View.GONE);
                    if(response.isSuccessful()&&response.body()!=null) {
                        // The driver may have left the screen; the duty change below still applies.
                        if (isAdded())
                            Toast.makeText(getContext(),response.body().getMsg(),Toast.LENGTH_SHORT).show();
                        // The session is updated only when the server answers status "1". Any
                        // other status leaves the stored value alone, so the next click requests
                        // the same switch again.
                        if(response.body().getStatus().equalsIgnoreCase("1")) {
                            sessionManager.updateDutyStatus(str_status);

                            // Latitude and longitude are stored as strings, and the status is read
                            // from the session after updateDutyStatus has run.
                            GeoPoint geoPoint = new GeoPoint(String.valueOf(gpsTracker.getLatitude()),String.valueOf(gpsTracker.getLongitude())
                                    , sessionManager.getUserData().getName(), sessionManager.getUserData().getImage(), sessionManager.getUserData().getEmpId(), sessionManager.getUserData().getStatus());
                            Log.d("DriverApp", "onLocationChanged: sessionManager.getUserData().getEmpId()=="+sessionManager.getUserData().getEmpId());
                            // setValue replaces the whole node at the emp id child, so each driver
                            // has one record that is overwritten on every duty change.
                            mDatabase.child(sessionManager.getUserData().getEmpId()).setValue(geoPoint);

                            // Reloads only when the server reports duty "1", i.e. going on duty;
                            // going off duty leaves the current rows on screen until the next
                            // reload.
                            if(response.body().getDuty().equalsIgnoreCase("1"))
                            {
                                getTasks();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    Log.d("DriverApp", "onResponse: update duty response===="+t.getMessage());
                    // Views are touched only while the fragment is attached and visible; otherwise
                    // the failure is just logged.
                    if (!isDetached()&&isVisible()){
                        progress_bar_layout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        // The message depends on connectivity: with a network present, the fault
                        // is treated as a server or parsing error rather than a lost connection.
                        if(ConnectivityUtils.isNetworkAvailable(getContext())){
                            Toast.makeText(getContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getContext(),"No Internet",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Starts the refresh spinner, fetches all new tasks, then picks which layout to show. Example:
     * status "1", three tasks and stored user status "1" hide the duty layout and bind a fresh
     * adapter with three rows. The same response with user status "0" shows the duty layout and
     * keeps the previous adapter.
     */
    private void getTasks() {
        Log.d("DriverApp", "getTasks: inside new tasks ");
        swipeToRefresh.setRefreshing(true);
        ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
        apiInterfaces.get_all_new_task().enqueue(new Callback<TaskResponse>() {
            @Override
            public void onResponse(Call<TaskResponse> call, Response<TaskResponse> response) {
                // The spinner is stopped only when the fragment is still visible; the remaining
                // checks run either way.
                if (!isDetached()&&isVisible()) {
                    swipeToRefresh.setRefreshing(false);
                }
                if (response.isSuccessful()) {
                    Log.d("DriverApp", "onResponse: response====" + response.body().getMsg());
                   // A server-level status other than "1" counts as a failure even when the HTTP
                   // call succeeded.
                   if (response.body().getStatus().equalsIgnoreCase("1")){
                       // Clears an error left by an earlier load once a good response arrives.
                       error_layout.setVisibility(View.GONE);
                       if(response.body().getData()!=null) {
                           Log.d("DriverApp", "onResponse: response====" + response.body().getData().toString());
                           if (!isDetached()&&isVisible()) {
                               if (response.body().getData() != null) {
                                   // An empty list shows the error layout and takes earlier rows
                                   // off the screen.
                                   if (response.body().getData().size() > 0) {
                                       // Without a stored user status, neither the adapter nor the
                                       // duty layout changes.
                                       if (sessionManager.getUserData() != null && sessionManager.getUserData().getStatus() != null) {
                                           if (sessionManager.getUserData().getStatus().equalsIgnoreCase("1")) {
                                               relative_duty_layout.setVisibility(View.GONE);
                                               // A new adapter is built on each reload rather than
                                               // updating the old one. Its listener routes each
                                               // row's button to accept_task or reject_task.
                                               adapter = new LiveTasksAdapter(getActivity(), response.body().getData(), new OnJobAcceptListener() {
                                                   @Override
                                                   public void onClick(AllTasks data, Boolean isAccept) {
                                                       if (isAccept)
                                                           accept_task(data);
                                                       else
                                                           reject_task(data);
                                                   }
                                               });
                                               recyclerView.setAdapter(adapter);
                                           }else{
                                               relative_duty_layout.setVisibility(View.VISIBLE);
                                           }
                                       }
                                   }else{
                                       error_layout.setVisibility(View.VISIBLE);
                                       // Detaching the adapter takes the previous rows off the
                                       // screen.
                                       recyclerView.setAdapter(null);
                                   }
                               }
                           } else {
                               Log.d("DriverApp", "onResponse: response==fragment Deattached==");
                           }
                       }else{
                           Log.d("DriverApp", "onResponse: response==data==null==");
                       }
                   } else {
                       error_layout.setVisibility(View.VISIBLE);
                   }
                } else {
                    error_layout.setVisibility(View.VISIBLE);
                    Log.d("DriverApp", "onResponse: response====" + response.message());
                }
            }

            @Override
            public void onFailure(Call<TaskResponse> call, Throwable t) {
                Log.d("DriverApp", "onResponse: response====" + t.getMessage());
                if (!isDetached()&&isVisible()) {
                    swipeToRefresh.setRefreshing(false);
                    error_layout.setVisibility(View.VISIBLE);
                    Toast.makeText(getContext(), "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks for a reason in the cancel dialog, then sends the rejection with the driver's emp id;
     * on status "1" the list reloads.
     */
    private void reject_task(final AllTasks data) {
        // A custom dialog layout holds the reason box and both buttons; the lookups below rely on
        // those ids existing in cancel_dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme1);
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.cancel_dialog, null);
        builder.setView(layout);
        // Non-cancelable, so only the Cancel or Submit buttons close it, not back presses or
        // outside taps.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        final EditText edt = layout.findViewById(R.id.txtCancelbox);
        final Button btnSubmit = layout.findViewById(R.id.btnSubmit);
        // Submit starts disabled and dimmed; the watcher below enables it once a reason is typed.
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(getResources().getColor(R.color.black_overlay));
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any length above zero enables the button, so whitespace alone counts. The colour
                // switches between primary and the overlay shade in step with the enabled state.
                btnSubmit.setEnabled(s.length() > 0);
                btnSubmit.setTextColor(getResources().getColor(s.length() > 0 ? R.color.colorPrimary : R.color.black_overlay));
            }
        });
        layout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty checks only for null or zero length, which matches the
                // watcher's rule, so a single space passes here as well.
                if (!TextUtils.isEmpty(edt.getText())) {
                    sendRejection(data, edt.getText().toString());
                    // The dialog closes right after the request is enqueued; the result appears
                    // later as a toast.
                    dialog.cancel();
                } else {
                    // Reached only with an empty box, which the disabled button normally prevents.
                    edt.setError("Required");
                    edt.requestFocus();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the driver's emp id, the task's order id and the typed reason; nothing is sent when
     * the session or emp id is missing.
     */
    private void sendRejection(AllTasks data, String reason) {
        if (sessionManager != null && sessionManager.getUserData().getEmpId() != null) {
            progress_bar_layout.setVisibility(View.VISIBLE);
            ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
            apiInterfaces.reject_task(sessionManager.getUserData().getEmpId(), data.getOrder_id(), reason).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // A response arriving after the fragment left its activity is dropped, since
                    // getContext and the views would no longer be usable.
                    if (!isAdded()) return;
                    progress_bar_layout.setVisibility(View.GONE);
                    if (response.isSuccessful() && response.body() != null) {
                        Toast.makeText(getContext(), response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        // Only status "1" triggers a reload; otherwise the server's message is
                        // shown and the list stays as it is.
                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                            getTasks();
                        }
                    } else {
                        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    progress_bar_layout.setVisibility(View.GONE);
                    // Chooses between a generic error and "No Internet" by checking connectivity
                    // at the moment of failure.
                    if (ConnectivityUtils.isNetworkAvailable(getContext()))
                        Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends the driver's emp id together with both the task's order id and its own id; a missing
     * emp id skips the request.
     */
    private void accept_task(AllTasks task) {
        if(sessionManager!=null&&sessionManager.getUserData().getEmpId()!=null){
            progress_bar_layout.setVisibility(View.VISIBLE);
            ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
            String empId=sessionManager.getUserData().getEmpId();
            Log.d("DriverApp", "accept_task: driver id=="+empId);
            apiInterfaces.accept_task(empId, task.getOrder_id(),task.getId()).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    // Same detach guard as the rejection callbacks, so late responses never touch
                    // the views.
                    if (!isAdded()) return;
                    progress_bar_layout.setVisibility(View.GONE);
                    if(response.isSuccessful()){
                        Log.d("DriverApp", "onResponse: "+response.body().getMsg());
                        Toast.makeText(getContext(), response.body().getMsg(), Toast.LENGTH_SHORT).show();

                        // A successful accept reloads the list, which rebuilds the adapter from
                        // the server's current tasks.
                        if (response.body().getStatus().equalsIgnoreCase("1")) {
                            getTasks();
                        }

                    }else{
                        Log.d("DriverApp", "onResponse: not successfull="+response.message());
                        Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    progress_bar_layout.setVisibility(View.GONE);
                    Log.d("DriverApp", "onResponse: failure="+t.getMessage());
                    Toast.makeText(getContext(),"something went wrong",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Keeps tasks whose status is "0" (any case) and binds them with no row listener. Example:
     * statuses "0", "1", "0" give two rows; with no matches, the error layout is shown and the
     * previous adapter remains.
     */
    private void getNewTasks(List<AllTasks> list) {
        // Clearing first keeps repeated calls from piling up duplicate rows.
        orderList.clear();

        for (AllTasks data : list) {
            if (data.getStatus().equalsIgnoreCase("0")) {
                orderList.add(data);
            }
        }

        if (orderList != null) {
            if (orderList.size() > 0) {
                adapter = new LiveTasksAdapter(getActivity(), orderList, null);
                recyclerView.setAdapter(adapter);
            } else {
                error_layout.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // Unregister since the fragment is no longer visible
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }
}
