// Stand-in for the UI library's overflow popup: a popup window shown at its anchor.
package app.dispatch;

import android.view.View;
import android.widget.PopupWindow;

public class OverflowPopupHelper {
    public final PopupWindow popup;
    public View anchorView;

    public OverflowPopupHelper(PopupWindow popup, View anchorView) {
        this.popup = popup;
        this.anchorView = anchorView;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        if (useOffsets) {
            popup.showAsDropDown(anchorView, x, y);
        } else {
            popup.showAsDropDown(anchorView);
        }
    }
}
