/*
 * Exports the browser's preferences and its stored rule sets to an XML configuration document and
 * imports them back. saveToFile reads every known setting from prefs with a default, and
 * buildSections groups the values into nested ordered maps. writeMap then serializes each nested
 * map as a Section element and each value as a Key element, all under a ConfigDoc root named by
 * documentName. loadFromFile hands a pull parser to parseConfig, which accepts only a ConfigDoc
 * with that same name. It writes each Key back into prefs with a type inferred from its text and
 * rebuilds RuleSet JSON in rulePrefs under the name of the enclosing Section. The two
 * SharedPreferences objects are the only state the export reads and the import writes.
 */
package com.honeywell.enterprisebrowser;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the two preference stores and the document name for its whole life, so one instance can
 * export and import the same pair of stores many times. Exporting and importing are independent:
 * neither needs the other to have run first.
 */
class PreferenceXmlStore {

    /**
     * Main settings store. collectPreferences reads it with typed getters, and parseConfig writes
     * every Key back into it as a boolean, int or string.
     */
    private final SharedPreferences prefs;
    /**
     * Rule store: each entry's value is a RuleSet serialized as JSON. buildSections reads it to
     * build the "Rules" section, and parseConfig rewrites the entry whose key equals the current
     * Section name.
     */
    private final SharedPreferences rulePrefs;
    /**
     * Written as the ConfigDoc name attribute on export and compared on import, so a file whose
     * ConfigDoc has another name imports nothing.
     */
    private final String documentName;

    private static final String tag = PreferenceXmlStore.class.getSimpleName();

    /**
     * Shared converter between RuleSet objects and the JSON strings kept in rulePrefs. It is used
     * both when exporting rules and when updating them during import.
     */
    Gson gson = new Gson();
    public PreferenceXmlStore(SharedPreferences prefs, SharedPreferences rulePrefs, String documentName) {
        this.prefs = prefs;
        this.documentName = documentName;
        this.rulePrefs = rulePrefs;
    }

    // joins the values with commas; "" for a null or empty set
    public static String join(Set<String> strings) {
        // Returning early avoids the final substring call, which would get an end index of -1 on
        // an empty builder and throw.
        if (strings == null || strings.isEmpty()) {
            return "";
        }
        // The join follows the set's own iteration order, so a HashSet such as {"Mon","Tue"} may
        // come out as "Tue,Mon". Import splits the text back into a set, so the order does not
        // matter.
        String[] values = strings.toArray(new String[strings.size()]);
        StringBuilder strb = new StringBuilder();

        for (String s : values) {
            strb.append(s).append(",");
        }

        // Drops the trailing comma left by the loop. For example, {"a","b"} builds "a,b," (length
        // 4), and substring(0, 3) gives "a,b".
        return strb.substring(0, strb.length() - 1);
    }

