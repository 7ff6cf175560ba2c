/*
 * Plays frames on the main thread with a Handler loop. play() shows the current frame and
 * schedules tick, which advances one frame and reschedules itself by that frame's delay until
 * pause() removes it. frames.current, stored in the GifFrames object, is the shared position, so
 * the shown frame and the reported number agree. requestPause and requestPlay wrap pause and play
 * so that playback resumes only if it was on.
 */
package com.pelratra.studio.videotogif.gif;

import android.os.Handler;
import android.os.Looper;

import com.pelratra.studio.videotogif.GifActivity;
import com.pelratra.studio.videotogif.opengl.GLImageView;

/**
 * Plays the frames at their delays into the frame view and reports each shown frame through
 * EditCallback.onFrameChanged, numbered from 1. Playback starts by itself once the loader has two
 * frames.
 */
public class PlaybackController {
    // Shortest delay played: the speed bar's floor (950 of 1000), so a 0 ms GIF does not spin
    private static final int MIN_DELAY = 50;
    private final GLImageView view;
    private final GifActivity.EditCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifFrames frames;
    private boolean playing;
    // Set by requestPause when it stopped playback, so requestPlay starts it again
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once playing is false.
            if (!playing) return;
            // Wraps to the first frame: with 3 frames, current 2 goes to 0.
            show((frames.current + 1) % frames.size());
            // The delay of the frame just shown decides how long it stays.
            handler.postDelayed(this, Math.max(frames.getDelay(frames.current), MIN_DELAY));
        }
    };

    public PlaybackController(GLImageView view, GifActivity.EditCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    public void setFrames(GifFrames frames) {
        this.frames = frames;
    }

    private void show(int index) {
        // An index past the last frame is ignored.
        if (index >= frames.size()) return;
        frames.current = index;
        view.setImage(frames.getDisplayBitmap(index));
        // Frame numbers given to the callback start at 1.
        callback.onFrameChanged(index + 1);
    }

    public void play() {
        // Already playing or no frames: nothing is scheduled, so tick is never queued twice.
        if (playing || frames.size() == 0) return;
        playing = true;
        show(frames.current);
        handler.postDelayed(tick, Math.max(frames.getDelay(frames.current), MIN_DELAY));
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void requestPlay() {
        if (paused) play();
        paused = false;
    }

    public void requestPause() {
        // Records whether playback was on; a pause while already stopped leaves paused false, so
        // the next requestPlay does not start it.
        paused = playing;
        pause();
    }

    /**
     * A frame or its effect changed: the current frame is shown again.
     */
    public void applyChange(int index) {
        show(frames.current);
    }

    /**
     * Called from the loader's thread when the second frame arrives.
     */
    public void onFramesReady() {
        // Posted to the main thread, where play() and the handler loop run.
        handler.post(new Runnable() {
            @Override
            public void run() {
                play();
            }
        });
    }

    /**
     * Shows the current frame when playback has not started (a single frame).
     */
    public void onLoadFinished() {
        if (!playing) show(frames.current);
    }

    /**
     * The frames' size changed (crop): the current frame is shown again.
     */
    public void refresh() {
        show(frames.current);
    }

    public void release() {
        pause();
        view.setImage(null);
    }
}
