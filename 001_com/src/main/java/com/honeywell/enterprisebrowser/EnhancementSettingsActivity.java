/*
 * Hosts the preference screen for the browser's enhancement settings and keeps three preference
 * stores in step. The first store is a URL whitelist in which each entry's key and value are both
 * the lower-cased URL. The second holds rule sets saved as Gson JSON, each with a urls list. The
 * third is the default preferences, which hold the homepage and a comma-joined copy of the
 * whitelist. The activity opens the stores and exposes them through static fields that the static
 * nested fragment reads. The fragment rebuilds the whitelist from the joined string, edits it
 * through nested dialogs, and switches dependent preferences on or off.
 */
package com.honeywell.enterprisebrowser;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Container activity: it opens the shared stores, inflates the layout and attaches the settings
 * fragment on a fresh start.
 */
public class EnhancementSettingsActivity extends BaseActivity {
    private static final String logTag = EnhancementSettingsActivity.class.getSimpleName();
    /**
     * The stores and editors are static so that the static nested fragment, which has no reference
     * to its activity's fields, can reach them. They must be assigned before the fragment's
     * onCreate runs.
     */
    public static SharedPreferences whitelistPrefs;
    public static SharedPreferences.Editor whitelistEditor;
    public static SharedPreferences defaultPrefs;
    /**
     * A single rule-set editor is shared by every edit and delete handler. Each handler either
     * applies or commits its changes right after making them.
     */
    public static SharedPreferences.Editor ruleSetEditor;
    public static SharedPreferences ruleSetPrefs;

    /**
     * Adds the fragment to R.id.container under a fixed tag. If the container already holds a
     * fragment, such as one the framework restored, the call does nothing, so a second copy is
     * never stacked on top.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getFragmentManager();
        // Don't add the fragment if it already exists:
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            fragmentManager.beginTransaction().add(R.id.container, fragment,
                    "EnhancementSettingsFragmentPreferenceTag").commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The rule-set store and whitelist store are kept separate from
        // the default preferences. Set before super.onCreate, which creates a restored fragment.
        whitelistPrefs = getSharedPreferences("shared_pref_for_whitelist_url", MODE_PRIVATE);
        ruleSetPrefs = getSharedPreferences("shared_pref_for_RuleSet", MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the rule-set editor is created here; the whitelist editor is created in the
        // fragment's onCreate, after whitelistPrefs is set.
        ruleSetEditor = ruleSetPrefs.edit();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enhancement_settings);


        // On a restart from saved state the framework re-creates the fragment itself, so a new one
        // is only added on a fresh start.
        if (savedInstanceState == null)
            showFragment(new EnhancementSettingsFragment());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enhancement_settings, menu);
        return true;
    }

    /**
     * The settings menu item is consumed here without doing anything; every other item goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The title is set on every start, so it is reapplied when the activity returns from
        // another screen such as AccessibilityActivity.
        setTitleText(getString(R.string.title_activity_enhancement_settings));
    }

    /**
     * Preference fragment that also listens for changes to its own preference store while it is
     * resumed. It registers in onResume and unregisters in onPause.
     */
    static public class EnhancementSettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Key of the master enable switch, passed to AccessibilityActivity as an extra. It is set
         * in onCreate.
         */
        private String enableEnhancementKey;

         /**
          * Cached wide-viewport state and the two preferences that depend on it. They are
          * refreshed in onResume and whenever the wide-viewport or enable switch changes.
          */
         boolean wideViewportEnabled;
         EBEditTextPreference minViewportWidthPref;
         SwitchPreference initialScalePref;





