/*
 * Base class for the Robolectric tests that provides launch, click, intent and X5-inner-view
 * helpers and resets static settings after each test.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.bootstrap.GlobalState;
import app.bootstrap.MainWebActivity;
import app.bootstrap.webview.X5WebViewImpl;
import app.config.AppConfig;
import transfer.BaseTransferListener;

// Starts the app as a launcher does; the settings a test changes are put back after it.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainWebActivity activity;

    /**
     * The settings are statics that outlive a test in the same runtime, so each one is put back to
     * its default here.
     */
    @After
    public void restoreSettings() {
        AppConfig.prefs = null;
        AppConfig.useX5 = true;
        AppConfig.allowedUrlPatterns = "";
        AppConfig.themeColor = "";
        AppConfig.customScript = "";
        AppConfig.longClickAllowed = true;
        BaseTransferListener.textZoom = 100;
        GlobalState.ready = false;
    }

    protected MainWebActivity start() {
        // Also stores the activity for click and started.
        return activity = Robolectric.buildActivity(MainWebActivity.class).setup().get();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper so work posted by the click has run before the test checks
        // anything.
        ShadowLooper.idleMainLooper();
    }

    // The system WebView that an X5 view runs on here.
    protected static ShadowWebView inner(X5WebViewImpl view) {
        // getView is cast to android.webkit.WebView so that Robolectric's ShadowWebView can read
        // its state.
        return shadowOf((WebView) view.getView());
    }

    protected Intent started() {
        // Removes and returns the oldest intent the activity started, so repeated calls walk
        // through them in order.
        return shadowOf(activity).getNextStartedActivity();
    }
}
