/*
 * Defines one Runnable type whose run() switches on an integer kind and treats the stored target
 * and payload as whatever objects that kind expects, casting them on the spot. The kinds cover
 * overflow menu display, activity lifecycle bookkeeping, reflective activity stopping, registry
 * delivery to a fragment, envelope sending, event posting, URL loading and link handling, web
 * permission requests, a toast, and a file-saved prompt. Callers must pair each kind with matching
 * target and payload types, since a mismatch only fails as a ClassCastException when the task
 * runs. Kinds 8 and 9 can post a further LinkTask that wraps this same task onto the host's
 * handler.
 */
package app.dispatch;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import androidx.activity.LinkTask;
import androidx.fragment.app.u_2;

import app.bootstrap.MainWebActivity;
import app.bootstrap.StringDecoder;

import app.util.PlatformCompat;
import compat.RecreateCallbacks;
import compat.RecreateHelper;
import dialog.AlertParams;
import dialog.DialogBuilder;
import dialog.LinkCoordinator;
import download.DownloadDialogAction;
import events.Event;
import events.EventBus;
import menu.MenuModeListener;
import menu.MenuModel;
import registry.KeyedRegistry;
import transport.Envelope;
import transport.EnvelopeDispatcher;
import transport.Transport;
import app.webview2.EncodedStrings;
import app.web.DownloadStartListener;
import app.webview.WebChromeHandler;
import webview.X5ChromeHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.LinkedList;

import app.R;

/**
 * A single task object carries every deferred action, so the meaning of target and payload changes
 * with kind; nothing is checked until run().
 */
