/*
 * Chrome client for the X5 views that passes a page's permission request to DispatchTask 11 on the
 * UI thread.
 */
package webview;

import android.app.Activity;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.WebChromeClient;

import app.dispatch.DispatchTask;
import app.webview.WebViewConfigurator;

// The X5 views' chrome client: a page's permission request goes to DispatchTask 11.
public final class X5ChromeHandler extends WebChromeClient {
    public final WebViewConfigurator host;

    public X5ChromeHandler(WebViewConfigurator host) {
        this.host = host;
    }

    /**
     * host.context is cast to Activity, so a configurator built with any other context throws
     * ClassCastException here.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        ((Activity) host.context).runOnUiThread(new DispatchTask(this, 11, request));
    }
}
