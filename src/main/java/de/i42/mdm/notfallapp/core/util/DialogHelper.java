/*
 * Static helper for one-button information dialogs.
 */
package de.i42.mdm.notfallapp.core.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {

    /**
     * Shows a dialog with the given title and message and an OK button that closes it. The context
     * must be able to show a window, e.g. an activity.
     */
    public static void showAlertWithTitleAndMessage(String title, String message, Context context) {
        // A null click listener still lets OK close the dialog. show() must be called on the main
        // thread.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