        /**
         * Makes the whitelist preference open a dialog that lists the stored URLs. Tapping a URL
         * offers edit or delete, and a positive button adds a new URL. The Gson instance is
         * captured by the nested handlers to parse rule sets.
         */
        private void setupWhitelistClickListener(){
            com.google.gson.Gson gson = new com.google.gson.Gson();
            findPreference("pref_key_whitelist_URL_Domain").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The values and keys are collected in the same loop over one snapshot, so
                    // items[i] and keys[i] always belong to the same whitelist entry. The handlers
                    // below rely on this through the clicked index.
                    Map<String, ?> allEntries = whitelistPrefs.getAll();
                    List<String> valuesList = new ArrayList<>();
                    List<String> keysList = new ArrayList<>();
                    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                        valuesList.add(entry.getValue().toString());
                        keysList.add(entry.getKey());
                    }
                    final CharSequence[] items = valuesList.toArray(new CharSequence[valuesList.size()]);
                    final CharSequence[] keys = keysList.toArray(new CharSequence[keysList.size()]);
                    final ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                    builder.setTitle(R.string.pref_key_whiteList_URL_dialog_title);
                    // With no URLs stored, the dialog shows a message instead of a list, but the
                    // add button is still attached below.
                    if(items.length == 0){
                        builder.setMessage(getString(R.string.summary_No_URL_configured));
                    }
                    else{
                        // The handler receives the tapped index. It opens a second dialog showing
                        // that URL, with edit (positive), delete (negative) and a plain close
                        // (neutral) button.
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                final ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                                builder.setTitle(R.string.pref_key_edit_delete_URL_dialog);
                                builder.setMessage(items[which]);
                                builder.setPositiveButton(R.string.pref_edit_button_dialog, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int witch) {
                                        dialog.dismiss();

                                        final ThemedAlertDialog.ThemedAlertDialogBuilder builder2 = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                                        final EditText text = new EditText (getActivity());
                                        // The edit field starts with the current URL. items still
                                        // holds the snapshot taken when the list dialog opened.
                                        text.setText(items[which]);
                                        builder2.setTitle(R.string.pref_key_edit_URL_dialog);
                                        builder2.setView(text);
                                        builder2.setPositiveButton(R.string.pref_Save_url_dialog, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Only a completely empty field is rejected. The new
                                                // text is lower-cased but not trimmed, unlike in the
                                                // add path.
                                                if(!(text.getText().toString().isEmpty())){

                                                    // The new value is written under the existing key.
                                                    // For example, editing "a.com" to "B.com" leaves key
                                                    // "a.com" holding value "b.com", and the dialog list
                                                    // shows values, so it then displays "b.com".
                                                    whitelistEditor.putString(keys[which].toString().toLowerCase(), text.getText().toString().toLowerCase());
                                                    whitelistEditor.commit();

                                                    // replace the edited URL in the first rule set that contains it
                                                    if(!(ruleSetPrefs.getAll().isEmpty())) {
                                                        // Each rule set is stored as a JSON string under its
                                                        // own key, and Gson parses it into a RuleSet whose
                                                        // urls list is searched.
                                                        Map<String, ?> allRulesetEntries = ruleSetPrefs.getAll();
                                                        for (Map.Entry<String, ?> entry : allRulesetEntries.entrySet()) {

                                                            String valuesFromRuleSet = ruleSetPrefs.getString(entry.getKey(), "");
                                                            // parse the stored rule set JSON
                                                            RuleSet ruleSet = gson.fromJson(valuesFromRuleSet, RuleSet.class);

                                                            // The old URL is swapped for the new one in the
                                                            // first rule set, in map iteration order, that
                                                            // contains it. The loop then breaks, so any later
                                                            // rule set that also lists the URL keeps the old
                                                            // value.
                                                            if((ruleSet.urls).contains(items[which].toString())) {
                                                                (ruleSet.urls).remove(items[which].toString());
                                                                ruleSet.urls.add(text.getText().toString().toLowerCase());

                                                                String uString = new com.google.gson.Gson().toJson(ruleSet);
                                                                ruleSetEditor.putString((entry.getKey()), uString);
                                                                ruleSetEditor.apply();
                                                                break;

                                                            }
                                                        }



                                                    }

                                                    // update the homepage if it pointed to the edited URL

                                                    if(defaultPrefs.getString("pref_key_enhancement_homepage", "file:///android_asset/enhancementHome.html").equals(items[which])){
                                                        // If the homepage was the edited URL, it follows the
                                                        // edit. The comparison is against the old value,
                                                        // with the bundled enhancementHome.html page as the
                                                        // default when no homepage is stored.
                                                        defaultPrefs.edit().putString("pref_key_enhancement_homepage",
                                                                text.getText().toString().toLowerCase()).apply();
                                                        // The summary doubles every % because a
                                                        // ListPreference summary is used as a format string.
                                                        ListPreference home_page = (ListPreference) findPreference("pref_key_enhancement_homepage");
                                                         /*setSummary(String) sets the displayed summary for the preference.*/
                                                        home_page.setSummary(text.getText().toString().replaceAll("%", "%%").toLowerCase());
                                                    }

                                                    // Writes the updated whitelist back to the
                                                    // comma-joined string in the preference screen's
                                                    // store, which loadWhitelist reads on the next
                                                    // creation.
                                                    saveWhitelistPreference();

                                                }else{
                                                    Toast.makeText(getActivity(), R.string.toast_Please_enter_URL, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                        builder2.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);
                                        builder2.show();
                                    }
                                });
                                // Delete removes the entry, refreshes the count shown as the
                                // summary, and disables rule access once no URL is left. It then
                                // strips the URL from rule sets and resets the homepage if needed.
                                builder.setNegativeButton(R.string.pref_delete_button_dialog, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int ibase) {
                                        // The key is used here, not the value, because after an
                                        // edit the two can differ.
                                        whitelistEditor.remove(keys[which].toString());
                                        whitelistEditor.commit();

                                        if(whitelistPrefs.getAll().isEmpty()){
                                            findPreference("pref_key_whitelist_URL_Domain").setSummary(getString(R.string.summary_No_URL_configured));
                                        }
                                        else{
                                            findPreference("pref_key_whitelist_URL_Domain").setSummary(whitelistPrefs.getAll().size() + " " + getString(R.string.summary_URL_configured));
                                        }

                                        if(whitelistPrefs.getAll().isEmpty()){
                                            findPreference("pref_rule_Access").setEnabled(false);
                                        }

                                        // remove the deleted URL from every rule set; drop rule sets left without URLs
                                        Map<String, ?> allRulesetEntries = ruleSetPrefs.getAll();

                                        // Unlike the edit path, this loop visits every rule set. A
                                        // set whose urls list becomes empty is deleted outright
                                        // rather than saved as an empty list.
                                        for(Map.Entry<String, ?> entry : allRulesetEntries.entrySet()) {
                                            String stringEntry = ruleSetPrefs.getString(entry.getKey(), "");
                                            RuleSet ruleSet = gson.fromJson(stringEntry,RuleSet.class);
                                            if((ruleSet.urls).contains(items[which].toString())) {
                                                (ruleSet.urls).remove(items[which].toString());

                                                if((ruleSet.urls).isEmpty()){
                                                    ruleSetEditor.remove((entry.getKey())).commit();

                                                }else {
                                                    String uString = new com.google.gson.Gson().toJson(ruleSet);
                                                    ruleSetEditor.putString((entry.getKey()), uString);
                                                    ruleSetEditor.apply();

                                                }
                                            }
                                        }

                                        // If the deleted URL was the homepage, the homepage falls
                                        // back to the bundled enhancementHome.html page and the
                                        // summary is refreshed from the stored value.
                                        if(defaultPrefs.getString("pref_key_enhancement_homepage", "file:///android_asset/enhancementHome.html").equals(items[which])){
                                            defaultPrefs.edit().putString("pref_key_enhancement_homepage",
                                                    "file:///android_asset/enhancementHome.html").apply();
                                            ListPreference home_page = (ListPreference) findPreference("pref_key_enhancement_homepage");
                                             /*setSummary(String) sets the displayed summary for the preference.*/
                                            home_page.setSummary(defaultPrefs.getString("pref_key_enhancement_homepage", "file:///android_asset/enhancementHome.html").replaceAll("%", "%%"));
                                        }

                                        saveWhitelistPreference();
                                    }
                                });
                                builder.setNeutralButton(R.string.dialog_negative_add_new_URLS_domain, null);
                                builder.create();
                                builder.show();
                            }
                        });
                    }

                    // Add opens a text-entry dialog. Input is trimmed and lower-cased, and the
                    // same string is used as both key and value.
                    builder.setPositiveButton(R.string.pref_Add_new_URL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            final ThemedAlertDialog.ThemedAlertDialogBuilder builder2 = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                            final EditText input = new EditText(getActivity());
                            builder2.setTitle(R.string.title_add_new_URLS_domain_dialog);
                            builder2.setView(input);
                            builder2.setPositiveButton(R.string.dialog_positive_add_new_URLS_domain, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!(input.getText().toString().trim().isEmpty())) {
                                        // The whitelist is capped at 20 entries. At 20 or more the
                                        // add is refused with a toast, and the list dialog's add
                                        // button is also disabled in onShow.
                                        if(whitelistPrefs.getAll().size() < 20) {

                                            // Adding a URL that is already stored overwrites the
                                            // same key, so the count stays the same. For example,
                                            // " A.com " and "a.com" both become key "a.com".
                                            whitelistEditor.putString(input.getText().toString().trim().toLowerCase(), input.getText().toString().trim().toLowerCase());
                                            whitelistEditor.commit();

                                            // Any successful add leaves at least one URL, so rule
                                            // access can be turned on unconditionally here.
                                            findPreference("pref_rule_Access").setEnabled(true);

                                            saveWhitelistPreference();

                                            if (whitelistPrefs.getAll().isEmpty()) {
                                                findPreference("pref_key_whitelist_URL_Domain").setSummary(getString(R.string.summary_No_URL_configured));
                                            } else {
                                                findPreference("pref_key_whitelist_URL_Domain").setSummary(whitelistPrefs.getAll().size() + " " + getString(R.string.summary_URL_configured));
                                            }
                                        }
                                        else{
                                            Toast.makeText(getActivity(),
                                                    R.string.toast_Maximum_limit_to_add_URLs_domain_is_20, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), R.string.toast_Please_enter_URL, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            builder2.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);
                            builder2.show();
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);
                    // The dialog is created rather than shown straight from the builder, so that
                    // an OnShowListener can be attached. Buttons only exist once the dialog is
                    // showing.
                    final AlertDialog dialog = builder.create();

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {

                            // The count is read when the dialog appears, so opening the list while
                            // 20 URLs are stored greys out the add button from the start.
                            if(whitelistPrefs.getAll().size() >= 20){
                                Button addURL = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                                addURL.setEnabled(false);
                            }

                        }
                    });

                    dialog.show();

                    return true;
                }
            });
        }




        /**
         * Joins all whitelist values with commas and stores the result under the whitelist
         * preference key in the screen's store. For values "a.com" and "b.org" it stores
         * "a.com,b.org", in map iteration order. The trailing comma is dropped only when something
         * was appended, so an empty whitelist stores "".
         */
        public void saveWhitelistPreference() {
            StringBuilder sb = new StringBuilder();
            Map<String, ?> allEntries = whitelistPrefs.getAll();

            for(Map.Entry<String, ?> entry : allEntries.entrySet()) {
                sb.append(entry.getValue().toString());
                sb.append(",");
            }

            if(!(sb.toString().equals(""))){
                sb.deleteCharAt(sb.length()-1);
            }

            SharedPreferences prefs = this.getPreferenceScreen().getSharedPreferences();
            prefs.edit().putString("pref_key_whitelist_URL_Domain", sb.toString()).apply();
        }

        /**
         * Rebuilds the whitelist store from a comma-joined string and discards whatever the store
         * held before. An empty string or "0" produces an empty whitelist. For example, "a.com,
         * B.org" yields keys and values "a.com" and "b.org".
         */
        public void loadWhitelist(String url) {

            List<String> items = new ArrayList<>();
            if(!(url.isEmpty()) && !(url.equals("0"))){
                items = Arrays.asList(url.split(","));
            }
            // Clear out the stored whitelist
            whitelistEditor.clear().commit();
            // Insert the items of the list into the whitelist
            for (String item : items) {
                // Each piece is trimmed and lower-cased. An empty piece, as from "a.com,,b.org",
                // is stored under the empty-string key.
                whitelistEditor.putString(item.trim().toLowerCase(), item.trim().toLowerCase());
                whitelistEditor.commit();
            }
        }

        /**
         * Inflates the preference XML, creates the whitelist editor, wires the whitelist dialog,
         * then reloads the whitelist from the joined string. The editor must exist before
         * loadWhitelist uses it.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(logTag, "onCreate: ...");

            setHasOptionsMenu(true);
            addPreferencesFromResource(R.xml.enhancement_preferences);
            SharedPreferences prefs = this.getPreferenceScreen().getSharedPreferences();

            whitelistEditor = whitelistPrefs.edit();
            setupWhitelistClickListener();
            // The screen's store is the source on each creation. The whitelist store is cleared
            // and refilled from it, so the joined string wins over any earlier contents.
            loadWhitelist(prefs.getString("pref_key_whitelist_URL_Domain", ""));

            enableEnhancementKey = "pref_key_enhancement_enable_enhancement";
            // Opens AccessibilityActivity and passes it the master enable key as an extra.
            findPreference("pref_key_enhancement_accessibility").setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference accessibilityPreference) {

                            Intent intent = new Intent(getActivity(),
                                    com.honeywell.enterprisebrowser.AccessibilityActivity.class);
                            intent.putExtra("Intent_KEY_PORTAL",
                                    enableEnhancementKey);
                            startActivity(intent);
                            return true;
                        }
                    }
            );
        }

        /**
         * Paints the preference list with the page background colour. The assert only fires when
         * Java assertions are enabled.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            assert v != null;
            v.setBackgroundColor(getResources().getColor(R.color.page_bg));
            return v;
        }


        /**
         * Stops listening while the fragment is paused, matching the registration in onResume.
         */
        @Override
        public void onPause() {
            super.onPause();
            PreferenceScreen preferenceScreen = this.getPreferenceScreen();
            SharedPreferences prefs = preferenceScreen.getSharedPreferences();
            prefs.unregisterOnSharedPreferenceChangeListener(this);

            // if the whitelist is empty, the flag `pref_enhancement_flag` is set to `true`
            if ( whitelistPrefs.getAll().isEmpty()) {
                // When no URL is whitelisted, pref_enhancement_flag is set to true in the screen's
                // store. Nothing here ever sets it back to false.
                SharedPreferences.Editor editor = getPreferenceScreen().getSharedPreferences().edit();

                editor.putBoolean("pref_enhancement_flag", true);

                editor.apply();

            }

            Log.i(logTag,"onPause");

        }


        /**
         * Registers the change listener and re-derives every enabled state from the stored values.
         * Changes made while paused are not seen by the listener, so they are picked up here.
         */
        @Override
        public void onResume() {
            super.onResume();
            PreferenceScreen preferenceScreen = this.getPreferenceScreen();
            SharedPreferences prefs = preferenceScreen.getSharedPreferences();
            prefs.registerOnSharedPreferenceChangeListener(this);

            Log.i(logTag,"onResume");

            SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();

            // An absent master switch counts as on here.
            if (sharedPreferences.getBoolean("pref_key_enhancement_enable_enhancement", true)){
                // enable or disable the rest of preferences depending on the key (pref_key_enhancement_enable_enhancement) status
                findPreference("pref_key_storage_search_engine").setEnabled(true);
                findPreference("pref_key_whitelist_URL_Domain").setEnabled(true);
                findPreference("pref_key_switch_portals").setEnabled(true);
                findPreference("pref_key_enhancement_homepage").setEnabled(true);
                findPreference("pref_key_enhancement_accessibility_enable_zoom").setEnabled(true);
                findPreference("pref_key_enhancement_enable_zoom_controls").setEnabled(true);
                findPreference("pref_key_enhancement_use_wide_viewport").setEnabled(true);
                findPreference("pref_key_portal_enhancement_auto_reload").setEnabled(true);

                // Minimum viewport width is editable only while wide viewport is off. Initial
                // scale is forced off and locked while wide viewport is off, and unlocked
                // otherwise.
                wideViewportEnabled = sharedPreferences.getBoolean("pref_key_enhancement_use_wide_viewport", true);
                minViewportWidthPref =
                        (EBEditTextPreference) findPreference("pref_key_enhancement_min_viewport_width");
                initialScalePref =
                        (SwitchPreference) findPreference("pref_key_enhancement_initial_scale");
                minViewportWidthPref.setEnabled(!wideViewportEnabled);
                if(!wideViewportEnabled){
                    // Unchecking writes to the store and so fires the listener for the
                    // initial-scale key, which falls to the default case.
                    initialScalePref.setChecked(false);
                    initialScalePref.setEnabled(false);
                }else {
                    initialScalePref.setEnabled(true);
                }
                findPreference("pref_key_enhancement_accessibility").setEnabled(true);
                // Even with enhancements on, rule access stays disabled while the whitelist is
                // empty. It is not explicitly re-enabled in this branch.
                if(whitelistPrefs.getAll().isEmpty()){
                    findPreference("pref_rule_Access").setEnabled(false);

                }

            }else {

                // With enhancements off, every dependent preference is disabled, including the two
                // viewport-linked ones and rule access.
                findPreference("pref_key_storage_search_engine").setEnabled(false);
                findPreference("pref_key_whitelist_URL_Domain").setEnabled(false);
                findPreference("pref_key_switch_portals").setEnabled(false);
                findPreference("pref_key_enhancement_homepage").setEnabled(false);
                findPreference("pref_rule_Access").setEnabled(false);
                findPreference("pref_key_enhancement_accessibility_enable_zoom").setEnabled(false);
                findPreference("pref_key_enhancement_enable_zoom_controls").setEnabled(false);
                findPreference("pref_key_enhancement_initial_scale").setEnabled(false);
                findPreference("pref_key_enhancement_use_wide_viewport").setEnabled(false);
                findPreference("pref_key_enhancement_min_viewport_width").setEnabled(false);
                findPreference("pref_key_enhancement_accessibility").setEnabled(false);
                findPreference("pref_key_portal_enhancement_auto_reload").setEnabled(false);
            }

            // The summary shows the whitelist size. For example, with 3 entries it reads "3 "
            // followed by the configured-URLs string.
            if(whitelistPrefs.getAll().isEmpty()){
                findPreference("pref_key_whitelist_URL_Domain").setSummary(getString(R.string.summary_No_URL_configured));

            }
            else{
                findPreference("pref_key_whitelist_URL_Domain").setSummary((whitelistPrefs.getAll().size()) + " " + getString(R.string.summary_URL_configured));
            }
        }

        /**
         * Reacts to changes in the screen's store while the fragment is resumed. Most keys are
         * only logged; the wide-viewport and master switches also update enabled states.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            Log.i(logTag, "onSharedPreferenceChanged: ...");

            switch (key) {
                // summary showing options for storage and search engine
                case "pref_key_storage_search_engine": {
                    Log.i(logTag, "onSharedPreferenceChanged: PREF_KEY_SEARCH_ENGINE = "
                            + sharedPreferences.getString(key, "0"));

                    break;
                }
                case "pref_key_switch_portals": {
                    Log.i(logTag, "onSharedPreferenceChanged: PREF_KEY_SWITCH_PORTAL = "
                            + sharedPreferences.getBoolean(key, false));

                    break;
                }
                case "pref_key_enhancement_homepage": {
                    Log.i(logTag, "onSharedPreferenceChanged: PREF_KEY_ENHANCEMENT_HOMEPAGE = "
                            + sharedPreferences.getString(key, "file:///android_asset/enhancementHome.html"));
                    break;
                }
                case "pref_key_enhancement_accessibility_enable_zoom": {
                    Log.i(logTag, "onSharedPreferenceChanged: PREF_KEY_ENHANCEMENT_ACCESSIBILITY_ENABLE_ZOOM = "
                            + sharedPreferences.getBoolean(key, true));
                    break;
                }
                case "pref_key_enhancement_enable_zoom_controls": {
                    Log.i(logTag, "onSharedPreferenceChanged: PREF_KEY_ENHANCEMENT_ENABLE_ZOOM_CONTROLS = "
                            + sharedPreferences.getBoolean(key, true));
                    break;
                }
                case "pref_key_enhancement_use_wide_viewport": {
                    Log.i(logTag, "onSharedPreferenceChanged: PREF_KEY_ENHANCEMENT_USE_WIDE_VIEWPORT = "
                            + sharedPreferences.getBoolean(key, true));
                    // Same rule as in onResume: when wide viewport is off, the minimum width
                    // becomes editable and initial scale is unchecked and locked.
                    wideViewportEnabled = sharedPreferences.getBoolean(key, true);
                    minViewportWidthPref =
                            (EBEditTextPreference) findPreference("pref_key_enhancement_min_viewport_width");
                    initialScalePref =
                            (SwitchPreference) findPreference("pref_key_enhancement_initial_scale");
                    minViewportWidthPref.setEnabled(!wideViewportEnabled);

                    if(!wideViewportEnabled){

                        initialScalePref.setChecked(false);
                        initialScalePref.setEnabled(false);
                    }else {
                        initialScalePref.setEnabled(true);
                    }
                    break;
                }
                case "pref_key_portal_enhancement_auto_reload": {
                    Log.i(logTag, "onSharedPreferenceChanged: PREF_KEY_PORTAL_ENHANCEMENT_AUTO_RELOAD = "
                            + sharedPreferences.getString(key, "0"));
                    break;
                }
                // enable or disable the rest of the preferences depending on the key (pref_key_enhancement_enable_enhancement) status
                case "pref_key_enhancement_enable_enhancement":{
                    Log.i(logTag, "onSharedPreferenceChanged: PREF_KEY_ENABLE_ENHANCEMENT = "
                            + sharedPreferences.getBoolean(key, false));

                    // Here an absent value counts as off. The nine preferences that need no extra
                    // condition simply follow the switch.
                    boolean enabled = sharedPreferences.getBoolean(key, false);

                    findPreference("pref_key_storage_search_engine").setEnabled(enabled);
                    findPreference("pref_key_whitelist_URL_Domain").setEnabled(enabled);
                    findPreference("pref_key_switch_portals").setEnabled(enabled);
                    findPreference("pref_key_enhancement_homepage").setEnabled(enabled);
                    findPreference("pref_key_enhancement_accessibility_enable_zoom").setEnabled(enabled);
                    findPreference("pref_key_enhancement_enable_zoom_controls").setEnabled(enabled);
                    findPreference("pref_key_enhancement_use_wide_viewport").setEnabled(enabled);
                    findPreference("pref_key_enhancement_accessibility").setEnabled(enabled);
                    findPreference("pref_key_portal_enhancement_auto_reload").setEnabled(enabled);
                    // detect the current whitelist.
                    if(enabled){
                        // Rule access also requires at least one whitelisted URL.
                        if(whitelistPrefs.getAll().isEmpty()){
                            findPreference("pref_rule_Access").setEnabled(false);

                        }else{
                            findPreference("pref_rule_Access").setEnabled(enabled);
                        }

                        // The viewport-linked preferences follow the stored wide-viewport value,
                        // not just the master switch. For example, enabling enhancements with wide
                        // viewport on leaves the minimum width disabled.
                        wideViewportEnabled = sharedPreferences.getBoolean("pref_key_enhancement_use_wide_viewport", true);
                        minViewportWidthPref =
                                (EBEditTextPreference) findPreference("pref_key_enhancement_min_viewport_width");
                        initialScalePref =
                                (SwitchPreference) findPreference("pref_key_enhancement_initial_scale");
                        minViewportWidthPref.setEnabled(!wideViewportEnabled);
                        if(!wideViewportEnabled){
                            initialScalePref.setChecked(false);
                            initialScalePref.setEnabled(false);
                        }else {
                            initialScalePref.setEnabled(true);
                        }
                    }else{
                        // When switched off, the three conditional preferences are disabled as
                        // well.
                        findPreference("pref_rule_Access").setEnabled(enabled);
                        findPreference("pref_key_enhancement_initial_scale").setEnabled(enabled);
                        findPreference("pref_key_enhancement_min_viewport_width").setEnabled(enabled);
                    }

                    break;
                }
                // Other keys, including initial scale, the minimum viewport width and the joined
                // whitelist string, need no reaction here.
                default:
                    break;
            }
        }
    }


}
