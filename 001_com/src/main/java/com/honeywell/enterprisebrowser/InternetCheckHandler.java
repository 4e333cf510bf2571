/*
 * Turns connectivity-check messages into portal reloads, run on the thread whose Looper was
 * current when the handler was created. A what of 1 reloads as online, and any other value reloads
 * as offline.
 */
package com.honeywell.enterprisebrowser;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class InternetCheckHandler extends Handler {
    final MainActivity activity;

    InternetCheckHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Log.d(MainActivity.TAG, "Internet Available");
            activity.reloadPortals(true);
        } else {
            Log.d(MainActivity.TAG, "Internet Not Available");
            activity.reloadPortals(false);
        }
    }
}
