package app.bootstrap;

public final class GlobalState {
    // Set by JsBridge.getSource and while a video plays fullscreen.
    public static boolean ready;
    public static boolean enabled;
}
