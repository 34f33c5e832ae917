/*
 * Answers location queries from the last fixes the system already holds and never asks for a new
 * one. Each getter first checks for the fine-location permission and an enabled GPS or network
 * provider, then prefers the GPS fix over the network one. With no permission, no enabled provider
 * or no fix, both getters return 0.
 */
package com.draranor.arabica.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The device's last known location, from the GPS or else the network provider.
 */
public class CurrentLocation {
    Context context;
    LocationManager locationManager;

    public CurrentLocation(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        // Only the fine-location grant counts, so coarse permission alone gives false; at least
        // one of the two providers must also be enabled.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public double getLatitude() {
        Location location = getLocation();
        // Each getter looks the location up again, so a latitude and a longitude read one after
        // the other come from two lookups.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        Location location = getLocation();
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * The permission is checked in canGetLocation, which is why the lint warning is suppressed
     * here.
     */
    @SuppressLint("MissingPermission")
    private Location getLocation() {
        if (!canGetLocation())
            return null;
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // The network fix is tried only when the GPS provider holds none; both may be null.
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
