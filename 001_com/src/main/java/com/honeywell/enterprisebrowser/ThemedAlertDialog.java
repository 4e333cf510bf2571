/*
 * Builds alert dialogs that carry the custom dialog colors. The builder's show creates the dialog,
 * shows it and then restyles it, because the title and divider views exist only once the dialog is
 * shown.
 */
package com.honeywell.enterprisebrowser;

import android.app.AlertDialog;
import android.content.Context;

/**
 * ThemedAlertDialog: A custom implementation of Android's AlertDialog that applies a specific
 * theme or style to the dialog box.
 *
 */
class ThemedAlertDialog extends AlertDialog {

    protected ThemedAlertDialog() {
        super(null);
    }

    @Override
    public void show() {
        super.show();
        DialogStyler.applyDialogColors(getContext(), this);
    }

    public static class ThemedAlertDialogBuilder extends Builder {

        public ThemedAlertDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Returns a plain AlertDialog, so the styling comes from the builder's show, not from
         * ThemedAlertDialog.show.
         */
        public AlertDialog create() {
            return super.create();
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            DialogStyler.applyDialogColors(getContext(), dialog);

            return dialog;
        }
    }
}
