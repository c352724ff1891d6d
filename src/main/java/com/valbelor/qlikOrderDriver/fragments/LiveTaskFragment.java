/*
 * Shows a driver the tasks they have accepted, pulled from the server, and lets them reject one
 * with a written reason. Creating the view starts the first fetch, and a swipe-to-refresh or a
 * local broadcast with action "notify" fetches again. Each fetch goes out through Retrofit; its
 * callback filters the returned tasks into one shared list and builds a new adapter on it. The
 * adapter's reject click opens a dialog whose submit sends a reject request, and a successful
 * reply starts another fetch. The receiver is registered in onStart and removed in onStop, so
 * broadcasts trigger fetches only while the fragment is started.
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
import com.valbelor.qlikOrderDriver.adapters.LiveTasksAdapter;
import com.valbelor.qlikOrderDriver.models.AllTasks;
import com.valbelor.qlikOrderDriver.models.ApiResponse;
import com.valbelor.qlikOrderDriver.models.TaskResponse;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveTaskFragment extends Fragment {
    private RelativeLayout relative_duty_layout, progress_bar_layout, error_layout;
    /**
     * The same list object is cleared and refilled on every fetch and handed to each adapter that
     * is built, so the adapter and this fragment always look at the same contents.
     */
    private List<AllTasks> orderList = new ArrayList<>();
    private Button btn_duty_status;
    private SessionManager sessionManager;
    private SwipeRefreshLayout swipeToRefresh;
    private RecyclerView recyclerView;
    private DatabaseReference mDatabase;
    /**
     * Stays null until the first fetch that leaves at least one task, and is replaced by a new
     * instance on each later non-empty result.
     */
    private LiveTasksAdapter adapter;


    public LiveTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and removal in onStop must stay paired; removing either side would
        // leak the receiver or stop refreshes on broadcast.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("notify"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_live_task, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {

        mDatabase = FirebaseDatabase.getInstance().getReference();
        btn_duty_status = view.findViewById(R.id.btn_duty_status);
        relative_duty_layout = view.findViewById(R.id.relative_duty_layout);
        progress_bar_layout = view.findViewById(R.id.progress_bar_layout);
        error_layout = view.findViewById(R.id.error_layout);
        sessionManager = new SessionManager(getActivity());
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);

        // The list scrolls inside the swipe layout with nested scrolling turned off, and it is not
        // marked fixed-size because its item count changes with each fetch.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);

        // The first fetch runs on every view creation, and it must come after swipeToRefresh is
        // assigned because getDriverTasks uses it at once.
        getDriverTasks();

        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDriverTasks();
            }
        });

    }

    /**
     * Any intent with action "notify" sent through LocalBroadcastManager leads to a full refetch,
     * whatever its extras. The field is set at construction, so it already exists when onStart
     * registers it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("ChickenExpress", "Message Received... broadreceiver on received===");
            getDriverTasks();
        }
    };

    /**
     * Shows the refresh spinner, creates the API interface from ApiClient and asks for the tasks
     * of the stored driver id. The result arrives later on the callback. Calls are not merged, so
     * a swipe during a broadcast-driven fetch sends a second request, and each response rebuilds
     * the list on its own.
     */
    private void getDriverTasks() {
        swipeToRefresh.setRefreshing(true);
        ApiInterfaces apiInterface = ApiClient.getClient().create(ApiInterfaces.class);
        Call<TaskResponse> call = apiInterface.getDriverTasks(sessionManager.getDriverId());

        Log.d("DriverApp", "getDriverTasks: driver id====" + sessionManager.getDriverId());
        call.enqueue(new Callback<TaskResponse>() {
            @Override
            public void onResponse(Call<TaskResponse> call, Response<TaskResponse> response) {
                // isVisible is true only while the fragment is added, not hidden and its view is
                // shown, so the spinner is stopped only when the view can be touched.
                if(!isDetached() && isVisible()) {
                    swipeToRefresh.setRefreshing(false);
                }

                if (response.isSuccessful()) {
                    Log.d("DriverApp", "onResponse: response====" + response.body().getMsg());


                    // The server status is compared as the text "1". Any other value shows the
                    // error layout and leaves the current list as it was.
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        error_layout.setVisibility(View.GONE);
                        // With status "1" but no data, the error layout stays hidden and the list
                        // on screen is not changed.
                        if (response.body().getData() != null) {
                            if (!isDetached() && isVisible()) {
                                getLiveTask(response.body().getData());
                            }
                        } else {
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
                if(!isDetached() && isVisible()) {
                    swipeToRefresh.setRefreshing(false);
                    error_layout.setVisibility(View.VISIBLE);
                    // Which toast appears depends on connectivity when the failure is reported:
                    // with a network it says "Something went wrong", and without one it says "No
                    // Internet".
                    if (ConnectivityUtils.isNetworkAvailable(getContext()))
                        Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps only tasks whose is_accepted is "1" and whose status is not "2". Putting the literal
     * first lets a null is_accepted simply fail the test. For example, of the tasks (accepted "1",
     * status "1"), (accepted "0", status "1") and (accepted "1", status "2"), only the first is
     * kept. The only caller has already hidden the error layout before this runs.
     */
    private void getLiveTask(List<AllTasks> data) {
        orderList.clear();

        for (AllTasks orders : data) {
            if ("1".equalsIgnoreCase(orders.getIs_accepted())) {

                if (!orders.getStatus().equalsIgnoreCase("2"))
                    orderList.add(orders);
            }
        }
        if (orderList != null) {
            if (orderList.size() > 0) {
                // The listener acts only when isAccept is false, opening the reject dialog; accept
                // clicks do nothing in this fragment.
                adapter = new LiveTasksAdapter(getActivity(),orderList, new OnJobAcceptListener() {
                            @Override
                            public void onClick(AllTasks orders, Boolean isAccept) {
                                if (!isAccept) {
                                    showRejectDialog(orders);
                                }
                            }
                        });
                recyclerView.setAdapter(adapter);
            } else {
                // When no task passes the filter, the error layout is shown and the current
                // adapter, which shares the now empty list, is told so.
                error_layout.setVisibility(View.VISIBLE);
                if (adapter != null) adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Builds a custom dialog from cancel_dialog that cannot be closed by back or an outside tap,
     * so only its two buttons close it. Submit starts disabled and greyed out, and the text
     * watcher turns it on once the box holds text.
     */
    private void showRejectDialog(AllTasks orders) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AppTheme1);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.cancel_dialog, null);
        alertDialog.setView(layout);

        alertDialog.setCancelable(false);
        final AlertDialog dialog = alertDialog.create();
        final EditText edt = layout.findViewById(R.id.txtCancelbox);

        final Button btnSubmit = layout.findViewById(R.id.btnSubmit);
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(getContext().getResources().getColor(R.color.black_overlay));
        Button btnCancel = layout.findViewById(R.id.btnCancel);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This runs after every edit, so deleting the last character disables submit
                // again.
                enableSubmitIfReady(edt, btnSubmit);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second emptiness check, in case submit is pressed with an empty box; it marks
                // the field as required and keeps the dialog open.
                if (!TextUtils.isEmpty(edt.getText())) {
                    // The dialog closes as soon as the request is sent, without waiting for the
                    // reply; the outcome shows through the progress layout and toasts.
                    reject_task(orders, edt.getText().toString());
                    dialog.cancel();
                } else {
                    edt.setError("Required");
                    edt.requestFocus();
                }
            }
        });


        dialog.show();
    }

    /**
     * Any text of length above zero counts as ready, spaces included; a single " " gives length 1
     * and enables submit. TextUtils.isEmpty in the submit handler also lets that through.
     */
    private void enableSubmitIfReady(EditText edt, Button btnSubmit) {
        boolean isReady = edt.getText().toString().length() > 0;
        btnSubmit.setEnabled(isReady);
        if (isReady)
            btnSubmit.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        else
            btnSubmit.setTextColor(getContext().getResources().getColor(R.color.black_overlay));
    }

    /**
     * Sends the employee id from the stored user data, not the driver id used for fetching,
     * together with the task's order id and the reason. If the session manager or the employee id
     * is null, nothing is sent and the user is not told.
     */
    private void reject_task(AllTasks orders, String reason) {
        if (sessionManager != null) {
            if (sessionManager.getUserData().getEmpId() != null) {
                progress_bar_layout.setVisibility(View.VISIBLE);

                String emp_Id = sessionManager.getUserData().getEmpId();
                ApiInterfaces apiInterface = ApiClient.getClient().create(ApiInterfaces.class);
                Call<ApiResponse> call = apiInterface.reject_task(emp_Id, orders.getOrder_id(), reason);
                call.enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // When the reply arrives while the fragment is not visible, this whole
                        // block is skipped: the progress layout stays as it was, no toast appears
                        // and no refetch runs.
                        if(!isDetached() && isVisible()) {
                            progress_bar_layout.setVisibility(View.GONE);

                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    Log.d("DriverApp", "onResponse: response ==" + response.body().getMsg());
                                    Toast.makeText(getContext(), response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                                        Log.d("DriverApp", "onResponse: reject response success");

                                        // A successful rejection triggers a fresh fetch, so the
                                        // list matches the server afterwards.
                                        getDriverTasks();
                                    }

                                } else {
                                    Toast.makeText(getContext(), "No Response", Toast.LENGTH_SHORT).show();
                                    Log.d("DriverApp", "onResponse: reject response body==null");
                                }

                            } else {
                                Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
                                Log.d("DriverApp", "onResponse: response errorr==null" + response.message());
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        if(!isDetached() && isVisible()) {
                            progress_bar_layout.setVisibility(View.GONE);
                            if (ConnectivityUtils.isNetworkAvailable(getContext()))
                                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }
    }
}
