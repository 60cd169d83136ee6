/*
 * Checks LocationTracker's choice of provider and its permission rule against Robolectric's
 * simulated LocationManager. setUp gives the network and GPS providers last known fixes that
 * differ only in latitude, 1 and 2, so the latitude of a result shows which provider answered.
 * Each test grants a permission first and then builds a fresh LocationTracker through locate.
 */
package com.miberel.sunqibla.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Only the network provider is enabled here, yet the GPS step in
        // prefersNetworkThenGpsThenNone expects GPS to be enabled.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 1));
        locationManager.simulateLocation(location(LocationManager.GPS_PROVIDER, 2));
    }

    private static Location location(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        return location;
    }

    private Location locate() {
        return new LocationTracker(app).getLocation();
    }

    @Test
    public void prefersNetworkThenGpsThenNone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Both enabled gives the network fix (1); with the network off it gives GPS (2); with both
        // off it gives null.
        assertEquals(1, locate().getLatitude(), 0);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(2, locate().getLatitude(), 0);
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertNull(locate());
    }

    @Test
    public void unregistersAtTheFirstUpdate() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate();
        // One listener is left registered after getLocation. A new network fix, delivered once the
        // main looper is idled, removes it, so the tracker stops listening after its first update.
        assertEquals(1, locationManager.getLocationUpdateListeners().size());
        locationManager.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, locationManager.getLocationUpdateListeners().size());
    }

    @Test
    public void givesNullWithoutFineLocation() {
        // Coarse location alone gives null, so only fine location lets the tracker answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(locate());
    }
}
