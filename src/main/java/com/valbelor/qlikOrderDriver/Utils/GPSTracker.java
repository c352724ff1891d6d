/*
 * Reads the location once, in the constructor, so a tracker reports where the device was when it
 * was built; build a new one for a fresh fix. Either fine or coarse permission is enough to query
 * the providers, and the getters never query anything themselves.
 */
package com.valbelor.qlikOrderDriver.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known location, from GPS or else the network; 0 without location permission.
 */
public class GPSTracker {

    private Location location;

    public GPSTracker(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first; the network provider's cached fix is only a fallback when GPS
            // has none.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    public double getLatitude() {
        // Both getters also give 0 when permission was granted but neither provider had a cached
        // fix, e.g. 0.0, 0.0.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
