/*
 * Tracks the device location through LocationManager, with the class acting as its own listener.
 * The constructor runs getLocation at once. That call picks an enabled provider, requests updates
 * at most every five minutes, and caches the most accurate last known fix from the enabled
 * providers. Each update runs getLocation again. The getters return the cached fix's coordinates
 * or the last stored values, and stopUsingGPS ends the updates.
 */
package com.selvilor.specialtyrx.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class GPSTracker implements LocationListener {
    private static String TAG = GPSTracker.class.getCanonicalName();
    private final Context mContext;
    // flag for GPS status
    private boolean isGPSTrackingEnabled = false;

    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    /**
     * Null when no provider has a fix. In that case latitude and longitude stay 0.0 until a fix
     * arrives.
     */
    private Location location; // location
    private double latitude; // latitude
    private double longitude; // longitude

    private String provider_info;

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0; // 0 meters


    /**
     * 1000 * 60 * 5 = 300000 milliseconds, the minimum interval passed to requestLocationUpdates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 5; // 5minutes

    // Declaring a Location Manager
    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }
    /**
     * Keeps the cached fix with the smallest accuracy radius, so a fix within 10 m beats one
     * within 50 m. Returns null if no enabled provider has a fix.
     */
    private Location getLastKnownLocation() {
        Location l = null;
            LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
    public boolean getIsGPSTrackingEnabled() {
        return this.isGPSTrackingEnabled;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    @SuppressWarnings("ResourceType")
    public void getLocation() {
        try {
            locationManager = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if(isGPSEnabled) {
                isGPSTrackingEnabled = true;
                provider_info = LocationManager.GPS_PROVIDER;
            }
            // This check runs after the GPS check, so when both providers are enabled the network
            // provider is used.
            if(isNetworkEnabled) {
                isGPSTrackingEnabled = true;
                provider_info = LocationManager.NETWORK_PROVIDER;
            }
            // On a first call with neither provider enabled, provider_info is still null, so
            // nothing is requested and no fix is read.
            if(provider_info!=null && !provider_info.isEmpty()){
                // Application can use GPS or Network Provider
                locationManager.requestLocationUpdates(
                        this.provider_info,
                        MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                if (locationManager != null){
                    // get current location
                    location = getLastKnownLocation();
                    updateGPSCoordinates();
                }
            }

        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, marks
            // tracking off and keeps the earlier coordinates.
            this.isGPSTrackingEnabled = false;
            Log.e(TAG, "Impossible to connect to LocationManager", e);
        }
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    /**
     * Function to stop using GPS listener
     * Calling this function will stop using GPS in application
     * */
    public void stopUsingGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(GPSTracker.this);
        }
    }
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onLocationChanged(Location location) {
        // Runs getLocation again, which requests updates anew and reloads the best last known fix
        // rather than storing the fix passed in.
        getLocation();
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    public void updateGPSCoordinates() {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }
}
