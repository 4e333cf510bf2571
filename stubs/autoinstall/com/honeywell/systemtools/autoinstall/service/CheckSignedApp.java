/*
 * Stand-in for the device's autoinstall service (package com.honeywell.systemtools.autoinstall), which is part of
 * the device image and can't be had here. It answers the ICheckSignedApp binder that the device client package
 * (002) binds: checkSignedApps tells whether the permissions are held, installApks records the APKs it was asked
 * to install. Installing them is the device's part.
 */
package com.honeywell.systemtools.autoinstall.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.honeywell.installcheck.ICheckSignedApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheckSignedApp extends Service {
    /** The APK paths installApks was asked to install, in order. */
    public static final List<String> requestedApks = new ArrayList<String>();

    private final ICheckSignedApp.Stub binder = new ICheckSignedApp.Stub() {
        @Override
        public boolean checkSignedApps(String[] permissions) {
            for (String permission : permissions) {
                if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void installApks(String[] apkFiles) {
            requestedApks.addAll(Arrays.asList(apkFiles));
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
