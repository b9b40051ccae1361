// Stand-in for the UI library's click action callback.
package action;

public interface ActionCallback {
    void execute();
}
