/*
 * Holds one app-wide interstitial and one pending action. The action runs after the interstitial
 * closes, or at once when ads are off or no ad is loaded. The interstitial starts loading again
 * after every close so the next request may show one. Each new request replaces the pending
 * action, and runPending clears it before running it, so each action runs at most once.
 */
package com.pelratra.studio.videotogif.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Decides whether ads show. BillingManager turns them off for premium users. An action meant to
 * run after an interstitial runs when it closes, or at once when none is loaded.
 */
public class AdManager {

    /**
     * Created lazily by getInstance with the application context, so it keeps no activity alive.
     */
    public static AdManager instance;

    /** False for premium users; the banner's container is then hidden. */
    public boolean isSupportAds = true;

    private final InterstitialAd interstitial;

    /**
     * At most one action waits; a new request overwrites an earlier one that has not run yet.
     */
    private AdCallback pending;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    private AdManager(Context context) {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // On close the waiting action runs first, and then the next ad starts loading.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                runPending();
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
        // The first load starts at construction so an ad may be ready by the first
        // showInterstitial.
        interstitial.loadAd(new AdRequest.Builder().build());
    }

    public void setShowAds(boolean show) {
        isSupportAds = show;
    }

    /**
     * Loads the banner; callers load it only while ads are on, and hide its container otherwise.
     */
    public void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** As showInterstitial; null clears the pending action. */
    public void setCallback(AdCallback callback) {
        if (callback == null) pending = null;
        else showInterstitial(callback);
    }

    /**
     * Shows the interstitial if ads are on and one is loaded, and runs the action when it closes;
     * otherwise the action runs now.
     */
    public void showInterstitial(AdCallback callback) {
        pending = callback;
        // When no ad is loaded, e.g. one is still loading, the caller is not blocked: the action
        // runs synchronously inside this call.
        if (isSupportAds && interstitial.isLoaded()) {
            interstitial.show();
        } else {
            runPending();
        }
    }

    private void runPending() {
        // Cleared before running, so an action that itself calls showInterstitial does not cause
        // this action to run again.
        AdCallback action = pending;
        pending = null;
        if (action != null) {
            action.onAction();
        }
    }

    public interface AdCallback {
        void onAction();
    }
}
