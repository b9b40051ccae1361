/*
 * Forwards a choice in the system view's image menu to ImageMenuChoiceListener.choose, with the
 * same codes, then closes the menu.
 */
package app.webview2;

import android.content.DialogInterface;
import android.webkit.WebView;

// The system view's image menu, with the choices of ImageMenuChoiceListener.
public final class LinkMenuChoiceListener implements DialogInterface.OnClickListener {
    public final WebLinkLongClickListener listener;
    public final WebView.HitTestResult result;

    public LinkMenuChoiceListener(WebLinkLongClickListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // getExtra here comes from the android.webkit hit test, so a data: URL again takes the
        // save path.
        ImageMenuChoiceListener.choose(listener.activity, result.getExtra(), which);
        dialog.dismiss();
    }
}
