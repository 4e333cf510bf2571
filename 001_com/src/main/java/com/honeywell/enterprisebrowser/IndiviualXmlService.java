/*
 * Runs as a started service that either exports the browser's settings to an XML file or imports
 * them from one, depending on the "XML_TYPE" extra of each start intent. onCreate first makes it a
 * foreground service on Android O and later, using a bare notification on a channel that is
 * created once and then reused. Each onStartCommand then builds a PreferenceXmlStore over the
 * default preferences and the rule-set preferences. It hands that store a file in the browser
 * directory for "EXPORT", or a file in the config directory for "IMPORT". onBind throws, so the
 * service can only be started, not bound.
 */
package com.honeywell.enterprisebrowser;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class IndiviualXmlService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundWithNotification(this,getApplicationContext());
    }

    /**
     * Does nothing below Android O. On newer versions the channel is looked up by id and created
     * only if missing, so repeated service starts share one channel.
     */
    private static void startForegroundWithNotification(Service s, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // create channel if it doesn't exist
            String id = "EnterpriseBrowser";
            String title = "Enterprise Browser";
            if (notificationManager.getNotificationChannel(id) == null) {
                Log.d("IndiviualXmlService", "startForegroundWithNotification Channel Created");
                NotificationChannel channel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            else {
                Log.d("IndiviualXmlService", "startForegroundWithNotification Channel Reused");
            }
            Notification notification = new NotificationCompat.Builder(context, id)
                    .build();
            // The id is the current time in milliseconds modulo 10000, plus 1, so it falls in
            // 1..10000 and is never 0. For example, a time ending in ...12345 gives 2345 + 1 =
            // 2346.
            s.startForeground((int) (System.currentTimeMillis() % 10000) + 1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no XML_TYPE, so it goes straight to the superclass without
        // touching any file.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String type = intent.getStringExtra("XML_TYPE");

        SharedPreferences defaultSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences rulesetSharedPref = this.getSharedPreferences("shared_pref_for_RuleSet", MODE_PRIVATE);
        // A new store is built for every start command, so each export or import reads the
        // preferences as they are at that moment.
        PreferenceXmlStore store = new PreferenceXmlStore(defaultSharedPref, rulesetSharedPref, "EnterpriseBrowser");

        if ("EXPORT".equals(type)) {
            File destFile = new File(BrowserConstants.browserDir, "EnterpriseBrowser.xml");
            // If the file already exists, createNewFile just returns false. An IOException is only
            // printed, and saveToFile is still called on the same path.
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            store.saveToFile(destFile);
            // Scanning the written path lets the media store index the exported file, so other
            // apps can see it.
            MediaScannerConnection.scanFile(this, new String[]{destFile.getPath()}, null, null);
        } else if ("IMPORT".equals(type)) {
            // Import reads from the config directory while export writes to the browser directory,
            // so an exported file is not picked up here by itself. Any other XML_TYPE value does
            // nothing.
            File srcFile = new File(BrowserConstants.configDir + File.separator + "EnterpriseBrowser.xml");
            store.loadFromFile(srcFile);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
