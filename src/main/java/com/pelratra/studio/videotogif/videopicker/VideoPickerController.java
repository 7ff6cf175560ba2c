/*
 * Connects the picker screen's video view, preview strip, time labels and crop box. loadVideo
 * reads the metadata, sets the range to the whole video and starts playing. While playing, a
 * main-thread Runnable checks the position every 100 ms and seeks back to the start once it
 * reaches the end, so the range loops. The setters clamp the range and restart playback.
 * stopPlayback and restartPlayback bracket the editor's use of the video, and resume restores the
 * picture when the screen returns.
 */
package com.pelratra.studio.videotogif.videopicker;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.VideoPicker;
import com.pelratra.studio.videotogif.view.DialogHelper;
import com.pelratra.studio.videotogif.view.MyVideoView;
import com.pelratra.studio.videotogif.view.crop.CropVideoView;

/**
 * Drives the video picker: loads the video, plays the chosen start..end range in a loop, keeps the
 * range inside the duration and shows it. Times are whole seconds. A tap on the crop box toggles
 * playback.
 */
public class VideoPickerController {
    /** How often (ms) playback is checked against the end of the range. */
    private static final int TICK = 100;

    private final VideoPicker activity;
    private final MyVideoView videoView;
    private final PreviewFrame previewFrame;
    private final TextView startText, endText;
    private final CropVideoView cropView;
    /**
     * Bound to the main looper so tick runs on the UI thread, where the video view may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    /**
     * Whole seconds, multiplied by 1000 whenever they are passed to the player in milliseconds.
     */
    private int start, end, duration;
    /**
     * Whether playback should run; it outlives a hidden screen so resume can decide whether to
     * start again.
     */
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // E.g. start 2 and end 5 seek back to 2000 ms once the position reaches 5000 ms; up to
            // one tick of playback past the end may show.
            if (videoView.getCurrentPosition() >= end * 1000) {
                videoView.seekTo(start * 1000);
            }
            // Reschedules itself; only removeCallbacks in setPlaying or stopPlayback ends the
            // loop.
            handler.postDelayed(this, TICK);
        }
    };

    public VideoPickerController(VideoPicker activity, MyVideoView videoView, PreviewFrame previewFrame,
                                 CropVideoView cropView) {
        this.activity = activity;
        this.videoView = videoView;
        this.previewFrame = previewFrame;
        this.cropView = cropView;
        startText = (TextView) activity.findViewById(R.id.tv_start_time);
        endText = (TextView) activity.findViewById(R.id.tv_end_time);
        cropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaying(!playing);
            }
        });
        // A range that ends with the video loops from the completion.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At completion the position is at or past end, so setPlaying seeks back to the
                // start of the range.
                if (playing) {
                    setPlaying(true);
                }
            }
        });
    }

    /**
     * Reads the duration and size of the video and starts playing it whole. A video the decoder
     * cannot read shows the toast and closes the picker.
     */
    public void loadVideo(String path) {
        this.path = path;
        int width, height;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Milliseconds truncated to whole seconds, e.g. 12900 ms gives 12 s.
            duration = (int) (Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
            // A missing value makes the parse throw NumberFormatException, which the
            // RuntimeException catch below handles.
            width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Frames come out upright, so a turned video has its sides swapped.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int w = width;
                width = height;
                height = w;
            }
        } catch (RuntimeException e) {
            Toast.makeText(activity, R.string.not_support_this_video, Toast.LENGTH_LONG).show();
            // The return skips all setup, so the fields and views are left as they were.
            activity.finish();
            return;
        } finally {
            try {
                // Guarded separately, so a failure in release does not replace the outcome of the
                // try.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // The initial range is the whole video.
        start = 0;
        end = duration;
        cropView.setVideoSize(width, height);
        previewFrame.setVideo(path, duration, width, height);
        videoView.setVideoPath(path);
        showRange();
        setPlaying(true);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Any queued tick is removed first, so calling this twice never runs two loops.
        handler.removeCallbacks(tick);
        if (playing) {
            int position = videoView.getCurrentPosition();
            // A position outside the range jumps to the start; a position inside it resumes where
            // playback paused.
            if (position < start * 1000 || position >= end * 1000) {
                videoView.seekTo(start * 1000);
            }
            videoView.start();
            handler.postDelayed(tick, TICK);
        } else {
            videoView.pause();
        }
    }

    public int getStartTime() {
        return start;
    }

    public int getEndTime() {
        return end;
    }

    public int getDuration() {
        return duration;
    }

    /** The start stays between 0 and the end; playback restarts there. */
    public void setStartTime(int second) {
        // E.g. with end 10, second 12 gives 10 and -3 gives 0; start may equal end.
        start = Math.max(0, Math.min(end, second));
        playRange();
    }

    /** The end stays between the start and the duration; playback restarts at the start. */
    public void setEndTime(int second) {
        // E.g. with start 4 and duration 20, second 2 gives 4 and 25 gives 20.
        end = Math.max(start, Math.min(duration, second));
        playRange();
    }

    private void playRange() {
        showRange();
        // Always seeks to the start, even when the current position lies inside the range.
        videoView.seekTo(start * 1000);
        setPlaying(true);
    }

    private void showRange() {
        startText.setText(activity.getString(R.string.video_start_time, DialogHelper.formatTime(start)));
        endText.setText(activity.getString(R.string.video_end_time, DialogHelper.formatTime(end)));
        previewFrame.setRange(start, end);
    }

    /** Frees the player, so the editor can decode the video. */
    public void stopPlayback() {
        // Cleared so that resume does not start playback on its own while the editor holds the
        // video.
        playing = false;
        handler.removeCallbacks(tick);
        videoView.stopPlayback();
    }

    /** Opens the video again after the editor and plays the range. */
    public void restartPlayback() {
        // The path is set again because stopPlayback gave up the player's source.
        videoView.setVideoPath(path);
        playRange();
    }

    /**
     * Back on screen: the player lost its picture while hidden, so the range start is shown
     * again, and playback goes on only if it was not paused meanwhile.
     */
    public void resume() {
        // Seeks even while paused, so the start frame is visible.
        videoView.seekTo(start * 1000);
        if (playing) {
            setPlaying(true);
        }
    }

    public void release() {
        stopPlayback();
    }
}
