package app.web;

import android.app.Activity;

import app.dispatch.ActionClickListener;
import app.dispatch.DispatchTask;
import app.webview2.EncodedStrings;
import transfer.BaseTransferListener;

import java.io.File;

// Reports the download bar's task: a saved file gets DispatchTask 12's dialog, an error a message.
public final class TransferCallback extends BaseTransferListener {
    public final ActionClickListener listener;

    public TransferCallback(ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void completed(File file) {
        Activity activity = (Activity) listener.owner;
        activity.runOnUiThread(new DispatchTask(activity, file, 12));
    }

    @Override
    public void failed(Exception error) {
        EncodedStrings.showMessage((Activity) listener.owner, String.valueOf(error));
    }
}
