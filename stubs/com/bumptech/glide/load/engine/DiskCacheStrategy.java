/*
 * Stand-in for Glide's DiskCacheStrategy (obfuscated name "b_2"): SOURCE, keep the source.
 */
package com.bumptech.glide.load.b;

public enum b_2 {
    SOURCE
}
