/*
 * Turns a choice in the X5 image menu into an action on the long-pressed image's URL; the static
 * choose method holds the actions so the system view's menu can reuse them.
 */
package app.webview2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

import app.bootstrap.MainWebActivity;
import app.webview.FileDownloadTask;

// The X5 view's image menu: 0 saves the image, 1 shares its URL, 2 opens it in the browser,
// 3 cancels; each closes the menu.
public final class ImageMenuChoiceListener implements DialogInterface.OnClickListener {
    public final WebImageLongClickListener listener;
    public final WebView.HitTestResult result;

    public ImageMenuChoiceListener(WebImageLongClickListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getExtra holds the image URL that the hit test found.
        choose(listener.activity, result.getExtra(), which);
        dialog.dismiss();
    }

    // Shared with LinkMenuChoiceListener, the system view's image menu.
    static void choose(Activity activity, String url, int which) {
        if (which == 0) {
            // A data: URL carries the image itself, so FileDownloadTask saves it on the UI thread;
            // any other URL goes to the download bar, the same call LinkTask uses for downloads.
            if (url.startsWith("data:")) {
                activity.runOnUiThread(new FileDownloadTask(activity, "", url, 0));
            } else {
                EncodedStrings.setupDialogButtons(activity, url);
            }
        } else if (which == 1) {
            // Shares the URL as plain text through the system chooser.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, url);
            activity.startActivity(Intent.createChooser(send, null));
        } else if (which == 2) {
            MainWebActivity.openInBrowser(activity, url);
        }
    }
}
