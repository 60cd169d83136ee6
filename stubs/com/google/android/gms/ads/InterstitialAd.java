/*
 * A plain stand-in for the ad service's interstitial: no network and no ad. loadAd makes it ready;
 * show logs the ad unit and closes at once, as a user closing the ad would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public void show() {
        if (!loaded) {
            Log.d("InterstitialAd", "Interstitial " + adUnitId + " is not ready");
            return;
        }
        loaded = false;
        Log.d("InterstitialAd", "Showing interstitial " + adUnitId);
        if (adListener != null) {
            // onAdClosed is called synchronously inside show, while the real ad calls it only
            // after the user dismisses the shown ad.
            adListener.onAdClosed();
        }
    }
}
