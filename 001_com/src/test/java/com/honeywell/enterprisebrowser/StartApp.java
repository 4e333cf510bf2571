/*
 * Smoke run, not a check: starts MainActivity through Browser.start with no argument and prints
 * its window title, the portal name label and the first portal WebView's URL. If an alert dialog
 * is still showing, it prints that dialog's title and message too. It asserts nothing, so it fails
 * only if startup throws.
 */
package com.honeywell.enterprisebrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the browser from its launcher activity and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Browser.start(null);
        System.out.println("title:  " + activity.getTitle());
        System.out.println("portal: " + ((TextView) activity.findViewById(R.id.tv_webview_name)).getText());
        System.out.println("page:   " + ((android.webkit.WebView) activity.findViewById(R.id.activity_main_portal_one)).getUrl());
        // This is null when no alert dialog has been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }
}
