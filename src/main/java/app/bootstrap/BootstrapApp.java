/*
 * Application subclass that publishes itself in the static instance field when the process creates
 * it, before any activity starts.
 */
package app.bootstrap;

import android.app.Application;

public final class BootstrapApp extends Application {
    public static BootstrapApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
