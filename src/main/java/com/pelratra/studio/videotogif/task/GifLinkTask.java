/*
 * Downloads a link's bytes into a target file on the AsyncTask worker thread and passes the
 * resulting path, or null, to a TaskCallback on the main thread. The public constructors name the
 * target with AppUtils.getGifPath, so a given address always maps to the same file. When that file
 * already exists, doInBackground returns it without connecting. The package-private constructor
 * accepts any target, and GifVideoTask uses it for its timestamped video files.
 */
package com.pelratra.studio.videotogif.task;

import android.content.Context;
import android.os.AsyncTask;

import com.pelratra.studio.videotogif.data.model.GifItem;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a GIF from a link, or an online item's GIF, into the app's GIF temp folder, off the
 * main thread. The callback gets the file path, or null when the download failed.
 */
public class GifLinkTask extends AsyncTask<Void, Void, String> {

    /**
     * The address that is fetched; with the item constructor this is not the address the file name
     * is derived from.
     */
    private final String url;
    /**
     * Path of the destination file, fixed at construction, so running the task again for the same
     * target reuses the finished file.
     */
    private final String target;
    private final TaskCallback callback;

    public GifLinkTask(Context context, String url, TaskCallback callback) {
        // The file is named after the link's hash, so the same link given twice resolves to the
        // same cached file.
        this(url, AppUtils.getGifPath(url), callback);
    }

    /** An online item goes to the file its detail page also downloads to. */
    public GifLinkTask(Context context, GifItem item, TaskCallback callback) {
        this(item.url, AppUtils.getGifPath(item.originalPath), callback);
    }

    /**
     * Package-private so that subclasses in this package can choose their own destination.
     */
    GifLinkTask(String url, String target, TaskCallback callback) {
        this.url = url;
        this.target = target;
        this.callback = callback;
    }

    /** An existing file is handed back without downloading again. */
    @Override
    protected String doInBackground(Void... params) {
        File file = new File(target);
        // Only the file's existence is checked, not its contents or size.
        return file.exists() ? target : download(url, file);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread, so the callback may update views directly.
        callback.onResult(result);
    }

    /**
     * Writes the body of a successful (200) answer to the file. On any failure the partial file
     * is removed and null returned.
     */
    private static String download(String link, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            // A connect taking longer than 15 s or a stalled read over 30 s throws, and the catch
            // below removes the file and returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, e.g. 404, returns null before the file is created, so
            // there is nothing to delete; the outer finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The result of mkdirs is ignored; if the folder cannot be made, the FileOutputStream
            // constructor throws into the catch.
            file.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1 at the end of the body.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                // Closing in finally releases both streams even when a read or write throws; the
                // outer catch then deletes the partial file.
                output.close();
                input.close();
            }
            return file.getPath();
        } catch (Exception e) {
            Logger.debug("GifLinkTask", "download failed: " + link + " " + e);
            // Deleting matters because doInBackground treats any existing file at the target as a
            // finished download.
            file.delete();
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            if (connection != null) connection.disconnect();
        }
    }
}
