package com.pelratra.studio.videotogif.util;

import android.app.Activity;

/**
 * Rewarded ads that unlock sticker pages. The ads stand-in never loads an ad, so no reward is
 * available and a request ends incomplete.
 */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;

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
        if (instance == null) instance = new AnalyticsHelper();
        return instance;
    }

    public boolean isRewardAvailable() {
        return false;
    }

    /**
     * Shows the rewarded ad if one is loaded; with none the callback gets false at once.
     */
    public void requestReward(RewardCallback callback) {
        callback.onResult(isRewardAvailable());
    }
}
