// Stand-in for the UI library's menu mode callback.
package menu;

public interface MenuModeListener {
    void onModeChanged(MenuModel menu);
}
