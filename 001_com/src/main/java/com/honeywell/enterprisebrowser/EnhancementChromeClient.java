/*
 * Decides, for the Enhancement portal's web view, whether pages get the device location and which
 * file requests open a chooser. The geolocation answer reads the policy from MainActivity's shared
 * settings and either answers at once or asks in a themed dialog. The file chooser leaves its
 * callback in the activity's fileChooserCallback field before handing the first accept type to
 * openFileChooser.
 */
package com.honeywell.enterprisebrowser;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

class EnhancementChromeClient extends MainActivity.PortalChromeClient {
    final MainActivity activity;

    EnhancementChromeClient(MainActivity activity) {
        // Qualified super call: the inner PortalChromeClient needs the enclosing MainActivity
        // instance.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        Log.i(MainActivity.TAG, "onGeolocationPermissionsShowPrompt: origin = " + origin);
        // The policy string must hold an integer: 0 denies, 1 allows, and any other value asks the
        // user each time.
        int geolocationPolicy = Integer.parseInt(MainActivity.settings.geolocationPolicy);
        if (geolocationPolicy == 0) {
            Log.i(MainActivity.TAG, "onGeolocationPermissionsShowPrompt: deny_forever");
            // The last argument, false, tells the web view not to remember the answer, so the
            // policy is applied again on the next request.
            callback.invoke(origin, false, false);
        } else if (geolocationPolicy == 1) {
            Log.i(MainActivity.TAG, "onGeolocationPermissionsShowPrompt: allow_forever");
            callback.invoke(origin, true, false);
        } else {
            Log.i(MainActivity.TAG, "onGeolocationPermissionsShowPrompt: always_ask");
            ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activity.activityContext);
            builder.setTitle(R.string.location_sharing);
            builder.setMessage(origin + " wants to know your location.").setCancelable(true).setPositiveButton(R.string.share_location, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(MainActivity.TAG, "onGeolocationPermissionsShowPrompt: Share location");
                    callback.invoke(origin, true, false);
                }
            }).setNegativeButton(R.string.decline_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(MainActivity.TAG, "onGeolocationPermissionsShowPrompt: Decline");
                    callback.invoke(origin, false, false);
                }
            });
            // The dialog is shown only while the activity is alive, because showing a window on a
            // finishing or destroyed activity can throw.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                builder.show();
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        boolean ret = false;
        // On newer platforms the request is taken only when the page names at least one accept
        // type. For example, null params or an empty type list return false and store nothing.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) || ((fileChooserParams != null) && (fileChooserParams.getAcceptTypes() != null) && (fileChooserParams.getAcceptTypes().length != 0))) {
            activity.fileChooserCallback = filePathCallback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!fileChooserParams.getAcceptTypes()[0].contains("image")) {
                    Toast.makeText(activity.activityContext, activity.getText(R.string.toast_wrong_input_type), Toast.LENGTH_SHORT).show();
                    return false;
                }
                openFileChooser(null, fileChooserParams.getAcceptTypes()[0]);
            }
            ret = true;
        }
        return ret;
    }
}
