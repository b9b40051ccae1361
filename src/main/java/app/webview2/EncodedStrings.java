/*
 * Holds app-wide static state and helpers. A static initializer fills the final labels and
 * messages arrays once, when the class loads, by passing each text through decodeBase64Text and
 * then StringDecoder.decodeValue. putSetting records key/value settings in a map that is created
 * lazily. showMessage shows a text either through the activity's UI thread or as a long toast.
 * setupDialogButtons wires the bottom bar of a MainWebActivity. The emptyString, consume and
 * framework calls placed between steps have their return values discarded, so they do not change
 * any stored value.
 */
package app.webview2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import app.bootstrap.MainWebActivity;
import app.bootstrap.StringDecoder;
import app.dispatch.DispatchTask;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;

public abstract class EncodedStrings {

    static {
        // Runs once at class load. Both arrays are final, so they must be assigned here, and an
        // exception escaping StringDecoder.decodeValue would fail class initialization.
        emptyString();
        consume("", "");
        // The fourth and fifth labels are decoded first into locals and stored at indexes 3 and 4
        // only after indexes 0 to 2 are filled.
        String[] labelValues = new String[5];
        String fourthLabel = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        String fifthLabel = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        SystemClock.elapsedRealtime();
        labelValues[0] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        Collections.emptySet();
        labelValues[1] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        labelValues[2] = StringDecoder.decodeValue(decodeBase64Text(""));
        labelValues[3] = fourthLabel;
        labelValues[4] = fifthLabel;
        labels = labelValues;
        emptyString();
        SystemClock.uptimeMillis();
        // messages has 18 slots, indexes 0 to 17, and each is filled by one decode in index order.
        String[] messageValues = new String[18];
        messageValues[0] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        messageValues[1] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        Thread.yield();
        messageValues[2] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        messageValues[3] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        messageValues[4] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        Collections.emptyList();
        messageValues[5] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        Resources.getSystem();
        messageValues[6] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        SystemClock.uptimeMillis();
        messageValues[7] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        messageValues[8] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        messageValues[9] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        messageValues[10] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        messageValues[11] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        consume("", "");
        messageValues[12] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        Locale.getDefault();
        messageValues[13] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        Executors.defaultThreadFactory();
        messageValues[14] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        Resources.getSystem();
        messageValues[15] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        messageValues[16] = StringDecoder.decodeValue(decodeBase64Text(""));
        emptyString();
        Locale.getDefault();
        messageValues[17] = StringDecoder.decodeValue(decodeBase64Text(""));
        messages = messageValues;
        emptyString();
    }

    /**
     * The first value stored for a key wins, and a later call with the same key returns with no
     * change. A value without "=" is stored as given, and a null value is stored as null.
     */
    public static void putSetting(String key,String value){
        // settings stays null until the first putSetting call, so readers of the field must handle
        // null before then.
        if (null == settings) {
            settings = new HashMap<String, String>();
        }

        if (settings.containsKey(key)) {
            emptyString();
            return;
        }

        if (null != value) {
            emptyString();
            String STR3 = "=";
            consume(STR3, STR3);
            // Only the piece between the first and second "=" is kept, with every double quote and
            // "]" removed: "a=\"b\"]" splits into "a" and "\"b\"]" and stores b. A value like "a="
            // splits into one piece, since trailing empty pieces are dropped, so nothing is
            // stored.
            if (value.contains(STR3)) {
                String[] ss = value.split(STR3);
                if (null != ss && 2 <= ss.length) {
                    String STR4 = "\"";
                    String part = ss[1];
                    emptyString();
                    consume(STR4, STR4);
                    emptyString();
                    Thread.currentThread();
                    part = part.replace(STR4, "");
                    emptyString();
                    ViewConfiguration.getPressedStateDuration();
                    value = part.replace("]", "");
                    settings.put(key,value);
                }
            } else {
                settings.put(key,value);
            }
        } else {
            settings.put(key,value);
        }
        emptyString();
    }

    /**
     * An Activity gets the message through a DispatchTask posted with runOnUiThread; any other
     * Context gets a long Toast shown from the calling thread.
     */
    public static void showMessage(Context ctx, String msg) {
        if (ctx instanceof Activity) {
            ((Activity)ctx).runOnUiThread(new DispatchTask(ctx,msg, 13));
        }else {
            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
        }
        emptyString();
    }

    public static void setupDialogButtons(Context ctx, String btnTitle){
        // ctx must be a MainWebActivity; any other Context throws ClassCastException here.
        MainWebActivity activity = (MainWebActivity)ctx;
        activity.bottomBar.setVisibility(View.VISIBLE);
        activity.leftButton.setOnClickListener(new app.dispatch.ActionClickListener(activity, btnTitle, 2));

        // The click runs the new left-button listener at once, before the right and middle
        // listeners are set.
        activity.leftButton.performClick();

        activity.rightButton.setOnClickListener(new app.web.ActionClickListener(activity, 1));
        activity.middleButton.setOnClickListener(new app.web.ActionClickListener(activity, 2));
        emptyString();
    }

    /**
     * Raw map of setting keys to cleaned values, filled only by putSetting.
     */
    public static HashMap settings;

    public static final String[] labels;

    public static final String[] messages;

    public static int decodeCount;

    // Base64 解码, 取分隔符后的部分, 再还原转义字符; 失败时原样返回
    public static String decodeBase64Text(final String text) {
        String s;
        // Base64.decode throws IllegalArgumentException on bad input, and parts[1] throws when the
        // split yields fewer than two pieces; both cases reach the catch. The bytes become text in
        // the platform default charset.
        try {
            byte[] data = Base64.decode(text, Base64.DEFAULT);
            String decoded = new String(data);
            emptyString();
            SystemClock.uptimeMillis();
            String[] parts = decoded.split("");
            Calendar.getInstance();
            s = parts[1];
        } catch (Exception e) {
            emptyString();
            return text;
        }
        System.nanoTime();
        emptyString();
        Executors.defaultThreadFactory();
        emptyString();
        consume("'", "'");
        // The pattern is a backslash followed by a quote, which becomes a plain quote.
        s = s.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        Collections.emptySet();
        s = s.replace("", "\n");
        SystemClock.uptimeMillis();
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        Thread.yield();
        s = s.replace("", "");
        VelocityTracker.obtain();
        emptyString();
        return s;
    }

    // 不使用参数, 什么也不做
    public static void consume(String first, String second) {}

    // 始终返回空字符串
    public static String emptyString() {
        return "";
    }
}
