/*
 * Handles clicks for a CameraActivity, with the behaviour fixed by an integer action given at
 * construction. Action 0 closes the activity, 1 flips its toggled flag and notifies it, and any
 * other value builds a share intent and opens a chooser for it. Each text the intent needs comes
 * from decodeText, whose output is then passed to StringDecoder.decodeValue. decodeText is static
 * and keeps no state.
 */
package share;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.bootstrap.camera.activity.CameraActivity;
import app.bootstrap.StringDecoder;

import java.util.Collections;
import java.util.Locale;

final public class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; only 0 and 1 have their own cases, so every other value opens
     * the chooser.
     */
    public final int action;
    public final CameraActivity activity;

    public static String getTag() {
        return "zkwl1bz2i370kau55jn683";
    }

    // Base64-decodes the input, takes the second delimited segment and unescapes it; returns the input unchanged on failure.
    static public String decodeText(String enc) {
        String value;
        try {
            SystemClock.elapsedRealtime();
            byte[] data = Base64.decode(enc, Base64.DEFAULT);
            Locale.getDefault();
            String text = new String(data);
            getTag();
            VelocityTracker.obtain();
            // Index 1 needs at least one delimiter in the decoded text; with none, values[1]
            // throws and the catch returns the original input.
            String[] values = text.split("ǔùč");
            Collections.emptyList();
            value = values[1];
        } catch (Exception exception) {
            getTag();
            return enc;
        }
        getTag();
        getTag();
        // Unescapes in order: \' becomes ', the two characters \n become a newline, and \r
        // sequences are dropped, so "a\\nb\\r" yields "a" + newline + "b".
        value = value.replace("\\'", "'");
        getTag();
        SystemClock.uptimeMillis();
        getTag();
        value = value.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        getTag();
        System.nanoTime();
        getTag();
        VelocityTracker.obtain();
        value = value.replace("\\r", "");
        Collections.emptyList();
        getTag();
        return value;
    }

    static public void noop(String enc, String dec) {
    }

    public ActionClickListener(CameraActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        getTag();
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                activity.finish();
                getTag();
                break;
            }
            case 1: {
                // Flipped before the callback so onToggleChanged reads the new value.
                activity.toggled = !activity.toggled;
                activity.onToggleChanged();
                getTag();
                break;
            }
            default: {
                getTag();
                ViewConfiguration.getLongPressTimeout();
                String name = decodeText("Zu6fiMSPx5TDucSNWmNXcnhJZkR2R1hFZzJGdVpISnZhV1F1YVc1MFpXNTBMbUZqZEdsdmJpNUhSVlJmUTA5T1ZFVk9WTU84WmNTRFpjTzZ4SWs9x5TDucSNw7lhxI8=");
                // If decodeText failed, this receives the still-encoded input, because decodeText
                // returns its argument unchanged.
                name = StringDecoder.decodeValue(name);
                Intent shareIntent = new Intent(name);
                getTag();
                Collections.emptyList();
                String text = decodeText("w7nHlsSRx5TDucSNdzdyRHVjU0p3N3hseElOcGJXRm5aUzhxdzd4bHhJUER1c1dyeElzPceUw7nEjcO5x5rEkQ==");
                text = StringDecoder.decodeValue(text);
                shareIntent.setType(text);
                getTag();
                noop("x5ZixJPHlMO5xI13N25Ibk1TTHc3eGx4SVBwZ0lubWk2bmt1b3pudTdUbm9JSGxtNzduaVlmRHZHWEVnMlhEdWNTTseUw7nEjcO6Y8ST",
                        "x5ZixJPHlMO5xI13N25Ibk1TTHc3eGx4SVBwZ0lubWk2bmt1b3pudTdUbm9JSGxtNzduaVlmRHZHWEVnMlhEdWNTTseUw7nEjcO6Y8ST");
                text = decodeText("x5ZixJPHlMO5xI13N25Ibk1TTHc3eGx4SVBwZ0lubWk2bmt1b3pudTdUbm9JSGxtNzduaVlmRHZHWEVnMlhEdWNTTseUw7nEjcO6Y8ST");
                text = StringDecoder.decodeValue(text);
                // The chooser wraps shareIntent and uses the decoded text as its title.
                Intent intent = Intent.createChooser(shareIntent, text);
                // The result comes back to the activity under request code 100.
                activity.startActivityForResult(intent, 100);
                getTag();
                break;
            }
        }
    }

}
