package app.web;

import app.bootstrap.MainWebActivity;
import app.dispatch.DispatchTask;

// A page's download, from the X5 or the system view, goes to DispatchTask 9 on the UI thread.
public final class DownloadStartListener implements com.tencent.smtt.sdk.DownloadListener, android.webkit.DownloadListener {
    public final MainWebActivity host;

    public DownloadStartListener(MainWebActivity host) {
        this.host = host;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        host.runOnUiThread(new DispatchTask(this, 9, url));
    }
}
