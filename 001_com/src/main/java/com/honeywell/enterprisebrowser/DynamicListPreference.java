/*
 * A list preference whose choices are rebuilt from stored URL entries each time its dialog opens.
 * The built-in asset home page is always the first choice, and the current selection comes from
 * the enhancement homepage setting. The summary mirrors the chosen value.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicListPreference extends ListPreference {

    public DynamicListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListPreference(Context context) {
        super(context);
    }

    /**
     * Reassigned each time the dialog opens.
     */
    public static SharedPreferences urlPrefs;
    public static SharedPreferences defaultPrefs;

    @Override
    public void setValue(String v) {
        super.setValue(v);

        // Escape percentage signs for the summary.
        setSummary(v.replaceAll("%", "%%"));
    }

    @Override
    protected void showDialog(Bundle state) {


        urlPrefs = getContext().getSharedPreferences("shared_pref_for_whitelist_url",Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        Map<String,?> whiteListedURLs = urlPrefs.getAll();
        List<CharSequence> urls = new ArrayList<>();
        List<CharSequence> storedEntryValues = new ArrayList<>();
        // The asset page is added before the stored URLs, so it is always listed first.
        urls.add("file:///android_asset/enhancementHome.html");
        storedEntryValues.add("file:///android_asset/enhancementHome.html");

        // Each stored value becomes a visible entry.
        for (Map.Entry<String,?> entry : whiteListedURLs.entrySet()){
            urls.add(entry.getValue().toString());
            storedEntryValues.add(entry.getKey());
        }

        CharSequence[] entries_list = urls.toArray(new CharSequence[urls.size()]);
        CharSequence[] entries = storedEntryValues.toArray(new CharSequence[storedEntryValues.size()]);
        setEntries(entries_list);
        setEntryValues(entries_list);
        // Preselects the saved homepage, or the asset page when none is saved, before the dialog
        // is built.
        setValue(defaultPrefs.getString("pref_key_enhancement_homepage", "file:///android_asset/enhancementHome.html"));

        super.showDialog(state);
    }

}
