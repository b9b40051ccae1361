package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.util.Base64;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebResourceError;
import android.widget.ThemedSpinnerAdapter;

import app.bootstrap.MainWebActivity;

public abstract class PlatformCompat {

    public static int getPreviewSdkInt() {
        int r = Build.VERSION.PREVIEW_SDK_INT;
        return r;
    }

    public static int checkPermission(Context context, String permission) {
        int r = context.checkSelfPermission(permission);
        return r;
    }

    public static int getWebErrorCode(WebResourceError error) {
        int r = error.getErrorCode();
        return r;
    }

    public static int checkActivityPermission(MainWebActivity activity, String permission) {
        int r = activity.checkSelfPermission(permission);
        return r;
    }

    public static Network getActiveNetwork(ConnectivityManager manager) {
        Network r = manager.getActiveNetwork();
        getMarker();
        return r;
    }

    public static AccessibilityNodeInfo.AccessibilityAction showOnScreenAction() {
        AccessibilityNodeInfo.AccessibilityAction r = AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
        getMarker();
        return r;
    }

    public static ThemedSpinnerAdapter asThemedSpinnerAdapter(Object adapter) {
        ThemedSpinnerAdapter r = (ThemedSpinnerAdapter) adapter;
        getMarker();
        return r;
    }

    public static CharSequence getWebErrorDescription(WebResourceError error) {
        CharSequence seq = error.getDescription();
        getMarker();
        return seq;
    }

    public static String getBaseOs() {
        String r = Build.VERSION.BASE_OS;
        getMarker();
        return r;
    }

    public static void applyTextDirection(StaticLayout.Builder builder,
                                          TextDirectionHeuristic direction) {
        builder.setTextDirection(direction);
        getMarker();
    }

    public static void requestActivityPermissions(MainWebActivity activity, String[] permissions) {
        activity.requestPermissions(permissions, 100);
        getMarker();
    }

    public static boolean isThemedSpinnerAdapter(Object adapter) {
        return adapter instanceof ThemedSpinnerAdapter;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollToPositionAction() {
        AccessibilityNodeInfo.AccessibilityAction r = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
        getMarker();
        return r;
    }

    public static String getSecurityPatch() {
        String r = Build.VERSION.SECURITY_PATCH;
        getMarker();
        return r;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollUpAction() {
        AccessibilityNodeInfo.AccessibilityAction r = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
        getMarker();
        return r;
    }

    // Base64-decodes the text, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String textToDecode) {

        String str;
        try {
            byte[] decodedResult = Base64.decode(textToDecode, Base64.DEFAULT);
            String base64String = new String(decodedResult);
            getMarker();
            str = base64String.split("\u00f9d\u0111")[1];
        } catch (Exception e) {
            getMarker();
            return textToDecode;
        }
        getMarker();
        noOp("\\'", "\\'");
        getMarker();
        noOp("'", "'");
        str = str.replace("\\'", "'");

        getMarker();

        noOp("\n", "\n");
        str = str.replace("\\n", "\n");

        getMarker();

        str = str.replace("\\r", "");

        getMarker();
        return str;
    }

    public static void noOp(String s, String s2) {
        // vazio
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollLeftAction() {
        AccessibilityNodeInfo.AccessibilityAction r = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
        getMarker();
        return r;
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollDownAction() {
        AccessibilityNodeInfo.AccessibilityAction r = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
        getMarker();
        return r;
    }

    public static String getMarker() {
        return "hz1qo06og9g2chmq5aavgv91sgmn0k7d0zdx8gvfjtpbzgjf";
    }

    public static AccessibilityNodeInfo.AccessibilityAction scrollRightAction() {
        AccessibilityNodeInfo.AccessibilityAction r = AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
        getMarker();
        return r;
    }

    public static AccessibilityNodeInfo.AccessibilityAction contextClickAction() {
        AccessibilityNodeInfo.AccessibilityAction r = AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
        getMarker();
        return r;
    }

}
