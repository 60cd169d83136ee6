/*
 * Runs MainActivity under Robolectric as a command-line session. The system properties lat and lon
 * set the simulated network fix, deny turns the permission answer into a refusal, and press gives
 * a comma-separated list of buttons to click. After the start and after each press, the session
 * prints the latest toast, both panels, the Go button's label and the two rotation angles.
 * placePhoneAt and angle are also used by MainActivityTest.
 */
package com.miberel.sunqibla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start command of the README: the phone's and the user's part around MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // lat and lon are in degrees and default to 0, 0; a value that does not parse stops the
        // run with NumberFormatException.
        placePhoneAt(Double.parseDouble(System.getProperty("lat", "0")), Double.parseDouble(System.getProperty("lon", "0")));

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null means the activity asked for nothing, so there is no answer to give.
        if (request != null) {
            // deny takes effect whenever the property is set, even to an empty value.
            boolean deny = System.getProperty("deny") != null;
            if (!deny) {
                // The answer below grants nothing itself, so the permissions are granted in the
                // shadow first for the activity's later checks to pass.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            // A single result entry is sent, which matches a request for one permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED});
        }
        print(activity, "start");
        // "sun" and "moon" pick those buttons and any other word presses Go. Empty entries, from a
        // missing property or doubled commas, are skipped, so press=moon,go,go gives Moon, then
        // Go, then Reset.
        for (String press : System.getProperty("press", "").split(",")) {
            if (!press.isEmpty()) {
                activity.findViewById(press.equals("sun") ? R.id.btn_sun
                        : press.equals("moon") ? R.id.btn_moon : R.id.btn_calculate).performClick();
                print(activity, press);
            }
        }
    }

    /** The phone's network location, as its provider would report it. */
    static void placePhoneAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        ShadowLocationManager locationManager = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // The provider must be enabled for the location to be reported; simulateLocation then
        // makes this fix the provider's last known one.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locationManager.simulateLocation(location);
    }

    private static void print(MainActivity activity, String step) {
        System.out.println("== " + step + " ==\nToast: " + ShadowToast.getTextOfLatestToast()
                + "\n" + ((TextView) activity.findViewById(R.id.tv_local_value)).getText()
                + "\n" + ((TextView) activity.findViewById(R.id.tv_obj_value)).getText()
                + "\nButton: " + ((Button) activity.findViewById(R.id.btn_calculate)).getText()
                + "\nCompass: " + angle(activity, R.id.imgviewcompass)
                + "\nQibla arrow: " + angle(activity, R.id.imgqiblaarrow));
    }

    static float angle(MainActivity activity, int id) {
        Animation animation = activity.findViewById(id).getAnimation();
        // Reads the private end angle of the view's animation by reflection, so it expects a
        // RotateAnimation; a view with no animation gives 0.
        return animation == null ? 0 : ReflectionHelpers.<Float>getField(animation, "mToDegrees");
    }
}
