/*
 * Handles clicks by switching on an integer fixed at construction. Kind 0 runs an ActionCallback
 * held in target. Kind 1 forwards a menu item built from a PopupHolder to that holder's window
 * callback. Kind 2 shows a dialog for a URL string, then toggles two MainWebActivity buttons.
 * Every other kind copies an EditText's text to the clipboard and shows a short toast. onClick
 * casts target and owner to the types its branch expects, so a listener built with a kind that
 * does not match its objects throws ClassCastException on its first click.
 */
package app.dispatch;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import action.ActionCallback;
import app.bootstrap.MainWebActivity;
import app.bootstrap.StringDecoder;
import dialog.AppConfig;
import dialog.AppHolder;
import dialog.DialogBuilder;
import menu.MenuItemImpl;
import app.web.TransferCallback;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class ActionClickListener implements View.OnClickListener {
    // Selects which click action onClick performs.
    public final int kind;
    /**
     * Object the action works on: the ActionCallback for kind 0, the MenuItemImpl for kind 1, the
     * URL String for kind 2, and the Activity that supplies the clipboard service in the default
     * branch.
     */
    public final Object target;
    /**
     * Context for the action: the PopupHolder for kind 1, the MainWebActivity whose buttons kind 2
     * toggles, and the EditText whose text the default branch copies.
     */
    public final Object owner;

    /**
     * Builds the clipboard-copy listener. Kind 3 has no case of its own, so onClick runs the
     * default branch, which copies editText's current text through activity's clipboard service.
     */
    public ActionClickListener(Activity activity, EditText editText) {
        this.kind = 3;
        this.target = activity;
        this.owner = editText;
        marker();
    }

    /**
     * General constructor where n picks the onClick branch. The callback is stored in owner and
     * the second argument in target, the reverse of the parameter order, so callers must pass
     * objects that match that kind's casts.
     */
    public ActionClickListener(KeyEvent.Callback callback, Object target, int n) {
        this.kind = n;
        this.owner = callback;
        this.target = target;
        marker();
    }

    /**
     * Builds the menu listener (kind 1). The MenuItemImpl is created once here, from the holder
     * view's context and its menu, and every click reuses it.
     */
    public ActionClickListener(PopupHolder popupHolder) {
        this.kind = 1;
        this.owner = popupHolder;
        this.target = new MenuItemImpl(popupHolder.view.getContext(), popupHolder.menu);
        marker();
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String encoded) {
        // The decoded text is split on the separator and only the second field is kept. For text
        // of the form X, separator, Y, the result is Y. If the text has no separator, parts has
        // length 1 and reading parts[1] throws; that exception is caught like a Base64 error.
        try {
            System.nanoTime();
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptyList();
            // The bytes are read in the platform default charset. The separator is non-ASCII, so
            // split finds it only if that charset rebuilds those characters from the bytes.
            String decoded = new String(decodedBytes);
            marker();
            discard("\u00fc\u00fa\u0101", "\u00fc\u00fa\u0101");
            // split takes a regex, but the separator contains no metacharacters, so it matches
            // literally. Trailing empty fields are dropped.
            String[] parts = decoded.split("\u00fc\u00fa\u0101");
            SystemClock.elapsedRealtime();
            encoded = parts[1];
        } catch (Exception e) {
            marker();
            // Any failure, such as invalid Base64 or a missing second field, returns the original
            // argument as given, so text that is not in this format passes through with none of
            // the replacements below.
            return encoded;
        }
        Parcel.obtain();
        marker();
        marker();
        discard("'", "'");
        // These are literal replaces, not regexes: the two-character sequence backslash-quote
        // becomes a single quote.
        encoded = encoded.replace("\\'", "'");
        marker();
        Executors.defaultThreadFactory();
        marker();
        VelocityTracker.obtain();
        // The two-character sequence backslash-n becomes a real newline.
        encoded = encoded.replace("\\n", "\n");
        Thread.currentThread();
        marker();
        Locale.getDefault();
        marker();
        discard("", "");
        // The two-character sequence backslash-r is removed outright rather than turned into a
        // carriage return.
        encoded = encoded.replace("\\r", "");
        marker();
        return encoded;
    }

    public static String marker() {
        return "rizyxk832m7i9w9xju";
    }

    // No-op.
    public static void discard(String ignored, String other) { }

    @Override
    public final void onClick(View view) {
        // Only kinds 0, 1 and 2 have cases of their own. Any other value, including the 3 set by
        // the EditText constructor, falls to the default copy branch.
        switch (kind) {
            case 0: {
                ((ActionCallback) this.target).execute();
                marker();
                break;
            }
            case 1: {
                PopupHolder popupHolder = (PopupHolder) this.owner;
                Window.Callback callback = popupHolder.callback;
                // The selection is forwarded only while the holder has a window callback and is
                // flagged visible. Otherwise the click does nothing beyond the marker call.
                if (callback != null && popupHolder.visible) {
                    // Passes feature id 0 with the MenuItemImpl built in the constructor.
                    callback.onMenuItemSelected(0, (MenuItemImpl) this.target);
                }
                marker();
                break;
            }
            case 2: {
                Object lock = AppConfig.lock;
                AppConfig config = AppHolder.instance;
                String url = (String) this.target;
                // If AppHolder.instance is null, this call throws a NullPointerException, so the
                // click fails before any dialog is built.
                config.getClass();
                // The dialog is built around the URL string held in target; a target of any other
                // type throws ClassCastException here.
                DialogBuilder builder = new DialogBuilder(url);
                marker();
                discard("YsWrxIPDvMO6xIF3N251bjRqRWpjTzhaY1NETDNOa1kyRnlaQzlRYVdOMGRYSmxjOE84WmNTRHc3ekhtc1NQw7zDusSBZWXEgw==", "YsWrxIPDvMO6xIF3N251bjRqRWpjTzhaY1NETDNOa1kyRnlaQzlRYVdOMGRYSmxjOE84WmNTRHc3ekhtc1NQw7zDusSBZWXEgw==");
                // The title goes through decodeText first and then StringDecoder.decodeValue, and
                // the same two steps produce the message thrown below.
                builder.title = StringDecoder.decodeValue(decodeText("YsWrxIPDvMO6xIF3N251bjRqRWpjTzhaY1NETDNOa1kyRnlaQzlRYVdOMGRYSmxjOE84WmNTRHc3ekhtc1NQw7zDusSBZWXEgw=="));
                builder.cancelable = true;
                builder.message = null;
                builder.neutralButton = 300;
                builder.style.buttonStyle.textColor = 400;
                // The neutral button's callback is a TransferCallback constructed with this
                // listener.
                builder.neutralButtonCallback = new TransferCallback(this);
                // When the builder reports blocked, the click throws IllegalStateException instead
                // of showing the dialog. In that case the button states below are never changed.
                if (builder.blocked) {
                    marker();
                    discard("x5TDusSFw7zDusSBeDV6dW40akVqOE84WmNTRFNXWWdlVzkxSUhOMFlYSjBJSFJvWlNCMFlYTnJJRzFoYm5WaGJHeDVMQ0JwZENCdFpXRnVjeUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhOdklIbHZkU0J0ZFhOMElHNXZkQ0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnlaV0ZrZVNncElHOXlJRWx1VVhWbGRXVlVZWE5ySTJWdWNYVmxkV1VvS1NCaVpXWnZjbVVnZVc5MUlITjBZWEowS0NrZ2RHaHBjeUJ0WlhSb2IyUXVJRVp2Y2lCa1pYUmhhV3c2SUVsbUlIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2dkMmhoZENCcGN5QnFkWE4wSUdGdUlHbHpiMnhoZEdWa0lIUmhjMnNzSUhsdmRTQnFkWE4wSUc1bFpXUWdkRzhnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQjBieUJ6ZEdGeWRDQjBhR2x6SUhSaGMyc3NJSFJvWVhSY0ozTWdZV3hzTGlCSmJpQnZkR2hsY2lCM2IzSmtjeXdnU1dZZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQjViM1VnYlhWemRDQnViM1FnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVZoWkhrb0tTQnRaWFJvYjJRZ2IzSWdTVzVSZFdWMVpWUmhjMnNqWlc1eGRXVjFaU2dwSUcxbGRHaHZaQ0JpWldadmNtVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1N3Z1NXWWdlVzkxSUdSdklIUm9ZWFFnWVc1a0lHbG1JSFJvWlhKbElHbHpJSFJvWlNCellXMWxJR3hwYzNSbGJtVnlJRzlpYW1WamRDQjBieUJ6ZEdGeWRDQmhJSEYxWlhWbElHbHVJR0Z1YjNSb1pYSWdkR2h5WldGa0xDQjBhR2x6SUhSaGMyc2diV0Y1SUdKbElHRnpjMlZ0WW14bFpDQmllU0IwYUdVZ2NYVmxkV1VzSUdsdUlIUm9ZWFFnWTJGelpTd2dkMmhsYmlCNWIzVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCdFlXNTFZV3hzZVNCMGJ5QnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ2IzSWdkR2hwY3lCMFlYTnJJR2x6SUhOMFlYSjBaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQjBhR1Z5WlNCcGN5QmhiaUJsZUdObGNIUnBiMjRnWW5WeWFXVmtJR2x1SUhSb1pYSmxMQ0JpWldOaGRYTmxJSFJvYVhNZ2RHRnpheUJ2WW1wbFkzUWdhWE1nYzNSaGNuUmxaQ0IwZDI4Z2RHbHRaWE1nZDJsMGFHOTFkQ0JrWldOc1lYSmxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVYxYzJVb0tTQTZJREV1SUhsdmRTQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUcxaGJuVmhiR3g1T3lBZ01pNGdkR2hsSUhGMVpYVmxJSE4wWVhKMElIUm9hWE1nZEdGemF5QmhkWFJ2YldGMGFXTmhiR3g1THNPOFpjU0RaTWVjeEpFPcO8w7rEgcO6w7nEhQ==", "x5TDusSFw7zDusSBeDV6dW40akVqOE84WmNTRFNXWWdlVzkxSUhOMFlYSjBJSFJvWlNCMFlYTnJJRzFoYm5WaGJHeDVMQ0JwZENCdFpXRnVjeUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhOdklIbHZkU0J0ZFhOMElHNXZkQ0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnlaV0ZrZVNncElHOXlJRWx1VVhWbGRXVlVZWE5ySTJWdWNYVmxkV1VvS1NCaVpXWnZjbVVnZVc5MUlITjBZWEowS0NrZ2RHaHBjeUJ0WlhSb2IyUXVJRVp2Y2lCa1pYUmhhV3c2SUVsbUlIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2dkMmhoZENCcGN5QnFkWE4wSUdGdUlHbHpiMnhoZEdWa0lIUmhjMnNzSUhsdmRTQnFkWE4wSUc1bFpXUWdkRzhnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQjBieUJ6ZEdGeWRDQjBhR2x6SUhSaGMyc3NJSFJvWVhSY0ozTWdZV3hzTGlCSmJpQnZkR2hsY2lCM2IzSmtjeXdnU1dZZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQjViM1VnYlhWemRDQnViM1FnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVZoWkhrb0tTQnRaWFJvYjJRZ2IzSWdTVzVSZFdWMVpWUmhjMnNqWlc1eGRXVjFaU2dwSUcxbGRHaHZaQ0JpWldadmNtVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1N3Z1NXWWdlVzkxSUdSdklIUm9ZWFFnWVc1a0lHbG1JSFJvWlhKbElHbHpJSFJvWlNCellXMWxJR3hwYzNSbGJtVnlJRzlpYW1WamRDQjBieUJ6ZEdGeWRDQmhJSEYxWlhWbElHbHVJR0Z1YjNSb1pYSWdkR2h5WldGa0xDQjBhR2x6SUhSaGMyc2diV0Y1SUdKbElHRnpjMlZ0WW14bFpDQmllU0IwYUdVZ2NYVmxkV1VzSUdsdUlIUm9ZWFFnWTJGelpTd2dkMmhsYmlCNWIzVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCdFlXNTFZV3hzZVNCMGJ5QnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ2IzSWdkR2hwY3lCMFlYTnJJR2x6SUhOMFlYSjBaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQjBhR1Z5WlNCcGN5QmhiaUJsZUdObGNIUnBiMjRnWW5WeWFXVmtJR2x1SUhSb1pYSmxMQ0JpWldOaGRYTmxJSFJvYVhNZ2RHRnpheUJ2WW1wbFkzUWdhWE1nYzNSaGNuUmxaQ0IwZDI4Z2RHbHRaWE1nZDJsMGFHOTFkQ0JrWldOc1lYSmxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVYxYzJVb0tTQTZJREV1SUhsdmRTQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUcxaGJuVmhiR3g1T3lBZ01pNGdkR2hsSUhGMVpYVmxJSE4wWVhKMElIUm9hWE1nZEdGemF5QmhkWFJ2YldGMGFXTmhiR3g1THNPOFpjU0RaTWVjeEpFPcO8w7rEgcO6w7nEhQ==");
                    String s = StringDecoder.decodeValue(decodeText("x5TDusSFw7zDusSBeDV6dW40akVqOE84WmNTRFNXWWdlVzkxSUhOMFlYSjBJSFJvWlNCMFlYTnJJRzFoYm5WaGJHeDVMQ0JwZENCdFpXRnVjeUIwYUdseklIUmhjMnNnWkc5bGMyNWNKM1FnWW1Wc2IyNW5JSFJ2SUdFZ2NYVmxkV1VzSUhOdklIbHZkU0J0ZFhOMElHNXZkQ0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnlaV0ZrZVNncElHOXlJRWx1VVhWbGRXVlVZWE5ySTJWdWNYVmxkV1VvS1NCaVpXWnZjbVVnZVc5MUlITjBZWEowS0NrZ2RHaHBjeUJ0WlhSb2IyUXVJRVp2Y2lCa1pYUmhhV3c2SUVsbUlIUm9hWE1nZEdGemF5QmtiMlZ6Ymx3bmRDQmlaV3h2Ym1jZ2RHOGdZU0J4ZFdWMVpTd2dkMmhoZENCcGN5QnFkWE4wSUdGdUlHbHpiMnhoZEdWa0lIUmhjMnNzSUhsdmRTQnFkWE4wSUc1bFpXUWdkRzhnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjM1JoY25Rb0tTQjBieUJ6ZEdGeWRDQjBhR2x6SUhSaGMyc3NJSFJvWVhSY0ozTWdZV3hzTGlCSmJpQnZkR2hsY2lCM2IzSmtjeXdnU1dZZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQjViM1VnYlhWemRDQnViM1FnYVc1MmIydGxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVZoWkhrb0tTQnRaWFJvYjJRZ2IzSWdTVzVSZFdWMVpWUmhjMnNqWlc1eGRXVjFaU2dwSUcxbGRHaHZaQ0JpWldadmNtVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1N3Z1NXWWdlVzkxSUdSdklIUm9ZWFFnWVc1a0lHbG1JSFJvWlhKbElHbHpJSFJvWlNCellXMWxJR3hwYzNSbGJtVnlJRzlpYW1WamRDQjBieUJ6ZEdGeWRDQmhJSEYxWlhWbElHbHVJR0Z1YjNSb1pYSWdkR2h5WldGa0xDQjBhR2x6SUhSaGMyc2diV0Y1SUdKbElHRnpjMlZ0WW14bFpDQmllU0IwYUdVZ2NYVmxkV1VzSUdsdUlIUm9ZWFFnWTJGelpTd2dkMmhsYmlCNWIzVWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamMzUmhjblFvS1NCdFlXNTFZV3hzZVNCMGJ5QnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ2IzSWdkR2hwY3lCMFlYTnJJR2x6SUhOMFlYSjBaV1FnWW5rZ2RHaGxJSEYxWlhWbExDQjBhR1Z5WlNCcGN5QmhiaUJsZUdObGNIUnBiMjRnWW5WeWFXVmtJR2x1SUhSb1pYSmxMQ0JpWldOaGRYTmxJSFJvYVhNZ2RHRnpheUJ2WW1wbFkzUWdhWE1nYzNSaGNuUmxaQ0IwZDI4Z2RHbHRaWE1nZDJsMGFHOTFkQ0JrWldOc1lYSmxJRUpoYzJWRWIzZHViRzloWkZSaGMyc2pjbVYxYzJVb0tTQTZJREV1SUhsdmRTQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUcxaGJuVmhiR3g1T3lBZ01pNGdkR2hsSUhGMVpYVmxJSE4wWVhKMElIUm9hWE1nZEdGemF5QmhkWFJ2YldGMGFXTmhiR3g1THNPOFpjU0RaTWVjeEpFPcO8w7rEgcO6w7nEhQ=="));
                    throw new IllegalStateException(s);
                }
                // Only after show() returns is the left button disabled and the middle one
                // enabled. This requires owner to be a MainWebActivity for kind 2.
                builder.show();
                MainWebActivity activity = (MainWebActivity) this.owner;
                activity.leftButton.setEnabled(false);
                activity.middleButton.setEnabled(true);
                marker();
                break;
            }
            default: {
                // Default branch: target must be an Activity and owner an EditText, as the
                // two-argument constructor arranges.
                Activity activity = (Activity) this.target;
                marker();
                discard("YmPEh8O8w7rEgXc3cnVuNGpFa2NPOFpjU0RZMnhwY0dKdllYSmt3N3hseElQSG5HYkVrdz09w7zDusSBx5hkxIc=", "YmPEh8O8w7rEgXc3cnVuNGpFa2NPOFpjU0RZMnhwY0dKdllYSmt3N3hseElQSG5HYkVrdz09w7zDusSBx5hkxIc=");
                // The service name comes from decodeText plus StringDecoder.decodeValue. The
                // result is cast to ClipboardManager, so the decoded name must resolve to the
                // clipboard service or this cast fails.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(StringDecoder.decodeValue(decodeText("YmPEh8O8w7rEgXc3cnVuNGpFa2NPOFpjU0RZMnhwY0dKdllYSmt3N3hseElQSG5HYkVrdz09w7zDusSBx5hkxIc=")));
                EditText editText = (EditText) this.owner;
                // The same text is used as both the clip's label and its content.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(editText.getText(), editText.getText()));
                marker();
                System.nanoTime();
                // The toast text is also decoded in two steps. It is shown only after
                // setPrimaryClip has returned.
                Toast.makeText(activity, StringDecoder.decodeValue(decodeText("xavun4jEicO8w7rEgXc3ekR1Y1NUdzd4bHhJUG1uTHJsbWFqbm9JSGx0N0xudTQvbWk3Zm90SjNsaUxEbGlhcmxpSWZtbmIvRHZHWEVnOE82Wk1TVsO8w7rEgcO5YsSJ")), Toast.LENGTH_SHORT).show();
                marker();
                break;
            }
        }
    }
}