    /**
     * Builds a flat key-to-value map with one entry for every exported setting and then hands it
     * to buildSections for grouping. Each getter has a default, so a setting the user never
     * changed is still exported. The getter type must match the stored type: getBoolean on a key
     * stored as a string fails with a ClassCastException. That is why parseConfig stores
     * "true"/"false" as booleans and text_size values as ints.
     */
    private Map<String, Object> collectPreferences() {
        Map<String, Object> map = new HashMap<>();
        // When no exit password has been stored, the BrowserConstants.passwordHash default is
        // used, so the exported key always has a value.
        String mPassword = prefs.getString("pref_key_options_exit_password", BrowserConstants.passwordHash);
        // hash the password unless it already has the length of a hex digest
        if (mPassword.length() != 32 && mPassword.length() != 64) {
            // Any other length is treated as plain text. A 6-character value, for example, is run
            // through HashUtil.hashString with "SHA-256" before export, while a 64-character value
            // is exported unchanged. Only the exported copy is hashed; prefs itself is not written
            // here.
            mPassword = HashUtil.hashString(mPassword,"SHA-256");
        }


        //User Variables
        //------------------------Storage---------------------------------------------//
        map.put("pref_key_storage_app_cache_path", prefs.getString("pref_key_storage_app_cache_path", "0"));
        map.put("pref_key_storage_geolocation_path", prefs.getString("pref_key_storage_geolocation_path", "0"));

        //-----------------------Security---------------------------------------------//
        map.put("pref_key_security_do_not_track", prefs.getBoolean("pref_key_security_do_not_track", false));
        map.put("pref_key_security_javascript", prefs.getBoolean("pref_key_security_javascript", true));
        map.put("pref_key_security_handle_ssl_errors", prefs.getString("pref_key_security_handle_ssl_errors", "2"));
        map.put("pref_key_cookies_history_accept", prefs.getBoolean("pref_key_cookies_history_accept", true));
        map.put("pref_key_cookies_history_accept_file_scheme", prefs.getBoolean("pref_key_cookies_history_accept_file_scheme", true));

        //----------------------- Options---------------------//
        map.put("pref_key_options_exit_password", mPassword);
        map.put("pref_key_options_exit_pw_enable", prefs.getBoolean("pref_key_options_exit_pw_enable", false));
        map.put("pref_key_options_block_popups", prefs.getBoolean("pref_key_options_block_popups", true));
        map.put("pref_key_options_portal_home_page_button", prefs.getBoolean("pref_key_options_portal_home_page_button", false));
        map.put("pref_key_options_pull_down_refresh", prefs.getBoolean("pref_key_options_pull_down_refresh", false));
        map.put("pref_key_options_media", prefs.getBoolean("pref_key_options_media", true));

        //Location Access
        map.put("pref_key_location_enable_geolocation", prefs.getBoolean("pref_key_location_enable_geolocation", true));
        map.put("pref_key_location_access", prefs.getString("pref_key_location_access", "2"));


        //------------------------ Advance--------------------------------------------//
        map.put("pref_key_options_text_encoding", prefs.getString("pref_key_options_text_encoding", "UTF-8"));
        map.put("pref_key_options_load_network_images", prefs.getBoolean("pref_key_options_load_network_images", true));
        map.put("pref_key_portal_enhancement_auto_reload", prefs.getString("pref_key_portal_enhancement_auto_reload", "0"));

        //system wide enhancement
        map.put("pref_key_enhancement_enable_enhancement", prefs.getBoolean("pref_key_enhancement_enable_enhancement", BrowserConstants.defaultEnhancementEnabled));
        map.put("pref_key_storage_search_engine", prefs.getString("pref_key_storage_search_engine", "0"));
        // Homepage defaults point at bundled asset pages, so a fresh install exports a usable URL
        // for the enhancement home and for each portal.
        map.put("pref_key_enhancement_homepage", prefs.getString("pref_key_enhancement_homepage", "file:///android_asset/enhancementHome.html"));
        map.put("pref_key_whitelist_URL_Domain", prefs.getString("pref_key_whitelist_URL_Domain", "0"));
        map.put("pref_key_switch_portals", prefs.getBoolean("pref_key_switch_portals", BrowserConstants.defaultSwitchPortals));
        map.put("pref_key_enhancement_accessibility_enable_zoom", prefs.getBoolean("pref_key_enhancement_accessibility_enable_zoom", true));
        map.put("pref_key_enhancement_enable_zoom_controls", prefs.getBoolean("pref_key_enhancement_enable_zoom_controls", true));
        map.put("pref_key_enhancement_initial_scale", prefs.getBoolean("pref_key_enhancement_initial_scale", false));
        map.put("pref_key_enhancement_use_wide_viewport", prefs.getBoolean("pref_key_enhancement_use_wide_viewport", true));
        map.put("pref_key_enhancement_min_viewport_width", prefs.getString("pref_key_enhancement_min_viewport_width", "220"));
        // The text size settings are read as ints. parseConfig restores any key containing
        // "text_size" with Integer.parseInt, so these keys round-trip with the same type.
        map.put("pref_key_enhancement_text_size_text_scaling", prefs.getInt("pref_key_enhancement_text_size_text_scaling", 100));
        map.put("pref_key_enhancement_text_size_text_minimum", prefs.getInt("pref_key_enhancement_text_size_text_minimum", 1));
        map.put("pref_key_enhancement_text_size_text_default", prefs.getInt("pref_key_enhancement_text_size_text_default", 16));

        
        //---------------------------- Appearance-------------------------------------- //
        map.put("pref_key_appearance_bar_mode", prefs.getString("pref_key_appearance_bar_mode", "0"));
        map.put("pref_key_appearance_desktop_view", prefs.getBoolean("pref_key_appearance_desktop_view", false));
        map.put("pref_key_full_screen_mode", prefs.getBoolean("pref_key_full_screen_mode", false));
        map.put("pref_key_systembar_remove_mode", prefs.getString("pref_key_systembar_remove_mode", "1"));
        map.put("pref_key_appearance_auto_fit_pages", prefs.getBoolean("pref_key_appearance_auto_fit_pages", true));

        //------------------------function keyboard-----------------------------------//
        map.put("pref_key_function_keyboard", prefs.getBoolean("pref_key_function_keyboard",false));
        map.put("pref_key_function_keyboard_auto_hide" , prefs.getBoolean("pref_key_function_keyboard_auto_hide",false));
        

        //---------------------------Advance  portals----------------------------------------//
        map.put("pref_key_portal_one_name", prefs.getString("pref_key_portal_one_name", "Portal One"));
        map.put("pref_key_portal_one_homepage", prefs.getString("pref_key_portal_one_homepage", "file:///android_asset/portalOneHome.html"));
        map.put("pref_key_portal_one_accessibility_enable_zoom", prefs.getBoolean("pref_key_portal_one_accessibility_enable_zoom", true));
        map.put("pref_key_portal_one_enable_zoom_controls", prefs.getBoolean("pref_key_portal_one_enable_zoom_controls", true));
        map.put("pref_key_portal_one_initial_scale", prefs.getBoolean("pref_key_portal_one_initial_scale", false));
        map.put("pref_key_portal_one_use_wide_viewport", prefs.getBoolean("pref_key_portal_one_use_wide_viewport", true));
        map.put("pref_key_portal_one_min_viewport_width", prefs.getString("pref_key_portal_one_min_viewport_width", "220"));
        map.put("pref_key_portal_one_auto_reload", prefs.getString("pref_key_portal_one_auto_reload", "0"));

        map.put("pref_key_portal_one_text_size_text_scaling", prefs.getInt("pref_key_portal_one_text_size_text_scaling", 100));
        map.put("pref_key_portal_one_text_size_text_minimum", prefs.getInt("pref_key_portal_one_text_size_text_minimum", 1));
        map.put("pref_key_portal_one_text_size_text_default", prefs.getInt("pref_key_portal_one_text_size_text_default", 16));



        //portalTwo
        map.put("pref_key_portal_two_enabled", prefs.getBoolean("pref_key_portal_two_enabled", true));
        map.put("pref_key_portal_two_name", prefs.getString("pref_key_portal_two_name", "Portal Two"));
        map.put("pref_key_portal_two_homepage", prefs.getString("pref_key_portal_two_homepage", "file:///android_asset/portalTwoHome.html"));
        map.put("pref_key_portal_two_accessibility_enable_zoom", prefs.getBoolean("pref_key_portal_two_accessibility_enable_zoom", true));
        map.put("pref_key_portal_two_enable_zoom_controls", prefs.getBoolean("pref_key_portal_two_enable_zoom_controls", true));
        map.put("pref_key_portal_two_initial_scale", prefs.getBoolean("pref_key_portal_two_initial_scale", false));
        map.put("pref_key_portal_two_use_wide_viewport", prefs.getBoolean("pref_key_portal_two_use_wide_viewport", true));
        map.put("pref_key_portal_two_min_viewport_width", prefs.getString("pref_key_portal_two_min_viewport_width", "220"));
        map.put("pref_key_portal_two_auto_reload", prefs.getString("pref_key_portal_two_auto_reload", "0"));

        map.put("pref_key_portal_two_text_size_text_scaling", prefs.getInt("pref_key_portal_two_text_size_text_scaling", 100));
        map.put("pref_key_portal_two_text_size_text_minimum", prefs.getInt("pref_key_portal_two_text_size_text_minimum", 1));
        map.put("pref_key_portal_two_text_size_text_default", prefs.getInt("pref_key_portal_two_text_size_text_default", 16));


        //portal3
        map.put("pref_key_portal_three_enabled", prefs.getBoolean("pref_key_portal_three_enabled", true));
        map.put("pref_key_portal_three_name", prefs.getString("pref_key_portal_three_name", "Portal Three"));
        map.put("pref_key_portal_three_homepage", prefs.getString("pref_key_portal_three_homepage", "file:///android_asset/portalThreeHome.html"));
        map.put("pref_key_portal_three_accessibility_enable_zoom", prefs.getBoolean("pref_key_portal_three_accessibility_enable_zoom", true));
        map.put("pref_key_portal_three_enable_zoom_controls", prefs.getBoolean("pref_key_portal_three_enable_zoom_controls", true));
        map.put("pref_key_portal_three_initial_scale", prefs.getBoolean("pref_key_portal_three_initial_scale", false));
        map.put("pref_key_portal_three_use_wide_viewport", prefs.getBoolean("pref_key_portal_three_use_wide_viewport", true));
        map.put("pref_key_portal_three_min_viewport_width", prefs.getString("pref_key_portal_three_min_viewport_width", "220"));
        map.put("pref_key_portal_three_text_size_text_scaling", prefs.getInt("pref_key_portal_three_text_size_text_scaling", 100));
        map.put("pref_key_portal_three_text_size_text_minimum", prefs.getInt("pref_key_portal_three_text_size_text_minimum", 1));
        map.put("pref_key_portal_three_text_size_text_default", prefs.getInt("pref_key_portal_three_text_size_text_default", 16));
        map.put("pref_key_portal_three_auto_reload", prefs.getString("pref_key_portal_three_auto_reload", "0"));

        //portal4
        map.put("pref_key_portal_four_enabled", prefs.getBoolean("pref_key_portal_four_enabled", true));
        map.put("pref_key_portal_four_name", prefs.getString("pref_key_portal_four_name", "Portal Four"));
        map.put("pref_key_portal_four_homepage", prefs.getString("pref_key_portal_four_homepage", "file:///android_asset/portalFourHome.html"));
        map.put("pref_key_portal_four_accessibility_enable_zoom", prefs.getBoolean("pref_key_portal_four_accessibility_enable_zoom", true));
        map.put("pref_key_portal_four_enable_zoom_controls", prefs.getBoolean("pref_key_portal_four_enable_zoom_controls", true));
        map.put("pref_key_portal_four_initial_scale", prefs.getBoolean("pref_key_portal_four_initial_scale", false));
        map.put("pref_key_portal_four_use_wide_viewport", prefs.getBoolean("pref_key_portal_four_use_wide_viewport", true));
        map.put("pref_key_portal_four_min_viewport_width", prefs.getString("pref_key_portal_four_min_viewport_width", "220"));
        map.put("pref_key_portal_four_auto_reload", prefs.getString("pref_key_portal_four_auto_reload", "0"));

        map.put("pref_key_portal_four_text_size_text_scaling", prefs.getInt("pref_key_portal_four_text_size_text_scaling", 100));
        map.put("pref_key_portal_four_text_size_text_minimum", prefs.getInt("pref_key_portal_four_text_size_text_minimum", 1));
        map.put("pref_key_portal_four_text_size_text_default", prefs.getInt("pref_key_portal_four_text_size_text_default", 16));


        //Security
        map.put("pref_key_clear_cache_on_start", prefs.getBoolean("pref_key_clear_cache_on_start", false));
        map.put("pref_key_clear_cookies_on_start", prefs.getBoolean("pref_key_clear_cookies_on_start", false));

        //Keys
        map.put("pref_key_back_key_to_page", prefs.getBoolean("pref_key_back_key_to_page", false));
        map.put("pref_key_back_key_to_exit", prefs.getBoolean("pref_key_back_key_to_exit", false));

        // The flat map is used only as a lookup source. What gets exported is exactly the set of
        // keys that buildSections copies out of it.
        return buildSections(map);
    }

