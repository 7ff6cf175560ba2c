/*
 * Downloads a linked video through GifLinkTask into the video temp folder, under a new "link_"
 * name ending in .mp4.
 */
package com.pelratra.studio.videotogif.task;

import android.content.Context;

import com.pelratra.studio.videotogif.util.AppUtils;

import java.io.File;

/**
 * Downloads a video from a link into the app's video temp folder, off the main thread. The
 * callback gets the file path, or null when the download failed.
 */
public class GifVideoTask extends GifLinkTask {

    public GifVideoTask(Context context, String url, TaskCallback callback) {
        // The name carries a millisecond timestamp, so the target normally does not exist yet, and
        // each task downloads afresh rather than reusing a file.
        super(url, new File(AppUtils.getVideoFolder(), "link_" + AppUtils.getTimestampName() + ".mp4").getPath(),
                callback);
    }
}
