package transfer;

import android.app.Activity;

import java.io.File;

// Told by a download task how it ended.
public abstract class BaseTransferListener {
    // The web views' text zoom, in percent; WebViewConfigurator reads the stored one over it.
    public static int textZoom = 100;

    public static void applyThemeColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public abstract void completed(File file);

    public abstract void failed(Exception error);
}
