/*
 * Stand-in for Google Mobile Ads' SDK entry point. There is no ad network here; initializing
 * only notes the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "ads stand-in, no ads load (app id " + appId + ")");
    }
}
