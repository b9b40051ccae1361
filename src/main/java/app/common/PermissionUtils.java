/*
 * Checks a batch of permissions through the PlatformCompat wrapper and reports whether all of them
 * are granted.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

import app.util.PlatformCompat;

public final class PermissionUtils {

    // True when every permission is granted.
    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array returns true; the first permission that is not granted returns false
        // without checking the rest.
        for (String permission : permissions) {
            if (PlatformCompat.checkPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
