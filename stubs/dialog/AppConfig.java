// Stand-in for the download library's configuration, with its lock.
package dialog;

public class AppConfig {
    public static final Object lock = new Object();
}
