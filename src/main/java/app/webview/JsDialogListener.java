package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

// Answers a page's alert or confirm: kind 2 cancels, every other kind confirms.
public final class JsDialogListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsDialogListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 2) {
            result.cancel();
        } else {
            result.confirm();
        }
    }
}
