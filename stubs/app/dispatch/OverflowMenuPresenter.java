// Stand-in for the UI library's overflow menu presenter.
package app.dispatch;

import android.view.View;

import menu.MenuModel;

public class OverflowMenuPresenter {
    public MenuModel menu;
    public View menuView;
    public OverflowPopupHelper overflowPopup;
    public Runnable pendingOpenRunnable;
}
