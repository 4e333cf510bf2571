/*
 * Runs MainActivity under Robolectric on a faked device and checks each way its start-up can go:
 * which APK paths reach the autoinstall service, which status text or dialog appears, and when the
 * activity finishes. Each test first fixes the device with Device.setUp (maker, model and a flag
 * that the service-less tests set false). Some tests also register installed packages, and all of
 * this happens before start builds the activity, so it is in place when setup runs the lifecycle.
 * Device.install then reports an APK as installed, and the main looper is idled so posted work
 * runs before the asserts. CheckSignedApp.requestedApks holds the paths the activity handed on.
 */
package com.honeywell.deviceclientpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.honeywell.systemtools.autoinstall.service.CheckSignedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Storage root that every expected APK path in these tests is built on, for example ROOT +
     * "EnterpriseBrowser.apk".
     */
    private static final String ROOT = Device.STORAGE;

    /**
     * setup() creates, starts and resumes the activity; idling the main looper afterwards runs
     * anything posted during start-up before a test asserts.
     */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String status(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.AppInstalltextView)).getText().toString();
    }

    /**
     * Only the dialog shown last is read, so a test sees the newest dialog and none before it.
     */
    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Idling after the click lets the button's handler take effect, such as finishing the activity
     * or starting another one, before the test checks.
     */
    private static void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the package with versionCode 1 in the shadow package manager, so the activity
     * finds that app already present when it starts.
     */
    private static void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void installsTheModelsApksThroughTheAutoinstallServiceAndFinishesWhenAllAreIn() {
        Device.setUp("Honeywell", "CT40", true);
        MainActivity activity = start();

        // All three APKs are expected in exactly this order when none of the apps is registered
        // yet.
        assertEquals(Arrays.asList(ROOT + "LauncherSystemService.apk", ROOT + "EnterpriseBrowser.apk",
                ROOT + "HoneywellLauncher.apk"), CheckSignedApp.requestedApks);
        assertEquals(string(R.string.installation_started), status(activity));

        Device.install(ROOT + "LauncherSystemService.apk");
        Device.install(ROOT + "EnterpriseBrowser.apk");
        // Two of the three are in, so the activity must still be running.
        assertFalse(activity.isFinishing());
        Device.install(ROOT + "HoneywellLauncher.apk");
        // The completion is posted to the main looper, so the status is only updated after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.installation_done), status(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onCn51TheInstallIsDoneOnlyOnceTheBrowserIsInToo() {
        // The launcher system service is registered beforehand, so after the launcher arrives only
        // the CN51 browser build is still outstanding and the status stays at started.
        installed("com.honeywell.tools.launchersystemservice");
        Device.setUp("Honeywell", "CN51", true);
        MainActivity activity = start();
        Device.install(ROOT + "HoneywellLauncher.apk");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.installation_started), status(activity));
        assertFalse(activity.isFinishing());
        Device.install(ROOT + "EnterpriseBrowser_cn51release.apk");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.installation_done), status(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handsOnOnlyTheApksNewerThanWhatIsInstalled() {
        // The browser is registered, so its APK is left out of the request even though its file is
        // still expected at the root.
        installed("com.honeywell.enterprisebrowser");
        Device.setUp("Honeywell", "CN51", true);
        start();
        assertEquals(Arrays.asList(ROOT + "LauncherSystemService.apk", ROOT + "HoneywellLauncher.apk"),
                CheckSignedApp.requestedApks);
        assertTrue(new File(ROOT + "EnterpriseBrowser_cn51release.apk").exists());
    }

    @Test
    public void whenNothingIsNewerTheAlreadyInstalledDialogFinishes() {
        // All three packages are registered, so nothing is requested, and OK on the
        // already-installed dialog finishes the activity.
        installed("com.honeywell.enterprisebrowser");
        installed("com.honeywell.tools.launchersystemservice");
        installed("com.honeywell.tools.honeywelllauncher");
        Device.setUp("Honeywell", "EDA51", true);
        MainActivity activity = start();
        assertTrue(CheckSignedApp.requestedApks.isEmpty());
        assertEquals(string(R.string.apps_already_installed_title), dialogTitle());
        clickOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anotherMakersDeviceGetsTheSupportDialog() {
        // A maker other than the expected one gets the support dialog, the status text shows the
        // support message, and OK finishes.
        Device.setUp("Acme", "CT40", true);
        MainActivity activity = start();
        assertEquals(string(R.string.ecp_support_title), dialogTitle());
        assertEquals(string(R.string.ecp_support_message), status(activity));
        clickOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aModelTheCodeDoesNotKnowGetsTheDeviceNotFoundError() {
        // An unknown model gets the error dialog with the device-not-found message, and no APK is
        // requested.
        Device.setUp("Honeywell", "XY99", true);
        start();
        assertEquals(string(R.string.title_error), dialogTitle());
        assertEquals(string(R.string.message_device_not_found), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(CheckSignedApp.requestedApks.isEmpty());
    }

    @Test
    public void withoutTheServiceAModelOfTheListAsksForProvisioningMode() {
        // With the flag false, OK on the provisioning dialog must start the provisioning-mode
        // activity, which is matched by its class name.
        Device.setUp("Honeywell", "CT40", false);
        start();
        assertEquals(string(R.string.provision_title), dialogTitle());
        clickOk();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.honeywell.tools.provisioningmode.ProvisioningModeActivity", started.getComponent().getClassName());
    }

    @Test
    public void withoutTheServiceInProvisioningModeTheApksGoToTheAutoinstallFolderBeforeAReboot() {
        // With the provisioning property set, the APKs are expected to be moved into the
        // autoinstall folder under ROOT rather than left at the root. A reported install does not
        // finish the activity; only OK on the reboot dialog does.
        ShadowSystemProperties.override("sys.hsm.provisioning", "true");
        Device.setUp("Honeywell", "CT40", false);
        MainActivity activity = start();
        assertEquals(string(R.string.reboot_title), dialogTitle());
        assertTrue(new File(ROOT + "honeywell/autoinstall/EnterpriseBrowser.apk").exists());
        assertFalse(new File(ROOT + "EnterpriseBrowser.apk").exists());
        Device.install(ROOT + "honeywell/autoinstall/LauncherSystemService.apk");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        clickOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anApkThatFailsToCopyStopsTheInstall() throws Exception {
        // A directory holding a file takes the path where HoneywellLauncher.apk would go, so
        // copying that APK fails and nothing is requested. The finally block removes the directory
        // so later tests do not inherit it.
        File inTheWay = new File(ROOT + "HoneywellLauncher.apk/kept");
        inTheWay.getParentFile().delete();
        inTheWay.getParentFile().mkdirs();
        inTheWay.createNewFile();
        try {
            Device.setUp("Honeywell", "CT40", true);
            start();
            assertTrue(CheckSignedApp.requestedApks.isEmpty());
        } finally {
            inTheWay.delete();
            inTheWay.getParentFile().delete();
        }
    }

    @Test
    public void withoutTheServiceOtherModelsBroadcastTheInstallFiles() {
        // With the flag false on this maker and model, the activity sends an INSTALL broadcast
        // whose InstallFiles extra lists all three APK paths.
        Device.setUp("Intermec", "EDA50", false);
        start();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.honeywell.autoinstall.intent.action.INSTALL", sent.getAction());
        ArrayList<String> files = sent.getStringArrayListExtra("InstallFiles");
        assertEquals(3, files.size());
        assertTrue(files.contains(ROOT + "HoneywellLauncher.apk"));
    }
}
