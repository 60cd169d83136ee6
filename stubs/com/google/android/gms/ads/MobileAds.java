/* A plain stand-in for the ad service: there is nothing to initialise. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appId) {
    }
}
