/*
 * Shows a video chosen through a share or edit intent, or passed in a "video_url" extra, and lets
 * the user pick start and end times and a crop rectangle before handing them to GifActivity. The
 * controller is created once in loadVideo. Every lifecycle hook that uses it checks for null,
 * because it is never created when no path can be resolved and the activity finishes instead. When
 * GifActivity returns RESULT_OK, this activity passes RESULT_OK on to its own caller and closes.
 */
package com.pelratra.studio.videotogif;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelratra.studio.videotogif.help.HelpDialog;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.Logger;
import com.pelratra.studio.videotogif.util.PathResolver;
import com.pelratra.studio.videotogif.videopicker.PreviewFrame;
import com.pelratra.studio.videotogif.videopicker.VideoPickerController;
import com.pelratra.studio.videotogif.view.DialogHelper;
import com.pelratra.studio.videotogif.view.MyVideoView;
import com.pelratra.studio.videotogif.view.crop.CropVideoView;

import java.util.Locale;

public class VideoPicker extends AppCompatActivity {
    /**
     * The three view fields are looked up in onCreate and passed to the controller's constructor,
     * so they must be set before loadVideo runs.
     */
    PreviewFrame previewFrame;
    MyVideoView videoView;
    String videoPath;
    CropVideoView cropVideoView;
    private Dialog timeDialog;
    private VideoPickerController controller;

    /**
     * For ACTION_SEND or ACTION_EDIT the path comes from the EXTRA_STREAM Uri through
     * PathResolver, and it stays null if that Uri is absent. Any other action reads the
     * "video_url" string extra instead.
     */
    private void loadVideo(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_EDIT.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                videoPath = PathResolver.getPath(this, uri);
            }
        } else {
            videoPath = intent.getStringExtra("video_url");
        }

        Logger.log("phi.hd", "video_path " + videoPath);
        if (videoPath != null) {
            // A later call reuses the existing controller and only loads the new path into it.
            if (controller == null) {
                controller = new VideoPickerController(this, videoView, previewFrame, cropVideoView);
            }
            controller.loadVideo(videoPath);
        } else {
            // Without a path the activity finishes and controller stays null.
            Toast.makeText(this, getResources().getString(R.string.not_support_this_video),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void doApply(View view) {
        openEditor();
    }

    public void doCancel(View view) {
        Logger.log("phi.hd", "doCancel");
        finish();
    }

    public void doHelp(View view) {
        HelpDialog dialog = new HelpDialog();
        dialog.showHelp(getSupportFragmentManager(), "", 1);
        controller.setPlaying(false);
    }

    /**
     * Replaces the resource configuration's locale with the lower-cased AppUtils.language.
     * onCreate calls this before setContentView so the layout inflates with strings in that
     * locale.
     */
    public void updateLocale() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(AppUtils.language.toLowerCase());
        res.updateConfiguration(conf, dm);
    }

    /**
     * Times and crop are read before stopPlayback, while the controller still holds the current
     * selection. The crop goes out as four separate float extras, and the request code 1107 is
     * checked again in onActivityResult.
     */
    public void openEditor() {
        int start = controller.getStartTime();
        int end = controller.getEndTime();
        RectF cropRec = cropVideoView.getFinalCrop();
        controller.stopPlayback();
        Intent intent = new Intent(this, GifActivity.class);
        intent.putExtra("start", start);
        intent.putExtra("end", end);
        intent.putExtra("mode", 250);
        intent.putExtra("path", videoPath);
        intent.putExtra("left", cropRec.left);
        intent.putExtra("top", cropRec.top);
        intent.putExtra("right", cropRec.right);
        intent.putExtra("bottom", cropRec.bottom);
        startActivityForResult(intent, 1107);
        Logger.log("phi.hd", "goEditor " + cropVideoView.getFinalCrop());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled GifActivity or an unrelated request code,
        // restarts preview playback here instead of closing.
        if (requestCode == 1107 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else {
            controller.restartPlayback();
        }
    }

    /**
     * Both pickers pause playback first. The start picker gets 0 as its lower bound with the
     * current start and end, while the end picker gets the current start, end and full duration.
     * The returned dialog is kept so onPause can dismiss it.
     */
    public void onClickVideoPicker(View view) {
        switch (view.getId()) {
            case R.id.tv_start_time:
                controller.setPlaying(false);
                timeDialog = DialogHelper.showTimePicker(this, true, 0, controller.getStartTime(), controller.getEndTime(), new DialogHelper.DialogCallback() {
                    @Override
                    public void onDialogClick(int second) {
                        Logger.log("phi.hd", "tv_start_time " + second);
                        controller.setStartTime(second);
                    }
                });
                break;
            case R.id.tv_end_time:
                controller.setPlaying(false);
                timeDialog = DialogHelper.showTimePicker(this, false, controller.getStartTime(), controller.getEndTime(), controller.getDuration(), new DialogHelper.DialogCallback() {
                    @Override
                    public void onDialogClick(int second) {
                        Logger.log("phi.hd", "tv_end_time " + second);
                        controller.setEndTime(second);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        updateLocale();
        setContentView(R.layout.activity_video_editor);

        previewFrame = (PreviewFrame) findViewById(R.id.image_preview_frame);
        videoView = (MyVideoView) findViewById(R.id.videoView);
        cropVideoView = (CropVideoView) findViewById(R.id.crop_video_view);
        loadVideo(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the dialog here keeps it from staying open while the activity is paused.
        if (timeDialog != null && timeDialog.isShowing()) {
            timeDialog.dismiss();
        }
        if (controller != null) {
            controller.setPlaying(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controller != null) {
            controller.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The help for screen 1 appears automatically only until HelpDialog records that it was
        // shown. Playback is paused so the video does not run behind it.
        if (HelpDialog.wasShown(this, 1) == false) {
            HelpDialog dialog = new HelpDialog();
            dialog.showHelp(getSupportFragmentManager(), "", 1);
            // No controller exists when the video could not be opened
            if (controller != null) {
                controller.setPlaying(false);
            }
        }
    }
}
