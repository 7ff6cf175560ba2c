/*
 * Hosts the GIF list and its detail view, and routes each way of starting a new GIF (camera,
 * gallery, image set, GIF link, video link, screen recording) to a picker, task or editor. The
 * screen is built only once storage permission is held. On older platforms that is at once;
 * otherwise checkStoragePermissions runs, and onRequestPermissionsResult or onResume finishes the
 * setup. initializeMainScreen sets up settings, billing, ads, locale and layout, then creates the
 * dialogs and controllers: the share manager goes into the detail controller, and the detail
 * controller into the list controller. Picker and editor results return through onActivityResult
 * by request code. A resolved video path goes to VideoPicker with request 1107, and an OK result
 * for 1107 refreshes the list.
 */
package com.pelratra.studio.videotogif;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelratra.studio.videotogif.alarms.AlarmScheduler;
import com.pelratra.studio.videotogif.billing.BillingManager;
import com.pelratra.studio.videotogif.task.GifLinkTask;
import com.pelratra.studio.videotogif.task.GifVideoTask;
import com.pelratra.studio.videotogif.task.TaskCallback;
import com.pelratra.studio.videotogif.detail.DetailController;
import com.pelratra.studio.videotogif.ads.AdLoader;
import com.pelratra.studio.videotogif.gallery.GifListController;
import com.pelratra.studio.videotogif.recorder.RecorderService;
import com.pelratra.studio.videotogif.recorder.ScreenRecorder;
import com.pelratra.studio.videotogif.shareupload.ShareManager;
import com.pelratra.studio.videotogif.util.AdManager;
import com.pelratra.studio.videotogif.util.AppUtils;
import com.pelratra.studio.videotogif.util.ImagePickerLauncher;
import com.pelratra.studio.videotogif.util.Logger;
import com.pelratra.studio.videotogif.util.PathResolver;
import com.pelratra.studio.videotogif.view.DialogHelper;
import com.pelratra.studio.videotogif.view.dialog.ActionMenu;
import com.pelratra.studio.videotogif.view.dialog.MainMenu;
import com.pelratra.studio.videotogif.view.dialog.NewGifDialog;
import com.rating.prompt.RatePrompt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Language code applied by the last applyLocale; onResume compares it with AppUtils.language
     * to detect a change. It stays null until initialization, so no restart check fires before
     * then.
     */
    private String localeCode;

    private GifListController gifController;

    /**
     * Dialog that sends the user to grant a permission by hand. It is kept so onResume can dismiss
     * it once storage access is present.
     */
    private Dialog permissionDialog = null;
    /**
     * Gates setup: initializeMainScreen runs only after this is true, and onResume does its ad and
     * locale work only while it is true.
     */
    private boolean permissionsGranted = false;
    private AdView adView;
    /**
     * Kept in fields so the delete callback can dismiss its own dialog and onPause or onDestroy
     * can close any that are still open.
     */
    private Dialog deleteConfirmDialog, exitDialog;
    private NewGifDialog newGifDialog;
    private ShareManager shareUploader;
    private DetailController detailController;
    private MainMenu mainMenu;
    private ActionMenu actionMenu;

    /**
     * A null path shows the decode-failure toast instead of opening VideoPicker. The picker's
     * result comes back as 1107, the same code the GIF editor uses.
     */
    private void openVideoPicker(String videoPath) {
        if (videoPath != null) {
            Intent intent = new Intent(this, VideoPicker.class);
            intent.putExtra("video_url", videoPath);
            startActivityForResult(intent, 1107);
        } else {
            Toast.makeText(this, getString(R.string.decode_fail), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * true selects the storage variant of the dialog and false the camera variant.
     */
    private void showPermissionDialog(boolean storage) {
        permissionDialog = AppUtils.createPermissionDialog(this, storage);
        permissionDialog.show();
    }

    /**
     * Runs with the launch intent at the end of initializeMainScreen and with every later intent
     * from onNewIntent. The notification flag wins over a recorder URL; an intent with neither, or
     * a null intent, does nothing.
     */
    private void handleLaunchIntent(Intent data) {
        if (data != null) {
            if (data.getBooleanExtra("notification", false)) {
                showNewGifOptions();
            } else {
                if (data.getStringExtra("screen_recorder_url") != null) {
                    openVideoPicker(data.getStringExtra("screen_recorder_url"));
                }
            }
        }
    }

    /**
     * Maps the dialog's button codes to sources: 256 camera, 250 gallery, 255 GIF link, 253 video
     * link, 252 image set (up to AppUtils.maxFrame, result 1102) and 257 screen recording. Unknown
     * codes are ignored.
     */
    private void showNewGifOptions() {
        newGifDialog.show(new DialogHelper.DialogCallback() {
            @Override
            public void onDialogClick(int button) {
                switch (button) {
                    case 256:
                        // Without camera permission the request goes through
                        // checkCameraPermission, and a grant under request 102 launches the camera
                        // from onRequestPermissionsResult.
                        if (AppUtils.hasCameraPermission(MainActivity.this)) {
                            ImagePickerLauncher.launchCamera(MainActivity.this);
                        } else {
                            checkCameraPermission();
                        }
                        break;
                    case 250:
                        ImagePickerLauncher.launchGallery(MainActivity.this);
                        break;
                    case 255:
                        createGifFromGifLink();
                        break;
                    case 253:
                        createGifFromVideoLink();
                        break;
                    case 252:
                        ImagePickerLauncher.pickImages(MainActivity.this, AppUtils.maxFrame, 1102);
                        break;
                    case 257:
                        // Recording needs the draw-over-apps permission; without it the user is
                        // sent to grant that permission, and recording does not start here.
                        if (AppUtils.canDrawOverlay(MainActivity.this)) {
                            ScreenRecorder.startRecording(MainActivity.this);
                        } else {
                            ImagePickerLauncher.requestOverlayPermission(MainActivity.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Passes false to the link dialog, where the video variant passes true. The task's result is
     * opened in the detail view with mode 255, the same code as the menu button.
     */
    private void createGifFromGifLink() {
        mainMenu.showLinkDialog(new DialogHelper.StringCallback() {
            @Override
            public void onResult(String input) {
                Logger.debug("gif.debug", "doCreateFromGifLink = " + input);
                GifLinkTask task = new GifLinkTask(MainActivity.this, input, new TaskCallback() {
                    @Override
                    public void onResult(String result) {
                        detailController.openGif(result, 255);
                    }
                });
                task.execute();
            }
        }, false);
    }

    /**
     * The task's result is treated as a local video path and handed to openVideoPicker, so a null
     * result ends in the decode-failure toast.
     */
    private void createGifFromVideoLink() {
        mainMenu.showLinkDialog(new DialogHelper.StringCallback() {
            @Override
            public void onResult(String input) {
                Logger.debug("doCreateFromVideoLink = " + input);
                GifVideoTask task = new GifVideoTask(MainActivity.this, input, new TaskCallback() {
                    @Override
                    public void onResult(String result) {
                        Logger.debug("onSuccess = " + result);
                        openVideoPicker(result);
                    }
                });
                task.execute();
            }
        }, true);
    }

    /**
     * Editing is delegated whole to the detail controller's playCurrent.
     */
    private void editItem() {
        detailController.playCurrent();
    }

    /**
     * Any button dismisses the dialog, but only button 1 deletes. The list refresh follows the
     * delete so the removed item leaves the list.
     */
    private void confirmDeleteItem() {
        deleteConfirmDialog = DialogHelper.showConfirmDialog(this, null,
                getString(R.string.are_you_sure_delete_this_item), getString(R.string.ok),
                getString(R.string.cancel), null, true, new DialogHelper.DialogCallback() {
                    @Override
                    public void onDialogClick(int button) {
                        deleteConfirmDialog.dismiss();
                        if (button == 1) {
                            detailController.deleteCurrent();
                            gifController.refreshItems();
                        }
                    }
                });
    }

    /**
     * An interactive item gets the action menu, whose chosen button code goes straight to upload.
     * Otherwise the current item is fetched, and a non-null path is shared with target 0; a null
     * fetch result shares nothing.
     */
    private void shareItem() {
        if (detailController.isInteractive()) {
            actionMenu.showMenu(new DialogHelper.DialogCallback() {
                @Override
                public void onDialogClick(int button) {
                    detailController.upload(button);
                }
            });
        } else {
            // An online GIF is fetched first when its copy is not there yet, as edit does.
            detailController.fetchCurrent(new TaskCallback() {
                @Override
                public void onResult(String result) {
                    if (result != null) shareUploader.share(0, result);
                }
            });
        }
    }

    /**
     * Called from onCreate, from a storage grant in onRequestPermissionsResult, and from onResume
     * after a grant made outside the app. Billing is created before setShowAds reads the premium
     * state. applyLocale runs before setContentView so the layout inflates with the chosen
     * language. The controllers are built after the layout exists, and handleLaunchIntent runs
     * last because it needs newGifDialog and detailController.
     */
    public void initializeMainScreen() {

        AlarmScheduler.schedule(this);

        AppUtils.initSettings(this);

        BillingManager.getInstance(this);
        // Ads are shown only when the user is not premium.
        AdManager.getInstance(this).setShowAds(!BillingManager.getInstance(this).isPremium2());

        // Subscribes this install to the messaging topic and logs the instance token.
        FirebaseMessaging.getInstance().subscribeToTopic("gif-maker");
        Logger.debug("Firebase : " + FirebaseInstanceId.getInstance().getToken());

        applyLocale();

        setContentView(R.layout.activity_main);


        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdLoader.getInstance(this).setListener(null);

        Logger.debug("AdsManager.getInstance(this).isSupportAds = " + AdManager.getInstance(this).isSupportAds);

        // When ads are supported the banner is loaded; otherwise the banner container is hidden
        // and adView stays null. That is why onPause, onResume and onDestroy null-check it.
        if (AdManager.getInstance(this).isSupportAds) {
            adView = (AdView) findViewById(R.id.bannerAdView);
            AdManager.getInstance(this).loadBanner(adView);
        } else {
            findViewById(R.id.layout_addView).setVisibility(View.GONE);
        }

        mainMenu = new MainMenu(this);
        actionMenu = new ActionMenu(this);
        newGifDialog = new NewGifDialog(this);
        shareUploader = new ShareManager(this);
        // Built in dependency order: shareUploader before detailController, and detailController
        // before gifController.
        detailController = new DetailController(this, getSupportFragmentManager(), shareUploader);
        gifController = new GifListController(this, getSupportFragmentManager(), detailController);

        initRatePrompt();

        handleLaunchIntent(getIntent());
    }

    public void initRatePrompt() {
        RatePrompt.init(new RatePrompt.Config(3, 20));

    }

    /**
     * Lower-cases the stored language into a Locale, writes it into the resource configuration,
     * and records the code in localeCode for the later change check in onResume.
     */
    public void applyLocale() {
        localeCode = AppUtils.language;
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(localeCode.toLowerCase());
        resources.updateConfiguration(config, dm);
    }

    /**
     * Collects only the missing storage permissions. permissionsGranted becomes true only when
     * both are granted. If storage was asked before and neither permission has a rationale, the
     * settings dialog is shown instead of a request. Example: write granted, read denied and never
     * asked gives a request for [READ] with code 101. When both are granted nothing is requested,
     * and onCreate initializes at once.
     */
    public void checkStoragePermissions() {

        // Check Permissions.
        int writePermissionCheck = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = false;
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = false;
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
            permissionsGranted = true;
        }

        if (!permissions.isEmpty()) {
            if (AppUtils.wasStorageAsked(this)) {
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        || shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(permissions.toArray(new String[permissions.size()]),
                            101);
                } else {
                    showPermissionDialog(true);
                }
            } else {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        101);
            }
        }
    }

    /**
     * Same pattern as storage but for the camera alone, with request code 102 and the camera
     * variant of the settings dialog.
     */
    public void checkCameraPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.CAMERA);
        if (AppUtils.wasCameraAsked(this)) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        102);
            } else {
                showPermissionDialog(false);
            }
        } else {
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    102);
        }
    }

    public GifListController getGifController() {
        return gifController;
    }

    /**
     * Every result goes to shareUploader first. 1108 only clears the ad callback, whatever the
     * result code. The other codes act only on RESULT_OK. The share-result hook runs after the
     * switch whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareUploader.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == 1108) {
            AdManager.getInstance(this).setCallback(null);
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // The selected images are forwarded to GifActivity in mode 252. Its OK result
                    // returns under 1107 and refreshes the list.
                    case 1102: {
                        Intent gifIntent = new Intent(this, GifActivity.class);
                        gifIntent.putExtra("mode", 252);
                        gifIntent.putParcelableArrayListExtra("images",
                                data.getParcelableArrayListExtra("images"));
                        startActivityForResult(gifIntent, 1107);
                        break;
                    }
                    case 1107: {
                        AdManager.getInstance(this).setCallback(null);
                        // The editor saved a GIF: list it.
                        getGifController().refreshItems();
                        break;
                    }
                    // Both codes carry a content Uri that is resolved to a file path; an
                    // unresolvable Uri yields null and the decode-failure toast.
                    case 1101:
                    case 1109: {
                        openVideoPicker(PathResolver.getPath(this, data.getData()));
                        break;
                    }
                    case 1110:
                        ScreenRecorder.startRecording(this);
                        break;
                    // Sits inside the RESULT_OK branch, so handleRecordingResult only receives
                    // successful results.
                    case ScreenRecorder.REQUEST_CODE:
                        ScreenRecorder.handleRecordingResult(this, requestCode, resultCode, data);
                        break;
                    default:
                        break;
                }
            }
        }
        if (requestCode == ShareManager.REQUEST_CODE) {
            shareUploader.handleShareResult(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back ends an open selection first, then closes the detail view. The exit dialog appears
     * only when neither is showing, and only button 2 finishes.
     */
    @Override
    public void onBackPressed() {
        if (gifController.isSelecting()) {
            gifController.endSelection();
        } else if (detailController.isShowing()) {
            detailController.closeDetail();
        } else {
            // Kept in exitDialog so onDestroy can dismiss it if it is still showing.
            exitDialog = DialogHelper.showExitDialog(this, new DialogHelper.DialogCallback() {
                @Override
                public void onDialogClick(int button) {
                    if (button == 2) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Dispatches main-screen clicks by view id. Most actions first clear the AdManager callback.
     * The settings button only installs a callback, so settings opens when that callback's
     * onAction runs, not directly here.
     */
    public void onClickMain(View view) {
        Logger.debug("gif.debug", "onClickMain " + view);

        switch (view.getId()) {
            case R.id.btn_new:
            case R.id.btn_new_icon: {
                AdManager.getInstance(this).setCallback(null);
                showNewGifOptions();
                break;
            }
            case R.id.btn_setting: {
                AdManager.getInstance(this).setCallback(new AdManager.AdCallback() {
                    @Override
                    public void onAction() {
                        ImagePickerLauncher.openSettings(MainActivity.this);
                    }
                });
                break;
            }
            case R.id.btn_item_share: {
                AdManager.getInstance(this).setCallback(null);
                shareItem();
                break;
            }
            case R.id.btn_item_edit: {
                editItem();
                break;
            }
            case R.id.btn_item_delete: {
                AdManager.getInstance(this).setCallback(null);
                confirmDeleteItem();
                break;
            }
            case R.id.btn_snackbar_cancel:
            case R.id.btn_snackbar_delete: {
                gifController.onSnackbarAction(view);
                break;
            }
            case R.id.action_bar_button_detail: {
                AdManager.getInstance(this).setCallback(null);
                detailController.refreshInfo();
                break;
            }
            case R.id.action_bar_return_main: {
                detailController.closeDetail();
                break;
            }
            case R.id.btn_giphy_try_again: {
                // Retry is passed -1 rather than a specific position.
                gifController.onRetry(-1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The no-title and fullscreen flags are set before any content view, as requestWindowFeature
     * requires. If a storage request is pending, the screen stays unbuilt until the permission
     * result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (AppUtils.isMarshmallowOrLater()) {
            checkStoragePermissions();
        } else {
            permissionsGranted = true;
        }
        if (permissionsGranted) {
            initializeMainScreen();
        }
    }

    /**
     * Each member is null-checked because initialization may never have run, for example when
     * storage was denied and the activity finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Glide.get(this).clearMemory();
        AppUtils.deleteGiphyFolder();
        // The video folder is kept while RecorderService reports it is running.
        if (!RecorderService.isRunning) {
            AppUtils.deleteVideoFolder();
        }

        if (gifController != null)
            gifController.release();

        if (adView != null) adView.destroy();

        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
            deleteConfirmDialog.dismiss();
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        if (newGifDialog != null && newGifDialog.isShowing()) {
            newGifDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    /**
     * Pauses the banner and closes the delete and new-GIF dialogs; the exit dialog is left open
     * here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }

        if (deleteConfirmDialog != null && deleteConfirmDialog.isShowing()) {
            deleteConfirmDialog.dismiss();
        }

        if (newGifDialog != null && newGifDialog.isShowing()) {
            newGifDialog.dismiss();
        }

    }

    /**
     * For 101, every requested permission must be granted or the activity finishes. An empty
     * result also leaves allGranted false and finishes. For 102, the camera opens only on a
     * grant; a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // Every requested storage permission has to be granted.
            boolean allGranted = false;
            // The grantResults.length check treats a result array shorter than the permission list
            // as a denial. Example: [WRITE, READ] with [GRANTED, DENIED] sets true at index 0,
            // then false at index 1 and breaks, so the activity finishes.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                permissionsGranted = true;
                initializeMainScreen();
            } else {
                permissionsGranted = false;
                finish();
            }
        } else {
            if (requestCode == 102) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePickerLauncher.launchCamera(this);
                }
            }
        }
    }

    /**
     * The first branch covers a return from system settings after the permission dialog sent the
     * user there: the dialog is dismissed and the screen is built. The second branch runs only on
     * an already-built screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (permissionDialog != null && permissionDialog.isShowing() && AppUtils.hasStoragePermission(this)) {
            permissionDialog.dismiss();
            permissionsGranted = true;
            initializeMainScreen();
        }
        else if (permissionsGranted) {

            if (adView != null) {
                adView.resume();
            }

            // AdManager's ad support is checked again here, and the banner container is hidden
            // whenever ads are not supported.
            if (!AdManager.getInstance(this).isSupportAds && findViewById(R.id.layout_addView) != null) {
                findViewById(R.id.layout_addView).setVisibility(View.GONE);
            }

            // Restart when the language setting changed.
            if (localeCode != null && !localeCode.equals(AppUtils.language)) {
                // Starting a fresh MainActivity and finishing this one makes the new instance run
                // applyLocale with the new language.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        RatePrompt.onStart(this);
        // The "4.4.7" preference marks the what's-new dialog as seen. Once it is seen and rate_app
        // is unset, the rate dialog may show; while it is unseen, the what's-new dialog shows and
        // its button saves the flag. When both are set, nothing appears.
        if (AppUtils.getBooleanPreference(this, "4.4.7") && !AppUtils.getBooleanPreference(this, "rate_app"))
            RatePrompt.showRateDialogIfNeeded(this);
        else {
            if (!AppUtils.getBooleanPreference(this, "4.4.7")) {
                DialogHelper.showConfirmDialog(this,
                        getResources().getString(R.string.what_is_new_in_version) + " 4.4.7 ?",
                        getResources().getString(R.string.new_version_infomation),
                        "Got It", null, null,
                        false, new DialogHelper.DialogCallback() {
                            @Override
                            public void onDialogClick(int button) {
                                AppUtils.saveBooleanPreference(MainActivity.this, "4.4.7", true);
                            }
                        });
            }
        }
    }

}