    // group the flat preference map into named sections
    private Map<String, Object> buildSections(Map<String, Object> map) {
        // LinkedHashMap keeps insertion order, so the exported XML lists the sections as
        // Configuration, Security, Appearance, Advanced, Portals, Keys, and the keys in the order
        // they are copied below.
        Map<String, Object> mSections = new LinkedHashMap<>();

        //configuration
        LinkedHashMap<String, Object> mConfiguration = new LinkedHashMap<>();

        // Each copyEntry moves one value from the flat map into this section under the same key. A
        // key absent from the flat map would be copied as null.
        copyEntry(mConfiguration, map, "pref_key_storage_app_cache_path");
        copyEntry(mConfiguration, map, "pref_key_storage_geolocation_path");
        copyEntry(mConfiguration, map, "pref_key_options_block_popups");
        copyEntry(mConfiguration, map, "pref_key_options_load_network_images");
        copyEntry(mConfiguration, map, "pref_key_options_portal_home_page_button");
        copyEntry(mConfiguration, map, "pref_key_options_pull_down_refresh");
        copyEntry(mConfiguration, map, "pref_key_options_text_encoding");
        copyEntry(mConfiguration, map, "pref_key_location_enable_geolocation");
        copyEntry(mConfiguration, map, "pref_key_location_access");
        copyEntry(mConfiguration, map, "pref_key_options_media");
        copyEntry(mConfiguration, map, "pref_key_options_exit_pw_enable");
        copyEntry(mConfiguration, map, "pref_key_options_exit_password");
        mSections.put("Configuration", mConfiguration);

        //security
        LinkedHashMap<String, Object> mSecurity = new LinkedHashMap<>();
        copyEntry(mSecurity, map, "pref_key_security_javascript");
        copyEntry(mSecurity, map, "pref_key_security_do_not_track");
        copyEntry(mSecurity, map, "pref_key_security_handle_ssl_errors");
        copyEntry(mSecurity, map, "pref_key_cookies_history_accept");
        copyEntry(mSecurity, map, "pref_key_cookies_history_accept_file_scheme");
        // The map is placed in mSections before its last two entries are added. Because mSections
        // holds the same map object, the later additions still appear in the exported Security
        // section.
        mSections.put("Security", mSecurity);

        copyEntry(mSecurity, map, "pref_key_clear_cache_on_start");
        copyEntry(mSecurity, map, "pref_key_clear_cookies_on_start");
        // Putting the same key again into a LinkedHashMap keeps its original position, so Security
        // stays second in the output.
        mSections.put("Security", mSecurity);

        //Appearance
        LinkedHashMap<String, Object> mAppearanceSection = new LinkedHashMap<>();
        copyEntry(mAppearanceSection, map, "pref_key_appearance_desktop_view");
        copyEntry(mAppearanceSection, map, "pref_key_full_screen_mode");
        copyEntry(mAppearanceSection, map, "pref_key_systembar_remove_mode");
        copyEntry(mAppearanceSection, map, "pref_key_appearance_auto_fit_pages");
        // pref_key_function_keyboard is written in both Appearance and Keys. On import both copies
        // go to the same preference key, and the one read later wins.
        mAppearanceSection.put("pref_key_function_keyboard", map.get("pref_key_function_keyboard"));
        copyEntry(mAppearanceSection, map, "pref_key_appearance_bar_mode");
        mSections.put("Appearance", mAppearanceSection);


        //Advance
        Map<String, Object> mPortalSection = new LinkedHashMap<>();
        copyEntry(mPortalSection, map, "pref_key_enhancement_enable_enhancement");
        copyEntry(mPortalSection, map, "pref_key_storage_search_engine");
        copyEntry(mPortalSection, map, "pref_key_enhancement_homepage");
        copyEntry(mPortalSection, map, "pref_key_whitelist_URL_Domain");
        copyEntry(mPortalSection, map, "pref_key_switch_portals");
        copyEntry(mPortalSection, map, "pref_key_enhancement_accessibility_enable_zoom");
        copyEntry(mPortalSection, map, "pref_key_enhancement_enable_zoom_controls");
        copyEntry(mPortalSection, map, "pref_key_enhancement_initial_scale");
        copyEntry(mPortalSection, map, "pref_key_enhancement_use_wide_viewport");
        copyEntry(mPortalSection, map, "pref_key_enhancement_min_viewport_width");

        copyEntry(mPortalSection, map, "pref_key_enhancement_text_size_text_scaling");
        copyEntry(mPortalSection, map, "pref_key_enhancement_text_size_text_minimum");
        copyEntry(mPortalSection, map, "pref_key_enhancement_text_size_text_default");

        copyEntry(mPortalSection, map, "pref_key_portal_enhancement_auto_reload");
        // The rules subsection is added to this map after it is already stored under "Advanced".
        // As the same object, it appears as the last nested Section inside Advanced.
        mSections.put("Advanced", mPortalSection);



        // Rules are nested as Advanced > Rules > rule name. On import, parseConfig keeps only the
        // innermost Section name, so each rule's keys are stored under that rule's name in
        // rulePrefs.
        Map<String, Object> rulesSection = new LinkedHashMap<>();
        // Iterates every stored rule in the order getAll returns them. Each value is expected to
        // be a JSON string; getString would fail on a non-string entry.
        for (Map.Entry<String, ?> rule : rulePrefs.getAll().entrySet()) {

            // The map entry's value is not used; the string is read again through getString by
            // key.
            String data = rulePrefs.getString(rule.getKey(), "");
            // The stored JSON is turned back into a RuleSet. Its name field, not the rulePrefs
            // key, becomes the section name below, so two rules with the same name collapse into
            // one section.
            RuleSet set = gson.fromJson(data, RuleSet.class);
            Map<String, Object> form = new LinkedHashMap<>();
            // The per-rule key names here are the same ones parseConfig matches when rebuilding a
            // RuleSet on import.
            form.put("pref_wifi", set.wifi );
            form.put("pref_mobile_data", set.mobileData);
            // The URL, day and time sets are flattened to comma-separated text, and import splits
            // them again on commas. A set that is null or empty is exported as an empty string.
            form.put("pref_rule_urls", join(set.urls));
            form.put("pref_rule_days", join(set.days));
            form.put("pref_rule_time", join(set.times));

            //root
            rulesSection.put(set.name, form);

        }
        mPortalSection.put("Rules", rulesSection);


        // Holds one nested section per portal. Section names such as "Portal One" only label the
        // XML; on import, the preference keys inside each section carry the meaning.
        Map<String, Object> portalsLayout = new LinkedHashMap<>();

        //portal 1
        LinkedHashMap<String, Object> portalOne = new LinkedHashMap<>();
        copyEntry(portalOne, map, "pref_key_portal_one_name");
        copyEntry(portalOne, map, "pref_key_portal_one_homepage");
        copyEntry(portalOne, map, "pref_key_portal_one_accessibility_enable_zoom");
        copyEntry(portalOne, map, "pref_key_portal_one_enable_zoom_controls");
        copyEntry(portalOne, map, "pref_key_portal_one_text_size_text_scaling");
        copyEntry(portalOne, map, "pref_key_portal_one_initial_scale");
        copyEntry(portalOne, map, "pref_key_portal_one_use_wide_viewport");
        copyEntry(portalOne, map, "pref_key_portal_one_min_viewport_width");
        copyEntry(portalOne, map, "pref_key_portal_one_auto_reload");

        copyEntry(portalOne, map, "pref_key_portal_one_text_size_text_minimum");
        copyEntry(portalOne, map, "pref_key_portal_one_text_size_text_default");
        // Portal One is written without an enabled entry, matching collectPreferences, which never
        // reads one for it.
        portalsLayout.put("Portal One", portalOne);

        //portal 2
        LinkedHashMap<String, Object> portalTwo = new LinkedHashMap<>();

        copyEntry(portalTwo, map, "pref_key_portal_two_enabled");
        copyEntry(portalTwo, map, "pref_key_portal_two_name");
        copyEntry(portalTwo, map, "pref_key_portal_two_homepage");
        copyEntry(portalTwo, map, "pref_key_portal_two_accessibility_enable_zoom");
        copyEntry(portalTwo, map, "pref_key_portal_two_enable_zoom_controls");
        copyEntry(portalTwo, map, "pref_key_portal_two_text_size_text_scaling");

        copyEntry(portalTwo, map, "pref_key_portal_two_initial_scale");
        copyEntry(portalTwo, map, "pref_key_portal_two_use_wide_viewport");
        copyEntry(portalTwo, map, "pref_key_portal_two_min_viewport_width");
        copyEntry(portalTwo, map, "pref_key_portal_two_auto_reload");

        copyEntry(portalTwo, map, "pref_key_portal_two_text_size_text_minimum");
        copyEntry(portalTwo, map, "pref_key_portal_two_text_size_text_default");
        portalsLayout.put("Portal Two", portalTwo);

        //portal 3
        LinkedHashMap<String, Object> portalThree = new LinkedHashMap<>();

        copyEntry(portalThree, map, "pref_key_portal_three_enabled");
        copyEntry(portalThree, map, "pref_key_portal_three_name");
        copyEntry(portalThree, map, "pref_key_portal_three_homepage");
        copyEntry(portalThree, map, "pref_key_portal_three_accessibility_enable_zoom");
        copyEntry(portalThree, map, "pref_key_portal_three_enable_zoom_controls");
        copyEntry(portalThree, map, "pref_key_portal_three_text_size_text_scaling");

        copyEntry(portalThree, map, "pref_key_portal_three_initial_scale");
        copyEntry(portalThree, map, "pref_key_portal_three_use_wide_viewport");
        copyEntry(portalThree, map, "pref_key_portal_three_min_viewport_width");
        copyEntry(portalThree, map, "pref_key_portal_three_auto_reload");

        copyEntry(portalThree, map, "pref_key_portal_three_text_size_text_minimum");
        copyEntry(portalThree, map, "pref_key_portal_three_text_size_text_default");

        portalsLayout.put("Portal Three", portalThree);

        //portal 4
        LinkedHashMap<String, Object> portalFour = new LinkedHashMap<>();

        copyEntry(portalFour, map, "pref_key_portal_four_enabled");
        copyEntry(portalFour, map, "pref_key_portal_four_name");
        copyEntry(portalFour, map, "pref_key_portal_four_homepage");
        copyEntry(portalFour, map, "pref_key_portal_four_accessibility_enable_zoom");
        copyEntry(portalFour, map, "pref_key_portal_four_enable_zoom_controls");
        copyEntry(portalFour, map, "pref_key_portal_four_text_size_text_scaling");

        copyEntry(portalFour, map, "pref_key_portal_four_initial_scale");
        copyEntry(portalFour, map, "pref_key_portal_four_use_wide_viewport");
        copyEntry(portalFour, map, "pref_key_portal_four_min_viewport_width");
        copyEntry(portalFour, map, "pref_key_portal_four_auto_reload");

        copyEntry(portalFour, map, "pref_key_portal_four_text_size_text_minimum");
        copyEntry(portalFour, map, "pref_key_portal_four_text_size_text_default");

        portalsLayout.put("Portal Four", portalFour);

        //root
        mSections.put("Portals", portalsLayout);




        //Keys
        LinkedHashMap<String, Object> mKeys = new LinkedHashMap<>();
        // The Keys section groups the back-key settings with the function keyboard flags taken
        // from the flat map.
        copyEntry(mKeys, map, "pref_key_back_key_to_page");
        copyEntry(mKeys, map, "pref_key_back_key_to_exit");
        mKeys.put("pref_key_function_keyboard", map.get("pref_key_function_keyboard"));
        mKeys.put("pref_key_function_keyboard_auto_hide", map.get("pref_key_function_keyboard_auto_hide"));
        mSections.put("Keys", mKeys);

        // Returns a two-level map (three levels under Advanced > Rules) whose nested maps writeMap
        // turns into nested Section elements.
        return mSections;
    }

