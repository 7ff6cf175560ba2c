/*
 * Stand-in for Glide's DiskCacheStrategy: SOURCE, keep the source.
 */
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    /**
     * Only SOURCE exists here; Glide 3 also has ALL, NONE and RESULT.
     */
    SOURCE
}
