/*
 * Runs MainActivity under Robolectric the way a user would. Each helper that acts then calls
 * idle(), so the main looper's queued work finishes before the test checks anything. start makes
 * the launcher service's binding connect to a real binder. popup and choose read the list of the
 * latest popup window, and the dialog helpers act on the latest alert dialog.
 */
package com.honeywell.enterprisebrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.honeywell.tools.launchersystemservice.EBOperationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Drives the browser the way a person does: its preferences, its start, its buttons and popups. */
final class Browser {
    /**
     * The application's default shared preferences, where the tests write the portal and whitelist
     * keys.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Started with the launcher's extras, or with none when extras is null, on a device that has 003 installed. */
    static MainActivity start(Intent extras) {
        Intent service = new Intent().setClassName("com.honeywell.tools.launchersystemservice", EBOperationService.class.getName());
        // Makes bindService to that component connect to the binder of a created
        // EBOperationService, so the activity's binding succeeds under the test runner.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(EBOperationService.class, service).create().get().onBind(service));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup runs create, start, post-create, resume and visible; idle then runs whatever those
        // steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The Enhancement portal on, with this comma list as its whitelist. */
    static void enhancement(String whitelist) {
        prefs().edit().putBoolean("pref_key_enhancement_enable_enhancement", true)
                .putString("pref_key_whitelist_URL_Domain", whitelist).commit();
    }

    /** The device's active network, of this type, connected. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected, available network of the given type with subtype 0, as the connectivity
        // checks see it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** Types into the address bar and presses Enter. */
    static void type(MainActivity activity, String text) {
        EditText address = activity.findViewById(R.id.Url_Main_Page);
        address.setText(text);
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static Intent launcher(boolean admin, boolean singleUser) {
        return new Intent().putExtra("isOpenedFromLauncher", true).putExtra("isAdminLoggedIn", admin)
                .putExtra("mSingleUserMode", singleUser);
    }

    static void idle() {
        // Runs every task due on the main looper, so posted work finishes before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String url(MainActivity activity, int webViewId) {
        // The URL last passed to the web view's load call, as its shadow recorded it.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** The items of the popup that the view opens. */
    static List<String> popup(MainActivity activity, int id) {
        click(activity, id);
        ListView list = popupList();
        List<String> items = new ArrayList<>();
        // Each row is built through the adapter with no recycled view, and its text is read from
        // tv_item.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            items.add(((TextView) item.findViewById(R.id.tv_item)).getText().toString());
        }
        return items;
    }

    static void choose(MainActivity activity, int id, String item) {
        // Opens the popup and finds the item's index; the item must be one of its rows, because
        // indexOf gives -1 otherwise.
        int position = popup(activity, id).indexOf(item);
        ListView list = popupList();
        // Clicks the row by position, passing the position as the row id as well.
        list.performItemClick(null, position, position);
        idle();
    }

    private static ListView popupList() {
        // The most recently shown popup window, so this must run right after the click that opened
        // it.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content.findViewById(R.id.lv_popup);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    static void press(int button) {
        // Acts on the latest alert dialog; button is one of DialogInterface's BUTTON_ constants.
        dialog().getButton(button).performClick();
        idle();
    }

    static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static String string(int id, Object... args) {
        // The format arguments fill the resource's placeholders.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
