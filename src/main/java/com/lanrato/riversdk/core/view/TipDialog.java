/*
 * Wraps an AlertDialog.Builder so button clicks go to View.OnClickListener instead of the
 * builder's listeners, which keeps the dialog open until a listener calls dismiss. The setters
 * fill the builder, and show builds the dialog and only then attaches the listeners.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * A plain dialog with a title, a message and up to two buttons. A button's listener gets the
 * button and decides itself whether the dialog closes.
 */
public class TipDialog {
    private final AlertDialog.Builder builder;
    private AlertDialog dialog;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public TipDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(String message) {
        builder.setMessage(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        // A null builder listener still makes the button appear; the real listener is attached in
        // show.
        builder.setPositiveButton(text, null);
        positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, null);
        negativeListener = listener;
    }

    public void show() {
        dialog = builder.create();
        dialog.show();
        // The buttons exist only after the dialog is shown, so getButton must come after
        // dialog.show().
        if (positiveListener != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
        }
        if (negativeListener != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
        }
    }

    /**
     * Does nothing if show was never called.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
