// Stand-in for the download library's holder of its configuration instance.
package dialog;

public class AppHolder {
    public static AppConfig instance = new AppConfig();
}
