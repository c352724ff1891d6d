/*
 * Signs a driver in with an employee ID and stores the result in the session. A tap on the sign-in
 * button validates the field, checks connectivity, then sends the ID through the Retrofit API
 * while a progress overlay shows and the button is disabled. The asynchronous callback restores
 * the button and, when the server reports status "1", saves the returned data through
 * SessionManager, opens MainActivity and finishes this screen.
 */
package com.valbelor.qlikOrderDriver.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valbelor.qlikOrderDriver.R;
import com.valbelor.qlikOrderDriver.Retrofit.ApiClient;
import com.valbelor.qlikOrderDriver.Retrofit.ApiInterfaces;
import com.valbelor.qlikOrderDriver.Session.SessionManager;
import com.valbelor.qlikOrderDriver.Utils.ConnectivityUtils;
import com.valbelor.qlikOrderDriver.Utils.Cons;
import com.valbelor.qlikOrderDriver.models.LoginResponse;
import com.google.android.material.snackbar.Snackbar;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private Button sign_in;
    private EditText input_employee_id;
    private RelativeLayout progress_bar_layout;

    /**
     * Launches the login screen from any Context with no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_activtiy);
        sessionManager = new SessionManager(LoginActivity.this);
        initViews();
    }

    private void initViews() {
        sign_in = findViewById(R.id.sign_in);
        input_employee_id = findViewById(R.id.input_employee_id);
        progress_bar_layout = findViewById(R.id.progress_bar_layout);
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty ID stops here with a field error; the keyboard is hidden only once
                // validation passes.
                if (validateViews()) {
                    Cons.hideSoftKeys(view, LoginActivity.this);
                    if (ConnectivityUtils.isNetworkAvailable(LoginActivity.this)) {
                        progress_bar_layout.setVisibility(View.VISIBLE);
                        // Disabling and greying the button keeps a second tap from sending another
                        // request while this one is pending; both callbacks undo it.
                        sign_in.setEnabled(false);
                        sign_in.setBackgroundColor(getResources().getColor(R.color.grey));
                        createLoginRequest();
                    } else {
                        // Without a network no request is made and the button stays enabled.
                        Snackbar.make(findViewById(android.R.id.content), "Check your internet connection", Snackbar.LENGTH_LONG).show();
                    }

                }
            }
        });
    }

    private void createLoginRequest() {
        ApiInterfaces apiInterfaces = ApiClient.getClient().create(ApiInterfaces.class);
        // The typed ID is read when the request is built, so later edits do not change this call.
        apiInterfaces.createLoginRequest(input_employee_id.getText().toString()).enqueue(new retrofit2.Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                progress_bar_layout.setVisibility(View.GONE);
                sign_in.setEnabled(true);
                sign_in.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                // A successful HTTP response can still be a rejected login: the server message is
                // shown either way, and only status "1" stores the session and moves on.
                if (response.isSuccessful()) {
                    Log.v("DriverApp", response.body().getMsg());
                    Toast.makeText(LoginActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                    if (response.body().getStatus().equalsIgnoreCase("1")) {
                        Log.v("DriverApp", "Login data===" + response.body().getData());
                        sessionManager.createLoginSession(response.body().getData());
                        MainActivity.start(LoginActivity.this);
                        // Finishing removes the login screen so back from MainActivity does not
                        // return here.
                        finish();
                    }
                } else {
                    // HTTP error codes only log the message; the user sees no toast in this
                    // branch.
                    Log.d("DriverApp", "onResponse: login==error==" + response.message());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or conversion failures restore the button the same way and show a
                // generic toast.
                progress_bar_layout.setVisibility(View.GONE);
                sign_in.setEnabled(true);
                sign_in.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                Toast.makeText(LoginActivity.this, "Something Went wrong!!", Toast.LENGTH_SHORT).show();
                Log.d("DriverApp", "onResponse: login==failure==" + t.getMessage());
            }
        });
    }

    private boolean validateViews() {
        // Only the empty string fails; a value made of spaces passes.
        if (input_employee_id.getText().toString().equalsIgnoreCase("")) {
            input_employee_id.setError("Required");
            input_employee_id.requestFocus();
            return false;
        }
        return true;
    }
}
