package com.valbelor.qlikOrderDriver.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valbelor.qlikOrderDriver.Session.SessionManager;

/**
 * The launcher: opens MainActivity when a driver is logged in, else LoginActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SessionManager(this).checkLoginStatus();
        finish();
    }
}
