/*
 * Recolors the title text and the title divider of a dialog that is already shown, using the
 * dialog_text color and finding both views by their framework id names.
 */
package com.honeywell.enterprisebrowser;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

/**
 * DialogStyler: A utility class that provides a static method to apply custom styles to Android
 * Dialogs.
 *
 */
class DialogStyler {

    public static void applyDialogColors(Context context, Dialog dialog) {
        if (context == null || dialog == null) return;

        // Get the color resource.
        Resources res = context.getResources();
        int dlgTxtColor = res.getColor(R.color.dialog_text);

        try {
            // Get the title view and change its color.
            TextView titleTextView = dialog.findViewById(res.getIdentifier("android:id/alertTitle", null, null));
            titleTextView.setTextColor(dlgTxtColor);

            // Get the title divider and change its background color.
            View titleDivider = dialog.findViewById(res.getIdentifier("android:id/titleDivider", null, null));
            titleDivider.setBackgroundColor(dlgTxtColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
