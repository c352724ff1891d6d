/*
 * Reports whether the device has an active network that is connected or still connecting, as seen
 * by the system ConnectivityManager.
 */
package com.valbelor.qlikOrderDriver.Utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
