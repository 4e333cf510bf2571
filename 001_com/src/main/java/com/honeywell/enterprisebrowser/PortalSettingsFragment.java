/*
 * Shows the settings screen for one of four portals and keeps its summaries and dependent controls
 * in step with the stored values. onCreate gets the portal key and display name from saved state
 * or the launching intent. It then inflates the matching preference XML, which is a separate set
 * on Phoenix devices, fills the name and homepage summaries, and applies the wide-viewport rule.
 * Between onResume and onPause the fragment listens for shared-preference changes and reapplies
 * the same rules per key. It also puts back a default name when an empty one is entered.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Acts as its own change listener, registered in onResume and removed in onPause, so
 * onSharedPreferenceChanged runs only between those two calls.
 */
public class PortalSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the enabled-key of the portal being edited, for example pref_key_portal_two_enabled.
     * It selects the XML and every per-portal switch branch, and it is forwarded to the
     * accessibility screen. It must be non-null, because a Java switch on a null String throws.
     */
    private String portalKey;
    /**
     * Holds the title text for the activity. It may be null, in which case setTitleText is skipped
     * in onCreate.
     */
    private String portalName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        SharedPreferences defaultSharedPreferences;
        int preferenceResourceId = 0;

        // Used only for the wide-viewport reads below. The name and homepage summaries read
        // getPreferenceScreen().getSharedPreferences() instead.
        defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this.getActivity());

        // Saved state takes priority over the intent, so a recreated fragment keeps the portal it
        // was showing. These key strings must match exactly the ones written in
        // onSaveInstanceState, including their different capitalisation.
        if (savedInstanceState != null && savedInstanceState.get("Intent_KEY_PORTAL") != null) {
            portalKey = savedInstanceState.getString("Intent_KEY_PORTAL");
        } else {
            portalKey = getActivity().getIntent().getStringExtra("Intent_KEY_PORTAL");
        }

        if (savedInstanceState != null && savedInstanceState.get("INTENT_KEY_PORTAL_NAME") != null) {
            portalName = savedInstanceState.getString("INTENT_KEY_PORTAL_NAME");
        } else {
            portalName = getActivity().getIntent().getStringExtra("INTENT_KEY_PORTAL_NAME");
        }

        // Discover the preference resource definition to inflate
        if(HashUtil.isPhoenixDevice()) {
            // Each of the four enabled-keys maps to its own Phoenix XML. A key that matches no
            // case leaves preferenceResourceId at its initial 0.
            switch (portalKey) {
                case "pref_key_portal_one_enabled":
                    preferenceResourceId = R.xml.portals_preferences_1_phoenix;
                    break;
                case "pref_key_portal_two_enabled":
                    preferenceResourceId = R.xml.portals_preferences_2_phoenix;
                    break;
                case "pref_key_portal_three_enabled":
                    preferenceResourceId = R.xml.portals_preferences_3_phoenix;
                    break;
                case "pref_key_portal_four_enabled":
                    preferenceResourceId = R.xml.portals_preferences_4_phoenix;
                    break;
            }
        }
        else {
            // The same four-way mapping, using the non-Phoenix resources.
            switch (portalKey) {
                case "pref_key_portal_one_enabled":
                    preferenceResourceId = R.xml.portals_preferences_1;
                    break;
                case "pref_key_portal_two_enabled":
                    preferenceResourceId = R.xml.portals_preferences_2;
                    break;
                case "pref_key_portal_three_enabled":
                    preferenceResourceId = R.xml.portals_preferences_3;
                    break;
                case "pref_key_portal_four_enabled":
                    preferenceResourceId = R.xml.portals_preferences_4;
                    break;
            }
        }

        // A null name skips setTitleText. On later edits the title is updated from
        // onSharedPreferenceChanged instead.
        if (portalName != null) {
            ((BaseActivity) getActivity()).setTitleText(portalName);
        }

        // Inflation must come before every findPreference call below, because before it the screen
        // holds none of these keys.
        addPreferencesFromResource(preferenceResourceId);

        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Each case sets the name and homepage summaries from stored values, using the built-in
        // defaults when a key has no value. It then applies the wide-viewport rule for the same
        // portal. The casts are unchecked, so the XML must declare these keys with these
        // preference types.
        switch (portalKey) {
            case "pref_key_portal_one_enabled":
                findPreference("pref_key_portal_one_name").setSummary(sharedPreferences.getString("pref_key_portal_one_name", "Portal One"));

                // The fallback homepage differs on Phoenix devices. It applies only when the
                // homepage key has no stored value.
                if(HashUtil.isPhoenixDevice())
                    findPreference("pref_key_portal_one_homepage").setSummary(sharedPreferences.getString("pref_key_portal_one_homepage", "file:///android_asset/portalOneHomePhoenix.html"));
                else
                    findPreference("pref_key_portal_one_homepage").setSummary(sharedPreferences.getString("pref_key_portal_one_homepage", "file:///android_asset/portalOneHome.html"));

                // This local is declared in the first case, and a switch body is one scope, so the
                // later cases reuse it. The default of true must match the one used in
                // onSharedPreferenceChanged.
                boolean wideViewport = defaultSharedPreferences.getBoolean("pref_key_portal_one_use_wide_viewport", true);
                EBEditTextPreference  editTextPreference = (EBEditTextPreference) findPreference("pref_key_portal_one_min_viewport_width");
                SwitchPreference initialScalePreference = (SwitchPreference) findPreference("pref_key_portal_one_initial_scale");
                // Wide viewport on disables the min-width field and enables the initial-scale
                // switch. Wide viewport off enables min-width and turns initial scale off and
                // disabled. SwitchPreference.setChecked persists the value, so this also writes
                // false to storage. The change listener is not registered yet, so that write does
                // not call back into this fragment.
                editTextPreference.setEnabled(!wideViewport);
                if(!wideViewport) {
                    initialScalePreference.setChecked(false);
                    initialScalePreference.setEnabled(false);
                } else
                    initialScalePreference.setEnabled(true);
                break;
            case "pref_key_portal_two_enabled":
                findPreference("pref_key_portal_two_name").setSummary(sharedPreferences.getString("pref_key_portal_two_name", "Portal Two"));

                if(HashUtil.isPhoenixDevice())
                    findPreference("pref_key_portal_two_homepage").setSummary(sharedPreferences.getString("pref_key_portal_two_homepage", "file:///android_asset/portalTwoHomePhoenix.html"));
                else
                    findPreference("pref_key_portal_two_homepage").setSummary(sharedPreferences.getString("pref_key_portal_two_homepage", "file:///android_asset/portalTwoHome.html"));

                // Reuses the locals declared in the first case, with portal-two keys.
                wideViewport = defaultSharedPreferences.getBoolean("pref_key_portal_two_use_wide_viewport", true);
                editTextPreference = (EBEditTextPreference) findPreference("pref_key_portal_two_min_viewport_width");
                initialScalePreference = (SwitchPreference) findPreference("pref_key_portal_two_initial_scale");
                editTextPreference.setEnabled(!wideViewport);
                if(!wideViewport) {
                    initialScalePreference.setChecked(false);
                    initialScalePreference.setEnabled(false);
                } else
                    initialScalePreference.setEnabled(true);
                break;
            case "pref_key_portal_three_enabled":
                findPreference("pref_key_portal_three_name").setSummary(sharedPreferences.getString("pref_key_portal_three_name", "Portal Three"));

                if(HashUtil.isPhoenixDevice())
                    findPreference("pref_key_portal_three_homepage").setSummary(sharedPreferences.getString("pref_key_portal_three_homepage", "file:///android_asset/portalThreeHomePhoenix.html"));
                else
                    findPreference("pref_key_portal_three_homepage").setSummary(sharedPreferences.getString("pref_key_portal_three_homepage", "file:///android_asset/portalThreeHome.html"));

                // The same steps with portal-three keys and defaults.
                wideViewport = defaultSharedPreferences.getBoolean("pref_key_portal_three_use_wide_viewport", true);
                editTextPreference = (EBEditTextPreference)findPreference("pref_key_portal_three_min_viewport_width");
                initialScalePreference = (SwitchPreference)findPreference("pref_key_portal_three_initial_scale");
                editTextPreference.setEnabled(!wideViewport);
                if(!wideViewport) {
                    initialScalePreference.setChecked(false);
                    initialScalePreference.setEnabled(false);
                } else
                    initialScalePreference.setEnabled(true);
                break;
            case "pref_key_portal_four_enabled":
                findPreference("pref_key_portal_four_name").setSummary(sharedPreferences.getString("pref_key_portal_four_name", "Portal Four"));

                if(HashUtil.isPhoenixDevice())
                    findPreference("pref_key_portal_four_homepage").setSummary(sharedPreferences.getString("pref_key_portal_four_homepage", "file:///android_asset/portalFourHomePhoenix.html"));
                else
                    findPreference("pref_key_portal_four_homepage").setSummary(sharedPreferences.getString("pref_key_portal_four_homepage", "file:///android_asset/portalFourHome.html"));

                // The same steps with portal-four keys and defaults.
                wideViewport = defaultSharedPreferences.getBoolean("pref_key_portal_four_use_wide_viewport", true);
                editTextPreference = (EBEditTextPreference) findPreference("pref_key_portal_four_min_viewport_width");
                initialScalePreference = (SwitchPreference) findPreference("pref_key_portal_four_initial_scale");
                editTextPreference.setEnabled(!wideViewport);
                if(!wideViewport) {
                    initialScalePreference.setChecked(false);
                    initialScalePreference.setEnabled(false);
                } else
                    initialScalePreference.setEnabled(true);
                break;
        }

        // Every portal XML must contain pref_key_accessibility, or this call fails. The click
        // opens AccessibilityActivity for the same portal key, and returning true marks the click
        // as handled.
        Preference accessibilityPreference = findPreference("pref_key_accessibility");
        accessibilityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AccessibilityActivity.class);
                intent.putExtra("Intent_KEY_PORTAL", portalKey);
                startActivity(intent);
                return true;
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);

        // The assert is checked only when Java assertions are enabled at runtime.
        assert view != null;

        // Paints the list background with page_bg, on top of what the superclass built.
        view.setBackgroundColor(getResources().getColor(R.color.page_bg));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so preference edits made while paused reach no
        // callback in this fragment.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        Log.i("PortalsSettingsFrag", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration happens here rather than in onCreate, so the setChecked calls made during
        // onCreate are not delivered to onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        Log.i("PortalsSettingsFrag", "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Both values are written even when null. onCreate then falls back to the intent, because
        // it checks for non-null before reading from the bundle.
        bundle.putString("Intent_KEY_PORTAL", portalKey);
        bundle.putString("INTENT_KEY_PORTAL_NAME", portalName);
    }

    /**
     * Receives every changed key while resumed, including keys of other portals and keys with no
     * case here, such as the initial-scale keys, which fall through unhandled. Name keys are
     * checked for emptiness, homepage keys refresh their summary, and wide-viewport keys reapply
     * the enable rule. The remaining listed keys are only logged.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: ...");

        // The application context is used for the Toast because it outlives this fragment's
        // activity.
        Context context = getActivity().getApplicationContext();
        SharedPreferences prefs = sharedPreferences;
        // The editor is used only to write a default name back when an empty one is entered.
        SharedPreferences.Editor editor = prefs.edit();

        switch (s) {
            case "pref_key_portal_one_name":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_ONE_NAME = " + sharedPreferences.getString(s, "Portal One"));
                String portalOneName = prefs.getString(s, "Portal One");
                // TextUtils.isEmpty is true for both null and "". Example: the user enters "",
                // which shows a toast, then commit stores "Portal One". commit notifies listeners,
                // so this method runs again for the same key. That second pass reads "Portal One",
                // is non-empty, and only sets the summary and title.
                if (TextUtils.isEmpty(portalOneName)) {
                    Toast.makeText(context, R.string.invalid_entry, Toast.LENGTH_LONG).show();
                    portalOneName = "Portal One";
                    editor.putString(s, portalOneName);
                    editor.commit();
                }
                // The summary shows the final value, which is either the entered name or the
                // restored default.
                findPreference("pref_key_portal_one_name").setSummary(portalOneName);
                ((BaseActivity) getActivity()).setTitleText(portalOneName);
                break;
            case "pref_key_portal_one_homepage":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_ONE_HOMEPAGE = " + sharedPreferences.getString(s, "file:///android_asset/portalOneHome.html"));
                // The summary shows the stored string unchanged. The fallback applies only when
                // the key has no value.
                String portalOneHomepage = prefs.getString(s, "file:///android_asset/portalOneHome.html");
                findPreference("pref_key_portal_one_homepage").setSummary(portalOneHomepage);
                break;
            case "pref_key_portal_one_enable_zoom_controls":
                // Zoom settings are only logged. Nothing else on this screen depends on them.
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_ONE_ENABLE_ZOOM_CONTROLS = " + sharedPreferences.getBoolean(s, true));
                break;
            case "pref_key_portal_one_accessibility_enable_zoom":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_ONE_ACCESSIBILITY_ENABLE_ZOOM = " + sharedPreferences.getBoolean(s, true));
                break;
            case "pref_key_portal_one_use_wide_viewport":
                // Applies the same rule as onCreate when the user flips the switch. For example,
                // turning it off enables the min-width field and unchecks and disables initial
                // scale. That uncheck writes the initial-scale key, which calls back into this
                // method and matches no case.
                boolean wideViewport = prefs.getBoolean(s, true);
                EBEditTextPreference  editTextPreference = (EBEditTextPreference) findPreference("pref_key_portal_one_min_viewport_width");
                SwitchPreference initialScalePreference = (SwitchPreference) findPreference("pref_key_portal_one_initial_scale");
                editTextPreference.setEnabled(!wideViewport);
                if(!wideViewport) {
                    initialScalePreference.setChecked(false);
                    initialScalePreference.setEnabled(false);
                } else
                    initialScalePreference.setEnabled(true);
                break;
            case "pref_key_portal_one_auto_reload":
                // The "0" fallback equals the autoReload default declared in PortalConfig. The
                // value is only logged.
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_ONE_AUTO_RELOAD = " + sharedPreferences.getString(s, "0"));
                break;
            case "pref_key_portal_two_name":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_TWO_NAME = " + sharedPreferences.getString(s, "Portal Two"));
                // Same empty-name handling as portal one, with "Portal Two" as the restored
                // default.
                String portalTwoName = prefs.getString(s, "Portal Two");
                if (TextUtils.isEmpty(portalTwoName)) {
                    Toast.makeText(context, R.string.invalid_entry, Toast.LENGTH_LONG).show();
                    portalTwoName = "Portal Two";
                    editor.putString(s, portalTwoName);
                    editor.commit();
                }
                findPreference("pref_key_portal_two_name").setSummary(portalTwoName);
                ((BaseActivity) getActivity()).setTitleText(portalTwoName);
                break;
            case "pref_key_portal_two_homepage":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_TWO_HOMEPAGE = " + sharedPreferences.getString(s, "file:///android_asset/portalTwoHome.html"));
                // Same summary refresh as the portal-one homepage, using the portal-two key.
                String portalTwoHomepage = prefs.getString(s, "file:///android_asset/portalTwoHome.html");
                findPreference("pref_key_portal_two_homepage").setSummary(portalTwoHomepage);
                break;
            case "pref_key_portal_two_enable_zoom_controls":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_TWO_ENABLE_ZOOM_CONTROLS = " + sharedPreferences.getBoolean(s, true));
                break;
            case "pref_key_portal_two_accessibility_enable_zoom":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_TWO_ACCESSIBILITY_ENABLE_ZOOM = " + sharedPreferences.getBoolean(s, true));
                break;
            case "pref_key_portal_two_use_wide_viewport":
                // Needs its own local names, because the portal-one case already declared
                // wideViewport and editTextPreference in this single switch scope.
                boolean portalTwoWideViewState = prefs.getBoolean(s, true);
                EBEditTextPreference  editTextPreference2 = (EBEditTextPreference) findPreference("pref_key_portal_two_min_viewport_width");
                SwitchPreference initialScalePreference2 = (SwitchPreference) findPreference("pref_key_portal_two_initial_scale");
                editTextPreference2.setEnabled(!portalTwoWideViewState);
                if(!portalTwoWideViewState) {
                    initialScalePreference2.setChecked(false);
                    initialScalePreference2.setEnabled(false);
                } else
                    initialScalePreference2.setEnabled(true);
                break;
            case "pref_key_portal_two_auto_reload":
                // Only logged, like the other auto-reload keys.
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_TWO_AUTO_RELOAD = " + sharedPreferences.getString(s, "0"));
                break;
            case "pref_key_portal_three_name":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_THREE_NAME = " + sharedPreferences.getString(s, "Portal Three"));
                // Same empty-name handling, with "Portal Three" restored and committed when the
                // entry is empty.
                String portalThreeName = prefs.getString(s, "Portal Three");
                if (TextUtils.isEmpty(portalThreeName)) {
                    Toast.makeText(context, R.string.invalid_entry, Toast.LENGTH_LONG).show();
                    portalThreeName = "Portal Three";
                    editor.putString(s, portalThreeName);
                    editor.commit();
                }
                findPreference("pref_key_portal_three_name").setSummary(portalThreeName);
                ((BaseActivity) getActivity()).setTitleText(portalThreeName);
                break;
            case "pref_key_portal_three_homepage":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_THREE_HOMEPAGE = " + sharedPreferences.getString(s, "file:///android_asset/portalThreeHome.html"));
                // Refreshes the portal-three homepage summary from the stored value.
                String portalThreeHomepage = prefs.getString(s, "file:///android_asset/portalThreeHome.html");
                findPreference("pref_key_portal_three_homepage").setSummary(portalThreeHomepage);
                break;
            case "pref_key_portal_three_enable_zoom_controls":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_THREE_ENABLE_ZOOM_CONTROLS = " + sharedPreferences.getBoolean(s, true));
                break;
            case "pref_key_portal_three_accessibility_enable_zoom":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_THREE_ACCESSIBILITY_ENABLE_ZOOM = " + sharedPreferences.getBoolean(s, true));
                break;
            case "pref_key_portal_three_use_wide_viewport":
                // Portal-three wide-viewport rule, with locals suffixed 3 for the same scoping
                // reason as portal two.
                boolean portalThreeWideViewState = prefs.getBoolean(s, true);
                EBEditTextPreference  editTextPreference3 = (EBEditTextPreference) findPreference("pref_key_portal_three_min_viewport_width");
                SwitchPreference initialScalePreference3 = (SwitchPreference) findPreference("pref_key_portal_three_initial_scale");
                editTextPreference3.setEnabled(!portalThreeWideViewState);
                if(!portalThreeWideViewState) {
                    initialScalePreference3.setChecked(false);
                    initialScalePreference3.setEnabled(false);
                } else
                    initialScalePreference3.setEnabled(true);
                break;
            case "pref_key_portal_three_auto_reload":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_THREE_AUTO_RELOAD = " + sharedPreferences.getString(s, "0"));
                break;
            case "pref_key_portal_four_name":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_FOUR_NAME = " + sharedPreferences.getString(s, "Portal Four"));
                // Same empty-name handling, with "Portal Four" restored and committed when the
                // entry is empty.
                String portalFourName = prefs.getString(s, "Portal Four");
                if (TextUtils.isEmpty(portalFourName)) {
                    Toast.makeText(context, R.string.invalid_entry, Toast.LENGTH_LONG).show();
                    portalFourName = "Portal Four";
                    editor.putString(s, portalFourName);
                    editor.commit();
                }
                findPreference("pref_key_portal_four_name").setSummary(portalFourName);
                ((BaseActivity) getActivity()).setTitleText(portalFourName);
                break;
            case "pref_key_portal_four_homepage":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_FOUR_HOMEPAGE = " + sharedPreferences.getString(s, "file:///android_asset/portalFourHome.html"));
                // Refreshes the portal-four homepage summary from the stored value.
                String portalFourHomepage = prefs.getString(s, "file:///android_asset/portalFourHome.html");
                findPreference("pref_key_portal_four_homepage").setSummary(portalFourHomepage);
                break;
            case "pref_key_portal_four_enable_zoom_controls":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_FOUR_ENABLE_ZOOM_CONTROLS = " + sharedPreferences.getBoolean(s, true));
                break;
            case "pref_key_portal_four_accessibility_enable_zoom":
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_FOUR_ACCESSIBILITY_ENABLE_ZOOM = " + sharedPreferences.getBoolean(s, true));
                break;
            case "pref_key_portal_four_use_wide_viewport":
                // Portal-four wide-viewport rule, with locals suffixed 4 to avoid clashing with
                // earlier declarations in this switch.
                boolean portalFourWideViewState = prefs.getBoolean(s, true);
                EBEditTextPreference  editTextPreference4 = (EBEditTextPreference) findPreference("pref_key_portal_four_min_viewport_width");
                SwitchPreference initialScalePreference4 = (SwitchPreference) findPreference("pref_key_portal_four_initial_scale");
                editTextPreference4.setEnabled(!portalFourWideViewState);
                if(!portalFourWideViewState) {
                    initialScalePreference4.setChecked(false);
                    initialScalePreference4.setEnabled(false);
                } else
                    initialScalePreference4.setEnabled(true);
                break;
            case "pref_key_portal_four_auto_reload":
                // The last listed key is only logged, and any unlisted key leaves the switch
                // without action.
                Log.i("PortalsSettingsFrag", "onSharedPreferenceChanged: PREF_KEY_PORTAL_FOUR_AUTO_RELOAD = " + sharedPreferences.getString(s, "0"));
                break;
        }
    }
}
