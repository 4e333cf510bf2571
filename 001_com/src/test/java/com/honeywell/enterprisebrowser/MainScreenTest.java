/*
 * Exercises MainActivity's portals with the app's own preferences, reaching the WebViews' clients
 * through their shadows and calling the callbacks directly, as WebView itself would. The helpers
 * build the inputs: rule writes access rules as JSON into the RuleSet preferences, and blocked
 * types a URL and checks that the toast and the loaded page agree. Answers from web prompts
 * collect in the shared answers list, key events in the InputPath shadow, and System.exit calls
 * become a boolean through exits. Work the activity does off the test thread is waited for with
 * bounded loops that sleep and then idle the main looper.
 */
package com.honeywell.enterprisebrowser;

import static com.honeywell.enterprisebrowser.Browser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The main screen's jobs, run from MainActivity's own start with the app's own preferences. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final int ENHANCEMENT = R.id.activity_main_enhancement_portal;

    private static WebView view(MainActivity activity, int id) {
        // The generic findViewById casts at the call site, so an id that is not a WebView fails
        // here with ClassCastException.
        return activity.findViewById(id);
    }

    private static void touch(View view, int action, float y) {
        // One pointer at x 10 and the given y, fed to onTouchEvent directly, which skips any
        // OnTouchListener that dispatchTouchEvent would call first.
        view.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    @Test
    public void aLinkClickedInTheEnhancementPortalLoadsOnlyWhenWhitelisted() {
        enhancement("example.com");
        MainActivity activity = start(null);
        WebView portal = view(activity, ENHANCEMENT);
        WebViewClient client = shadowOf(portal).getWebViewClient();
        // The touch comes first because a clicked link has one before its navigation.
        touch(portal, MotionEvent.ACTION_DOWN, 10);

        // The client returns true in both cases, so it decides on the load itself: off the
        // whitelist it shows the not-whitelisted dialog and loads nothing.
        assertTrue(client.shouldOverrideUrlLoading(portal, "http://evil.org/page"));
        assertEquals(string(R.string.title_URL_Domain_not_whitelisted), dialogTitle());
        assertNotEquals("http://evil.org/page", url(activity, ENHANCEMENT));

        assertTrue(client.shouldOverrideUrlLoading(portal, "http://example.com/Page?id=AbC"));
        assertEquals("http://example.com/Page?id=AbC", url(activity, ENHANCEMENT));
        // Once the page finishes, its URL is copied into the address bar unchanged.
        client.onPageFinished(portal, "http://example.com/Page?id=AbC");
        assertEquals("http://example.com/Page?id=AbC", ((android.widget.EditText) activity.findViewById(R.id.Url_Main_Page)).getText().toString());
    }

    /**
     * The name is both the preference key and the rule's name field. urls, days and times are
     * pasted in raw, so callers pass quoted, comma-joined items, and an empty string gives an
     * empty array. For example, rule("wifi", "\"wifi.com\"", true, false, EVERY_DAY, "") stores a
     * rule for wifi.com that allows wifi only, on every day, with no times.
     */
    private static void rule(String name, String urls, boolean wifi, boolean mobile, String days, String times) {
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_pref_for_RuleSet", 0).edit().putString(name,
                "{\"name\":\"" + name + "\",\"wifi\":" + wifi + ",\"mobileData\":" + mobile + ",\"urls\":[" + urls
                        + "],\"days\":[" + days + "],\"times\":[" + times + "]}").commit();
    }

    /**
     * These are the seven US short day names, the same form SimpleDateFormat "EEE" with Locale.US
     * gives for today below.
     */
    private static final String EVERY_DAY = "\"Mon\",\"Tue\",\"Wed\",\"Thu\",\"Fri\",\"Sat\",\"Sun\"";

    private static boolean blocked(MainActivity activity, String url) {
        // Resetting first stops an earlier URL's toast from being counted for this one.
        ShadowToast.reset();
        type(activity, url);
        boolean blocked = string(R.string.toast_entered_URL_is_blocked).equals(ShadowToast.getTextOfLatestToast());
        // Blocking has to show the toast and leave the URL unloaded, and allowing has to do
        // neither; any mix fails here.
        assertEquals(!blocked, url.equals(url(activity, ENHANCEMENT)));
        return blocked;
    }

    @Test
    public void accessRulesLoadOrBlockByNetworkDayAndTime() {
        enhancement("wifi.com,mobile.com,weekend.com,later.com,now.com");
        String today = new SimpleDateFormat("EEE", Locale.US).format(new Date());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        rule("wifi", "\"wifi.com\"", true, false, EVERY_DAY, "");
        rule("mobile", "\"mobile.com\"", false, true, EVERY_DAY, "");
        // The first replace removes today when it is followed by a comma. The second covers
        // Sunday, which is last in the list and has only a comma before it. For example, on Wed
        // six days are left, so weekend.com is blocked today.
        rule("otherDays", "\"weekend.com\"", true, true, EVERY_DAY.replace("\"" + today + "\",", "").replace(",\"" + today + "\"", ""), "");
        // The window is two hours ahead and wraps past midnight: at hour 23 it gives 01:00-01:30,
        // so it never covers the current time.
        rule("later", "\"later.com\"", true, true, EVERY_DAY, String.format(Locale.US, "\"%02d:00-%02d:30\"", (hour + 2) % 24, (hour + 2) % 24));
        // A zero-length window at the current minute sits beside a whole-day window; one matching
        // window is enough to allow the URL.
        rule("now", "\"now.com\"", true, true, EVERY_DAY, "\"" + now + "-" + now + "\",\"00:00-23:59\"");
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = start(null);

        assertFalse(blocked(activity, "http://wifi.com"));
        assertTrue(blocked(activity, "http://mobile.com"));
        assertTrue(blocked(activity, "http://weekend.com"));
        assertTrue(blocked(activity, "http://later.com"));
        assertFalse(blocked(activity, "http://now.com"));
        // Switching to mobile data under the same activity shows that the network check is made at
        // every load, not once at start.
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(blocked(activity, "http://wifi.com"));
        assertFalse(blocked(activity, "http://mobile.com"));
    }

    @Test
    public void aRulesWildcardEntryMatchesOnlyItsOwnPrefix() {
        // A '%' at the end of an entry works as a prefix wildcard. The intranet rule allows
        // neither network, so anything under its prefix is blocked, while news.org, which no rule
        // covers, loads.
        enhancement("http://intranet.com/%,http://news.org/%");
        rule("intranet", "\"http://intranet.com/%\"", false, false, EVERY_DAY, "");
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = start(null);
        assertTrue(blocked(activity, "http://intranet.com/pay"));
        assertFalse(blocked(activity, "http://news.org/today"));
    }

    private static RecentsList recents(MainActivity activity) {
        return activity.findViewById(R.id.recents);
    }

    private static android.widget.LinearLayout card(MainActivity activity, int position) {
        // The RecentsList's first child holds the cards in order, and position counts from 1.
        return (android.widget.LinearLayout) ((android.view.ViewGroup) recents(activity).getChildAt(0)).getChildAt(position - 1);
    }

    private static View cardPart(MainActivity activity, int position, int part) {
        // Within a card's first child, part 0 is the page's title text and part 1 removes the
        // card.
        return ((android.view.ViewGroup) card(activity, position).getChildAt(0)).getChildAt(part);
    }

    @Test
    public void recentsShowTheLastPagesAsCardsThatLoadAndRemove() {
        enhancement("one.com,two.com,three.com");
        MainActivity activity = start(null);
        type(activity, "http://one.com");
        type(activity, "http://two.com");
        type(activity, "http://three.com");
        click(activity, R.id.iv_multitab);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        // Three typed pages give three cards, the oldest first.
        assertEquals(3, ((android.view.ViewGroup) recents(activity).getChildAt(0)).getChildCount());
        assertEquals("http://one.com", ((android.widget.TextView) cardPart(activity, 1, 0)).getText().toString());

        cardPart(activity, 1, 1).performClick();
        // Removing card 1 shifts the rest up, so two.com becomes card 1 and three.com card 2.
        assertEquals(2, ((android.view.ViewGroup) recents(activity).getChildAt(0)).getChildCount());
        assertEquals("http://two.com", ((android.widget.TextView) cardPart(activity, 1, 0)).getText().toString());

        cardPart(activity, 2, 0).performClick();
        // The load from a card is posted, so the looper has to run before the portal's URL and the
        // pager's visibility change.
        idle();
        assertEquals("http://three.com", url(activity, ENHANCEMENT));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pager).getVisibility());
    }

    @Test
    public void aNetworkChangeReloadsThePortalsThatAskForIt() throws Exception {
        // Auto-reload "1" reloads on any network change, "2" waits for the internet probe, and "0"
        // never reloads.
        prefs().edit().putString("pref_key_portal_one_auto_reload", "1").putString("pref_key_portal_two_auto_reload", "2")
                .putString("pref_key_portal_three_auto_reload", "0").commit();
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = start(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        // The reload comes from work off the test thread, so the loop waits for it for up to 300 ×
        // 50 ms, 15 s in all.
        for (int i = 0; i < 300 && shadowOf(view(activity, R.id.activity_main_portal_one)).getReloadInvocations() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, shadowOf(view(activity, R.id.activity_main_portal_one)).getReloadInvocations());
        assertEquals(0, shadowOf(view(activity, R.id.activity_main_portal_three)).getReloadInvocations());

        // the internet probe's answer: "2" reloads only when the internet is reachable
        int two = shadowOf(view(activity, R.id.activity_main_portal_two)).getReloadInvocations();
        // Messages 0 and 1 on uiHandler stand for the probe's two answers. The count is taken just
        // before, since a probe answer may already have come in during the wait above.
        activity.uiHandler.sendEmptyMessage(0);
        idle();
        assertEquals(two, shadowOf(view(activity, R.id.activity_main_portal_two)).getReloadInvocations());
        activity.uiHandler.sendEmptyMessage(1);
        idle();
        assertEquals(two + 1, shadowOf(view(activity, R.id.activity_main_portal_two)).getReloadInvocations());
    }

    /** Runs the action and tells whether it ended the app through System.exit. */
    @SuppressWarnings("removal")
    private static boolean exits(Runnable action) {
        // A local exception type means only this manager's throw is caught; any other exception
        // from the action still propagates.
        class Exit extends SecurityException {
        }
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
        try {
            action.run();
            return false;
        } catch (Exit e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void backGoesBackInThePageAndALongPressExits() {
        prefs().edit().putBoolean("pref_key_back_key_to_page", true).putBoolean("pref_key_back_key_to_exit", true).commit();
        final MainActivity activity = start(null);
        shadowOf(view(activity, R.id.activity_main_portal_one)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(view(activity, R.id.activity_main_portal_one)).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // The long press of Back ends the app through System.exit, which exits turns into true
        // instead of stopping the JVM.
        assertTrue(exits(new Runnable() {
            @Override
            public void run() {
                activity.onKeyLongPress(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            }
        }));
    }

    @Test
    public void theExitPasswordIsCheckedAgainstItsSha256AndAnOldMd5IsMigrated() {
        // Only an MD5 hash is stored at the start, so the first correct entry must match against
        // it.
        prefs().edit().putBoolean("pref_key_options_exit_pw_enable", true)
                .putString("pref_key_options_exit_password", HashUtil.hashString("12345678", "MD5")).commit();
        final MainActivity activity = start(null);
        for (String password : new String[]{"", "1234", "12345678"}) {
            // With the exit password on, Back opens the password prompt each round instead of
            // leaving.
            activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            assertEquals(string(R.string.prompt_exit), dialogTitle());
            findEdit(dialog().getWindow().getDecorView()).setText(password);
            ShadowToast.reset();
            boolean exited = exits(new Runnable() {
                @Override
                public void run() {
                    ok();
                }
            });
            // Only the correct password exits; the empty and the short one each get the
            // invalid-password toast instead.
            assertEquals(password.equals("12345678"), exited);
            assertEquals(!exited, string(R.string.invalid_password).equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the correct entry, the stored MD5 hash has been replaced by the SHA-256 hash of
        // the same password.
        assertEquals(HashUtil.hashString("12345678", "SHA-256"),
                prefs().getString("pref_key_options_exit_password", null));
    }

    private static android.widget.EditText findEdit(View view) {
        // Depth-first search that returns the first EditText in child order, or null if the tree
        // has none.
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String settings(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "settings";
        System.arraycopy(args, 0, command, 1, args.length);
        // Starts the settings command as a process on the machine running the JVM, with the given
        // arguments after the command name.
        Process process = new ProcessBuilder(command).start();
        // All output is read before waitFor, so a full pipe cannot stall the child; it is trimmed
        // so the comparisons can match exactly.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    @Test
    public void fullScreenGoesThroughTheLauncherSystemServiceAndIsUndone() throws Exception {
        // Setting the value to "null" first gives a known start, so the later check can only pass
        // because of the activity.
        settings("put", "global", "policy_control", "null");
        // Full-screen mode with system-bar mode "3" goes through the global policy_control
        // setting, where the app names its own package as immersive.
        prefs().edit().putBoolean("pref_key_full_screen_mode", true).putString("pref_key_systembar_remove_mode", "3").commit();
        start(null);
        assertEquals("immersive.full=com.honeywell.enterprisebrowser", settings("get", "global", "policy_control"));

        prefs().edit().putBoolean("pref_key_full_screen_mode", false).commit();
        start(null);
        assertEquals("null", settings("get", "global", "policy_control"));
    }

    private static void tap(View view, float x1, float y1, float x2, float y2) {
        // DOWN, then UP 50 ms later, both sent through dispatchTouchEvent so touch listeners and
        // gesture handling see them. For example, y 400 to 200 is an upward swipe of 200 px.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    @Test
    public void titleBarModes() {
        MainActivity activity = start(null);
        assertTrue(activity.getActionBar().isShowing());
        WebView portal = view(activity, R.id.activity_main_portal_one);
        // In the default mode an upward swipe on the page hides the action bar, and the downward
        // swipe after it brings it back.
        tap(portal, 100, 400, 100, 200);
        assertFalse(activity.getActionBar().isShowing());
        tap(portal, 100, 200, 100, 400);
        assertTrue(activity.getActionBar().isShowing());

        prefs().edit().putString("pref_key_appearance_bar_mode", "1").commit();
        // Mode "1" starts with the action bar hidden.
        assertFalse(start(null).getActionBar().isShowing());

        prefs().edit().putString("pref_key_appearance_bar_mode", "2").commit();
        activity = start(null);
        assertFalse(activity.getActionBar().isShowing());
        View overlay = activity.findViewById(R.id.bar_mode_overlay);
        // Mode "2" adds a TitleBarView as the last child of the container and keeps it GONE until
        // the overlay is tapped.
        View titleBar = ((android.view.ViewGroup) activity.findViewById(R.id.container)).getChildAt(
                ((android.view.ViewGroup) activity.findViewById(R.id.container)).getChildCount() - 1);
        assertTrue(titleBar instanceof TitleBarView);
        assertEquals(View.GONE, titleBar.getVisibility());
        tap(overlay, 50, 10, 50, 10);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void webSettingsFollowThePreferencesPerPortal() {
        // Keys without a portal name apply to every portal, and text size and viewport keys are
        // per portal. Turning popup blocking off turns multiple windows on, and turning network
        // images off turns image blocking on.
        prefs().edit().putBoolean("pref_key_security_javascript", false).putBoolean("pref_key_options_load_network_images", false)
                .putBoolean("pref_key_options_block_popups", false).putString("pref_key_options_text_encoding", "ISO-8859-1")
                .putBoolean("pref_key_appearance_desktop_view", true)
                .putInt("pref_key_portal_one_text_size_text_scaling", 150).putInt("pref_key_portal_one_text_size_text_default", 20)
                .putBoolean("pref_key_portal_one_use_wide_viewport", false).putString("pref_key_portal_one_min_viewport_width", "300")
                .putInt("pref_key_enhancement_text_size_text_scaling", 80).commit();
        MainActivity activity = start(null);
        android.webkit.WebSettings one = view(activity, R.id.activity_main_portal_one).getSettings();
        assertFalse(one.getJavaScriptEnabled());
        assertTrue(one.getBlockNetworkImage());
        assertTrue(one.supportMultipleWindows());
        assertEquals("ISO-8859-1", one.getDefaultTextEncodingName());
        assertEquals(string(R.string.desktopUserAgent), one.getUserAgentString());
        assertEquals(150, one.getTextZoom());
        assertEquals(20, one.getDefaultFontSize());
        assertFalse(one.getUseWideViewPort());
        // The minimum viewport width is stored as the string "300" and ends up as the WebView's
        // minimum width.
        assertEquals(300, view(activity, R.id.activity_main_portal_one).getMinimumWidth());
        // Portal two has no text-scaling preference, so it keeps the default zoom of 100.
        assertEquals(100, view(activity, R.id.activity_main_portal_two).getSettings().getTextZoom());
        assertEquals(80, view(activity, ENHANCEMENT).getSettings().getTextZoom());
    }

    @Test
    public void cacheAndCookiesAreClearedOnStartAndOnTheSecurityScreensRequest() {
        android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();
        // The Expires attribute makes this a persistent cookie rather than a session one, so only
        // an explicit clear removes it.
        String persistent = "a=b; Expires=Fri, 01 Jan 2100 00:00:00 GMT";
        // The same start runs once with clearing off, where cache and cookie survive, and once
        // with it on, where both are cleared.
        for (boolean clear : new boolean[]{false, true}) {
            cookies.setCookie("http://example.com", persistent);
            prefs().edit().putBoolean("pref_key_clear_cache_on_start", clear).putBoolean("pref_key_clear_cookies_on_start", clear).commit();
            MainActivity activity = start(null);
            assertEquals(clear, shadowOf(view(activity, R.id.activity_main_portal_one)).wasClearCacheCalled());
            assertEquals(clear ? null : "a=b", cookies.getCookie("http://example.com"));
        }

        prefs().edit().putBoolean("pref_key_clear_cache_on_start", false).putBoolean("pref_key_clear_cookies_on_start", false).commit();
        enhancement("one.com");
        // Loading a page first fills the multitab store, so finding it empty later shows that the
        // clear reached it.
        type(start(null), "http://one.com");
        cookies.setCookie("http://example.com", persistent);
        SecuritySettingsActivity security = org.robolectric.Robolectric.buildActivity(SecuritySettingsActivity.class).setup().get();
        android.preference.PreferenceFragment page = (android.preference.PreferenceFragment) security.getFragmentManager().findFragmentById(R.id.container);
        page.findPreference("pref_key_cookies_history_clear_all").performClick(page.getPreferenceScreen());
        idle();
        // Clear all asks for confirmation; OK only marks the reset, and the next start carries it
        // out and sets needsCacheReset back to false.
        ok();
        start(null);
        assertNull(cookies.getCookie("http://example.com"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("shared_pref_for_multitab", 0).getAll().isEmpty());
        assertFalse(MainActivity.needsCacheReset);
    }

    /** A web prompt's answer: what the page's handler or callback was told. */
    private static final java.util.List<String> answers = new java.util.ArrayList<>();

    @Test
    public void httpAuthAsksForTheCredentials() {
        MainActivity activity = start(null);
        WebView one = view(activity, R.id.activity_main_portal_one);
        android.webkit.HttpAuthHandler handler = new android.webkit.HttpAuthHandler() {
            @Override
            public boolean useHttpAuthUsernamePassword() {
                return true;
            }

            @Override
            public void proceed(String user, String password) {
                answers.add(user + ":" + password);
            }
        };
        answers.clear();
        shadowOf(one).getWebViewClient().onReceivedHttpAuthRequest(one, handler, "host", "realm");
        // The dialog title carries the portal's number, 1 for portal one.
        assertEquals(string(R.string.portal_authentication, 1), dialogTitle());
        // The two fields share one parent, user name first and then password, and OK passes both
        // to the handler's proceed.
        android.view.ViewGroup fields = (android.view.ViewGroup) findEdit(dialog().getWindow().getDecorView()).getParent();
        ((android.widget.EditText) fields.getChildAt(0)).setText("ann");
        ((android.widget.EditText) fields.getChildAt(1)).setText("secret");
        ok();
        assertEquals(java.util.Arrays.asList("ann:secret"), answers);
    }

    @Test
    public void sslErrorsAndGeolocationFollowTheirPolicies() {
        for (String policy : new String[]{"0", "1", "2"}) {
            // One value sets both policies: "0" cancels the SSL error and denies location, "1"
            // proceeds and allows, and "2" asks in a dialog.
            prefs().edit().putString("pref_key_security_handle_ssl_errors", policy).putString("pref_key_location_access", policy).commit();
            MainActivity activity = start(null);
            // Portal one and the enhancement portal are both checked because each has its own
            // clients, and both must follow the same policy.
            for (int id : new int[]{R.id.activity_main_portal_one, ENHANCEMENT}) {
                WebView portal = view(activity, id);
                answers.clear();
                shadowOf(portal).getWebViewClient().onReceivedSslError(portal, new android.webkit.SslErrorHandler() {
                    @Override
                    public void proceed() {
                        answers.add("proceed");
                    }

                    @Override
                    public void cancel() {
                        answers.add("cancel");
                    }
                }, new android.net.http.SslError(android.net.http.SslError.SSL_UNTRUSTED,
                        new android.net.http.SslCertificate("x", "y", "2020-01-01", "2030-01-01")));
                shadowOf(portal).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://x",
                        (origin, allow, retain) -> answers.add("location " + allow));
                if (policy.equals("2")) {
                    assertEquals(string(R.string.location_sharing), dialogTitle());
                    ok();
                    // Under "2" the location dialog opens over the SSL one, so OK answers location
                    // only. The SSL dialog stays up as the second-last shown, and no SSL answer is
                    // recorded.
                    assertEquals(string(R.string.ssl_error), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getShownDialogs().get(
                            org.robolectric.shadows.ShadowAlertDialog.getShownDialogs().size() - 2)).getTitle().toString());
                    assertEquals(java.util.Arrays.asList("location true"), answers);
                } else {
                    assertEquals(policy.equals("1") ? java.util.Arrays.asList("proceed", "location true")
                            : java.util.Arrays.asList("cancel", "location false"), answers);
                }
            }
        }
    }

    @Test
    public void anImageUploadOpensTheCameraAndOtherTypesAreRefused() {
        // the device's storage: its Pictures folder sits in the external storage root
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The external storage root is pointed at the Pictures folder's parent, so the camera's
        // output file is created in a folder that exists.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        MainActivity activity = start(null);
        Intent camera = null;
        for (int id : new int[]{R.id.activity_main_portal_one, ENHANCEMENT}) {
            WebView portal = view(activity, id);
            shadowOf(activity).clearNextStartedActivities();
            final String[] accept = {"image/*"};
            android.webkit.WebChromeClient.FileChooserParams params = new android.webkit.WebChromeClient.FileChooserParams() {
                public int getMode() { return 0; }
                public String[] getAcceptTypes() { return accept; }
                public boolean isCaptureEnabled() { return true; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return null; }
            };
            // An image type with capture on is handled by returning true and starting the camera
            // for a result.
            assertTrue(shadowOf(portal).getWebChromeClient().onShowFileChooser(portal, uris -> answers.add("chosen"), params));
            camera = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // The output URI comes from the app's file provider and names a .jpg file, so the
            // camera writes into the app's own file.
            assertEquals("com.honeywell.enterprisebrowser.provider", output.getAuthority());
            assertTrue(output.getPath().endsWith(".jpg"));
        }
        // the photo goes to the page, and the next chooser, as a platform before 5.0 opens it, gets the next photo
        answers.clear();
        shadowOf(activity).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        android.webkit.ValueCallback next = uri -> answers.add("next");
        ((MainActivity.PortalChromeClient) shadowOf(view(activity, R.id.activity_main_portal_one)).getWebChromeClient()).openFileChooser(next, "image/*");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        assertEquals(java.util.Arrays.asList("chosen", "next"), answers);

        // Any accept type other than an image is refused: the chooser returns false and shows the
        // wrong-type toast.
        for (int id : new int[]{R.id.activity_main_portal_one, ENHANCEMENT}) {
            WebView portal = view(activity, id);
            ShadowToast.reset();
            assertFalse(shadowOf(portal).getWebChromeClient().onShowFileChooser(portal, uris -> { }, new android.webkit.WebChromeClient.FileChooserParams() {
                public int getMode() { return 0; }
                public String[] getAcceptTypes() { return new String[]{"application/pdf"}; }
                public boolean isCaptureEnabled() { return false; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { return null; }
            }));
            assertEquals(string(R.string.toast_wrong_input_type), ShadowToast.getTextOfLatestToast());
        }
    }

    /** The system's input path, which this host delivers nowhere: records the key events that reach it. */
    @Implements(android.app.Instrumentation.class)
    public static class InputPath extends ShadowInstrumentation {
        /**
         * A synchronized list, so the adds and the test's reads cannot race if keys are sent off
         * the test thread.
         */
        static final java.util.List<String> sent = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

        @Implementation
        protected void sendKeySync(KeyEvent event) {
            // Each event is recorded as "down" or "up" with its key code, in the order it arrives,
            // instead of being delivered.
            sent.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
        }
    }

    @Test
    @Config(shadows = InputPath.class)
    public void theFunctionKeyPadSendsF1ToF12AndHidesItselfAfterAKey() throws Exception {
        prefs().edit().putBoolean("pref_key_function_keyboard", true).putBoolean("pref_key_function_keyboard_auto_hide", true).commit();
        MainActivity activity = start(null);
        InputPath.sent.clear();
        for (int position : new int[]{0, 11}) {
            // The keyboard button is clicked every round because auto-hide took the pad away after
            // the previous key.
            click(activity, R.id.iv_keyboard);
            View pad = activity.findViewById(R.id.rl_EBSIP_container);
            assertEquals(View.VISIBLE, pad.getVisibility());
            android.widget.GridView keys = (android.widget.GridView) activity.findViewById(R.id.gv_main);
            assertEquals(12, keys.getAdapter().getCount());
            // Position 0 must send F1 and position 11 F12, as the final list checks.
            keys.performItemClick(keys.getAdapter().getView(position, null, keys), position, position);
            // The pad hides after the key has gone out, so the loop waits for it for up to 100 ×
            // 20 ms, 2 s in all.
            for (int i = 0; i < 100 && pad.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(View.GONE, pad.getVisibility());
        }
        assertEquals(java.util.Arrays.asList("down " + KeyEvent.KEYCODE_F1, "up " + KeyEvent.KEYCODE_F1,
                "down " + KeyEvent.KEYCODE_F12, "up " + KeyEvent.KEYCODE_F12), InputPath.sent);
    }

    @Test
    public void thePagesSipObjectShowsAndHidesTheKeyboard() {
        MainActivity activity = start(null);
        // The page reaches the keyboard through a JavaScript interface named "sip".
        KeyboardBridge sip = (KeyboardBridge) shadowOf(view(activity, R.id.activity_main_portal_one)).getJavascriptInterface("sip");
        android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        sip.show();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        sip.hide();
        // Hiding goes through the looper, so it only takes effect after idle.
        idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void pullingDownFromTheTopReloadsThePageThroughTheRulesWhenSwitchedOn() {
        enhancement("example.com");
        // The rule allows neither network, so a reload that goes through the rules can never load
        // example.com.
        rule("closed", "\"example.com\"", false, false, EVERY_DAY, "");
        for (boolean on : new boolean[]{false, true}) {
            prefs().edit().putBoolean("pref_key_options_pull_down_refresh", on).commit();
            MainActivity activity = start(null);
            EBWebView portal = (EBWebView) view(activity, ENHANCEMENT);
            portal.loadUrl("http://example.com/");
            // The clampedY flag marks the page as overscrolled at the top, which a pull needs
            // before it can count.
            portal.onOverScrolled(0, 0, false, true);
            touch(portal, MotionEvent.ACTION_DOWN, 50);
            // A downward drag from y 50 to 300 is the pull. When it is switched on, the reload is
            // blocked and the portal falls back to its home page; when off, the page stays.
            touch(portal, MotionEvent.ACTION_UP, 300);
            assertEquals(on ? "file:///android_asset/enhancementHome.html" : "http://example.com/", url(activity, ENHANCEMENT));
        }
    }
}
