/*
 * Runs the gif editor screen: it turns the starting intent into a frame-loading job, plays the
 * frames with a GL effect, lets labels, stickers, crops and extra frames be added, and encodes the
 * result into a gif file. onCreate builds the shared callback, views and controllers. handleIntent
 * then queues a load on the GifProcessor, and setupProcessor attaches the listener that feeds
 * decoded bitmaps into GifFrames and starts the job. One EditCallback instance is the hub through
 * which frames, playback, the overlay view and the effect panel notify each other. Saving goes
 * through a size dialog into SaveTask, which composites each frame on a background thread and then
 * finishes, shares or resumes playback.
 */
package com.pelratra.studio.videotogif;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.pelratra.studio.videotogif.effect.EffectRegistry;
import com.pelratra.studio.videotogif.effect.GifEffectFilter;
import com.pelratra.studio.videotogif.encoder.GifEncoder;
import com.pelratra.studio.videotogif.gif.AdjustmentController;
import com.pelratra.studio.videotogif.gif.GifFrame;
import com.pelratra.studio.videotogif.gif.GifFrames;
import com.pelratra.studio.videotogif.gif.GifProcessor;
import com.pelratra.studio.videotogif.gif.PlaybackController;
import com.pelratra.studio.videotogif.imagemanager.ImagesManager;
import com.pelratra.studio.videotogif.imagepicker.model.ImageItem;
import com.pelratra.studio.videotogif.opengl.EffectShader;
import com.pelratra.studio.videotogif.opengl.GLImageView;
import com.pelratra.studio.videotogif.panel.EffectPanel;
import com.pelratra.studio.videotogif.shareupload.ShareManager;
import com.pelratra.studio.videotogif.util.AdManager;
import com.pelratra.studio.videotogif.util.AnalyticsHelper;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.ImagePickerLauncher;
import com.pelratra.studio.videotogif.util.Logger;
import com.pelratra.studio.videotogif.util.PathResolver;
import com.pelratra.studio.videotogif.view.DialogHelper;
import com.pelratra.studio.videotogif.view.DonutProgress;
import com.pelratra.studio.videotogif.view.WatermarkContentView;
import com.pelratra.studio.videotogif.view.dialog.ActionMenu;
import com.pelratra.studio.videotogif.view.dialog.SaveProgressDialog;
import com.pelratra.studio.videotogif.watermark.LabelController;
import com.pelratra.studio.videotogif.overlay.Overlay;
import com.pelratra.studio.videotogif.overlay.OverlayView;
import com.pelratra.studio.videotogif.watermark.StickerPanel;
import com.pelratra.studio.videotogif.overlay.LabelOverlay;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Editor screen
 * 1. Play gif with effects
 * 2. Adjust frames
 * 3. add label, sticker into gif
 * 4. save or share with size and quality parameters
 */
public class GifActivity extends AppCompatActivity implements EffectPanel.EffectListener {
    /**
     * Tag passed to Logger for the intent dump and the save timing.
     */
    private static final String TAG = "editor.log";
    // Constants
    private final int modeFinish = 2;
    /**
     * Save modes passed to SaveTask; onPostExecute finishes the screen for modeFinish, hands the
     * file to ShareManager for modeShare and resumes playback for any other value.
     */
    private final int modeShare = 3;
    // Path of the source file
    private String path;
    // View
    private GLImageView gifView;
    // Manage all loaded stuff
    private GifFrames frames;
    // Control playing
    private PlaybackController playback;
    // Sticker Manager
    private StickerPanel stickerPanel;
    // Label Controller
    private LabelController labelController;
    // Loads source frames
    private GifProcessor processor;
    // Controller for adjustment
    private AdjustmentController adjustment;
    // Listener for controllers
    private EditCallback editCallback;
    // Loaded content view
    private WatermarkContentView watermarkView;
    // Text, Sticker functions
    private OverlayView watermark;
    // Output file path
    private String outputPath;
    /**
     * Shown while a processor job runs; setLoadingVisible swaps it with the play button, so the
     * two are never visible together.
     */
    private View loadingLayout;
    private DonutProgress progressView;
    /**
     * Back-confirmation dialog, kept as a field so its own callback can dismiss it and onPause can
     * close it while it is showing.
     */
    private Dialog dialog;
    private AdView adView;
    private EffectPanel effectPanel;
    private ActionMenu menuDialog;
    /**
     * Share action picked in the menu dialog; it is stored before the save starts and read in
     * onPostExecute to choose the share target.
     */
    private int saveTarget;
    private ShareManager shareManager;
    private SaveProgressDialog progressDialog;
    private ImagesManager imagesManager;
    //Play/Pause button
    private ImageView playButton;
    /**
     * Load mode set in handleIntent and read by the frame listener to choose how each decoded
     * bitmap is added; 252 is set for multi-image shares, 251 for single shares and edits, and
     * otherwise it comes from the "mode" extra.
     */
    private int mode;
    /**
     * Set after the first successful save, so the file is added to the gallery at most once per
     * screen; later saves rewrite the same outputPath.
     */
    private boolean saved = false;

