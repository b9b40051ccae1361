/*
 * Covers the activity's frame around the pages: what start() sets up on the three web views, the
 * consent panel and its buttons, and the countdown shown before home when consent is stored. It
 * also covers the navigation and orientation buttons, the title field and the camera screen that
 * the scan button opens. Tests act through click() on view ids and read results from the
 * activity's fields, the web view shadows and Robolectric's records of dialogs, toasts and started
 * activities. Several tests change AppConfig or stored preferences before start(), because the
 * activity reads them while starting.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.webkit.WebSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

import app.bootstrap.camera.activity.CameraActivity;
import app.config.AppConfig;
import app.web.BrowserWebClient;
import app.webview.JsBridge;
import app.webview.WebChromeHandler;
import dialog.LinkCoordinator;

// The start, the consent panel, the splash, the bars and the QR screen.
public class ShellTest extends AppTest {

    @Test
    public void startConfiguresTheThreeViewsAndShowsConsent() {
        start();
        assertEquals(View.VISIBLE, activity.consentPanel.getVisibility());
        assertSame(activity.x5WebView, activity.currentView);
        // The main and viewer views share the BrowserWebClient type and are told apart by mode.
        assertEquals(0, ((BrowserWebClient) activity.x5WebView.getWebViewClient()).mode);
        assertEquals(1, ((BrowserWebClient) activity.viewerWebView.getWebViewClient()).mode);
        assertTrue(activity.viewerWebView.getSettings().getJavaScriptEnabled());
        assertEquals(100, activity.x5WebView.getSettings().getTextZoom());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.x5WebView.getSettings().getMixedContentMode());
        assertTrue(inner(activity.x5WebView).getJavascriptInterface("") instanceof JsBridge);
        ShadowWebView system = shadowOf(activity.systemWebView);
        // The system view gets other client types, a LinkCoordinator and a WebChromeHandler, but
        // the same bridge type.
        assertTrue(system.getWebViewClient() instanceof LinkCoordinator);
        assertTrue(system.getWebChromeClient() instanceof WebChromeHandler);
        assertTrue(system.getJavascriptInterface("") instanceof JsBridge);
    }

    @Test
    public void storedTextZoomBelowFiftyIsResetToHundredAndSaved() {
        // Mode 4 is Context.MODE_MULTI_PROCESS.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("", 4);
        // commit() writes at once, so start() reads 30.
        prefs.edit().putInt("", 30).commit();
        start();
        // 30 is below the floor of 50, so start() resets the stored value to 100 and applies it to
        // the view.
        assertEquals(100, prefs.getInt("", 0));
        assertEquals(100, activity.x5WebView.getSettings().getTextZoom());
    }

    @Test
    public void agreeStoresConsentLoadsHomeAndAsksForPermissions() {
        start();
        click(R.id.agree);
        assertEquals(View.GONE, activity.consentPanel.getVisibility());
        assertTrue(activity.getSharedPreferences("", 0).contains(""));
        assertEquals(AppConfig.homeUrl, inner(activity.x5WebView).getLastLoadedUrl());
        // Only checks that some permission was requested after consent.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void documentsOpenInTheViewerAndCloseHidesIt() {
        start();
        click(R.id.terms);
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
        assertEquals("", inner(activity.viewerWebView).getLastLoadedUrl());
        // Close hides the container, and privacy then shows it again, so the viewer can be
        // reopened after closing.
        click(R.id.viewer_close);
        assertEquals(View.GONE, activity.webContainer.getVisibility());
        click(R.id.privacy);
        assertEquals(View.VISIBLE, activity.webContainer.getVisibility());
    }

    @Test
    public void disagreeAsksThenFinishes() {
        start();
        click(R.id.disagree);
        // Disagree only opens a dialog; the activity finishes after its positive button is clicked
        // and the looper runs.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withConsentTheCountdownRunsInTheTitleThenLoadsHome() {
        // The text zoom and consent prefs both stand under the emptied hidden name "", where the
        // zoom's int and the consent's string can't share one key: the zoom is kept apart here.
        AppConfig.prefs = RuntimeEnvironment.getApplication().getSharedPreferences("zoom", 0);
        // A consent value stored before start() skips the panel.
        RuntimeEnvironment.getApplication().getSharedPreferences("", 0).edit().putString("", "").commit();
        start();
        assertEquals(View.GONE, activity.consentPanel.getVisibility());
        ((JsBridge) inner(activity.x5WebView).getJavascriptInterface(""))
                .getSource(JsBridge.decodeString("Y8eYxJNlx5zEkXRydWVlx5zEkceWxavEkw=="));
        // After one second of looper time the title shows a single digit from 0 to 3, portrait is
        // requested and no page URL is set yet.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.titleView.getText().toString().matches("[0-3]"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertNull(activity.currentUrl);
        // Three more seconds, four in all, end the countdown, and home is loaded.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(AppConfig.homeUrl, inner(activity.x5WebView).getLastLoadedUrl());
    }

    @Test
    public void navigationActsOnTheCurrentViewAndFinishedPagesSetTheButtons() {
        start();
        ShadowWebView x5 = inner(activity.x5WebView);
        x5.pushEntryToHistory("https://a.test/1");
        x5.pushEntryToHistory("https://a.test/2");
        ((BrowserWebClient) activity.x5WebView.getWebViewClient()).onPageFinished(activity.x5WebView, "https://a.test/2");
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        click(R.id.back);
        click(R.id.forward);
        click(R.id.reload);
        // Each button click reaches the current x5 view exactly once.
        assertEquals(1, x5.getGoBackInvocations());
        assertEquals(1, x5.getGoForwardInvocations());
        assertEquals(1, x5.getReloadInvocations());
        // Another URL is loaded after home, so home can be the last loaded URL only if the home
        // button loads it again.
        activity.loadHomeUrl();
        activity.x5WebView.loadUrl("https://a.test/3");
        click(R.id.home);
        assertEquals(AppConfig.homeUrl, x5.getLastLoadedUrl());

        // The second half rebuilds the activity with the system view in use.
        AppConfig.useX5 = false;
        start();
        shadowOf(activity.systemWebView).pushEntryToHistory("https://a.test/1");
        shadowOf(activity.systemWebView).pushEntryToHistory("https://a.test/2");
        click(R.id.back);
        click(R.id.reload);
        assertEquals(1, shadowOf(activity.systemWebView).getGoBackInvocations());
        assertEquals(1, shadowOf(activity.systemWebView).getReloadInvocations());
        activity.loadHomeUrl();
        // The system client loads https links itself through posted work, so the looper is idled
        // before the check.
        shadowOf(activity.systemWebView).getWebViewClient().shouldOverrideUrlLoading(activity.systemWebView, "https://a.test/4");
        ShadowLooper.idleMainLooper();
        assertEquals("https://a.test/4", shadowOf(activity.systemWebView).getLastLoadedUrl());
        click(R.id.home);
        assertEquals(AppConfig.homeUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void orientationButtons() {
        start();
        // Each button requests a fixed orientation.
        click(R.id.landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(R.id.portrait);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void titleClearsOnFocusAndShowsTheCutPageTitleOnBlur() {
        start();
        click(R.id.agree);
        activity.x5WebView.loadUrl("https://a.test/a-rather-long-page");
        View.OnFocusChangeListener focus = activity.titleView.getOnFocusChangeListener();
        // Gaining focus empties the field for typing.
        focus.onFocusChange(activity.titleView, true);
        assertEquals("", activity.titleView.getText().toString());
        // The keyboard service's name is a hidden string: blur stops there, after the title is set.
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.titleView, false));
        // Only the scheme and host survive, followed by three dots; the path /a-rather-long-page
        // is cut.
        assertEquals("https://a.test..." , activity.titleView.getText().toString());
    }

    @Test
    public void scanOpensTheCameraScreenWhoseButtonsWork() {
        start();
        click(R.id.scan);
        // Without the camera permission, scan first asks for it; Robolectric records the request
        // as a started ACTION_REQUEST_PERMISSIONS intent, and nothing else is started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started().getAction());
        assertNull(started());
        // Granting what was requested lets a second scan start CameraActivity.
        shadowOf(activity.getApplication()).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        click(R.id.scan);
        assertEquals(CameraActivity.class.getName(), started().getComponent().getClassName());
        // Robolectric does not launch started activities, so the camera screen is built
        // separately.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraManager manager = camera.getSystemService(CameraManager.class);
        // Camera 0 is added after setup but before the torch click, so the torch button finds it
        // when clicked.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        camera.findViewById(R.id.torch).performClick();
        assertTrue(shadowOf(manager).getTorchMode("0"));
        camera.findViewById(R.id.gallery).performClick();
        // The gallery button starts a picker for result with request code 100.
        assertEquals(100, shadowOf(camera).getNextStartedActivityForResult().requestCode);
        camera.findViewById(R.id.camera_back).performClick();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aboutShowsItsMessage() {
        start();
        click(R.id.about);
        // The about button shows a toast with a fixed string resource.
        assertEquals(activity.getString(R.string.ad), ShadowToast.getTextOfLatestToast());
    }
}
