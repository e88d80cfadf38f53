/*
 * Each public method picks a title and message string pair and hands it to one private builder, so
 * the three dialogs share one layout with a single OK button.
 */
package com.garrotor.amreader.util;

import android.content.Context;

import com.garrotor.amreader.dialogs.CustomDialog;
import com.garrotor.app3063.R;

/**
 * The dialogs that tell the user why an issue cannot be opened or bought.
 */
public class AccessDialogs {

    public static void showNoAccessDialog(Context context) {
        show(context, R.string.no_access_title, R.string.no_access_message);
    }

    public static void showBillingUnavailableDialog(Context context) {
        show(context, R.string.billing_unavailable_title, R.string.billing_unavailable_message);
    }

    public static void showLoginRequiredDialog(Context context) {
        show(context, R.string.login_required_title, R.string.login_required_message);
    }

    /**
     * Both resource ids are resolved through the given context; the null click listener makes OK
     * only close the dialog.
     */
    private static void show(Context context, int title, int message) {
        new CustomDialog.Builder(context).setTitle(context.getString(title))
                .setMessage(context.getString(message))
                .setPositiveButton(context.getString(android.R.string.ok), null)
                .create().show();
    }
}
