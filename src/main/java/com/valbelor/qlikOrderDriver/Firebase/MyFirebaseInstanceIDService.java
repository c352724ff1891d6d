/*
 * Declares a log tag constant and one token string field, with no methods.
 */
package com.valbelor.qlikOrderDriver.Firebase;

public class MyFirebaseInstanceIDService {

    private static final String TAG = "MyFirebaseInstanceIDService";
    private String TokenRefreshId;

}