    //helper
    private void copyEntry(Map<String, Object> dst, Map<String, Object> src, String key) {
        // Overwrites any value already in dst for the key, and stores null when src has no such
        // key.
        dst.put(key, src.get(key));
    }

    // Parser EXM file and read key and value
    private void parseConfig(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Reads a ConfigDoc stream written by saveToFile, or one with the same layout. State is
        // kept across parser events: isKey marks that the parser is inside a Key element, section
        // holds the name of the most recently opened Section, and key/value hold the latest Key
        // name and text.
        Log.d(tag, "Parser EXM file and read key and value");
        // isKey limits text capture to Key content, so whitespace between elements is not taken as
        // a value.
        boolean isKey = false;
        String section = "";
        String key = "";
        // Reset to "" at each Key start, so a Key element with no text is stored as an empty
        // string instead of the previous key's text.
        String value = "";

        // All main-store writes are batched in this editor and committed only after the whole
        // document has been read. If parsing throws part-way, none of them are saved.
        SharedPreferences.Editor mPrefs = this.prefs.edit();
        // The rule editor, by contrast, is applied after every rule update, so rule changes made
        // before a failure remain.
        SharedPreferences.Editor mPrefsRule = this.rulePrefs.edit();

        // Moves to the first start tag, which must be the ConfigDoc root. Any other root skips the
        // whole import without an error.
        parser.nextTag();
        if( "ConfigDoc".equals(parser.getName()) ){
            // The document name must match exactly (case-sensitive), so a file exported under one
            // documentName is ignored by an instance built with another.
            if( documentName.equals(parser.getAttributeValue("", "name") ) ){

                // Reads events until the end of the document. Each case below inspects
                // getEventType for the event that next() just moved to.
                while( parser.next() != XmlPullParser.END_DOCUMENT){
                    switch (parser.getEventType()){
                        case XmlPullParser.START_TAG:
                            // A Key start begins a new value. The HHPReserved header's EXMVersion
                            // Key goes through the same path, so it is stored into prefs like any
                            // other key.
                            if( "Key".equals(parser.getName()) ){
                                key = parser.getAttributeValue(null, "name");
                                value = "";
                                isKey = true;
                            }

                            // A nested Section replaces the current section name, and nothing
                            // restores the outer name when it closes. Inside Advanced > Rules >
                            // name, the rule keys therefore see the rule name.
                            if( "Section".equals(parser.getName()) ){
                                section = parser.getAttributeValue(null, "name");
                                Log.d(tag, "Section: " + section);
                            }
                            break;

                        case XmlPullParser.TEXT:
                            if( isKey ){
                                // Only the last text event inside a Key is kept. Text that the
                                // parser splits into several events would keep just its final
                                // piece.
                                value = parser.getText();
                            }
                            break;

                        // The Key branch writes to the main store only for a Key end tag. The rule
                        // logic after it runs for every end tag, using the latest key, value and
                        // section.
                        case XmlPullParser.END_TAG:
                            if( isKey ){
                                isKey = false;

                                // Values of keys whose name contains "password" are masked in the
                                // log.
                                Log.d(tag, "add mPrefs key: " + key + " value: " + (key.contains("password") ? "***" : value));

                                // Any value equal to "true" or "false", ignoring case, is stored
                                // as a boolean whatever its key, which matches the getBoolean
                                // reads in collectPreferences.
                                if(value.equalsIgnoreCase("true")) {
                                    mPrefs.putBoolean(key, true);
                                }else if(value.equalsIgnoreCase("false")) {
                                    mPrefs.putBoolean(key, false);
                                }else {
                                    // Keys containing "text_size" must hold integer text. Anything
                                    // else throws NumberFormatException, which loadFromFile
                                    // catches, and the pending main-store edits are then never
                                    // committed.
                                    if (key.contains("text_size")) {
                                        mPrefs.putInt(key, Integer.parseInt(value));
                                    } else {
                                        mPrefs.putString(key, value);
                                    }
                                }
                            }

                            // update the stored rule of the current section, or create it for a rule key
                            String set_string = rulePrefs.getString(section, "");
                            // If a rule is already stored under the current section name, it is
                            // updated in place. The switch changes only the field named by key;
                            // any other key leaves the set as it was, but it is still written
                            // back.
                            if(!set_string.isEmpty()) {
                                RuleSet set = gson.fromJson(set_string, RuleSet.class);

                                switch (key) {
                                    case "pref_wifi":
                                        set.wifi = Boolean.parseBoolean(value);
                                        break;
                                    case "pref_mobile_data":
                                        set.mobileData = Boolean.parseBoolean(value);
                                        break;
                                    case "pref_rule_urls":
                                        // The regex splits on commas and trims the spaces around
                                        // them, so "a.com , b.com" becomes {"a.com","b.com"}. An
                                        // empty value gives a set holding one empty string.
                                        set.urls = new HashSet<>(Arrays.asList(value.split("\\s*,\\s*")));
                                        break;
                                    case "pref_rule_days":
                                        set.days = new HashSet<>(Arrays.asList(value.split("\\s*,\\s*")));
                                        break;
                                    case "pref_rule_time":
                                        // Only times treat an empty value as an empty set, instead
                                        // of a set holding one empty string.
                                        if (value.isEmpty()) {
                                            set.times = new HashSet<>();
                                        } else {
                                            set.times = new HashSet<>(Arrays.asList(value.split("\\s*,\\s*")));
                                        }
                                        break;
                                }

                                // The updated rule is written back as JSON under the section name,
                                // the same key it was read from.
                                mPrefsRule.putString(section, gson.toJson(set));
                                mPrefsRule.apply();
                            } else if(key.equals("pref_wifi") || key.equals("pref_mobile_data") ||
                                    key.equals("pref_rule_urls") || key.equals("pref_rule_days") || key.equals("pref_rule_time")) {
                                // No rule is stored under this section yet, and the key is a rule
                                // key, so a new RuleSet is started. Its other fields keep whatever
                                // RuleSet's constructor gives them until later keys in the same
                                // section fill them in through the update branch above.
                                RuleSet set = new RuleSet();

                                switch (key) {
                                    case "pref_wifi":
                                        set.wifi = Boolean.parseBoolean(value);
                                        break;
                                    case "pref_mobile_data":
                                        set.mobileData = Boolean.parseBoolean(value);
                                        break;
                                    case "pref_rule_urls":
                                        set.urls = new HashSet<>(Arrays.asList(value.split("\\s*,\\s*")));
                                        break;
                                    case "pref_rule_days":
                                        set.days = new HashSet<>(Arrays.asList(value.split("\\s*,\\s*")));
                                        break;
                                    case "pref_rule_time":
                                        if (value.isEmpty()) {
                                            set.times = new HashSet<>();
                                        } else {
                                            set.times = new HashSet<>(Arrays.asList(value.split("\\s*,\\s*")));
                                        }
                                        break;
                                }
                                // The rule name is taken from the enclosing Section, matching how
                                // buildSections names each rule's section on export.
                                set.name = section;
                                mPrefsRule.putString(section, gson.toJson(set));
                                mPrefsRule.apply();
                            }
                            break;
                    }
                }

                // commit writes all the batched main-store edits at once, and only when the
                // document name matched.
                mPrefs.commit();
            }
        }

    }

