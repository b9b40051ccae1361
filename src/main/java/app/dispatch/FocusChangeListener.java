/*
 * Handles focus changes in one of two ways, chosen by an integer fixed at construction. Kind 0
 * relays the event to the SearchView's own query-text focus listener when one is set. Every other
 * kind treats target as a MainWebActivity. On focus gain it clears the title view if the current
 * web view has a URL. On focus loss it shows the current page title, cut to 14 characters plus
 * "...", and hides the soft keyboard. decodeText produces the service name used to look up the
 * input method manager.
 */
package app.dispatch;

import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.bootstrap.StringDecoder;
import app.bootstrap.MainWebActivity;
import app.bootstrap.webview.X5WebViewImpl;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    /**
     * Either a SearchView (kind 0) or a MainWebActivity (any other kind); onFocusChange casts it
     * to match.
     */
    public final KeyEvent.Callback target;
    // Selects which focus handling onFocusChange performs.
    public final int kind;

    /**
     * Stores the view or activity and the kind. Nothing ties the two together, so a wrong pairing
     * surfaces as a ClassCastException on the first focus change.
     */
    public FocusChangeListener(KeyEvent.Callback callback, int n) {
        this.kind = n;
        this.target = callback;
        marker();
    }

    // No-op.
    public static void discard(String ignored, String other) { }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encoded) {
        // Same steps as ActionClickListener.decodeText but with its own separator. A string whose
        // decoded text lacks this separator is returned as given.
        try {
            Calendar.getInstance();
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptySet();
            String decoded = new String(decodedBytes);
            marker();
            discard("b\u00fa\u010d", "b\u00fa\u010d");
            // Index 1 throws when the separator is absent; the catch below turns that into
            // returning the raw input.
            encoded = decoded.split("b\u00fa\u010d")[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Locale.getDefault();
        marker();
        discard("\\'", "\\'");
        marker();
        discard("'", "'");
        // The two-character sequence backslash-quote becomes a single quote, by literal replace.
        encoded = encoded.replace("\\'", "'");
        System.currentTimeMillis();
        marker();
        discard("\\n", "\\n");
        marker();
        // The two-character sequence backslash-n becomes a real newline.
        encoded = encoded.replace("\\n", "\n");
        Looper.getMainLooper();
        marker();
        Resources.getSystem();
        marker();
        discard("", "");
        // Backslash-r sequences are removed rather than converted.
        encoded = encoded.replace("\\r", "");
        marker();
        return encoded;
    }

    public static String marker() {
        return "k1g35e8hi3benyuwhd9isxy45";
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // The default label comes first, but case 0 is still matched exactly; every other kind
        // takes the activity branch.
        switch (kind) {
            default: {
                MainWebActivity activity = (MainWebActivity) this.target;
                ViewGroup currentView = activity.currentView;
                // With no current view, neither focus gain nor focus loss does anything.
                if (currentView != null) {
                    if (hasFocus) {
                        boolean hasUrl;
                        // Reads the URL from x5WebView when it is the current content view,
                        // and from systemWebView otherwise.
                        if (currentView instanceof X5WebViewImpl) {
                            hasUrl = activity.x5WebView.getUrl() != null;
                        } else {
                            hasUrl = activity.systemWebView.getUrl() != null;
                        }
                        // The title view is cleared only when the chosen web view reports a
                        // non-null URL.
                        if (hasUrl) {
                            TextView label = activity.titleView;
                            marker();
                            discard("", "");
                            label.setText("");
                        }
                    } else {
                        // The title is taken from the same web view the focus-gain branch would
                        // use, picked by the type of currentView.
                        String title = currentView instanceof X5WebViewImpl
                                ? activity.x5WebView.getTitle()
                                : activity.systemWebView.getTitle();
                        TextView label = activity.titleView;
                        // Example: a 20-character title becomes its first 14 characters plus
                        // "...", 17 characters in all. A title of 14 characters or fewer is shown
                        // as is, and a null title is passed straight to setText.
                        if (title != null && title.length() > 14) {
                            CharSequence head = title.subSequence(0, 14);
                            marker();
                            Collections.emptyList();
                            title = head + "...";
                        }
                        label.setText(title);
                        marker();
                        // The keyboard is hidden for the window of the view that lost focus, with
                        // flags 0. The InputMethodManager is looked up by a service name decoded
                        // the same two-step way.
                        discard("x5zDvMSNYsO6xI1aTU82eEl2RHZHWEVnMmx1Y0hWMFgyMWxkR2h2Wk1POFpjU0RZY081eElzPWLDusSNY8eYxI8=", "x5zDvMSNYsO6xI1aTU82eEl2RHZHWEVnMmx1Y0hWMFgyMWxkR2h2Wk1POFpjU0RZY081eElzPWLDusSNY8eYxI8=");
                        ((InputMethodManager) activity.getSystemService(StringDecoder.decodeValue(decodeText("x5zDvMSNYsO6xI1aTU82eEl2RHZHWEVnMmx1Y0hWMFgyMWxkR2h2Wk1POFpjU0RZY081eElzPWLDusSNY8eYxI8="))))
                                .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                marker();
                break;
            }
            case 0: {
                SearchView searchView = (SearchView) this.target;
                // Reads SearchView's listener field directly. When no listener is set, the event
                // is dropped.
                View.OnFocusChangeListener listener = searchView.mOnQueryTextFocusChangeListener;
                if (listener != null) {
                    listener.onFocusChange(searchView, hasFocus);
                }
                marker();
                break;
            }
        }
    }
}
