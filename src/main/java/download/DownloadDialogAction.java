/*
 * Button listener for the download-done dialog; kind 1 launches a viewer for the saved file and
 * every kind then closes the dialog.
 */
package download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.dispatch.DispatchTask;

import java.io.File;

// The done dialog's buttons: kind 1 opens the downloaded file, 0 dismisses the dialog.
public final class DownloadDialogAction implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int kind;

    public DownloadDialogAction(DispatchTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) {
            // Reads the task's target as the File and its payload as the Context that starts the
            // viewer.
            File file = (File) task.target;
            // The extension comes from the file name, for example "report.pdf" gives "pdf" and
            // then "application/pdf"; an unknown extension leaves the type null.
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            ((Context) task.payload).startActivity(intent);
        }
        // Runs for both kinds, so opening the file also closes the dialog.
        dialog.dismiss();
    }
}
