package files;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public final class FileExtensionHelper {
    public FileExtensionHelper(Context context) {
    }

    // The extension of the file's real type, sniffed from its first bytes; null when unknown.
    public static String extensionOf(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            String mimeType = URLConnection.guessContentTypeFromStream(in);
            return mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
    }
}
