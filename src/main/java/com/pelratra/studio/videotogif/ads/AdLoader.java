package com.pelratra.studio.videotogif.ads;

import android.content.Context;

import com.pelratra.studio.videotogif.util.AdManager;

/**
 * Loads the native ads for the gallery and tells its listener when one is ready. No ad ever loads
 * here, so the listener is kept but never called.
 */
public class AdLoader {

    private static AdLoader instance;

    private AdManager.AdCallback listener;

    public static AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    /** Null removes the listener. */
    public void setListener(AdManager.AdCallback listener) {
        this.listener = listener;
    }
}
