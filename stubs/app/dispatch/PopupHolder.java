// Stand-in for the UI library's popup menu holder: its view, menu title, window callback and
// whether it shows.
package app.dispatch;

import android.view.View;
import android.view.Window;

public class PopupHolder {
    public final View view;
    public final CharSequence menu;
    public Window.Callback callback;
    public boolean visible;

    public PopupHolder(View view, CharSequence menu) {
        this.view = view;
        this.menu = menu;
    }
}
