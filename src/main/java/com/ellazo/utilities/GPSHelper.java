/*
 * Reads the device's last GPS fix and streams later fixes to a callback, keeping all state in
 * static fields shared by every caller. getLocation stores the activity and LocationManager that
 * start and stop use, so it must run first. start picks an enabled provider for fine, low-power,
 * no-cost positioning and registers one listener. That listener toasts each event, keeps the
 * static location current and passes each new fix to the callback; stop unregisters it.
 */
package com.ellazo.utilities;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

public class GPSHelper {
    static Activity activity;
    static LocationManager locationManager;
    static Location location = null;
    static LocationListener listener = null;

    public interface GPSListener {
        void onLocation(Location location);
    }

    public static Location getLocation(final Activity activity) {
        final Location location;
        GPSHelper.activity = activity;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // With GPS switched off this returns null rather than a fix from another provider;
        // getLastKnownLocation can also return null when no fix is cached.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location =  locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } else {
            location = null;
        }
        return location;
    }

    /**
     * Needs a prior getLocation() call, because locationManager stays null until then. Replaces the
     * listener of an earlier start; with no location provider enabled, nothing is started.
     */
    public static void start(final GPSListener gpsListener) {
        // Unregistering first keeps at most one listener active, since the static field can only
        // hold one reference for stop() to remove.
        stop();
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        //locationUpdate
        String locationProvider = locationManager.getBestProvider(criteria, true);
        // Returning here leaves listener null, so a later stop() has nothing to remove.
        if (locationProvider == null) {
            return;
        }
        // Updates arrive at most every 1000 ms and only after 10 m of movement; assigning the
        // listener inline stores it for stop().
        locationManager.requestLocationUpdates(locationProvider, 1000, 10, listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Toast.makeText(GPSHelper.activity.getApplicationContext(),"location changed",Toast.LENGTH_SHORT).show();
                Toast.makeText(GPSHelper.activity.getApplicationContext(),location.toString(),Toast.LENGTH_SHORT).show();
                GPSHelper.location = location;
                gpsListener.onLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Toast.makeText(GPSHelper.activity.getApplicationContext(),"status change",Toast.LENGTH_SHORT).show();
                // Status changes refresh the stored location from the GPS provider's last fix,
                // even when updates come from a different provider.
                GPSHelper.location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            @Override
            public void onProviderEnabled(String provider) {
                Toast.makeText(GPSHelper.activity.getApplicationContext(),"provider enabled",Toast.LENGTH_SHORT).show();
                GPSHelper.location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            @Override
            public void onProviderDisabled(String provider) {
                Toast.makeText(GPSHelper.activity.getApplicationContext(),"provider disabled",Toast.LENGTH_SHORT).show();
                // Losing the provider clears the stored location.
                GPSHelper.location = null;
            }
        });
    }

    /**
     * Removes the listener that start() gave; a caller calls it when it stops, and start() again
     * when it resumes.
     */
    public static void stop() {
        // The null check makes repeated calls, or a call before any start(), do nothing.
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }
}
