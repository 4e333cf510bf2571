/*
 * Works out the browser's license through a chain of asynchronous LicenseClient requests and
 * dialogs. Whenever a request returns 0, it stores key, owner, product, edition and status in
 * public fields. refreshLicense tries the ICP feature, then the client pack feature, then its
 * maintenance feature, and falls back to checkBrowserLicense, which branches by error code into
 * demo, trial, expired, old-license or no-license dialogs. Every request passes the formatted
 * build date. Dialog buttons that give up call exitBrowser, which ends the Activity and the
 * process.
 */
package com.honeywell.enterprisebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.honeywell.callback.ResultCallback;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * LicenseManager:   This class will check for existing license and get new or
 * refreshed license if new license is available.
 */
class LicenseManager {

    /**
     * Feature names passed to obtainLicense; the order in which they are tried is set by
     * refreshLicense and checkBrowserLicense, not by this list.
     */
    private static final String BROWSER_LICENSE_FEATURE_NAME = "browser.d";
    private static final String BROWSER_DEMO_FEATURE_NAME = "browser.d.demo";
    private static final String ICP_LICENSE_FEATURE_NAME = "icp.emulator.browser.d";
    private static final String CLIENTPACK_LICENSE_FEATURE_NAME = "clientpack.d";
    private static final String CLIENTPACK_MAINT_LICENSE_FEATURE_NAME = "clientpack.maint.d";

    private static final String logTag = LicenseManager.class.getSimpleName();
    private final Context context;
    /**
     * Despite its name, holds the build date from getBuildDate in MM/dd/yyyy form, not the current
     * day.
     */
    private final String todayDate;
    /**
     * Created in the constructor and never replaced; every request chain shares it.
     */
    private com.honeywell.callback.LicenseClient licenseClient = null;
    /**
     * These fields read Unavailable until some request returns 0. A later failure never resets
     * them, so they keep the values of the last success.
     */
    public String licenseKey = "Unavailable";
    public String licenseOwner = "Unavailable";
    public String licenseProduct = "Unavailable";
    public String licenseEdition = "Unavailable";
    public String licenseStatus = "Unavailable";
    /**
     * Overwritten with the build date in the constructor.
     */
    public String displayDate = "00/00/0000";

    public LicenseManager(Context context) {
        this.context = context;
        this.licenseClient = new com.honeywell.callback.LicenseClient(this.context);
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // getBuildDate queries the package manager and opens the APK, so constructing this class
        // does file I/O.
        this.todayDate = sdf.format(getBuildDate());
        this.displayDate = todayDate;
    }

    /**
     * An mdays of -1 selects the trial_ends_today text. Any other value is formatted into
     * expiration_days_prompt; for example, 5 fills that prompt with 5.
     */
    private void showDemoDialog(int mdays) {
        ThemedAlertDialog.ThemedAlertDialogBuilder alertDialogBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(context);
        alertDialogBuilder.setTitle(R.string.license_info);
        alertDialogBuilder.setCancelable(false);

        // The dialog is not cancelable and the OK listener is empty, so the only way out is OK,
        // which just dismisses it.
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        if (mdays == -1) {
            alertDialogBuilder.setMessage(context.getString(R.string.trial_ends_today));
        }
        else
            alertDialogBuilder.setMessage(context.getString(R.string.expiration_days_prompt, mdays));

        // The builder's show applies the dialog colors after the dialog is displayed.
        alertDialogBuilder.show();
    }

