/*
 * Hosts the main settings screen. onCreate places a MainSettingsFragment built from
 * R.xml.main_preferences into the container and wires a restore-defaults button behind a
 * confirmation dialog. It also opens the named whitelist preference file into a static field. When
 * the fragment resumes, it reads that field to warn that the enhancement needs at least one
 * whitelisted URL, and it sets a home-key flag whenever it pauses. Restoring defaults wipes the
 * default shared preferences and reloads defaults from the portal, appearance, security,
 * configuration and enhancement preference XML files.
 */
package com.honeywell.enterprisebrowser;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 *The SettingScreenActivity class provides an interface for changing the default settings.
 * It enables user to update portals and enhancement configurations using preference fragment.
 */
public class SettingScreenActivity extends BaseActivity {
    // Tag for the settings fragment's logs
    private static final String TAG = "MainSettingsFragment";

    /**
     * Assigned at the end of the activity's onCreate and read in the fragment's onResume, which
     * runs only after the hosting activity has been created. It is a separate file from the
     * default preferences, so restoreDefaultSettings leaves it untouched.
     */
    public static SharedPreferences whitelistPreferences;

    public static class MainSettingsFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG, "onCreate: ...");
            // Enable the options menu from the fragment
            setHasOptionsMenu(true);
            // Load main preferences from XML
            addPreferencesFromResource(R.xml.main_preferences);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            assert view != null;
            view.setBackgroundColor(getResources().getColor(R.color.page_bg));
            return view;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Unregister preference change listener
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            // Reset the Home button options preference flag
            SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Written on every pause of the fragment, including when it leaves for another screen.
            // apply() stores the value asynchronously.
            prefsEditor.putBoolean("pref_homekey_flag", true);
            prefsEditor.apply();
            Log.i(TAG, "onPause");
        }

        @Override
        public void onResume() {
            super.onResume();
            // Set up a listener whenever a key changes
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            Log.i(TAG, "onResume");
            final SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
            // The warning needs both the enhancement switch and pref_enhancement_flag to be true,
            // and only then checks whether the whitelist file holds any entry.
            if (sharedPrefs.getBoolean("pref_key_enhancement_enable_enhancement", false) && sharedPrefs.getBoolean("pref_enhancement_flag", false)) {
                if(whitelistPreferences.getAll().isEmpty()) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.title_alert));
                alertDialog.setMessage(getString(R.string.title_add_atleast_one_URL));

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myIntent = new Intent(getActivity(), EnhancementSettingsActivity.class);
                        startActivity(myIntent);
                    }
                });

                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The listener returns true for every key, so all keys are consumed. Back
                        // dismisses the dialog and opens the enhancement settings, just like the
                        // OK button.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            alertDialog.dismiss();
                            Intent myIntent = new Intent(getActivity(), EnhancementSettingsActivity.class);
                            startActivity(myIntent);
                        }
                        return true;
                    }
                });
                alertDialog.show();

                // Clearing the flag right after showing the dialog keeps the warning from
                // reappearing on later resumes until the flag is set true again.
                sharedPrefs.edit().putBoolean("pref_enhancement_flag", false).apply();
            }
        }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only logs; no setting is acted on here. The listener stays registered only between
            // onResume and onPause.
            Log.i(TAG, "onSharedPreferenceChanged: ...");
        }
    }

    /**
     * Add desired fragment to the main view
     * @param fragment fragment to be added to main view
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        Fragment mainFragment = fm.findFragmentById(R.id.container);

        // Adding only to an empty container avoids stacking a second fragment over one the
        // framework restored after recreation.
        if (mainFragment == null) {
            fm.beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Clear all preferences and restore their default values
     */
    private void restoreDefaultSettings(){
        // Clear all preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // commit() clears synchronously, so the defaults below are written into an empty store.
        // setDefaultValues only fills keys that have no value, so every listed XML's defaults are
        // applied. Passing true makes it read each XML again even if defaults were set before.
        prefsEditor.clear().commit();

        // Set default shared preferences
        PreferenceManager.setDefaultValues(this,R.xml.portals_preferences_1,true);
        PreferenceManager.setDefaultValues(this,R.xml.portals_preferences_2,true);
        PreferenceManager.setDefaultValues(this,R.xml.portals_preferences_3,true);
        PreferenceManager.setDefaultValues(this,R.xml.portals_preferences_4,true);
        PreferenceManager.setDefaultValues(this,R.xml.appearance_preferences,true);
        PreferenceManager.setDefaultValues(this,R.xml.security_preferences,true);
        PreferenceManager.setDefaultValues(this,R.xml.configuration_preferences,true);
        PreferenceManager.setDefaultValues(this,R.xml.enhancement_preferences,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen);

        // On recreation the framework restores the existing fragment, so a new one is added only
        // on first creation.
        if (savedInstanceState == null) {
            addFragment(new MainSettingsFragment());
        }
        //Button to restore all default settings
        Button restoreDefaults = findViewById(R.id.btnRestoreDefault);
        restoreDefaults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemedAlertDialog.ThemedAlertDialogBuilder alertDialogBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(SettingScreenActivity.this);
                alertDialogBuilder.setTitle(R.string.title_restore_defaults);
                alertDialogBuilder.setMessage(R.string.dialog_message_restore_defaults);
                // Only the positive button restores the defaults; the negative button has a null
                // listener and just closes the dialog.
                alertDialogBuilder.setPositiveButton(R.string.dialog_positive_restore_defaults,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        //Restore all default settings
                        restoreDefaultSettings();
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.dialog_negative_restore_defaults, null);
                alertDialogBuilder.show();
            }
        });
        whitelistPreferences = getSharedPreferences("shared_pref_for_whitelist_url", MODE_PRIVATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_setting_screen, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle clicks on action bar items
        if (item.getItemId() == R.id.action_settings) {
            // The settings menu item is consumed here without any further action.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart(){
        // BaseActivity.onStart looks up the title view, so setTitleText must come after this call.
        super.onStart();
        // Set the action bar's title text
        setTitleText(getString(R.string.setting_screen_activity_title));
    }
}
