/*
 * Stand-in for Google Mobile Ads' banner view: an empty view in the layout. No ad network is
 * reached, so no ad ever loads into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Would request an ad; no network is reached. */
    public void loadAd(AdRequest request) {
    }

    /** Would pause the ad's refresh; nothing is loaded. */
    public void pause() {
    }

    /** Would resume the ad's refresh; nothing is loaded. */
    public void resume() {
    }

    /** Would free the ad's resources; nothing is loaded. */
    public void destroy() {
    }
}
