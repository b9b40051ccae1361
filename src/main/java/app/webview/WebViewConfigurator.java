/*
 * Sets up an X5 WebView for the main web activity and animates its loading progress bar. The
 * constructor registers a JavaScript bridge and restores the saved text zoom from shared
 * preferences. It then applies fixed browser settings and optional X5 extension flags, prepares
 * the progress bar, and installs the page and chrome clients last. Those clients and the progress
 * listeners all receive this instance, so they share its fields, such as the animator and load
 * state. decodeValue turns encoded names into plain strings, and StringDecoder processes them
 * further before use.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.bootstrap.BootstrapApp;
import app.bootstrap.MainWebActivity;
import app.bootstrap.StringDecoder;
import app.bootstrap.webview.X5WebViewImpl;
import app.web.BrowserWebClient;
import transfer.BaseTransferListener;
import webview.X5ChromeHandler;
import app.config.AppConfig;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Inherits progressBar and context from ProgressHost; the constructor fills both, so their later
 * users see the bar and activity passed in here.
 */
public final class WebViewConfigurator extends ProgressHost {
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View videoView;
    public ValueAnimator progressAnimator;
    /**
     * Starts at 0; nothing in this class changes it afterwards.
     */
    public int loadState = 0;
    public final MainWebActivity host;
    public final X5WebViewImpl webView;
    public WebSettings webSettings;

