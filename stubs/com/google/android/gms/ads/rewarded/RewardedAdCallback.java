/*
 * Stand-in for Google Mobile Ads' rewarded ad show callback. It reaches no ad network, so no ad
 * ever loads.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);
}
