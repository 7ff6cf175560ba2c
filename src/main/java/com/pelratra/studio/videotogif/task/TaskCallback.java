/*
 * The single method through which the download tasks report a file path, or null on failure.
 */
package com.pelratra.studio.videotogif.task;

/**
 * Receives the result of a download task on the main thread: the file path, or null on failure.
 */
public interface TaskCallback {
    void onResult(String result);
}
