/*
 * Builds CustomDialog and ProgressDialog instances with their texts and listeners set, but never
 * shows them; the caller calls show. The untitled content variant and the loading dialog reuse the
 * fuller builders.
 */
package com.alnolia.pad.support.network;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.alnolia.pad.support.widget.CustomDialog;

public class DialogUtils {

    public static CustomDialog createDialog(Context context, CharSequence title, CharSequence message,
            CharSequence cancelText, DialogInterface.OnClickListener cancelListener,
            CharSequence okText, DialogInterface.OnClickListener okListener) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelText(cancelText);
        dialog.setCancelListener(cancelListener);
        dialog.setOkText(okText);
        dialog.setOkListener(okListener);
        return dialog;
    }

    /** A dialog without title whose body is the given view. */
    public static CustomDialog createDialog(Context context, CharSequence message,
            CharSequence cancelText, DialogInterface.OnClickListener cancelListener,
            CharSequence okText, DialogInterface.OnClickListener okListener, View content) {
        // Passes a null title, then sets the view as the body once the buttons are configured.
        CustomDialog dialog = createDialog(context, null, message, cancelText, cancelListener, okText, okListener);
        dialog.setCustomContent(content);
        return dialog;
    }

    public static Dialog createLoadingDialog(Context context, CharSequence message,
            DialogInterface.OnCancelListener cancelListener) {
        return createProgressDialog(context, null, message, cancelListener);
    }

    public static ProgressDialog createProgressDialog(Context context, CharSequence title, CharSequence message,
            DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Indeterminate, so the dialog spins without a percentage.
        dialog.setIndeterminate(true);
        // The dialog can be cancelled by the user only when a cancel listener is given; with null,
        // only code can dismiss it.
        dialog.setCancelable(cancelListener != null);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
