package androidx.activity;

import app.bootstrap.MainWebActivity;
import app.dispatch.DispatchTask;
import app.web.DownloadStartListener;
import app.webview2.EncodedStrings;
import dialog.LinkCoordinator;

// Runs on the UI handler after a link or download was not taken outside: kind 10 loads the
// link in the view, kind 11 starts the download bar for it.
public final class LinkTask implements Runnable {
    public final int kind;
    public final DispatchTask task;

    public LinkTask(int kind, DispatchTask task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        String url = (String) task.payload;
        if (kind == 10) {
            MainWebActivity host = ((LinkCoordinator) task.target).host;
            host.loadUrl(url);
        } else {
            EncodedStrings.setupDialogButtons(((DownloadStartListener) task.target).host, url);
        }
    }
}
