/*
 * Stand-in for Google Mobile Ads' ad listener. It reaches no ad network, so no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
