/*
 * Round-trips the app's settings through its XML configuration. Rule sets and default preferences
 * are written, then exported by broadcast or by the service the menu starts, and then cleared.
 * They are imported from a file, from text in the EXM extra, or on first start. Each import is
 * checked both as stored values and by MainActivity loading one URL and blocking another.
 * exportAndClear empties both stores, so every later check can only pass through the import.
 */
package com.honeywell.enterprisebrowser;

import static com.honeywell.enterprisebrowser.Browser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The configuration export and import, run from ConfigImportReceiver, IndiviualXmlService and MainActivity as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ConfigImportExportTest {
    /**
     * The whitelist key exactly as an export must write it, with the comma list unchanged.
     */
    private static final String WHITELIST = "<Key name=\"pref_key_whitelist_URL_Domain\">intranet.example.com,wms.example.com</Key>";
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SharedPreferences rules() {
        // Rule sets live in their own preferences file, one JSON string per rule name.
        return app.getSharedPreferences("shared_pref_for_RuleSet", Context.MODE_PRIVATE);
    }

    private void rule(String name, boolean network, String url, String days, String times) {
        // Hand-built JSON with the RuleSet fields name, wifi, mobileData, urls, days and times.
        // network sets both wifi and mobileData, and days and times are inserted raw, so they must
        // already be quoted JSON items or empty.
        rules().edit().putString(name, "{\"name\":\"" + name + "\",\"wifi\":" + network + ",\"mobileData\":" + network
                + ",\"urls\":[\"" + url + "\"],\"days\":[" + days + "],\"times\":[" + times + "]}").commit();
    }

    /** The app's own settings: a whitelist, a rule open at any time and one closed on every network. */
    private void ownSettings() {
        prefs().edit().putBoolean("pref_key_enhancement_enable_enhancement", true).putString("pref_key_portal_one_name", "WMS")
                .putInt("pref_key_enhancement_text_size_text_scaling", 120)
                .putString("pref_key_whitelist_URL_Domain", "intranet.example.com,wms.example.com").commit();
        rule("Open", true, "intranet.example.com", "\"Mon\",\"Tue\",\"Wed\",\"Thu\",\"Fri\",\"Sat\",\"Sun\"", "");
        // Its URL is the one assertImported expects blocked on Wi-Fi, while the Open rule's URL
        // must load.
        rule("Closed", false, "wms.example.com", "\"Mon\"", "\"06:00-14:00\"");
    }

    /** Broadcasts to the receiver that the manifest declares. */
    private void send(String action, String path, String exm) {
        // setPackage keeps the broadcast inside the app, so its manifest receiver gets it; the
        // action suffix picks export or import.
        Intent intent = new Intent("com.honeywell.ezconfig.intent.action." + action).setPackage(app.getPackageName());
        // path is the folder for an export and the file for an import; exm, when not null, carries
        // the document text.
        app.sendBroadcast(intent.putExtra("path", path).putExtra("EXM", exm));
        idle();
    }

    /** Exports the app's preferences by broadcast, then clears them; returns the exported file. */
    private File exportAndClear() {
        send("EXPORT_XML", folder.getRoot().getPath(), null);
        // Both stores are emptied after the export, so anything found later must have come from
        // the import.
        prefs().edit().clear().commit();
        rules().edit().clear().commit();
        return new File(folder.getRoot(), "EnterpriseBrowser.xml");
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The settings are back, and on Wi-Fi the started MainActivity loads the open rule's whitelisted URL and blocks the closed one's. */
    private void assertImported(MainActivity activity) {
        assertEquals("WMS", prefs().getString("pref_key_portal_one_name", ""));
        assertEquals(120, prefs().getInt("pref_key_enhancement_text_size_text_scaling", 0));
        // Checked on Wi-Fi, the network the Open rule allows and the Closed rule does not.
        network(ConnectivityManager.TYPE_WIFI);
        type(activity, "http://intranet.example.com");
        assertEquals("http://intranet.example.com", url(activity, R.id.activity_main_enhancement_portal));
        type(activity, "http://wms.example.com");
        // A blocked URL leaves the portal on its home asset and shows the blocked toast.
        assertEquals("file:///android_asset/enhancementHome.html", url(activity, R.id.activity_main_enhancement_portal));
        assertEquals(string(R.string.toast_entered_URL_is_blocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportByBroadcastWritesTheSettingsWhitelistAndRules() throws IOException {
        ownSettings();
        String xml = read(exportAndClear());
        assertTrue(xml.contains("<ConfigDoc name=\"EnterpriseBrowser\">"));
        assertTrue(xml.contains("<Key name=\"pref_key_portal_one_name\">WMS</Key>"));
        assertTrue(xml.contains(WHITELIST));
        // Each rule becomes a Section named after it, with its urls written as a pref_rule_urls
        // key.
        assertTrue(xml.contains("<Section name=\"Closed\">"));
        assertTrue(xml.contains("<Key name=\"pref_rule_urls\">wms.example.com</Key>"));
    }

    @Test
    public void importByBroadcastFromTheFileBringsThemBackToMainActivity() {
        ownSettings();
        send("IMPORT_XML", exportAndClear().getPath(), null);
        assertImported(start(null));
    }

    @Test
    public void importByBroadcastWithExmBringsTheSameBackFromTheTextWithEitherLineEnd() throws IOException {
        // ownSettings runs in each pass, because exportAndClear empties both stores.
        for (String end : new String[]{"\r\n", "\n"}) {
            ownSettings();
            // Puts a line end between every pair of adjacent tags, so the import must read the
            // same settings with CRLF and with LF.
            String xml = read(exportAndClear()).replace("><", ">" + end + "<");
            send("IMPORT_INT_XML", "/sdcard/EnterpriseBrowser.xml", xml);
            assertImported(start(null));
        }
    }

    /** The media scanner answers when it has scanned, as it does on a device. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener listener) {
            // Answers at once, on the caller's thread, with the first path and a null URI, so code
            // waiting for the scan goes on.
            if (listener != null) {
                listener.onScanCompleted(paths[0], null);
            }
        }
    }

    @Test
    @Config(shadows = AnsweringScanner.class)
    public void onCn51TheMenuExportsThroughTheServiceAndTheFirstStartImportsTheFile() throws IOException {
        // SDK_INT is a static field changed for this test only, so its value is saved here and
        // restored in finally.
        int sdk = Build.VERSION.SDK_INT;
        ShadowBuild.setModel("CN51");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            ownSettings();
            MainActivity activity = start(launcher(true, false));
            // Services started while the activity starts up are cleared, so the next started
            // service is the one the export menu item starts.
            shadowOf(app).clearStartedServices();
            choose(activity, R.id.iv_menu, string(R.string.action_export_setting));
            ok();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals("EXPORT", service.getStringExtra("XML_TYPE"));
            // Runs the export request with flags 0 and start id 1, which writes into browserDir.
            Robolectric.buildService(IndiviualXmlService.class, service).create().startCommand(0, 1);
            File exported = new File(BrowserConstants.browserDir, "EnterpriseBrowser.xml");
            assertTrue(read(exported).contains(WHITELIST));

            File config = new File(BrowserConstants.configDir, "EnterpriseBrowser.xml");
            config.getParentFile().mkdirs();
            // Copied into configDir, where MainActivity's first start looks for a file to import.
            Files.copy(exported.toPath(), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
            prefs().edit().clear().commit();
            rules().edit().clear().commit();
            assertImported(start(null));

            // Replaces the stored 120 with text that is not a number; the activity must still
            // start without finishing on that value.
            Files.write(config.toPath(), read(exported).replace(">120<", ">large<").getBytes(StandardCharsets.UTF_8));
            assertFalse(start(null).isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void emptyValuesComeBackEmptyFromTheFileAndFromExm() throws IOException {
        for (boolean exm : new boolean[]{false, true}) {
            // An empty whitelist must come back as an empty string, not as absent; the default of
            // null would show the difference.
            prefs().edit().putString("pref_key_whitelist_URL_Domain", "").commit();
            rule("NoDays", true, "intranet.example.com", "", "");
            File file = exportAndClear();
            send("IMPORT_XML", file.getPath(), exm ? read(file) : null);
            assertEquals("", prefs().getString("pref_key_whitelist_URL_Domain", null));
            RuleSet rule = new Gson().fromJson(rules().getString("NoDays", ""), RuleSet.class);
            // join turns a list back into comma text, so the one URL reads back alone and no days
            // read back as an empty string.
            assertEquals("intranet.example.com", PreferenceXmlStore.join(rule.urls));
            assertEquals("", PreferenceXmlStore.join(rule.days));
            assertTrue(rule.times.isEmpty());
        }
    }

    @Test
    public void anEmptyPathOrAnotherDocumentNameImportsNothing() throws IOException {
        ownSettings();
        File file = exportAndClear();
        String xml = read(file);
        // An empty path imports nothing, even with a valid document in EXM.
        send("IMPORT_XML", "", xml);
        // A ConfigDoc name other than EnterpriseBrowser marks the document as belonging to another
        // plugin, so importing this file changes nothing.
        Files.write(file.toPath(), xml.replace("\"EnterpriseBrowser\"", "\"OtherPlugin\"").getBytes(StandardCharsets.UTF_8));
        send("IMPORT_XML", file.getPath(), null);
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(rules().getAll().isEmpty());
    }
}
