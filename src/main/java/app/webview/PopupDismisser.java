/*
 * A background thread that sleeps and then posts the dismissal of the popup to the main looper.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

// Dismisses the hint popup on the UI thread after a pause.
public final class PopupDismisser extends Thread {
    public static final long PAUSE_MILLIS = 3000;
    public final PopupWindow popup;

    public PopupDismisser(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            // Sleeps on this thread, not the UI thread, so the screen keeps responding during the
            // pause.
            Thread.sleep(PAUSE_MILLIS);
        } catch (InterruptedException e) {
            // An interrupted pause returns early and leaves the popup open.
            return;
        }
        // PopupWindow must be changed on the UI thread, so the dismiss is posted instead of called
        // here.
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
