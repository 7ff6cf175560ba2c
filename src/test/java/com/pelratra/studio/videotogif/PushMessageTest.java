/*
 * Delivers data messages to MyFirebaseMessagingService as a started service and reads back
 * notification 1002 to check its text, icons and the intent it opens. setUp points
 * FirebaseStorage's directory property at a temporary folder, so a largeImage name is looked up as
 * a file there. The package and action extras choose what the notification opens: a store details
 * page, a web page, or MainActivity by default. An installed package gets no notification. The
 * last test checks that starting the main screen subscribes to the gif-maker topic.
 */
package com.pelratra.studio.videotogif;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.pelratra.studio.videotogif.message.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages and topic subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Set in each test because TemporaryFolder makes a new root every time.
        System.setProperty(FirebaseStorage.DIR_PROPERTY, storage.getRoot().getPath());
    }

    /** The host delivers a data message to the app's messaging service; returns notification 1002. */
    private Notification deliver(String... pairs) {
        // Clears earlier notifications so a missing 1002 means this message posted none.
        manager.cancelAll();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/gif-maker")
                .putExtra("title", "Hello").putExtra("messageBody", "New stickers");
        // Extras are read two at a time as key then value, so the count must be even; later pairs
        // can override the defaults above.
        for (int i = 0; i < pairs.length; i += 2) message.putExtra(pairs[i], pairs[i + 1]);
        // create then startCommand hands the intent to the service; idling lets work posted to the
        // main looper finish before the notification is read.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(1002);
    }

    private int largeIconCentre(Notification n) {
        Bitmap icon = ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap();
        // The centre pixel stands for the whole icon, which lets bitmaps be compared without
        // matching every pixel.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private Intent opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessagePostsNotificationOpeningMain() {
        Notification n = deliver();
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New stickers", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        Bitmap launcher = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher);
        // With no largeImage extra, the large icon is the launcher icon.
        assertEquals(launcher.getPixel(launcher.getWidth() / 2, launcher.getHeight() / 2), largeIconCentre(n));
        assertEquals(MainActivity.class.getName(), opened(n).getComponent().getClassName());
    }

    @Test
    public void largeImageComesFromStorageOrFallsBackToLauncher() throws Exception {
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(storage.getRoot(), "promo.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An 8 by 8 red PNG in storage becomes the large icon.
        assertEquals(Color.RED, largeIconCentre(deliver("largeImage", "promo.png")));

        java.nio.file.Files.write(new File(storage.getRoot(), "bad.png").toPath(), new byte[] {1, 2, 3});
        Bitmap launcher = BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher);
        // A missing file and a three-byte file that is not an image both fall back to the launcher
        // icon.
        for (String name : new String[] {"gone.png", "bad.png"})
            assertEquals(launcher.getPixel(launcher.getWidth() / 2, launcher.getHeight() / 2), largeIconCentre(deliver("largeImage", name)));
    }

    @Test
    public void packageAndActionChooseWhatOpens() throws Exception {
        ComponentName other = new ComponentName("com.example.installed", "com.example.installed.Main");
        // Registering a launchable activity makes the package count as installed, after which no
        // notification 1002 is posted.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, launcher);
        assertNull(deliver("package", "com.example.installed"));

        // For a package that is not installed, the notification opens a store details page for
        // that id.
        Intent store = opened(deliver("package", "com.example.absent"));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.example.absent", store.getDataString());

        // An action extra becomes the data of a VIEW intent, unchanged.
        Intent page = opened(deliver("action", "https://example.com/news"));
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/news", page.getDataString());
    }

    @Test
    public void mainScreenStartSubscribesToTopic() {
        List<String> topics = FirebaseMessaging.getInstance().getTopics();
        // The topic count is taken first, so the new subscription is the entry at that index.
        int before = topics.size();
        MainScreenTest.startMain();
        assertEquals("gif-maker", topics.get(before));
    }
}
