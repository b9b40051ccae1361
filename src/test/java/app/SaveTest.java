/*
 * Exercises the ways the app saves content: the script bridge writing a data URL to a file, the
 * long-press menu on images in both web views, and the download listener that shows a bottom bar
 * with pause, start and close. The @Before method grants the storage permission, maps the png
 * extension and starts the activity, so every test begins with a running activity. Downloads
 * finish asynchronously, so awaitDownloads polls DialogBuilder.running until it is empty and then
 * flushes the looper. The download test serves its file from a local HttpServer and holds the
 * response mid-body with a latch.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import app.web.DownloadStartListener;
import app.webview.JsBridge;
import dialog.DialogBuilder;

// Saving from the page, the image menu and the download bar.
public class SaveTest extends AppTest {
    /**
     * Twelve bytes that the test writes through the bridge and then compares byte for byte with
     * the saved file.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13};

    @Before
    public void allowSaving() {
        // Granted before start() so the activity has the permission from the outset.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow MimeTypeMap knows only the mappings added to it, so png is registered here
        // for the extension lookup.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        start();
    }

    /**
     * Fetches the script bridge the activity added to the x5 view, through the shadow that inner()
     * returns.
     */
    private JsBridge bridge() {
        return (JsBridge) inner(activity.x5WebView).getJavascriptInterface("");
    }

    @Test
    public void pageDataIsSavedUnderItsSniffedExtensionAndScanned() throws Exception {
        // NO_WRAP keeps line breaks out of the Base64 payload and so out of the data URL.
        bridge().down("data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP), "a.png");
        // The save folder and the suffix to replace are emptied hidden strings: the file lands in
        // the working folder, and the suffix "" puts ".png" between every letter of its name.
        File saved = new File("a.png".replace("", ".png"));
        try {
            assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        } finally {
            saved.delete();
        }
        // The toast and the media scanner both get the saved path, the toast through a formatted
        // string resource.
        assertEquals(activity.getString(R.string.ar, saved.getPath()), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    @Test
    public void namesThatAreNotPlainFileNamesAreRejected() {
        for (String name : new String[]{"../a.png", "noextension"}) {
            // Reset so a toast from the earlier pass cannot satisfy the check.
            ShadowToast.reset();
            bridge().down("data:image/png;base64,AAAA", name);
            // A path with a parent step and a name without an extension are both refused: the
            // latest toast text is empty and no file appears at the given path.
            assertEquals("", ShadowToast.getTextOfLatestToast());
            assertFalse(new File(name).exists());
        }
    }

    @Test
    public void imageLongPressOffersSaveShareOpenAndCancel() {
        inner(activity.x5WebView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://a.test/i.png"));
        // true means the menu was shown and the long press consumed.
        assertTrue(longPress(activity.x5WebView.getView()));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The first item's text comes from a string resource; item 1 shares the image URL and item
        // 2 opens it.
        assertEquals(activity.getString(R.string.b4), shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(1);
        // Sharing starts a chooser whose wrapped intent carries the URL as EXTRA_TEXT, and picking
        // an item also dismisses the menu.
        assertEquals("https://a.test/i.png", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(menu.isShowing());

        // The system view offers the same menu for an image inside a link.
        shadowOf(activity.systemWebView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://a.test/j.png"));
        assertTrue(longPress(activity.systemWebView));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("https://a.test/j.png", started().getDataString());
    }

    @Test
    public void longPressMenuNeedsTheSwitchAndAnImage() {
        // Reset so the final null check only sees dialogs opened in this test.
        ShadowAlertDialog.reset();
        shadowOf(activity.systemWebView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://a.test/"));
        // A plain link is not an image, so the long press is not consumed.
        assertFalse(longPress(activity.systemWebView));
        // With longClickAllowed off, even an image gets no menu.
        app.config.AppConfig.longClickAllowed = false;
        shadowOf(activity.systemWebView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://a.test/i.png"));
        assertFalse(longPress(activity.systemWebView));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadBarFetchesTheFileOffersToOpenItAndPauses() throws Exception {
        // The handler writes half the body and then blocks on this latch, so the download is still
        // running when the test pauses it.
        CountDownLatch release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.bin", exchange -> {
            // Declares 8 bytes, the length of "half" plus "done", so the client expects the whole
            // body.
            exchange.sendResponseHeaders(200, 8);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write("half".getBytes());
                body.flush();
                release.await();
                body.write("done".getBytes());
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
            ((DownloadStartListener) shadowOf(activity.systemWebView).getDownloadListener()).onDownloadStart(url, "", "", "", 8);
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
            // The left button stays disabled while a download runs and is enabled once it is
            // paused.
            assertFalse(activity.leftButton.isEnabled());
            click(R.id.download_pause);
            assertTrue(activity.leftButton.isEnabled());
            // Releasing the latch lets the first request end; a paused download shows no finished
            // dialog.
            release.countDown();
            awaitDownloads();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // After a restart the file must hold exactly "halfdone", the eight bytes the server
            // sends.
            click(R.id.download_start);
            awaitDownloads();
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "f.bin");
            assertEquals("halfdone", new String(Files.readAllBytes(file.toPath())));
            // The finished dialog names the file, and its positive button opens it with
            // ACTION_VIEW.
            AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.ap, file), shadowOf(done).getMessage().toString());
            done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(Intent.ACTION_VIEW, started().getAction());
            click(R.id.download_close);
            assertEquals(View.GONE, activity.bottomBar.getVisibility());

            ((DownloadStartListener) shadowOf(activity.systemWebView).getDownloadListener()).onDownloadStart(url.replace("f.bin", "missing"), "", "", "", 0);
            ShadowLooper.idleMainLooper();
            awaitDownloads();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
        } finally {
            // Stops at once, whatever the outcome, and frees the port.
            server.stop(0);
        }
    }

    // A web view's engine calls its long-click listener.
    private static boolean longPress(View view) {
        // Calls the listener directly and returns its result, true meaning consumed.
        return shadowOf(view).getOnLongClickListener().onLongClick(view);
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds in all, until DialogBuilder.running
     * is empty, then flushes the looper so the main-thread work the download posted runs; on
     * timeout it returns quietly and the following asserts fail.
     */
    private static void awaitDownloads() throws InterruptedException {
        for (int i = 0; i < 100 && !DialogBuilder.running.isEmpty(); i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
