/*
 * Builds the choices of a multi-select preference from the stored whitelist URLs. It leaves out
 * every URL already listed by some rule set, so a URL can be picked for only one rule set. When
 * the host is EditRuleSettingsActivity, the rule set named by its "rule_Set_To_Edit" extra is
 * skipped in that check, so its own URLs stay selectable. Under CreateRuleSettingsActivity all
 * rule sets are checked, and under any other context nothing is filtered. Only the two-argument
 * constructor fills the list.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is used as a custom preference to manage the Url Whitelist
 */
public class MultiSelectURLPreference extends MultiSelectListPreference {
    /**
     * Static, so every instance shares the handles last assigned by the two-argument constructor;
     * they are null before that constructor first runs.
     */
    public static SharedPreferences whitelistPreferences;
    public static SharedPreferences ruleSetPreferences;

    public MultiSelectURLPreference(Context context) {
        super(context);
    }

    public MultiSelectURLPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        whitelistPreferences = this.getContext().getSharedPreferences("shared_pref_for_whitelist_url", Context.MODE_PRIVATE);
        ruleSetPreferences = this.getContext().getSharedPreferences("shared_pref_for_RuleSet",Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Map<String, ?> map = whitelistPreferences.getAll();
        Map<String,?> ruleSetMap = ruleSetPreferences.getAll();
        List<String> entries = new ArrayList<String>();
        List<String> entryValues = new ArrayList<String>();
        // Each whitelist value is checked against every rule set, and each rule set's JSON is
        // parsed again for every URL. For example, with whitelist {a, b, c} and rule set R1
        // holding [b], editing R2 shows a and c, while editing R1 shows all three.
        for (Map.Entry<String, ?> pair : map.entrySet()) {
            boolean add = true;
            for(Map.Entry<String, ?> ruleSetPairs : ruleSetMap.entrySet()) {
                String ruleSetName = ruleSetPairs.getKey();
                String jsonRuleSet = ruleSetPreferences.getString(ruleSetName, "");
                RuleSet rs = gson.fromJson(jsonRuleSet, RuleSet.class);
                // The host is recognized by its simple class name alone, and the cast below relies
                // on that match.
                if(context.getClass().getSimpleName().equals("EditRuleSettingsActivity")) {
                    String ruleSetToEdit = ((EditRuleSettingsActivity) context).getIntent()
                            .getStringExtra("rule_Set_To_Edit");
                    if(rs.name.equals(ruleSetToEdit)) {
                        // current ruleset, do nothing
                    } else {
                        for (String url : rs.urls) {
                            // The stored value is compared as an Object, so only a value saved as
                            // a String equal to the rule-set URL counts as taken.
                            if (url.equals(pair.getValue())) {
                                add = false;
                                break;
                            }
                        }
                    }
                } else if(context.getClass().getSimpleName().equals("CreateRuleSettingsActivity")) {
                    for (String url : rs.urls) {
                        if (url.equals(pair.getValue())) {
                            add = false;
                            break;
                        }
                    }
                }
            }
            if(add) {
                // Display text and stored value are both the URL itself, so the saved selection is
                // the set of URL strings.
                entries.add(pair.getValue().toString());
                entryValues.add(pair.getValue().toString());
            }
        }
        CharSequence[] chEntries = entries.toArray(new CharSequence[entries.size()]);
        CharSequence[] chEntryValues = entryValues.toArray(new CharSequence[entryValues.size()]);
        setEntries(chEntries);
        setEntryValues(chEntryValues);
    }
}
