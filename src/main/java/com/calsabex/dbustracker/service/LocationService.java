/*
 * Registers itself once for GPS updates and writes each new position as a latitude and longitude
 * map under the bus id of the cached driver. The driver is read from preferences on every update,
 * so a driver saved after the service started is picked up without a restart. Updates stop when
 * the service is destroyed.
 */
package com.calsabex.dbustracker.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.calsabex.dbustracker.helper.Helper;
import com.calsabex.dbustracker.helper.SharedPreferenceUtil;
import com.calsabex.dbustracker.model.Driver;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

/**
 * While running, publishes each GPS fix to Firebase under buses/<busId>/location for the cached
 * driver's bus. MainActivity starts it only once the location permission is granted.
 */
public class LocationService extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands also reach here. The null check registers the listener only on
        // the first one, so positions are not delivered twice.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // The minimum time between updates is 5000 ms and the minimum distance is 10 m.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 10, this);
        }
        // START_STICKY asks the system to recreate the service if it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Driver driver = Helper.getDriver(new SharedPreferenceUtil(this));
        // Without a cached driver that has a route and a bus there is no key to publish under, so
        // the position is dropped.
        if (driver != null && driver.getRoute() != null && driver.getRoute().getBus() != null) {
            HashMap<String, Double> position = new HashMap<>();
            position.put("latitude", location.getLatitude());
            position.put("longitude", location.getLongitude());
            FirebaseDatabase.getInstance()
                    .getReference()
                    .child("buses")
                    .child(driver.getRoute().getBus().getId().toString())
                    .child("location")
                    .setValue(position);
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding is refused by returning null.
        return null;
    }
}
