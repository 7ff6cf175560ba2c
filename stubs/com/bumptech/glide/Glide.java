/*
 * Stand-in for Glide 3: loads a GIF file or an http(s) URL into an
 * ImageView off the main thread, placeholder first, keeping the sources in a memory cache.
 * Animated GIFs decode through the GifDrawable stand-in, thumbnails (the first frame) through
 * BitmapFactory.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

public class Glide {

    private static final Glide INSTANCE = new Glide();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2);
    private static final Map<ImageView, Request> PENDING = new WeakHashMap<ImageView, Request>();

    /** Source bytes by address, up to 8 MB. */
    private final LruCache<String, byte[]> memory = new LruCache<String, byte[]>(8 << 20) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    public static Glide get(Context context) {
        return INSTANCE;
    }

    public void clearMemory() {
        memory.evictAll();
    }

    /** Drops the view's pending load and its image (a GIF stops). */
    public static void clear(View view) {
        PENDING.remove(view);
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof GifDrawable) ((GifDrawable) drawable).stop();
            ((ImageView) view).setImageDrawable(null);
        }
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /** One load: model, options and target, built by the chained calls. */
    public static class Request implements Runnable {
        private final Context context;
        private String model;
        private boolean asGif, skipMemory;
        private int width = Integer.MIN_VALUE, height = Integer.MIN_VALUE, placeholder;
        private ImageView target;

        Request(Context context) {
            this.context = context.getApplicationContext();
        }

        public Request load(String model) {
            this.model = model;
            return this;
        }

        /** The animated GIF instead of its first frame. */
        public Request asGif() {
            asGif = true;
            return this;
        }

        /** SOURCE, the only strategy, is what the memory cache keeps. */
        public Request diskCacheStrategy(DiskCacheStrategy strategy) {
            // The strategy is ignored and nothing is written to disk, unlike Glide 3, which keeps
            // the source on disk for SOURCE.
            return this;
        }

        public Request skipMemoryCache(boolean skip) {
            skipMemory = skip;
            return this;
        }

        /** The first frame fits within this size (Integer.MIN_VALUE keeps its own). */
        public Request override(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Request placeholder(int drawableRes) {
            placeholder = drawableRes;
            return this;
        }

        /**
         * There is no main-thread check here, unlike Glide, which throws when into is called off
         * the main thread.
         */
        public void into(ImageView view) {
            target = view;
            if (placeholder != 0) view.setImageResource(placeholder);
            PENDING.put(view, this);
            LOADER.execute(this);
        }

        @Override
        public void run() {
            Drawable result = null;
            try {
                byte[] bytes = source();
                if (asGif) {
                    result = new GifDrawable(bytes);
                } else {
                    // A thumbnail needs the first frame only, which BitmapFactory decodes alone.
                    Bitmap frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    float scale = width > 0 ? Math.min(1f, Math.min((float) width / frame.getWidth(),
                            (float) height / frame.getHeight())) : 1f;
                    frame = Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * scale)),
                            Math.max(1, (int) (frame.getHeight() * scale)), true);
                    result = new BitmapDrawable(context.getResources(), frame);
                }
            } catch (Exception e) {
                // A failed load leaves the placeholder.
            }
            final Drawable drawable = result;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (drawable == null || PENDING.get(target) != Request.this) return;
                    PENDING.remove(target);
                    target.setImageDrawable(drawable);
                    if (drawable instanceof GifDrawable) ((GifDrawable) drawable).start();
                }
            });
        }

        private byte[] source() throws Exception {
            // The cache holds source bytes, not decoded images as Glide's memory cache does, so
            // every hit decodes again.
            byte[] bytes = skipMemory ? null : INSTANCE.memory.get(model);
            if (bytes != null) return bytes;
            // Only a model starting with "http" is fetched; any other string is opened as a plain
            // file path, unlike Glide, which also takes content, file and resource URIs.
            bytes = read(model.startsWith("http") ? new URL(model).openStream() : new FileInputStream(model));
            if (!skipMemory) INSTANCE.memory.put(model, bytes);
            return bytes;
        }

        private static byte[] read(InputStream input) throws Exception {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            input.close();
            return out.toByteArray();
        }
    }
}
