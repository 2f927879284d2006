package com.welronia.codebase.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with a single OK button; the listener gets BUTTON_POSITIVE when it is pressed.
 */
public class ConfirmDialog {

    private AlertDialog dialog;

    /**
     * @param cancelable whether back or a touch outside may close the dialog without the button
     */
    public ConfirmDialog(Context context, String message, boolean cancelable, DialogInterface.OnClickListener listener) {
        // Built once, so show() can show the same dialog again. The OK button closes it before the
        // listener runs.
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
