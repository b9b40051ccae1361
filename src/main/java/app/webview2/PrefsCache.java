package app.webview2;

import java.util.Hashtable;

public final class PrefsCache {
    // Preference values written this run, by key.
    public static final Hashtable<String, String> values = new Hashtable<>();
}
