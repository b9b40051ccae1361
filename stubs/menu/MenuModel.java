// Stand-in for the UI library's menu: the listener told when its mode changes.
package menu;

public class MenuModel {
    public MenuModeListener callback;
}
