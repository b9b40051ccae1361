/*
 * Drives the clients that the activity attaches to its x5, viewer and system web views by calling
 * their callbacks directly. It then checks what the activity does in response: started intents,
 * the status bar colour, the progress bar and title, dialogs, window flags and granted
 * permissions. Every test calls start() before touching activity, and the two helpers read the
 * clients from the current views on each call, so they follow a second start(). A Robolectric
 * shadow records scripts passed to WebView.evaluateJavascript in a static list instead of running
 * them. Work the activity posts is flushed with ShadowLooper.idleMainLooper before its effects are
 * asserted.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.web.BrowserWebClient;
import app.webview.PopupDismisser;
import app.webview.WebChromeHandler;
import app.webview2.LinkEvent;
import events.EventBus;

// What the pages ask of the web views' clients.
@Config(shadows = PageTest.ScriptRecordingWebView.class)
public class PageTest extends AppTest {

    @Implements(WebView.class)
    public static class ScriptRecordingWebView extends ShadowWebView {
        /**
         * Static, so it is shared by all views and all tests; a test must clear it before reading
         * by index, as the theme-colour test does after start().
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    /**
     * Reads the x5 view's client on each call, so it returns the newest activity's client after a
     * second start(); the cast fails if another client type was set.
     */
    private BrowserWebClient x5Client() {
        return (BrowserWebClient) activity.x5WebView.getWebViewClient();
    }

    /**
     * Reads the chrome client through the shadow, which keeps what the activity set on the system
     * view.
     */
    private WebChromeHandler systemChrome() {
        return (WebChromeHandler) shadowOf(activity.systemWebView).getWebChromeClient();
    }

    @Test
    public void mainLinksOutsideTheAllowListOrNotOnTheWebOpenOutside() {
        start();
        // With the default pattern setting an https link stays in the view: false means the load
        // is not overridden.
        assertFalse(x5Client().shouldOverrideUrlLoading(activity.x5WebView, "https://b.test/"));
        // Patterns are comma-separated, and the next check shows host matching ignores case:
        // A.TEST matches a.test.
        AppConfig.allowedUrlPatterns = "x.test,a.test";
        assertFalse(x5Client().shouldOverrideUrlLoading(activity.x5WebView, "https://A.TEST/page"));
        // A link kept in the view starts no activity, so started() gives null.
        assertNull(started());
        assertTrue(x5Client().shouldOverrideUrlLoading(activity.x5WebView, "https://b.test/"));
        assertEquals("https://b.test/", started().getDataString());
        // Matching is on the host, not the whole URL: a.test in the path does not let b.test stay.
        assertTrue(x5Client().shouldOverrideUrlLoading(activity.x5WebView, "https://b.test/a.test"));
        // A subdomain of an allowed host, m.a.test, also stays in the view.
        assertFalse(x5Client().shouldOverrideUrlLoading(activity.x5WebView, "https://m.a.test/"));
        // A non-web scheme opens outside as an ACTION_VIEW intent.
        assertTrue(x5Client().shouldOverrideUrlLoading(activity.x5WebView, "tel:123"));
        assertEquals(Intent.ACTION_VIEW, started().getAction());
    }

    @Test
    public void finishedPageRunsTheScriptsAndSamplesTheThemeColour() {
        AppConfig.customScript = "custom()";
        start();
        // start() may already have run scripts, so the list is cleared to make index 0 the custom
        // script from onPageFinished.
        ScriptRecordingWebView.scripts.clear();
        x5Client().onPageFinished(activity.x5WebView, "https://a.test/");
        assertEquals("custom()", ScriptRecordingWebView.scripts.get(0));
        // With no theme colour set, the status bar takes the pixel at x 100, y 3 of the view's
        // drawing cache, a sample near the top of the page.
        assertEquals(activity.x5WebView.getDrawingCache().getPixel(100, 3), activity.getWindow().getStatusBarColor());

        // A configured colour wins over sampling; the six-digit #123456 gives no alpha, so the
        // status bar gets the opaque int 0xFF123456.
        AppConfig.themeColor = "#123456";
        // start() again so the activity is rebuilt with the new config; x5Client() then returns
        // the new client.
        start();
        x5Client().onPageFinished(activity.x5WebView, "https://a.test/");
        assertEquals(0xFF123456, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void viewerLoadsLinksWithProgressFollowsTheTitleAndRefusesBadCertificates() {
        start();
        BrowserWebClient client = (BrowserWebClient) activity.viewerWebView.getWebViewClient();
        ProgressBar bar = activity.findViewById(R.id.viewer_progress);
        // The viewer keeps https links itself (false) and starts loading, which drives the
        // progress bar.
        assertFalse(client.shouldOverrideUrlLoading(activity.viewerWebView, "https://a.test/doc"));
        // Idling runs the posted progress steps; the bar is expected to stop at 95 until the page
        // finishes, when it is hidden.
        ShadowLooper.idleMainLooper();
        assertEquals(95, bar.getProgress());
        client.onPageStarted(activity.viewerWebView, "https://a.test/doc", null);
        assertEquals("https://a.test/doc", activity.titleView.getText().toString());
        client.onPageFinished(activity.viewerWebView, "https://a.test/doc");
        assertEquals(View.GONE, bar.getVisibility());
        // Single-element array so the anonymous handler can set a flag that the test reads
        // afterwards.
        boolean[] cancelled = {false};
        // The SSL error argument is null, so the viewer's refusal cannot depend on the error's
        // details.
        client.onReceivedSslError(activity.viewerWebView, new SslErrorHandler() {
            public void proceed() {
            }

            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void systemViewLinksOpenOutsideOrLoadInTheView() {
        // Set before start() so the activity is built with the system view in use.
        AppConfig.useX5 = false;
        start();
        WebViewClient client = shadowOf(activity.systemWebView).getWebViewClient();
        // Both links return true: the system client handles each one itself, starting an intent or
        // loading the URL through posted work that idleMainLooper flushes.
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "tel:123"));
        ShadowLooper.idleMainLooper();
        assertEquals("tel:123", started().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "https://a.test/"));
        ShadowLooper.idleMainLooper();
        // An https link starts no activity; it is loaded into the system view instead.
        assertNull(started());
        assertEquals("https://a.test/", shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void jsAlertAndConfirmAnswerTheirResults() {
        start();
        List<JsResult> confirmed = new ArrayList<>();
        // The list collects results passed to the receiver; the last asserts show that the alert's
        // and the yes answer's confirm reached it, while the no answer is checked through the
        // shadow's wasCancelled flag.
        JsResult alert = new JsResult(confirmed::add);
        JsResult no = new JsResult(confirmed::add);
        JsResult yes = new JsResult(confirmed::add);
        systemChrome().onJsAlert(activity.systemWebView, "", "Hello", alert);
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The alert is closed with the negative button yet ends up in the confirmed list, so an
        // alert confirms whichever button closes it.
        answer(AlertDialog.BUTTON_NEGATIVE);
        systemChrome().onJsConfirm(activity.systemWebView, "", "Sure?", no);
        answer(AlertDialog.BUTTON_NEGATIVE);
        systemChrome().onJsConfirm(activity.systemWebView, "", "Sure?", yes);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(alert, yes), confirmed);
        assertTrue(shadowOf(no).wasCancelled());
    }

    /**
     * Clicks a button of the newest dialog, then flushes the looper so the click's posted handling
     * runs before the next callback opens another dialog.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fullscreenVideoCoversThePageAndHidingRestoresIt() throws InterruptedException {
        start();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The lambda is the custom view callback; the flag records that onHideCustomView called
        // it.
        systemChrome().onShowCustomView(video, () -> hidden[0] = true);
        // The video is added to the window's decor view and the page view is hidden beneath it.
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The event bus keeps every posted event, and the newest must be a LinkEvent with this
        // code.
        List<?> posted = EventBus.getInstance().posted;
        assertEquals(332341, ((LinkEvent) posted.get(posted.size() - 1)).code);
        assertTrue(activity.popup.isShowing());
        // Waits in real time past PopupDismisser.PAUSE_MILLIS with a 500 ms margin, then idles the
        // looper so whatever the dismisser posted runs and closes the popup.
        Thread.sleep(PopupDismisser.PAUSE_MILLIS + 500);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.popup.isShowing());

        // Hiding undoes each step: the video is detached, the callback called, the page shown
        // again and the fullscreen flag cleared.
        systemChrome().onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        // Requested orientation 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        assertEquals(1, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void permissionRequestsOfBothViewsAreGranted() {
        start();
        List<String> granted = new ArrayList<>();
        // One request per engine's PermissionRequest type, each asking for one resource; grant
        // appends what it receives, so the list order shows both were granted, system first.
        systemChrome().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return new String[]{RESOURCE_VIDEO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted.addAll(List.of(resources));
            }

            public void deny() {
            }
        });
        // The x5 chrome client is read straight from the view, not through a shadow.
        activity.x5WebView.getWebChromeClient().onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return new String[]{RESOURCE_AUDIO_CAPTURE};
            }

            public void grant(String[] resources) {
                granted.addAll(List.of(resources));
            }

            public void deny() {
            }
        });
        // Comparing with the platform constants also shows that the x5 audio constant holds the
        // same string as the platform's.
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE), granted);
    }

    @Test
    public void fileInputGetsTheChosenFile() {
        start();
        Uri[][] chosen = {null};
        // The callback keeps the chosen Uri array; the chooser params are passed as null.
        systemChrome().onShowFileChooser(activity.systemWebView, value -> chosen[0] = value, null);
        // The chooser was started for result; sending back RESULT_OK with data routes through the
        // activity's result handling to the stored callback.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(file));
        // A single chosen file arrives as a one-element array.
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }
}
