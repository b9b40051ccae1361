/*
 * Saves a data URL handed over from the web page as a file in a storage directory, and runs as a
 * Runnable posted to the UI thread by the page bridge. run() first rejects names that contain a
 * path, then may request permissions. It makes up a random name from the MIME type when none is
 * given, strips the data-URL header and passes the payload to AppConfig.saveDataUrl. Last, it
 * fixes a placeholder extension, shows a message with the saved path and has the file scanned.
 * Every outcome, including failures, ends in a message to the user and not in an exception.
 */
package app.webview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.bootstrap.MainWebActivity;
import app.bootstrap.StringDecoder;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.resources.R;

import app.webview2.EncodedStrings;

import app.util.PlatformCompat;

import files.FileExtensionHelper;

import media.Constants;

import app.config.AppConfig;

/**
 * Holds one download request; the context is cast to MainWebActivity in run(), so it must be that
 * activity for the permission and save steps to work.
 */
public final class FileDownloadTask implements Runnable {
    /**
     * Selects the switch branch in run(); the bridge passes 0, and every other value takes the
     * default branch, which runs the same steps.
     */
    public final int action;
    public final Context context;
    public final String fileName;
    public final String dataUrl;

    public static String filler() {
        return "";
    }

    public static void ignoreArgs(String key, String value) {}

    /**
     * Accepts a name only when File.getName() leaves it unchanged, which means it has no directory
     * part: "a/b.txt" yields "b.txt" and is refused, while "b.txt" passes. The empty string also
     * passes, because its getName() is empty too, and run() then makes up a name.
     */
    private static boolean isPlainName(String name) {
        return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
    }

    public FileDownloadTask(Context context, String fileName, String dataUrl, int action) {
        this.action = action;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        filler();
    }

    // Decodes a Base64 payload and keeps the part after the separator.
    public static String decodeString(String encoded) {
        String payload;
        try {
            Looper.getMainLooper();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String decoded = new String(bytes);
            filler();
            Runtime.getRuntime();
            payload = decoded.split("")[1];
        } catch (Exception e) {
            filler();
            // On any decoding or split failure the input comes back unchanged, so callers always
            // get a non-null string.
            return encoded;
        }
        Thread.yield();
        filler();
        Looper.getMainLooper();
        filler();
        Locale.getDefault();
        String unescapedQuotes = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        filler();
        SystemClock.elapsedRealtime();
        filler();
        ViewConfiguration.getPressedStateDuration();
        String unescapedNewlines = unescapedQuotes.replace("", "\n");
        Executors.defaultThreadFactory();
        filler();
        Looper.getMainLooper();
        filler();
        Executors.defaultThreadFactory();
        String result = unescapedNewlines.replace("", "");
        SystemClock.uptimeMillis();
        filler();
        return result;
    }

