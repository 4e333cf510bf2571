/*
 * Makes the Robolectric host look like a device before the code under test runs. setUp fakes the
 * build maker, brand and model, creates the autoinstall folder under STORAGE, grants storage
 * permissions, and either binds the autoinstall service to a real CheckSignedApp binder or makes
 * binding to it fail. It must run before that code binds the service or reads Build fields.
 * install then plays the system's part once an APK is installed.
 */
package com.honeywell.deviceclientpackage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.honeywell.systemtools.autoinstall.service.CheckSignedApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;

/** The device's part, set up on this host the way a device has it: maker, model, storage, autoinstall service. */
final class Device {
    static final String STORAGE = "/storage/emulated/0/";

    static void setUp(String maker, String model, boolean autoinstall) {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        ShadowBuild.setModel(model);
        // mkdirs returns false when the folders already exist, and that result is ignored.
        new File(STORAGE + "honeywell/autoinstall").mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName service = new ComponentName("com.honeywell.systemtools.autoinstall", CheckSignedApp.class.getName());
        // requestedApks is static, so it is cleared here so each test sees only its own requests.
        CheckSignedApp.requestedApks.clear();
        if (autoinstall) {
            // Binding to the autoinstall component then yields the binder of a CheckSignedApp that
            // Robolectric has set up; declaring the component unbindable makes bindService fail
            // instead.
            shadowOf(app).setComponentNameAndServiceForBindService(service,
                    Robolectric.setupService(CheckSignedApp.class).onBind(new Intent()));
        } else {
            shadowOf(app).declareComponentUnbindable(service);
        }
    }

    /** What the system does once an APK is installed: the package shows as installed and PACKAGE_ADDED is sent. */
    static void install(String apkPath) {
        Application app = RuntimeEnvironment.getApplication();
        // Returns null when the file is not a readable APK, and info.packageName then throws.
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        shadowOf(app.getPackageManager()).installPackage(info);
        // The broadcast carries a package: URI so receivers can read the installed package name
        // from its data.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
    }
}
