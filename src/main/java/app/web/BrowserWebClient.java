/*
 * Routes WebView link, error, SSL and page-lifecycle callbacks to one of two screens, picked by an
 * integer mode fixed at construction. The screen object is held as an untyped target, and each
 * branch casts it to MainWebActivity or WebViewConfigurator. In main mode, links are checked
 * against a comma-separated host allow list from AppConfig. Finished pages there get a theme
 * colour, a delayed handler message, a nav button refresh and injected scripts. In configurator
 * mode, links go either to an external app through an Intent or into the view with a progress bar,
 * SSL errors cancel the load, and page start and finish update the host's title and views.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.bootstrap.MainWebActivity;
import app.bootstrap.StringDecoder;
import app.webview.WebViewConfigurator;

import transfer.BaseTransferListener;
import app.config.AppConfig;

// WebViewClient shared by two screens:
//   mode 0 = MainWebActivity
//   mode 1 = WebViewConfigurator

public final class BrowserWebClient extends WebViewClient {

    /**
     * The methods switch on these in two ways: some test MODE_MAIN and send every other value to
     * the configurator branch, others test MODE_CONFIG and send every other value to the default
     * behaviour, so any other mode value gets mixed handling.
     */
    private static final int MODE_MAIN   = 0;
    private static final int MODE_CONFIG = 1;

    public final int mode;
    /**
     * Must be the screen type that matches mode, since each callback casts it and a mismatch
     * throws ClassCastException.
     */
    public final Object target;

    /**
     * Neither argument is checked here, so a wrong mode or target only fails later, inside a
     * callback.
     */
    public BrowserWebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // Base64-decodes the text, takes its second piece and undoes the escaping.
    // On any failure the input is returned unchanged.
    public static String decodeScript(String encoded) {
        String plain;
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            String raw = new String(decoded).split("")[1];
            plain = raw.replace("\\'", "'")
                       .replace("", "\n")
                       .replace("", "");
        } catch (Exception e) {
            // Covers malformed Base64, which Base64.decode rejects with IllegalArgumentException,
            // and a decoded text that splits into fewer than two pieces.
            plain = encoded;
        }
        return plain;
    }

    // ── WebViewClient callbacks (mode-dispatched via switch) ────────────────────

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL, and returning false lets it load
        // in place.
        boolean handled;
        switch (mode) {

            case MODE_MAIN:
                MainWebActivity main = (MainWebActivity) target;
                // Checks run on a lower-cased copy, but the original url is what gets passed to
                // the external browser.
                String lowerUrl = url.toLowerCase();
                if (MainWebActivity.isWebUrl(main, lowerUrl)) {
                    if (!AppConfig.allowedUrlPatterns.equals("")) {
                        boolean inFilterList = false;
                        String host = Uri.parse(lowerUrl).getHost();
                        for (String pattern : AppConfig.allowedUrlPatterns.split(",")) {
                            String allowed = pattern.toLowerCase();
                            // With pattern example.com, host example.com and m.example.com match,
                            // but badexample.com does not because of the leading dot. Patterns are
                            // not trimmed, so a space after a comma stops that entry from
                            // matching. A null host never matches, so such a URL opens externally.
                            if (host != null && (host.equals(allowed) || host.endsWith("." + allowed))) {
                                inFilterList = true;
                                break;
                            }
                        }
                        if (!inFilterList) {
                            // Not in the allowed list → open in external browser
                            MainWebActivity.openInBrowser(main.activity, url);
                            return true;
                        }
                    }
                    // Allowed (or no list configured) → load in WebView normally
                    handled = false;
                } else {
                    // URLs that isWebUrl rejects never load in the view and always go to the
                    // external browser.
                    MainWebActivity.openInBrowser(main.activity, url);
                    handled = true;
                }
                return handled;

            default: { // MODE_CONFIG
                // Every break out of this block skips the external-app handoff and falls through
                // to loading the URL in the view with a reset progress bar.
                loadInView: {
                    Uri uri;
                    boolean matchesFirstPrefix;
                    try {
                        if (url.startsWith(StringDecoder.decodeValue(decodeScript("")))
                                || url.startsWith(StringDecoder.decodeValue(decodeScript("")))
                                || url.startsWith("ftp")) {
                            break loadInView;
                        }
                        uri = Uri.parse(url);
                        // A URL without a scheme cannot be turned into a useful Intent, so it is
                        // loaded in the view.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        matchesFirstPrefix = url.startsWith(StringDecoder.decodeValue(decodeScript("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    String lastPrefix = StringDecoder.decodeValue(decodeScript(""));
                    try {
                        // If the URL starts with none of these prefixes, navigation is dropped:
                        // true is returned and nothing is opened.
                        if (!matchesFirstPrefix
                                && !url.startsWith(StringDecoder.decodeValue(decodeScript("")))
                                && !url.startsWith("")
                                && !url.startsWith(StringDecoder.decodeValue(decodeScript("")))
                                && !url.startsWith(StringDecoder.decodeValue(decodeScript("")))
                                && !url.startsWith(StringDecoder.decodeValue(decodeScript("")))
                                && !url.startsWith(StringDecoder.decodeValue(decodeScript("")))
                                && !url.startsWith(StringDecoder.decodeValue(decodeScript("")))
                                && !url.startsWith(lastPrefix)
                                && !url.startsWith(StringDecoder.decodeValue(decodeScript("")))) {
                            return true;
                        }
                        // Known scheme → hand off to an external app
                        String intentAction = StringDecoder.decodeValue(decodeScript(""));
                        // If startActivity throws, for example when no app handles the Intent, the
                        // catch below lets the URL load in the view instead.
                        Intent intent = new Intent(intentAction, uri);
                        ((WebViewConfigurator) target).context.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                        // Any exception → fall back to loading in WebView
                    }
                }
                // Reset loading state and show progress indicator
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                // The bar is cleared to 0 and shown before animateProgress starts, and
                // onPageFinished hides it again.
                configurator.loadState = 0;
                configurator.progressBar.setProgress(0);
                configurator.progressBar.setVisibility(View.VISIBLE);
                configurator.animateProgress(0, 95, 400);
                return false;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only configurator mode routes request-based navigation through the String overload, so
        // the main-mode allow list applies only when the engine calls that overload.
        switch (mode) {
            case MODE_CONFIG:
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String url) {
        switch (mode) {
            case MODE_CONFIG:
                super.onReceivedError(view, errorCode, description, url);
                return;
            default:
                super.onReceivedError(view, errorCode, description, url);
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
        switch (mode) {
            case MODE_CONFIG:
                // Invalid certificates are not accepted
                handler.cancel();
                return;
            default:
                super.onReceivedSslError(view, handler, sslError);
                return;
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case MODE_CONFIG: {
                MainWebActivity host = ((WebViewConfigurator) target).host;
                if (host != null) {
                    // The title shows the URL while loading and is replaced by the page title in
                    // onPageFinished.
                    host.updateTitle(url);
                }
                return;
            }
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {

            case MODE_MAIN: {
                super.onPageFinished(view, url);
                String extraScript = "";
                // The drawing cache can be null, in which case no colour is set. getPixel(100, 3)
                // needs a bitmap at least 101 pixels wide and 4 high.
                if ("".equals(AppConfig.themeColor)) {
                    Bitmap screenshot = view.getDrawingCache();
                    if (screenshot != null) {
                        // No colour configured: take it from the top edge of the page
                        BaseTransferListener.applyThemeColor((MainWebActivity) target, screenshot.getPixel(100, 3));
                    }
                }
                MainWebActivity main = (MainWebActivity) target;
                // Posts an empty message with what 0 after 5000 ms, so the handler reacts five
                // seconds after each finished page.
                main.handler.sendEmptyMessageDelayed(0, 5000L);
                // Nav buttons are only refreshed on API 16 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    main.updateNavButtons();
                }
                // Run the configured script
                if (!"".equals(AppConfig.customScript)) {
                    // Scripts run in a fixed order: the custom script, then the start script
                    // unless it is disabled, then one combined script. Each call passes a null
                    // callback, so no results come back.
                    main.x5WebView.evaluateJavascript(AppConfig.customScript, null);
                }
                if (!AppConfig.startScriptDisabled) {
                    main.x5WebView.evaluateJavascript(StringDecoder.decodeValue(decodeScript("")), null);
                }
                // The combined script has three parts, and its middle part is only included when
                // extraScriptEnabled is set.
                StringBuilder script = new StringBuilder(StringDecoder.decodeValue(decodeScript("")));
                if (AppConfig.extraScriptEnabled) {
                    extraScript = StringDecoder.decodeValue(decodeScript(""));
                }
                script.append(extraScript)
                      .append(StringDecoder.decodeValue(decodeScript("")));
                main.x5WebView.evaluateJavascript(script.toString(), null);
                return;
            }

            default: { // MODE_CONFIG
                WebViewConfigurator configurator = (WebViewConfigurator) target;
                // Swaps the progress bar for the content view once the page is done, undoing the
                // setup in shouldOverrideUrlLoading.
                configurator.progressBar.setVisibility(View.GONE);
                configurator.contentView.setVisibility(View.VISIBLE);
                MainWebActivity host = configurator.host;
                if (host != null) {
                    host.updateTitle(view.getTitle());
                }
                // Here super runs after the view updates, while main mode calls it first.
                super.onPageFinished(view, url);
                return;
            }
        }
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (mode) {
            case MODE_CONFIG:
                super.onLoadResource(view, url);
                return;
            default:
                super.onLoadResource(view, url);
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case MODE_CONFIG:
                // Returning null means no response is substituted, so the WebView fetches the
                // resource itself. In configurator mode the superclass is never consulted.
                return null;
            default:
                return super.shouldInterceptRequest(view, url);
        }
    }
}
