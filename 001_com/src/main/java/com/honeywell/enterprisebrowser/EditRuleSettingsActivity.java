/*
 * Edits one saved rule, which is stored as JSON under its own key in a private preferences file.
 * onCreate stores the preference handles and the name of the rule to edit in static fields before
 * the framework creates RuleSettingsFragment, because the static nested fragment reads them. The
 * fragment finds the stored rule whose name matches, records its key in editingRuleKey, loads its
 * values into the preference widgets, and keeps its time ranges in the static timings list, which
 * the add and delete dialogs change. The edit button reads the widgets' values back from the
 * default preferences, adds the timings, checks that at least one URL is selected, and writes the
 * rule back under editingRuleKey.
 */
package com.honeywell.enterprisebrowser;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditRuleSettingsActivity extends BaseActivity {

    private static final String TAG = EditRuleSettingsActivity.class.getSimpleName();
    /**
     * Static so that the static nested fragment can reach this state; each key in ruleSetPrefs
     * maps to one RuleSet serialized with Gson.
     */
    public static SharedPreferences ruleSetPrefs;
    /**
     * Holds the rule name from the intent; populatePreferences compares it with each stored rule's
     * name.
     */
    public static String ruleSetToEdit;
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences.Editor defaultPrefsEditor;
    public static EBEditTextPreference ruleNamePref;
    public static MultiSelectURLPreference urlsPref;
    public static MultiSelectListPreference daysPref;
    public static Preference timingsPref;
    public static CheckBoxPreference wifiPref;
    public static CheckBoxPreference mobileDataPref;
    /**
     * Stays unset until populatePreferences finds the matching rule, and the save button writes to
     * this key, so the fragment must be populated before a save.
     */
    public static String editingRuleKey;
    /**
     * Hold the times picked in the open add dialog; null means that end has not been picked yet.
     */
    static String startTime = null;
    static String endTime = null;
    /**
     * Holds each range as "HH:mm-HH:mm", e.g. "09:00-12:00", and survives across instances because
     * it is static.
     */
    static List<String> timings = new ArrayList<>();
    final Context context = this;

    /**
     * Adds the fragment under a fixed tag, and only when the container is still empty.
     */
    private void addFragment(Fragment newFragment) {
        FragmentManager fragmentManager = getFragmentManager();

        // don't inflate another fragment
        if (fragmentManager.findFragmentById(R.id.container) == null)
            fragmentManager.beginTransaction().add(R.id.container, newFragment, "EditRuleSettingsFragmentPreferenceTag").commit();
    }

    /**
     * Returns false and shows a toast when no URL is selected; the rule is then neither saved nor
     * closed.
     */
    private boolean validateUrls(RuleSet ruleSet) {
        boolean isValid = true;
        if (ruleSet.urls.isEmpty()) {
            Toast.makeText(context, R.string.toast_select_URLs, Toast.LENGTH_LONG).show();
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which creates a restored fragment that reads them.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ruleSetPrefs = getSharedPreferences("shared_pref_for_RuleSet", Context.MODE_PRIVATE);
        // The click listener below captures this editor and commits through it on save.
        final SharedPreferences.Editor prefsEditor = ruleSetPrefs.edit();

        Intent intent = getIntent();
        ruleSetToEdit = intent.getStringExtra("rule_Set_To_Edit");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_rules_settings);

        // After recreation the framework restores the fragment itself, so it is added only on
        // first creation.
        if (savedInstanceState == null)
            addFragment(new RuleSettingsFragment());

        // Saving reads back the values that the preference widgets keep in the default preferences
        // under these keys.
        final Button edit_rule = findViewById(R.id.btnEditRule);

        edit_rule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RuleSet rule = new RuleSet();
                rule.name = defaultPrefs.getString("pref_key_create_rule_name", "");
                rule.wifi = defaultPrefs.getBoolean("pref_key_WIFI", true);
                rule.mobileData = defaultPrefs.getBoolean("pref_key_mobile_data", true);
                rule.urls = defaultPrefs.getStringSet("pref_key_rules_select_URL", BrowserConstants.defaultRuleUrls);
                rule.days = defaultPrefs.getStringSet("pref_days_for_rules", BrowserConstants.defaultRuleDays);
                // Copying into a HashSet drops duplicate ranges and loses their order.
                rule.times = new HashSet<>(timings);

                if (validateUrls(rule)) {
                    Gson gson = new Gson();

                    String jsonRule = gson.toJson(rule);

                    // Overwrites the existing entry under the same key, so the edited rule
                    // replaces the old one instead of being added beside it.
                    prefsEditor.putString(editingRuleKey, jsonRule);

                    prefsEditor.apply();

                    Toast.makeText(context, R.string.toast_Rule_Edited_Successfully, Toast.LENGTH_SHORT).show();

                    // The activity closes only after a successful save; when validation fails, the
                    // user stays on the screen to fix the selection.
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit_rules_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The settings item is consumed without doing anything.
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTitleText(getString(R.string.title_edit_rule));
    }

    /**
     * Static nested class, so it can reach the activity only through the static fields above.
     */
    public static class RuleSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Log.i(TAG, "onCreate: ...");

            setHasOptionsMenu(true);

            /**
             * Add preference hierarchy from XML file
             */
            addPreferencesFromResource(R.xml.create_rules_preferences);

            // Relies on defaultPrefs having been set by the activity before this fragment is
            // created.
            EditRuleSettingsActivity.defaultPrefsEditor = EditRuleSettingsActivity.defaultPrefs.edit();
            /**
             * Load the rule being edited into the preferences and set their summary
             */
            populatePreferences();

            bindSummaryListeners();
            setupAddTimingClick();
        }

        /**
         * Paints the list background with the page colour from resources.
         */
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
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Looks up every widget first, then scans all stored entries and parses each as a RuleSet;
         * the first entry whose name equals ruleSetToEdit provides the values and its key.
         */
        private void populatePreferences() {
            Gson gson = new Gson();
            RuleSet ruleSet = new RuleSet();

            ruleNamePref = (EBEditTextPreference) findPreference("pref_key_create_rule_name");
            wifiPref = (CheckBoxPreference) findPreference("pref_key_WIFI");
            mobileDataPref = (CheckBoxPreference) findPreference("pref_key_mobile_data");
            urlsPref = (MultiSelectURLPreference) findPreference("pref_key_rules_select_URL");
            daysPref = (MultiSelectListPreference) findPreference("pref_days_for_rules");
            timingsPref = findPreference("pref_add_timings");

            for (Map.Entry entry : EditRuleSettingsActivity.ruleSetPrefs.getAll().entrySet()) {
                // Each value is read again by key as a string, with an empty default, before Gson
                // parses it.
                RuleSet item = gson.fromJson(EditRuleSettingsActivity.ruleSetPrefs.getString((String) entry.getKey(), ""), RuleSet.class);
                if (item.name.equals(EditRuleSettingsActivity.ruleSetToEdit)) {
                    ruleSet = item;
                    editingRuleKey = (String) entry.getKey();
                    break;
                }
            }

            ruleNamePref.setText(ruleSet.name);
            ruleNamePref.setSummary(ruleSet.name);
            // The name field is disabled, so the rule's name cannot change while it is being
            // edited.
            ruleNamePref.setEnabled(false);
            wifiPref.setChecked(ruleSet.wifi);
            mobileDataPref.setChecked(ruleSet.mobileData);
            urlsPref.setValues(ruleSet.urls);
            // Shows the count, e.g. three URLs give "3 " followed by the configured-URL text.
            urlsPref.setSummary(ruleSet.urls.size() + " " + getString(R.string.summary_URL_configured));
            daysPref.setValues(ruleSet.days);
            if (ruleSet.days.isEmpty())
                daysPref.setSummary(getString(R.string.summary_NO_Day_selected));
            else
                daysPref.setSummary(PreferenceXmlStore.join(ruleSet.days));


            // The static list still holds the ranges of any rule edited before, so it is emptied
            // before this rule's ranges are loaded.
            timings.clear();
            // A rule stored without times can come back with a null set, which is treated like an
            // empty one.
            if ((ruleSet.times == null) || (ruleSet.times.size() == 0))
                timingsPref.setSummary(getString(R.string.summary_No_Time_selected));
            else {
                timings.addAll(ruleSet.times);
                timingsPref.setSummary(PreferenceXmlStore.join(ruleSet.times));
            }
        }

        /**
         * These listeners only refresh the summaries; returning true lets the widget store the new
         * selection.
         */
        private void bindSummaryListeners() {
            daysPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    @SuppressWarnings("unchecked")
                    HashSet<String> selectedDays = (HashSet<String>) newValue;
                    if (selectedDays.isEmpty()) {
                        daysPref.setSummary(getString(R.string.summary_NO_Day_selected));
                    } else
                        daysPref.setSummary(PreferenceXmlStore.join(selectedDays));
                    return true;
                }
            });

            urlsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    @SuppressWarnings("unchecked")
                    HashSet<String> allowedURLs = (HashSet<String>) newValue;
                    if (allowedURLs.isEmpty()) {
                        urlsPref.setSummary(getString(R.string.summary_No_URL_configured));
                    } else
                        urlsPref.setSummary(allowedURLs.size() + " " + getString(R.string.summary_URL_configured));
                    return true;
                }
            });
        }

        /**
         * Clicking the timings entry opens a list of the current ranges. Tapping a range opens a
         * delete confirmation, and the positive button opens a dialog whose two fields each open a
         * 24-hour time picker.
         */
        private void setupAddTimingClick() {

            Preference addTimingsPref = findPreference("pref_add_timings");

            addTimingsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // A snapshot taken when the list opens; its indexes match positions in
                    // timings, which the delete handler relies on.
                    final CharSequence[] items = timings.toArray(new CharSequence[timings.size()]);

                    ThemedAlertDialog.ThemedAlertDialogBuilder timingSelectDialog;
                    timingSelectDialog = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                    timingSelectDialog.setTitle(R.string.title_Timings);

                    timingSelectDialog.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int listItemID) {
                            dialog.dismiss();

                            ThemedAlertDialog.ThemedAlertDialogBuilder deleteBuilder;
                            deleteBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                            deleteBuilder.setTitle(R.string.title_delete_Timings);
                            deleteBuilder.setMessage(items[listItemID]);

                            deleteBuilder.setNegativeButton(R.string.pref_delete_button_dialog, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes by position, using the index of the tapped row in
                                    // the snapshot.
                                    timings.remove(listItemID);
                                    timingsPref.setSummary(PreferenceXmlStore.join(new HashSet<>(timings)));
                                }
                            });

                            // A null listener means this button only closes the dialog.
                            deleteBuilder.setNeutralButton(R.string.dialog_negative_add_new_URLS_domain, null);

                            deleteBuilder.create();
                            deleteBuilder.show();
                        }
                    });


                    timingSelectDialog.setPositiveButton(R.string.pref_title_add_timings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Cleared so that times picked in an earlier dialog do not count as
                            // already chosen.
                            startTime = null;
                            endTime = null;

                            final Context context = getActivity();

                            ThemedAlertDialog.ThemedAlertDialogBuilder dialogBoxBuilder;
                            dialogBoxBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                            dialogBoxBuilder.setTitle(R.string.pref_title_add_timings);

                            LinearLayout layout = new LinearLayout(context);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            final EditText timeFrom = new EditText(context);
                            timeFrom.setHint(R.string.title_Start_Time);
                            // TYPE_NULL keeps the soft keyboard away, so the text comes only from
                            // the picker.
                            timeFrom.setInputType(InputType.TYPE_NULL);
                            timeFrom.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TimePickerDialog mTimePicker = new TimePickerDialog(context,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                                    // Zero-padded with ASCII digits, e.g. 9 and 5 give
                                                    // "09:05", which is the form the HH:mm parsing below
                                                    // expects.
                                                    startTime = String.format(Locale.US, "%02d:%02d", selectedHour, selectedMinute);
                                                    timeFrom.setText(startTime);
                                                }
                                            }, 12, 0, true);
                                    mTimePicker.setTitle(R.string.title_Start_Time);
                                    mTimePicker.show();
                                }
                            });
                            layout.addView(timeFrom);

                            final EditText timeTo = new EditText(context);
                            timeTo.setHint(R.string.title_End_Time);
                            timeTo.setInputType(InputType.TYPE_NULL);
                            timeTo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TimePickerDialog mTimePicker = new TimePickerDialog(context,
                                            new TimePickerDialog.OnTimeSetListener() {
                                                @Override
                                                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                                    endTime = String.format(Locale.US, "%02d:%02d", selectedHour, selectedMinute);
                                                    timeTo.setText(endTime);
                                                }
                                            }, 12, 0, true);
                                    mTimePicker.setTitle(R.string.title_End_Time);
                                    mTimePicker.show();
                                }
                            });
                            layout.addView(timeTo);
                            dialogBoxBuilder.setView(layout);

                            // A null listener here is replaced in onShow, so a click on this
                            // button no longer closes the dialog on its own and an invalid entry
                            // keeps it open.
                            dialogBoxBuilder.setPositiveButton(R.string.dialog_positive_add_new_URLS_domain, null);
                            dialogBoxBuilder.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);

                            final AlertDialog addTimeDialogBox = dialogBoxBuilder.create();
                            addTimeDialogBox.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialog) {
                                    Button positiveButton = addTimeDialogBox.getButton(AlertDialog.BUTTON_POSITIVE);
                                    positiveButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Checks run in order: start picked, end picked, start
                                            // before end; only then is the new range compared with
                                            // the stored ones.
                                            if (startTime == null)
                                                Toast.makeText(getActivity(), R.string.toast_start_time, Toast.LENGTH_SHORT).show();
                                            else if (endTime == null)
                                                Toast.makeText(getActivity(), R.string.toast_end_time, Toast.LENGTH_SHORT).show();
                                            else if (!isValidTimeRange(startTime, endTime)) {
                                                // toast is taken care of inside isValidTimeRange method
                                            } else {
                                                if (!timings.isEmpty()) {
                                                    Boolean isOverLapped = false;
                                                    for (String existingTimeRange : timings) {
                                                        // Splits each stored range at its first "-" into
                                                        // start and end, e.g. "09:00-12:00" gives "09:00"
                                                        // and "12:00".
                                                        String existingStart = existingTimeRange.substring(0, existingTimeRange.indexOf("-"));
                                                        String existingEnd = existingTimeRange.substring(existingTimeRange.indexOf("-") + 1);

                                                        if (isOverlapping(existingStart, existingEnd, startTime, endTime)) {
                                                            isOverLapped = true;
                                                            Toast.makeText(getActivity(), R.string.toast_time_overlapped, Toast.LENGTH_SHORT).show();
                                                            break;
                                                        }
                                                    }

                                                    if (!isOverLapped) {
                                                        // The dialog closes only when no stored range
                                                        // overlaps; otherwise a toast explains and the
                                                        // dialog stays open.
                                                        timings.add(startTime + "-" + endTime);

                                                        // The summary is built from a HashSet copy, so the
                                                        // ranges may appear in a different order from the
                                                        // list.
                                                        timingsPref.setSummary(PreferenceXmlStore.join(new HashSet<>(timings)));

                                                        addTimeDialogBox.dismiss();
                                                    }
                                                } else {
                                                    // With no stored ranges there is nothing to compare
                                                    // against, so the range is added at once.
                                                    timings.add(startTime + "-" + endTime);

                                                    timingsPref.setSummary(PreferenceXmlStore.join(new HashSet<>(timings)));

                                                    addTimeDialogBox.dismiss();
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                            addTimeDialogBox.show();
                        }
                    });

                    timingSelectDialog.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);

                    timingSelectDialog.show();
                    return true;
                }
            });
        }

        /**
         * Ranges that only touch do not overlap. With an existing 09:00-12:00, a new 12:00-14:00
         * passes, while a new 11:00-13:00 is caught because 11:00 falls inside, and so are the
         * same range and one that holds it, such as 09:00-14:00. A parse failure returns false, so
         * the range counts as not overlapping.
         */
        boolean isOverlapping(String existingStart, String existingEnd, String newStart, String newEnd) {
            boolean isOverLapped = false;

            // Each time parses to the same calendar day, so the Date comparisons compare times of
            // day.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

            try {
                Date dDaysExStart = formatter.parse(existingStart);
                Date dDaysExEnd = formatter.parse(existingEnd);
                Date dDaysSelStart = formatter.parse(newStart);
                Date dDaysSelEnd = formatter.parse(newEnd);

                // These three tests catch a new start strictly inside, a new end strictly inside,
                // or the whole new range strictly inside. For example, an existing 09:00-12:00 and
                // a new 10:00-11:00 already match the first test.
                if ((dDaysExStart.before(dDaysSelStart) && dDaysExEnd.after(dDaysSelStart)) ||
                        (dDaysExStart.before(dDaysSelEnd) && dDaysExEnd.after(dDaysSelEnd)) ||
                        (dDaysExStart.before(dDaysSelStart) && dDaysExEnd.after(dDaysSelEnd)))
                    isOverLapped = true;
                else if ((!dDaysExStart.before(dDaysSelStart) && !dDaysExEnd.after(dDaysSelEnd)))
                    isOverLapped = true;

            } catch (Exception e) {
                Log.d(TAG, "isOverLaped: " + e);
            }

            return isOverLapped;
        }

        /**
         * Accepts only a start strictly before the end. An equal or later start shows a toast, so
         * a range that crosses midnight, such as 22:00-02:00, is refused. A parse failure returns
         * false without a toast.
         */
        private boolean isValidTimeRange(String startTime, String endTime) {
            boolean isValidRange = false;
            try {

                SimpleDateFormat format = new SimpleDateFormat("HH:mm");

                Date dTimeFrom = format.parse(startTime);
                Date dTimeTo = format.parse(endTime);

                if (dTimeFrom.after(dTimeTo)) {
                    Toast.makeText(getActivity(), R.string.toast_start_end_comparision, Toast.LENGTH_SHORT).show();
                } else if (dTimeFrom.before(dTimeTo)) {
                    isValidRange = true;
                } else if (dTimeFrom.equals(dTimeTo)) {
                    Toast.makeText(getActivity(), R.string.toast_start_end_comparision, Toast.LENGTH_SHORT).show();
                } else
                    isValidRange = true;
            } catch (Exception e) {
                Log.d(TAG, "isStartDategreaterThanEndDate: " + e);
            }
            return isValidRange;
        }

        /**
         * Only logs the new value for the rule's keys; any other key is ignored.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.i(TAG, "onSharedPreferenceChanged: ...");

            switch (key) {
                case "pref_key_create_rule_name":
                    Log.i(TAG, "onSharedPreferenceChanged: PREF_KEY_CREATE_RULE_NAME = " + sharedPreferences.getString(key, ""));
                    break;
                case "pref_key_WIFI":
                    Log.i(TAG, "onSharedPreferenceChanged: PREF_KEY_WIFI = " + sharedPreferences.getBoolean(key, true));
                    break;
                case "pref_key_mobile_data":
                    Log.i(TAG, "onSharedPreferenceChanged: PREF_KEY_MOBILE_DATA = " + sharedPreferences.getBoolean(key, true));
                    break;
                case "pref_key_rules_select_URL":
                    Log.i(TAG, "onSharedPreferenceChanged: PREF_KEY_RULES_SELECT_URL = " + sharedPreferences.getStringSet(key, BrowserConstants.defaultRuleUrls));
                    break;
                case "pref_days_for_rules":
                    Log.i(TAG, "onSharedPreferenceChanged: PREF_DAYS_FOR_RULES = " + sharedPreferences.getStringSet(key, BrowserConstants.defaultRuleDays));
                    break;
            }
        }
    }
}
