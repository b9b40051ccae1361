/*
 * A plain android.webkit.WebView subclass that only passes its context up.
 */
package app.bootstrap.webview;

import android.content.Context;
import android.webkit.WebView;

public final class SystemWebViewWrapper extends WebView {

    public SystemWebViewWrapper(Context context) {
        super(context);
    }
}
