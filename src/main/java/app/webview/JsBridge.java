/*
 * Exposes methods to the page's JavaScript through @JavascriptInterface. down() hands a data URL
 * and name to FileDownloadTask on the UI thread. getSource() compares a value from the page with
 * decoded constants and updates GlobalState.ready.
 */
package app.webview;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.bootstrap.GlobalState;
import app.bootstrap.MainWebActivity;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class JsBridge {

    /**
     * Supplies the context used to post download tasks; that context must be a MainWebActivity.
     */
    public final ProgressHost host;

    public static String filler() {
        return "vvpljzvjdddftrs5k94yp8zcwqcxd2";
    }

    public static void ignore(String key, String value) {}

    public JsBridge(ProgressHost host) {
        this.host = host;
        filler();
    }

    // Decodes a Base64 payload and keeps the part after the separator, unescaping quotes and line breaks.
    public static String decodeString(String encoded) {
        String payload;
        try {
            Collections.emptyList();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            filler();
            Looper.getMainLooper();
            payload = decoded.split("e\u01dc\u0111")[1];
        } catch (Exception e) {
            filler();
            // A missing separator makes index 1 throw, and the encoded text is then returned as it
            // is.
            return encoded;
        }
        ViewConfiguration.getPressedStateDuration();
        filler();
        Collections.emptySet();
        filler();
        ignore("'", "'");
        String unescapedQuotes = payload.replace("\\'", "'");
        TimeUnit.values();
        filler();
        ignore("\\n", "\\n");
        filler();
        ignore("\n", "\n");
        String unescapedNewlines = unescapedQuotes.replace("\\n", "\n");
        System.nanoTime();
        filler();
        Executors.defaultThreadFactory();
        filler();
        ignore("", "");
        String result = unescapedNewlines.replace("\\r", "");
        filler();
        return result;
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        Context context = host.context;
        ((MainWebActivity) context).runOnUiThread(new FileDownloadTask(context, fileName, dataUrl, 0));
        filler();
    }

    @JavascriptInterface
    public void getSource(String value) {
        filler();
        TimeUnit.values();
        String expected = decodeString("Y8eYxJNlx5zEkXRydWVlx5zEkceWxavEkw==");
        // GlobalState.ready becomes true only for the expected value; a match with the second
        // constant sets it to false, and any other value leaves it unchanged.
        if (!expected.equals(value)) {
            filler();
            ignore("w7vNnKETMlvnkIBrPTilEVZHzGLGe6AYjYMN", "w7vNnKETMlvnkIBrPTilEVZHzGLGe6AYjYMN");
            if (decodeString("w7vNnKETMlvnkIBrPTilEVZHzGLGe6AYjYMN").equals(value)) {
                GlobalState.ready = expected.equals(value);
            }
        } else {
            GlobalState.ready = expected.equals(value);
        }
        filler();
    }

    @JavascriptInterface
    public void openImage(String value) {
        filler();
    }
}
