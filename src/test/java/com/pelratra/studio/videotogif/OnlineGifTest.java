/*
 * Checks the main screen's online GIF tab against GiphyServer, a local HTTP server that serves the
 * GIF files written into a temporary folder; AppUtils.giphyUrl is pointed at it. setUp writes two
 * GIFs with MainScreenTest's writeGif helper and starts the server, and tearDown stops it and
 * restores the public API base. Each test starts MainActivity, opens the tab and waits for the
 * list with MainScreenTest's await. It then tries retry, the detail page's share, play and edit,
 * or closing the page while a download is stuck.
 */
package com.pelratra.studio.videotogif;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.giphy.GiphyServer;
import com.pelratra.studio.videotogif.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifDrawable;

import static com.pelratra.studio.videotogif.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online list from the loopback stand-in, retry, and an online GIF's play, edit, share.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGifTest {

    /**
     * Holds the GIFs the server serves; JUnit creates a new folder for each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GiphyServer server;
    private File first;

    @Before
    public void setUp() throws Exception {
        first = writeGif(tmp.newFile("a1.gif"), 24, 16, 3);
        writeGif(tmp.newFile("b2.gif"), 16, 16, 2);
        // The server is given the folder root, so it serves both files written above.
        server = new GiphyServer(tmp.getRoot()).start();
        AppUtils.giphyUrl = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores the static base so later tests do not keep the address of a server that has
        // stopped.
        AppUtils.giphyUrl = "https://api.giphy.com";
    }

    /**
     * Waits for both the count and the second cell's decoded thumbnail, so a test that clicks a
     * cell acts on a fully loaded list.
     */
    private static void awaitList(final Activity main) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The second cell shows its 16 px wide thumbnail.
                return ((GridView) main.findViewById(R.id.giphy_grid)).getCount() == 2
                        && thumbWidth(main, R.id.giphy_grid, 1) == 16;
            }
        });
    }

    @Test
    public void refusedConnectionShowsRetryAndRetryLoads() throws Exception {
        // Binding port 0 and closing it again yields a local port with nothing listening, so the
        // first load is refused.
        ServerSocket closed = new ServerSocket(0);
        AppUtils.giphyUrl = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        final MainActivity main = startMain().get();
        main.findViewById(R.id.tab_giphy).performClick();
        // The failed load shows as the retry button becoming visible.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return visibility(main, R.id.btn_giphy_try_again) == View.VISIBLE;
            }
        });

        // The base URL is switched before the click, so the retry reaches the working server; once
        // the list loads the button is hidden again.
        AppUtils.giphyUrl = server.getBaseUrl();
        main.findViewById(R.id.btn_giphy_try_again).performClick();
        awaitList(main);
        assertEquals(View.GONE, visibility(main, R.id.btn_giphy_try_again));
    }

    @Test
    public void detailDownloadsPlaysEditsAndSharesTheFile() throws Exception {
        // The controller is kept so the activity can be destroyed at the end and the file cleanup
        // checked.
        ActivityController<MainActivity> controller = startMain();
        final MainActivity main = controller.get();
        main.findViewById(R.id.tab_giphy).performClick();
        awaitList(main);
        cell(main, R.id.giphy_grid, 0).performClick();

        // Once the thumbnail shows, share fetches the GIF first; play plays it in its place.
        final ImageView page = (ImageView) main.findViewById(R.id.main_gif_preview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.getDrawable() instanceof GifDrawable;
            }
        });
        // Keeps the thumbnail drawable so the play check can tell that it was replaced.
        final Object thumbnail = page.getDrawable();
        main.findViewById(R.id.btn_item_share).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        // The share target's location comes from AppUtils.getGifPath applied to the media link,
        // and its bytes must equal a1.gif.
        File download = new File(AppUtils.getGifPath(server.getBaseUrl() + "/media/a1.gif"));
        assertSends(main, download);
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(download.toPath()));
        // Drops the share intent so the edit wait below sees only the next started activity.
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.button_play_gif).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.getDrawable() != thumbnail && ((GifDrawable) page.getDrawable()).isPlaying();
            }
        });

        main.findViewById(R.id.btn_item_edit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), edit.getComponent().getClassName());
        // Edit opens GifActivity with mode 255 on the same downloaded file rather than fetching
        // again.
        assertEquals(255, edit.getIntExtra("mode", 0));
        assertEquals(download.getPath(), edit.getStringExtra("path"));

        // Destroying the activity removes the downloaded file.
        controller.pause().stop().destroy();
        assertFalse(download.exists());
    }

    @Test
    public void closingThePageDoesNotWaitForAPendingRead() throws Exception {
        final MainActivity main = startMain().get();
        main.findViewById(R.id.tab_giphy).performClick();
        awaitList(main);
        cell(main, R.id.giphy_grid, 0).performClick();
        // A request that never ends its headers holds the server for 2 s: the download's read waits.
        final Socket stall = new Socket("127.0.0.1", new URL(server.getBaseUrl()).getPort());
        stall.getOutputStream().write("GET / HTTP/1.1\r\n".getBytes());
        // A daemon timer closes the socket after 2 s, releasing the server without keeping the JVM
        // alive.
        new Timer(true).schedule(new TimerTask() {
            public void run() {
                try {
                    stall.close();
                } catch (IOException e) {
                }
            }
        }, 2000);
        // Play starts a download whose read is blocked behind the stalled request.
        main.findViewById(R.id.button_play_gif).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long start = System.nanoTime();
        main.onBackPressed();
        // idleFor advances the looper clock by 300 ms. The nanoTime check measures real time, and
        // must stay under 1 s, well inside the 2 s stall, so back does not wait for the read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(System.nanoTime() - start < 1000000000L);
    }
}
