/*
 * Waits for package installs and decides when the three bundled apps are all installed at a
 * version no older than their APK files, then tells the running MainActivity to finish and removes
 * the APK copies. onReceive filters by package name and calls checkAllInstalled, which runs three
 * isUpToDate checks in a fixed order and stops at the first one that fails. The only shared state
 * is MainActivity's static instance, which must be set for any completion signal to be sent.
 */
package com.honeywell.deviceclientpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import static android.content.ContentValues.TAG;

public class InstallerReceiver extends BroadcastReceiver{

	final String storageRoot = "/storage/emulated/0/";
	final String autoinstallDir = "/storage/emulated/0/honeywell/autoinstall/";
	/**
	 * Compares the APK's versionCode with the installed package's versionCode. For example, file 7
	 * with installed 7 gives true, and installed 6 gives false. A missing file counts as up to
	 * date and signals completion, while a package that is not installed falls through to false.
	 */
	private boolean isUpToDate(String apkPath, PackageManager pm) {
		if (pm != null) {
			Log.d(TAG, "appInstalled: path - " + apkPath);
			File apk = new File(apkPath);
			if (!apk.exists()) {
				Log.d(TAG, "File not exist");
				if (MainActivity.getInstance() != null){
					MainActivity.getInstance().onInstallationDone();
				}
				return true;
			} else {
				PackageInfo info = new PackageInfo();
				try {

					info = pm.getPackageArchiveInfo(apkPath, 0);
				} catch (Exception ex) {
					Log.d(TAG, ex.toString());
				}

				try {
					PackageInfo phoneInfo = pm.getPackageInfo(info.packageName, PackageManager.GET_ACTIVITIES);

					if(phoneInfo.versionCode >= info.versionCode){
						return true;
					}
					else
						return false;
				} catch (PackageManager.NameNotFoundException e) {
					Log.d(TAG, e.toString());
				}catch (NullPointerException e) {
					Log.d(TAG, e.toString());
					if (MainActivity.getInstance() != null){
						MainActivity.getInstance().onInstallationDone();
					}

				}
			}
		}
		return false;
	}

	public void checkAllInstalled(PackageManager packageManager) {
		// Models matching CN51 or CX75 carry a differently named browser APK, so this name decides
		// both where the files are looked for and which one is deleted.
		String browserApk = Build.MODEL.contains("CN51") || Build.MODEL.contains("CX75") ? "EnterpriseBrowser_cn51release.apk" : "EnterpriseBrowser.apk";
		// in provisioning mode MainActivity moves the APKs from the storage root to the autoinstall folder
		String apkDir = new File(storageRoot + browserApk).exists() ? storageRoot : autoinstallDir;
		if (isUpToDate(apkDir+"LauncherSystemService.apk", packageManager))
		{
			if (isUpToDate(apkDir+"HoneywellLauncher.apk", packageManager)) {
				if (isUpToDate(apkDir+browserApk, packageManager)) {
					// Files are deleted only when the activity is alive to receive the signal;
					// otherwise they stay for a later check.
					if (MainActivity.getInstance() != null) {
						MainActivity.getInstance().onInstallationDone();
						deleteApk(browserApk);
						deleteApk("HoneywellLauncher.apk");
						deleteApk("LauncherSystemService.apk");
					}
				}
			}
		}
	}
	public void deleteApk(String fileName) {
		try {
			// Builds the path under the public external storage autoinstall folder, and any
			// failure is only logged.
			String pathName = Environment.getExternalStoragePublicDirectory("honeywell/autoinstall").getPath()+"/"+fileName;
			File file = new File(pathName);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			Log.d(TAG, "deleteExistingAKPFiles: " +e);
		}
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		// When the broadcast received
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// When new package installed

			//get the newly installed application package
			if (!intent.getData().getEncodedSchemeSpecificPart().isEmpty()){

				String packageName = intent.getData().getEncodedSchemeSpecificPart();
				PackageManager packageManager = context.getPackageManager();

				Log.d(TAG, "PACKAGE_ADDED" + packageName);
				// Any of the three bundled packages triggers a full recheck, because the installs
				// can finish in any order.
				switch (packageName) {
					case "com.honeywell.tools.launchersystemservice":
						checkAllInstalled(packageManager);
						break;
					case "com.honeywell.tools.honeywelllauncher":
						checkAllInstalled(packageManager);
						break;
					case "com.honeywell.enterprisebrowser":
						checkAllInstalled(packageManager);
						break;
					default:
						break;
				}
			}

		}

	}

}
