/*
 * Stand-in for Google Mobile Ads' rewarded ad load callback. It reaches no ad network, so no ad
 * ever loads.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Has no onRewardedAdLoaded or onRewardedAdFailedToLoad, unlike the SDK's class.
 */
public abstract class RewardedAdLoadCallback {
}
