/*
 * A Tencent X5 WebView subclass that only passes its context up.
 */
package app.bootstrap.webview;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

public final class X5WebViewImpl extends WebView {

    public X5WebViewImpl(Context context) {
        super(context);
    }
}
