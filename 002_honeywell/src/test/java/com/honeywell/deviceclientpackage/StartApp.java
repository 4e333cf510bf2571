/*
 * Asserts nothing, so it passes whatever the screen shows and fails only if start-up throws; the
 * printed title, status and dialog are meant for reading by eye.
 */
package com.honeywell.deviceclientpackage;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app from its launcher activity on a Honeywell CT40 and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Device.setUp("Honeywell", "CT40", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs work posted during start-up, so any dialog it shows exists before the lookup
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("title:  " + activity.getTitle());
        System.out.println("status: " + ((TextView) activity.findViewById(R.id.AppInstalltextView)).getText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog gives null when no dialog was ever shown, and isShowing skips one
        // that was already dismissed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
