package com.pelratra.studio.videotogif.util;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;

/**
 * Decides whether ads show. BillingManager turns them off for premium users. An action meant to
 * run after an interstitial runs at once, because no interstitial ever loads here.
 */
public class AdManager {

    public static AdManager instance;

    /** False for premium users; the banner's container is then hidden. */
    public boolean isSupportAds = true;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setShowAds(boolean show) {
        isSupportAds = show;
    }

    /**
     * Shows the banner; callers load it only while ads are on, and hide its container otherwise.
     */
    public void loadBanner(AdView adView) {
        adView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the action to run when the interstitial closes; null clears it. No interstitial is
     * loaded, so the action runs now.
     */
    public void setCallback(AdCallback callback) {
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * Shows an interstitial if one is loaded, then runs the action. None ever is.
     */
    public void showInterstitial(AdCallback callback) {
        setCallback(callback);
    }

    public interface AdCallback {
        void onAction();
    }
}