    // Scan Map ,label key and value
    private void writeMap(XmlSerializer serializer, Map<String, Object> map) throws IOException {
        // Walks the map recursively. A value that is itself a Map becomes a Section element named
        // by its key with its entries nested inside; any other value becomes a Key element whose
        // text is the value's toString.
        Log.d(tag, "writeMapToXml");

        for(Map.Entry<String, Object> entry: map.entrySet() ){
            if(entry.getValue() instanceof Map){
                serializer.startTag(null, "Section");
                serializer.attribute(null, "name", entry.getKey());
                // The cast assumes nested maps have String keys and Object values, which is what
                // buildSections produces.
                writeMap(serializer, (Map<String, Object>) entry.getValue());
                Log.d(tag, "writeMapToXml section:" + entry.getKey());
                serializer.endTag(null, "Section");
            }else{
                serializer.startTag(null, "Key");
                serializer.attribute(null, "name", entry.getKey() );
                Log.d(tag, "writeMapToXml entry.getKey():" + entry.getKey());
                // Booleans and ints are written as "true"/"false" and decimal digits, the forms
                // parseConfig turns back into typed preferences.
                serializer.text(entry.getValue().toString());
                serializer.endTag(null, "Key");
            }
        }

    }

    //Save user setting to EXM file
    public void saveToFile(File file){
        // Writes the whole export to the given file, replacing its contents. Errors are printed
        // and swallowed, so the caller gets no signal that the file may be incomplete.
        Log.d(tag, "saveToFile");

        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            serializer.setOutput(fileOutputStream, "UTF-8");
            // Turns on the xmlpull indent feature so the file is written one element per line.
            // parseConfig only stores text found inside a Key, so the extra whitespace between
            // elements is not read as a value.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument("UTF-8",true);
            // The root name and its name attribute are exactly what parseConfig checks before
            // reading anything.
            serializer.startTag("", "ConfigDoc");
            serializer.attribute("", "name", documentName);

            //declare version
            serializer.startTag("", "HHPReserved");
            // The header is written before any settings. Its single Key is read back on import
            // like any other key.
            serializer.attribute("", "name", "Tool Version");
            {
                serializer.startTag("", "Key");
                serializer.attribute("", "name", "EXMVersion");
                serializer.text("1.0.1");
                serializer.endTag("", "Key");
            }
            serializer.endTag("", "HHPReserved");

            // Preferences are collected only after the header is written, so a failure while
            // reading prefs leaves a file with an open root and no closing tags.
            Map<String, Object> map = collectPreferences();
            // The section maps are written straight under the root, in the insertion order set by
            // buildSections.
            writeMap(serializer, map);

            // The root must be closed before endDocument, which completes the output.
            serializer.endTag("", "ConfigDoc");

            serializer.endDocument();
        } catch (IllegalArgumentException | IOException | IllegalStateException e) {
            // Serializer and I/O failures are only printed. The finally block still closes the
            // stream.
            e.printStackTrace();
        }finally {
            try {
                // The stream is null when the FileOutputStream constructor itself failed, so there
                // is nothing to close.
                if(fileOutputStream != null){
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                Log.d(tag, "IOException");
                e.printStackTrace();
            }

        }

    }

    // import user setting
    public void loadFromFile(File file){
        // Imports the given file into prefs and rulePrefs through parseConfig. Every failure is
        // printed and swallowed, so a missing or malformed file leaves the stores as they were,
        // apart from rule updates already applied.
        Log.d(tag, "loadFromFile");
        FileInputStream fis = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            fis = new FileInputStream(file);
            // The input is decoded as UTF-8, the encoding saveToFile declares and writes.
            parser.setInput(fis, "UTF-8");

            // Any exception thrown here skips the close below, so the finally block closes the
            // stream too.
            parseConfig(parser);

            fis.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (XmlPullParserException | NumberFormatException e) {
            // NumberFormatException comes from a text_size key with non-integer text. It is caught
            // here with parser errors, so the partial main-store edits are dropped.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                // The stream may already have been closed after parsing; this close covers the
                // paths where an exception skipped that step.
                if(fis != null){
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
