package app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// A dialog with the message as its title, the info as its text and two buttons.
public final class InfoDialog {
    public final Context context;
    public String message;
    public String info;
    public String confirmText;
    public DialogInterface.OnClickListener confirmListener;
    public String cancelText;
    public DialogInterface.OnClickListener cancelListener;

    public InfoDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(message)
                .setMessage(info)
                .setPositiveButton(confirmText, confirmListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
