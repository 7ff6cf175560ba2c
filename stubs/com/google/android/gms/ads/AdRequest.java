/*
 * Stand-in for Google Mobile Ads' ad request. It reaches no ad network, so no ad ever loads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
