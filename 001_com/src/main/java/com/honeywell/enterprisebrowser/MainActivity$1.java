package com.honeywell.enterprisebrowser;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MainActivity$1 extends Handler {
    final MainActivity activity;

    MainActivity$1(MainActivity paramMainActivity) {
        activity = paramMainActivity;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        if (paramMessage.what == 1) {
            Log.d(MainActivity.TAG, "Internet Available");
            activity.reloadPortals(true);
        } else {
            Log.d(MainActivity.TAG, "Internet Not Available");
            activity.reloadPortals(false);
        }
    }
}
