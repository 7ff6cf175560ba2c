package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' task failure callback.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
