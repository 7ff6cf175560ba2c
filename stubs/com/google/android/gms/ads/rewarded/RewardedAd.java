/*
 * Stand-in for Google Mobile Ads' rewarded ad. It reaches no ad network, so no ad ever loads.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    public RewardedAd(Context context, String adUnitId) {
    }

    /**
     * The callback is never called, unlike the SDK, which reports a load or a failure to it.
     */
    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
