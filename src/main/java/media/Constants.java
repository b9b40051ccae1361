package media;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class Constants {

    // Tells the media scanner about a saved file, so that galleries list it.
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
