// Stand-in for the compat library's recreate helper: ActivityThread's performStopActivity in its
// three- and two-parameter forms, found by reflection, null where absent.
package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class RecreateHelper {
    public static final Method performStop3Params = find(IBinder.class, boolean.class, String.class);
    public static final Method performStop2Params = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
