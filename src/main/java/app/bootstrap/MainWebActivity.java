/*
 * Builds the single browser screen: onCreate inflates the layout, sets up two X5 views and one
 * system WebView with their clients, and attaches only the view that AppConfig.useX5 picks.
 * Navigation, title and download helpers are called back by those clients and listeners. loadUrl
 * and updateNavButtons decide which view to drive by comparing currentView with x5WebView. The
 * consent panel is hidden, and two countdown tasks start, only when the consent preference already
 * exists. The file chooser runs in two steps: showFileChooser starts the picker and
 * onActivityResult answers fileCallback.
 */
package app.bootstrap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bootstrap.webview.SystemWebViewWrapper;
import app.bootstrap.webview.X5WebViewImpl;
import app.common.PermissionUtils;
import app.config.AppConfig;
import app.dispatch.FocusChangeListener;
import app.util.PlatformCompat;
import app.web.ActionClickListener;
import app.web.BrowserWebClient;
import app.web.CountdownTimerTask;
import app.web.DownloadStartListener;
import app.webview.JsBridge;
import app.webview.ProgressHost;
import app.webview.WebChromeHandler;
import app.webview.WebViewConfigurator;
import app.webview2.WebImageLongClickListener;
import app.webview2.WebLinkLongClickListener;
import dialog.LinkCoordinator;
import transfer.BaseTransferListener;

import kceq.e6ed.R;

// The web shell's screen: the site in the X5 or the system view, with its bars and panels.
public final class MainWebActivity extends Activity {
    /**
     * Prefixes that mark a page the app loads itself; isWebUrl compares them with the lowercased
     * URL, so any other scheme is opened outside by handleLink.
     */
    public static final String[] schemes = {"http://", "https://"};
    /**
     * Only results carrying this code are routed to fileCallback in onActivityResult.
     */
    private static final int FILE_CHOOSER_REQUEST = 1;

    /**
     * Set to this in onCreate.
     */
    public Activity activity;
    /**
     * Bound to the main looper, so work posted here runs on the UI thread whichever thread posts
     * it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public X5WebViewImpl x5WebView;
    public SystemWebViewWrapper systemWebView;
    /**
     * Holds the state that the system view's JsBridge and WebChromeHandler act on; loadUrl
     * animates its bar when the system view is current.
     */
    private ProgressHost systemHost;
    /**
     * The one view actually added to web_frame; the other main view is configured but never
     * attached.
     */
    public ViewGroup currentView;
    public View webContainer;
    /**
     * Second X5 view, shown inside viewer_frame with its own progress bar.
     */
    public X5WebViewImpl viewerWebView;
    public View consentPanel;
    public TextView titleView;
    public Button backButton;
    public Button forwardButton;
    public View bottomBar;
    public Button leftButton;
    public Button middleButton;
    public Button rightButton;
    public PopupWindow popup;
    /**
     * Set before showFileChooser runs, and cleared after onActivityResult answers it once.
     */
    public ValueCallback<Uri[]> fileCallback;
    /**
     * Written by loadHomeUrl.
     */
    public String currentUrl;