public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run(); values outside 0 to 12 fall through to the default toast
     * branch.
     */
    public final int kind;

    /**
     * Holds the secondary object for the chosen kind, such as the popup helper for kind 0, the
     * envelope for kind 5, a URL string for kinds 7 to 9, or a Context for the toast and kind 12.
     */
    public final Object payload;

    /**
     * Holds the object the action acts on, such as the presenter, dispatcher, activity or chrome
     * handler; for the default branch it is the toast text.
     */
    public final Object target;

    /**
     * Takes (target, kind, payload); the other constructor takes (payload, target, kind), so
     * argument order decides which field gets which object.
     */
    public DispatchTask(Object target, int kind, Object payload) {
        super();

        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    public static String emptyText() {
        return "";
    }

    /**
     * Same fields as the other constructor, but with payload first; swapping the two constructors
     * would swap target and payload and break the casts in run().
     */
    public DispatchTask(Object payload, Object target, int kind) {
        super();

        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Builds a kind 6 task that owns a fresh KeyedRegistry of size 10, from which run() draws the
     * next event to post on the given bus.
     */
    public DispatchTask(EventBus eventBus) {
        super();

        this.kind = 6;
        this.target = eventBus;
        this.payload = new KeyedRegistry(10);
    }

    public static void ignore(String staticKey, String legacyKey) {
    }

    // Decodes a Base64 payload; returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        // Any exception from decoding or splitting goes to the catch block, so the caller gets its
        // own string back rather than an error.
        String payload;
        try {
            Calendar.getInstance();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Resources.getSystem();
            String decodedText = new String(decoded);
            emptyText();
            ignore("", "");
            payload = decodedText.split("")[1];
        } catch (Exception e) {
            emptyText();
            return encoded;
        }
        emptyText();
        ignore("\\'", "\\'");
        emptyText();
        ignore("'", "'");
        // Turns escaped single quotes back into plain quotes in the decoded text.
        payload = payload.replace("\\'", "'");
        Parcel.obtain();
        emptyText();
        ignore("", "");
        emptyText();
        Runtime.getRuntime();
        payload = payload.replace("", "\n");
        Parcel.obtain();
        emptyText();
        ignore("", "");
        emptyText();
        Looper.getMainLooper();
        payload = payload.replace("", "");
        Resources.getSystem();
        emptyText();
        return payload;
    }

    @Override
    public final void run() {
        // The default label sits before case 12 in the source, but Java matches labels by value,
        // so kind 12 still reaches its own branch.
        switch (kind) {
            case 0:
                OverflowMenuPresenter presenter = (OverflowMenuPresenter) this.target;

                // Tells the menu's callback first, so listeners see the mode change even if the
                // anchor view is detached and no popup is shown.
                MenuModel menu = presenter.menu;
                if (menu != null) {
                    MenuModeListener cb = menu.callback;
                    if (cb != null) {
                        cb.onModeChanged(menu);
                    }
                }

                View anchorView = presenter.menuView;
                // A null window token means the anchor view is not attached to a window, so the
                // popup step is skipped entirely.
                if (anchorView != null && anchorView.getWindowToken() != null) {
                    OverflowPopupHelper popupHelper = (OverflowPopupHelper) this.payload;
                    boolean eventHandled = false;
                    // The helper counts as handled if it is already showing or has an anchor to
                    // show against; only then is it stored as the presenter's overflow popup.
                    if (popupHelper.isShowing()) {
                        eventHandled = true;
                    } else if (popupHelper.anchorView != null) {
                        eventHandled = true;
                        popupHelper.showPopup(0, 0, false, false);
                    }
                    if (eventHandled) {
                        presenter.overflowPopup = popupHelper;
                    }
                }

                // Cleared on every path so the presenter no longer sees this open request as
                // pending, whether or not a popup appeared.
                presenter.pendingOpenRunnable = null;
                break;
            case 1:
                // Records the target as the callbacks object's current activity.
                RecreateCallbacks lifecycleCallbacks1 = (RecreateCallbacks) this.payload;
                Object activity = this.target;
                lifecycleCallbacks1.currentActivity = activity;
                break;
            case 2:
                // Removes the callbacks from the application so they receive no further lifecycle
                // events.
                android.app.Application app = (android.app.Application) this.payload;
                RecreateCallbacks lifecycleCallbacks2 = (RecreateCallbacks) this.target;
                app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks2);
                break;
            case 3:
                // Stop the activity through the reflected method, preferring the three-parameter form.
                try {
                    Method threeParamMethod = RecreateHelper.performStop3Params;
                    Object activity2 = this.target;
                    Object listener = this.payload;
                    // When the three-parameter method was not resolved, the two-parameter form is
                    // invoked instead with the same activity and a false flag.
                    if (threeParamMethod != null) {
                        Object[] args = {
                                activity2,
                                Boolean.FALSE,
                                StringDecoder.decodeValue(decodeText(""))
                        };
                        // This break leaves the switch straight from inside the try, so the
                        // trailing break after the catch blocks is reached only when an exception
                        // was caught.
                        threeParamMethod.invoke(listener, args);
                        break;
                    } else {
                        Method twoParamMethod = RecreateHelper.performStop2Params;
                        Object[] args2 = {activity2, Boolean.FALSE};
                        twoParamMethod.invoke(listener, args2);
                        break;
                    }
                } catch (RuntimeException e) {
                    // Only an exception of exactly RuntimeException whose message starts with the
                    // decoded prefix is rethrown; subclasses and other messages are swallowed
                    // here.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String msg = e.getMessage();
                        if (msg.startsWith(StringDecoder.decodeValue(decodeText("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable e) {
                    // Any other failure, including reflection errors, is logged with its stack
                    // trace and the task ends normally.
                    String tag = StringDecoder.decodeValue(decodeText(""));
                    String message = StringDecoder.decodeValue(decodeText(""));
                    Log.e(tag, message, e);
                }
                break;
            case 4:
                // Target is the registry and payload the fragment that should receive the
                // registry's entries for the decoded key.
                KeyedRegistry registry = (KeyedRegistry) this.target;
                u_2 fragment = (u_2) this.payload;
                if (fragment != null) {
                    String key;
                    Object objectToSync;
                    LinkedList list;
                    key = StringDecoder.decodeValue(decodeText(""));
                    list = registry.entries.get(key);
                    // On a miss the lookup is repeated while holding a lock on the interned key
                    // string, so callers that lock on the same interned key are serialized with
                    // this read.
                    if (list == null) {
                        objectToSync = key.intern();
                        synchronized (objectToSync) {
                            list = registry.entries.get(key);
                        }
                    }

                    // If the key is still absent after the locked read, nothing is delivered and
                    // no error is raised.
                    if (list != null) {
                        KeyedRegistry.deliver(list, fragment);
                    }
                    break;
                }
                // Reached only with a null fragment; this dereferences the registry, so a null
                // registry fails with NullPointerException before the IllegalArgumentException
                // below.
                registry.getClass();
                {
                    String msg2 = StringDecoder.decodeValue(decodeText(""));
                    throw new IllegalArgumentException(msg2);
                }
            case 5:
                EnvelopeDispatcher eventDispatcher = (EnvelopeDispatcher) this.target;
                // The envelope goes out through the transport of the dispatcher's link.
                Transport transport = eventDispatcher.link.transport;
                Envelope envelope = (Envelope) this.payload;
                transport.send(envelope);
                // The id is dropped from the pending set only after send returns, so an envelope
                // whose send throws stays pending.
                eventDispatcher.pending.remove(Integer.valueOf(envelope.id));
                break;
            case 6:
                KeyedRegistry params = (KeyedRegistry) this.payload;
                // Takes the next event from the registry built in the kind 6 constructor; an empty
                // result is treated as an illegal state instead of being skipped.
                Event result = params.next();
                if (result == null) {
                    String msg3 = StringDecoder.decodeValue(decodeText(""));
                    throw new IllegalStateException(msg3);
                } else {
                    EventBus eventBus = (EventBus) this.target;
                    eventBus.post(result);
                }
                break;
            case 7:
                MainWebActivity webActivity3 = (MainWebActivity) this.target;
                String url2 = (String) this.payload;
                // Loads the payload URL in the activity.
                webActivity3.loadUrl(url2);
                break;
            case 8:
                LinkCoordinator coordinator = (LinkCoordinator) this.target;
                MainWebActivity host = coordinator.host;
                String url = (String) this.payload;
                // Gives the activity the first chance at the URL; only when handleLink returns
                // false is a fallback task posted.
                boolean handled = host.handleLink(host.activity, url);
                if (!handled) {
                    // Wraps this whole task in a LinkTask with code 10 and posts it on the host's
                    // handler, so the fallback runs later on that handler's thread.
                    host.handler.post(new LinkTask(10, this));
                }
                break;
            case 9:
                DownloadStartListener listener2 = (DownloadStartListener) this.target;
                MainWebActivity webActivity = listener2.host;
                String url3 = (String) this.payload;
                // Same flow as kind 8, but reaching the activity through the download listener's
                // host.
                boolean handled2 = webActivity.handleLink(webActivity.activity, url3);
                if (!handled2) {
                    // The fallback uses LinkTask code 11 instead of 10, and is again posted on the
                    // host's handler.
                    listener2.host.handler.post(new LinkTask(11, this));
                }
                break;
            case 10: {
                WebChromeHandler handler = (WebChromeHandler) this.target;
                PermissionRequest request = (PermissionRequest) this.payload;
                String[] resources = request.getResources();
                handler.getClass();
                int length = resources.length;
                String requestPermission = "";
                // Each resource is tested against the decoded substrings and requestPermission is
                // overwritten on each match, so the last matching resource decides it; for
                // example, if both of two resources match, only the second one's permission is
                // checked.
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    if (!resource.contains(StringDecoder.decodeValue(decodeText("")))) {
                        if (resource.contains(StringDecoder.decodeValue(decodeText("")))) {
                            requestPermission = StringDecoder.decodeValue(decodeText(""));
                        }
                    } else {
                        requestPermission = StringDecoder.decodeValue(decodeText(""));
                    }
                    // A resource matching neither of these two substrings keeps whatever the first
                    // test set; a match overrides it with another decoded permission.
                    if (!resource.contains(StringDecoder.decodeValue(decodeText("")))) {
                        boolean contains = resource.contains(
                                StringDecoder.decodeValue(decodeText("")));
                        if (!contains) {
                            continue;
                        }
                    }
                    requestPermission = StringDecoder.decodeValue(decodeText(""));
                }

                boolean ok = true;
                // An empty result means no resource matched, and the request is granted without
                // any permission check.
                boolean empty = "".equals(requestPermission);
                if (!empty) {
                    Context context = handler.host.context;
                    String[] permissions = {requestPermission};
                    String message = null;
                    if (context != null) {
                        boolean denied = false;
                        // Below Android M, runtime permissions do not exist, so ok stays true and
                        // the request is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int length2 = permissions.length;
                            int j = 0;
                            while (true) {
                                if (j < length2) {
                                    int status = PlatformCompat.checkPermission(context, permissions[j]);
                                    // The array holds one permission, so this loop makes a single
                                    // check; any status other than granted starts a system
                                    // permission request.
                                    if (status != PackageManager.PERMISSION_GRANTED) {
                                        denied = true;
                                        break;
                                    }
                                    j++;
                                    continue;
                                }
                                break;
                            }
                            if (denied) {
                                ok = false;
                                // The context is cast to MainWebActivity, so this path needs the
                                // handler's host context to be that activity.
                                PlatformCompat.requestActivityPermissions((MainWebActivity) context, permissions);
                            }
                        }
                        // Shown only when the check failed; the web request is then denied at once
                        // while the system dialog is still pending.
                        if (!ok) {
                            Context context2 = handler.host.context;
                            message = StringDecoder.decodeValue(decodeText(""));
                            EncodedStrings.showMessage(context2, message);
                        }
                    }
                }
                if (ok) {
                    // Granting passes back every requested resource, not only the one whose
                    // permission was checked.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                break;
            }
            case 11: {
                // Repeats the kind 10 logic for the request type from the com.tencent.smtt
                // interfaces and for the X5 chrome handler's host.
                X5ChromeHandler chromeHandler = (X5ChromeHandler) this.target;
                com.tencent.smtt.export.external.interfaces.PermissionRequest tencentRequest = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
                String[] resources2 = tencentRequest.getResources();
                chromeHandler.getClass();
                int length3 = resources2.length;
                // As in kind 10, the last matching resource decides which single permission is
                // checked.
                String requestPermission = "";
                for (int i2 = 0; i2 < length3; i2++) {
                    String current = resources2[i2];
                    if (!current.contains(StringDecoder.decodeValue(decodeText("")))) {
                        if (current.contains(StringDecoder.decodeValue(decodeText("")))) {
                            requestPermission = StringDecoder.decodeValue(decodeText(""));
                        }
                    } else {
                        requestPermission = StringDecoder.decodeValue(decodeText(""));
                    }
                    if (!current.contains(StringDecoder.decodeValue(decodeText("")))) {
                        boolean current2 = current.contains(
                                StringDecoder.decodeValue(decodeText("")));
                        if (!current2) {
                            continue;
                        }
                    }
                    requestPermission = StringDecoder.decodeValue(decodeText(""));
                }

                boolean ok = true;
                boolean empty2 = "".equals(requestPermission);
                if (!empty2) {
                    Context context3 = chromeHandler.host.context;
                    String[] permissions2 = {requestPermission};
                    String message2 = null;
                    if (context3 != null) {
                        boolean denied = false;
                        // With a null context or an SDK below M, ok stays true and the request is
                        // granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int length4 = permissions2.length;
                            int j = 0;
                            while (true) {
                                if (j < length4) {
                                    int status = PlatformCompat.checkPermission(context3, permissions2[j]);
                                    if (status != PackageManager.PERMISSION_GRANTED) {
                                        denied = true;
                                        break;
                                    }
                                    j++;
                                    continue;
                                }
                                break;
                            }
                            if (denied) {
                                ok = false;
                                PlatformCompat.requestActivityPermissions((MainWebActivity) context3, permissions2);
                            }
                        }
                        if (!ok) {
                            Context context4 = chromeHandler.host.context;
                            message2 = StringDecoder.decodeValue(decodeText(""));
                            EncodedStrings.showMessage(context4, message2);
                        }
                    }
                }
                // A denied check already showed a message and started a permission request before
                // this deny call.
                if (ok) {
                    tencentRequest.grant(tencentRequest.getResources());
                } else {
                    tencentRequest.deny();
                }
                break;
            }
            // Any kind outside 0 to 12 shows a long toast, with payload as the Context and target
            // as the text.
            default:
                Toast.makeText(
                        (Context) this.payload,
                        (String) this.target,
                        Toast.LENGTH_LONG).show();
                break;
            case 12:
                File file = (File) this.target;
                Context context = (Context) this.payload;
                // The URI is parsed from the bare absolute path, so it carries no scheme.
                Uri fileUri = Uri.parse(file.getAbsolutePath());
                String action = StringDecoder.decodeValue(decodeText(""));
                // Broadcasts an intent with the decoded action and the file's URI before the
                // dialog appears.
                context.sendBroadcast(new Intent(action, fileUri));

                DialogBuilder dialogBuilder = new DialogBuilder(context);

                AlertParams alertParams = dialogBuilder.params;
                // Title and message come from string resources; the message format receives the
                // File itself, which formats as its path.
                alertParams.title = alertParams.context.getText(R.string.b6);

                alertParams.message = String.format(
                        context.getString(R.string.ap),
                        file);

                // The positive button uses DownloadDialogAction with code 1 and the secondary uses
                // code 0; both hold this task, so they can reach the file and context.
                DownloadDialogAction openListener = new DownloadDialogAction(this, 1);
                alertParams = dialogBuilder.params;
                alertParams.positiveText = alertParams.context.getText(R.string.ai);
                alertParams.positiveListener = openListener;

                DownloadDialogAction cancelListener = new DownloadDialogAction(this, 0);
                dialogBuilder.setSecondaryListener(cancelListener);

                Dialog promptDialog = dialogBuilder.create();
                // A non-cancelable dialog cannot be dismissed by back or an outside tap, so the
                // user has to choose one of the two buttons.
                promptDialog.setCancelable(false);
                promptDialog.show();
                break;
        }
    }

}
