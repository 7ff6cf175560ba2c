/*
 * Plain mutable holder for one gallery entry with public fields. Which fields are set depends on
 * the kind of item, and the unset ones stay null.
 */
package com.pelratra.studio.videotogif.data.model;

/**
 * One GIF of the gallery. A saved GIF has its file in path (and sharePath); an online GIF has its
 * address in url, a small preview in thumbnailUrl, its original address in originalPath (which
 * names the local copy, AppUtils.getGifPath) and path set once that copy is downloaded.
 */
public class GifItem {
    public String path;
    public String originalPath;
    public String sourcePath;
    public String sharePath;
    public String url;
    public String thumbnailUrl;
}
