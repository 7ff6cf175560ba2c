/*
 * Stand-in for Google Mobile Ads' reward item. It reaches no ad network, so no ad ever loads.
 */
package com.google.android.gms.ads.rewarded;

/**
 * Has no getAmount or getType, unlike the SDK's RewardItem.
 */
public interface RewardItem {
}
