/*
 * Builds a new browsing rule from a settings screen and stores it as JSON. The activity hosts
 * RuleSettingsFragment, which resets the form, keeps summaries in step with choices and collects
 * time ranges in the static list timeRanges through its own dialogs. The save button reads the
 * name, network switches, URLs and days from the default shared preferences, and the ranges from
 * timeRanges. It validates the result, serializes it with Gson into the rule store under the
 * trimmed name, and closes the screen. The activity and fragment share state through static
 * fields, so the activity must assign them before the fragment uses them.
 */
package com.honeywell.enterprisebrowser;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CreateRuleSettingsActivity extends BaseActivity{

    /**
     * Outer context for the toasts raised from the save listener and validateRule.
     */
    final Context context = this;

    /**
     * Rule store: one Gson-encoded RuleSet per entry, keyed by the trimmed rule name.
     */
    public static SharedPreferences rulePrefs;

    /**
     * Static so the nested static fragment can read and edit the same preferences.
     */
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences.Editor defaultPrefsEditor;

    /**
     * Assigned by bindPreferences; the change listeners and the timing dialogs use these
     * references to update summaries.
     */
    public static EBEditTextPreference ruleNamePref;
    public static CheckBoxPreference wifiPref;
    public static CheckBoxPreference mobileDataPref;
    public static MultiSelectURLPreference urlsPref;
    public static MultiSelectListPreference daysPref;
    public static Preference timingsPref;

    /**
     * Hold the picks of the open add-timing dialog. They are reset to null each time that dialog
     * opens, so a null value means that side is not yet chosen.
     */
    static String startTime = null;
    static String endTime = null;
    /**
     * Entries of the form "HH:mm-HH:mm", such as "09:00-12:30". The fragment clears the list on
     * create, and the save button copies it into the rule.
     */
    static List<String> timeRanges = new ArrayList<>();

    private static final String TAG = CreateRuleSettingsActivity.class.getSimpleName();

    /**
     * Adds only when the container is empty, so a second call cannot stack another copy of the
     * fragment.
     */
    private void addFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment, CreateRuleSettingsActivity.RuleSettingsFragment.PREFERENCE_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which creates a restored fragment.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(CreateRuleSettingsActivity.this);
        rulePrefs = getSharedPreferences("shared_pref_for_RuleSet", Context.MODE_PRIVATE);
        // Created once here and captured by the save listener.
        final SharedPreferences.Editor ruleEditor = rulePrefs.edit();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_rules_settings);

        // On a restore the fragment manager re-creates the fragment itself, so adding one here
        // would duplicate it.
        if (savedInstanceState == null) {
            addFragment(new RuleSettingsFragment());
        }

        Button btnSave = findViewById(R.id.btnCreateRule);
        btnSave.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                RuleSet ruleSet = new RuleSet();

                // The preference widgets write these keys into the default preferences. The
                // fallbacks apply only when a key has never been written.
                ruleSet.name = defaultPrefs.getString("pref_key_create_rule_name", "");
                ruleSet.wifi = defaultPrefs.getBoolean("pref_key_WIFI", true);
                ruleSet.mobileData = defaultPrefs.getBoolean("pref_key_mobile_data", true);
                ruleSet.urls = defaultPrefs.getStringSet("pref_key_rules_select_URL", BrowserConstants.defaultRuleUrls);
                ruleSet.days = defaultPrefs.getStringSet("pref_days_for_rules", BrowserConstants.defaultRuleDays);
                // Copying into a set drops duplicate ranges and their entry order.
                ruleSet.times = new HashSet<>(timeRanges);

                //save the rule if all details are validated properly.
                if (validateRule(ruleSet)) {
                    com.google.gson.Gson converter = new com.google.gson.Gson();
                    String json = converter.toJson(ruleSet);
                    // Keyed by the trimmed name, which matches the trimmed comparison in
                    // validateRule.
                    ruleEditor.putString(ruleSet.name.trim(), json);
                    ruleEditor.apply();
                    Toast.makeText(context,R.string.toast_Rule_Created_Successfully, Toast.LENGTH_SHORT).show();
                    // Reached only on success; on failure the screen stays open with the toast
                    // validateRule showed.
                    CreateRuleSettingsActivity.this.finish();
                }

            }
        });
    }

    /**
     * Checks in order: blank name, a name already stored, then an empty URL set. The first failure
     * toasts and returns false. Days and time ranges are not checked, so an empty day set or no
     * ranges still passes. Example: a name of "  Shift A " is rejected when a stored rule is named
     * "Shift A", because both sides are trimmed.
     */
    private boolean validateRule(RuleSet ruleSet) {

        if (!ruleSet.name.trim().isEmpty()) {
            //check for the existence of the same rule name in SharedPrefs.
            Map<String, ?> ruleSets = rulePrefs.getAll();
            // Each stored value is decoded back into a RuleSet to compare its name field.
            for (Map.Entry ruleEntry : ruleSets.entrySet()) {
                com.google.gson.Gson converter = new com.google.gson.Gson();
                String json = rulePrefs.getString((String) ruleEntry.getKey(), "");
                RuleSet existingRule = converter.fromJson(json, RuleSet.class);
                if (existingRule.name.trim().equals(ruleSet.name.trim())) {
                    Toast.makeText(context, R.string.toast_different_rule_name, Toast.LENGTH_LONG).show();
                    return false;
                }
            }

            if (ruleSet.urls.isEmpty()) {
                //Toast "Select URLs"
                Toast.makeText(context, R.string.toast_select_URLs, Toast.LENGTH_LONG).show();
                return false;
            }
        } else {
            Toast.makeText(context, R.string.toast_Please_enter_rule_name, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_rules_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // The title is set on each start rather than once in onCreate.
        setTitleText(getString(R.string.title_create_rule));
    }

    /**
     * This fragment shows the preferences used to create a rule.
     */
    public static class RuleSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {


        /**
         * Each listener rewrites the summary from the incoming value and returns true, so the
         * change is accepted and stored.
         */
        private void bindChangeListeners() {
            //change the summary field with the selected value.
            daysPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object n) {
                    // The new value arrives as the chosen set of day values; an empty set shows
                    // the "no day" summary instead of a joined list.
                    HashSet<String> val_new = (HashSet<String>) n;

                    if (val_new.isEmpty()) {
                        daysPref.setSummary(getString(R.string.summary_NO_Day_selected));
                    } else {
                        daysPref.setSummary(PreferenceXmlStore.join(val_new));
                    }
                    return true;
                }
            });

            ruleNamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    ruleNamePref.setSummary(o.toString());
                    return true;
                }
            });

            urlsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object n) {
                    HashSet<String> val_new = (HashSet<String>) n;

                    if (val_new.isEmpty()) {
                        urlsPref.setSummary(getString(R.string.summary_No_URL_configured));
                    } else {
                        // Shows a count, such as "3 " followed by the configured-URL text, rather
                        // than the URLs themselves.
                        urlsPref.setSummary(val_new.size() + " " + getString(R.string.summary_URL_configured));
                    }
                    return true;
                }
            });

        }

        /**
         * Accepts only a start strictly before the end on the same day. Equal times or a start
         * after the end show a toast and return false. Example: "22:00" to "02:00" is rejected,
         * since ranges do not wrap past midnight. A parse failure is logged and also returns
         * false.
         */
        private boolean isValidTimeRange(String start, String end) {
            boolean isAllowed = false;
            try {
                // "HH:mm" parses each time onto the same base day, so Date comparisons compare
                // times of day.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date startDate = sdf.parse(start);
                Date endDate = sdf.parse(end);
                if (startDate.after(endDate)) {
                    Toast.makeText(getActivity(), R.string.toast_start_end_comparision, Toast.LENGTH_SHORT).show();
                } else if (startDate.before(endDate)) {
                    isAllowed = true;
                } else if (startDate.equals(endDate)) {
                    Toast.makeText(getActivity(), R.string.toast_start_end_comparision, Toast.LENGTH_SHORT).show();
                } else {
                    isAllowed = true;
                }
            } catch (Exception e) {
                Log.d(TAG, "isStartDategreaterThanEndDate: " + e);
            }
            return isAllowed;
        }

        /**
         * The fragment tag associated with this fragment.
         */
        private static final String
                PREFERENCE_FRAGMENT_TAG = "CreateRuleSettingsFragmentPreferenceTag";

        /**
         * Puts every field back to its starting state each time the fragment is created: empty
         * name, both network boxes checked, no URLs, all seven days, and no time ranges. The save
         * button therefore starts from these values.
         */
        private void bindPreferences() {

            ruleNamePref = (EBEditTextPreference) findPreference("pref_key_create_rule_name");
            wifiPref = (CheckBoxPreference) findPreference("pref_key_WIFI");
            mobileDataPref = (CheckBoxPreference) findPreference("pref_key_mobile_data");
            urlsPref = (MultiSelectURLPreference) findPreference("pref_key_rules_select_URL");
            daysPref = (MultiSelectListPreference) findPreference("pref_days_for_rules");
            timingsPref = findPreference("pref_add_timings");

            ruleNamePref.setText("");
            ruleNamePref.setSummary("");
            ruleNamePref.setEnabled(true);
            wifiPref.setChecked(true);
            mobileDataPref.setChecked(true);
            HashSet<String> editedURLS = new HashSet<>();
            urlsPref.setValues(editedURLS);
            urlsPref.setSummary(getString(R.string.summary_No_URL_configured));
            HashSet<String> editedDaysSet = new HashSet<>(Arrays.asList(new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}));
            daysPref.setValues(editedDaysSet);
            daysPref.setSummary(PreferenceXmlStore.join(editedDaysSet));
            // The ranges live only in this static list, not in a preference, so clearing it here
            // empties the form's timings.
            timeRanges.clear();
            timingsPref.setSummary(getString(R.string.summary_No_Time_selected));

        }

        /**
         * Order matters: the XML must be loaded before findPreference in bindPreferences can find
         * the widgets. The listeners in bindChangeListeners need the references that
         * bindPreferences assigns.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG, "onCreate: ...");

            setHasOptionsMenu(true);
            addPreferencesFromResource(R.xml.create_rules_preferences);

            // Requires defaultPrefs to be assigned already, which the activity's onCreate does
            // before adding or restoring this fragment.
            defaultPrefsEditor = defaultPrefs.edit();

            //bind the preferences with the xml file.
            bindPreferences();

            //bind the on change listeners of all the preferences with the xml file.
            bindChangeListeners();

            bindTimingsClick();

        }

        /**
         * Shows the configured timings and lets the user add or delete them.
         */
        private void bindTimingsClick() {
            // One click opens a list of the current ranges. Tapping an entry asks to delete it,
            // and the positive button opens a second dialog to add a range.
            findPreference("pref_add_timings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //display the ALertdialog will for adding new items.
                    final CharSequence[] timingItems = timeRanges.toArray(new CharSequence[timeRanges.size()]);
                    ThemedAlertDialog.ThemedAlertDialogBuilder delete = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                    delete.setTitle(R.string.title_Timings);
                    delete.setItems(timingItems, new DialogInterface.OnClickListener() {
                        //on clicking a particular timing, dismiss the dialog and show a confirm dialog for deleting it.
                        public void onClick(DialogInterface dialog, final int index) {
                            dialog.dismiss();
                            ThemedAlertDialog.ThemedAlertDialogBuilder delete = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());
                            delete.setTitle(R.string.title_delete_Timings);
                            delete.setMessage(timingItems[index]);
                            delete.setNegativeButton(R.string.pref_delete_button_dialog, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    timeRanges.remove(index);
                                    // The summary is rebuilt from the remaining ranges after each
                                    // removal.
                                    timingsPref.setSummary(PreferenceXmlStore.join(new HashSet<>(timeRanges)));
                                }
                            });
                            // A null listener makes this button just close the dialog.
                            delete.setNeutralButton(R.string.dialog_negative_add_new_URLS_domain, null);
                            delete.create();
                            delete.show();
                        }
                    });

                    delete.setPositiveButton(R.string.pref_title_add_timings, new DialogInterface.OnClickListener() {
                        //dismiss the dialog and show a dialog for adding a new timing.
                        public void onClick(DialogInterface dialog, final int index) {
                            dialog.dismiss();
                            // Cleared so picks from an earlier add dialog do not carry over.
                            startTime = null;
                            endTime = null;
                            ThemedAlertDialog.ThemedAlertDialogBuilder alert = new ThemedAlertDialog.ThemedAlertDialogBuilder(getActivity());

                            alert.setTitle(R.string.pref_title_add_timings);

                            final Context context = getActivity();
                            LinearLayout layout = new LinearLayout(context);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            final EditText startTimestamp = new EditText(context);
                            startTimestamp.setHint(R.string.title_Start_Time);
                            // With TYPE_NULL the field opens no keyboard, so a time can be entered
                            // only through the picker.
                            startTimestamp.setInputType(InputType.TYPE_NULL);
                            startTimestamp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                            // Zero-pads to match the "HH:mm" parse format.
                                            // Example: hour 9, minute 5 gives "09:05". Locale.US
                                            // keeps the digits ASCII.
                                            startTime = String.format(Locale.US, "%02d:%02d", selectedHour, selectedMinute);
                                            startTimestamp.setText(startTime);
                                        }
                                    }, 12, 00, true);
                                    mTimePicker.setTitle(R.string.title_Start_Time);
                                    mTimePicker.show();
                                }
                            });

                            layout.addView(startTimestamp);

                            final EditText endTimestamp = new EditText(context);
                            endTimestamp.setHint(R.string.title_End_Time);
                            endTimestamp.setInputType(InputType.TYPE_NULL);
                            endTimestamp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TimePickerDialog mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                            endTime = String.format(Locale.US, "%02d:%02d", selectedHour, selectedMinute);
                                            endTimestamp.setText(endTime);
                                        }
                                    }, 12, 0, true);
                                    mTimePicker.setTitle(R.string.title_End_Time);
                                    mTimePicker.show();
                                }
                            });

                            layout.addView(endTimestamp);

                            alert.setView(layout);

                            //set the positive button
                            alert.setPositiveButton(R.string.dialog_positive_add_new_URLS_domain, null);

                            //set the negative button
                            alert.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);
                            final AlertDialog dialog1 = alert.create();

                            dialog1.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    // getButton returns the button only once the dialog is shown,
                                    // hence the OnShowListener.
                                    Button button = dialog1.getButton(AlertDialog.BUTTON_POSITIVE);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            boolean isTimeValid = false;


                                            // Each check must pass before the next: start set, end
                                            // set, start before end, then no overlap with any
                                            // stored range.
                                            if (startTime == null) {
                                                Toast.makeText(getActivity(), R.string.toast_start_time, Toast.LENGTH_SHORT).show();
                                            } else if (endTime == null) {
                                                Toast.makeText(getActivity(), R.string.toast_end_time, Toast.LENGTH_SHORT).show();
                                            } else { //valid start and end time
                                                isTimeValid = isValidTimeRange(startTime, endTime);
                                                if (isTimeValid) {

                                                    if (!timeRanges.isEmpty()) {
                                                        boolean isOverLaped = false;
                                                        for (String range : timeRanges) {
                                                            // Splits at the first '-', which separates the two
                                                            // "HH:mm" halves of a stored entry.
                                                            String existingStartTime = range.substring(0, range.indexOf("-"));
                                                            String existingEndTime = range.substring(range.indexOf("-") + 1);
                                                            if (overlapsExisting(existingStartTime, existingEndTime, startTime, endTime)) {
                                                                isOverLaped = true;
                                                                Toast.makeText(getActivity(), R.string.toast_time_overlapped, Toast.LENGTH_SHORT).show();
                                                                // Stops at the first overlapping range; its toast is
                                                                // the only one shown.
                                                                break;
                                                            }
                                                        }
                                                        if (!isOverLaped) {
                                                            // A char joined to a String gives text such as
                                                            // "09:00-12:30".
                                                            timeRanges.add(startTime + '-' + endTime);
                                                            timingsPref.setSummary(PreferenceXmlStore.join(new HashSet<>(timeRanges)));
                                                            dialog1.dismiss();
                                                        }
                                                    } else {
                                                        // With no stored ranges there is nothing to overlap,
                                                        // so a valid range is added directly.
                                                        timeRanges.add(startTime + '-' + endTime);
                                                        timingsPref.setSummary(PreferenceXmlStore.join(new HashSet<>(timeRanges)));
                                                        dialog1.dismiss();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            });

                            dialog1.show();
                        }
                    });

                    // This button closes the list dialog without changes.
                    delete.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);
                    delete.show();
                    return true;
                }
            });

        }

        /**
         * Ranges that only touch are allowed. For example, 10:00-12:00 with 12:00-14:00 returns
         * false. An identical range, or one that holds the existing range, such as 10:00-14:00,
         * returns true. A parse failure is logged and treated as no overlap.
         */
        boolean overlapsExisting(String existingStartTime, String existingEndTime, String selectedStartTime, String selectedEndTime) {
            boolean isOverlap = false;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date exStartTime = sdf.parse(existingStartTime);
                Date exEndTime = sdf.parse(existingEndTime);
                Date selStartTime = sdf.parse(selectedStartTime);
                Date selEndTime = sdf.parse(selectedEndTime);

                // The clauses match when the new start falls inside the existing range, the new
                // end falls inside it, the existing range strictly holds the new one, or the new
                // range holds the existing one. Example: a new 09:00-11:00 against an existing
                // 10:00-12:00 matches the second clause. A new 08:00-09:00 matches none and
                // returns false.
                if ((exStartTime.before(selStartTime) && exEndTime.after(selStartTime)) ||
                        (exStartTime.before(selEndTime) && exEndTime.after(selEndTime)) ||
                        (exStartTime.before(selStartTime) && exEndTime.after(selEndTime)) ||
                        (!exStartTime.before(selStartTime) && !exEndTime.after(selEndTime))
                        ) {
                    isOverlap = true;
                } else if (selStartTime.equals(exStartTime)) {
                    if (selEndTime.equals(exEndTime)) {
                        isOverlap = true;
                    }
                } else {
                    isOverlap = false;

                }
            } catch (Exception e) {
                Log.d(TAG, "isOverLaped: " + e);
            }
            return isOverlap;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = super.onCreateView(inflater, container, savedInstanceState);
            assert view != null;
            // Paints the preference list with the app's page background.
            view.setBackgroundColor(getResources().getColor(R.color.page_bg));
            return view;
        }

        @Override
        public void onPause()
        {
            super.onPause();
        }

        @Override
        public void onResume()
        {
            super.onResume();
        }

        /**
         * Only logs the new value for the rule keys. The defaults passed here are the same ones
         * the save button uses.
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

                default:
                    break;
            }
        }
    }
}
