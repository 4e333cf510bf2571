/*
 * Shows the security settings screen, whose switches and lists are built from an XML preference
 * resource and saved in the preference screen's SharedPreferences. The clear-all preference opens
 * a confirm dialog that only sets a static flag on MainActivity, so the actual clearing happens
 * elsewhere. The fragment listens for preference changes between onResume and onPause. Both
 * onResume and the listener enable the file-scheme cookie switch only while cookie acceptance is
 * on, and other changes are only logged.
 */
package com.honeywell.enterprisebrowser;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class SecuritySettingsActivity extends BaseActivity {

    public static class SecuritySettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Must run after addPreferencesFromResource, because findPreference returns null until the
         * XML hierarchy has been inflated.
         */
        private void setupClearHistoryPreference() {
            final Preference clearHistory = findPreference("pref_key_cookies_history_clear_all");

            clearHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                    builder.setTitle(R.string.title_cookies_history_clear_all_dialog);
                    // Display a message on alert dialog
                    builder.setMessage(R.string.dialog_message_cookies_history_clear_all);
                    // alert dialog positive button
                    builder.setPositiveButton(R.string.dialog_positive_cookies_history_clear_all,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Nothing is cleared here; the static flag is only set,
                                    // leaving the work to code that reads
                                    // MainActivity.needsCacheReset.
                                    MainActivity.needsCacheReset = true;
                                }
                            }
                    );
                    // alert dialog negative button
                    builder.setNegativeButton(R.string.dialog_negative_cookies_history_clear_all, null);
                    builder.show();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i("SecuritySettingsFrag", "onCreate: ...");
            setHasOptionsMenu(true);

            addPreferencesFromResource(R.xml.security_preferences);

            // Called after the preferences are inflated, so the lookup inside finds the clear-all
            // item.
            setupClearHistoryPreference();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View v = super.onCreateView(inflater, container, savedInstanceState);
            if (null != v) {
                v.setBackgroundColor(getResources().getColor(R.color.page_bg));
                ListView lv = v.findViewById(android.R.id.list);
                // setPadding takes pixels, so this is a 15 px left inset on the list, not a
                // density-scaled value.
                lv.setPadding(15, 0, 0, 0);
            }

            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
            Log.i("SecuritySettingsFrag", "onPause");
            // Unregistering here matches the registration in onResume, so no callbacks arrive
            // while the screen is paused.
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            Log.i("SecuritySettingsFrag", "onResume");
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);

            // Recomputed on every resume because changes made while paused were not heard; a
            // missing key counts as true, so by default the file-scheme switch is enabled.
            final SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
            SwitchPreference pref = (SwitchPreference) findPreference("pref_key_cookies_history_accept_file_scheme");
            boolean enabled = prefs.getBoolean("pref_key_cookies_history_accept",true);

            if(enabled) {
                pref.setEnabled(true);

            } else {
                pref.setEnabled(false);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.i("SecuritySettingsFrag", "onSharedPreferenceChanged: ...");
            // Only the cookie-acceptance key changes the UI; the other cases only log, and their
            // getBoolean/getString defaults affect only the logged text.
            switch (key){
                // Applies the same rule as onResume: turning cookie acceptance off disables the
                // dependent file-scheme switch, and turning it on enables it again.
                case "pref_key_cookies_history_accept":
                    SwitchPreference pref = (SwitchPreference) findPreference("pref_key_cookies_history_accept_file_scheme");
                    Log.i("SecuritySettingsFrag", "onSharedPreferenceChanged: PREF_KEY_COOKIES_HISTORY_ACCEPT = " + sharedPreferences.getBoolean(key,true));
                    if(sharedPreferences.getBoolean(key,true)) {
                        pref.setEnabled(true);

                    } else {
                        pref.setEnabled(false);
                    }
                    break;

                case "pref_key_cookies_history_accept_file_scheme":
                    Log.i("SecuritySettingsFrag", "onSharedPreferenceChanged: PREF_KEY_COOKIES_HISTORY_ACCEPT_FILE_SCHEME = " + sharedPreferences.getBoolean(key,true));
                    break;

                case "pref_key_cookies_history_accept_third_party":
                    Log.i("SecuritySettingsFrag", "onSharedPreferenceChanged: PREF_KEY_COOKIES_HISTORY_ACCEPT_THIRD_PARTY = " + sharedPreferences.getString(key,""));
                    break;

                case "pref_key_security_handle_ssl_errors":

                    // When the key is absent, the logged value falls back to "2".
                    Log.i("SecuritySettingsFrag", "onSharedPreferenceChanged: PREF_KEY_SECURITY_HANDLE_SSL_ERROR = " + sharedPreferences.getString(key,"2"));
                    break;

                case "pref_key_security_do_not_track":
                    Log.i("SecuritySettingsFrag", "onSharedPreferenceChanged: PREF_KEY_SECURITY_DO_NOT_TRACK = " + sharedPreferences.getBoolean(key, false));
                    break;

                case "pref_key_security_javascript":
                    Log.i("SecuritySettingsFrag", "onSharedPreferenceChanged: PREF_KEY_SECURITY_JAVASCRIPT = " + sharedPreferences.getBoolean(key, true));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the fragment only when the container is empty, so one already held by the
     * FragmentManager is not duplicated.
     */
    private void addFragmentIfAbsent(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        if (fm.findFragmentById(R.id.container) == null) {
            fm.beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_settings);

        // On recreation the FragmentManager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            addFragmentIfAbsent(new SecuritySettingsFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_security_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is set again on every start.
        setTitleText(getString(R.string.security_settings_activity_title));
    }
}