    public WebViewConfigurator(MainWebActivity paramBrowserActivity, X5WebViewImpl paramWebView, ProgressBar paramProgressBar, MainWebActivity paramContext) {
        // Both clients are built before the fields are set but attached only at the end, so no
        // callback reaches this object while it is half-configured.
        final BrowserWebClient webViewClient = new BrowserWebClient(1, this);
        final X5ChromeHandler chromeClient = new X5ChromeHandler(this);
        this.host = paramBrowserActivity;
        this.webView = paramWebView;
        this.progressBar = paramProgressBar;
        this.context = paramContext;
        this.webSettings = paramWebView.getSettings();
        JsBridge jsBridge = new JsBridge(this);
        emptyString();
        noop("", "");
        // JavaScript is enabled further down on the same settings, so page scripts can call into
        // the bridge once a page loads.
        paramWebView.addJavascriptInterface(jsBridge, StringDecoder.decodeValue(decodeValue("")));
        WebSettings currentSettings = this.webSettings;
        currentSettings.setBlockNetworkImage(false);
        Context localContext = BootstrapApp.instance;
        if (localContext == null) {
            throw new IllegalStateException();
        }
        // The current in-memory zoom becomes the default when no stored value exists.
        int savedZoom = BaseTransferListener.textZoom;
        SharedPreferences currentPrefs = AppConfig.prefs;
        emptyString();
        noop("", "");
        if (currentPrefs == null) {
            // Preferences are opened lazily and cached in AppConfig.prefs; MODE_MULTI_PROCESS lets
            // other processes of the app read the same file.
            AppConfig.prefs = localContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs = AppConfig.prefs;
        emptyString();
        SystemClock.uptimeMillis();
        // Load the stored text zoom; values below 50 are reset to 100 and saved back
        if ((BaseTransferListener.textZoom = prefs.getInt("", savedZoom)) < 50) {
            BaseTransferListener.textZoom = 100;
            Context applicationContext = BootstrapApp.instance;
            if (applicationContext == null) {
                throw new IllegalStateException();
            }

            int textZoom2 = BaseTransferListener.textZoom;

            if (AppConfig.prefs == null) {
                AppConfig.prefs = applicationContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }

            // commit writes synchronously. For example, a stored 30 becomes 100 and is saved,
            // while a stored 80 is kept as is.
            AppConfig.prefs.edit().putInt("", textZoom2).commit();
        }
        int textZoom = BaseTransferListener.textZoom;
        this.webSettings.setTextZoom(textZoom);

        WebSettings webSettings = paramWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        String str = AppConfig.userAgent;
        emptyString();
        noop("", "");
        // The default user agent is replaced only when AppConfig.userAgent holds a non-empty
        // value.
        if (!"".equals(str)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }
        // The useCache flag drives both the HTTP cache mode here and the app cache switch below,
        // so turning it off disables both.
        if (AppConfig.useCache) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setAppCacheEnabled(AppConfig.useCache);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = paramWebView.getContext().getApplicationContext();
        emptyString();
        noop("", "");
        webSettings.setAppCachePath(applicationContext.getDir(StringDecoder.decodeValue(decodeValue("")), Context.MODE_MULTI_PROCESS).getPath());
        Context webContext = paramWebView.getContext();
        emptyString();
        Calendar.getInstance();
        webSettings.setDatabasePath(webContext.getDir(StringDecoder.decodeValue(decodeValue("")), Context.MODE_MULTI_PROCESS).getPath());
        // Pages served over HTTPS never load HTTP subresources.
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The extension is null when the X5 core is not in use; the flag bundle is then skipped
        // and the plain settings above still apply.
        if (paramWebView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyString();
            noop("", "");
            bundle.putBoolean(StringDecoder.decodeValue(decodeValue("")), true);
            emptyString();
            Executors.defaultThreadFactory();
            bundle.putBoolean(StringDecoder.decodeValue(decodeValue("")), false);
            emptyString();
            noop("", "");
            bundle.putInt(StringDecoder.decodeValue(decodeValue("")), 1);
            IX5WebViewExtension extension = paramWebView.getX5WebViewExtension();
            emptyString();
            Executors.defaultThreadFactory();
            extension.invokeMiscMethod(StringDecoder.decodeValue(decodeValue("")), bundle);
        }

        IX5WebViewExtension x5WebViewExtension = paramWebView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        paramWebView.setEnabled(true);
        // Focus is requested several ways so that keyboard and touch input reach the web view at
        // once.
        paramWebView.requestFocus();
        paramWebView.requestFocus(View.FOCUS_DOWN);
        paramWebView.requestFocusFromTouch();
        paramProgressBar.setProgress(0);
        // The range is 0 to 100, which matches the 0 to 100 progress values WebView clients
        // usually report.
        paramProgressBar.setMax(100);
        paramProgressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        paramProgressBar.setPadding(-5, 0, -5, 0);
        paramProgressBar.setSecondaryProgress(0);
        paramWebView.setWebViewClient(webViewClient);
        paramWebView.setWebChromeClient(chromeClient);
        emptyString();
    }

    /**
     * Base64-decodes the input with the platform default charset, splits the text and keeps
     * element 1. It then turns each backslash-quote into a plain quote. Any failure along the way,
     * such as bad Base64 or too few split parts, returns the input unchanged instead of throwing.
     */
    public static String decodeValue(String s) {
        String value;
        try {
            System.nanoTime();
            byte[] decode = Base64.decode(s, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(decode);
            emptyString();
            String[] vals = decoded.split("");
            Parcel.obtain();
            value = vals[1];
        } catch (Exception e) {
            emptyString();
            return s;
        }
        Parcel.obtain();
        emptyString();
        noop("\\'", "\\'");
        emptyString();
        System.currentTimeMillis();
        String unescaped = value.replace("\\'", "'");
        Locale.getDefault();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        noop("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        TimeUnit.values();
        emptyString();
        noop("", "");
        emptyString();
        noop("", "");
        String result = withNewlines.replace("", "");
        Collections.emptySet();
        emptyString();
        return result;
    }

    // Does nothing; called between steps only.
    public static void noop(String from, String to) {}

    // Always returns an empty string; called between steps only.
    public static String emptyString() {
        return "";
    }

    /**
     * Replaces any running progress animation with a new one from startValue to endValue, lasting
     * durationTime milliseconds. For example, (0, 100, 300) moves quickly at first and slows
     * toward 100 because of the decelerate curve.
     */
    public final void animateProgress(int startValue, int endValue, int durationTime) {
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            // Listeners are detached before cancel so the old animator pushes no more values once
            // the new one starts.
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        this.progressAnimator = ValueAnimator.ofInt(new int[] { startValue, endValue });
        // Both listeners are built with this instance and so can reach the progress bar and the
        // animator field.
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        this.progressAnimator.setDuration(durationTime);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyString();
    }

}
