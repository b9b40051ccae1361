/*
 * Handles WebView browser callbacks for the activity that ProgressHost describes. It swaps the
 * page for fullscreen video views and back, and shows JavaScript alerts and confirms as
 * InfoDialogs. It also drives the error and content views from load progress and forwards title,
 * permission and file-chooser requests to MainWebActivity. The custom-view state lives in
 * host.customView and host.customViewCallback, which onShowCustomView sets and onHideCustomView
 * clears, so the hide path only acts after a show.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.web.InfoDialog;

import app.bootstrap.GlobalState;
import app.bootstrap.MainWebActivity;

import app.dispatch.DispatchTask;

import app.webview2.LinkEvent;

import app.config.AppConfig;

import events.EventBus;

import java.util.Collections;
import java.util.Locale;

import app.resources.R;

public final class WebChromeHandler extends WebChromeClient {

    public static final int kind = 0;

    /**
     * Shared view and activity state that the callbacks read and change.
     */
    public final ProgressHost host;

    public static String filler() {
        return "lhn6ey1a608odej0e0l1wj9yunf";
    }

    public static void ignore(String key, String value) {}

    public WebChromeHandler(ProgressHost host) {
        this.host = host;
        filler();
    }

    // Decodes a Base64 payload and keeps the part after the separator, unescaping quotes and line breaks.
    public static String decodeString(String encoded) {
        String payload;
        try {
            Parcel.obtain();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            filler();
            String[] parts = decoded.split("\u01dc\u016b\u010d");
            SystemClock.elapsedRealtime();
            payload = parts[1];
        } catch (Exception e) {
            filler();
            return encoded;
        }
        Runtime.getRuntime();
        filler();
        ignore("\\'", "\\'");
        filler();
        String unescapedQuotes = payload.replace("\\'", "'");
        System.currentTimeMillis();
        filler();
        Collections.emptyList();
        filler();
        ignore("\n", "\n");
        String unescapedNewlines = unescapedQuotes.replace("\\n", "\n");
        filler();
        ignore("\\r", "\\r");
        filler();
        ignore("", "");
        String result = unescapedNewlines.replace("\\r", "");
        Locale.getDefault();
        filler();
        return result;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        // Inflates the loading view once and caches it in the host, so later calls reuse the same
        // view.
        if (host.progressView == null) {
            host.progressView = LayoutInflater.from(host.context).inflate(R.layout.ag, (ViewGroup) null);
        }
        return host.progressView;
    }

    @Override
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        return super.onCreateWindow(webView, isDialog, isUserGesture, message);
    }

    @Override
    public final void onHideCustomView() {
        final ProgressHost current;
        // Acts only when native fullscreen is off and a custom view is on screen; otherwise
        // nothing is restored.
        if (!AppConfig.nativeFullscreen && (current = host).customView != null) {
            final Context context = current.context;
            final Activity activity = (Activity) context;
            final String value = AppConfig.orientationValue;
            filler();
            ignore("Y2XEj8ecxavEjWZhbHNlx5zFq8SNZceaxI8=", "Y2XEj8ecxavEjWZhbHNlx5zFq8SNZceaxI8=");
            // The orientation is landscape only when the configured value equals the decoded
            // constant; every other value gives portrait.
            activity.setRequestedOrientation(!value.equals(decodeString("Y2XEj8ecxavEjWZhbHNlx5zFq8SNZceaxI8="))
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            current.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(current.customView);
            // The field is cleared before the callback so that a later show is not taken as a
            // second custom view.
            current.customView = null;
            current.customViewCallback.onCustomViewHidden();
            current.contentView.setVisibility(View.VISIBLE);
            if (context instanceof MainWebActivity) {
                ((MainWebActivity) context).setFullscreen(AppConfig.restoreFullscreen);
            }
        }
        filler();
    }

    @Override
    public final boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult jsResult) {
        final Context context;
        try {
            // If the host cannot be read, the alert is still reported as handled.
            context = host.context;
        } catch (Exception e) {
            return true;
        }
        try {
            final InfoDialog infoDialog = new InfoDialog(context);
            infoDialog.message = context.getString(R.string.au);
            infoDialog.info = message;
            infoDialog.confirmText = context.getString(R.string.ak);
            // Confirm and cancel get separate JsDialogListener codes, 1 and 0, and the listeners
            // settle the JsResult; returning true tells WebView that the app handles the dialog
            // itself.
            infoDialog.confirmListener = new JsDialogListener(jsResult, 1);
            infoDialog.cancelText = context.getString(R.string.ai);
            infoDialog.cancelListener = new JsDialogListener(jsResult, 0);
            infoDialog.show();
        } catch (Exception e) {
            // the dialog could not be shown: the alert is cancelled so that the page goes on
            jsResult.cancel();
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(final WebView webView, final String url, final String message, final JsResult jsResult) {
        final InfoDialog infoDialog = new InfoDialog(this.host.context);
        final Context context = this.host.context;
        infoDialog.message = context.getString(R.string.av);
        infoDialog.info = message;
        infoDialog.confirmText = context.getString(R.string.ak);
        // Uses codes 3 and 2, distinct from the alert's, so the listener can tell a confirm apart
        // from an alert.
        infoDialog.confirmListener = new JsDialogListener(jsResult, 3);
        infoDialog.cancelText = context.getString(R.string.ai);
        infoDialog.cancelListener = new JsDialogListener(jsResult, 2);
        infoDialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) host.context).runOnUiThread(new DispatchTask(this, 10, request));
        filler();
    }

    @Override
    public final void onProgressChanged(WebView webView, int newProgress) {
        final ProgressHost current = host;
        int progress = current.progress;
        // Once the host's own progress is at 95 or more, any report from 40 up pushes the bar to
        // 100.
        if (progress >= 95 && newProgress >= 40) {
            current.setProgress(progress, 100, 100);
        }
        // At 40 the error view is hidden, but the content only appears at 60. A report of 50, for
        // example, clears the error while the page stays hidden.
        if (newProgress >= 40 && current.errorView.getVisibility() == View.VISIBLE) {
            current.errorView.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && current.contentView.getVisibility() != View.VISIBLE) {
            current.contentView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, newProgress);
        filler();
    }

    @Override
    public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
        filler();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String text) {
        super.onReceivedTitle(webView, text);
        final MainWebActivity activity = host.webActivity;
        // The title only reaches the activity when the host has one.
        if (activity != null) {
            activity.updateTitle(text);
        }
        filler();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webView, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webView, url, precomposed);
        filler();
    }

    @Override
    public final void onShowCustomView(final View view, final CustomViewCallback customViewCallback) {
        final boolean wasReady = GlobalState.ready;
        final LinkEvent linkEvent = new LinkEvent(332341);
        // Before any view work, an event is posted and both global flags are set to true, so that
        // happens even when the view is rejected below.
        EventBus.getInstance().post(linkEvent);
        GlobalState.ready = true;
        GlobalState.enabled = true;
        final ProgressHost current = host;
        final Context context = current.context;
        if (context instanceof MainWebActivity) {
            ((MainWebActivity) context).setFullscreen(true);
        }
        if (AppConfig.nativeFullscreen) {
            // With native fullscreen the offered view is dismissed at once and never added.
            customViewCallback.onCustomViewHidden();
        } else {
            current.contentView.setVisibility(View.GONE);
            // A second custom view while one is showing is dismissed and the method returns early,
            // skipping the popup.
            if (current.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                filler();
                return;
            }
            // A View can only have one parent, so it is detached first or addView on the decor
            // view would throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            current.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(current.customView, layoutParams);
            // The callback is kept so onHideCustomView can report the view as hidden later.
            current.customViewCallback = customViewCallback;
        }
        if (AppConfig.showPopupWindow) {
            final MainWebActivity mainWebActivity = (MainWebActivity) context;
            final PopupWindow popupWindow = mainWebActivity.popup;
            final View anchor = mainWebActivity.findViewById(R.id.dm);
            popupWindow.showAsDropDown(anchor);
            // The popup is anchored below the view R.id.dm, and PopupDismisser is started on it.
            new PopupDismisser(popupWindow).start();
        }
        super.onShowCustomView(view, customViewCallback);
        filler();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        ((MainWebActivity) this.host.context).fileCallback = filePathCallback;
        ((MainWebActivity) this.host.context).showFileChooser();
        return true;
    }
}
