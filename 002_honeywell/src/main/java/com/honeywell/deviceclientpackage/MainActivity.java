/*
 * Installs three bundled APKs on supported devices by copying them from assets to external storage
 * and passing the ones that are missing or older to an install path. onCreate registers an
 * InstallerReceiver for package installs and, on a matching manufacturer or brand, binds the
 * autoinstall service. If binding works, onServiceConnected copies the APKs and calls
 * installViaService; otherwise installOrProvision either broadcasts an install intent or, on
 * models in MODELS, goes through provisioning mode and a reboot. A runtime permission request
 * interrupts both paths, and onRequestPermissionsResult resumes the one selected by
 * bindingSupported, while the receiver ends the activity through the static instance and
 * onInstallationDone.
 */
package com.honeywell.deviceclientpackage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.honeywell.installcheck.ICheckSignedApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {


    private static final String TAG = MainActivity.class.getSimpleName();

    //For Marshmalow Permission request

    private static String[] PERMISSIONS = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Entries here are matched by exact equality, both for the Dubai asset folder and for the
     * provisioning path in installOrProvision.
     */
    public static String[] MODELS = {"CN80", "CT40", "CT60", "CN85", "VM1A", "CK65", "CN80G", "CN85G"};
    public TextView statusView;
    //Provision Mode. To check for provision mode
    String provisioningModeAction = "honeywell.intent.action.PROVISIONING_MODE_CHANGED";
    String provisioningModeUpdateAction = "honeywell.intent.action.PROVISIONING_MODE_CHANGED_UPDATE_TOOL";
    /**
     * Set when the provisioning dialog is shown and cleared on the first matching broadcast, so
     * the two provisioning actions cause at most one restart.
     */
    Boolean waitingForProvisioning = false;
    /**
     * Reset by every copyApksFromAssets call, and true only if its file loop ran without an
     * exception.
     */
    boolean apksCopied = false;
    /**
     * Becomes false once bindService fails, which routes the resumed permission flow to
     * installOrProvision instead of the service.
     */
    Boolean bindingSupported = true;
    /**
     * Switched to Pheonix only inside copyApksFromAssets; collectApksToInstall and
     * deleteExistingApks pick their file list from it.
     */
    String variant = "NonPheonix";
    final Context context = this;
    final String storageRoot = "/storage/emulated/0/";
    final String autoinstallDir = "/storage/emulated/0/honeywell/autoinstall/";
    private BroadcastReceiver installReceiver;

    Boolean bound = false;
    String[] defaultApks = {"LauncherSystemService.apk", "EnterpriseBrowser.apk", "HoneywellLauncher.apk"};
    String[] phoenixApks = {"EnterpriseBrowser_cn51release.apk", "LauncherSystemService.apk", "HoneywellLauncher.apk"};
    /**
     * Static so the connection callback and installViaService share it; set on connect and nulled
     * on disconnect.
     */
    private static ICheckSignedApp checkSignedApp = null;

    /**
     * An empty array means every app is already up to date. Models in MODELS must install through
     * provisioning mode: if the device is already in it, the APKs are staged for the reboot;
     * otherwise the activity waits for the mode change. Other models get one broadcast listing the
     * file paths.
     */
    private void installOrProvision(String[] apkFiles) {
        if (apkFiles.length > 0) {
            try {
                if (Arrays.asList(MODELS).contains(Build.MODEL)) {
                    if (isProvisioningMode())
                        cleanupAndReboot();
                    else {
                        registerProvisionReceiver(); //wait for the provisioning mode change
                        showProvisionDialog();        // start the provisioning process by calling the ProvisioningActivity
                    }
                } else {
                    Intent installIntent = new Intent("com.honeywell.autoinstall.intent.action.INSTALL");
                    ArrayList<String> files = new ArrayList<String>();
                    for (String file : apkFiles) {
                        files.add(file);
                    }
                    installIntent.putExtra("InstallFiles", files);

                    //Sends out a broadcast for installing the apks
                    context.sendBroadcast(installIntent);
                }
            } catch (SecurityException se) {
                Log.d(TAG, "Exception " + se.toString());
                if (isProvisioningMode()) {
                    cleanupAndReboot();
                }else {
                    registerProvisionReceiver(); //wait for the provisioning mode change
                    showProvisionDialog();
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception " + e.toString());
            }
        } else {
            showAlreadyInstalled();
        }
    }

    //Connection to the autoinstall service, which installs the apps
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected");

            try {
                checkSignedApp = ICheckSignedApp.Stub.asInterface(iBinder);

                // The result is ignored; only a thrown exception sends the user to the permission
                // error dialog.
                checkSignedApp.checkSignedApps(PERMISSIONS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //Permission for Marshmallow
                    // file-access-permission
                    requestPermissions(PERMISSIONS, 1);
                    return;
                }
            } catch (Exception ex) {
                Log.d(TAG, "Exception ex " + ex.toString());
                showErrorAndExit(getString(R.string.message_not_Granted_Permission));
                return;
            }

            // Order matters: the copy must finish before collectApksToInstall, which reads
            // versions from the copied files and the variant that copyApksFromAssets sets.
            deleteExistingApks(storageRoot); //Remove if its there in the SDCARD
            copyApksFromAssets(storageRoot);  //Copy the apks to SDCARD from the assets using input and output streams..
            if (apksCopied) {

                //Passing it to the install service
                installViaService(collectApksToInstall(storageRoot));
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            checkSignedApp = null;
        }
    };


    /**
     * Requires the service connection to have set checkSignedApp. Exceptions, remote or otherwise,
     * are only logged and leave the status text unchanged.
     */
    private void installViaService(String[] apkFiles) {
        try {
            if (apkFiles.length > 0) {
                // Installing the apk from service
                checkSignedApp.installApks(apkFiles);
                statusView.setText(R.string.installation_started);
                Log.d(TAG, "APK send to autoinstall ");
            } else {
                Log.d(TAG, "No apk to be installed ");
                showAlreadyInstalled();
            }
        } catch (RemoteException re) {
            Log.d(TAG, re.toString());
        } catch (Exception ex) {
            Log.d(TAG, ex.toString() +"Exception Found: ");
        }
    }

    /**
     * Returns the full paths of APKs under path that are not installed or are newer than the
     * installed version. For example, archive versionCode 12 with installed 10 puts the path in
     * the list. The file list follows variant, so this must run after copyApksFromAssets.
     */
    private String [] collectApksToInstall(String path) {

        ArrayList<String> paths = new ArrayList<String>();
        String[] apks = defaultApks;
        if (variant.equals("Pheonix"))
            apks = phoenixApks;
        for (String apk : apks) {

            String src = path + apk;
            if (!isUpToDate(src)) {
                paths.add(src);
            }

        }
        return paths.toArray(new String[paths.size()]);
    }


    /**
     * The dialog does not block, so callers that need to stop must return on their own; the
     * activity finishes only when the user confirms.
     */
    private void showErrorAndExit(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.title_error).setMessage(message);
        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    //Deletes existing copies of the apks
    private void deleteExistingApks(String path) {

        String[] apks = defaultApks;
        if (variant.equals("Pheonix"))
            apks = phoenixApks;

        try {
            for (String apk : apks) {
                File apkFile = new File(path + apk);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception while deleteExistingAKPFiles " + e);
            showErrorAndExit(getString(R.string.message_not_able_to_delete_existing_apk));
        }

    }

    //checks whether the installed version is at least the apk's version
    private boolean isUpToDate(String src) {

        PackageManager pm = getPackageManager();
        PackageInfo info = new PackageInfo();

        try {
            info = pm.getPackageArchiveInfo(src, 0);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            showErrorAndExit(getString(R.string.message_not_able_to_find_apk));
        }
        // no archive info: the copy is missing or unreadable
        if (info == null) {
            showErrorAndExit(getString(R.string.message_not_able_to_find_apk));
            return false;
        }

        // getPackageInfo throws NameNotFoundException when the package is absent, which also
        // yields false and marks the APK for install. Equal versionCodes count as up to date.
        try {
            PackageInfo phoneInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_ACTIVITIES);
            if (phoneInfo.versionCode >= info.versionCode) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e.toString());
        }

        return false;

    }

    /**
     * Set in onCreate so InstallerReceiver can reach the live activity through getInstance.
     */
    private static MainActivity instance;

    public static MainActivity getInstance(){
        return  instance;
    }

    /**
     * Reads android.os.SystemProperties.get(key, default) through reflection. Only the exact
     * string true counts, and any reflection failure reports false. The first invoke argument is
     * ignored because the method is static.
     */
    public static boolean isProvisioningMode() {

        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return "true".equals(get.invoke(c, "sys.hsm.provisioning", ""));
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Clears both staging locations, then copies the assets into the autoinstall folder so they
     * are installed after the reboot. The dialog is skipped while the activity is finishing, and
     * BadTokenException is caught because showing a dialog on a window that is gone throws it.
     */
    private void cleanupAndReboot() {
        deleteExistingApks(storageRoot);
        deleteExistingApks(autoinstallDir);
        copyApksFromAssets(autoinstallDir);
        if (!isFinishing()) {
            try{
                showRebootDialog();
            }catch (WindowManager.BadTokenException e) {
                Log.e("WindowManagerBad ", e.toString());
            }
        }
    }

    private void showRebootDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.reboot_title).setMessage(R.string.reboot_message);
        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // finishAffinity closes every activity in this task, including the copy started
                // from the provisioning receiver.
                finishAffinity();
            }
        });
        alertDialog.show();
    }

   //Displays when all apps are already installed
    private void showAlreadyInstalled() {
        statusView.setText(R.string.installation_done);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.apps_already_installed_title).setMessage(R.string.apps_already_installed_message);
        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    //Displays when ECP  and does not support the installation
    private void showEcpSupportDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.ecp_support_title).setMessage(R.string.ecp_support_message);
        alertDialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                finish();
            }

        });
        alertDialog.show();
    }



    /**
     * Listens for either provisioning action. When the mode is now on and a request is pending, it
     * waits 4000 ms, starts a fresh MainActivity, unregisters itself and stages the APKs for the
     * reboot.
     */
    private BroadcastReceiver provisionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (provisioningModeAction.equals(action) || provisioningModeUpdateAction.equals(action)) {
                        Log.d(TAG, "Provision Mode Changed ");
                        if (isProvisioningMode() && waitingForProvisioning) {

                            waitingForProvisioning = false;
                            final Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(MainActivity.this.context, MainActivity.class);
                                    startActivity(intent);

                                    // Nulling the field after unregistering prevents a second
                                    // unregisterReceiver call, which would throw
                                    // IllegalArgumentException.
                                    if (provisionReceiver != null) {
                                        unregisterReceiver(provisionReceiver);
                                        provisionReceiver = null;
                                    }
                                    cleanupAndReboot();
                                }
                            };
                            handler.postDelayed(runnable, 4000);


                        }
                    }
                }
            }
        }
    };

    /**
     * Must run before the provisioning activity starts, or the mode-change broadcast could arrive
     * unheard.
     */
    private void registerProvisionReceiver() {
        IntentFilter filter = new IntentFilter(provisioningModeAction);
        filter.addAction(provisioningModeUpdateAction);
        registerReceiver(provisionReceiver, filter);
    }

    private void unregisterInstallReceiver() {
        try {
            if (installReceiver != null) {
                unregisterReceiver(installReceiver);
                installReceiver = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "unRegisterListerner: " +e);
        }
    }

    //Creates a provisioning dialog and starts the provisioning activity
    private void showProvisionDialog() {
        // Set before the dialog appears, so a broadcast that arrives while it is shown is still
        // acted on.
        waitingForProvisioning = true;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.provision_title).setMessage(R.string.provision_message).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent();
                intent.setClassName("com.honeywell.tools.provisioningmode",
                        "com.honeywell.tools.provisioningmode.ProvisioningModeActivity");
                startActivity(intent);
            }
        });
        alertDialog.show();
    }


    //Copying apks from assets folder to external memory
    public void copyApksFromAssets(String location) {
        // The model decides both the asset folder and the file list. Exact MODELS entries use
        // Dubai, names containing D75E, EDA or CT50 use EDA, and names containing CN51 or CX75 use
        // Pheonix with phoenixApks; for example, CN51A picks Pheonix. Any other model shows an
        // error and returns without changing apksCopied.
        String assetDir = "NonPheonix";
        try {
            InputStream in = null;
            OutputStream out = null;
            String[] files = defaultApks;
            if (Arrays.asList(MODELS).contains(Build.MODEL)) //Dubai
            {
                assetDir="Dubai";
                files = defaultApks;
            }
            else if (Build.MODEL.contains("D75E") || Build.MODEL.contains("EDA") || Build.MODEL.contains("CT50")) // EDA Device
            {
                assetDir="EDA";
                files = defaultApks;

            }
            else if (Build.MODEL.contains("CN51") || Build.MODEL.contains("CX75")) // Pheonix
            {
                assetDir="Pheonix";

            files = phoenixApks;
             variant="Pheonix";

            }
            else {
                showErrorAndExit(getString(R.string.message_device_not_found));
                return;
            }

            for (String filename : files) {
                String path = assetDir + "/" + filename;
                in = getAssets().open(path);
                if (in == null)
                    Log.d(TAG, "in is null");

                out = new FileOutputStream(location + filename);
                if (out == null)
                    Log.d(TAG, "out is null");

                // Copies in 1024-byte chunks until read returns -1; FileOutputStream replaces any
                // existing file at the target.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                apksCopied = true;
                in.close();
                in = null;
                out.flush();
                out.close();
                out = null;
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception ex" + e.toString());
            apksCopied = false;
        }
    }


    /**
     * Called by InstallerReceiver once all three apps are up to date, which ends the installer.
     */
    public void onInstallationDone() {

        //may be called from the install receiver, so the ui update
        //is run on the ui-thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusView.setText(R.string.installation_done);
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        statusView = findViewById(R.id.AppInstalltextView);
        //Register the receiver
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        iFilter.addDataScheme("package");

        installReceiver = new InstallerReceiver();
        registerReceiver(installReceiver, iFilter);

        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        Log.d(TAG, "MANUFACTURER " + manufacturer);
        Log.d(TAG, "BRAND: " + brand);

        // Only devices whose manufacturer or brand matches get an install; all others see the
        // unsupported dialog and text.
        if (manufacturer.equalsIgnoreCase("Honeywell")
                || brand.equalsIgnoreCase("Honeywell") || brand.equalsIgnoreCase("Intermec")) {

            //Using intent to bind service
            final Intent serviceIntent = new Intent();
            serviceIntent.setClassName("com.honeywell.systemtools.autoinstall",
                    "com.honeywell.systemtools.autoinstall.service.CheckSignedApp");
            // bindService returns false when the autoinstall service cannot be bound, and the
            // activity then installs without it.
            bound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            if (!bound) {
                Log.d(TAG, "Older Version of OS");
                bindingSupported = false;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //Permission for Marshmallow
                        // file-access-permission
                        requestPermissions(PERMISSIONS, 1);
                        return;
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "Exception ex " + ex.toString());
                    showErrorAndExit(getString(R.string.message_not_Granted_Permission));
                    return;
                }

                deleteExistingApks(storageRoot); //Remove if its there in the SDCARD
                copyApksFromAssets(storageRoot);  //Copy the apks to SDCARD from the assets using input and output streams..
                if (apksCopied) {

                    //Passing it to install or Provision mode
                    installOrProvision(collectApksToInstall(storageRoot));
                }

            } else {
                // The copy and install continue in onServiceConnected once the binding completes.
                statusView.setText(R.string.installation_started);
            }
        } else {
            showEcpSupportDialog();
            statusView.setText(R.string.ecp_support_message);
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.d(TAG, "onDestroy");
        unregisterInstallReceiver();


        // Unbinding only after a successful bindService avoids the IllegalArgumentException thrown
        // for an unknown connection.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // pos keeps grantResults aligned with permissions, since the two arrays share indices.
        int pos = 0;
        for (String permission : permissions) {
            if (permission.equalsIgnoreCase(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[pos] == PackageManager.PERMISSION_GRANTED) {

                    deleteExistingApks(storageRoot); //Remove if its there in the SDCARD
                    copyApksFromAssets(storageRoot);  //Copy the apks to SDCARD from the assets using input and output streams..
                    if (apksCopied) {

                        //Passing it to install or Provision mode
                        if(!bindingSupported)
                        {
                            installOrProvision(collectApksToInstall(storageRoot));
                            return;
                        }
                        // With a bound service, the request came from onServiceConnected, so
                        // installation goes through checkSignedApp.
                        installViaService(collectApksToInstall(storageRoot));
                    }
                } else {
                    showErrorAndExit(getString(R.string.message_not_Granted_Permission));
                }
            }
            pos++;
        }
    }
}
