/*
 * Keeps one process-wide AdLoader, created lazily on the first getInstance call, which holds the
 * callback for the gallery's native ads. Setting the callback to null detaches the previous
 * listener.
 */
package com.pelratra.studio.videotogif.ads;

import android.content.Context;

import com.pelratra.studio.videotogif.util.AdManager;

/**
 * Holds the listener of the gallery's native ads; MainActivity clears it.
 */
public class AdLoader {

    /**
     * Shared by every caller of getInstance for the life of the process.
     */
    private static AdLoader instance;

    public static AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    private AdManager.AdCallback listener;

    /** Null removes the listener. */
    public void setListener(AdManager.AdCallback listener) {
        this.listener = listener;
    }
}
