// Stand-in for two library classes under one name. With a Context it is the dialog library's
// builder: an AlertDialog from its AlertParams. With a URL it is the download library's task:
// show() fetches the URL on a thread into the public Downloads folder, under the URL's file name,
// and tells its callback how it ended.
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import transfer.BaseTransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DialogBuilder {
    // The download tasks that are fetching now.
    public static final List<DialogBuilder> running = new CopyOnWriteArrayList<>();

    public AlertParams params;
    private DialogInterface.OnClickListener secondaryListener;

    public final String url;
    public String title;
    public boolean cancelable;
    public CharSequence message;
    public int neutralButton;
    public final Style style = new Style();
    public BaseTransferListener neutralButtonCallback;
    public boolean blocked;
    // Set to stop a running task; it then ends without telling its callback.
    public volatile boolean stopped;

    public DialogBuilder(Context context) {
        this.url = null;
        this.params = new AlertParams(context);
    }

    public DialogBuilder(String url) {
        this.url = url;
    }

    public void setSecondaryListener(DialogInterface.OnClickListener listener) {
        this.secondaryListener = listener;
    }

    public AlertDialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(android.R.string.cancel, secondaryListener)
                .create();
    }

    public void show() {
        running.add(this);
        new Thread(this::fetch).start();
    }

    private void fetch() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, Uri.parse(url).getLastPathSegment());
        try {
            dir.mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1 && !stopped; ) {
                    out.write(buffer, 0, n);
                }
            }
            if (!stopped) {
                neutralButtonCallback.completed(file);
            }
        } catch (IOException | RuntimeException e) {
            neutralButtonCallback.failed(e);
        } finally {
            running.remove(this);
        }
    }

    public static class Style {
        public final ButtonStyle buttonStyle = new ButtonStyle();
    }

    public static class ButtonStyle {
        public int textColor;
    }
}
