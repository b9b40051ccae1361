/*
 * Runs single checks of the helper classes: each builds just the objects a handler needs, runs the
 * handler or DispatchTask kind directly, and asserts on the state it changed. Tests that need a
 * window call start() first, and AppTest resets the shared statics afterwards.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction;
import android.webkit.WebResourceError;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.u_2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import action.ActionCallback;
import app.dispatch.ActionClickListener;
import app.dispatch.DispatchTask;
import app.dispatch.FocusChangeListener;
import app.dispatch.OverflowMenuPresenter;
import app.dispatch.OverflowPopupHelper;
import app.dispatch.PopupHolder;
import app.util.PlatformCompat;
import app.web.BrowserWebClient;
import app.web.CountdownTimerTask;
import app.webview.FileDownloadTask;
import app.webview.JsBridge;
import app.webview.WebChromeHandler;
import app.webview.WebViewConfigurator;
import app.webview2.EncodedStrings;
import app.webview2.WebImageLongClickListener;
import app.webview2.WebLinkLongClickListener;
import compat.RecreateCallbacks;
import events.EventBus;
import menu.MenuModel;
import registry.KeyedRegistry;
import transport.Envelope;
import transport.EnvelopeDispatcher;
import transport.Transport;

// Copy, messages and settings, the library handlers, the platform wrappers and the decode helpers.
public class HandlersTest extends AppTest {

    @Test
    public void copyStopsAtTheHiddenClipboardServiceName() {
        start();
        EditText text = new EditText(activity);
        text.setText("hello");
        // The clipboard service's name is a hidden string, which nothing decodes: no service answers it.
        assertThrows(NullPointerException.class, () -> new ActionClickListener(activity, text).onClick(text));
        assertFalse(activity.getSystemService(ClipboardManager.class).hasPrimaryClip());
    }

    @Test
    public void messagesShowAsToasts() {
        start();
        // Both an Activity and the Application context are expected to produce a toast with the
        // exact text.
        EncodedStrings.showMessage(activity, "from the UI thread");
        assertEquals("from the UI thread", ShadowToast.getTextOfLatestToast());
        EncodedStrings.showMessage(RuntimeEnvironment.getApplication(), "directly");
        assertEquals("directly", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void putSettingKeepsTheFirstValueAndTakesTheQuotedPart() {
        // Only the text between the quotes is kept, so name="value"] stores value; the second put
        // for the same key is ignored, and text with no quotes is stored unchanged.
        EncodedStrings.putSetting("quoted", "name=\"value\"]");
        EncodedStrings.putSetting("quoted", "later");
        EncodedStrings.putSetting("plain", "as it is");
        assertEquals("value", EncodedStrings.settings.get("quoted"));
        assertEquals("as it is", EncodedStrings.settings.get("plain"));
    }

    @Test
    public void libraryTasksRunThroughTheirParts() {
        start();
        OverflowMenuPresenter presenter = new OverflowMenuPresenter();
        presenter.menu = new MenuModel();
        List<MenuModel> told = new ArrayList<>();
        presenter.menu.callback = told::add;
        presenter.menuView = activity.titleView;
        presenter.pendingOpenRunnable = () -> { };
        OverflowPopupHelper popup = new OverflowPopupHelper(new PopupWindow(new View(activity), 10, 10), activity.titleView);
        // Kind 0 with a presenter and popup tells the menu's callback, shows the popup, records it
        // on the presenter and clears the pending open runnable.
        new DispatchTask(presenter, 0, popup).run();
        assertEquals(List.of(presenter.menu), told);
        assertTrue(popup.isShowing());
        assertSame(popup, presenter.overflowPopup);
        assertNull(presenter.pendingOpenRunnable);

        Application app = RuntimeEnvironment.getApplication();
        RecreateCallbacks callbacks = new RecreateCallbacks();
        app.registerActivityLifecycleCallbacks(callbacks);
        // Kind 1 records the activity as the callbacks' current activity.
        new DispatchTask(activity, 1, callbacks).run();
        assertSame(activity, callbacks.currentActivity);
        // Kind 2 unregisters the callbacks from the application, which the private callback list
        // confirms.
        new DispatchTask(callbacks, 2, app).run();
        assertFalse(ReflectionHelpers.<List<?>>getField(app, "mActivityLifecycleCallbacks").contains(callbacks));

        // Kind 3 with the activity's token and the ActivityThread is expected to leave the
        // activity stopped.
        new DispatchTask(activity.getActivityToken(), 3, RuntimeEnvironment.getActivityThread()).run();
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "mStopped"));

        KeyedRegistry registry = new KeyedRegistry(1);
        LinkedList<Object> waiting = new LinkedList<>(List.of("item"));
        // The empty-string key holds the queue that kind 4 drains into the fragment.
        registry.entries.put("", waiting);
        u_2 fragment = new u_2();
        // Kind 4 moves every waiting item into fragment.received, leaving the queue empty.
        new DispatchTask(registry, 4, fragment).run();
        assertEquals(List.of("item"), fragment.received);
        assertTrue(waiting.isEmpty());

        Transport transport = new Transport();
        EnvelopeDispatcher dispatcher = new EnvelopeDispatcher(transport);
        Envelope envelope = new Envelope(7);
        // The envelope is registered under its id 7, so kind 5 can remove it after sending.
        dispatcher.pending.put(7, envelope);
        // Kind 5 sends the envelope through the transport and drops it from pending.
        new DispatchTask(dispatcher, 5, envelope).run();
        assertEquals(List.of(envelope), transport.sent);
        assertTrue(dispatcher.pending.isEmpty());

        int posted = EventBus.getInstance().posted.size();
        // The one-argument task on the event bus posts exactly one event per run.
        new DispatchTask(EventBus.getInstance()).run();
        assertEquals(posted + 1, EventBus.getInstance().posted.size());
    }

    @Test
    public void registryWithoutFragmentOrEventsLeftThrows() {
        // Kind 4 with a null fragment is expected to throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new DispatchTask(new KeyedRegistry(1), 4, null).run());
        DispatchTask next = new DispatchTask(EventBus.getInstance());
        // The same task is run ten times without error; the eleventh run must throw
        // IllegalStateException.
        for (int i = 0; i < 10; i++) {
            next.run();
        }
        assertThrows(IllegalStateException.class, next::run);
    }

    @Test
    public void libraryClickAndFocusHandlers() {
        start();
        boolean[] ran = {false};
        // Kind 0 with an ActionCallback simply invokes it, even with a null view.
        new ActionClickListener(activity, (ActionCallback) () -> ran[0] = true, 0).onClick(null);
        assertTrue(ran[0]);

        PopupHolder holder = new PopupHolder(activity.titleView, "Menu");
        MenuItem[] selected = {null};
        holder.callback = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> (selected[0] = (MenuItem) args[1]) != null);
        ActionClickListener forward = new ActionClickListener(holder);
        // While the holder is not visible the click forwards nothing.
        forward.onClick(null);
        assertNull(selected[0]);
        holder.visible = true;
        forward.onClick(null);
        // Once visible, the click sends a home item titled with the holder's text.
        assertEquals(android.R.id.home, selected[0].getItemId());
        assertEquals("Menu", selected[0].getTitle());

        SearchView search = new SearchView(activity);
        View[] focused = {null};
        search.mOnQueryTextFocusChangeListener = (view, hasFocus) -> focused[0] = hasFocus ? view : null;
        // Kind 0 forwards focus to the SearchView's query listener with the SearchView as the
        // view, even though the event's view is null.
        new FocusChangeListener(search, 0).onFocusChange(null, true);
        assertSame(search, focused[0]);
    }

    @Test
    public void platformWrappersAnswerAsThePlatform() {
        start();
        assertEquals(Build.VERSION.PREVIEW_SDK_INT, PlatformCompat.getPreviewSdkInt());
        assertEquals(Build.VERSION.BASE_OS, PlatformCompat.getBaseOs());
        assertEquals(Build.VERSION.SECURITY_PATCH, PlatformCompat.getSecurityPatch());
        // Before the grant the plain check reports the camera as denied; after it the activity
        // check reports granted.
        assertEquals(PackageManager.PERMISSION_DENIED, PlatformCompat.checkPermission(activity, Manifest.permission.CAMERA));
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, PlatformCompat.checkActivityPermission(activity, Manifest.permission.CAMERA));
        PlatformCompat.requestActivityPermissions(activity, new String[]{Manifest.permission.CAMERA});
        // The wrapper asks with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Each accessibility wrapper returns the platform's own constant, compared in order.
        assertArrayEquals(new AccessibilityAction[]{AccessibilityAction.ACTION_SHOW_ON_SCREEN, AccessibilityAction.ACTION_SCROLL_TO_POSITION,
                        AccessibilityAction.ACTION_SCROLL_UP, AccessibilityAction.ACTION_SCROLL_DOWN, AccessibilityAction.ACTION_SCROLL_LEFT,
                        AccessibilityAction.ACTION_SCROLL_RIGHT, AccessibilityAction.ACTION_CONTEXT_CLICK},
                new AccessibilityAction[]{PlatformCompat.showOnScreenAction(), PlatformCompat.scrollToPositionAction(),
                        PlatformCompat.scrollUpAction(), PlatformCompat.scrollDownAction(), PlatformCompat.scrollLeftAction(),
                        PlatformCompat.scrollRightAction(), PlatformCompat.contextClickAction()});
        // A stub error whose code and text the two wrappers must return unchanged.
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() {
                return 404;
            }

            public CharSequence getDescription() {
                return "gone";
            }
        };
        assertEquals(404, PlatformCompat.getWebErrorCode(error));
        assertEquals("gone", PlatformCompat.getWebErrorDescription(error));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, 0);
        // A plain ArrayAdapter counts as a themed spinner adapter and comes back as the same
        // object.
        assertTrue(PlatformCompat.isThemedSpinnerAdapter(adapter));
        assertSame(adapter, PlatformCompat.asThemedSpinnerAdapter(adapter));
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        assertEquals(connectivity.getActiveNetwork(), PlatformCompat.getActiveNetwork(connectivity));
        StaticLayout.Builder layout = StaticLayout.Builder.obtain("text", 0, 4, new TextPaint(), 100);
        PlatformCompat.applyTextDirection(layout, TextDirectionHeuristics.RTL);
        // The direction set through the wrapper ends up in the builder's private field.
        assertSame(TextDirectionHeuristics.RTL, ReflectionHelpers.getField(layout, "mTextDir"));
    }

    @Test
    public void decodeHelpersDecodeTheirOwnEncodingAndReturnOtherInputUnchanged() {
        // Maps each helper to the separator its encoding expects; each is checked with the same
        // payload.
        Map<String, UnaryOperator<String>> bySeparator = Map.of(
                "\u00fc\u00fa\u0101", ActionClickListener::decodeText,
                "b\u00fa\u010d", FocusChangeListener::decodeText,
                "\u00f9d\u0111", PlatformCompat::decodeText,
                "\u01da\u01d8\u0101", CountdownTimerTask::decodeText,
                "e\u01dc\u0111", JsBridge::decodeString,
                "\u01dc\u016b\u010d", WebChromeHandler::decodeString,
                "\ue7c8\u016b\u0105", WebImageLongClickListener::decodeText,
                "\ue7c8a\u0107", WebLinkLongClickListener::decodeText,
                "\u01d4\u00f9\u010d", share.ActionClickListener::decodeText);
        bySeparator.forEach((separator, decode) -> {
            // Encodes "x", the separator and an escaped text; the helper must keep only what
            // follows the separator, unescape the quote and newline, and drop the trailing escaped
            // carriage return.
            String encoded = Base64.encodeToString(("x" + separator + "it\\'s\\na\\r").getBytes(), Base64.NO_WRAP);
            assertEquals("it's\na", decode.apply(encoded));
            // Input that is not in the helper's form comes back unchanged.
            assertEquals("=", decode.apply("="));
        });
        // Helpers whose separators were emptied still give back what they can't decode.
        for (UnaryOperator<String> decode : List.<UnaryOperator<String>>of(app.web.ActionClickListener::decodeText,
                BrowserWebClient::decodeScript, FileDownloadTask::decodeString, WebViewConfigurator::decodeValue,
                EncodedStrings::decodeBase64Text, DispatchTask::decodeText)) {
            // These helpers are only checked for returning input they cannot decode unchanged.
            assertEquals("=", decode.apply("="));
        }
    }
}
