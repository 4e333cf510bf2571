/*
 * Handles configuration export and import broadcasts. It reads a plugin name from this receiver's
 * manifest meta-data and wraps the default shared preferences plus the RuleSet preferences in a
 * PreferenceXmlStore. Export writes the store to a file named after the plugin inside the
 * directory given by the path extra. Import loads from that path as a file; on Oreo and later it
 * first tries inline XML in the EXM extra. A missing plugin name, a failed receiver lookup or an
 * empty path ends the broadcast with no effect, and actions that match neither branch are ignored.
 */
package com.honeywell.enterprisebrowser;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/*
    ConfigImportReceiver: This class is a BroadcastReceiver that will receive commands from EzConfig to import
    and export configuration data from the EnterpriseBrowser. It will import and export data using the plugin
    name and assets defined in the manifest.
*/
public class ConfigImportReceiver extends BroadcastReceiver {

    private static final String logTag = ConfigImportReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String pluginName = null;
        String defaultsXmlAsset = null;

        try {
            ComponentName com = new ComponentName(context, getClass());
            ActivityInfo ai = null;
            // Meta-data is present on the returned info only because GET_META_DATA is requested.
            ai = context.getPackageManager().getReceiverInfo(com, PackageManager.GET_META_DATA);
            pluginName = ai.metaData.getString("com.honeywell.ezconfig.PLUGIN_NAME");
            // The defaults asset is only logged below; nothing else in this method uses it.
            defaultsXmlAsset = ai.metaData.getString("com.honeywell.ezconfig.DEFAULTS_XML");
            if (pluginName == null) {
                return; // do not perform any import and export
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        String path = intent.getStringExtra("path");
        Log.d(logTag, "IMPORT_XML path: " + path);
        Log.d(logTag, "IMPORT_XML name: " + pluginName);
        Log.d(logTag, "IMPORT_XML asset: " + defaultsXmlAsset);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences preferencesRuleSet = context.getSharedPreferences("shared_pref_for_RuleSet", Context.MODE_PRIVATE);
        // Both preference files are opened before the action is checked, so the store is built
        // even for broadcasts that end up doing nothing.
        PreferenceXmlStore pXmlStore = new PreferenceXmlStore(preferences, preferencesRuleSet, pluginName);

        if (!TextUtils.isEmpty(path)) {
            if ("com.honeywell.ezconfig.intent.action.EXPORT_XML".equals(intent.getAction()) ||
                    "com.honeywell.ezconfig.intent.action.EXPORT_INT_XML".equals(intent.getAction())) {
                Log.d(logTag, "Received : " + intent.getAction());
                // For export the path names a directory: path /sdcard/cfg with plugin Browser
                // gives /sdcard/cfg/Browser.xml.
                File file = new File(path, pluginName + ".xml");
                pXmlStore.saveToFile(file);
            } else if ("com.honeywell.ezconfig.intent.action.IMPORT_XML".equals(intent.getAction()) ||
                    "com.honeywell.ezconfig.intent.action.IMPORT_INT_XML".equals(intent.getAction())
            ) {
                Log.d(logTag, "Received : " + intent.getAction());
                try {
                    if (HashUtil.isOreoOrLater()) {
                        // the XML payload may be carried in the EXM extra
                        String data = intent.getStringExtra("EXM");
                        // An empty or absent EXM extra falls back to the file at path, so for
                        // import the path extra must name the file itself, not its directory.
                        if (data != null && data.length() > 0) {
                            XmlSettingsImporter importer = new XmlSettingsImporter(context);
                            importer.importXml(data);
                        } else {
                            // fall back to import from file on device
                            pXmlStore.loadFromFile(new File(path));
                        }
                    } else {
                        // this intent contains a file path
                        pXmlStore.loadFromFile(new File(path));
                    }
                } catch (Exception e) {
                    // Import errors are printed and swallowed, and the broadcast completes
                    // normally.
                    e.printStackTrace();
                }
            }
        }
    }
}
