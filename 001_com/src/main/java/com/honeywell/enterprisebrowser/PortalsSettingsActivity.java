/*
 * Shows the portal settings layout and adds the settings fragment in onStart rather than onCreate,
 * so the title the fragment sets lands on a view that already exists.
 */
package com.honeywell.enterprisebrowser;

import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Hosts PortalSettingsFragment for the portal named by the Intent_KEY_PORTAL and INTENT_KEY_PORTAL_NAME extras.
 */
public class PortalsSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragment is restored here, before the title view is known: onStart adds it anew
        super.onCreate(null);
        setContentView(R.layout.activity_portals_settings);
    }

    // The fragment sets the title in its onCreate, and the title view is known only after onStart
    @Override
    protected void onStart() {
        super.onStart();
        FragmentManager fm = getFragmentManager();
        // Checked because onStart runs again each time the activity returns to the foreground;
        // without it, every return would add another fragment.
        if (fm.findFragmentById(R.id.container) == null) {
            fm.beginTransaction().add(R.id.container, new PortalSettingsFragment()).commit();
        }
    }
}
