/*
 * Shows one GifItem as a detail page. bind() must run before the view is created: it decodes a
 * local file into a paused GifDrawable, or, for an item with only a URL, creates a Handler. A
 * local GIF starts 200 ms after the view is set up; an online one shows a Glide thumbnail and a
 * play button whose tap posts 403, which spins the button and downloads on a background thread
 * that sets item.path and posts 402, after which the file is decoded and played. A short tap on
 * the image pauses playback and brings the play button back.
 */
package com.pelratra.studio.videotogif.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelratra.studio.videotogif.R;
import com.pelratra.studio.videotogif.data.model.GifItem;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifDetailFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private Context context;

    private GifItem item;
    /**
     * Decoded local GIF; null for an item not yet downloaded, after a failed decode, and after the
     * view is destroyed.
     */
    private GifDrawable gifDrawable;
    private GifImageView gifView;
    private View playButton;
    private float touchStartX;
    private float touchStartY;
    /**
     * Set when decoding a local file fails; the page then shows a warning icon and no play button.
     */
    private boolean loadFailed = false;
    private Thread downloadThread;
    private Handler handler;

    private Animation rotateAnimation;
    private Animation zoomOutAnimation;
    private Animation zoomInAnimation;

    private void loadGif() {
        try {
            // stop() right after decoding keeps the GIF still until the view or a button tap
            // starts it.
            gifDrawable = new GifDrawable(item.path);
            gifDrawable.stop();
        } catch (IOException e) {
            e.printStackTrace();
            loadFailed = true;
        }
    }

    private void createHandler() {
        // The Handler is tied to the looper of the thread that calls bind(), so the download
        // thread's 402 message runs there and can touch the views.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 402: // download finished
                        // The view may be gone by the time the download ends; the file then stays
                        // on disk and only item.path records it.
                        if (gifView != null) {
                            hideButton();
                            loadGif();
                            if (gifDrawable != null) {
                                gifView.setImageDrawable(gifDrawable);
                                gifDrawable.start();
                            }
                        }
                        break;
                    case 403: // start download
                        playButton.findViewById(R.id.bound_button_gif).startAnimation(rotateAnimation);
                        startDownload();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    private void loadAnimations() {
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.clockwise);

        zoomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomout);
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Playback begins only once the button has zoomed away.
            public void onAnimationEnd(Animation animation) {
                playButton.setVisibility(View.GONE);
                if (gifDrawable != null) {
                    gifDrawable.start();
                }
            }
        });

        zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoomin);
    }

    private void showButton() {
        // Stops the download spin on the inner button before the zoom.
        playButton.findViewById(R.id.bound_button_gif).clearAnimation();
        playButton.startAnimation(zoomInAnimation);
        playButton.setVisibility(View.VISIBLE);
    }

    private void hideButton() {
        playButton.findViewById(R.id.bound_button_gif).clearAnimation();
        playButton.startAnimation(zoomOutAnimation);
    }

    private void startDownload() {
        // Only one download runs at a time. An earlier one is interrupted, and the new one joins
        // it on its own thread, so this thread never waits for a pending read.
        DownloadTask task = new DownloadTask();
        task.previous = downloadThread;
        stopDownload();
        downloadThread = new Thread(task);
        downloadThread.start();
    }

    /**
     * interrupt() only sets a flag: the read loop notices it between reads, and a task still
     * waiting in join() ends with an exception that is logged.
     */
    private void stopDownload() {
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
        }
    }

    public void pause() {
        // Only a playing GIF is paused, so the play button comes back only when something was
        // actually stopped.
        if (gifDrawable != null && gifDrawable.isPlaying()) {
            gifDrawable.pause();
            showButton();
        }
    }

    public void bind(Context context, GifItem gif) {
        this.item = gif;
        this.context = context;
        this.loadFailed = false;
        if (gif.path != null) // file exists
            loadGif();
        else if (gif.url != null) {
            createHandler();
        }
        loadAnimations();
    }

    public void onClick(View view) {
        // Taps count only while the button is VISIBLE; with no drawable, the download request goes
        // through the handler.
        if (view.getVisibility() == View.VISIBLE) {
            if (gifDrawable != null) {
                gifDrawable.start();
                hideButton();
            } else {
                Message msg = handler.obtainMessage();
                msg.what = 403;
                msg.sendToTarget();
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a bound item no view is built.
        if (item == null)
            return null;
        View view = inflater.inflate(R.layout.main_detail_gif_item, container, false);

        gifView = (GifImageView) view.findViewById(R.id.main_gif_preview);
        gifView.setOnTouchListener(this);
        playButton = view.findViewById(R.id.button_play_gif);
        playButton.setOnClickListener(this);

        if (!loadFailed) {
            if (gifDrawable != null) { // file exists
                gifView.setImageDrawable(gifDrawable);
                // The delayed start checks that onDestroyView has not recycled the drawable and
                // that it still has a callback, meaning it is still attached to a view.
                gifView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gifDrawable != null && !gifDrawable.isRecycled()
                                && gifDrawable.getCallback() != null) {
                            gifDrawable.start();
                        }
                    }
                }, 200);
                playButton.setVisibility(View.GONE);
            } else { // network mode
                // The thumbnail's source is cached on disk but not in memory; the play button
                // stays until the tap that starts the download.
                Glide.with(context).load(item.thumbnailUrl).asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .skipMemoryCache(true)
                        .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .placeholder(R.drawable.image_placeholder).into(gifView);
                playButton.setVisibility(View.VISIBLE);
            }
        } else {
            gifView.setBackgroundResource(R.drawable.image_placeholder);
            gifView.setImageResource(R.drawable.ic_warning);
            gifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running download, then frees whichever image was shown; gifDrawable is nulled so
        // the delayed start and pause() skip the recycled drawable.
        stopDownload();
        if (gifDrawable != null) {
            gifDrawable.recycle();
        } else if (gifView != null) {
            Glide.clear(gifView);
        }
        AppUtils.recycleImageView(gifView);
        gifDrawable = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        pause();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Movement under 50 px on both axes counts as a tap: down at (100,200) and up at
                // (130,240) moves 30 and 40, so playback pauses. Every event is consumed.
                if (Math.abs(event.getX() - touchStartX) < 50.0f
                        && Math.abs(event.getY() - touchStartY) < 50.0f) {
                    pause();
                }
        }
        return true;
    }

    class DownloadTask implements Runnable {

        // The download this one replaces; it leaves its read loop before this one writes the file.
        Thread previous;

        @Override
        public void run() {
            try {
                if (previous != null) previous.join();
                URL url = new URL(item.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                InputStream input = new BufferedInputStream(url.openStream());
                // The target file name is derived from originalPath.
                File file = new File(AppUtils.getGifPath(item.originalPath));
                OutputStream output = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int count = 0;
                // At end of stream the file is closed, item.path is set on the shared GifItem and
                // 402 is posted; an interrupt seen after a read instead closes and deletes the
                // partial file, so at most one more 1024-byte chunk is read after an interrupt.
                while (true) {
                    count = input.read(buffer);
                    if (count == -1) {
                        output.flush();
                        output.close();
                        input.close();
                        item.path = file.getAbsolutePath();
                        Message msg = handler.obtainMessage();
                        msg.what = 402;
                        msg.sendToTarget();
                        break;
                    }
                    if (Thread.interrupted()) {
                        output.flush();
                        output.close();
                        input.close();
                        file.delete();
                        break;
                    }
                    output.write(buffer, 0, count);
                }
            } catch (Exception e) {
                Logger.logError("Error: ", e.getMessage());
            }
        }
    }
}
