package com.pelratra.studio.videotogif.task;

import android.content.Context;
import android.os.AsyncTask;

import com.pelratra.studio.videotogif.util.AppUtils;

import java.io.File;

/**
 * Downloads a video from a link into the app's video temp folder, off the main thread. The
 * callback gets the file path, or null when the download failed.
 */
public class GifVideoTask extends AsyncTask<Void, Void, String> {

    private final String url;
    private final TaskCallback callback;

    public GifVideoTask(Context context, String url, TaskCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        File file = new File(AppUtils.getVideoFolder(), "link_" + AppUtils.getTimestampName() + ".mp4");
        return GifLinkTask.download(url, file);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result);
    }
}
