/*
 * Shows the sun's or moon's position and the qibla bearing from the device's location, and turns a
 * compass image and a qibla arrow to match. prepareObject reads a location and computes the qibla
 * bearing and the chosen body's azimuth and elevation, then fills the two text panels. It runs
 * when the permission is already held, after the permission answer, and on each reset or sun/moon
 * switch. goCalc and goReset toggle the dial and arrow between the computed angles and zero,
 * sharing objPosition, qiblaAngle and isCalculate, while isPrepareSun picks the body. Every third
 * press of the main button shows an interstitial ad, which is requested again after each close.
 */
package com.miberel.sunqibla;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.miberel.sunqibla.helper.LocationTracker;
import com.miberel.sunqibla.helper.SunMoonCalculator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {

    RelativeLayout rlqibla;
    ImageView imgQiblaArrow, imgViewCompass, imgObjArrow;
    Button btnCalculate;
    TextView tvLocLabel, tvLocValue, tvObjLabel, tvObjValue;
    ImageButton btnMoon, btnSun;

    /**
     * Both values are in degrees. They keep their last values, starting at 0, whenever
     * prepareObject finds no location or fails.
     */
    private double objPosition, qiblaAngle;
    private InterstitialAd mInterstitialAd;

    /**
     * Counts main-button presses since the last interstitial and goes back to 0 once it reaches 3.
     */
    private int goCount = 0;

    /**
     * isCalculate is true while the dial and arrow show computed angles and the button reads
     * "Reset". isPrepareSun chooses the sun (true) or the moon.
     */
    private boolean isCalculate = false, isPrepareSun = true;

    /**
     * Target of the qibla bearing, in decimal degrees.
     */
    private final double kaabaLongitude = 39.826167, kaabaLatitude = 21.4225;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, getString(R.string.ad_app_id));

        rlqibla = findViewById(R.id.rlqibla);
        imgQiblaArrow = findViewById(R.id.imgqiblaarrow);
        imgViewCompass = findViewById(R.id.imgviewcompass);
        imgObjArrow = findViewById(R.id.iv_arrow);
        btnCalculate = findViewById(R.id.btn_calculate);
        tvLocLabel = findViewById(R.id.tv_local_label);
        tvLocValue = findViewById(R.id.tv_local_value);
        tvObjLabel = findViewById(R.id.tv_obj_label);
        tvObjValue = findViewById(R.id.tv_obj_value);
        btnMoon = findViewById(R.id.btn_moon);
        btnSun = findViewById(R.id.btn_sun);

        // This must come after the views are bound, since prepareObject writes to the text views
        // when the permission is already held.
        requestRequiredPermission();

        btnCalculate.setOnClickListener(calculate);
        btnSun.setOnClickListener(goSun);
        btnMoon.setOnClickListener(goMoon);

        initInterstitialAd();

    }
    @SuppressLint("DefaultLocale")
    private void prepareObject() {

        LocationTracker locationTracker = new LocationTracker(getApplicationContext());
        Location usrLoc = locationTracker.getLocation();
        // No location is available without the location permission or with both providers off
        if (usrLoc == null) {
            return;
        }

        Location kaaba = new Location("");
        kaaba.setLatitude(kaabaLatitude);
        kaaba.setLongitude(kaabaLongitude);

        // bearingTo gives degrees east of true north in the range -180 to 180, so a result of -60
        // becomes 300 on the next line and the angle always lies in 0 to 360.
        qiblaAngle = usrLoc.bearingTo(kaaba);
        qiblaAngle = (qiblaAngle < 0) ? (qiblaAngle + 360) : qiblaAngle;

        // The calculator is fed UTC date and time. Calendar months are zero-based, hence MONTH +
        // 1, and longitude and latitude are passed in radians.
        Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String obj="";
        try {
            SunMoonCalculator calculator = new SunMoonCalculator(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1,
                    currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.HOUR_OF_DAY),
                    currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND), Math.toRadians(usrLoc.getLongitude()),
                    Math.toRadians((usrLoc.getLatitude())));

            calculator.calcSunAndMoon();


            if (isPrepareSun) {
                objPosition = Math.toDegrees(calculator.sun.azimuth);
                obj="Sun azimuth\n"+decToDegMinSec(Math.toDegrees(calculator.sun.azimuth)) +"\n" +
                        "Sun elevation\n"+decToDegMinSec(Math.toDegrees(calculator.sun.elevation)) +"\n" +
                        "Qibla\n" +String.format(Locale.getDefault(),"%.2f\u00B0",qiblaAngle);
            } else {
                objPosition = Math.toDegrees(calculator.moon.azimuth);
                obj="Moon azimuth\n"+decToDegMinSec(Math.toDegrees(calculator.moon.azimuth)) +"\n" +
                        "Moon elevation\n"+decToDegMinSec(Math.toDegrees(calculator.moon.elevation)) +"\n" +
                        "Qibla\n" +String.format(Locale.getDefault(),"%.2f\u00B0",qiblaAngle);
            }

            // Device-clock time in 24-hour form, for display only; the calculation uses the UTC
            // calendar above.
            String localtime = new SimpleDateFormat("HH:mm:ss", new Locale("ID")).format(new Date());
            String loc= "Longitude\n"+decToDegMinSec(usrLoc.getLongitude())+"\n" +
                    "Latitude\n"+decToDegMinSec(usrLoc.getLatitude())+"\n" +
                    "Local time\n"+localtime +"";
            tvLocValue.setText(loc);
            tvObjValue.setText(obj);

        } catch (Exception e) {
            // A failure here leaves objPosition and both text panels as they were, though
            // qiblaAngle has already been updated.
            e.printStackTrace();
        }

    }
    /**
     * Both views turn relative to the body's azimuth. With the sun at 120° the dial turns 240°,
     * and a qibla of 295° turns the arrow 175°.
     */
    private void goCalc() {
        rotate((float) (360.0-objPosition),1000 ,imgViewCompass);
        rotate((float) (qiblaAngle-objPosition),2000,imgQiblaArrow);
        btnCalculate.setText("Reset");
        isCalculate=true;
    }
    /**
     * Animating from 0 to 0 snaps both views back upright, because rotate always starts at 0 and
     * fillAfter had kept the old angle. The values are then recomputed for the next press.
     */
    private void goReset() {
        rotate(0,1000 ,imgViewCompass);
        rotate(0,2000,imgQiblaArrow);
        btnCalculate.setText("Go!");
        isCalculate=false;
        prepareObject();

    }
    /**
     * Turns the view about its centre from 0 to degree. Because fillAfter is set, the view holds
     * the final angle until another animation replaces it.
     */
    private void rotate(float degree,long duration,ImageView imageView) {
        RotateAnimation rotateAnim = new RotateAnimation(0.0f, degree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setDuration(duration);
        rotateAnim.setFillAfter(true);
        imageView.startAnimation(rotateAnim);
    }

    /**
     * Only fine location, which LocationTracker needs, is requested, when either permission is
     * missing; request code 101 must match onRequestPermissionsResult.
     */
    public void requestRequiredPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }else{
            prepareObject();
        }
    }
    /**
     * Splits an angle into degrees, minutes and seconds. For example, 21.4225 gives 21, then
     * 0.4225 × 60 = 25.35 gives 25 minutes, and 0.35 × 60 = 21 gives "21° 25' 21.00\"".
     */
    @SuppressLint("DefaultLocale")
    private String decToDegMinSec(double decimalDegrees) {
        double value = Math.abs(decimalDegrees);
        int degree = (int) value;
        double minutes = (value - degree) * 60.0d;
        int minute = (int) minutes;
        double seconds = (minutes - minute) * 60.0d;
        DecimalFormat df = new DecimalFormat("#0.00");

        // The parts come from the absolute value, so the sign is added once in front: -0.5 gives
        // "-0° 30' 0.00\"".
        return (decimalDegrees < 0 ? "-" : "") +
                String.valueOf(degree) +
                "\u00B0" + " " + String.valueOf(minute) + "\'" + " " +
                String.valueOf(df.format(seconds)) +
                "\"";
    }
    /**
     * Toggles between the computed and the reset state. Each press in either direction counts
     * toward the interstitial.
     */
    private View.OnClickListener calculate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (!isCalculate){
                goCalc();
                prepareInterstitialAd();
            }else {
                goReset();
                prepareInterstitialAd();
            }
        }
    };
    private View.OnClickListener goSun = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The flag is set before prepareObject so that objPosition and the panel refer to the
            // sun. goReset then clears the rotations and recomputes.
            isPrepareSun = true;
            imgObjArrow.setImageDrawable(getResources().getDrawable(R.drawable.sunarrow));
            btnSun.setBackground(getResources().getDrawable(R.drawable.bg_button_active));
            btnMoon.setBackground(getResources().getDrawable(R.drawable.bg_button_pasive));
            prepareObject();
            goReset();
        }
    };
    private View.OnClickListener goMoon = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Mirrors the sun handler: the flag is set first so that the following calls compute
            // the moon.
            isPrepareSun = false;
            imgObjArrow.setImageDrawable(getResources().getDrawable(R.drawable.moonarrow));
            btnMoon.setBackground(getResources().getDrawable(R.drawable.bg_button_active));
            btnSun.setBackground(getResources().getDrawable(R.drawable.bg_button_pasive));
            prepareObject();
            goReset();

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request 101 and its first entry, fine location, are read. prepareObject runs either
        // way and returns early without a location if the permission was refused.
        if (requestCode == 101 && grantResults.length > 0) {
            boolean accepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            prepareObject();
            if (accepted){
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Presses 1 and 2 only count. Press 3 shows the ad and resets the counter, so the log then
     * prints 0.
     */
    private void prepareInterstitialAd(){

        goCount++;
        if (goCount >= 3){
            mInterstitialAd.show();
            goCount = 0;
        }
        Log.d("MainActivity",goCount + " go count");

    }
    private void initInterstitialAd() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_app_interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.ad_test_device))
                .build();


        mInterstitialAd.loadAd(adRequest);
        // On close a new ad object is built and loaded, so a fresh request is in place for the
        // next third press.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                initInterstitialAd();
            }
        });

    }

}
