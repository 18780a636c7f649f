/*
 * Runs LocationService under Robolectric. The permission is granted, and a driver whose route has
 * bus 7 is cached. A simulated GPS position must then appear as a latitude and longitude map at
 * buses/7/location. After the service is destroyed, the value map is cleared and a second position
 * must write nothing, which shows that onDestroy removed the listener.
 */
package com.calsabex.dbustracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.calsabex.dbustracker.helper.Helper;
import com.calsabex.dbustracker.model.Driver;
import com.calsabex.dbustracker.service.LocationService;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;

public class LocationServiceTest extends AppTestBase {

    /**
     * Builds a GPS-provider Location carrying only a latitude and a longitude.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void publishesFixesUnderTheBusUntilStopped() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Minimal JSON: the service needs only the route's bus id to know where to publish.
        Helper.setDriver(prefs, new Gson().fromJson("{\"route\":{\"bus\":{\"id\":7}}}", Driver.class));
        // startCommand is what registers the listener; create alone would leave it unregistered.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(fix(12.93, 77.61));
        // Runs pending main-looper work before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> position = (Map<?, ?>) FirebaseDatabase.getInstance().values.get("buses/7/location");
        // A delta of 0 means the coordinates must come back exactly as they were set.
        assertEquals(12.93, (Double) position.get("latitude"), 0);
        assertEquals(77.61, (Double) position.get("longitude"), 0);
        service.destroy();
        // Cleared so that any write after destroy would show up as a non-null value.
        FirebaseDatabase.getInstance().values.clear();
        shadowOf(locationManager).simulateLocation(fix(12.94, 77.62));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseDatabase.getInstance().values.get("buses/7/location"));
    }
}
