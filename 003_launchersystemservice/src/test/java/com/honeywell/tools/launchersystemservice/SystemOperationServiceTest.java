/*
 * Robolectric tests for SystemOperationService driven through its ISystemOperation binder. Each
 * case checks an effect in Settings, package manager state, content resolver shadows,
 * MdmServiceHelper.restrictions or the Device call log. bind() runs before every test: it clears
 * the static restriction map and the call log and creates a fresh service, so no state carries
 * between cases. Calls that need system parts Robolectric lacks are only checked to return without
 * throwing.
 */
package com.honeywell.tools.launchersystemservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.honeywell.mdm.service.MdmServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Device shadows make hidden-API calls land on recording proxies instead of failing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Device.SystemActivityManager.class, Device.SystemActivityManagerNative.class, Device.SystemWallpaperManager.class})
public class SystemOperationServiceTest {
    private static final String LAUNCHER = "com.honeywell.tools.honeywelllauncher";
    // The launcher's own home activity; launcherSwitching expects it to be the only preferred home
    // while other launchers are off.
    private static final ComponentName HOME = new ComponentName(LAUNCHER, LAUNCHER + ".app.HomeActivity");
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    // Kept so a test can destroy the service and observe the unbind.
    private ServiceController<SystemOperationService> controller;
    private ISystemOperation service;

    @Before
    public void bind() {
        // Both collections are static, so without this a test would see entries left by an earlier
        // one.
        MdmServiceHelper.restrictions.clear();
        Device.calls.clear();
        controller = Robolectric.buildService(SystemOperationService.class).create();
        service = ISystemOperation.Stub.asInterface(controller.get().onBind(new Intent()));
    }

    private String secure(String key) {
        return Settings.Secure.getString(resolver, key);
    }

    // Gives COMPONENT_ENABLED_STATE_DEFAULT for a component whose state was never set.
    private int state(ComponentName component) {
        return app.getPackageManager().getComponentEnabledSetting(component);
    }

