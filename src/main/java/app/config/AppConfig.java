package app.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import app.bootstrap.MainWebActivity;
import dialog.DialogBuilder;

import java.io.FileOutputStream;
import java.io.IOException;

// The app's baked-in settings.
public final class AppConfig {
    public static String homeUrl = "https://www.example.com/";
    // True shows the X5 view, false the system WebView.
    public static boolean useX5 = true;
    public static long countdownMillis = 3000;
    public static boolean longClickAllowed = true;
    public static boolean imageMenuEnabled = true;
    // Comma-separated hosts (with their subdomains) that load in the view; empty lets every web URL in.
    public static String allowedUrlPatterns = "";
    public static String customScript = "";
    public static boolean startScriptDisabled = false;
    public static boolean extraScriptEnabled = false;
    // A colour such as "#3F51B5"; empty samples it from each loaded page.
    public static String themeColor = "";
    public static String userAgent = "";
    public static boolean useCache = true;
    public static boolean nativeFullscreen = false;
    public static boolean restoreFullscreen = false;
    public static boolean showPopupWindow = true;
    public static String orientationValue = "";
    public static SharedPreferences prefs;

    // Writes the decoded Base64 data to the path.
    public static void saveDataUrl(String base64, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }

    // The image menu saves images: ask for storage first.
    public static void prepareImageMenu(Activity activity) {
        ((MainWebActivity) activity).requestStoragePermission();
    }

    // Stops the running downloads.
    public static void refresh() {
        for (DialogBuilder task : DialogBuilder.running) {
            task.stopped = true;
        }
    }
}
