/*
 * Sets the accessibility layout, adds the fragment to its container once, and sets the title each
 * time the activity starts.
 */
package com.honeywell.enterprisebrowser;

import android.os.Bundle;

/**
 * Hosts AccessibilityFragment for the portal named by the Intent_KEY_PORTAL extra.
 */
public class AccessibilityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility);
        // The fragment is added only on a fresh start, because after recreation the framework
        // restores it itself and adding another would stack two.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new AccessibilityFragment()).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText(getString(R.string.accessibility_activity_title));
    }
}