    /**
     * edtn is the edition reported with the -3 result and fills both the title and the message.
     */
    private void showOldLicenseDialog(final String edtn) {
        ThemedAlertDialog.ThemedAlertDialogBuilder alertDialogBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.license_error, edtn));
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Accepting asks for the demo feature: -2 exits at once with no further
                        // dialog, and any other code leads to showFreeTrialDialog.
                        licenseClient.obtainLicense(BROWSER_DEMO_FEATURE_NAME,
                                todayDate,
                                false,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(int error, String errMsg, com.honeywell.callback.LicenseInfo lInfo) {
                                        Log.d(logTag, "obtainLicense demo result:" + error);
                                        if (error == -2)
                                            exitBrowser();
                                        else {
                                            showFreeTrialDialog();
                                        }
                                    }
                                }
                        );
                    }
                });

        alertDialogBuilder.setMessage(context.getString(R.string.old_license_prompt, edtn));
        alertDialogBuilder.show();
    }

    /**
     * context must be an Activity or the cast throws. The Activity is finished first and then this
     * process is killed, so no further callbacks or dialogs run.
     */
    private void exitBrowser() {
        Log.d(logTag, "noLicenseOp() called. Exit Browser.");
        ((Activity) context).finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Returns the modification time of classes.dex inside the installed APK. If the package or the
     * file cannot be read, it keeps the current time captured at the start.
     */
    private Date getBuildDate() {
        long t = System.currentTimeMillis();
        ZipFile zf = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // ai.sourceDir is the path of the installed APK file.
            zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            t = ze.getTime();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new Date(t);
    }

    /**
     * Starts the cascade with the ICP feature; any non-zero result moves on to the client pack
     * feature.
     */
    public void refreshLicense() {
        licenseClient.obtainLicense(ICP_LICENSE_FEATURE_NAME,
                todayDate,
                false,
                new ResultCallback() {
                    @Override
                    public void onResult(int error, String errMsg, com.honeywell.callback.LicenseInfo lInfo) {
                        Log.d(logTag, "ICP_LICENSE_FEATURE_NAME obtainLicense result:" + error);
                        // Success on the ICP feature stores the fields without a demo check and
                        // ends the cascade.
                        if (error == 0) {
                            licenseKey = lInfo.getKey();
                            licenseOwner = lInfo.getOwner();
                            licenseProduct = lInfo.getProduct();
                            licenseEdition = lInfo.getEdition();
                            licenseStatus = lInfo.getStatus();
                        } else {
                            // For the client pack feature, 0 stores the fields and shows the demo
                            // dialog if the license is a demo. -3 tries the maintenance feature,
                            // and any other code goes to checkBrowserLicense.
                            licenseClient.obtainLicense(CLIENTPACK_LICENSE_FEATURE_NAME, todayDate, false, new ResultCallback() {
                                @Override
                                public void onResult(int error, String errMsg, com.honeywell.callback.LicenseInfo lInfo) {
                                    Log.d(logTag, "CLIENTPACK_LICENSE_FEATURE_NAME obtainLicense result:" + error);

                                    if (error == 0) {
                                        licenseKey = lInfo.getKey();
                                        licenseOwner = lInfo.getOwner();
                                        licenseProduct = lInfo.getProduct();
                                        licenseEdition = lInfo.getEdition();
                                        licenseStatus = lInfo.getStatus();
                                        // Only the client pack and browser features lead to the
                                        // demo dialog; the remaining days come from the license
                                        // info.
                                        if (lInfo.isDemo()) {
                                            Log.d(logTag, "obtainLicense isDemo:");
                                            int mdays = lInfo.getRemainingDays();
                                            showDemoDialog(mdays);
                                        }
                                    } else if (error == -3) {
                                        // For the maintenance feature, 0 stores the fields without
                                        // a demo check, and anything else falls back to
                                        // checkBrowserLicense.
                                        licenseClient.obtainLicense(CLIENTPACK_MAINT_LICENSE_FEATURE_NAME,
                                                todayDate,
                                                false,
                                                new ResultCallback() {
                                                    @Override
                                                    public void onResult(int error, String errMsg, com.honeywell.callback.LicenseInfo lInfo) {
                                                        Log.d(logTag, "obtainLicense result:" + error);

                                                        if (error == 0) {
                                                            licenseKey = lInfo.getKey();
                                                            licenseOwner = lInfo.getOwner();
                                                            licenseProduct = lInfo.getProduct();
                                                            licenseEdition = lInfo.getEdition();
                                                            licenseStatus = lInfo.getStatus();
                                                        } else {
                                                            Log.e(logTag, "CLIENTPACK_MAINT_LICENSE_FEATURE_NAME Error: " + error + ". Try BROWSER_LICENSE_FEATURE_NAME.");
                                                            checkBrowserLicense();
                                                        }
                                                    }
                                                }
                                        );

                                    } else {
                                        Log.e(logTag, "CLIENTPACK_LICENSE_FEATURE_NAME Error: " + error + ". Try BROWSER_LICENSE_FEATURE_NAME.");
                                        checkBrowserLicense();
                                    }
                                }
                            });

                        }
                    }
                }
        );
    }

    /**
     * Frees the client built in the constructor. No request method checks whether release was
     * called, so call it only when no more license calls will be made.
     */
    public void release() {
        if (licenseClient != null) {
            licenseClient.release();
        }
    }

    /**
     * Final step of refreshLicense; it can also be called on its own. 0 stores the fields and
     * shows the demo dialog for demo licenses. -1 tries the demo feature: -2 there shows the
     * expired dialog, anything else offers the free trial. -2 shows the expired dialog, and -3
     * shows the old-license dialog for the reported edition. Every other code, including -100 and
     * -101, shows the no-license dialog.
     */
    public void checkBrowserLicense() {
        licenseClient.obtainLicense(BROWSER_LICENSE_FEATURE_NAME,
                todayDate,
                false,
                new ResultCallback() {
                    @Override
                    public void onResult(int error, String errMsg, com.honeywell.callback.LicenseInfo lInfo) {
                        Log.d(logTag, "obtainLicense result:" + error);
                        // Every success path copies the same five fields in its own branch, so a
                        // new field must be added to each of them.
                        if (error == 0) {
                            licenseKey = lInfo.getKey();
                            licenseOwner = lInfo.getOwner();
                            licenseProduct = lInfo.getProduct();
                            licenseEdition = lInfo.getEdition();
                            licenseStatus = lInfo.getStatus();

                            if (lInfo.isDemo()) {
                                Log.d(logTag, "obtainLicense isDemo:");

                                int mdays = lInfo.getRemainingDays();
                                showDemoDialog(mdays);
                            }
                        } else if (error == -1) {
                            licenseClient.obtainLicense(BROWSER_DEMO_FEATURE_NAME,
                                    todayDate,
                                    false,
                                    new ResultCallback() {
                                        @Override
                                        public void onResult(int error, String errMsg, com.honeywell.callback.LicenseInfo lInfo) {
                                            Log.d(logTag, "obtainLicense demo result:" + error);
                                            // Unlike the old-license path, -2 here shows the
                                            // expired dialog rather than exiting directly.
                                            if (error == -2)
                                                showExpiredDialog();
                                            else {
                                                showFreeTrialDialog();
                                            }
                                        }
                                    }
                            );
                        } else if (error == -2) {
                            showExpiredDialog();
                        } else if (error == -3) {
                            // lInfo is read even though the result is non-zero, so for -3 the
                            // callback must supply license info that carries the edition.
                            showOldLicenseDialog(lInfo.getEdition());
                        } else if (error == -100 || error == -101) {
                            showNoLicenseDialog();
                        } else {
                            showNoLicenseDialog();
                            Log.e(logTag, "Unknown error:" + error);
                        }
                    }
                }
        );
    }

    /**
     * Not cancelable, and OK exits, so showing this dialog always ends the browser.
     */
    public void showNoLicenseDialog() {
        ThemedAlertDialog.ThemedAlertDialogBuilder alertDialogBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(context);
        alertDialogBuilder.setTitle(R.string.license_error);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitBrowser();
                    }
                }
        );

        alertDialogBuilder.setMessage(R.string.no_license_service_prompt);
        alertDialogBuilder.show();
    }

    /**
     * Same shape as showNoLicenseDialog but with the license_expired_prompt message; OK exits.
     */
    public void showExpiredDialog() {
        ThemedAlertDialog.ThemedAlertDialogBuilder alertDialogBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(context);
        alertDialogBuilder.setTitle(R.string.license_error);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitBrowser();
                    }
                }
        );

        alertDialogBuilder.setMessage(R.string.license_expired_prompt);
        alertDialogBuilder.show();
    }

    /**
     * OK requests the browser feature again. On that request, 0 stores the fields, -2 shows the
     * expired dialog, and other codes leave the state and the screen unchanged.
     */
    public void showFreeTrialDialog() {
        ThemedAlertDialog.ThemedAlertDialogBuilder alertDialogBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(context);
        alertDialogBuilder.setTitle(R.string.license_error);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The only obtainLicense call in this class that passes true as the third
                        // argument.
                        licenseClient.obtainLicense(
                                BROWSER_LICENSE_FEATURE_NAME,
                                todayDate,
                                true,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(int error, String errMsg, com.honeywell.callback.LicenseInfo lInfo) {
                                        Log.d(logTag, "obtainLicense free trial result:" + error);
                                        if (error == -2)
                                            showExpiredDialog();
                                        else if (error == 0) {
                                            licenseKey = lInfo.getKey();
                                            licenseOwner = lInfo.getOwner();
                                            licenseProduct = lInfo.getProduct();
                                            licenseEdition = lInfo.getEdition();
                                            licenseStatus = lInfo.getStatus();
                                        }
                                    }
                                }
                        );
                    }
                }
        );

        // Cancel ends the browser, so declining the trial closes the app.
        alertDialogBuilder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        exitBrowser();
                    }
                }
        );

        alertDialogBuilder.setMessage(R.string.try_free_trial);
        alertDialogBuilder.show();
    }
}
