/*
 * Dialog event hooks with empty default bodies, so a subclass overrides only the button,
 * return-key or builder-styling events it needs.
 */
package com.zenlalio.android.antitheft.util;

import com.zenlalio.android.antitheft.deamon.dialog.AlertDialog;

public abstract class AlertDialogCallback {

    public void onPositiveButton() {
    }

    public void onNegativeButton() {
    }

    public void onNeutralButton() {
    }

    public void onKeyReturn() {
    }

    public void onDialogStyle(AlertDialog.Builder alertDialog) {
    }

}
