/*
 * Exposes a bound binder interface through which a client process changes device-level state: MDM
 * restrictions, status bar expansion, system and secure settings, package and component enable
 * states, the lock screen, mobile data, recent tasks and which home-screen launcher is active.
 * Most hidden platform APIs are reached through reflection, and nearly every method catches and
 * logs its failures instead of passing them back over the binder. onCreate fills the shared
 * context and packageManager fields before any binder call can use them, grants runtime
 * permissions to the launcher package, copies a bundled toybox binary and binds MdmServiceHelper,
 * which onDestroy releases. Launcher switching starts in setOtherLauncherStatus, which ends by
 * calling updateLauncherStatus, which may call setOtherLauncherStatus again; the statusChangeCount
 * field caps that loop. Launcher components saved by setDefaultLauncher in the "Status"
 * preferences are re-enabled on every switch and are never disabled by it.
 */
package com.honeywell.tools.launchersystemservice;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.honeywell.mdm.service.MdmServiceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A service that is both startable and bindable, whose whole working surface is the
 * ISystemOperation stub returned from onBind; every client shares the one stub and the fields
 * below.
 */
public class SystemOperationService extends Service {
    private final String tag = SystemOperationService.class.getSimpleName();
    /**
     * Application context, assigned in onCreate; binder methods read it, so it is null only before
     * onCreate has run.
     */
    private Context context;
    /**
     * Token from MdmServiceHelper.bind, kept only so onDestroy can unbind it; the restriction
     * calls themselves go through the static MdmServiceHelper methods.
     */
    private MdmServiceHelper.BindToken mdmHelper;
    /**
     * Counts back-to-back corrective calls from updateLauncherStatus to setOtherLauncherStatus,
     * and is reset to 0 whenever the observed component states match the request. Starting from 0
     * with states that never match, corrections run at counts 0, 1, 2, 3 and 4, so five in all,
     * and the sixth check returns at 5. This ends the mutual recursion between the two methods.
     */
    private int statusChangeCount = 0;
    /**
     * PackageManager cached in onCreate and used by grantPermissions and the component-state
     * calls; some methods fetch a fresh one instead, with the same effect.
     */
    private PackageManager packageManager;
    /**
     * Rebuilt on every getLauncherApps call with the launcher entries from profiles other than the
     * current user, each paired with its UserHandle. getUserHandle searches only this list, so it
     * is only as current as the last getLauncherApps call.
     */
    List<UserAppEntry> userApps = new ArrayList<>();
    /**
     * Permissions that grantPermissions checks for the launcher package at startup; each one not
     * yet granted is granted through a pm shell command.
     */
    private final static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Single stub instance handed to every binder client; its methods run on binder threads and
     * share the service fields, including userApps and statusChangeCount.
     */
    private ISystemOperation.Stub binder = new ISystemOperation.Stub() {
        @Override
        public void setRestriction(int code, boolean restricted) throws RemoteException {
            // Code 82 is forwarded only when Build.MODEL does not contain the hard-coded model
            // substring; on matching devices that call does nothing. Every other code is forwarded
            // unchanged, so callers get no signal either way.
            if (code == 82) {
                if (!Build.MODEL.contains("EDA70")) {
                    Log.d(tag, "Restricting navigationbar home button :" + restricted);
                    MdmServiceHelper.setRestriction(code, restricted);
                }
            } else {
                Log.d(tag, "Restriction Using Mdm , function code:" + code + " is restricted:" + restricted);
                MdmServiceHelper.setRestriction(code, restricted);
            }
        }

        @Override
        public void disableStatusBarExpansion() throws RemoteException {
            // StatusBarManager is hidden, so the service is fetched by its name string and
            // disable(int) is found by reflection. The single flag bit 1 << 16 (65536) is passed,
            // and any failure is only logged.
            Object statusBarManager = getSystemService("statusbar");
            try {
                Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
                Method disable = statusBarManagerClass.getMethod("disable", int.class);
                disable.invoke(statusBarManager, 1 << 16);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("!!!", e.getStackTrace().toString());
            }
        }

        @Override
        public void enableStatusBarExpansion() throws RemoteException {
            // Same reflective path as disableStatusBarExpansion, but it passes 0 in place of the
            // flag bit, which replaces the earlier value set through this call.
            Object statusBarManager = getSystemService("statusbar");
            try {
                Class<?> statusBarManagerClass = Class.forName("android.app.StatusBarManager");
                Method disable = statusBarManagerClass.getMethod("disable", int.class);
                disable.invoke(statusBarManager, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void reboot() throws RemoteException {
            Log.d(tag, "Reboot Phone");
            // PowerManager.reboot needs the REBOOT permission; nothing here catches a
            // SecurityException, so one would travel back to the binder caller.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            pm.reboot("null");
        }

        @Override
        public void setLiveWallpaper(String wallpaperComponent) throws RemoteException {
            Log.i(tag, "setLiveWallpaper");
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                try {
                    // getIWallpaperManager is hidden, so the IWallpaperManager binder proxy is
                    // fetched reflectively and setWallpaperComponent is called on that interface,
                    // not on WallpaperManager.
                    Object iWallpaperManager = WallpaperManager.class.getMethod("getIWallpaperManager").invoke(wallpaperManager);
                    Class<?> iWallpaperManagerClass = Class.forName("android.app.IWallpaperManager");

                    Method setWallpaperComponent = iWallpaperManagerClass.getMethod("setWallpaperComponent", ComponentName.class);
                    // The argument must be "package/class", and it is split at the first slash.
                    // For "com.example.wp/com.example.wp.WallService" the package is
                    // "com.example.wp" and the class is "com.example.wp.WallService". With no
                    // slash, indexOf gives -1 and substring(0, -1) throws a
                    // StringIndexOutOfBoundsException, which the outer RuntimeException handler
                    // logs.
                    int index = wallpaperComponent.indexOf("/");
                    ComponentName cn = new ComponentName(wallpaperComponent.substring(0,index), wallpaperComponent.substring(index + 1));
                    setWallpaperComponent.invoke(iWallpaperManager, cn);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    // InvocationTargetException wraps whatever the wallpaper service threw, so its
                    // cause is logged to show the real failure.
                    Log.d(tag, "InvocationTargetException: " + e.getCause());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } catch (RuntimeException e) {
                Log.w("", "Failure setting wallpaper", e);
            }

        }


        @Override
        public void setFontScale(float fontScale) throws RemoteException {
            // Starts from an empty Configuration, copies the current global configuration into it,
            // changes only fontScale and pushes the result back through
            // updatePersistentConfiguration. Every other field therefore keeps its current value.
            Configuration configuration = new Configuration();
            try {
                Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
                try {
                    Method getDefault = activityManagerNative.getMethod("getDefault");
                    // getDefault is static, so the receiver argument is ignored; what comes back
                    // is the activity manager service proxy, and its own runtime class is searched
                    // for the two methods below.
                    Object activityManager = getDefault.invoke(activityManagerNative);
                    Method getConfiguration = activityManager.getClass().getMethod("getConfiguration");
                    // The copy has to come before fontScale is assigned; doing it afterwards would
                    // overwrite the new scale with the current one.
                    configuration.updateFrom((Configuration) getConfiguration.invoke(activityManager));
                    Method updatePersistentConfiguration = activityManager.getClass().getMethod("updatePersistentConfiguration", Configuration.class);
                    configuration.fontScale = fontScale;
                    updatePersistentConfiguration.invoke(activityManager, configuration);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e2) {
                e2.printStackTrace();
            }
        }

        @Override
        public void setIntValue(String key, int value) throws RemoteException {
            try {
                // Writes straight into Settings.System under any key the caller names. A rejected
                // write, for example one lacking the permission to modify system settings, is only
                // logged.
                Settings.System.putInt(context.getContentResolver(), key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setStringValue(String content, String key, String value) throws RemoteException {
            ContentResolver resolver = context.getContentResolver();
            // The provider path is built from both arguments: content "global" and key "foo"
            // address ".../global/foo". The row is looked up by its name column equal to key.
            Uri contentUri = Uri.parse("content://com.honeywell.provider/" + content + "/" + key);
            Cursor cursor = resolver.query(contentUri, null, "name=?", new String[]{key}, "_id");
            ContentValues values = new ContentValues();
            values.put("name", key);
            values.put("value", value);
            // An existing row is updated with no selection, so the provider decides from the URI
            // which row changes; otherwise a new name/value row is inserted. The cursor is closed
            // on both paths.
            if (cursor != null && cursor.getCount() != 0) {
                resolver.update(contentUri, values, null, null);
                cursor.close();
            } else {
                Log.d(tag, "cursor is null");
                resolver.insert(contentUri, values);
                if (cursor != null)
                    cursor.close();
            }
        }

        @Override
        public String getStringValue(String content, String key, String defaultValue) throws RemoteException {
            ContentResolver resolver = context.getContentResolver();
            // No selection is passed here; the URI alone picks the row, and only the first row's
            // value column is read.
            Cursor cursor = resolver.query(Uri.parse("content://com.honeywell.provider/" + content + "/" + key), null, null, null, "_id");
            String value = defaultValue;
            if (cursor != null) {
                // On an empty cursor moveToFirst returns false and getCount is 0, so defaultValue
                // is kept. A null cursor also yields defaultValue. If the result has no value
                // column, getColumnIndex returns -1 and getString throws out of this method.
                cursor.moveToFirst();
                if (cursor.getCount() != 0) {

                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }
            return value;
        }

        @Override
        public void executeCommand(String command) throws RemoteException {
            try {
                // Runtime.exec splits the string on whitespace and runs it without a shell, so
                // pipes, redirection and quoting are not interpreted. The call blocks until the
                // process exits, and both its output and its exit code are dropped.
                Runtime.getRuntime().exec(command).waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void setAccessibilityServiceEnabled(boolean enabled) throws RemoteException {
            ContentResolver resolver = context.getContentResolver();
            // ENABLED_ACCESSIBILITY_SERVICES holds a colon-separated list of package/class
            // entries; null or empty means no service is listed.
            String serviceName = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (enabled) {
                // Enabling appends ":entry" to a non-empty list or writes the entry alone, without
                // first checking whether it is already listed, and then sets ACCESSIBILITY_ENABLED
                // to "1".
                if (!TextUtils.isEmpty(serviceName)) {
                    serviceName = serviceName + ":" + "com.honeywell.tools.honeywelllauncher" + "/" + "com.honeywell.tools.honeywelllauncher.util.LauncherAccessibilityService";
                    Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceName);
                } else {
                    serviceName = "com.honeywell.tools.honeywelllauncher" + "/" + "com.honeywell.tools.honeywelllauncher.util.LauncherAccessibilityService";
                    Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceName);
                }
                Settings.Secure.putString(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, "1");
            } else {
                if (!TextUtils.isEmpty(serviceName)) {
                    // Removal handles three shapes in order. ":entry" covers a later position, as
                    // in "a/A:entry" becoming "a/A". "entry:" covers the first of several, as in
                    // "entry:b/B" becoming "b/B". A bare entry can then only be the sole item, so
                    // the list becomes "". ACCESSIBILITY_ENABLED is left as it is.
                    if (serviceName.contains(":" + "com.honeywell.tools.honeywelllauncher" + "/" + "com.honeywell.tools.honeywelllauncher.util.LauncherAccessibilityService")) {
                        serviceName = serviceName.replace(":" + "com.honeywell.tools.honeywelllauncher" + "/" + "com.honeywell.tools.honeywelllauncher.util.LauncherAccessibilityService", "");
                    } else if (serviceName.contains("com.honeywell.tools.honeywelllauncher" + "/" + "com.honeywell.tools.honeywelllauncher.util.LauncherAccessibilityService" + ":")) {
                        serviceName = serviceName.replace("com.honeywell.tools.honeywelllauncher" + "/" + "com.honeywell.tools.honeywelllauncher.util.LauncherAccessibilityService" + ":", "");

                    } else if (serviceName.contains("com.honeywell.tools.honeywelllauncher" + "/" + "com.honeywell.tools.honeywelllauncher.util.LauncherAccessibilityService")) {
                        serviceName = "";
                    }
                    Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, serviceName);
                }
            }
        }

        @Override
        public void setAppLaunchRemapEnabled(boolean enabled) throws RemoteException {
            if (enabled) {
                // setNotificationListenerEnabled(false) also writes 0 to this same key.
                Settings.Secure.putInt(getContentResolver(), "keyremap_app_launch", 1);
            } else {
                Settings.Secure.putInt(getContentResolver(), "keyremap_app_launch", 0);
            }
        }

        @Override
        public void setSdCardMounted(boolean mounted) throws RemoteException {
            // Below KitKat, on models that do not contain the hard-coded model substring, the
            // primary external storage path is used; every other case uses the fixed
            // "/storage/sdcard1".
            String disk_path = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) && !(Build.MODEL.contains("CN51"))) ? Environment.getExternalStorageDirectory().getPath() : "/storage/sdcard1";
            if (!mounted) {//unmount the external sdcard
                try {
                    // The "mount" system binder comes from the hidden ServiceManager, and the
                    // first nested class of IMountService supplies asInterface to wrap it. This
                    // relies on that class being first in getClasses order.
                    Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
                    IBinder bi = (IBinder) getService.invoke(null, "mount");
                    Class[] inners = Class.forName("android.os.storage.IMountService").getClasses();
                    Method m = inners[0].getMethod("asInterface", IBinder.class);
                    Object object = m.invoke(inners[0], bi);

                    // unmountVolume is passed the path and the flags true and false; its result is
                    // only logged, and any reflection or service failure is caught and logged.
                    Object b = object.getClass().getMethod("unmountVolume", String.class, boolean.class, boolean.class).invoke(object, disk_path, true, false);
                    Log.d("unmountSDCard", "Unmount sdcard" + disk_path + " result=" + b);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
                    IBinder bi = (IBinder) getService.invoke(null, "mount");
                    Class[] inners = Class.forName("android.os.storage.IMountService").getClasses();
                    Method m = inners[0].getMethod("asInterface", IBinder.class);
                    Object object = m.invoke(inners[0], bi);

                    // mountVolume takes only the path; as with unmounting, the result is only
                    // logged and never returned.
                    Object b = object.getClass().getMethod("mountVolume", String.class).invoke(object, disk_path);
                    Log.d("mountSDCard", "Mount sdcard result=" + b);
                } catch (Exception e) {
                    Log.d("monutSDCard", "Failed for : " + disk_path);
                    e.printStackTrace();
                }

            }
        }

        @Override
        public int getNavigationButtonStatus() throws RemoteException {
            Log.d(tag, "getNavigationButtonStatus");
            Process p;
            BufferedReader buf = null;
            try {
                p = Runtime.getRuntime().exec("pm list packages -d");
                // The process is awaited before its output is read, so each listing is complete
                // before it is scanned line by line.
                p.waitFor();
                buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
                if (buf != null) {
                    String str = buf.readLine();
                    while (str != null) {
                        if (str.contains("com.android.systemui")) {
                            Log.d(tag, "Navigation button is Disabled");
                            return 1;
                        }
                        str = buf.readLine();
                    }

                    p = Runtime.getRuntime().exec("pm list packages -e");
                    p.waitFor();
                    buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    if (buf != null) {
                        str = buf.readLine();
                        while (str != null) {
                            if (str.contains("com.android.systemui")) {
                                Log.d(tag, "Navigation button is enabled");
                                return 0;
                            }
                            str = buf.readLine();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(tag, "Not able to read Navigation button Status ");
            }
            Log.d(tag, "Not able to read Navigation button status, Do not change");
            return -1;
        }


        @Override
        public void setNavigationButtonStatus(boolean status) throws RemoteException {
            // Enables or disables the entire systemui package through pm;
            // getNavigationButtonStatus reads the same package state back.
            Log.d(tag, "setNavigationButtonStatus: " + status);
            try {
                if (status) {
                    Runtime.getRuntime().exec("pm enable com.android.systemui").waitFor();
                } else {
                    Runtime.getRuntime().exec("pm disable com.android.systemui").waitFor();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(tag, "Not able to " + status + " Navigation button ");
            }
        }

        @Override
        public void setDefaultLauncher(String packages) throws RemoteException {
            // Only stores the raw string; nothing is enabled here. enableStoredLaunchers expects
            // ';'-separated "package,class" entries, as in "com.a,com.a.Home;com.b,com.b.Main".
            // commit writes synchronously, so a following enableStoredLaunchers call sees the new
            // value.
            SharedPreferences prefs = SystemOperationService.this.getSharedPreferences("Status", Context.MODE_PRIVATE);
            prefs.edit().putString("key_launcher_packages", packages).commit();
        }

        @Override
        public void setPackageEnabled(String packageName, boolean enabled) throws RemoteException {
            try {
                int state;
                // True maps to ENABLED rather than DEFAULT, so the state stays explicit.
                // DONT_KILL_APP leaves running processes of the package alive, and an unknown
                // package only produces a log line.
                if (!enabled)
                    state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                else
                    state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                packageManager.setApplicationEnabledSetting(packageName, state, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Log.d(tag, "Could not change app state" + e);
            }
        }

        @Override
        public void setComponentEnabled(ComponentName component, boolean enabled) {
            Log.d(tag, "setComponentStatus as " + enabled + " of " + component.getClassName());
            // Only disabling is refused, and only by class name, in any package; enabling
            // FallbackHome goes through. Every launcher-switch path routes through here, so this
            // guard keeps that component enabled during the bulk disabling in
            // setOtherLauncherStatus.
            if (component.getClassName().equals("com.android.settings.FallbackHome") && !enabled)
                Log.d(tag, "Do not disable FallbackHome");
            else {
                int state;
                if (!enabled)
                    state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                else
                    state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                try {
                    Log.d(tag,"setComponentStatus state :  "+state+" of "+component.getClassName());
                    packageManager.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    Log.d(tag, "Could not change app state" + e);
                }
            }
        }

        @Override
        public void setAirplaneModeMenuEnabled(boolean enabled) throws RemoteException {
            if (enabled) {
                Settings.Secure.putInt(getContentResolver(), "airplane_mode_in_power_menu", 1);
                // The secure flag and MDM restriction 51 always move in opposite directions:
                // showing the menu entry lifts the restriction, and hiding it sets the
                // restriction.
                MdmServiceHelper.setRestriction(51, false);
            } else {
                Settings.Secure.putInt(getContentResolver(), "airplane_mode_in_power_menu", 0);
                MdmServiceHelper.setRestriction(51, true);
            }
        }

        @Override
        public void setLockScreenDisabled(boolean disabled) {
            // user id of this process
            int userId = android.os.Process.myUid() / 100000;
            // The user id is the UID divided by 100000 in integer arithmetic, so UID 1010045 gives
            // 10 and any UID below 100000 gives 0. LockPatternUtils is hidden and is built
            // reflectively with the Context constructor on every path.
            try {
                // From O, the clearLock signature takes a credential string plus the user id, and
                // an empty string is passed. From P, the synthetic password is disabled first, as
                // the existing note says. The lock is cleared on every call, even when disabled is
                // false.
                if (isAtLeastO()) {
                    Class<?> lockPatternUtils = Class.forName(
                        "com.android.internal.widget.LockPatternUtils");
                    Object lockPatternUtilsInstance =
                        lockPatternUtils.getDeclaredConstructor(Context.class)
                            .newInstance(context);
                    // Disable synthetic password before clearLock
                    if (isAtLeastP()) {
                        Method disableSynthetic = lockPatternUtils.getMethod(
                            "disableSyntheticPassword");
                        disableSynthetic.setAccessible(true);
                        disableSynthetic.invoke(lockPatternUtilsInstance);
                    }
                    Method clearLock = lockPatternUtils.getMethod("clearLock", String.class,
                        int.class);
                    clearLock.invoke(lockPatternUtilsInstance, "", userId);
                    Method setLockScreenDisabled = lockPatternUtils.getMethod(
                        "setLockScreenDisabled", boolean.class, int.class);
                    setLockScreenDisabled.invoke(lockPatternUtilsInstance, disabled, userId);
                } else if (isAtLeastM()) {
                    Class<?> lockPatternUtils = Class.forName(
                        "com.android.internal.widget.LockPatternUtils");
                    Object lockPatternUtilsInstance =
                        lockPatternUtils.getDeclaredConstructor(Context.class)
                            .newInstance(context);
                    Method clearLock = lockPatternUtils.getMethod("clearLock", int.class);
                    clearLock.invoke(lockPatternUtilsInstance, userId);
                    Method setLockScreenDisabled = lockPatternUtils.getMethod(
                        "setLockScreenDisabled", boolean.class, int.class);
                    setLockScreenDisabled.invoke(lockPatternUtilsInstance, disabled, userId);
                } else {
                    // Before M, both methods are user-less and take a boolean: clearLock receives
                    // false and setLockScreenDisabled receives the requested flag.
                    Class<?> lockPatternUtils = Class.forName(
                            "com.android.internal.widget.LockPatternUtils");
                    Constructor<?> c = lockPatternUtils.getConstructor(Context.class);
                    c.setAccessible(true);
                    Object lockPatternUtilsInstance = c.newInstance(context);
                    Method m1 = lockPatternUtilsInstance.getClass().getMethod("clearLock", boolean.class);
                    m1.setAccessible(true);

                    Method m2 = lockPatternUtilsInstance.getClass().getMethod("setLockScreenDisabled", boolean.class);
                    m2.setAccessible(true);

                    m1.invoke(lockPatternUtilsInstance, false);
                    m2.invoke(lockPatternUtilsInstance, disabled);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void setNotificationListenerEnabled(boolean enabled) throws RemoteException {
            // enabled_notification_listeners is a colon-separated list. When enabling, a null
            // value gets the entry alone, a value without the entry gets ":entry" appended, and a
            // value already holding it is left unchanged. An empty but non-null value becomes
            // ":entry".
            String listeners = Settings.Secure.getString(
                    getContentResolver(), "enabled_notification_listeners");
            if (enabled) {
                if (listeners == null) {
                    Settings.Secure.putString(
                            getContentResolver(),
                            "enabled_notification_listeners",
                            "com.honeywell.tools.honeywelllauncher/com.honeywell.tools.honeywelllauncher.statusbar.NotificationService");
                } else if (!listeners.contains("com.honeywell.tools.honeywelllauncher/com.honeywell.tools.honeywelllauncher.statusbar.NotificationService")) {
                    listeners += ":com.honeywell.tools.honeywelllauncher/com.honeywell.tools.honeywelllauncher.statusbar.NotificationService";
                    Settings.Secure.putString(
                            getContentResolver(),
                            "enabled_notification_listeners",
                            listeners);
                }
            } else {
                if (listeners != null && listeners.contains(
                        "com.honeywell.tools.honeywelllauncher/com.honeywell.tools.honeywelllauncher.statusbar.NotificationService")) {
                    // The entry text alone is removed and its separator stays, so "a/A:entry"
                    // becomes "a/A:" and "entry:b/B" becomes ":b/B".
                    listeners = listeners.replace(
                            "com.honeywell.tools.honeywelllauncher/com.honeywell.tools.honeywelllauncher.statusbar.NotificationService",
                            "");
                    Settings.Secure.putString(
                            getContentResolver(),
                            "enabled_notification_listeners",
                            listeners);
                }
                // disable app launch remap
                Settings.Secure.putInt(getContentResolver(),
                        "keyremap_app_launch", 0);
            }
            // This runs after both enabling and disabling, so from O_MR1 the listener's access
            // grant is checked every time.
            if (isAtLeastOMr1()) {
                ensureNotificationListenerGranted();
            }
        }

        @TargetApi(Build.VERSION_CODES.O_MR1)
        private void ensureNotificationListenerGranted() {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            ComponentName listener = new ComponentName("com.honeywell.tools.honeywelllauncher",
                    "com.honeywell.tools.honeywelllauncher.statusbar.NotificationService");
            if (notificationManager.isNotificationListenerAccessGranted(listener)) {
                Log.d(tag, "NotificationService of Acme Launcher has permission for NotificationListener");
            } else {
                Log.d(tag, "Grant Permission NotificationListener Permission to NotificationService of AcmeLauncher");
                try {
                    Method setNotificationListenerAccessGranted = NotificationManager.class.getMethod("setNotificationListenerAccessGranted", ComponentName.class, boolean.class);
                    setNotificationListenerAccessGranted.invoke(notificationManager, listener, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void setMobileDataEnabled(boolean enabled) throws RemoteException {
            // From M, TelephonyManager.setDataEnabled is looked up with getDeclaredMethod on the
            // manager's runtime class, so only a method declared on that exact class is found.
            // Earlier releases use the hidden ConnectivityManager.setMobileDataEnabled, made
            // accessible first. Failures are logged and the data state is left as it was.
            if (isAtLeastM()) {
                try {
                    TelephonyManager manager = (TelephonyManager) getSystemService(
                            Context.TELEPHONY_SERVICE);
                    Method enable = manager.getClass().getDeclaredMethod("setDataEnabled",
                            boolean.class);
                    if (enable != null) {
                        enable.invoke(manager, enabled);
                        Log.d(tag, " setting mobile data state");
                    }
                } catch (NoSuchMethodException e1) {
                    e1.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                try {
                    Method method = ConnectivityManager.class.getDeclaredMethod(
                            "setMobileDataEnabled", boolean.class);
                    method.setAccessible(true);
                    method.invoke(manager, enabled);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void setCameraDoubleTapGestureEnabled(boolean enabled) {
            // The stored setting is a "disabled" flag, so the value is inverted: enabled true
            // writes 0 and false writes 1.
            Settings.Secure.putInt(getContentResolver(), "camera_double_tap_power_gesture_disabled", enabled ? 0 : 1);

        }

        @Override
        public void clearRecentTasks(boolean includeAdminPreferences) throws RemoteException {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // At most 100 recent tasks are fetched, and each one is removed inside its own try, so
            // a reflection failure on one task does not stop the others.
            List<ActivityManager.RecentTaskInfo> taskList = am.getRecentTasks(100, 0);
            for (int i = 0; i < taskList.size(); i++) {
                try {
                    if (isAtLeastP()) {
                        // From M on, a task whose base component is the launcher's
                        // AdminPreferences activity is kept unless includeAdminPreferences is
                        // true. Before M every listed task is removed.
                        if (includeAdminPreferences || !(taskList.get(i).baseIntent.getComponent().getPackageName().equals("com.honeywell.tools.honeywelllauncher")
                                && taskList.get(i).baseIntent.getComponent().getClassName().equals("com.honeywell.tools.honeywelllauncher.app.AdminPreferences"))) {
                            // From P, removeTask lives on the IActivityManager returned by the
                            // static ActivityManager.getService, so it is invoked on that service
                            // object; the am argument to invoke is ignored.
                            Class<?> cls = Class.forName("android.app.ActivityManager");
                            Method service_method = cls.getMethod("getService");
                            Object service = service_method.invoke(am);
                            Method method = service.getClass().getMethod("removeTask", int.class);
                            method.invoke(service, taskList.get(i).persistentId);
                        } else {
                            Log.d(tag, "Recent task list also shows acme launcher : no need to clear");
                        }
                    } else if (isAtLeastM()) {
                        if (includeAdminPreferences || !(taskList.get(i).baseIntent.getComponent().getPackageName().equals("com.honeywell.tools.honeywelllauncher")
                                && taskList.get(i).baseIntent.getComponent().getClassName().equals("com.honeywell.tools.honeywelllauncher.app.AdminPreferences"))) {
                            Class<?> cls = Class.forName("android.app.ActivityManager");
                            Method removeTask = cls.getMethod("removeTask", int.class);
                            removeTask.invoke(am, taskList.get(i).persistentId);
                        } else {
                            Log.d(tag, "Recent task list also shows acme launcher : no need to clear");
                        }
                    } else {
                        // Before M, the hidden removeTask takes a second int, passed as 0.
                        Class<?> cls = Class.forName("android.app.ActivityManager");
                        Method removeTask = cls.getMethod("removeTask", int.class, int.class);
                        removeTask.invoke(am, taskList.get(i).persistentId, 0);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean hasOtherUserProfile() throws RemoteException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (UserHandle user : ((UserManager) context.getSystemService(
                        Context.USER_SERVICE)).getUserProfiles()) {
                    if (!(android.os.Process.myUserHandle().equals(user))) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        @Override
        public void enableStoredLaunchers() {
            SharedPreferences prefs = SystemOperationService.this.getSharedPreferences("Status", Context.MODE_PRIVATE);
            try {
                String[] launchers = prefs.getString("key_launcher_packages", "").split(";");
                for (String launcher : launchers) {
                    String[] parts = launcher.split(",");
                    setComponentEnabled(new ComponentName(parts[0], parts[1]), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static final String LAUNCHER_PLACEHOLDER_PACKAGE = "com.honeywell.hsps.launcherplaceholder";
        private static final String LAUNCHER_PLACEHOLDER_CLASS = "com.honeywell.hsps.launcherplaceholder.HLPHMainActivity";

        // getPackageInfo serves only as a presence check: a missing placeholder package returns
        // false with nothing changed. Otherwise its preferred-activity defaults are cleared before
        // its main activity's state is set. Callers ignore the returned flag.
        public boolean handleLauncherPlaceholder(boolean enabled) {
            boolean handled = false;
            try {
                packageManager.getPackageInfo(LAUNCHER_PLACEHOLDER_PACKAGE, 0);
                packageManager.clearPackagePreferredActivities(LAUNCHER_PLACEHOLDER_PACKAGE);
                setComponentEnabled(new ComponentName(LAUNCHER_PLACEHOLDER_PACKAGE, LAUNCHER_PLACEHOLDER_CLASS), enabled);
                handled = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(tag, " handleAcmeLauncherPlaceHolder launcherplaceholder not present ");
            } catch (Exception e) {
                Log.e(tag, " handleAcmeLauncherPlaceHolder Exception " + e.toString());
            }
            return handled;
        }

        public void updateLauncherStatus(boolean status) {
            ComponentName customerLauncher = new ComponentName("com.honeywell.tools.honeywelllauncher",
                    "com.honeywell.tools.honeywelllauncher.app.HomeActivity");
            ComponentName googleLauncher = null;
            // The stock launcher component is chosen by API level much as in
            // setOtherLauncherStatus, except that from O_MR1 SearchLauncher is always checked,
            // whatever the build property says.
            if (isAtLeastOMr1()) {
                if (!isLauncher3Installed()) {
                    Log.d(tag, "Not an ideal scenario - Launcher3 not Present");
                    return;
                }
                googleLauncher = new ComponentName("com.android.launcher3", "com.android.searchlauncher.SearchLauncher");
            } else if (isAtLeastM()) {
                if (isLauncher3Installed()) {
                    googleLauncher = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
                } else {
                    googleLauncher = new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.launcher.GEL");
                    Log.d(tag, "Not an ideal scenario - Launcher3 not Present");
                }
            } else {
                googleLauncher = new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
            }
            int googleLauncherStatus = packageManager.getComponentEnabledSetting(googleLauncher);
            int customerLauncherStatus = packageManager.getComponentEnabledSetting(customerLauncher);
            Log.e(tag, "CNSH googleLauncher Status " + status);
            Log.e(tag, "CNSH googleLauncher Status enabled " + (googleLauncherStatus==PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
            Log.e(tag, "CNSH Acme Launcher Status enabled " + (customerLauncherStatus==PackageManager.COMPONENT_ENABLED_STATE_ENABLED));
            // DEFAULT means neither component's state was ever set explicitly, so no comparison is
            // made and no correction is attempted.
            if (googleLauncherStatus == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                customerLauncherStatus == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                Log.e(tag, "CNSH googleLauncher Status is default " + (googleLauncherStatus==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT));
                Log.e(tag, "CNSH Acme Launcher Status is default " + (customerLauncherStatus==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT));
                return;
            }
            // For status true the expected end state is stock ENABLED and launcher DISABLED; for
            // false it is the reverse. A mismatch re-runs setOtherLauncherStatus, which itself
            // ends by calling this method again, up to the five corrections allowed by
            // statusChangeCount.
            if (status) {
                if (googleLauncherStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED &&
                    customerLauncherStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    Log.e(tag, "CNSH googleLauncher Status on " + ", Acme status off");
                    statusChangeCount = 0;
                } else {
                    if (statusChangeCount >= 5) {
                        return;
                    }
                    Log.e(tag, "CNSH statusChangeCount " + statusChangeCount);
                    statusChangeCount++;
                    setOtherLauncherStatus(true);
                }
            } else {
                if (googleLauncherStatus == PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                    customerLauncherStatus == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    Log.e(tag, "CNSH googleLauncher Status off " + ", Acme status on");
                    statusChangeCount = 0;
                } else {
                    if (statusChangeCount >= 5) {
                        return;
                    }
                    Log.e(tag, "CNSH statusChangeCount " + statusChangeCount);
                    statusChangeCount++;
                    setOtherLauncherStatus(false);
                }
            }
        }

        @Override
        public void setOtherLauncherStatus(boolean status) {
            Log.d(tag, "enter setOtherLauncherStatus");
            ComponentName touchInteractionService = new ComponentName("com.android.launcher3",
                    "com.android.quickstep.TouchInteractionService");
            Intent homeIntent = new Intent();
            homeIntent.setAction(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            ComponentName customerLauncher = new ComponentName("com.honeywell.tools.honeywelllauncher",
                    "com.honeywell.tools.honeywelllauncher.app.HomeActivity");
            // Stored launchers are re-enabled first on both paths; the false path then skips them
            // while disabling other home activities.
            enableStoredLaunchers();
            if (status) {
                ComponentName googleLauncher = null;
                if (isAtLeastOMr1()) {
                    if (!isLauncher3Installed()) {
                        Log.d(tag, "Not an ideal scenario - Launcher3 not Present");
                        return;
                    }
                    // With an empty delimiter the output lines are joined directly, and an empty
                    // result means the build property is unset, which selects the plain Launcher3
                    // activity; any output selects SearchLauncher.
                    String gmsDetails = runCommandOutput("getprop ro.com.google.gmsversion", "");
                    Log.d(tag, "GMS Version code is " + gmsDetails);
                    if (!gmsDetails.equals("")) {
                        Log.d(tag, "GMS Version Android O");
                        googleLauncher = new ComponentName("com.android.launcher3",
                                "com.android.searchlauncher.SearchLauncher");
                    } else {
                        Log.d(tag, "Non-GMS Version Android O");
                        googleLauncher = new ComponentName("com.android.launcher3",
                                "com.android.launcher3.Launcher");
                    }
                } else if (isAtLeastM()) {
                    if (isLauncher3Installed()) {
                        googleLauncher = new ComponentName("com.android.launcher3",
                                "com.android.launcher3.Launcher");
                    } else {
                        googleLauncher = new ComponentName("com.google.android.googlequicksearchbox",
                                "com.google.android.launcher.GEL");
                        Log.d(tag, "Not an ideal scenario - Launcher3 not Present");
                    }
                } else {
                    googleLauncher = new ComponentName("com.android.launcher",
                            "com.android.launcher2.Launcher");
                }
                // From P, the quickstep TouchInteractionService in the Launcher3 package is
                // enabled along with the stock launcher and disabled again on the other path.
                if (isAtLeastP()) {
                    setComponentEnabled(touchInteractionService, true);
                }
                // The placeholder and the stock launcher are enabled before the launcher package
                // is disabled, so some home activity stays enabled throughout the switch.
                handleLauncherPlaceholder(true);
                setComponentEnabled(googleLauncher, true);
                setComponentEnabled(customerLauncher, false);
                updateLauncherStatus(true);
            } else {
                PackageManager pm = getPackageManager();
                ComponentName googleLauncher = null;
                if (isAtLeastOMr1()) {
                    if (!isLauncher3Installed()) {
                        Log.d(tag, "Not an ideal scenario - Launcher3 not Present");
                        return;
                    }
                    String gmsDetails = runCommandOutput("getprop ro.com.google.gmsversion", "");
                    Log.d(tag, "GMS Version code is " + gmsDetails);
                    if (!gmsDetails.equals("")) {
                        Log.d(tag, "GMS Version Android O");
                        googleLauncher = new ComponentName("com.android.launcher3",
                                "com.android.searchlauncher.SearchLauncher");
                    } else {
                        Log.d(tag, "Non-GMS Version Android O");
                        googleLauncher = new ComponentName("com.android.launcher3",
                                "com.android.launcher3.Launcher");
                    }
                    // The stock package's preferred home activities are cleared so the preference
                    // added below is the one the system uses.
                    pm.clearPackagePreferredActivities("com.android.launcher3");
                } else if (isAtLeastM()) {
                    if (isLauncher3Installed()) {
                        googleLauncher = new ComponentName("com.android.launcher3",
                                "com.android.launcher3.Launcher");
                        pm.clearPackagePreferredActivities("com.android.launcher3");
                    } else {
                        googleLauncher = new ComponentName("com.google.android.googlequicksearchbox",
                                "com.google.android.launcher.GEL");
                        pm.clearPackagePreferredActivities("com.google.android.googlequicksearchbox");
                        Log.d(tag, "Not an ideal scenario - Launcher3 not Present");
                    }
                } else {
                    googleLauncher = new ComponentName("com.android.launcher",
                            "com.android.launcher2.Launcher");
                    pm.clearPackagePreferredActivities("com.android.launcher");
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_HOME);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                handleLauncherPlaceholder(false);
                // Registers a preferred HOME activity among the two components and picks the
                // launcher package's HomeActivity, so the home chooser is skipped.
                pm.addPreferredActivity(filter,
                        IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[]{
                                googleLauncher, customerLauncher
                        }, customerLauncher);

                // The home intent has no DEFAULT category and flag 0, so it returns the currently
                // enabled home activities. Every one whose package does not contain the launcher
                // package name and is not stored gets disabled, the chosen stock launcher
                // included. FallbackHome is spared by setComponentEnabled's guard.
                List<ResolveInfo> apps = packageManager.queryIntentActivities(
                        homeIntent, 0);
                Log.d(tag, "apps:" + apps.size());
                if (!apps.isEmpty())
                    for (int i = 0; i < apps.size(); i++) {
                        ResolveInfo ri = apps.get(i);
                        if (!ri.activityInfo.packageName.contains("com.honeywell.tools.honeywelllauncher") && !isLauncherStored(ri.activityInfo.packageName)) {
                            Log.d(tag, "Launcher package " + ri.activityInfo.packageName);
                            ComponentName componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                            setComponentEnabled(componentName, false);
                        }
                    }
                if (isAtLeastP()) {
                    setComponentEnabled(touchInteractionService, false);
                }
                // HomeActivity is enabled last, after the other home activities are switched off,
                // and updateLauncherStatus then confirms the result.
                setComponentEnabled(customerLauncher, true);
                updateLauncherStatus(false);
            }
        }

        @Override
        public List<ResolveInfo> getLauncherApps() throws RemoteException {
            // Queries MAIN and LAUNCHER activities. With extra profiles present, each profile's
            // numeric id is read from the hidden getIdentifier and passed to the hidden
            // queryIntentActivitiesAsUser(Intent, int, int). Results from other profiles are
            // stored in userApps and flagged with specificIndex 1, and all results are returned
            // together.
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            userApps = new ArrayList<UserAppEntry>();
            List<ResolveInfo> apps;
            if (hasOtherUserProfile() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                apps = new ArrayList<ResolveInfo>();
                LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                UserManager manager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                try {
                    for (UserHandle profile : manager.getUserProfiles()) {
                        boolean isCurrentUser = false;
                        if(android.os.Process.myUserHandle().equals(profile)){
                            isCurrentUser = true;
                        }
                        for (Method method : Class.forName(profile.getClass().getName()).getMethods()) {
                            if (method.getName().equals("getIdentifier")) {
                                Log.d(tag, "getIdentifier found ");
                                method.setAccessible(true);
                                int userId = (int) method.invoke(profile);
                                Log.d(tag, "for profile " + profile.toString() + "user id is " + userId);
                                for (Method queryMethod : Class.forName(pm.getClass().getName()).getMethods()) {
                                    if (queryMethod.getName().equals("queryIntentActivitiesAsUser") && Arrays.equals(queryMethod.getParameterTypes(), new Class<?>[]{Intent.class, int.class, int.class})) {
                                        Log.d(tag, "Found queryIntentActivitiesAsUser");
                                        queryMethod.setAccessible(true);
                                        List<ResolveInfo> list = (List<ResolveInfo>) queryMethod.invoke(pm, intent, 0, userId);
                                        for (ResolveInfo s : list) {
                                            Log.d(tag, "app name " + s.activityInfo.name);
                                            if(!isCurrentUser) {
                                                UserAppEntry entry = new UserAppEntry(s, profile);
                                                userApps.add(entry);
                                                s.specificIndex = 1;
                                            }
                                            apps.add(s);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(tag, "Exception while calling app of multiple user " + e.toString());
                    Log.d(tag, "Now only show app of primary user ");
                    // On any reflective failure the combined list is dropped and only the current
                    // user's apps are returned, while userApps keeps whatever entries were added
                    // before the failure.
                    apps = pm.queryIntentActivities(intent, 0);
                }
            } else {
                apps = pm.queryIntentActivities(intent, 0);
            }
            return apps;
        }

        @Override
        public void startActivityAsUser(ResolveInfo appInfo, Intent i) {
            try {
                UserHandle handle = getUserHandle(appInfo);
                if (handle != null) {
                    Method startActivityAsUser = null;
                    Method[] methods = Class.forName(context.getClass().getName()).getMethods();
                    for (Method method : methods) {
                        if (method.getName().equals("startActivityAsUser")) {
                            startActivityAsUser = method;
                            int parms = startActivityAsUser.getGenericParameterTypes().length;
                            startActivityAsUser.setAccessible(true);
                            if (parms == 3) {
                                startActivityAsUser.invoke(context, i, null, handle);
                                break;
                            } else if (parms == 2) {
                                startActivityAsUser.invoke(context, i, handle);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public UserHandle getUserHandle(ResolveInfo appInfo) throws RemoteException {
            if ((appInfo != null)) {
                PackageManager pm = context.getPackageManager();
                if ((userApps != null) && (!userApps.isEmpty())) {
                    Iterator<UserAppEntry> iterator = userApps.iterator();
                    while (iterator.hasNext()) {
                        UserAppEntry next = iterator.next();
                        if (next.info.loadLabel(pm).toString().equals(appInfo.loadLabel(pm).toString())) {
                            if (appInfo.specificIndex == 1)
                                return next.handle;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public int getUserId(UserHandle handle) throws RemoteException {
            try {
                if (handle == null) {
                    return -1;
                }
                UserManager manager = (UserManager) context.getSystemService(Context.USER_SERVICE);
                if (!(android.os.Process.myUserHandle().equals(handle))) {
                    for (Method method : Class.forName(handle.getClass().getName()).getMethods()) {
                        if (method.getName().equals("getIdentifier")) {
                            Log.d(tag, "getIdentifier found ");
                            method.setAccessible(true);
                            return (int) method.invoke(handle);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        @Override
        public ResolveInfo resolveActivity(Intent intent, int userId) throws RemoteException {
            ResolveInfo info = null;
            PackageManager pm = context.getPackageManager();
            try {
                for (Method method : Class.forName(pm.getClass().getName()).getMethods()) {
                    if (method.getName().equals("resolveActivityAsUser") && Arrays.equals(method.getParameterTypes(), new Class<?>[]{Intent.class, int.class, int.class})) {
                        method.setAccessible(true);
                        info = (ResolveInfo) method.invoke(pm, intent, 0, userId);
                        info.specificIndex = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }
    };

    /**
     * API-level gates used throughout to pick which hidden method signature to call.
     */
    private boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M;
    }

    private boolean isAtLeastOMr1() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1;
    }

    private boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    private boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // context and packageManager must be set before grantPermissions, which reads
        // packageManager, and before any binder call arrives.
        context = getApplicationContext();
        packageManager = getPackageManager();
        // Runtime permission grants exist only from M, so earlier releases skip them.
        if (isAtLeastM())
            grantPermissions();
        extractToybox(context);

        mdmHelper = MdmServiceHelper.bind(context);

        try {
            String pkgName = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            String versionName = pInfo.versionName;
            int versionCode = pInfo.versionCode;
            String info = "Version Name: " + versionName + "version Code: " + versionCode;
            Log.d(tag, pkgName + info);
        }catch(Exception e){
            Log.d(tag,e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // The MDM binding from onCreate is released here when one was obtained.
        super.onDestroy();
        if(mdmHelper!=null)
            MdmServiceHelper.unbind(mdmHelper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, Service.START_STICKY);
    }


    private static File recoveryDir = new File("/cache/recovery");
    private static File userRecoveryDir = new File(recoveryDir, "user");

    // Extracts the bundled toybox binary into the app's bin directory and makes it executable.
    static public boolean extractToybox(Context context) {
        String destination = context.getDir("bin", Context.MODE_PRIVATE) + "/toybox";
        String toyboxPermissions = "755";

        // Extract toybox
        try {
            File toyboxFile = new File(destination);
            if (!toyboxFile.exists()) {
                copyRawToFile(context, R.raw.toybox, toyboxFile, toyboxPermissions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Copies the raw resource in 1 KB chunks and then marks the file executable with chmod;
     * permissions "755" give rwxr-xr-x. The chmod runs even when the copy failed, and errors are
     * only logged.
     */
    static void copyRawToFile(Context context, int rawId, File destFile, String permissions) {
        String destPath = destFile.getAbsolutePath();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            InputStream inputStream = context.getResources().openRawResource(rawId);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fos.close();
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The stream is closed again here so it is released even when the copy threw; a second
            // close after a successful one does no harm.
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        String commandLine = "chmod " + permissions + " " + destPath;
        try {
            Runtime.getRuntime().exec(commandLine).waitFor();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Pairs a launcher activity from another profile with that profile's handle, so getUserHandle
     * can map a selected app back to the user it belongs to.
     */
    private class UserAppEntry {
        public ResolveInfo info;
        public UserHandle handle;

        public UserAppEntry(ResolveInfo info, UserHandle handle) {
            this.info = info;
            this.handle = handle;
        }
    }

    /**
     * Runs the command without a shell and waits for it to exit; output and exit code are ignored.
     */
    void runShellCommand(String command) {
        try {
            Runtime.getRuntime().exec(command).waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each listed permission is checked against the launcher package and granted through "pm
     * grant" only when it is missing, so repeated service starts do not re-grant.
     */
    private void grantPermissions() {

        for (int i = 0; i < permissions.length; i++) {
            if (packageManager.checkPermission(permissions[i], "com.honeywell.tools.honeywelllauncher")
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d(tag, "Granting the permission(" + permissions[i] + ")for Launcher");
                runShellCommand("pm grant com.honeywell.tools.honeywelllauncher " + permissions[i]);
            }
        }
    }

    /**
     * The test is a plain substring match against each stored "package,class" entry, so "com.a"
     * also matches an entry for "com.ab" or one whose class name contains it. The empty default
     * stores nothing, so the result is false.
     */
    private boolean isLauncherStored(String packageName) {
        Log.d(tag, "Verifying if " + packageName + " is in stored Launchers list");
        boolean result = false;
        SharedPreferences prefs = SystemOperationService.this.getSharedPreferences("Status", Context.MODE_PRIVATE);
        String packages = prefs.getString("key_launcher_packages", "");
        for (String launcher : packages.split(";")) {
            if (launcher.contains(packageName)) {
                Log.d(tag, packageName + " matched the stored Launcher package");
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Every output line is followed by delimiter, so with "" the lines "a" and "b" give "ab". The
     * process is not awaited; reading to end of stream collects everything, and "" comes back on
     * failure or when there is no output.
     */
    public String runCommandOutput(String command, String delimiter) {
        String commandOutput = "";
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                output.append(line + delimiter);
            }
            commandOutput = output.toString();
            Log.d(tag, "Adb response is " + commandOutput);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commandOutput;
    }

    /**
     * getPackageInfo is used as a presence test: NameNotFoundException means Launcher3 is absent,
     * and the method returns false.
     */
    public boolean isLauncher3Installed() {
        boolean installed = false;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.android.launcher3", 0);
            installed = true;
            Log.e(tag, "com.android.launcher3 found");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(tag, "com.android.launcher3 not found");
        }
        return installed;
    }
}