    /**
     * Updates the selected label or creates a new one
     */
    private LabelOverlay applyLabel(String text, int color, int alpha, int fontId) {
        // A selected label is edited in place; otherwise a new label overlay is created with the
        // same text, color, alpha and font. Either way the affected overlay is returned.
        if (watermark.isLabelSelected()) {
            return watermark.updateLabel(text, color, alpha, fontId);
        } else {
            return watermark.addLabel(text, color, alpha, fontId);
        }
    }

    /**
     * Controls visibility of buttons when loading gif
     */
    private void setLoadingVisible(boolean show) {
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        playButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Updates loading progress
     */
    private void updateProgress(final int value) {
        // Posting runs the update on the view's UI thread, so processor and frame callbacks can
        // report progress from any thread.
        progressView.post(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(value);
            }
        });
    }

    /**
     * Shows or hides the label editor
     */
    private void setLabelMode(boolean visible) {
        // Playback is paused before the panel opens; visibility is only changed when it differs
        // from the requested state, so repeated hide calls from hideControls and showControls
        // change nothing.
        if (visible) pause();
        if (labelController.isVisible() != visible) {
            labelController.setVisible(visible);
        }
    }

    /**
     * Asks for the output size, then saves
     */
    private void saveGif(int saveMode) {
        // Playback stays paused while the size dialog is open; the chosen width, height and
        // quality go straight into a new SaveTask, whose constructor treats non-positive sizes as
        // the original frame size.
        pause();
        DialogHelper.showSaveDialog(this, frames.getWidth(), frames.getHeight(), new DialogHelper.DialogItemCallback() {
            @Override
            public void onSelected(int width, int height, int quality) {
                // saveMode is captured by this inner callback, so it must stay effectively final
                // in this method.
                new SaveTask(saveMode, width, height, quality).execute();
            }
        });
    }


    /**
     * Handles the intent that started this screen, from this app or from other apps
     */
    private void handleIntent(Intent intent) {
        // Three entry paths: a multi-image share, a single share or edit, and this app's own
        // launch with extras. Each sets mode and queues a load on the processor, which
        // setupProcessor starts later in onCreate.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            mode = 252;
            ArrayList<ImageItem> list = new ArrayList<>();
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null) {
                for (Uri uri : imageUris) {
                    // Every shared Uri is resolved to a file path and wrapped as an ImageItem with
                    // a fixed id and an empty name.
                    list.add(new ImageItem(1L, "", PathResolver.getPath(this, uri), false));
                }
                if (list.size() == 0) {
                    showDecodeError();
                }
                processor.loadImages(mode, list);
            } else {
                showDecodeError();
            }
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) {
            mode = 251;
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                // path is only set from the stream extra; if it stays null, the decode error is
                // shown.
                path = PathResolver.getPath(this, uri);
            }
            if (path != null) {
                processor.loadGif(mode, path);
            } else {
                showDecodeError();
            }
        } else {
            path = intent.getStringExtra("path");
            // -1 is the default when the "mode" extra is absent.
            mode = intent.getIntExtra("mode", -1);
            if (mode == -1) showDecodeError();
            if (mode == 250) {
                int start = intent.getIntExtra("start", -1);
                int end = intent.getIntExtra("end", -1);
                // Crop edges arrive as floats and are truncated, e.g. 12.7 becomes 12; absent
                // edges default to -1.
                int top = (int) intent.getFloatExtra("top", -1);
                int left = (int) intent.getFloatExtra("left", -1);
                int right = (int) intent.getFloatExtra("right", -1);
                int bottom = (int) intent.getFloatExtra("bottom", -1);
                // Rect takes left, top, right, bottom, so the values are passed in a different
                // order from the one they were read in.
                Rect cropRect = new Rect(left, top, right, bottom);
                Logger.log(TAG, "path " + path + ", " + start + ", " + end + ", " + mode + ", " + cropRect);
                // Mode 250 loads the video segment between the start and end extras, cropped to
                // cropRect.
                processor.loadVideo(mode, start, end, cropRect, path);
            } else if (mode == 251 || mode == 255) {
                processor.loadGif(mode, path);
            } else {
                // Every remaining mode expects an "images" list of ImageItem extras.
                ArrayList<ImageItem> list = intent.getParcelableArrayListExtra("images");
                if (list == null) {
                    showDecodeError();
                }
                processor.loadImages(mode, list);
            }
        }
        // The output path is fixed once per screen here, so every later save writes to the same
        // file.
        prepareOutputPath();
    }

    /**
     * Shows or hides the image sticker panel
     */
    private void setStickerImageMode(boolean visible) {
        if (visible) pause();
        if (stickerPanel.isImageStickerVisible() != visible) {
            stickerPanel.setImageStickerVisible(visible);
        }
    }

    /**
     * Shows or hides the gif sticker panel
     */
    private void setStickerGifMode(boolean visible) {
        if (visible) pause();
        if (stickerPanel.isGifStickerVisible() != visible) {
            stickerPanel.setGifStickerVisible(visible);
        }
    }

    /**
     * Shows or hides the images manager
     */
    private void setManagerVisible(boolean visible) {
        if (visible) pause();
        if (imagesManager.isVisible() != visible) {
            imagesManager.setVisible(visible);
        }
    }

    /**
     * Binds views
     */
    private void initViews() {
        // The callback must exist before initControllers runs, because OverlayView receives
        // editCallback when it is constructed.
        createEditCallback();
        gifView = (GLImageView) findViewById(R.id.gif_imageview);
        loadingLayout = findViewById(R.id.loading_progress_layout);
        progressView = (DonutProgress) findViewById(R.id.loading_progress);
        playButton = (ImageView) findViewById(R.id.btn_play_gif);
        menuDialog = new ActionMenu(this);
        shareManager = new ShareManager(this);
        progressDialog = new SaveProgressDialog(this);
        initControllers();
    }

    /**
     * Establish Listener for controllers
     */
    private void initControllers() {
        stickerPanel = new StickerPanel(this, getSupportFragmentManager());
        // Picks from the sticker panel become static or animated stickers on the overlay view.
        stickerPanel.setListener(new StickerPanel.StickerListener() {
            @Override
            public void onStickerSelected(String code) {
                watermark.addSticker(code);
            }

            @Override
            public void onAnimatedStickerSelected(String code) {
                watermark.addAnimatedSticker(code);
            }
        });
        watermarkView = (WatermarkContentView) findViewById(R.id.mask_content_view);
        // The overlay view draws onto the WatermarkContentView from the layout and reports its
        // changes through the shared callback.
        watermark = new OverlayView(this, watermarkView, editCallback);
        // The label editor only reports the finished text and style; applyLabel decides whether
        // that edits the selected label or adds a new one.
        labelController = new LabelController(this, new LabelController.LabelListener() {
            @Override
            public void onLabelCreated(String text, int color, int alpha, int fontId) {
                applyLabel(text, color, alpha, fontId);
            }
        });
    }


    /**
     * Callback triggers from sticker, label,.. controllers
     */
    private void createEditCallback() {
        // Implemented once and shared by GifFrames, PlaybackController, OverlayView and
        // EffectPanel. Most handlers check for null because some of those objects are created
        // after this callback in onCreate.
        editCallback = new EditCallback() {
            @Override
            public void onPlayRequested() {
                if (playback != null)
                    playback.requestPlay();
            }

            @Override
            public void onFrameChanged(int current) {
                // The index received is lowered by one before it reaches the effect panel and the
                // overlay view, e.g. 5 becomes 4.
                if (effectPanel != null)
                    effectPanel.setCurrentFrame(current - 1);
                if (watermark != null)
                    watermark.setCurrentFrame(current - 1);
            }

            @Override
            public void onPauseRequested() {
                if (playback != null)
                    playback.requestPause();
            }

            @Override
            public void onSeek(int index) {
                // Seeking writes the index straight into GifFrames, which drives the displayed
                // frame.
                frames.setCurrentIndex(index);
            }

            @Override
            public void onStickerChanged(int index) {
                if (watermark != null)
                    watermark.updateSticker(index);
                if (effectPanel != null)
                    effectPanel.refreshItem(index);
            }

            @Override
            public void onTextChanged(int index) {
                if (watermark != null)
                    watermark.updateText(index);
            }

            @Override
            public void onEffectChanged(int index) {
                // An effect change updates playback for that index and refreshes the matching item
                // in the effect panel, while a frame selection only updates playback.
                if (playback != null) {
                    playback.applyChange(index);
                }
                if (effectPanel != null)
                    effectPanel.refreshItem(index);
            }

            @Override
            public void onFrameSelected(int index) {
                if (playback != null) {
                    playback.applyChange(index);
                }
            }
        };
    }

    /**
     * Shows a decode error and closes the screen
     */
    private void showDecodeError() {
        // The caller screen receives RESULT_CANCELED before this screen closes.
        Toast.makeText(this, getString(R.string.decode_fail), Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Loads the source frames
     */
    private void setupProcessor() {
        // This listener handles only the initial load; onActivityResult replaces it with its own
        // listeners for later loads.
        processor.setProgressListener(new GifProcessor.ProgressListener() {

            @Override
            public void onStart() {
                // The initial load reports progress on a 0 to 100 scale.
                progressView.setLoading(true);
                progressView.setMax(100);
                setLoadingVisible(true);
            }

            @Override
            public void onInfo(int index, int total) {
                // Forwards the decoder's frame index and total to GifFrames.
                frames.setFrameInfo(index, total);
            }

            @Override
            public void onFrame(Bitmap bm, int delay, int progress) {
                // Empty or zero-sized bitmaps are not stored, but their progress value is still
                // shown.
                if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0) {
                    // In mode 255 the first bitmap sets the frame size before it is added.
                    if (frames.size() == 0 && mode == 255) {
                        frames.setSize(bm.getWidth(), bm.getHeight());
                    }
                    // Mode 252 frames go through addImageFrame, mode 255 through
                    // addSingleImageFrame, and every other mode through addFrame.
                    if (mode == 252) {
                        frames.addImageFrame(bm, delay);
                    } else if (mode == 255) {
                        frames.addSingleImageFrame(bm, delay);
                    } else {
                        frames.addFrame(bm, delay);
                    }
                    // Playback is told that frames are ready once the second frame arrives, so it
                    // can start before the load completes; a progress of -1 leaves the indicator
                    // unchanged.
                    if (frames.size() == 2) {
                        playback.onFramesReady();
                    }
                    if (progress != -1) updateProgress(progress);
                } else {
                    updateProgress(progress);
                }
            }

            @Override
            public void onFinish(Boolean done) {
                // A failed load, or one that yields no frames, closes the screen with the decode
                // error.
                if (done && frames.size() > 0) {
                    imagesManager.setFrames(frames);
                    setLoadingVisible(false);
                    playback.onLoadFinished();
                    watermark.setContentSize(frames.getWidth(), frames.getHeight());
                    // The effect panel speed is 1000 minus the first frame's delay, capped at 950:
                    // a 100 ms delay gives 900, while a 20 ms delay gives 980, which is capped to
                    // 950.
                    int speed = 1000 - frames.getDelay(0);
                    effectPanel.setSpeed(speed <= 950 ? speed : 950);
                } else {
                    showDecodeError();
                }
            }
        });

        processor.start();
    }

    /**
     * Creates unique path on external storage
     */
    private void prepareOutputPath() {
        // File.mkdir creates only the last directory level, so the parent of saveFolder must
        // already exist; the file name joins a fixed prefix with a timestamp name from AppUtils.
        File saveDir = new File(AppUtils.saveFolder);
        if (!saveDir.exists()) {
            saveDir.mkdir();
        }
        outputPath = AppUtils.saveFolder + File.separator + "videotogif_" + AppUtils.getTimestampName() + ".gif";
    }

    private void togglePlay() {
        // The playing state comes from the controller, not from the button icon.
        if (playback.isPlaying())
            pause();
        else
            play();
    }

    private void play() {
        // Overlay animation and frame playback start together here and stop together in pause; the
        // button icon shows the action that the next tap performs.
        watermark.startPlaying();
        playback.play();
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_pause));

    }

    private void pause() {
        watermark.stopPlaying();
        playback.pause();
        playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_play));
    }

    /**
     * Toggles the play button and closes the label and sticker panels
     */
    private void toggleControls() {
        // The play button's visibility serves as the state flag, and either branch also closes the
        // label and sticker panels.
        if (playButton.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    private void hideControls() {
        playButton.setVisibility(View.GONE);
        setLabelMode(false);
        setStickerImageMode(false);
        setStickerGifMode(false);
    }

    private void showControls() {
        playButton.setVisibility(View.VISIBLE);
        setLabelMode(false);
        setStickerImageMode(false);
        setStickerGifMode(false);
    }

    @Override
    public ArrayList<Overlay> getStickerItems(int kind) {
        // Kind 4 returns the image stickers, 5 the gif stickers and 6 the labels; any other kind,
        // or a missing overlay view, returns null.
        switch (kind) {
            case 4:
                if (watermark != null) {
                    return watermark.getImageStickers();
                }
                break;
            case 5:
                if (watermark != null) {
                    return watermark.getGifStickers();
                }
                break;
            case 6:
                if (watermark != null) {
                    return watermark.getLabels();
                }
                break;
        }
        return null;
    }

    @Override
    public int getFrameCount() {
        // Returns one less than the number of frames, e.g. 10 frames give 9, and returns 0 before
        // any frames exist.
        return frames != null ? (frames.size() - 1) : 0;
    }

    @Override
    public int getCurrentIndex() {
        return frames != null ? frames.getCurrentIndex() : 0;
    }

    @Override
    public int getDelay() {
        // Falls back to 50 when no frame is loaded; otherwise the first frame's delay is reported.
        return frames != null && frames.size() > 0 ? frames.getDelay(0) : 50;
    }

    @Override
    public int getRotation() {
        return watermark != null ? watermark.getRotation() : 0;
    }

    @Override
    public int getEffectId() {
        return gifView != null ? gifView.getEffect() : 0;
    }

    /**
     * Copies the overlay's text, color, alpha and font into the editor before showing it; the
     * overlay itself changes only when the editor calls back into applyLabel.
     */
    public void openLabelEditor(LabelOverlay overlay) {
        labelController.setLabel(overlay.text, overlay.textColor, overlay.labelAlpha, overlay.fontIndex);
        labelController.setVisible(true);
    }

    public void doAddMoreImage(View v) {
        // The number of frames left under AppUtils.maxFrame caps the image picker, e.g. a limit of
        // 100 with 95 frames allows 5 picks. The gif picker gets no count, and both results return
        // to onActivityResult as 1103 and 1106.
        int spaceLeft = AppUtils.maxFrame - frames.size();
        if (spaceLeft <= 0) {
            Toast.makeText(this, String.format(getString(R.string.limit_exceeded), AppUtils.maxFrame), Toast.LENGTH_LONG).show();
        } else {
            switch (v.getId()) {
                case R.id.add_image_manager:
                    ImagePickerLauncher.pickImages(this, spaceLeft, 1103);
                    break;
                case R.id.add_gif_manager:
                    ImagePickerLauncher.pickGif(this, 1106);
                    break;
            }
        }
    }

    public void applyLocale() {
        // Called in onCreate before setContentView, so the layout inflates with strings for the
        // lowercased AppUtils.language.
        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(AppUtils.language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    public void showShareDialog() {
        // The chosen action is stored before saving starts, because sharing only happens after
        // SaveTask finishes.
        menuDialog.showMenu(new DialogHelper.DialogCallback() {
            @Override
            public void onDialogClick(int action) {
                saveTarget = action;
                saveGif(modeShare);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ShareManager sees every result first. Request 1108 only triggers an interstitial, and
        // share results are handled without reading data.
        shareManager.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 1108) {
            AdManager.getInstance(this).showInterstitial(null);
            return;
        }

        if (requestCode == ShareManager.REQUEST_CODE) {
            shareManager.handleShareResult(resultCode);
            return;
        }

        // Cancelled picks stop here, so data is only read for successful results.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Every picker request returns its selection under the "images" extra.
        ArrayList<ImageItem> listPath = data.getParcelableArrayListExtra("images");
        switch (requestCode) {
            // Request : multiple images
            case 1103:
                // The load is queued first, then this listener replaces the one from
                // setupProcessor before start, so the new frames skip the initial-load handling.
                final ArrayList<GifFrame> loaded = new ArrayList<>();
                processor.loadMoreImages(254, listPath, frames.getWidth(), frames.getHeight());
                processor.setProgressListener(new GifProcessor.ProgressListener() {
                    @Override
                    public void onStart() {
                        progressView.setLoading(true);
                        setLoadingVisible(true);
                        imagesManager.setLoading(true);
                    }

                    @Override
                    public void onInfo(int index, int total) {
                    }

                    @Override
                    public void onFrame(Bitmap bm, int delay, int progress) {
                        if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0) {
                            // Each added image reuses the first frame's delay; the new frames are
                            // collected and handed to the images manager in one batch in onFinish.
                            GifFrame newFrame = frames.addImageFrame(bm, frames.getDelay(0));
                            loaded.add(newFrame);
                            if (progress != -1) updateProgress(progress);
                        }
                    }

                    @Override
                    public void onFinish(Boolean done) {
                        // The collected frames are added whether or not done is true.
                        for (GifFrame frame : loaded) {
                            imagesManager.addItem(frame.image);
                        }
                        imagesManager.notifyDataChanged();
                        imagesManager.setLoading(false);
                        setLoadingVisible(false);
                    }
                });
                processor.start();

                break;
            // Request : image sticker
            case 1104:
                // The picked image is decoded into a single bitmap that becomes an image overlay;
                // this path reports through the bitmap listener rather than the progress listener.
                processor.loadSticker(listPath);
                progressView.setLoading(true);
                setLoadingVisible(true);
                processor.setBitmapListener(new GifProcessor.BitmapListener() {
                    @Override
                    public void onLoaded(Bitmap bm) {
                        watermark.addImage(bm);
                        imagesManager.setLoading(false);
                        setLoadingVisible(false);
                    }
                });
                processor.start();
                break;
            // Request : gif sticker
            case 1105:
                if (listPath.size() > 0) {
                    // Only the first picked gif is used, and it is added as an animated overlay
                    // straight from its path.
                    watermark.addGifFromPath(listPath.get(0).path);
                }
                break;
            // Request : gif for the images manager
            case 1106:
                if (listPath.size() > 0) {
                    final ArrayList<GifFrame> imageList = new ArrayList<>();
                    // The picked gif is decoded with mode 251, and its frames are appended as
                    // image frames at the first frame's delay, the same way as in the
                    // multiple-images case.
                    processor.loadMoreGif(251, listPath.get(0).path);
                    processor.setProgressListener(new GifProcessor.ProgressListener() {
                        @Override
                        public void onStart() {
                            progressView.setLoading(true);
                            setLoadingVisible(true);
                            imagesManager.setLoading(true);
                        }

                        @Override
                        public void onInfo(int index, int total) {
                        }

                        @Override
                        public void onFrame(Bitmap bm, int delay, int progress) {
                            if (bm != null && bm.getWidth() > 0 && bm.getHeight() > 0) {
                                GifFrame newFrame = frames.addImageFrame(bm, frames.getDelay(0));
                                imageList.add(newFrame);
                                if (progress != -1) updateProgress(progress);
                            }
                        }

                        @Override
                        public void onFinish(Boolean done) {
                            for (GifFrame frame : imageList) {
                                imagesManager.addItem(frame.image);
                            }
                            imagesManager.notifyDataChanged();
                            imagesManager.setLoading(false);
                            setLoadingVisible(false);
                        }
                    });
                    processor.start();
                }
                break;
        }
    }

    /**
     * Closes open panels, or asks whether to save before leaving
     */
    @Override
    public void onBackPressed() {
        // Back is ignored while a processor job is running.
        if (processor != null && processor.isRunning()) return;
        // Open panels close one at a time in this priority order; the save prompt appears only
        // when none is open.
        if (adjustment.isVisible()) {
            adjustment.hide();
        } else if (labelController.isVisible()) {
            setLabelMode(false);
        } else if (stickerPanel.isImageStickerVisible()) {
            setStickerImageMode(false);
        } else if (stickerPanel.isGifStickerVisible()) {
            setStickerGifMode(false);
        } else if (imagesManager.isVisible()) {
            setManagerVisible(false);
        } else {
            dialog = DialogHelper.showConfirmDialog(this, null, getString(R.string.save_change_before_back),
                    getString(R.string.cancel), getString(R.string.back), getString(R.string.save), true, new DialogHelper.DialogCallback() {
                        @Override
                        public void onDialogClick(int action) {
                            dialog.dismiss();
                            // Action 3 saves and then finishes the screen through modeFinish,
                            // action 2 leaves without saving, and any other action only closes the
                            // dialog.
                            if (action == 3) {
                                saveGif(modeFinish);
                            } else if (action == 2) {
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * onClick function for each interactive components
     */
    public void onClickGifActivity(View v) {
        // Every click is ignored while a processor job is running.
        if (processor != null && processor.isRunning()) return;
        switch (v.getId()) {
            // Navigate
            case R.id.action_bar_return:
                onBackPressed();
                break;

            // Save or finish
            case R.id.btn_save:
                saveGif(modeFinish);
                break;

            // Share: save -> show option -> share
            case R.id.btn_share:
                showShareDialog();
                break;

            // Help
            case R.id.btn_help:
                pause();
                break;

            // Controls / Play / Pause
            case R.id.gif_imageview:
                toggleControls();
                break;
            case R.id.btn_play_gif:
                togglePlay();
                break;

            // Apply adjustment
            case R.id.adjustment_btn_apply:
                // The crop is applied to the frames first; then the overlay content is resized to
                // the new frame size and playback redraws.
                AdManager.getInstance(this).showInterstitial(null);
                frames.applyAdjustment(adjustment.getCropLeft(), adjustment.getCropTop(), adjustment.getCropRight(), adjustment.getCropBottom());
                watermark.resizeContent(frames.getWidth(), frames.getHeight());
                playback.refresh();
                adjustment.setVisible(false);
                break;

            // Sub-buttons for add image / GIF
            case R.id.sub_btn_add_image:
                // Sticker pickers only open while the overlay view still accepts another sticker;
                // the result comes back as request 1104 or 1105.
                if (watermark != null && watermark.canAddSticker()) {
                    ImagePickerLauncher.pickImages(this, 1, 1104);
                }
                break;
            case R.id.sub_btn_add_gif:
                if (watermark != null && watermark.canAddSticker()) {
                    ImagePickerLauncher.pickGif(this, 1105);
                }
                break;

            // Add text
            case R.id.btn_add_label:
                AdManager.getInstance(this).showInterstitial(null);
                // The label editor is cleared before it opens, so it starts blank.
                labelController.reset();
                // Drops the label last edited, so Done adds a new one
                watermark.onClick(v);
                setLabelMode(true);
                setStickerImageMode(false);
                break;

            // Images manager
            case R.id.btn_manager_images:
                AdManager.getInstance(this).showInterstitial(null);
                setManagerVisible(true);
                break;

            // Adjustment frames
            case R.id.btn_adjustment:
                AdManager.getInstance(this).showInterstitial(null);
                // Adjustment opens with playback paused and the frames' current adjustment loaded
                // into it.
                pause();
                adjustment.setVisible(true);
                adjustment.setAdjustment(frames.getAdjustment());
                break;

            // Add sticker panel
            case R.id.sub_btn_add_image_sticker:
                AdManager.getInstance(this).showInterstitial(null);
                setStickerImageMode(true);
                break;
            case R.id.sub_btn_add_gif_sticker:
                AdManager.getInstance(this).showInterstitial(null);
                setStickerGifMode(true);
                break;

            // Manager controller
            case R.id.btn_hide_manager:
                AdManager.getInstance(this).showInterstitial(null);
                setManagerVisible(false);
                break;
            case R.id.add_image_manager:
            case R.id.add_gif_manager:
                doAddMoreImage(v);
                break;

            // Forward the click to the active panel
            default:
                // Unhandled ids go to the first open panel, in the order label editor, image
                // stickers, gif stickers, adjustment. Failing that, an effect id sets the GL
                // effect, and anything else goes to the overlay view.
                if (labelController != null && labelController.isVisible()) {
                    labelController.onClick(v);
                } else if (stickerPanel != null && stickerPanel.isImageStickerVisible()) {
                    stickerPanel.onImageStickerClick(v);
                } else if (stickerPanel != null && stickerPanel.isGifStickerVisible()) {
                    stickerPanel.onGifStickerClick(v);
                } else if (adjustment != null && adjustment.isVisible()) {
                    adjustment.onClick(v);
                } else if (EffectRegistry.isEffect(v.getId())) {
                    gifView.setEffect(v.getId());
                } else if (watermark != null) {
                    watermark.onClick(v);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag hides the status bar for the editor.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        applyLocale();
        setContentView(R.layout.activity_gif_editor);
        initViews();
        // The banner is loaded only when ads are supported; otherwise its container is removed
        // from the layout.
        if (AdManager.getInstance(this).isSupportAds) {
            adView = (AdView) findViewById(R.id.bannerAdView);
            AdManager.getInstance(this).loadBanner(adView);
        } else {
            findViewById(R.id.layout_addView).setVisibility(View.GONE);
        }
        AnalyticsHelper.init(this);
        // frames and playback need the callback created in initViews, and processor must exist
        // before handleIntent queues a load. setupProcessor then attaches its listener and starts
        // the job.
        frames = new GifFrames(editCallback);
        playback = new PlaybackController(gifView, editCallback);
        playback.setFrames(frames);
        processor = new GifProcessor(this);
        adjustment = new AdjustmentController(this);
        imagesManager = new ImagesManager(this);
        effectPanel = new EffectPanel(this, getSupportFragmentManager(), editCallback, frames);
        handleIntent(getIntent());
        setupProcessor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsHelper.release();
        // Clears Glide's memory cache and closes the save dialog, so no window stays attached to
        // the finished screen, then releases overlays, the images manager, playback and frames.
        Glide.get(this).clearMemory();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (adView != null) adView.destroy();
        watermark.release();
        imagesManager.release();
        playback.release();
        frames.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (effectPanel != null) effectPanel.onPause();
        // Open dialogs are dismissed so they do not outlive the paused window, and running
        // playback is paused with the icon reset to play.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        if (menuDialog != null && menuDialog.isShowing()) menuDialog.dismiss();
        if (playback.isPlaying()) {
            playback.pause();
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_play));
        }
        if (adView != null) adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (effectPanel != null) effectPanel.onResume();
        // Only an INVISIBLE play button is restored; the GONE state set by hideControls and
        // loading stays.
        if (playButton.getVisibility() == View.INVISIBLE) {
            playButton.setVisibility(View.VISIBLE);
        }
        if (adView != null) adView.resume();
    }

    /**
     * Callbacks from the editing controllers
     */
    public interface EditCallback {
        /**
         * onFrameChanged receives an index that the implementation lowers by one; onSeek receives
         * an index that is written straight into GifFrames.
         */
        void onFrameChanged(int index);

        void onStickerChanged(int index);

        void onTextChanged(int index);

        void onEffectChanged(int index);

        void onFrameSelected(int index);

        void onPlayRequested();

        void onPauseRequested();

        void onSeek(int progress);
    }

    /**
     * Encodes the frames into the output gif
     */
    class SaveTask extends AsyncTask<Void, Integer, Boolean> {
        // Effect id meaning that no effect is applied
        private static final int NO_EFFECT = GLImageView.NO_EFFECT;
        /**
         * Created in onPreExecute on the UI thread and acquired in doInBackground, which AsyncTask
         * always runs after onPreExecute.
         */
        PowerManager.WakeLock wakeLock;
        private int saveMode;
        /**
         * True when the dialog returned a positive size, in which case each encoded frame is
         * rescaled to width by height.
         */
        private boolean scaled = false;
        private int width, height;
        private int quality;
        /**
         * Captured when the task is built, so effect changes made during the save do not alter the
         * output.
         */
        private int effectId = NO_EFFECT;
        private long startTime;
        private EffectShader effect;
        private GifEffectFilter filter;

        /**
         * Example: frames of 480x360 with a dialog result of 240x180 give scaled true, while a 0
         * or negative size falls back to 480x360 with scaled false.
         */
        public SaveTask(int mode, int width, int height, int quality) {
            this.saveMode = mode;
            this.quality = quality;
            if (width > 0 && height > 0) {
                this.width = width;
                this.height = height;
                scaled = true;
            } else {
                this.width = frames.getWidth();
                this.height = frames.getHeight();
                scaled = false;
            }
            effectId = gifView.getEffect();
        }

        private void prepareEffect() {
            // The shader and filter are built only when an effect is set; the filter renders at
            // the source frame size, and scaling happens afterwards.
            if (effectId != NO_EFFECT) {
                effect = new EffectShader(effectId);
                filter = new GifEffectFilter(frames.getWidth(), frames.getHeight());
                filter.setShader(effect);
            }
        }

        private void releaseEffect() {
            if (filter != null) filter.release();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Keeps the screen bright for the whole encode, which runs off the UI thread.
            wakeLock.acquire();
            GifEncoder encoder = new GifEncoder();
            Bitmap contentBitmap = null;
            Bitmap bm = null;
            boolean success = false;
            // Animated overlays need a new content bitmap for each frame; otherwise the bitmap
            // captured before the loop is reused for every frame.
            boolean needRefreshBitmap = watermark.hasAnimatedItems();
            // The overlay view is rewound to its start and prepared, so its bitmap lines up with
            // frame 0.
            watermark.startPlaying();
            watermark.seekTo(0);
            watermark.prepareForSave();
            contentBitmap = watermark.getContentBitmap();
            prepareEffect();
            try {
                // Output is opened at the target size with repeat 0 and the quality chosen in the
                // dialog.
                encoder.open(GifActivity.this, width, height, outputPath);
                encoder.setRepeat(0);
                encoder.setQuality(quality);
                // A null content bitmap means there is nothing to composite, so frames are encoded
                // directly.
                if (contentBitmap == null) {
                    for (int idx = 0; idx < frames.size(); idx++) {
                        // case save without add content
                        if (scaled || effectId != NO_EFFECT) {
                            Bitmap frameBitmap;
                            if (effectId != NO_EFFECT) {
                                effect.setImage(frames.getBitmap(idx), frames.getWidth(), frames.getHeight());
                                frameBitmap = filter.getBitmap();
                            } else {
                                frameBitmap = frames.getDisplayBitmap(idx);
                            }
                            if (scaled) {
                                // Passing false as the filter argument scales without bilinear
                                // filtering.
                                bm = Bitmap.createScaledBitmap(frameBitmap, width, height, false);
                                success = encoder.addFrame(bm, frames.getDelay(idx));
                            } else {
                                success = encoder.addFrame(frameBitmap, frames.getDelay(idx));
                            }
                        } else {
                            success = encoder.addFrame(frames.getBitmap(idx), frames.getDelay(idx));
                        }
                        publishProgress(idx);
                    }
                } else {
                    // Create bitmap with original size
                    Bitmap canvasBitmap = Bitmap.createBitmap(frames.getWidth(), frames.getHeight(), Bitmap.Config.ARGB_8888);
                    // One canvas at the source size is reused for all frames. Each pass paints
                    // black, then the frame, then the overlays, so transparent areas come out
                    // black.
                    Canvas canvas = new Canvas(canvasBitmap);
                    Bitmap frameBitmap = null;
                    for (int idx = 0; idx < frames.size(); idx++) {
                        if (effectId != NO_EFFECT) {
                            effect.setImage(frames.getBitmap(idx), frames.getWidth(), frames.getHeight());
                            frameBitmap = filter.getBitmap();
                        } else {
                            frameBitmap = frames.getDisplayBitmap(idx);
                        }
                        // Frames without a bitmap are skipped, so no frame or progress is emitted
                        // for them.
                        if (frameBitmap == null) continue;
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(frameBitmap, 0, 0, null);
                        canvas.drawBitmap(contentBitmap, 0, 0, null);
                        if (!scaled) {
                            success = encoder.addFrame(canvasBitmap, frames.getDelay(idx));
                        } else {
                            bm = Bitmap.createScaledBitmap(canvasBitmap, width, height, false);
                            success = encoder.addFrame(bm, frames.getDelay(idx));
                        }
                        publishProgress(idx);
                        // Advancing after encoding keeps overlay frame N paired with gif frame N.
                        if (needRefreshBitmap) {
                            watermark.nextFrame();
                            contentBitmap = watermark.getContentBitmap();
                        }
                    }
                    if (!contentBitmap.isRecycled()) contentBitmap.recycle();
                }
                if (bm != null && !bm.isRecycled()) bm.recycle();
                encoder.close();
            } catch (FileNotFoundException e) {
                // A FileNotFoundException from the encoder makes the save fail; the effect and the
                // wake lock are still released below.
                success = false;
                e.printStackTrace();
            }
            releaseEffect();
            if (wakeLock.isHeld()) wakeLock.release();
            // Gallery insertion happens once per screen; later saves overwrite the same
            // outputPath, which the gallery already lists.
            if (success && !saved) {
                AppUtils.addImageToGallery(GifActivity.this, getContentResolver(), outputPath, AppUtils.getFileName(outputPath), "Sample Apps");
                saved = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread; dismiss is guarded because the dialog's window may be
            // detached by the time the task ends.
            super.onPostExecute(success);
            // startTime is set in onPreExecute, so this logs the whole save duration in
            // milliseconds.
            Logger.log(TAG, "Time save = " + (System.currentTimeMillis() - startTime));
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (success) {
                Toast.makeText(GifActivity.this, getString(R.string.save_success) + " : " + AppUtils.getFileName(outputPath), Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                // The save mode decides the follow-up: finish the screen, share the file to
                // saveTarget, or resume playback.
                if (saveMode == modeFinish) {
                    finish();
                } else if (saveMode == modeShare) {
                    shareManager.share(saveTarget, outputPath);
                } else {
                    play();
                }
            } else {
                Toast.makeText(GifActivity.this, getString(R.string.decode_fail), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Values are frame indexes against a maximum of frames.size(), e.g. 20 frames end at
            // 19; the first update clears the loading state set in onPreExecute.
            progressDialog.updateProgress(values[0]);
            progressDialog.setLoading(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pauses playback, shows a non-cancelable progress dialog with one step per frame, and
            // creates the wake lock that doInBackground acquires.
            pause();
            startTime = System.currentTimeMillis();
            progressDialog.setMaxProgress(frames.size());
            progressDialog.setMessageText(getString(R.string.saving));
            progressDialog.setLoading(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GIF_LOCK");
        }
    }


}
