/*
 * Drives the browser's settings screens under Robolectric the way a user would: start the main
 * activity, choose Settings from its menu, then follow each started intent into the next screen
 * and assert on the preferences those screens write. `open` consumes the next started intent, so
 * it must follow whatever tap started an activity. It also records that activity's controller in
 * `shown`, which `turned` and `backAfterTheAppEnded` then rotate or rebuild from saved state. Rule
 * tests seed and read a separate preferences file of Gson-encoded RuleSet objects. Launching,
 * idling, dialog presses and the default preferences come from the statically imported Browser
 * helpers.
 */
package com.honeywell.enterprisebrowser;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.honeywell.enterprisebrowser.Browser.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

/** The settings screens, each opened the way a person opens it: the admin's Settings menu item, then the screens' rows. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Preference keys used by several tests; the whitelist value is a comma-separated URL list, as
     * the split in the whitelist edit test shows.
     */
    private static final String ENABLE = "pref_key_enhancement_enable_enhancement";
    private static final String WHITELIST = "pref_key_whitelist_URL_Domain";
    /**
     * The enhancement home page that restoring defaults puts back, and the page the enhancement
     * portal stays on when a typed URL is blocked.
     */
    private static final String HOME = "file:///android_asset/enhancementHome.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each rule is stored under its trimmed name as RuleSet JSON; storeRule writes here, rule()
     * reads here, and the delete tests check its keys.
     */
    private final SharedPreferences rules = app.getSharedPreferences("shared_pref_for_RuleSet", 0);
    /**
     * Controller of the activity last built by open; turned and backAfterTheAppEnded act on it, so
     * they need an earlier open. Activities built directly in a test do not update it.
     */
    private ActivityController<? extends Activity> shown;

    /**
     * Starts the main activity through launcher(true, false), picks the Settings item under the
     * menu icon, and builds the settings activity from the intent that pick started.
     */
    private SettingScreenActivity settings() {
        choose(start(launcher(true, false)), R.id.iv_menu, string(R.string.action_settings));
        return open(SettingScreenActivity.class);
    }

    /** The activity that was just started, as the system starts it. */
    private <T extends Activity> T open(Class<T> cls) {
        // Checking the class name first makes a test fail here when the tap started nothing or
        // started another screen. If nothing was started, the intent is null and getComponent
        // throws instead.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building from the started intent carries its extras, such as the portal key, into the
        // new activity; setup drives it through create, start and resume so it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        shown = controller;
        idle();
        return controller.get();
    }

    /** The device turned to landscape while the last opened screen is shown; the screen that shows then. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T turned() {
        // Copies the current configuration so that orientation is the only change. If the activity
        // does not handle the change itself, Robolectric recreates it, so shown.get() can return a
        // new instance and callers must look up views again afterwards.
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        shown.configurationChange(landscape);
        idle();
        return (T) shown.get();
    }

    /** The last opened screen as the system brings it back from its saved state after it ended the app: statics cleared first. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T backAfterTheAppEnded(Runnable freshProcess) {
        // The state is saved before the statics are cleared so the bundle matches what the running
        // screen held. The new activity gets the same class and intent, and setup(state) hands it
        // the bundle as a system restore would. shown keeps pointing at the old controller.
        Bundle state = new Bundle();
        shown.saveInstanceState(state);
        freshProcess.run();
        return (T) Robolectric.buildActivity(shown.get().getClass(), shown.getIntent()).setup(state).get();
    }

    /** Settings row 0 opens the portal switches, 1 the Enhancement settings, 2 the Security settings. */
    private <T extends Activity> T row(int index, Class<T> cls) {
        // Taps the preference at index in the settings root screen and opens the activity that tap
        // starts, checking that it is of class cls.
        SettingScreenActivity screen = settings();
        tap(screen, page(screen).getPreferenceScreen().getPreference(index));
        return open(cls);
    }

    /**
     * Every settings screen here hosts a PreferenceFragment in R.id.container. The cast throws if
     * another fragment type sits there, and the result is null if the container is empty.
     */
    private static PreferenceFragment page(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns null for a key the current page does not have, so a wrong key fails as a
     * NullPointerException in tap or in the caller.
     */
    private static Preference pref(Activity activity, String key) {
        return page(activity).findPreference(key);
    }

    private static void tap(Activity activity, Preference preference) {
        // performClick(PreferenceScreen) runs the same handling as tapping the row. Two-state rows
        // toggle and save, dialog rows open their dialog, and rows with a click listener or intent
        // run it.
        preference.performClick(page(activity).getPreferenceScreen());
        idle();
    }

    private static void tap(Activity activity, String key) {
        tap(activity, pref(activity, key));
    }

    /** Types into the text preference's dialog and presses OK. */
    private static void edit(Activity activity, String key, String text) {
        // Tapping opens the preference's dialog; the text goes into its EditText, and ok presses
        // the positive button, so the change listener sees the new value and can refuse it.
        tap(activity, key);
        ((EditTextPreference) pref(activity, key)).getEditText().setText(text);
        ok();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The first ok answers the whitelist dialog, after which the latest dialog shows an EditText;
     * the text goes there and the second ok submits it.
     */
    private static void addUrl(Activity enhancement, String text) {
        tap(enhancement, WHITELIST);
        ok();
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        ok();
    }

    /** Opens the whitelist and picks the entry shown as url. */
    private static void pickUrl(Activity enhancement, String url) {
        tap(enhancement, WHITELIST);
        // The item is found by its displayed text among the dialog's items, so the test does not
        // depend on list order.
        shadowOf(dialog()).clickOnItem(Arrays.asList(shadowOf(dialog()).getItems()).indexOf(url));
        idle();
    }

    /**
     * Clicks every row whose item text equals item, so duplicates are clicked once each. On a
     * multiple-choice list each click toggles that row, so picking the same item twice clears it
     * again.
     */
    private static void pickIn(AlertDialog list, String item) {
        ListView view = list.getListView();
        for (int i = 0; i < view.getCount(); i++) {
            if (item.equals(view.getItemAtPosition(i).toString())) {
                view.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Seeds a rule with wifi off, days Mon and Sun and no time ranges. The key is trimmed but the
     * name field is not, so "Day " is stored under key "Day" with name "Day ".
     */
    private void storeRule(String name, String... urls) {
        RuleSet rule = new RuleSet();
        rule.name = name;
        rule.wifi = false;
        rule.urls = new HashSet<>(Arrays.asList(urls));
        rule.days = new HashSet<>(Arrays.asList("Mon", "Sun"));
        rule.times = new HashSet<>();
        // commit writes synchronously, so a screen opened right after already reads the rule.
        rules.edit().putString(name.trim(), new Gson().toJson(rule)).commit();
    }

    private RuleSet rule(String key) {
        // Gson returns null when the key is absent, so callers read fields of a deleted rule only
        // after checking rules.contains.
        return new Gson().fromJson(rules.getString(key, null), RuleSet.class);
    }

    @Test
    public void restoreDefaultsAsksThenResetsThePreferencesToTheirDefaults() {
        // Every seeded value differs from its default, so each later assertion proves a reset
        // rather than an unchanged value.
        prefs().edit().putBoolean("pref_key_security_javascript", false).putString("pref_key_portal_two_name", "Stock")
                .putString("pref_key_enhancement_homepage", "a.com").putString("pref_key_location_access", "0").commit();
        SettingScreenActivity screen = settings();
        assertEquals(string(R.string.setting_screen_activity_title), title(screen));
        screen.findViewById(R.id.btnRestoreDefault).performClick();
        assertEquals(string(R.string.title_restore_defaults), dialogTitle());
        // Declining must leave the seeded name; confirming the second time resets every key, and
        // turns the enhancement switch off as well.
        press(BUTTON_NEGATIVE);
        assertEquals("Stock", prefs().getString("pref_key_portal_two_name", null));

        screen.findViewById(R.id.btnRestoreDefault).performClick();
        ok();
        assertTrue(prefs().getBoolean("pref_key_security_javascript", false));
        assertEquals("Portal Two", prefs().getString("pref_key_portal_two_name", null));
        assertEquals(HOME, prefs().getString("pref_key_enhancement_homepage", null));
        assertEquals("2", prefs().getString("pref_key_location_access", null));
        assertFalse(prefs().getBoolean(ENABLE, true));
    }

    @Test
    public void theMainScreenSendsToTheEnhancementSettingsWhenItsPortalIsOnWithoutUrls() {
        // Enhancement is on and its flag is set, but the whitelist is empty. Opening settings then
        // asks for at least one URL, clears the flag, and the neutral button leads to the
        // enhancement settings.
        prefs().edit().putBoolean(ENABLE, true).putBoolean("pref_enhancement_flag", true).putString(WHITELIST, "").commit();
        settings();
        assertEquals(string(R.string.title_add_atleast_one_URL), shadowOf(dialog()).getMessage().toString());
        assertFalse(prefs().getBoolean("pref_enhancement_flag", true));
        press(BUTTON_NEUTRAL);
        open(EnhancementSettingsActivity.class);
    }

    @Test
    public void enhancementSwitchRulesItsRowsTheHomePageListAndWideViewportLockWidthAndScale() {
        // One whitelisted URL and the enhancement switch off: the home page row stays disabled
        // until the switch is tapped on.
        prefs().edit().putString(WHITELIST, "a.com").commit();
        EnhancementSettingsActivity screen = row(1, EnhancementSettingsActivity.class);
        assertEquals(string(R.string.title_activity_enhancement_settings), title(screen));
        assertFalse(pref(screen, "pref_key_enhancement_homepage").isEnabled());
        tap(screen, ENABLE);
        assertTrue(prefs().getBoolean(ENABLE, false));
        assertTrue(pref(screen, "pref_key_enhancement_homepage").isEnabled());
        assertTrue(pref(screen, "pref_rule_Access").isEnabled());

        tap(screen, "pref_key_enhancement_homepage");
        // The home page choices are HOME followed by the whitelist URLs, so item 1 is "a.com".
        assertEquals(Arrays.asList(HOME, "a.com"),
                Arrays.asList(((ListPreference) pref(screen, "pref_key_enhancement_homepage")).getEntries()));
        shadowOf(dialog()).clickOnItem(1);
        idle();
        assertEquals("a.com", prefs().getString("pref_key_enhancement_homepage", null));

        Preference width = pref(screen, "pref_key_enhancement_min_viewport_width");
        TwoStatePreference scale = (TwoStatePreference) pref(screen, "pref_key_enhancement_initial_scale");
        // Initial scale and wide viewport exclude each other. Wide viewport on enables min width
        // and disables initial scale, also storing it as false. Wide viewport off reverses both.
        tap(screen, scale);
        assertFalse(width.isEnabled());
        tap(screen, "pref_key_enhancement_use_wide_viewport");
        assertTrue(width.isEnabled());
        assertFalse(scale.isEnabled());
        assertFalse(prefs().getBoolean("pref_key_enhancement_initial_scale", true));
        tap(screen, "pref_key_enhancement_use_wide_viewport");
        assertFalse(width.isEnabled());
        assertTrue(scale.isEnabled());

        // Turning the portal off disables its dependent rows again, including rule access and the
        // scale row.
        tap(screen, ENABLE);
        assertFalse(pref(screen, "pref_rule_Access").isEnabled());
        assertFalse(scale.isEnabled());
    }

    @Test
    public void theWhitelistAddsTrimmedLowerCaseUrlsUpTo20AndRefusesAnEmptyOne() {
        // u0.com through u18.com make 19 URLs, so one valid add reaches 20, the count at which the
        // add button is disabled.
        StringBuilder urls = new StringBuilder("u0.com");
        for (int i = 1; i < 19; i++) {
            urls.append(",u").append(i).append(".com");
        }
        prefs().edit().putBoolean(ENABLE, true).putString(WHITELIST, urls.toString()).commit();
        EnhancementSettingsActivity screen = row(1, EnhancementSettingsActivity.class);
        SharedPreferences whitelist = app.getSharedPreferences("shared_pref_for_whitelist_url", 0);
        // The whitelist is also mirrored into its own preferences file, with one entry per URL.
        assertEquals(19, whitelist.getAll().size());
        // Blank input counts as empty and only raises a toast; " Example.COM " is trimmed and
        // lowercased to "example.com", which is stored as both key and value.
        addUrl(screen, "  ");
        assertEquals(string(R.string.toast_Please_enter_URL), toast());
        addUrl(screen, " Example.COM ");
        assertEquals("example.com", whitelist.getString("example.com", null));
        assertTrue(prefs().getString(WHITELIST, "").contains("example.com"));
        assertEquals("20 " + string(R.string.summary_URL_configured), pref(screen, WHITELIST).getSummary().toString());

        tap(screen, WHITELIST);
        // With 20 URLs the dialog's positive button is disabled, so no further URL can be added.
        assertFalse(dialog().getButton(BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void editingAWhitelistUrlFollowsIntoItsRuleAndTheHomePageAndDeletingItDropsAnEmptiedRule() {
        // a.com is both the home page and rule Day's only URL; b.com is rule Night's only URL.
        prefs().edit().putBoolean(ENABLE, true).putString(WHITELIST, "a.com,b.com")
                .putString("pref_key_enhancement_homepage", "a.com").commit();
        storeRule("Day", "a.com");
        storeRule("Night", "b.com");
        EnhancementSettingsActivity screen = row(1, EnhancementSettingsActivity.class);

        // Picking a.com and pressing OK opens an edit box. "A2.com" is lowercased to "a2.com" and
        // replaces the old URL in rule Day, in the home page and in the whitelist.
        pickUrl(screen, "a.com");
        ok();
        ((EditText) shadowOf(dialog()).getView()).setText("A2.com");
        ok();
        assertEquals(new HashSet<>(Arrays.asList("a2.com")), rule("Day").urls);
        assertEquals("a2.com", prefs().getString("pref_key_enhancement_homepage", null));
        assertEquals(new HashSet<>(Arrays.asList("a2.com", "b.com")),
                new HashSet<>(Arrays.asList(prefs().getString(WHITELIST, "").split(","))));

        // On a picked URL the negative button deletes it. Night loses its only URL and is removed;
        // Day, which no longer names b.com, stays.
        pickUrl(screen, "b.com");
        press(BUTTON_NEGATIVE);
        assertEquals("a2.com", prefs().getString(WHITELIST, ""));
        assertFalse(rules.contains("Night"));
        assertTrue(rules.contains("Day"));
    }

    @Test
    public void textSizeBarsPreviewAndAreStoredForTheEnhancementPortal() {
        prefs().edit().putBoolean(ENABLE, true).commit();
        tap(row(1, EnhancementSettingsActivity.class), "pref_key_enhancement_accessibility");
        AccessibilityActivity sizes = open(AccessibilityActivity.class);
        assertEquals(string(R.string.accessibility_activity_title), title(sizes));
        SeekBar scaling = sizes.findViewById(R.id.mSbTextScaling);
        // The scaling bar starts at 50. Dragging to 70 shows 120% in both the label and the
        // preview WebView's text zoom at once, but stores nothing yet.
        assertEquals(50, scaling.getProgress());
        scaling.setProgress(70);
        assertEquals(120, ((WebView) sizes.findViewById(R.id.mWbContent)).getSettings().getTextZoom());
        assertEquals("120%", ((TextView) sizes.findViewById(R.id.mTvTextScaling)).getText().toString());
        assertFalse(prefs().contains("pref_key_enhancement_text_size_text_scaling"));
        // setProgress does not end a drag, so the stop-tracking callback is called directly. Only
        // then are the scaling and the default text size written under the enhancement portal's
        // keys.
        shadowOf(scaling).getOnSeekBarChangeListener().onStopTrackingTouch(scaling);
        assertEquals(120, prefs().getInt("pref_key_enhancement_text_size_text_scaling", 0));
        assertEquals(16, prefs().getInt("pref_key_enhancement_text_size_text_default", 0));
    }

    @Test
    public void portalSwitchesTurnPortalsTwoToFourOnAndOffAndOpenOnlyTheEnabledOnes() {
        // Portal four starts disabled. Row 0, portal one, is switched on and cannot be turned off;
        // row 2, portal three, is switched off here, after which tapping its name starts nothing.
        prefs().edit().putBoolean("pref_key_portal_four_enabled", false).commit();
        PortalSwitchActivity switches = row(0, PortalSwitchActivity.class);
        ListView list = switches.findViewById(R.id.lv_main);
        Switch one = (Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.sw_status);
        assertTrue(one.isChecked());
        assertFalse(one.isEnabled());
        View three = list.getAdapter().getView(2, null, list);
        three.findViewById(R.id.sw_status).performClick();
        assertFalse(prefs().getBoolean("pref_key_portal_three_enabled", true));
        shadowOf(app).clearNextStartedActivities();
        three.findViewById(R.id.tv_name).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // portal two's row, scrolled away and shown again for portal four, switches only portal four
        list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
        // When the recycled view is bound to portal four, its switch goes from on to off. A change
        // listener still tied to portal two would have stored false here.
        assertTrue(prefs().getBoolean("pref_key_portal_two_enabled", true));

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Tapping an enabled portal's name starts its settings with the portal's enable key as the
        // Intent_KEY_PORTAL extra.
        assertEquals("pref_key_portal_two_enabled", intent.getStringExtra("Intent_KEY_PORTAL"));
        // opened, and opened again after the system recreates it
        assertEquals("Portal Two", title(Robolectric.buildActivity(PortalsSettingsActivity.class, intent).setup().recreate().get()));
    }

    @Test
    public void aPortalsSettingsRefuseAnEmptyNameAndSaveHomePageZoomViewportAndTextSize() {
        PortalSwitchActivity switches = row(0, PortalSwitchActivity.class);
        ListView list = switches.findViewById(R.id.lv_main);
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name).performClick();
        PortalsSettingsActivity portal = open(PortalsSettingsActivity.class);

        // An empty name is refused with a toast and the old name stays. The name field accepts
        // text input, and a valid new name becomes the screen title.
        edit(portal, "pref_key_portal_two_name", "");
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditTextPreference) pref(portal, "pref_key_portal_two_name")).getEditText().getInputType()
                & InputType.TYPE_MASK_CLASS);
        assertEquals(string(R.string.invalid_entry), toast());
        assertEquals("Portal Two", prefs().getString("pref_key_portal_two_name", null));
        edit(portal, "pref_key_portal_two_name", "Stock");
        assertEquals("Stock", title(portal));
        edit(portal, "pref_key_portal_two_homepage", "http://stock.example/");
        assertEquals("http://stock.example/", prefs().getString("pref_key_portal_two_homepage", null));
        // The home page row shows the saved URL as its summary.
        assertEquals("http://stock.example/", pref(portal, "pref_key_portal_two_homepage").getSummary().toString());
        tap(portal, "pref_key_portal_two_enable_zoom_controls");
        assertFalse(prefs().getBoolean("pref_key_portal_two_enable_zoom_controls", true));
        tap(portal, "pref_key_portal_two_use_wide_viewport");
        assertTrue(pref(portal, "pref_key_portal_two_min_viewport_width").isEnabled());
        assertFalse(pref(portal, "pref_key_portal_two_initial_scale").isEnabled());
        edit(portal, "pref_key_portal_two_min_viewport_width", "320");
        // Min viewport width is stored as the string "320", as an EditTextPreference saves its
        // text.
        assertEquals("320", prefs().getString("pref_key_portal_two_min_viewport_width", null));

        tap(portal, "pref_key_accessibility");
        AccessibilityActivity sizes = open(AccessibilityActivity.class);
        SeekBar minimum = sizes.findViewById(R.id.mSbMinimumFontSize);
        minimum.setProgress(8);
        shadowOf(minimum).getOnSeekBarChangeListener().onStopTrackingTouch(minimum);
        // Opened from portal two, the text size screen writes portal two's keys, and the minimum
        // font size bar stores its raw progress, 8.
        assertEquals(8, prefs().getInt("pref_key_portal_two_text_size_text_minimum", 0));
    }

    @Test
    public void securityLocksFileCookiesWithCookiesAndClearsAllOnlyAfterItsConfirmation() {
        SecuritySettingsActivity screen = row(2, SecuritySettingsActivity.class);
        assertEquals(string(R.string.security_settings_activity_title), title(screen));
        // Turning cookies off also disables the file-scheme cookie row.
        tap(screen, "pref_key_cookies_history_accept");
        assertFalse(prefs().getBoolean("pref_key_cookies_history_accept", true));
        assertFalse(pref(screen, "pref_key_cookies_history_accept_file_scheme").isEnabled());

        // The flag is static, so it is cleared first; the assertions then depend only on this
        // test's taps. Declining leaves it false, and confirming sets it.
        MainActivity.needsCacheReset = false;
        tap(screen, "pref_key_cookies_history_clear_all");
        assertEquals(string(R.string.title_cookies_history_clear_all_dialog), dialogTitle());
        press(BUTTON_NEGATIVE);
        assertFalse(MainActivity.needsCacheReset);
        tap(screen, "pref_key_cookies_history_clear_all");
        ok();
        assertTrue(MainActivity.needsCacheReset);
    }

    private RulesActivity rulesScreen() {
        // Three whitelisted URLs with enhancement on, then the rule access row opens the rules
        // screen.
        prefs().edit().putBoolean(ENABLE, true).putString(WHITELIST, "a.com,b.com,c.com").commit();
        tap(row(1, EnhancementSettingsActivity.class), "pref_rule_Access");
        return open(RulesActivity.class);
    }

    /** Adds a time range through the time pickers. */
    private static void timeRange(Activity create, int from, int to) {
        // The ok on the timings row brings up a range dialog whose first two child views open time
        // pickers for start and end. Each picker is set to the whole hour and confirmed, then the
        // range itself is confirmed.
        tap(create, "pref_add_timings");
        ok();
        AlertDialog range = dialog();
        ViewGroup fields = (ViewGroup) shadowOf(range).getView();
        for (int i = 0; i < 2; i++) {
            fields.getChildAt(i).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(i == 0 ? from : to, 0);
            picker.getButton(BUTTON_POSITIVE).performClick();
        }
        range.getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createRuleRefusesBadEntriesAndSavesTheJsonThatMainActivitysRuleCheckReads() {
        // Rule "Day " is stored under key "Day" and already uses c.com, so the delete row is
        // enabled and c.com is not offered to a new rule.
        storeRule("Day ", "c.com");
        RulesActivity screen = rulesScreen();
        assertTrue(pref(screen, "pref_delete_rule_Access").isEnabled());
        tap(screen, "pref_create_rule_Access");
        CreateRuleSettingsActivity create = open(CreateRuleSettingsActivity.class);
        View save = create.findViewById(R.id.btnCreateRule);
        save.performClick();
        // Saving checks in order: an empty name, a name already used (matched against the trimmed
        // key "Day"), then no URLs selected, each refused with its own toast.
        assertEquals(string(R.string.toast_Please_enter_rule_name), toast());
        edit(create, "pref_key_create_rule_name", "Day");
        save.performClick();
        assertEquals(string(R.string.toast_different_rule_name), toast());
        edit(create, "pref_key_create_rule_name", "Night");
        save.performClick();
        assertEquals(string(R.string.toast_select_URLs), toast());

        tap(create, "pref_key_rules_select_URL");
        assertEquals(new HashSet<>(Arrays.asList("a.com", "b.com")), new HashSet<>(Arrays.asList(
                ((MultiSelectListPreference) pref(create, "pref_key_rules_select_URL")).getEntries())));
        pickIn(dialog(), "a.com");
        ok();
        // 10 to 9 ends before it starts and is refused. 9 to 12 is accepted. 9 to 14 and 11 to 13
        // both overlap 9 to 12 and are refused.
        timeRange(create, 10, 9);
        assertEquals(string(R.string.toast_start_end_comparision), toast());
        timeRange(create, 9, 12);
        timeRange(create, 9, 14);
        assertEquals(string(R.string.toast_time_overlapped), toast());
        timeRange(create, 11, 13);
        assertEquals(string(R.string.toast_time_overlapped), toast());
        // Rotation may replace the activity, so the save button is found again on the returned
        // instance. The selected URL and the accepted range must survive the rotation.
        create = turned();
        save = create.findViewById(R.id.btnCreateRule);
        tap(create, "pref_key_WIFI");
        tap(create, "pref_key_mobile_data");
        save.performClick();
        assertEquals(string(R.string.toast_Rule_Created_Successfully), toast());
        assertTrue(create.isFinishing());
        RuleSet night = rule("Night");
        assertEquals(new HashSet<>(Arrays.asList("a.com")), night.urls);
        // The range is stored as "09:00-12:00". With no day picked, all 7 days are saved, and the
        // two taps leave both network flags false.
        assertEquals(new HashSet<>(Arrays.asList("09:00-12:00")), night.times);
        assertEquals(7, night.days.size());
        assertFalse(night.wifi || night.mobileData);

        // From the main page, b.com, which no rule lists, loads in the enhancement portal, while
        // a.com, listed by rule Night, is refused with a toast and the portal stays on HOME.
        MainActivity main = start(null);
        type(main, "http://b.com");
        assertEquals("http://b.com", url(main, R.id.activity_main_enhancement_portal));
        type(main, "http://a.com");
        assertEquals(HOME, url(main, R.id.activity_main_enhancement_portal));
        assertEquals(string(R.string.toast_entered_URL_is_blocked), toast());
    }

    @Test
    public void theEnhancementAndRuleScreensComeBackAfterTheSystemEndedTheApp() {
        storeRule("Day", "a.com");
        RulesActivity screen = rulesScreen();
        tap(screen, "pref_create_rule_Access");
        open(CreateRuleSettingsActivity.class);
        // Each rebuild clears the screen's statics, as a new process would have them, before
        // restoring from the bundle. The test passes only if every screen comes back without
        // throwing.
        backAfterTheAppEnded(() -> CreateRuleSettingsActivity.defaultPrefs = null);

        tap(screen, "pref_modify_rule_Access");
        pickIn(dialog(), "Day");
        ok();
        open(EditRuleSettingsActivity.class);
        EditRuleSettingsActivity edit = backAfterTheAppEnded(() -> {
            EditRuleSettingsActivity.defaultPrefs = null;
            EditRuleSettingsActivity.ruleSetPrefs = null;
            EditRuleSettingsActivity.ruleSetToEdit = null;
        });
        // The edit screen, restored without its statics, still shows the rule it was editing.
        assertEquals("Day", ((EditTextPreference) pref(edit, "pref_key_create_rule_name")).getText());

        row(1, EnhancementSettingsActivity.class);
        backAfterTheAppEnded(() -> EnhancementSettingsActivity.whitelistPrefs = null);
    }

    private static void type(MainActivity main, String text) {
        EditText address = main.findViewById(R.id.Url_Main_Page);
        address.setText(text);
        // Only the key-down of Enter is sent, and that is what submits the address.
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    @Test
    public void rulesAreListedByNameEditedAndDeleted() {
        storeRule("Day", "a.com");
        RulesActivity screen = rulesScreen();
        tap(screen, "pref_modify_rule_Access");
        pickIn(dialog(), "Day");
        ok();
        EditRuleSettingsActivity edit = open(EditRuleSettingsActivity.class);
        // The name cannot be changed while editing, and the seeded rule shows wifi off.
        assertFalse(pref(edit, "pref_key_create_rule_name").isEnabled());
        assertFalse(((TwoStatePreference) pref(edit, "pref_key_WIFI")).isChecked());
        tap(edit, "pref_key_WIFI");
        // Toggling wifi before rotating checks that the unsaved change survives recreation; saving
        // then stores wifi on and keeps the URL set unchanged.
        edit = turned();
        edit.findViewById(R.id.btnEditRule).performClick();
        assertEquals(string(R.string.toast_Rule_Edited_Successfully), toast());
        assertTrue(rule("Day").wifi);
        assertEquals(new HashSet<>(Arrays.asList("a.com")), rule("Day").urls);

        tap(screen, "pref_delete_rule_Access");
        pickIn(dialog(), "Day");
        ok();
        assertEquals(string(R.string.toast_Rule_deleted_successfully), toast());
        assertTrue(rules.getAll().isEmpty());
        // Deleting the only rule empties the rule file and disables the modify row on the rules
        // screen that is still open.
        assertFalse(pref(screen, "pref_modify_rule_Access").isEnabled());
    }
}
