/*
 * Shows a settings screen for named rule sets, each stored as a Gson JSON string under its own key
 * in a private SharedPreferences file. The activity's onCreate opens the rule-set file, the
 * whitelist file and one editor into static fields; the fragment reads those fields in its click
 * handlers and in onResume, so they must be set before the fragment resumes. Modify lets the user
 * pick a rule set by name and opens the edit screen with that name. Delete removes the first
 * stored entry whose name matches the pick. onResume enables create only while some whitelisted
 * URL belongs to no rule set, and enables modify and delete only while at least one rule set
 * exists.
 */
package com.honeywell.enterprisebrowser;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RulesActivity extends BaseActivity {
    private static final String logTag = RulesActivity.class.getSimpleName();

    /**
     * Static, so every instance of this activity and its fragment share the last file opened; each
     * value is read back as JSON and parsed into RuleSet, and the keys are only used to find and
     * remove entries.
     */
    public static SharedPreferences ruleSetPrefs;
    /**
     * One editor is created in onCreate and reused for every delete.
     */
    public static SharedPreferences.Editor ruleSetEditor;
    /**
     * Each value is read with toString() and compared against the URLs listed in the stored rule
     * sets.
     */
    public static SharedPreferences whitelistPrefs;

    public static class RulesPreferenceFragment extends PreferenceFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(logTag, "onCreate: ...");
            setHasOptionsMenu(true);

            // One Gson instance is shared by both click handlers and their dialog callbacks.
            final Gson gson = new Gson();

            addPreferencesFromResource(R.xml.rules_preferences);

            // Kept as finals so the delete dialog's callback can toggle their enabled state after
            // a removal.
            final Preference createPref = findPreference("pref_create_rule_Access");
            final Preference modifyPref = findPreference("pref_modify_rule_Access");
            final Preference deletePref = findPreference("pref_delete_rule_Access");

            modifyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String temp;
                    // The dialog rows follow this map's iteration order, and row i of the dialog
                    // is items[i].
                    Map<String, ?> all = ruleSetPrefs.getAll();

                    List<String> multichoiceList = new ArrayList<>();

                    for (Map.Entry<String, ?> x : all.entrySet()) {
                        temp = ruleSetPrefs.getString(x.getKey(), "");
                        RuleSet modifierPojo = gson.fromJson(temp, RuleSet.class);
                        multichoiceList.add(modifierPojo.name);
                    }

                    final CharSequence[] items = multichoiceList
                            .toArray(new CharSequence[multichoiceList.size()]);

                    final ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());

                    builder.setTitle(R.string.toast_Select_RuleSet_to_modify);
                    // Passing -1 starts with no row checked; the null listener means the choice is
                    // read only from the ListView's checked position when OK is pressed.
                    builder.setSingleChoiceItems(items, -1, null);
                    // alert dialog positive button
                    builder.setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialog alert = (AlertDialog) dialog;
                                    ListView temp = alert.getListView();
                                    // getCheckedItemPosition() is negative when no row was chosen,
                                    // so OK without a choice only shows a toast.
                                    if (temp.getCheckedItemPosition() < 0) {
                                        Toast.makeText(getActivity(), R.string.toast_Please_select_Rule_to_edit, Toast.LENGTH_SHORT).show();
                                    } else {
                                        temp.getAdapter().getItem(temp.getCheckedItemPosition());
                                        dialog.dismiss();
                                        Intent i = new Intent(getActivity(), EditRuleSettingsActivity.class);
                                        // The edit screen gets the rule set's name, not its
                                        // preference key; for example, picking row 1 of
                                        // ["Default", "Kiosk"] sends "Kiosk".
                                        i.putExtra("rule_Set_To_Edit", items[temp.getCheckedItemPosition()]);
                                        startActivity(i);
                                    }
                                }
                            }
                    );

                    // alert dialog negative button
                    builder.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);

                    builder.show();

                    return true;
                }
            });

            deletePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String temp;
                    // Final so the OK callback can search this same snapshot for the key that
                    // belongs to the chosen name.
                    final Map<String, ?> all = ruleSetPrefs.getAll();

                    List<String> multichoiceList = new ArrayList<>();

                    for (Map.Entry<String, ?> x : all.entrySet()) {
                        temp = ruleSetPrefs.getString(x.getKey(), "");
                        RuleSet modifierPojo = gson.fromJson(temp, RuleSet.class);
                        multichoiceList.add(modifierPojo.name);
                    }

                    final CharSequence[] items = multichoiceList
                            .toArray(new CharSequence[multichoiceList.size()]);

                    final ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());

                    builder.setTitle(R.string.toast_Select_RuleSet_to_Delete);
                    builder.setSingleChoiceItems(items, -1, null);
                    // alert dialog positive button
                    builder.setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialog alert = (AlertDialog) dialog;
                                    ListView temp = alert.getListView();
                                    if (temp.getCheckedItemPosition() < 0) {
                                        Toast.makeText(getActivity(), R.string.toast_Please_select_Rule_to_delete, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The adapter item is the CharSequence from items;
                                        // String.valueOf turns it into text for the name
                                        // comparison below.
                                        Object selectedRuleSet = temp.getAdapter().getItem(temp.getCheckedItemPosition());

                                        boolean removed = false;
                                        // Each stored entry is parsed again and compared by name;
                                        // the loop stops at the first match, so if two rule sets
                                        // share a name, only the first in iteration order is
                                        // removed.
                                        for (Map.Entry<String, ?> x : all.entrySet()) {
                                            String rule = ruleSetPrefs.getString(x.getKey(), "");
                                            RuleSet modifierPojo = gson.fromJson(rule, RuleSet.class);
                                            if (modifierPojo.name.equals(String.valueOf(selectedRuleSet))) {
                                                // commit() writes synchronously, so the getAll()
                                                // check below already sees the removal.
                                                ruleSetEditor.remove(x.getKey()).commit();
                                                removed = true;
                                                break;
                                            }
                                        }
                                        // nothing matched the selection: leave the dialog open
                                        if (!removed) {
                                            return;
                                        }

                                        dialog.dismiss();
                                        Toast.makeText(getActivity(), R.string.toast_Rule_deleted_successfully, Toast.LENGTH_SHORT).show();

                                        // Create is re-enabled without checking the whitelist,
                                        // unlike onResume.
                                        createPref.setEnabled(true);
                                        // Read again rather than reusing the snapshot, which still
                                        // holds the deleted entry.
                                        if (ruleSetPrefs.getAll().isEmpty()) {
                                            modifyPref.setEnabled(false);
                                            deletePref.setEnabled(false);
                                        } else {
                                            modifyPref.setEnabled(true);
                                            deletePref.setEnabled(true);
                                        }
                                    }
                                }
                            }
                    );

                    // alert dialog negative button
                    builder.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);

                    builder.show();

                    return true;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            final View v = super.onCreateView(inflater, container, savedInstanceState);
            assert v != null;
            v.setBackgroundColor(getResources().getColor(R.color.page_bg));
            return v;
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs each time the fragment comes back into view, such as after returning from the
            // edit screen, so the enabled states follow the current stored data.
            Map<String, ?> urls = whitelistPrefs.getAll();
            Map<String, ?> ruleSetRefs = ruleSetPrefs.getAll();

            Gson gson = new Gson();

            final Preference createPref = findPreference("pref_create_rule_Access");
            Preference modifyPref = findPreference("pref_modify_rule_Access");
            Preference deletePref = findPreference("pref_delete_rule_Access");

            List<String> urlsAttached = new ArrayList<>();

            // Collects the URLs of every rule set into one list; a URL shared by two rule sets
            // appears twice, which does not change the contains() test below.
            for (Map.Entry<String, ?> x : ruleSetRefs.entrySet()) {
                String temp = ruleSetPrefs.getString(x.getKey(), "");
                RuleSet modifierPojo = gson.fromJson(temp, RuleSet.class);
                urlsAttached.addAll(modifierPojo.urls);
            }

            // a new rule can be created only while some whitelisted URL is not yet in a rule set
            boolean flag = false;
            // For example, with whitelist values {a, b} and rule sets covering only [a], b is
            // missing, so flag becomes true; if every URL is covered or the whitelist is empty,
            // create stays disabled.
            for (Map.Entry entry : urls.entrySet()) {
                if (!urlsAttached.contains(entry.getValue().toString())) {
                    flag = true;
                    break;
                }
            }
            createPref.setEnabled(flag);

            if (ruleSetRefs.isEmpty()) {
                modifyPref.setEnabled(false);
                deletePref.setEnabled(false);
            } else {
                modifyPref.setEnabled(true);
                deletePref.setEnabled(true);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.i(logTag, "onSharedPreferenceChanged: ...");
        }
    }

    /**
     * Adds the fragment only when the container is empty, so a second copy is never stacked on one
     * the FragmentManager already holds.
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

        setContentView(R.layout.activity_rules_settings);

        // On recreation the FragmentManager restores the earlier fragment itself, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            addFragmentIfAbsent(new RulesPreferenceFragment());
        }

        // Assigned after the fragment is added; commit() is asynchronous, so the fragment's
        // lifecycle runs after these fields are set.
        ruleSetPrefs = getSharedPreferences("shared_pref_for_RuleSet", MODE_PRIVATE);
        whitelistPrefs = getSharedPreferences("shared_pref_for_whitelist_url", MODE_PRIVATE);

        ruleSetEditor = ruleSetPrefs.edit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rules_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is set on every start.
        setTitleText(getString(R.string.title_rule));
    }
}
