// Stand-in for the UI library's menu item: the home item with the popup's title.
package menu;

import android.content.Context;

import com.android.internal.view.menu.ActionMenuItem;

public class MenuItemImpl extends ActionMenuItem {

    public MenuItemImpl(Context context, CharSequence title) {
        super(context, 0, android.R.id.home, 0, 0, title);
    }
}
