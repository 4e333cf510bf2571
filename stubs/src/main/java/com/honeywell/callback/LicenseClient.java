/*
 * Stand-in for the maker's licence client library (com.honeywell.callback), which can't be had here.
 * There is no licence service on this host, so it refuses every request: it answers on the main thread with
 * -100 (licence service unreachable). Only a test may pick another refusal code (-1, -2 or -3); it never grants.
 */
package com.honeywell.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseClient {
    public static final int SERVICE_UNAVAILABLE = -100;
    private static int refusalCode = SERVICE_UNAVAILABLE;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LicenseClient(Context context) {
    }

    /** For tests: the refusal code every later request gets. A licence (0) is never given. */
    public static void refuseWith(int code) {
        if (code >= 0) {
            throw new IllegalArgumentException("this stand-in never grants a licence");
        }
        refusalCode = code;
    }

    public void obtainLicense(String feature, String date, boolean startTrial, final ResultCallback callback) {
        final int code = refusalCode;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, "no licence service", new LicenseInfo());
            }
        });
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
