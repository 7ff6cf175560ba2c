/*
 * Keeps one rewarded ad loaded and shows it over the most recently registered activity, reporting
 * through RewardCallback whether the reward was earned. getInstance replaces the stored activity
 * on every call, and each close starts a new load because a shown ad is used up. release drops the
 * instance, so the next init builds a new one and loads again.
 */
package com.pelratra.studio.videotogif.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Rewarded ads that unlock sticker pages, from the ads library's rewarded ad.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;

    // The screen that asked last; a rewarded ad shows over it
    private Activity activity;
    /**
     * Replaced on every load; isRewardAvailable always reads the current one.
     */
    private RewardedAd rewardedAd;

    public interface RewardCallback {
        void onResult(boolean complete);
    }

    public static void init(Activity activity) {
        getInstance(activity);
    }

    public static void release() {
        instance = null;
    }

    public static AnalyticsHelper getInstance(Activity activity) {
        // Only the first caller's activity is used to build the helper and load the ad.
        if (instance == null) instance = new AnalyticsHelper(activity);
        // Later callers only replace the activity the ad is shown over.
        instance.activity = activity;
        return instance;
    }

    private AnalyticsHelper(Activity activity) {
        this.activity = activity;
        load();
    }

    /** A shown RewardedAd is used up; each load makes a new one. */
    private void load() {
        rewardedAd = new RewardedAd(activity, "ca-app-pub-0000000000000000/0000000000");
        // The load callback overrides nothing, so the load result is observed only through
        // isLoaded.
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
        });
    }

    public boolean isRewardAvailable() {
        return rewardedAd.isLoaded();
    }

    /**
     * Shows the rewarded ad if one is loaded and tells whether the reward was earned when it
     * closes; with none the callback gets false at once.
     */
    public void requestReward(final RewardCallback callback) {
        if (!isRewardAvailable()) {
            callback.onResult(false);
            return;
        }
        rewardedAd.show(activity, new RewardedAdCallback() {
            // Per-show flag; it stays false when the ad is closed before the reward is earned.
            private boolean earned;

            @Override
            public void onUserEarnedReward(RewardItem reward) {
                earned = true;
            }

            @Override
            public void onRewardedAdClosed() {
                // The next ad starts loading before the result is reported, so a request made
                // right after this one finds no ad loaded and gets false.
                load();
                callback.onResult(earned);
            }
        });
    }
}
