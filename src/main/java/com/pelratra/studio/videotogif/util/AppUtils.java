/*
 * Static app state: save and temp folder paths on external storage, the screen language, a frame
 * limit, and helpers built on one private SharedPreferences file. The folder paths are set when
 * the class loads and again in initSettings, which also reloads the language. Temp files sit under
 * a hidden folder with giphy and video subfolders, which the delete helpers clear recursively. The
 * permission helpers pair system checks with one-time "asked" flags kept in the same preferences.
 */
package com.pelratra.studio.videotogif.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratra.studio.videotogif.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

/**
 * App-wide settings, folders, preferences and permission helpers.
 */
public class AppUtils {

    /**
     * Every preference helper here reads and writes this one file, so each key must be unique
     * within it.
     */
    private static final String PREFS = "gif_maker_settings";

    /** Folder of the saved GIFs, which the gallery lists. */
    public static String saveFolder;

    /** Language code of the screens, from the "language" setting. */
    public static String language = Locale.getDefault().getLanguage();

    /** Most frames a GIF may have, and most images picked at once. */
    public static int maxFrame = 100;

    /** Base address of the online GIF service (Giphy) the gallery's online list reads. */
    public static String giphyUrl = "https://api.giphy.com";

    /**
     * Parent of the giphy and video folders; its name starts with a dot, which marks it as hidden
     * by the usual convention.
     */
    private static String tempFolder;

    static {
        // Runs when the class is first used, so the folder getters work before initSettings is
        // called.
        setFolders();
    }

    private static void setFolders() {
        File root = Environment.getExternalStorageDirectory();
        // For example, a root of /storage/emulated/0 gives /storage/emulated/0/GifMaker.
        saveFolder = root + File.separator + "GifMaker";
        tempFolder = root + File.separator + ".GifMakerTemp";
    }

    /**
     * Reads the settings again and places the folders on the current external storage.
     */
    public static void initSettings(Context context) {
        setFolders();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Falls back to the device language when no setting has been saved.
        language = prefs.getString("language", Locale.getDefault().getLanguage());
    }

    public static String getTimestampName() {
        // Millisecond precision keeps names distinct for calls at least 1 ms apart. The fixed US
        // locale keeps the digits ASCII on every device.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * Registers a saved file in the media store, so the system gallery shows it.
     */
    public static void addImageToGallery(Context context, ContentResolver resolver, String path, String title,
                                         String description) {
        // Since Android 10 the media store takes no file path: the scanner adds the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/gif"}, null);
            return;
        }
        // Before Android 10, a row is inserted directly, with the DATA column pointing at the
        // path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        values.put(MediaStore.MediaColumns.DATA, path);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The app's own permission dialog, for when the system no longer asks: it sends the user to
     * the app's settings and stays open, so the caller can close it once access is granted.
     */
    public static Dialog createPermissionDialog(final Activity activity, boolean storage) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; e.g. a density of 2.0 gives 32 px on each side.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(activity);
        message.setText(storage ? R.string.permission_storage : R.string.permission_camera);
        layout.addView(message);
        Button button = new Button(activity);
        button.setText(R.string.open_settings);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens this app's details page in the system settings; the dialog stays up.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)));
            }
        });
        layout.addView(button);
        dialog.setContentView(layout);
        // Without storage the app cannot work, so this one cannot be dismissed.
        dialog.setCancelable(!storage);
        return dialog;
    }

    public static boolean hasCameraPermission(Context context) {
        // True only when the camera permission is currently granted.
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        // True only when both read and write storage are granted; either one missing gives false.
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canDrawOverlay(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * True when the storage permission was asked for before. The first call records the ask.
     */
    public static boolean wasStorageAsked(Context context) {
        // Because the first call sets the flag, a second call returns true even if no system
        // prompt was shown in between.
        return checkAndSetFlag(context, "storage_asked");
    }

    /**
     * True when the camera permission was asked for before. The first call records the ask.
     */
    public static boolean wasCameraAsked(Context context) {
        return checkAndSetFlag(context, "camera_asked");
    }

    private static boolean checkAndSetFlag(Context context, String key) {
        // Worked case: on the first call the stored value is false, so true is written and false
        // returned; every later call returns true.
        boolean set = getBooleanPreference(context, key);
        if (!set) {
            saveBooleanPreference(context, key, true);
        }
        return set;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static String getGiphyFolder() {
        // The folder is only named here; getGifPath creates it when needed.
        return tempFolder + File.separator + "giphy";
    }

    public static String getVideoFolder() {
        return tempFolder + File.separator + "video";
    }

    /**
     * Local file for an online GIF, named after its original address.
     */
    public static String getGifPath(String originalPath) {
        File folder = new File(getGiphyFolder());
        // Created as a side effect, so a download can write straight into the folder.
        folder.mkdirs();
        // The name is String.hashCode in unsigned hex, e.g. hash -1 gives "ffffffff.gif". Two
        // addresses with equal hashes map to the same file.
        return new File(folder, Integer.toHexString(originalPath.hashCode()) + ".gif").getPath();
    }

    public static void deleteGiphyFolder() {
        deleteRecursive(new File(getGiphyFolder()));
    }

    public static void deleteVideoFolder() {
        deleteRecursive(new File(getVideoFolder()));
    }

    private static void deleteRecursive(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Children are removed first because a folder must be empty to delete; a failed delete is
        // ignored.
        file.delete();
    }

    public static boolean getBooleanPreference(Context context, String key) {
        // A key that has never been saved reads as false.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        // apply writes to disk asynchronously, but the next read in this process already sees the
        // new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * Frees the image of a row or page that leaves the screen; a GIF's frames are recycled.
     */
    public static void recycleImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The view is detached first so it never draws a recycled drawable.
        imageView.setImageDrawable(null);
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).recycle();
        }
    }
}