    @Override
    public final void run() {
        filler();
        ignoreArgs("", "");
        // All the texts and paths run() needs come from StringDecoder.decodeValue over this
        // class's decodeString, and they are read before any checks.
        String nameChars = StringDecoder.decodeValue(decodeString(""));
        filler();
        String namePrefix = StringDecoder.decodeValue(decodeString(""));
        int action = this.action;
        filler();
        ignoreArgs("", "");
        String savePathPrefix = StringDecoder.decodeValue(decodeString(""));
        filler();
        ignoreArgs("", "");
        String outOfMemoryMessage = StringDecoder.decodeValue(decodeString(""));
        filler();
        TimeUnit.values();
        String saveDir = StringDecoder.decodeValue(decodeString(""));
        filler();
        ignoreArgs(":", ":");
        filler();
        VelocityTracker.obtain();
        String dataUrl = this.dataUrl;
        filler();
        ignoreArgs(".", ".");
        filler();
        ignoreArgs("", "");
        String invalidNameMessage = StringDecoder.decodeValue(decodeString(""));
        filler();
        SystemClock.uptimeMillis();
        String otherPermission = StringDecoder.decodeValue(decodeString(""));
        filler();
        String fileName = this.fileName;
        filler();
        System.currentTimeMillis();
        String errorMessage = StringDecoder.decodeValue(decodeString(""));
        Context context = this.context;
        filler();
        ignoreArgs("", "");
        String checkedPermission = StringDecoder.decodeValue(decodeString(""));
        filler();
        ignoreArgs(",", ",");
        filler();
        ignoreArgs("", "");
        String placeholderSuffix = StringDecoder.decodeValue(decodeString(""));
        // The name is checked before any permission or storage work, so a name with a path shows
        // the invalid-name message and writes nothing.
        if (!isPlainName(fileName)) {
            EncodedStrings.showMessage(context, invalidNameMessage);
            filler();
            return;
        }
        switch (action) {
            default:
                try {
                    // On API levels above LOLLIPOP the two permissions are requested together when
                    // the checked one is missing; the request does not block, and the gate below
                    // decides whether saving goes ahead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PlatformCompat.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PlatformCompat.requestActivityPermissions((MainWebActivity) context, new String[]{otherPermission, checkedPermission});
                    }
                    // Nothing further happens unless the activity reports storage permission; when
                    // it does not, the task ends silently.
                    if (((MainWebActivity) context).requestStoragePermission()) {
                        if (fileName.equals("")) {
                            // Takes the MIME type between the first ':' and the first ';', so
                            // "data:image/png;base64,..." gives "image/png" and then the extension
                            // "png". A URL without ';' makes substring throw, and the outer catch
                            // shows the error message.
                            String mimeType = dataUrl.substring(dataUrl.indexOf(":") + 1, dataUrl.indexOf(";"));
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extension == null) {
                                EncodedStrings.showMessage(context, invalidNameMessage);
                                filler();
                                return;
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder localStringBuilder = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // Picks four characters from the first 36 of nameChars; with a
                                // shorter string charAt throws and the outer catch reports an
                                // error.
                                localStringBuilder.append(nameChars.charAt(random.nextInt(36)));
                            }
                            fileName = stringBuilder.append(namePrefix + localStringBuilder.toString())
                                    .append(".").append(extension).toString();
                        }
                        // A name without a dot, whether it was given or made up, is refused.
                        if (!fileName.contains(".")) {
                            EncodedStrings.showMessage(context, invalidNameMessage);
                        } else {
                            if (dataUrl.contains(",")) {
                                try {
                                    // Keeps only what follows the first comma, the encoded
                                    // payload. OutOfMemoryError is not an Exception, so it needs
                                    // its own catch to reach the user as a message.
                                    dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                } catch (OutOfMemoryError tooLarge) {
                                    EncodedStrings.showMessage(context, outOfMemoryMessage);
                                    filler();
                                    return;
                                }
                            }
                            File saveDirFile = new File(saveDir);
                            if (!saveDirFile.exists()) {
                                saveDirFile.mkdirs();
                            }
                            // The prefix and the name are joined as they are, with no separator
                            // added, so the prefix must already end with one.
                            String saveTo = savePathPrefix + fileName;
                            AppConfig.saveDataUrl(dataUrl, saveTo);
                            // When the saved name ends in the placeholder suffix,
                            // FileExtensionHelper inspects the written file for a real extension.
                            // The file is renamed, and the new path is used for the message and
                            // the scan. String.replace swaps every occurrence of the suffix, not
                            // only the trailing one.
                            if (saveTo.endsWith(placeholderSuffix)) {
                                new FileExtensionHelper(context);
                                String renamed = saveTo.replace(placeholderSuffix, "." + FileExtensionHelper.extensionOf(new File(saveTo)));
                                new File(saveTo).renameTo(new File(renamed));
                                saveTo = renamed;
                            }
                            String successMsg = String.format(context.getString(R.string.ar), saveTo);
                            EncodedStrings.showMessage(context, successMsg);
                            // Passes the final path to Constants.scanFile after the message is
                            // shown.
                            Constants.scanFile(context, new File(saveTo));
                        }
                    }
                } catch (Exception e) {
                    // Any Exception from the steps above, such as a bad cast of the context or a
                    // malformed URL, ends here with the generic error message.
                    EncodedStrings.showMessage(context, errorMessage);
                }
                filler();
                return;
            case 0:
                try {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && PlatformCompat.checkPermission(context, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                        PlatformCompat.requestActivityPermissions((MainWebActivity) context, new String[]{otherPermission, checkedPermission});
                    }
                    if (((MainWebActivity) context).requestStoragePermission()) {
                        if (fileName.equals("")) {
                            String mimeType = dataUrl.substring(dataUrl.indexOf(":") + 1, dataUrl.indexOf(";"));
                            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                            if (extension == null) {
                                EncodedStrings.showMessage(context, invalidNameMessage);
                                filler();
                                return;
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder localStringBuilder = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                localStringBuilder.append(nameChars.charAt(random.nextInt(36)));
                            }
                            fileName = stringBuilder.append(namePrefix + localStringBuilder.toString())
                                    .append(".").append(extension).toString();
                        }
                        if (!fileName.contains(".")) {
                            EncodedStrings.showMessage(context, invalidNameMessage);
                        } else {
                            if (dataUrl.contains(",")) {
                                try {
                                    dataUrl = dataUrl.substring(dataUrl.indexOf(",") + 1);
                                } catch (OutOfMemoryError tooLarge) {
                                    EncodedStrings.showMessage(context, outOfMemoryMessage);
                                    filler();
                                    return;
                                }
                            }
                            File saveDirFile = new File(saveDir);
                            if (!saveDirFile.exists()) {
                                saveDirFile.mkdirs();
                            }
                            String saveTo = savePathPrefix + fileName;
                            AppConfig.saveDataUrl(dataUrl, saveTo);
                            if (saveTo.endsWith(placeholderSuffix)) {
                                new FileExtensionHelper(context);
                                String renamed = saveTo.replace(placeholderSuffix, "." + FileExtensionHelper.extensionOf(new File(saveTo)));
                                new File(saveTo).renameTo(new File(renamed));
                                saveTo = renamed;
                            }
                            String successMsg = String.format(context.getString(R.string.ar), saveTo);
                            EncodedStrings.showMessage(context, successMsg);
                            Constants.scanFile(context, new File(saveTo));
                        }
                    }
                } catch (Exception e) {
                    EncodedStrings.showMessage(context, errorMessage);
                }
                filler();
                return;
        }
    }
}
