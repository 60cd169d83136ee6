/*
 * Reads the device location for the caller, and only when fine location is granted. It prefers the
 * network provider over GPS, registers itself for updates from that provider and returns that
 * provider's last known fix. Without the permission it returns the location field unchanged, which
 * is null on a new instance.
 */
package com.miberel.sunqibla.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Returns a one-off location reading. It registers itself for updates and unregisters at the
 * first one; its other callbacks do nothing.
 */
public class LocationTracker implements LocationListener {

    Context mContext;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean canGetLocation = false;

    /**
     * The reading returned by getLocation; it is kept between calls on the same instance.
     */
    Location location;
    double latitude;
    double longitude;

    /**
     * Updates are requested at most every 60000 ms (1000 × 60 × 1) and 10 metres of movement.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    private LocationManager locationManager;

    public LocationTracker(Context context) {
        this.mContext = context;
    }
    public Location getLocation(){
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            try{
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

                // If no LocationManager is returned, both flags stay at their earlier values,
                // false on a new instance, so the null branch below is taken.
                if (locationManager!=null){
                    isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }

                // Network is checked first, so GPS is used only when the network provider is off.
                if (isNetworkEnabled) {

                    canGetLocation = true;
                    if (locationManager!=null){

                        this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        // getLastKnownLocation gives the cached fix, which may be null. The update
                        // request just above does not change what is returned here.
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    }
                }else if (isGPSEnabled){

                    if (locationManager!=null){

                        this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    }
                }else{

                    // With both providers off there is no reading, and null is returned.
                    location=null;

                }
            }catch (Exception e){
                // On any exception the field keeps its earlier value and is returned below.
                e.printStackTrace();
            }

        }
        return location;
    }
    @Override
    public void onLocationChanged(Location location) {
        // The first update only unregisters this listener; the new reading is not stored.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