    /**
     * The wiring needs this order: views are looked up first, then the web views are built and
     * configured, then only one is attached, and the consent check runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.main);
        titleView = findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        forwardButton = findViewById(R.id.forward);
        webContainer = findViewById(R.id.viewer);
        consentPanel = findViewById(R.id.consent);
        bottomBar = findViewById(R.id.download_bar);
        leftButton = findViewById(R.id.download_start);
        middleButton = findViewById(R.id.download_pause);
        rightButton = findViewById(R.id.download_close);
        ProgressBar progressBar = findViewById(R.id.progress);

        // The main X5 view gets its configurator, page client, image long-press menu and download
        // listener.
        x5WebView = new X5WebViewImpl(this);
        new WebViewConfigurator(this, x5WebView, progressBar, this);
        x5WebView.setWebViewClient(new BrowserWebClient(0, this));
        x5WebView.setOnLongClickListener(new WebImageLongClickListener(this, x5WebView));
        x5WebView.setDownloadListener(new DownloadStartListener(this));
        x5WebView.setDrawingCacheEnabled(true);

        viewerWebView = new X5WebViewImpl(this);
        ((ViewGroup) findViewById(R.id.viewer_frame)).addView(viewerWebView);
        // The viewer's configurator reports its progress to viewer_progress, not to the main bar.
        WebViewConfigurator viewer = new WebViewConfigurator(this, viewerWebView, findViewById(R.id.viewer_progress), this);
        viewer.contentView = viewerWebView;

        // The system view's host fields are filled before JsBridge and WebChromeHandler receive
        // systemHost, because both act on those fields.
        systemWebView = new SystemWebViewWrapper(this);
        systemHost = new ProgressHost();
        systemHost.context = this;
        systemHost.webActivity = this;
        systemHost.progressBar = progressBar;
        systemHost.contentView = systemWebView;
        // A standalone view that is never added to the layout.
        systemHost.errorView = new View(this);
        systemWebView.getSettings().setJavaScriptEnabled(true);
        systemWebView.getSettings().setDomStorageEnabled(true);
        // Uses the static zoom in percent, which is 100 unless something has changed it.
        systemWebView.getSettings().setTextZoom(BaseTransferListener.textZoom);
        systemWebView.addJavascriptInterface(new JsBridge(systemHost),
                StringDecoder.decodeValue(WebViewConfigurator.decodeValue("")));
        systemWebView.setWebChromeClient(new WebChromeHandler(systemHost));
        systemWebView.setWebViewClient(new LinkCoordinator(this));
        systemWebView.setOnLongClickListener(new WebLinkLongClickListener(this, systemWebView));
        systemWebView.setDownloadListener(new DownloadStartListener(this));

        // Both views keep their listeners either way, so switching useX5 only changes which one is
        // shown.
        currentView = AppConfig.useX5 ? x5WebView : systemWebView;
        ((ViewGroup) findViewById(R.id.web_frame)).addView(currentView);

        titleView.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        // Pairs of view id and action code: for example R.id.back gets ActionClickListener code 4.
        // Exit and disagree share code 9.
        int[] buttons = {R.id.viewer_close, 0, R.id.back, 4, R.id.forward, 5, R.id.reload, 7,
                R.id.home, 8, R.id.landscape, 3, R.id.portrait, 6, R.id.exit, 9, R.id.scan, 10,
                R.id.about, 11, R.id.agree, 12, R.id.disagree, 9, R.id.terms, 13, R.id.privacy, 14};
        // Steps by two so that i reads the id and i + 1 reads its code; the array must keep an
        // even length.
        for (int i = 0; i < buttons.length; i += 2) {
            findViewById(buttons[i]).setOnClickListener(new ActionClickListener(this, buttons[i + 1]));
        }
        // Hint popup built once and reused; PopupDismisser closes it after a pause.
        popup = new PopupWindow(getLayoutInflater().inflate(R.layout.hint, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Empty leaves the status bar alone; otherwise Color.parseColor turns a value such as
        // "#3F51B5" into the bar colour and throws IllegalArgumentException on a malformed value.
        if (!"".equals(AppConfig.themeColor)) {
            BaseTransferListener.applyThemeColor(this, Color.parseColor(AppConfig.themeColor));
        }
        // The consent pref, under the names that ActionClickListener code 12 writes it.
        String consentKey = StringDecoder.decodeValue(ActionClickListener.decodeText(""));
        // Only a stored key counts as consent: the panel hides and two countdown tasks start with
        // the same duration and 1000 ms step, differing only in their last argument. Without the
        // key the panel stays visible until a button acts.
        if (getSharedPreferences(StringDecoder.decodeValue(ActionClickListener.decodeText("")), MODE_PRIVATE)
                .contains(consentKey)) {
            consentPanel.setVisibility(View.GONE);
            new CountdownTimerTask(this, AppConfig.countdownMillis, 1000, 0).start();
            new CountdownTimerTask(this, AppConfig.countdownMillis, 1000, 1).start();
        }
    }

    public static boolean isWebUrl(MainWebActivity activity, String url) {
        String lowerUrl = url.toLowerCase();
        for (String scheme : schemes) {
            if (lowerUrl.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when none does.
     */
    public static void openInBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The X5 view loads directly. The system view first shows its bar and animates it from 0 to 95
     * over 400 ms; the bar stays at 95 until a later animation reaches 100 and hides it.
     */
    public void loadUrl(String url) {
        if (currentView == x5WebView) {
            x5WebView.loadUrl(url);
        } else {
            systemHost.progressBar.setVisibility(View.VISIBLE);
            systemHost.setProgress(0, 95, 400);
            systemWebView.loadUrl(url);
        }
    }

    public void loadHomeUrl() {
        // Stored before loading, so currentUrl is set even if the load fails.
        currentUrl = AppConfig.homeUrl;
        loadUrl(currentUrl);
    }

    public void exitConfirm() {
        // Confirm finishes the activity; the negative button has no listener and only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit)
                .setPositiveButton(R.string.ak, (dialog, which) -> finish())
                .setNegativeButton(R.string.ai, null)
                .show();
    }

    // Asks for the permissions that scanning and saving need.
    public void requestPermissions() {
        // Both permissions go in one request, which fires even when they are already granted.
        PlatformCompat.requestActivityPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    // A URL that is not a web page opens outside the app; true when it was taken.
    public boolean handleLink(Activity activity, String url) {
        // For http and https it returns false, so the caller loads the page in the view;
        // "tel:123", for example, opens outside and returns true.
        if (isWebUrl(this, url)) {
            return false;
        }
        openInBrowser(activity, url);
        return true;
    }

    public void updateTitle(String title) {
        titleView.setText(title);
    }

    public void updateNavButtons() {
        // Reads history from whichever view is current, so the buttons track the shown view only.
        boolean x5 = currentView == x5WebView;
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // A page's file input: the chosen file goes back through fileCallback.
    public void showFileChooser() {
        // Any MIME type, limited to openable content; the pick comes back through onActivityResult
        // under FILE_CHOOSER_REQUEST.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null callback means no page is waiting, so a stray result is ignored.
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            // A cancelled pick, or one with no data, answers null instead of an array.
            boolean chosen = resultCode == RESULT_OK && data != null && data.getData() != null;
            fileCallback.onReceiveValue(chosen ? new Uri[]{data.getData()} : null);
            // Cleared so that the same callback is never answered twice.
            fileCallback = null;
        }
    }

    // True when files may be saved; otherwise asks for it.
    public boolean requestStoragePermission() {
        // Returns false after requesting the permission, so the caller must try again once it is
        // granted.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // An already-granted permission returns true at once and no request is made.
        if (PermissionUtils.hasPermissions(this, storage)) {
            return true;
        }
        PlatformCompat.requestActivityPermissions(this, storage);
        return false;
    }

    public boolean isLongClickAllowed() {
        // Reads the static flag on every call, so a change takes effect at the next long press.
        return AppConfig.longClickAllowed;
    }
}