    // persistentId is the value the service passes to removeTask, which the clearing tests read
    // back from Device.calls.
    private static ActivityManager.RecentTaskInfo task(int id, String pkg, String cls) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.persistentId = id;
        task.baseIntent = new Intent().setClassName(pkg, cls);
        return task;
    }

    @Test
    public void startUpCopiesToyboxOutAndBindsTheMdmUntilDestroyed() {
        File toybox = new File(app.getDir("bin", 0), "toybox");
        // A nonzero length shows that the copy wrote content, not just created the file.
        assertTrue(toybox.length() > 0);
        assertTrue(toybox.canExecute());
        assertNotNull(MdmServiceHelper.bound);
        // Destroying the service must unbind the MDM, which resets bound to null.
        controller.destroy();
        assertNull(MdmServiceHelper.bound);
    }

    @Test
    public void mdmRestrictionsGoToTheMdmAndTheHomeButtonOneIsSkippedOnEda70() throws Exception {
        // Restriction codes pass through unchanged, e.g. setRestriction(82, true) stores 82→TRUE.
        service.setRestriction(82, true);
        service.setRestriction(12, false);
        // The menu flag is inverted into restriction 51: enabled false stores 51→TRUE and writes
        // "0" to airplane_mode_in_power_menu.
        service.setAirplaneModeMenuEnabled(false);
        assertEquals(Boolean.TRUE, MdmServiceHelper.restrictions.get(82));
        assertEquals(Boolean.FALSE, MdmServiceHelper.restrictions.get(12));
        assertEquals(Boolean.TRUE, MdmServiceHelper.restrictions.get(51));
        assertEquals("0", secure("airplane_mode_in_power_menu"));
        service.setAirplaneModeMenuEnabled(true);
        assertEquals(Boolean.FALSE, MdmServiceHelper.restrictions.get(51));
        assertEquals("1", secure("airplane_mode_in_power_menu"));

        // On model EDA70, setRestriction(82, false) is skipped, so 82 keeps the TRUE stored
        // earlier in this test.
        ShadowBuild.setModel("EDA70");
        service.setRestriction(82, false);
        assertEquals(Boolean.TRUE, MdmServiceHelper.restrictions.get(82));
    }

    @Test
    public void statusBarExpansionRebootWallpaperAndFontScale() throws Exception {
        ShadowStatusBarManager statusBar = Shadow.extract(app.getSystemService(StatusBarManager.class));
        service.disableStatusBarExpansion();
        // Disabling sets exactly DISABLE_EXPAND; enabling clears the flags back to 0.
        assertEquals(StatusBarManager.DISABLE_EXPAND, statusBar.getDisableFlags());
        service.enableStatusBarExpansion();
        assertEquals(0, statusBar.getDisableFlags());

        service.reboot();
        // The reboot is recorded once, with the reason the power shadow reports as "null".
        assertEquals(Collections.singletonList("null"), shadowOf(app.getSystemService(PowerManager.class)).getRebootReasons());

        // The "package/class" string becomes a ComponentName, which the wallpaper manager proxy
        // records under setWallpaperComponent.
        service.setLiveWallpaper("com.example.wall/com.example.wall.LiveWallpaper");
        assertEquals(Collections.singletonList(new ComponentName("com.example.wall", "com.example.wall.LiveWallpaper")),
                Device.calls.get("setWallpaperComponent"));

        service.setFontScale(1.3f);
        // The Configuration handed to updatePersistentConfiguration must carry fontScale 1.3
        // exactly, hence delta 0.
        assertEquals(1.3f, ((Configuration) Device.calls.get("updatePersistentConfiguration").get(0)).fontScale, 0f);
    }

    @Test
    public void settingsAndProviderValues() throws Exception {
        // Integer values go to Settings.System under the given key.
        service.setIntValue(Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));

        Uri uri = Uri.parse("content://com.honeywell.provider/config/kiosk");
        service.setStringValue("config", "kiosk", "on");
        assertEquals(uri, shadowOf(resolver).getInsertStatements().get(0).getUri());
        assertEquals("on", shadowOf(resolver).getInsertStatements().get(0).getContentValues().getAsString("value"));
        // The insert is only recorded by the shadow and not stored, so the read finds no row and
        // returns the default "off".
        assertEquals("off", service.getStringValue("config", "kiosk", "off"));

        // Only the "value" column, at index 2, answers; any other name gives -1.
        shadowOf(resolver).setCursor(uri, new BaseCursor() { // the provider's row: name kiosk, value on
            @Override public int getCount() { return 1; }
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return column.equals("value") ? 2 : -1; }
            @Override public String getString(int column) { return column == 2 ? "on" : null; }
            @Override public void close() { }
        });
        // With a row present, the stored "on" wins over the default.
        assertEquals("on", service.getStringValue("config", "kiosk", "off"));
        // Once the row exists, the write is an update rather than a second insert.
        service.setStringValue("config", "kiosk", "off");
        assertEquals("off", shadowOf(resolver).getUpdateStatements().get(0).getContentValues().getAsString("value"));
    }

    @Test
    public void executeCommandRunsTheShellCommand() throws Exception {
        File file = new File(app.getCacheDir(), "ran");
        // The command runs in a real shell on the host, so touch actually creates the file.
        service.executeCommand("touch " + file);
        assertTrue(file.exists());
    }

    @Test
    public void launchersAccessibilityServiceAndNotificationListenerJoinTheirColonLists() throws Exception {
        String accessibility = LAUNCHER + "/" + LAUNCHER + ".util.LauncherAccessibilityService";
        String listener = LAUNCHER + "/" + LAUNCHER + ".statusbar.NotificationService";
        // Seeds existing entries to show that enabling appends to them rather than replacing them.
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "a/a.A");
        Settings.Secure.putString(resolver, "enabled_notification_listeners", "b/b.B");

        service.setAccessibilityServiceEnabled(true);
        service.setNotificationListenerEnabled(true);
        // Entries are joined with ':', e.g. "a/a.A" becomes "a/a.A:<launcher component>".
        assertEquals("a/a.A:" + accessibility, secure(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        // Enabling the accessibility service also switches accessibility on.
        assertEquals("1", secure(Settings.Secure.ACCESSIBILITY_ENABLED));
        assertEquals("b/b.B:" + listener, secure("enabled_notification_listeners"));
        assertTrue(app.getSystemService(NotificationManager.class)
                .isNotificationListenerAccessGranted(ComponentName.unflattenFromString(listener)));

        service.setAccessibilityServiceEnabled(false);
        // Disabling removes only the launcher's entry and keeps the seeded one.
        assertEquals("a/a.A", secure(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        service.setAppLaunchRemapEnabled(true);
        assertEquals("1", secure("keyremap_app_launch"));
        // Disabling the listener also resets keyremap_app_launch, set to "1" just before, back to
        // "0".
        service.setNotificationListenerEnabled(false);
        assertFalse(secure("enabled_notification_listeners").contains(listener));
        assertEquals("0", secure("keyremap_app_launch"));
    }

    @Test
    public void cameraGestureMobileDataAndTheCallsThatNeedMissingSystemParts() throws Exception {
        // The setting is inverted: enabled false writes "1" to the disabled key.
        service.setCameraDoubleTapGestureEnabled(false);
        assertEquals("1", secure("camera_double_tap_power_gesture_disabled"));
        service.setCameraDoubleTapGestureEnabled(true);
        assertEquals("0", secure("camera_double_tap_power_gesture_disabled"));

        service.setMobileDataEnabled(true);
        assertTrue(app.getSystemService(TelephonyManager.class).isDataEnabled());
        service.setMobileDataEnabled(false);
        assertFalse(app.getSystemService(TelephonyManager.class).isDataEnabled());

        // no mount service (SD card), no lock-screen internals, no `pm` tool on this host: each call ends in its own catch
        service.setSdCardMounted(false);
        service.setSdCardMounted(true);
        service.setLockScreenDisabled(true);
        service.setNavigationButtonStatus(false);
        // -1 is what the getter returns when it can't read the status.
        assertEquals(-1, service.getNavigationButtonStatus());
    }

    @Test
    public void launcherSwitching() throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo launcher3 = new PackageInfo();
        launcher3.packageName = "com.android.launcher3";
        // Installs launcher3 so the service finds that package when it toggles its components.
        shadowOf(pm).installPackage(launcher3);
        ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
        ComponentName stored = new ComponentName("com.example.kiosk", "com.example.kiosk.Home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Registers three home activities: an unrelated one, the one stored as default, and the
        // launcher's own.
        for (ComponentName c : Arrays.asList(other, stored, HOME)) {
            shadowOf(pm).addActivityIfNotPresent(c);
            shadowOf(pm).addIntentFilterForActivity(c, home);
        }
        // The default launcher is passed as "package,class".
        service.setDefaultLauncher(stored.getPackageName() + "," + stored.getClassName());

        // With other launchers off, HOME and the stored default stay enabled, the other home and
        // launcher3's TouchInteractionService are disabled, and HOME becomes the only preferred
        // activity.
        service.setOtherLauncherStatus(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(other));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(stored));
        ComponentName touch = new ComponentName("com.android.launcher3", "com.android.quickstep.TouchInteractionService");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(touch));
        List<ComponentName> preferred = new ArrayList<>();
        pm.getPreferredActivities(new ArrayList<>(), preferred, null);
        assertEquals(Collections.singletonList(HOME), preferred);

        // Turning other launchers on reverses this: HOME is disabled and launcher3's Launcher and
        // touch service are enabled.
        service.setOtherLauncherStatus(true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(touch));

        service.setComponentEnabled(other, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(other));
        ComponentName fallback = new ComponentName("com.android.settings", "com.android.settings.FallbackHome");
        // For the Settings FallbackHome component, setComponentEnabled(false) leaves the state
        // read back at DEFAULT.
        service.setComponentEnabled(fallback, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(fallback));
        // Whole-package toggling goes through the application enabled setting, not the component
        // setting.
        service.setPackageEnabled("com.android.launcher3", false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("com.android.launcher3"));
    }

    @Test
    public void clearingRecentTasksKeepsTheAdminScreenWhenAsked() throws Exception {
        // Task 8 is the launcher's AdminPreferences screen, which a false argument keeps.
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(Arrays.asList(
                task(7, "com.example", "com.example.Main"), task(8, LAUNCHER, LAUNCHER + ".app.AdminPreferences")));
        service.clearRecentTasks(false);
        // With false only task 7 is removed; with true both tasks go, and since the log
        // accumulates the list becomes [7, 7, 8].
        assertEquals(Collections.singletonList(7), Device.calls.get("removeTask"));
        service.clearRecentTasks(true);
        assertEquals(Arrays.asList(7, 7, 8), Device.calls.get("removeTask"));
    }

    @Test
    public void clearingRecentTasksReturnsWhenTheSystemRefuses() throws Exception {
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(Arrays.asList(task(7, "com.example", "com.example.Main")));
        // Makes getService throw SecurityException, as on a device without the hidden-API grant.
        Device.refused = true;
        // Runs on its own thread so a hang shows as a live thread after the timed join instead of
        // blocking the suite.
        Thread call = new Thread(() -> {
            try {
                service.clearRecentTasks(true);
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        call.start();
        call.join(10000);
        // Reset before asserting, so a failed check doesn't leave later tests refused.
        Device.refused = false;
        assertFalse(call.isAlive());
    }

    @Test
    public void profileApps() throws Exception {
        ComponentName main = new ComponentName("com.example", "com.example.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // With only the main user there is one entry per app; its user handle is null and
        // startActivityAsUser starts nothing.
        assertFalse(service.hasOtherUserProfile());
        assertEquals(main.getClassName(), service.getLauncherApps().get(0).activityInfo.name);
        assertNull(service.getUserHandle(service.getLauncherApps().get(0)));
        service.startActivityAsUser(service.getLauncherApps().get(0), new Intent().setComponent(main));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Adding profile user 10 makes getLauncherApps list each app a second time for that
        // profile.
        shadowOf(app.getSystemService(UserManager.class)).addUserProfile(UserHandle.of(10));
        assertTrue(service.hasOtherUserProfile());
        List<ResolveInfo> apps = service.getLauncherApps();
        assertEquals(2, apps.size());
        ResolveInfo work = apps.get(1);
        assertEquals(main.getClassName(), work.activityInfo.name);
        // specificIndex 1 marks the profile copy, which maps to UserHandle.of(10).
        assertEquals(1, work.specificIndex);
        assertEquals(UserHandle.of(10), service.getUserHandle(work));
        service.startActivityAsUser(work, new Intent().setComponent(main).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(10, service.getUserId(UserHandle.of(10)));
        // The service's own user gives -1 and a profile gives its id, e.g. 10.
        assertEquals(-1, service.getUserId(android.os.Process.myUserHandle()));
        assertEquals(main.getClassName(), service.resolveActivity(new Intent().setComponent(main), 10).activityInfo.name);
        // An intent no activity matches resolves to null.
        assertNull(service.resolveActivity(new Intent("com.example.NONE"), 10));
    }
}
