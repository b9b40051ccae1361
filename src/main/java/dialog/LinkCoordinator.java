package dialog;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bootstrap.MainWebActivity;
import app.dispatch.DispatchTask;

// The system view's client: every clicked link goes to DispatchTask 8 on the UI thread.
public final class LinkCoordinator extends WebViewClient {
    public final MainWebActivity host;

    public LinkCoordinator(MainWebActivity host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        host.runOnUiThread(new DispatchTask(this, 8, url));
        return true;
    }
}
