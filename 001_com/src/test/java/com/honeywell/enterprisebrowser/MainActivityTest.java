/*
 * Drives MainActivity under Robolectric through the static helpers imported from Browser. Each
 * test commits the preferences or launcher flags it needs and then calls start, so the new
 * activity is created with them. It then acts the way a person would, through popup menus, clicks
 * and the address bar. Each test finishes by checking the views, the loaded URLs, the dialogs, and
 * the intents and broadcasts recorded on the application's shadow.
 */
package com.honeywell.enterprisebrowser;

import static com.honeywell.enterprisebrowser.Browser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

/** The browser's start and its title-bar jobs, run from MainActivity as the launcher or a person starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The shadow of this application records every activity started and every broadcast sent,
     * which is how the menu tests see what the activity launched.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startsStandaloneWithPortalOneAndWithoutSettings() {
        // A null launcher intent is the standalone start: only portal one is shown, with its
        // bundled home page, and the menu holds About alone.
        MainActivity activity = start(null);
        assertEquals("Portal One", ((TextView) activity.findViewById(R.id.tv_webview_name)).getText().toString());
        assertEquals("file:///android_asset/portalOneHome.html", url(activity, R.id.activity_main_portal_one));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_portal_one).getVisibility());
        assertEquals(Arrays.asList(string(R.string.action_about)), popup(activity, R.id.iv_menu));
    }

    @Test
    public void startsTheEnhancementPortalWhenItIsEnabled() {
        enhancement("example.com");
        // Across these tests the launcher flags decide the menu: the first goes with Settings, and
        // the second chooses Switch user over Log out.
        MainActivity activity = start(launcher(true, true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Url_Main_Page).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_enhancement_portal).getVisibility());
        // The whole list is compared, so the order of the menu entries is part of what is checked.
        assertEquals(Arrays.asList(string(R.string.action_settings), string(R.string.action_about),
                string(R.string.action_switch_user)), popup(activity, R.id.iv_menu));
    }

    @Test
    public void theRefusedLicenceShowsItsDialogAndItsOkEndsTheApp() {
        MainActivity activity = start(null);
        // A standalone start gets no licence answer, so the refusal dialog is already up by the
        // time start returns.
        assertEquals(string(R.string.license_error), dialogTitle());
        assertEquals(string(R.string.no_license_service_prompt), shadowOf(dialog()).getMessage().toString());
        ok();
        assertTrue(activity.isFinishing());
        // OK both finishes the activity and kills the process, and the process kill is read back
        // from ShadowProcess for this process's own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void theDropdownShowsTheEnabledPortalsAndLoadsTheChosenOne() {
        // With portals two and four switched off, the dropdown lists only one and three. Portal
        // three's home page is not a URL, so choosing it loads the bundled invalid-URL page
        // instead.
        prefs().edit().putBoolean("pref_key_portal_two_enabled", false).putBoolean("pref_key_portal_four_enabled", false)
                .putString("pref_key_portal_three_homepage", "not a url").commit();
        MainActivity activity = start(null);
        assertEquals(Arrays.asList("Portal One", "Portal Three"), popup(activity, R.id.iv_dropdown));
        choose(activity, R.id.iv_dropdown, "Portal Three");
        assertEquals("file:///android_asset/invalidURL.html", url(activity, R.id.activity_main_portal_three));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_portal_three).getVisibility());
    }

    @Test
    public void homeReloadsThePortalsHomePageAndRefreshReloadsTheView() {
        prefs().edit().putBoolean("pref_key_options_portal_home_page_button", true).commit();
        MainActivity activity = start(null);
        android.webkit.WebView portal = (android.webkit.WebView) activity.findViewById(R.id.activity_main_portal_one);
        // Moving the portal to another page first proves that home reloads the configured home
        // page rather than leaving the view as it was.
        portal.loadUrl("http://example.com/page");
        click(activity, R.id.iv_home);
        assertEquals("file:///android_asset/portalOneHome.html", url(activity, R.id.activity_main_portal_one));
        click(activity, R.id.iv_refresh);
        // Refresh reloads the current page instead of navigating, so it is counted through the
        // shadow's reload invocations.
        assertEquals(1, shadowOf(portal).getReloadInvocations());
    }

    @Test
    public void theAddressBarLoadsWhitelistedUrlsAndSearchesEverythingElse() {
        // The whitelist is comma separated, and an entry may have a scheme or not. Search engine
        // "2" is the one whose search URL the assertion below expects.
        enhancement("http://example.com,example.org");
        prefs().edit().putString("pref_key_storage_search_engine", "2").commit();
        MainActivity activity = start(null);

        type(activity, "http://example.com");
        assertEquals("http://example.com", url(activity, R.id.activity_main_enhancement_portal));
        type(activity, "HTTP://Example.org/Docs?id=AbC");
        // The host is matched regardless of case, and the text is loaded exactly as typed, query
        // included.
        assertEquals("HTTP://Example.org/Docs?id=AbC", url(activity, R.id.activity_main_enhancement_portal));
        type(activity, "http://other.org");
        // A URL off the whitelist becomes a search for the whole typed text, form-encoded, with
        // ':' as %3A and '/' as %2F.
        assertEquals("http://www.bing.com/search?q=http%3A%2F%2Fother.org", url(activity, R.id.activity_main_enhancement_portal));
        type(activity, "");
        // Empty input falls back to the enhancement portal's bundled home page.
        assertEquals("file:///android_asset/enhancementHome.html", url(activity, R.id.activity_main_enhancement_portal));
    }

    @Test
    public void theMenuOpensAboutWithTheLicenceFieldsAndSettingsForTheAdmin() {
        MainActivity activity = start(launcher(true, false));
        choose(activity, R.id.iv_menu, string(R.string.action_about));
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutScreenActivity.class.getName(), about.getComponent().getClassName());
        AboutScreenActivity screen = org.robolectric.Robolectric.buildActivity(AboutScreenActivity.class, about).setup().get();
        // The About screen puts its text into the first child of the content view.
        String shown = ((TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown.startsWith(about.getStringExtra("com.honeywell.enterprisebrowser.VERSION_MESSAGE")));
        // Started this way the activity has no licence details, so all five fields of the about
        // message read Unavailable.
        assertTrue(shown.contains(string(R.string.about_message, "Unavailable", "Unavailable", "Unavailable", "Unavailable", "Unavailable")));

        choose(activity, R.id.iv_menu, string(R.string.action_settings));
        assertEquals(SettingScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchUserWaitsForTheLaunchersAnswerAndLogOutAsksFirst() {
        MainActivity activity = start(launcher(false, true));
        choose(activity, R.id.iv_menu, string(R.string.action_switch_user));
        assertEquals("android.intent.action.switch_user_activity", last().getAction());
        // The waiting dialog must stay up until the launcher's completion broadcast arrives; idle
        // lets the registered receiver run and dismiss it.
        android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        app.sendBroadcast(new Intent("android.intent.action.switch_user_activity_complete"));
        idle();
        assertFalse(wait.isShowing());

        // A second activity is started with other flags in the same test, so the menu offers Log
        // out, which asks for confirmation before anything is broadcast.
        activity = start(launcher(false, false));
        choose(activity, R.id.iv_menu, string(R.string.action_logout));
        assertEquals(string(R.string.preferences_log_out), dialogTitle());
        ok();
        assertEquals("android.intent.action.log_out_activity", last().getAction());
    }

    /**
     * Returns the latest broadcast; it throws IndexOutOfBoundsException if nothing was sent.
     */
    private Intent last() {
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void exitAsksForThePasswordAndRefusesAWrongOne() {
        prefs().edit().putBoolean("pref_key_options_exit_pw_enable", true).commit();
        MainActivity activity = start(null);
        choose(activity, R.id.iv_menu, string(R.string.action_exit));
        assertEquals(string(R.string.prompt_exit), dialogTitle());
        // OK is pressed with the password field left empty, so the check fails: a toast appears
        // and the activity keeps running.
        ok();
        assertEquals(string(R.string.invalid_password), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
