/*
 * Robolectric tests that drive MainActivity through its start, the permission answer, the Sun and
 * Moon buttons and the Go/Reset button, then read back the two text panels, the drawables and the
 * view animations. Each test starts through launch, which first sets the simulated network fix at
 * Jakarta with StartApp.placePhoneAt, so every panel value comes from that one place. The helpers
 * split a panel into lines, turn a D° M' S.ss" text back into degrees and read the resource a
 * drawable was made from; StartApp.angle gives the end angle of a view's rotation.
 */
package com.miberel.sunqibla;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The exact array the activity must request; it is also passed back as the permissions of the
     * simulated answers.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Jakarta as the network location; when granted, fine and coarse location are held before the start. */
    private MainActivity launch(boolean granted) {
        // The fix is set before setupActivity, so it is already there when the activity starts and
        // fills its panels.
        StartApp.placePhoneAt(-6.1754, 106.8272);
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static String[] lines(MainActivity activity, int id) {
        // The panels alternate a label line and a value line, so indexes 0, 2 and 4 are labels and
        // 1, 3 and 5 are their values.
        return ((TextView) activity.findViewById(id)).getText().toString().split("\n");
    }

    /** An azimuth as the panel shows it, D° M' S.ss", in degrees. */
    private static double degrees(String degMinSec) {
        // Runs of degree sign, quote, apostrophe and space all split, so "106° 49' 37.92\"" gives
        // 106 + 49/60 + 37.92/3600 = 106.8272. Minutes and seconds are always added, so this only
        // reads non-negative values: "-6° 10'" would come out as -5.83.
        String[] parts = degMinSec.split("[\u00B0'\" ]+");
        return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60.0 + Double.parseDouble(parts[2]) / 3600;
    }

    private static int drawable(View view, boolean background) {
        // getCreatedFromResId gives the resource id the drawable was inflated from; background
        // picks the view's background, otherwise the ImageView's image.
        return shadowOf(background ? view.getBackground() : ((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startOpensTheScreenAndAsksForFineLocation() {
        MainActivity activity = launch(false);
        assertNotNull(activity.findViewById(R.id.rlqibla));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(FINE, request.requestedPermissions);
        assertEquals(101, request.requestCode);

        // Holding coarse location alone still leads to a request for fine location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        request = shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission();
        assertArrayEquals(FINE, request.requestedPermissions);
    }

    @Test
    public void permissionAnswerTellsAndFillsThePanelsOnlyWhenGranted() {
        MainActivity activity = launch(false);
        activity.onRequestPermissionsResult(101, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals("", lines(activity, R.id.tv_obj_value)[0]);

        // onRequestPermissionsResult is called directly and grants nothing itself, so the shadow
        // grant must come first for the later location lookup to pass its permission check.
        shadowOf(app).grantPermissions(FINE);
        activity.onRequestPermissionsResult(101, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        assertEquals("Longitude", lines(activity, R.id.tv_local_value)[0]);
        assertEquals("Sun azimuth", lines(activity, R.id.tv_obj_value)[0]);
    }

    @Test
    public void locationPanelShowsDegreesMinutesSecondsWithTheSignAndLocalTime() {
        String[] loc = lines(launch(true), R.id.tv_local_value);
        // Jakarta's 106.8272 and -6.1754 shown as D M S: 0.1754 × 60 = 10.524, so 10', and 0.524 ×
        // 60 = 31.44". The sign stays on the degrees.
        assertArrayEquals(new String[]{"Longitude", "106\u00B0 49' 37.92\"", "Latitude", "-6\u00B0 10' 31.44\"",
                "Local time"}, java.util.Arrays.copyOf(loc, 5));
        // The local time changes from run to run, so only its HH:MM:SS shape is checked.
        assertTrue(loc[5].matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void objectPanelShowsTheSunAndTheQiblaBearing() {
        String[] obj = lines(launch(true), R.id.tv_obj_value);
        assertEquals("Sun azimuth", obj[0]);
        assertTrue(obj[1].matches("\\d+\u00B0 \\d+' \\d+\\.\\d\\d\""));
        assertEquals("Sun elevation", obj[2]);
        assertEquals("Qibla", obj[4]);
        // The Qibla is shown in decimal degrees with a trailing degree sign; about 295.1° from
        // Jakarta.
        assertEquals(295.1, Double.parseDouble(obj[5].replace("\u00B0", "")), 0.5);
    }

    @Test
    public void sunAndMoonButtonsSwitchTheObject() {
        MainActivity activity = launch(true);
        View sun = activity.findViewById(R.id.btn_sun), moon = activity.findViewById(R.id.btn_moon);
        moon.performClick();
        assertEquals("Moon elevation", lines(activity, R.id.tv_obj_value)[2]);
        assertEquals(R.drawable.moonarrow, drawable(activity.findViewById(R.id.iv_arrow), false));
        assertEquals(R.drawable.bg_button_active, drawable(moon, true));
        assertEquals(R.drawable.bg_button_pasive, drawable(sun, true));

        sun.performClick();
        assertEquals("Sun azimuth", lines(activity, R.id.tv_obj_value)[0]);
        assertEquals(R.drawable.sunarrow, drawable(activity.findViewById(R.id.iv_arrow), false));
        assertEquals(R.drawable.bg_button_active, drawable(sun, true));
        assertEquals(R.drawable.bg_button_pasive, drawable(moon, true));
    }

    @Test
    public void goTurnsTheCompassAndQiblaArrowAndResetTurnsThemBack() {
        MainActivity activity = launch(true);
        String[] obj = lines(activity, R.id.tv_obj_value);
        double azimuth = degrees(obj[1]), qibla = Double.parseDouble(obj[5].replace("\u00B0", ""));
        Button go = activity.findViewById(R.id.btn_calculate);
        go.performClick();
        // Both rotations are taken relative to the Sun's azimuth: with an azimuth of 100° the
        // compass turns to 260° and the Qibla arrow to 295.1 − 100 = 195.1°. The 0.01 tolerance
        // allows for the seconds shown in the panel being rounded to hundredths.
        assertEquals(360 - azimuth, StartApp.angle(activity, R.id.imgviewcompass), 0.01);
        assertEquals(qibla - azimuth, StartApp.angle(activity, R.id.imgqiblaarrow), 0.01);
        assertEquals("Reset", go.getText().toString());

        go.performClick();
        // StartApp.angle also gives 0 when a view has no animation, so this passes whether Reset
        // rotates back or clears the animation.
        assertEquals(0, StartApp.angle(activity, R.id.imgviewcompass), 0);
        assertEquals(0, StartApp.angle(activity, R.id.imgqiblaarrow), 0);
        assertEquals("Go!", go.getText().toString());
    }

    @Test
    public void interstitialShowsOnEveryThirdPressAndIsLoadedAfresh() {
        View go = launch(true).findViewById(R.id.btn_calculate);
        int[] shownAfter = new int[6];
        // The presses alternate Go and Reset, and the log is cleared before each one, so every
        // count belongs to a single press. A "Showing" line counts 1 and any other line, such as
        // the ad's "not ready" line, counts 100. The expected {0, 0, 1, 0, 0, 1} means an ad is
        // shown on the third and sixth press only and is never found unloaded, so it must be
        // loaded again after the first show.
        for (int press = 0; press < 6; press++) {
            ShadowLog.clear();
            go.performClick();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
                shownAfter[press] += item.msg.startsWith("Showing") ? 1 : 100;
            }
        }
        assertArrayEquals(new int[]{0, 0, 1, 0, 0, 1}, shownAfter);
    }
}
