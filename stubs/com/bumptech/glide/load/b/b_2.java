/*
 * Stand-in for Glide's DiskCacheStrategy (obfuscated name "b_2"): SOURCE keeps the downloaded
 * source in the app's cache folder.
 */
package com.bumptech.glide.load.b;

public enum b_2 {
    SOURCE
}
