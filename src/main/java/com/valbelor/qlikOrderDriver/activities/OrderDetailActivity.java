/*
 * Shows a single delivery task received through the Intent and lets the driver act on it. After
 * reading the task, onCreate calls initViews, which sets the toolbar title and calls setData to
 * fill the customer fields and choose the action button's label, colour and state from the task's
 * status and is_accepted strings; setupRecyclerView then lists the ordered items. onClick decides
 * what to do from the button's current label: accept the job, reject it with a typed reason, or
 * update the order status, each through a server call that shows the progress overlay while it
 * runs. Successful replies either rewrite the label or close the screen, and may offer navigation
 * in Google Maps to the order's coordinates.
 */
package com.valbelor.qlikOrderDriver.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Retrofit.ApiClient;
import com.valbelor.qlikOrderDriver.Retrofit.ApiInterfaces;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.Utils.ConnectivityUtils;
import com.valbelor.qlikOrderDriver.adapters.OrderListAdapter;
import com.valbelor.qlikOrderDriver.models.AllTasks;
import com.valbelor.qlikOrderDriver.models.ApiResponse;
import com.valbelor.qlikOrderDriver.models.OrderList;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "DriverApp";

    /**
     * Each text view is filled once by setData, and only for values that are not null.
     */
    private TextView txtOrderStatus, txtName, txtPaymentMode, txtPhone, txtTotalAmount, txtEmail, txtDeliveryAddress;
    private RelativeLayout main_layout, progress_bar_layout, rel_img, relative_Direction;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * The button's text also serves as the current action: onClick compares it with fixed strings,
     * so a label changed in setData or updateOrderStatus must be changed in onClick too.
     */
    private Button btn_order_delivered;
    private SessionManager sessionManager;
    /**
     * Taken from the task's order_list in setupRecyclerView; it stays null when that list is
     * missing.
     */
    private List<OrderList> list;
    /**
     * The task travels in the Intent, so each screen keeps its own, also when the system rebuilds
     * it. onCreate depends on it, so start must always be used to open this screen.
     */
    private AllTasks orders;
    private ImageView img_doc;



    /**
     * The task is stored as a Serializable extra under "task", the same key onCreate reads back.
     */
    public static void start(Context context, AllTasks orders) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("task", orders);
        context.startActivity(intent);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Read before initViews, because initViews uses the task for the title and setData uses it
        // for the button state.
        orders = (AllTasks) getIntent().getSerializableExtra("task");
        // Supplies the driver's employee id for the accept and reject requests.
        sessionManager = new SessionManager(this);
        initViews();

    }

    private void initViews() {
        txtOrderStatus = findViewById(R.id.txtOrderStatus);
        txtName = findViewById(R.id.txtName);
        txtPaymentMode = findViewById(R.id.txtPaymentMode);
        txtPhone = findViewById(R.id.txtPhone);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        txtEmail = findViewById(R.id.txtEmail);
        txtDeliveryAddress = findViewById(R.id.txtDeliveryAddress);
        progress_bar_layout = findViewById(R.id.progress_bar_layout);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        relative_Direction = findViewById(R.id.relative_Direction);
        btn_order_delivered = findViewById(R.id.btn_order_delivered);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // For example, an order id of "42" gives the title "Order #42"; a null id gives
            // "#Order".
            if (orders.getOrder_id() != null)
                getSupportActionBar().setTitle("Order #" + orders.getOrder_id());
            else getSupportActionBar().setTitle("#Order");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        setData();
        setupRecyclerView();
        relative_Direction.setOnClickListener(this);
        btn_order_delivered.setOnClickListener(this);


    }

    private void setData() {
        // Every field is written only when its value is non-null, so a missing value leaves the
        // layout's own text in place.
        if (orders != null)
            if (orders.getOrders() != null) {
                if (orders.getOrders().getCreated_at() != null)
                    txtOrderStatus.setText(orders.getOrders().getCreated_at());
                if (orders.getOrders().getPaymentType() != null)
                    txtPaymentMode.setText(orders.getOrders().getPaymentType());
                if (orders.getOrders().getName() != null)
                    txtName.setText(orders.getOrders().getName());
                if (orders.getOrders().getPhone() != null)
                    txtPhone.setText(orders.getOrders().getPhone());
                if (orders.getOrders().getEmail() != null)
                    txtEmail.setText(orders.getOrders().getEmail());
                if (orders.getOrders().getDelivery_address() != null)
                    txtDeliveryAddress.setText(orders.getOrders().getDelivery_address());
                // The currency prefix has no space, so a total of "1500" shows as "SYP1500".
                if (orders.getOrders().getTotalAmount() != null)
                    txtTotalAmount.setText("SYP" + orders.getOrders().getTotalAmount());
                // Button states chosen here: status "0" with is_accepted "0" gives "Accept Job" in
                // accent colour; "0" with "1" gives "Cancel Job" in red; "0" with any other value
                // hides the button; "0" with a null is_accepted leaves the button as it was;
                // status "1" gives "Delivered"; status "2" greys the button and sets a label
                // onClick does not match, but leaves its enabled state unchanged.
                if (orders.getStatus() != null) {

                    if (orders.getStatus().equalsIgnoreCase("0")) {
                        if (orders.getIs_accepted() != null) {
                            if (orders.getIs_accepted().equalsIgnoreCase("0")) {
                                btn_order_delivered.setText("Accept Job");

                                btn_order_delivered.setEnabled(true);
                                btn_order_delivered.setBackgroundColor(getResources().getColor(R.color.colorAccent));


                            } else if (orders.getIs_accepted().equalsIgnoreCase("1")) {
                                btn_order_delivered.setText("Cancel Job");
                                btn_order_delivered.setEnabled(true);
                                btn_order_delivered.setBackgroundColor(getResources().getColor(R.color.red));


                            } else {
                                // The text is also blanked and the button disabled, so no onClick
                                // branch could match even if the button were shown.
                                btn_order_delivered.setVisibility(View.GONE);
                                btn_order_delivered.setText("");
                                btn_order_delivered.setEnabled(false);
                                btn_order_delivered.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                            }
                        }

                    } else if (orders.getStatus().equalsIgnoreCase("1")) {
                        btn_order_delivered.setEnabled(true);
                        btn_order_delivered.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        btn_order_delivered.setText("Delivered");
                    } else if (orders.getStatus().equalsIgnoreCase("2")) {
                        btn_order_delivered.setBackgroundColor(getResources().getColor(R.color.black_overlay));
                        btn_order_delivered.setText("Order Delivered Successfully");

                    }

                }
            }
    }

    private void setupRecyclerView() {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(OrderDetailActivity.this));
        if (orders != null) {
            // When order_list is null, list stays null, no adapter is created and the RecyclerView
            // stays empty.
            if (orders.getOrders().getOrder_list() != null) {
                Log.d(TAG, "setupRecyclerView: list====" + orders.getOrders().getOrder_list());
                this.list = orders.getOrders().getOrder_list();
            } else Log.d(TAG, "setupRecyclerView: order list===null");
        }
        if (list != null) {
            Log.d(TAG, "setupRecyclerView: list.size=" + list.size());
            adapter = new OrderListAdapter(this, list);
        }
        if (adapter != null)
            recyclerView.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just finishes this screen.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_order_delivered:
                // For "Picked Up", fine location permission is requested through Dexter, and
                // status "1" is sent only after it is granted. A permanent denial opens the app's
                // settings page, a plain denial does nothing, and the rationale callback continues
                // the request without showing any explanation. The other labels map as follows:
                // "Delivered" sends status "2", "Accept Job" calls acceptJob and "Cancel Job"
                // opens the reject-reason dialog.
                if (btn_order_delivered.getText().toString().equalsIgnoreCase("Picked Up")) {
                    Dexter.withActivity(this)
                            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    updateOrderStatus("1");

                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {

                                    if (response.isPermanentlyDenied()) {
                                        // navigate user to app settings
                                        openSettings();
                                    }

                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            }).check();


                } else if (btn_order_delivered.getText().toString().equalsIgnoreCase("Delivered"))
                    updateOrderStatus("2");
                else if (btn_order_delivered.getText().toString().equalsIgnoreCase("Accept Job"))
                    acceptJob(orders);
                else if (btn_order_delivered.getText().toString().equalsIgnoreCase("Cancel Job"))
                    showRejectDialog(orders);
                break;
            case R.id.relative_Direction:

                // Opens navigation to the order's latitude and longitude.
                showDirection();
                break;


        }
    }

    /**
     * Runs only when the session has an employee id; it sends the driver id, the order id and the
     * task id. The parameter is the screen's own task object, so setIs_accepted below changes the
     * state that setData reads.
     */
    private void acceptJob(AllTasks orders) {
        if (sessionManager != null)
            if (sessionManager.getUserData().getEmpId() != null) {
                progress_bar_layout.setVisibility(View.VISIBLE);
                ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
                String driver_id = sessionManager.getUserData().getEmpId();
                Log.d(TAG, "accept_task: driver id==" + driver_id);
                apiInterfaces.accept_task(driver_id, orders.getOrder_id(), orders.getId()).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        // Returns early without hiding the overlay if the screen is already gone,
                        // since its views no longer matter.
                        if (isDestroyed()) return;
                        progress_bar_layout.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            Log.d(TAG, "onResponse: " + response.body().getMsg());
                            // The server's message is shown for every HTTP-successful reply,
                            // including ones whose status is not "1", in which case nothing else
                            // changes.
                            Toast.makeText(OrderDetailActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                            if (response.body().getStatus().equalsIgnoreCase("1")) {

                                // The status is still "0" here, so marking the task accepted and
                                // re-running setData turns the label into "Cancel Job" in red.
                                orders.setIs_accepted("1");
                                OrderDetailActivity.this.setData();
                                showDirectionDialog("Navigate to google maps for Pickup Location?");

                            }
                        } else {
                            Log.d(TAG, "onResponse: not successfull=" + response.message());
                            Toast.makeText(OrderDetailActivity.this, "Network Error", Toast.LENGTH_SHORT).show();

                        }


                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        progress_bar_layout.setVisibility(View.GONE);
                        Log.d(TAG, "onResponse: failure=" + t.getMessage());
                        Toast.makeText(OrderDetailActivity.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }
    }

    /**
     * Builds a dialog from the cancel_dialog layout that cannot be dismissed by tapping outside it
     * or pressing back; it closes only through its buttons. Submit starts disabled and greyed out,
     * and the text watcher re-checks it after every edit.
     */
    private void showRejectDialog(final AllTasks orders) {

        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this, R.style.AppTheme1);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.cancel_dialog, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        final EditText edt = dialogView.findViewById(R.id.txtCancelbox);
        final Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(getResources().getColor(R.color.black_overlay));

        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableSubmitIfReady(edt, btnSubmit);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check is repeated on submit. The dialog closes right after the
                // request is queued and does not wait for the result.
                if (!TextUtils.isEmpty(edt.getText())) {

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

    private void enableSubmitIfReady(EditText edt, Button btnSubmit) {
        // Any character counts, including whitespace: typing " " enables Submit, and deleting the
        // last character disables it and greys it out again.
        boolean isReady = edt.getText().toString().length() > 0;
        btnSubmit.setEnabled(isReady);
        if (isReady)
            btnSubmit.setTextColor(getResources().getColor(R.color.colorPrimary));
        else
            btnSubmit.setTextColor(getResources().getColor(R.color.black_overlay));


    }


    /**
     * Runs only when the session has an employee id; it sends that id, the order id and the
     * reason. A reply with status "1" finishes this screen and returns to the one before it.
     */
    private void reject_task(AllTasks orders, String reason) {
        if (sessionManager != null)
            if (sessionManager.getUserData().getEmpId() != null) {
                progress_bar_layout.setVisibility(View.VISIBLE);
                String empId = sessionManager.getUserData().getEmpId();
                ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
                apiInterfaces.reject_task(empId, orders.getOrder_id(), reason).enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (!isDestroyed()) {
                            progress_bar_layout.setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                // An HTTP-successful reply with no body shows "No Response"
                                // instead of the server's message.
                                if (response.body() != null) {
                                    Log.d(TAG, "onResponse: response ==" + response.body().getMsg());
                                    Toast.makeText(OrderDetailActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                                        finish();
                                        Log.d(TAG, "onResponse: reject response success");

                                    }

                                } else {
                                    Toast.makeText(OrderDetailActivity.this, "No Response", Toast.LENGTH_SHORT).show();
                                    Log.d(TAG, "onResponse: reject response body==null");

                                }


                            } else {
                                Toast.makeText(OrderDetailActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                                Log.d(TAG, "onResponse: response errorr==null" + response.message());

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        Log.d(TAG, "onFailure: gfdg" + t.getMessage());
                        if (!isDestroyed()) {

                            progress_bar_layout.setVisibility(View.GONE);
                            // ConnectivityUtils decides which message to show: "Something went
                            // wrong" when a network is reported available, and "No Internet"
                            // otherwise.
                            if (ConnectivityUtils.isNetworkAvailable(OrderDetailActivity.this)) {
                                Toast.makeText(OrderDetailActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(OrderDetailActivity.this, "No Internet", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });


            }


    }

    private void showDirection() {
        if (orders.getOrders().getDelivery_address() != null) {
            String uri = "http://maps.google.com/maps?daddr=" + orders.getOrders().getLatitude() + "," + orders.getOrders().getLongitude();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            startActivity(intent);
        } else
            Toast.makeText(OrderDetailActivity.this, "Address Not Found", Toast.LENGTH_SHORT).show();

    }

    /**
     * Sends only the order id and the new status, with no driver id. The status is final because
     * the callback compares it to decide how to update the button.
     */
    private void updateOrderStatus(final String status) {
        progress_bar_layout.setVisibility(View.VISIBLE);
        ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
        Log.d(TAG, "onResponse: status==" + status + "===order id==" + orders.getOrder_id());
        apiInterfaces.update_driver_order_status(orders.getOrder_id(), status).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // Stops before touching views if the screen was closed while the request was in
                // flight.
                if (isDestroyed()) return;
                progress_bar_layout.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: status==" + status);
                    Log.d(TAG, "onResponse: update status===" + response.body().getMsg());
                    // On a status "1" reply: if "1" was sent, the label becomes "Delivered" and
                    // navigation to the delivery location is offered; for any other sent status
                    // (here "2"), the button is disabled and greyed out while the label stays
                    // "Delivered". A non-2xx reply is only logged, after the overlay has been
                    // hidden.
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        if (status.equalsIgnoreCase("1")) {
                            btn_order_delivered.setText("Delivered");
                            showDirectionDialog("Navigate to google maps for Delivery location?");

                        } else {
                            btn_order_delivered.setEnabled(false);
                            btn_order_delivered.setBackgroundColor(getResources().getColor(R.color.black_overlay));

                        }

                    }

                } else {

                    Log.d(TAG, "onResponse: update status==error=" + response.message());

                }

            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progress_bar_layout.setVisibility(View.GONE);
                Log.d(TAG, "onResponse: update status==failure===" + t.getMessage());
                Toast.makeText(OrderDetailActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The dialog cannot be dismissed without choosing. "Yes" opens the map link through
     * showDirection; "No" starts MainActivity, and this screen is not finished at that point.
     */
    private void showDirectionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme1);
        builder.setMessage(message)
                .setCancelable(false).setTitle("Locate Address")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showDirection();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Dismiss the dialog and go back to the main screen
                        dialog.cancel();
                        MainActivity.start(OrderDetailActivity.this);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // navigating user to app settings
    private void openSettings() {
        // Opens the system's app-details page for the literal package name given below rather than
        // getPackageName(). FLAG_ACTIVITY_NEW_TASK starts it in its own task.
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "com.valbelor.qlikOrderDriver", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}
