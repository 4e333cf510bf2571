/*
 * Runs a browser with four portal WebViews and one enhancement WebView that has a URL bar and a
 * recents pager, and currentPortal says which one is in front. readSettingsFromPrefs fills the
 * static BrowserSettings, and onCreate and onResume push it into every WebView before rebuilding
 * the portal popup. Entered URLs pass a whitelist check, loadUrlWithRules then applies stored rule
 * sets for network type, weekday and time, and recordHistory keeps the last four URLs.
 * PortalWebViewClient keeps per-portal load state for the progress bar and a retry button, a bound
 * shell service sets the system bar mode, and the back key can navigate, exit or ask for a
 * password.
 */
package com.honeywell.enterprisebrowser;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.ipc.IEBService;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so that every title-bar icon wired up in onCreate goes through
 * the single onClick method, which switches on the view id. Most behaviour hangs off the shared
 * fields below, so methods here depend on one another having run first: for example, currentPortal
 * must be set before resetWebViews, and whiteListPrefs must be set before loadEnhancementHome.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Per-portal load state. PortalWebViewClient sets LOADING when a page starts, ERROR when an
     * error is received and FINISH when a page finishes without a pending error. updateProgress
     * shows the progress bar only for LOADING, and an ERROR state on the front portal makes the
     * back button appear as a retry control.
     */
    public enum PortalState {
        LOADING,
        ERROR,
        FINISH
    }

    /**
     * Names the WebView that is in front. Portal1 to Portal4 map to portalOneView to
     * portalFourView and to the ints 1 to 4 given to PortalWebViewClient. EnhancementPortal is the
     * URL-bar WebView. showPortal, loadPortal and goBackInActivePortal all dispatch on this value.
     */
    public enum PortalId {
        Portal1,
        Portal2,
        Portal3,
        Portal4,
        EnhancementPortal
    }

    /**
     * Requested all at once with request code 1 in onCreate on API 23 and later. The code writes
     * camera images and, optionally, cache and geolocation files to external storage, serves
     * WebView geolocation prompts and starts the camera for file inputs.
     */
    private static final String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    /**
     * Static, so it outlives a single activity instance. It is set in onServiceConnected and
     * cleared on disconnect and in onDestroy. applyScreenMode dereferences it and is only called
     * from onServiceConnected, right after the assignment.
     */
    private static IEBService shellService = null;
    /**
     * Read by onResume. When it is true, onResume wipes all web storage, cookies, every WebView's
     * cache, history and form data, and the recents slots, then resets the flag so the wipe
     * happens only once per request.
     */
    static Boolean needsCacheReset = false;

    /**
     * Shown in onCreate while session cookies are removed. On API 21 and later the removal
     * callback dismisses it; on older releases a delayed runnable dismisses it after 3000 ms.
     */
    private ProgressDialog initDialog;

    /**
     * Assigned to this in onCreate. Dialogs, receivers and HashUtil.dimensionToPixels use it, so
     * anything that touches it must run after that assignment.
     */
    Context activityContext;
    private WebView portalOneView;
    private WebView portalTwoView;
    private WebView portalThreeView;
    private WebView portalFourView;
    private ImageView menuView;
    private TextView portalTitleView;
    private ImageView refreshView;
    private ImageView multitabView;
    private ImageView whiteListView;

    /**
     * Text currently shown in the title view. The refresh action chooses a portal by comparing
     * this title, case-insensitively, with the configured names, so two portals with the same name
     * always resolve to the earlier one.
     */
    private String currentPortalTitle;
    /**
     * Names of the enabled portals in display order. The popup's click index i indexes this list,
     * so it must be rebuilt together with the adapter, which buildPortalMenu does each time it
     * runs.
     */
    private List<String> portalTitles;

    private PopupWindow menuPopup;
    private PopupWindow portalPopup;

    /**
     * Current settings shared by this class and its inner clients. readSettings replaces it in
     * onCreate, and onResume replaces it only after loadPortalUrls has compared the old homepages
     * with the new ones.
     */
    static BrowserSettings settings;

    // Log in states
    private LicenseManager dropdownHelper = null;
    /**
     * Defaults to true, and the extras overwrite it in onCreate and onNewIntent. The Settings menu
     * entry appears only when this is true and standalone mode is off.
     */
    private Boolean isAdminLoggedIn = true;
    private Boolean isSingleUserMode = false;
    private Boolean isSingleAppMode = false;
    private Boolean isStandaloneMode = false;

    /**
     * False until onCreate stores the result of resetWebViews, which is always true. Until then,
     * portal popup clicks do not change currentPortal.
     */
    private Boolean isPortalSwitchEnabled = false;

    // HTTP Authentication
    String httpAuthUser = "";
    /**
     * Credentials shared by all four PortalWebViewClient instances. Each auth request first sets
     * both to null, then fills them either from the WebView's stored credentials or from the
     * dialog.
     */
    String httpAuthPassword = "";

    // default portal names
    List<String> portalOneNames = Arrays.asList("Portal One", "Portail N° Un", "Portal Uno");
    /**
     * If a saved portal name equals any entry in these lists, readSettingsFromPrefs replaces it
     * with the localized resource title. This way a default name follows the device language
     * instead of staying in the language in which it was saved.
     */
    List<String> portalTwoNames = Arrays.asList("Portal Two", "Portail N° Deux", "Portal Dos");
    List<String> portalThreeNames = Arrays.asList("Portal Three", "Portail N° Trois", "Portal Tres");
    List<String> portalFourNames = Arrays.asList("Portal Four", "Portail N° Quatre", "Portal Cuatro");

    /**
     * All portals start in FINISH, so the progress bar stays hidden until the first onPageStarted.
     */
    private PortalState portalOneState = PortalState.FINISH;
    private PortalState portalTwoState = PortalState.FINISH;
    private PortalState portalThreeState = PortalState.FINISH;
    private PortalState portalFourState = PortalState.FINISH;

    PortalState enhancementPortalState = PortalState.FINISH;

    /**
     * Public and read by nearly every method here. onCreate sets it from the enhancement setting
     * before resetWebViews, because loadEmptyPortal and buildPortalMenu act on whichever portal it
     * names.
     */
    public PortalId currentPortal;
    private boolean firstRun = true;

    /**
     * Cleared once the switch-user completion broadcast has dismissed the wait dialog, so later
     * Switch User taps only send the broadcast.
     */
    private boolean showSwitchUserDialog = true;

    /**
     * Raw type because it holds either the ValueCallback<Uri[]> from onShowFileChooser or the
     * ValueCallback<Uri> from the older openFileChooser path. onActivityResult passes an array or
     * a single Uri according to the API level, then clears it.
     */
    ValueCallback fileChooserCallback = null;
    /**
     * Set by createImageFile. On a cancelled or failed capture, onActivityResult deletes this
     * file; on success, pendingImageUri, a file: URI to the same path, is handed to the page.
     */
    private File pendingImageFile;
    private String pendingImageUri;

    // Title Bar
    Button backButton;
    /**
     * Shared by the portal and enhancement clients. Whichever WebView reports progress last
     * decides whether the bar is visible.
     */
    ProgressBar progressBar;
    EditText urlInput;
    /**
     * Each key maps to a RuleSet stored as JSON. loadUrlWithRules reads every entry on every load,
     * and an empty store skips all rule checks.
     */
    public static SharedPreferences ruleSetPrefs;
    public static SharedPreferences.Editor ruleSetPrefsEditor;

    /**
     * Raised whenever a URL is written to the recents slots or the recents pager is toggled.
     */
    public boolean recentsNeedRefresh = true;
    /**
     * Registered in onCreate for connectivity changes and unregistered in onDestroy. Broadcasts
     * without extras are ignored.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "Received Network Change");
            Bundle bundles = intent.getExtras();
            if (bundles != null) {
                // Only a connected active network starts a reachability probe. A disconnected
                // network that carries EXTRA_NO_CONNECTIVITY is only logged.
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    Log.d(TAG, "Network " + networkInfo.getTypeName() + " connected");
                    // The probe runs on a new thread because network I/O on the main thread
                    // throws. The result returns to the UI thread through uiHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The endpoint answers with an empty 204. A captive portal or
                                // proxy that answers with a page gives a different code or a body,
                                // so only an exact empty 204 counts as reachable.
                                URL url = new URL("http://clients3.google.com/generate_204");
                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestProperty("User-Agent", "Android");
                                conn.setRequestProperty("Connection", "close");
                                // The connect timeout is 1500 ms. A timeout throws and lands in
                                // the catch below, which reports the network as not reachable.
                                conn.setConnectTimeout(1500);
                                conn.connect();
                                if (conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT && conn.getContentLength() == 0)
                                    uiHandler.sendEmptyMessage(1);
                                else
                                    uiHandler.sendEmptyMessage(0);
                                conn.disconnect();
                            } catch (Exception e) {
                                // Any failure, including DNS errors and timeouts, is reported as
                                // message 0, the same as a non-204 answer.
                                e.printStackTrace();
                                uiHandler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.d(TAG, "There's no network connectivity");
                }
            }
        }
    };
    // Message 1: internet reachable, message 0: not reachable
    Handler uiHandler = new InternetCheckHandler(this);
    SharedPreferences whiteListPrefs;
    SharedPreferences multitabPrefs;
    /**
     * Bound in onCreate with BIND_AUTO_CREATE. Each successful binding applies the screen mode
     * once, because applyScreenMode is called only from here.
     */
    private final ServiceConnection shellServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "onServiceConnected");
            // Converts the binder to the IEBService proxy. applyScreenMode then calls it
            // synchronously on the main thread.
            shellService = IEBService.Stub.asInterface(iBinder);
            applyScreenMode();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected");
            shellService = null;
        }
    };
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity. onKeyDown posts exitRunnable with a 1000 ms delay, and onKeyUp or onKeyLongPress
     * removes it.
     */
    private final Handler exitHandler = new Handler();
    // Exits (or asks for the exit password) when the back key is held
    private final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // Both flags are checked again when the runnable runs, because onResume can replace
            // settings between the key press and this moment.
            if (settings.backKeyToPage && settings.backKeyToExit) {
                if (settings.exitPasswordEnabled) {
                    showExitPasswordDialog();
                } else {
                    System.exit(0);
                }
            }
        }
    };

    /**
     * Enhancement Portal
     */
    WebView enhancementView;
    /**
     * Feeds the recents ViewPager. The pager is shown only by the multitab toggle in onClick, and
     * most navigation paths hide it.
     */
    MainPagerAdapter pagerAdapter;
    ViewPager viewPager;
    boolean isMultitabVisible = false;

    /**
     * Scratch flag shared by matchWildcardDomain, loadUrlWithRules and the whitelist callers.
     * matchWildcardDomain assigns it only when a whitelist entry ends in %, so callers read it
     * right after that call and reset it to false after a successful load.
     */
    boolean wildcardMatched = false;
    /**
     * Set true after a load started from the URL bar, the whitelist or the enhancement home. Set
     * false when a typed action starts or the recents pager is opened.
     */
    public boolean urlLoadedFromInput = false;

    /**
     * The settings screen writes the default preferences. When the user returns, onResume reads
     * them again and reapplies them, so changes take effect without a restart.
     */
    private void openSettings() {
        Intent intent = new Intent(this, SettingScreenActivity.class);
        startActivity(intent);
    }


    private void openAbout() {
        Intent intent = new Intent(this, AboutScreenActivity.class);
        // Formats the version and license text from dropdownHelper's fields. dropdownHelper is
        // created in onCreate, so this must not run before onCreate.
        String version = getString(R.string.about_version, getString(R.string.version_number), dropdownHelper.displayDate);
        String about = getString(R.string.about_message, dropdownHelper.licenseKey, dropdownHelper.licenseOwner,
                dropdownHelper.licenseProduct, dropdownHelper.licenseEdition, dropdownHelper.licenseStatus);

        intent.putExtra("com.honeywell.enterprisebrowser.VERSION_MESSAGE", version);
        intent.putExtra("com.honeywell.enterprisebrowser.ABOUT_MESSAGE", about);
        startActivity(intent);
    }

    private void clearCookies() {
        Log.d(TAG, "Clear Cookies");
        CookieManager cookieManager = CookieManager.getInstance();
        // On API 23 and later the asynchronous removeAllCookies is used with no completion
        // callback. Older releases use the synchronous call.
        if (isMarshmallowOrLater()) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
    }

    private void clearWebViewData(WebView webView) {
        Log.d(TAG, "Clear Cache and History");
        // Passing true also deletes the disk cache, not only the memory cache. After clearHistory,
        // canGoBack is false, so goBackInActivePortal does nothing until the user navigates again.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearMatches();
        webView.clearSslPreferences();
    }

    /**
     * The enhancement view takes its zoom, viewport and font values from the global enhancement
     * fields of s and ignores c. The four portals take them from their own PortalConfig. The view
     * is compared with enhancementView using equals, which for views is identity.
     */
    private void applyWebViewSettings(WebView webView, BrowserSettings s, PortalConfig c) {

        if (s.javascriptEnabled) {
            webView.getSettings().setJavaScriptEnabled(true);
        } else {
            webView.getSettings().setJavaScriptEnabled(false);
        }
        // Password and form-data saving are always off, whatever the settings say.
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Value "0" keeps the app cache in the app's internal cache directory. Any other value
        // tries external storage.
        if (s.appCachePath.equalsIgnoreCase("0")) {    // Internal
            Log.i(TAG, "App Cache Path - Internal");
            webView.getSettings().setAppCacheEnabled(true);
            String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
            webView.getSettings().setAppCachePath(appCachePath);
        } else {    // External
            Log.i(TAG, "App Cache Path - External");
            webView.getSettings().setAppCacheEnabled(true);
            // With external storage mounted, the cache goes into a fixed folder on external
            // storage, and mkdirs creates it first.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.i(TAG, "App Cache Path - External - Media Mounted");
                String appCachePath = Environment.getExternalStorageDirectory().toString() + "/honeywell/enterprise/cache/";
                new File(appCachePath).mkdirs();
                webView.getSettings().setAppCachePath(appCachePath);
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                // On read-only media, the internal cache directory is used instead and the user is
                // told. The dialog is skipped while the activity is finishing or destroyed.
                Log.i(TAG, "App Cache Path - External - Media Not Accessible");
                String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
                webView.getSettings().setAppCachePath(appCachePath);

                AlertDialog.Builder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);
                builder.setTitle(R.string.path_error_title);
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage(R.string.app_cache_path_error_message);
                if (!(isFinishing() || isDestroyed())) {
                    builder.show();
                }
            }
        }
        if (s.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        } else {
            webView.getSettings().setGeolocationEnabled(false);
        }
        // Geolocation storage follows the same internal and external rule as the app cache, using
        // the separate geolocationPath preference.
        if (s.geolocationPath.equalsIgnoreCase("0")) {    // Internal
            Log.i(TAG, "Geolocation Path - Internal");
            String geolocationPath = getApplicationContext().getCacheDir().getAbsolutePath();
            webView.getSettings().setGeolocationDatabasePath(geolocationPath);
        } else {  // External
            Log.i(TAG, "Geolocation Path - External");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.i(TAG, "Geolocation Path - External - Media Mounted");
                String geolocationPath = Environment.getExternalStorageDirectory().toString() + "/honeywell/enterprise/cache/";
                new File(geolocationPath).mkdirs();
                webView.getSettings().setGeolocationDatabasePath(geolocationPath);
            } else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                Log.i(TAG, "Geolocation Path - External - Media Not Accessible");
                String geolocationPath = getApplicationContext().getCacheDir().getAbsolutePath();
                webView.getSettings().setGeolocationDatabasePath(geolocationPath);

                AlertDialog.Builder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);
                builder.setTitle(R.string.path_error_title);
                builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage(R.string.geolocation_path_error_message);
                builder.show();
            }
        }

        // Blocking popups turns off both multiple-window support and script-opened windows
        // together.
        if (s.blockPopups) {
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        } else {
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        }
        // Disabling images only blocks images loaded from the network.
        if (s.imagesEnabled) {
            webView.getSettings().setBlockNetworkImage(false);
        } else {
            webView.getSettings().setBlockNetworkImage(true);
        }

        // The encoding comes from preferences, with UTF-8 as the default.
        webView.getSettings().setDefaultTextEncodingName(s.encoding);

        // get default user agent string and print it in log 1st
        String myUserAgent = portalOneView.getSettings().getUserAgentString();
        // Logs the user agent of portalOneView, so portalOneView must already be assigned before
        // any WebView is configured.
        Log.i(TAG, "before myUserAgent = " + myUserAgent);

        // Switches between the desktop and mobile user-agent strings held in resources.
        if (s.desktopView) {
            webView.getSettings().setUserAgentString(getString(R.string.desktopUserAgent));
        } else {
            webView.getSettings().setUserAgentString(getString(R.string.mobileUserAgent));
        }

        // get user agent string and print it in log again
        myUserAgent = webView.getSettings().getUserAgentString();
        Log.i(TAG, "after myUserAgent = " + myUserAgent);

        // Overview mode may be forced on again below when the initial-scale option is set together
        // with a wide viewport.
        if (s.autoFitPages) {
            webView.getSettings().setLoadWithOverviewMode(true);
        } else {
            webView.getSettings().setLoadWithOverviewMode(false);
        }

        // Enhancement branch: zoom, viewport and font values come from the global enhancement
        // settings.
        if (webView.equals(enhancementView)) {
            if (s.enhancementZoomControls) {
                webView.getSettings().setDisplayZoomControls(true);
            } else {
                webView.getSettings().setDisplayZoomControls(false);
            }
            if (s.enhancementEnableZoom) {
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
            } else {
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setBuiltInZoomControls(false);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Without a wide viewport, the minimum view width is set from the minimum viewport
            // width setting, which has a default of 220.
            if (!s.enhancementWideViewport) {
                webView.setMinimumWidth(s.enhancementMinViewportWidth);
                webView.getSettings().setUseWideViewPort(false);
            } else {
                webView.getSettings().setUseWideViewPort(true);
            }

            // Accessibility Settings
            if (s.enhancementInitialScale && s.enhancementWideViewport) {
                // A scale of 1 means fully zoomed out. It applies only when both the initial-scale
                // and wide-viewport options are on, and it overrides whatever autoFitPages chose.
                webView.setInitialScale(1);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
            }

            // Text zoom is a percentage, so the default of 100 leaves text unscaled.
            webView.getSettings().setTextZoom(s.scalingPercent);
            webView.getSettings().setMinimumFontSize(s.enhancementMinFontSize);
            webView.getSettings().setDefaultFontSize(s.defaultFontSize);
        } else {
            // Portal branch: the same steps as above, driven by this portal's PortalConfig.
            if (c.enableZoomControls) {
                webView.getSettings().setDisplayZoomControls(true);
            } else {
                webView.getSettings().setDisplayZoomControls(false);
            }
            if (c.accessibilityEnableZoom) {
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);
            } else {
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setBuiltInZoomControls(false);
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // PortalWebViewClient.zoomToInitialScale also uses minViewportWidth, as an initial
            // scale, when the wide viewport is off.
            if (!c.useWideViewport) {
                webView.setMinimumWidth(c.minViewportWidth);
                webView.getSettings().setUseWideViewPort(false);
            } else {
                webView.getSettings().setUseWideViewPort(true);
            }

            // Accessibility Settings
            if (c.initialScale && c.useWideViewport) {
                // Fully zoomed out, with overview mode, only when both flags in this portal's
                // config are set.
                webView.setInitialScale(1);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
            }

            // Per-portal text scaling and font sizes come from that portal's preferences.
            webView.getSettings().setTextZoom(c.textZoom);
            webView.getSettings().setMinimumFontSize(c.minFontSize);
            webView.getSettings().setDefaultFontSize(c.defaultFontSize);
        }

        // control the action bar of the portal
        ((EBWebView) webView).setBarModeFlag(settings.barMode);

        // control the pull down refresh
        ((EBWebView) webView).setPullDownRefresh(s.pullDownRefresh);

        // The casts above require every WebView from the layout to be an EBWebView, or a
        // ClassCastException is thrown.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(s.mediaNeedsUserGesture);

    }

    /**
     * Shows only the chosen portal and refreshes the progress bar from its state. The
     * EnhancementPortal case only resets the URL hint and enabled state, so callers hide the
     * portals themselves.
     */
    private void showPortal(PortalId id) {
        switch (id) {
            case Portal1:
                portalOneView.setVisibility(View.VISIBLE);
                portalTwoView.setVisibility(View.INVISIBLE);
                portalThreeView.setVisibility(View.INVISIBLE);
                portalFourView.setVisibility(View.INVISIBLE);
                // A portal that is still loading when it is brought forward shows the progress bar
                // again.
                updateProgress(portalOneState);
                // The hint is cleared before the new one is set.
                urlInput.setHint(null);
                urlInput.setHint(settings.portalOneHome.name);
                break;

            case Portal2:
                portalOneView.setVisibility(View.INVISIBLE);
                portalTwoView.setVisibility(View.VISIBLE);
                portalThreeView.setVisibility(View.INVISIBLE);
                portalFourView.setVisibility(View.INVISIBLE);
                updateProgress(portalTwoState);
                urlInput.setHint(null);
                urlInput.setHint(settings.portalTwoHome.name);
                break;

            case Portal3:
                portalOneView.setVisibility(View.INVISIBLE);
                portalTwoView.setVisibility(View.INVISIBLE);
                portalThreeView.setVisibility(View.VISIBLE);
                portalFourView.setVisibility(View.INVISIBLE);
                updateProgress(portalThreeState);
                urlInput.setHint(null);
                urlInput.setHint(settings.portalThreeHome.name);
                break;

            case Portal4:
                portalOneView.setVisibility(View.INVISIBLE);
                portalTwoView.setVisibility(View.INVISIBLE);
                portalThreeView.setVisibility(View.INVISIBLE);
                portalFourView.setVisibility(View.VISIBLE);
                updateProgress(portalFourState);
                urlInput.setHint(null);
                urlInput.setHint(settings.portalFourHome.name);
                break;

            case EnhancementPortal:
                urlInput.setHint(null);
                urlInput.setHint(R.string.title_hint_URL);
                // Search engine value "3" disables typing in the URL bar. Every other value
                // enables it.
                if (settings.searchEngine.equals("3")) {
                    urlInput.setEnabled(false);
                } else {
                    urlInput.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    private void updateProgress(PortalState state) {
        if (state == PortalState.LOADING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (progressBar != null && progressBar.isShown()) {
            // A non-LOADING state hides the bar only when it is currently shown.
            progressBar.setVisibility(View.GONE);
        }
    }

    // Loads the home page of the active portal when its home page setting has changed
    private void loadPortalUrls(BrowserSettings newSettings) {
        // Called from onResume before settings is replaced, because it compares new homepages with
        // the old settings. Only the portal in front reloads. The others keep their page until
        // they are shown empty or the home action runs. An invalid URL shows the bundled
        // invalidURL.html.
        if (hasChanged(newSettings.portalOneHome.homepage, settings.portalOneHome.homepage) && newSettings.portalOneHome.enabled
                && currentPortal == PortalId.Portal1) {
            if (URLUtil.isValidUrl(newSettings.portalOneHome.homepage)) {
                portalOneView.loadUrl(newSettings.portalOneHome.homepage);
            } else {
                portalOneView.loadUrl("file:///android_asset/invalidURL.html");
            }
        }
        if (hasChanged(newSettings.portalTwoHome.homepage, settings.portalTwoHome.homepage) && newSettings.portalTwoHome.enabled
                && currentPortal == PortalId.Portal2) {
            if (URLUtil.isValidUrl(newSettings.portalTwoHome.homepage)) {
                portalTwoView.loadUrl(newSettings.portalTwoHome.homepage);
            } else {
                portalTwoView.loadUrl("file:///android_asset/invalidURL.html");
            }
        }
        if (hasChanged(newSettings.portalThreeHome.homepage, settings.portalThreeHome.homepage) && newSettings.portalThreeHome.enabled
                && currentPortal == PortalId.Portal3) {
            if (URLUtil.isValidUrl(newSettings.portalThreeHome.homepage)) {
                portalThreeView.loadUrl(newSettings.portalThreeHome.homepage);
            } else {
                portalThreeView.loadUrl("file:///android_asset/invalidURL.html");
            }
        }
        if (hasChanged(newSettings.portalFourHome.homepage, settings.portalFourHome.homepage) && newSettings.portalFourHome.enabled
                && currentPortal == PortalId.Portal4) {
            if (URLUtil.isValidUrl(newSettings.portalFourHome.homepage)) {
                portalFourView.loadUrl(newSettings.portalFourHome.homepage);
            } else {
                portalFourView.loadUrl("file:///android_asset/invalidURL.html");
            }
        }
    }

    // Loads a link only if its URL or host is white listed, otherwise shows the blocked dialog
    void openLinkIfWhiteListed(String urlString, EditText input) {
        String host = extractHost(urlString);
        // A URL with no host, or one that does not parse, is always blocked.
        if (host != null) {
            // Sets wildcardMatched when a whitelist entry ending in % is a prefix of the
            // lower-cased URL.
            matchWildcardDomain(urlString);
            if (!whiteListPrefs.getAll().containsValue(urlString.toLowerCase()) && !wildcardMatched
                    && !whiteListPrefs.getAll().containsValue(host)) {
                showBlockedUrlDialog();
            } else {
                // A passing URL goes through the rule sets and is recorded in history.
                loadUrlWithRules(urlString, true);
                wildcardMatched = false;
                urlLoadedFromInput = true;
            }
        } else {
            showBlockedUrlDialog();
        }
    }

    /**
     * enabled switches the title bar to URL mode, hides the portals and loads the enhancement
     * home. The dropdown that leads back to the portals is shown only when showDropdown is true.
     * Disabled restores the portal title bar and makes Portal1 current. The recents pager is
     * hidden in both cases.
     */
    private void showEnhancementPortal(boolean enabled, boolean showDropdown) {
        if (enabled) {
            findViewById(R.id.Url_Main_Page).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_webview_name).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_dropdown).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_multitab).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_url_whiteList).setVisibility(View.VISIBLE);
            portalOneView.setVisibility(View.INVISIBLE);
            portalTwoView.setVisibility(View.INVISIBLE);
            portalThreeView.setVisibility(View.INVISIBLE);
            portalFourView.setVisibility(View.INVISIBLE);
            // loadEnhancementHome reads whiteListPrefs when the home is not the bundled page.
            // onCreate therefore calls this method only after whiteListPrefs is assigned.
            loadEnhancementHome();
            enhancementView.setVisibility(View.VISIBLE);
            currentPortal = PortalId.EnhancementPortal;
            backButton.setVisibility(View.INVISIBLE);
            urlInput.setText("");
            // showDropdown comes from the switchPortals preference.
            if (showDropdown) {
                findViewById(R.id.iv_dropdown_enhancement).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_dropdown_enhancement).setVisibility(View.GONE);
            }
            urlInput.setHint(null);
            urlInput.setHint(R.string.title_hint_URL);
            if (settings.searchEngine.equals("3")) {
                urlInput.setEnabled(false);
            } else {
                urlInput.setEnabled(true);
            }
            urlLoadedFromInput = true;
        } else {
            // Only the title bar and enhancement view change here. Portal visibility is left to
            // buildPortalMenu and showPortal.
            findViewById(R.id.Url_Main_Page).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_webview_name).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_dropdown).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_multitab).setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_url_whiteList).setVisibility(View.INVISIBLE);
            enhancementView.setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_dropdown_enhancement).setVisibility(View.GONE);
            // Portal1 is always enabled, so it is the safe fallback.
            currentPortal = PortalId.Portal1;
            urlInput.setHint(null);
            urlInput.setHint(settings.portalOneHome.name);
        }
        viewPager.setVisibility(View.INVISIBLE);
    }

    /**
     * Reports a change only for a null mismatch, or for two Booleans or two Strings that differ.
     * For example, ("a", null) gives true, (null, null) false, ("a", "b") true, (TRUE, FALSE)
     * true, and ("1", Integer 1) false, because mixed or other types never count as changed.
     */
    private boolean hasChanged(Object first, Object second) {
        boolean nullMismatch = first == null && second != null || first != null && second == null;
        boolean valueMismatch = first instanceof Boolean && second instanceof Boolean
                ? ((Boolean) first).booleanValue() != ((Boolean) second).booleanValue()
                : first instanceof String && second instanceof String && !first.equals(second);
        return nullMismatch || first != null && second != null && valueMismatch;
    }

    // Sends the broadcast explicitly to each registered receiver on Android O and later
    private static void broadcastIntent(Context context, Intent intent) {
        // From API 26, implicit broadcasts no longer reach most manifest-declared receivers. Each
        // matching receiver therefore gets an explicit copy addressed to its component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // queryBroadcastReceivers lists manifest-declared receivers only.
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (receivers != null && receivers.size() > 0) {
                for (ResolveInfo info : receivers) {
                    Intent explicitIntent = new Intent(intent);
                    explicitIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                            info.activityInfo.name));
                    context.sendBroadcast(explicitIntent);
                }
            }
        }
        // The implicit intent is still sent on every release, so receivers registered at runtime
        // also get it.
        context.sendBroadcast(intent);
    }

    /**
     * The home action reloads the homepage of the given portal, whether or not the portal is
     * enabled, or shows invalidURL.html when the URL is not valid. EnhancementPortal breaks out of
     * the switch to reach loadEnhancementHome, and every other case returns.
     */
    private void loadPortal(PortalId id) {
        switch (id) {
            case Portal1:
                if (URLUtil.isValidUrl(settings.portalOneHome.homepage)) {
                    portalOneView.loadUrl(settings.portalOneHome.homepage);
                    return;
                }
                portalOneView.loadUrl("file:///android_asset/invalidURL.html");
                return;
            case Portal2:
                if (URLUtil.isValidUrl(settings.portalTwoHome.homepage)) {
                    portalTwoView.loadUrl(settings.portalTwoHome.homepage);
                    return;
                }
                portalTwoView.loadUrl("file:///android_asset/invalidURL.html");
                return;
            case Portal3:
                if (URLUtil.isValidUrl(settings.portalThreeHome.homepage)) {
                    portalThreeView.loadUrl(settings.portalThreeHome.homepage);
                    return;
                }
                portalThreeView.loadUrl("file:///android_asset/invalidURL.html");
                return;
            case Portal4:
                if (URLUtil.isValidUrl(settings.portalFourHome.homepage)) {
                    portalFourView.loadUrl(settings.portalFourHome.homepage);
                    return;
                }
                portalFourView.loadUrl("file:///android_asset/invalidURL.html");
                return;
            case EnhancementPortal:
                break;
            default:
                return;
        }
        loadEnhancementHome();
    }

    /**
     * Cookie settings are process-wide on CookieManager, so they are set once here rather than per
     * WebView.
     */
    private void reinitializeWebViews(BrowserSettings s) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (s.acceptCookies) {
            cookieManager.setAcceptCookie(true);
        } else {
            cookieManager.setAcceptCookie(false);
        }
        // File-scheme cookies are allowed only when cookies in general are accepted.
        if (s.acceptFileSchemeCookies && s.acceptCookies) {
            CookieManager.setAcceptFileSchemeCookies(true);
        } else {
            CookieManager.setAcceptFileSchemeCookies(false);
        }
        Log.i(TAG, "re-Initialize Portal One");
        // Each portal is configured with its own PortalConfig from s.
        applyWebViewSettings(portalOneView, s, s.portalOneHome);
        Log.i(TAG, "re-Initialize Portal Two");
        applyWebViewSettings(portalTwoView, s, s.portalTwoHome);
        Log.i(TAG, "re-Initialize Portal Three");
        applyWebViewSettings(portalThreeView, s, s.portalThreeHome);
        Log.i(TAG, "re-Initialize Portal Four");
        applyWebViewSettings(portalFourView, s, s.portalFourHome);
        Log.i(TAG, "re-Initialize Portal Enhancement");
        // This PortalConfig only fills the parameter. The enhancement branch of
        // applyWebViewSettings reads the enhancement fields of s instead.
        PortalConfig enhancementConfig = new PortalConfig(s.enhancementHomeUrl);
        applyWebViewSettings(enhancementView, s, enhancementConfig);
    }

    /**
     * Empty input loads the enhancement home. Text that matches Patterns.WEB_URL and is
     * whitelisted loads through the rule sets. Anything else, including a URL that is not
     * whitelisted, goes to the search engine instead of the blocked dialog that
     * openLinkIfWhiteListed shows. For example, "weather today" contains a space, fails the
     * pattern and is searched.
     */
    private void handleTypedUrl(String urlString, EditText input) {
        if (!urlString.isEmpty()) {
            // The pattern test runs on the lower-cased text.
            if (Patterns.WEB_URL.matcher(urlString.toLowerCase()).matches()) {
                String host = extractHost(urlString);
                if (host != null) {
                    matchWildcardDomain(urlString);
                    if (!whiteListPrefs.getAll().containsValue(urlString.toLowerCase()) && !wildcardMatched
                            && !whiteListPrefs.getAll().containsValue(host)) {
                        // A URL that is not whitelisted is searched as text, so the user still
                        // gets a page.
                        searchWithEngine(urlString, input);
                    } else {
                        loadUrlWithRules(urlString, true);
                        // The typed text is echoed back into the URL bar.
                        input.setText(urlString);
                        wildcardMatched = false;
                        urlLoadedFromInput = true;
                    }
                } else {
                    // A URL-shaped string without a host, such as one that URI cannot parse, is
                    // searched.
                    searchWithEngine(urlString, input);
                }
            } else {
                searchWithEngine(urlString, input);
            }
        } else {
            loadEnhancementHome();
            urlLoadedFromInput = true;
        }
    }

    // Reloads the portals whose auto reload mode is "1", or "2" when forced
    void reloadPortals(boolean force) {
        // Auto-reload "1" reloads on every call, "2" only when force is true, and "0", the
        // default, never. Portal one has no enabled check because readSettingsFromPrefs always
        // enables it.
        Log.d(TAG, "Reloading The Portals");
        if (settings.portalOneHome.autoReload.equals("1")) {
            portalOneView.reload();
        } else if (settings.portalOneHome.autoReload.equals("2") && force) {
            portalOneView.reload();
        }
        if (settings.portalTwoHome.enabled) {
            if (settings.portalTwoHome.autoReload.equals("1")) {
                portalTwoView.reload();
            } else if (settings.portalTwoHome.autoReload.equals("2") && force) {
                portalTwoView.reload();
            }
        }
        if (settings.portalThreeHome.enabled) {
            if (settings.portalThreeHome.autoReload.equals("1")) {
                portalThreeView.reload();
            } else if (settings.portalThreeHome.autoReload.equals("2") && force) {
                portalThreeView.reload();
            }
        }
        if (settings.portalFourHome.enabled) {
            if (settings.portalFourHome.autoReload.equals("1")) {
                portalFourView.reload();
            } else if (settings.portalFourHome.autoReload.equals("2") && force) {
                portalFourView.reload();
            }
        }
        // The enhancement view is refreshed only while it is in front. It reloads its original URL
        // through loadUrlWithRules, so the rules are checked again without adding a history entry.
        if (currentPortal.equals(PortalId.EnhancementPortal)) {
            if (settings.enhancementAutoReload.equals("1")) {
                // With nothing loaded yet, the home page is loaded instead.
                if (enhancementView.getOriginalUrl() == null) {
                    loadEnhancementHome();
                } else {
                    loadUrlWithRules(enhancementView.getOriginalUrl(), false);
                }
                backButton.setVisibility(View.GONE);
            } else if (settings.enhancementAutoReload.equals("2") && force) {
                if (enhancementView.getOriginalUrl() == null) {
                    loadEnhancementHome();
                } else {
                    loadUrlWithRules(enhancementView.getOriginalUrl(), false);
                }
                backButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The query is percent-encoded with Uri.encode, so "a b" becomes "a%20b" before it is
     * appended. Every engine value outside "0" to "2", including "3", takes the default branch.
     * The search URL is written into the URL bar and into history.
     */
    private void searchWithEngine(String query, EditText input) {
        String searchUrl;
        query = Uri.encode(query);
        switch (settings.searchEngine) {
            case "0":
                enhancementView.loadUrl("http://www.google.com/search?q=" + query);
                searchUrl = "http://www.google.com/search?q=" + query;
                recordHistory(searchUrl);
                break;
            case "1":
                enhancementView.loadUrl("http://search.yahoo.com/search?p=" + query);
                searchUrl = "http://search.yahoo.com/search?p=" + query;
                recordHistory(searchUrl);
                break;
            case "2":
                enhancementView.loadUrl("http://www.bing.com/search?q=" + query);
                // The URL recorded for this engine uses https, while the page loaded above uses
                // http.
                searchUrl = "https://www.bing.com/search?q=" + query;
                recordHistory(searchUrl);
                break;
            default:
                enhancementView.loadUrl("http://www.google.com/search?q=" + query);
                searchUrl = "http://www.google.com/search?q=" + query;
                recordHistory(searchUrl);
                break;
        }
        input.setText(searchUrl);
        urlLoadedFromInput = true;
    }

    // Accepts the plain password or its stored hash; an old MD5 hash is migrated to SHA-256
    private boolean checkExitPassword(String password) {
        // Input of 32 or 64 characters is not hashed here, so only the plain comparison at the end
        // can match it. showExitPasswordDialog caps input at 20 characters, so input from there is
        // always hashed.
        String md5Hash = "";
        String sha256Hash = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (password.length() != 32 && password.length() != 64) {
            md5Hash = HashUtil.hashString(password, "MD5");
            sha256Hash = HashUtil.hashString(password, "SHA-256");
        }
        boolean matches;
        // The MD5 of the input matching the stored value means the stored value is an older MD5
        // hash. It is replaced, in memory and in preferences, by the SHA-256 hash, so the next
        // check takes the SHA-256 path.
        if (md5Hash.equals(settings.exitPasswordHash)) {
            settings.exitPasswordHash = sha256Hash;
            prefs.edit().putString("pref_key_options_exit_password", sha256Hash).apply();
            matches = true;
        } else {
            // Otherwise the input matches when its SHA-256 equals the stored value, or when the
            // input itself equals the stored value.
            matches = sha256Hash.equals(settings.exitPasswordHash) ? true : password.equals(settings.exitPasswordHash);
        }
        return matches;
    }

    /**
     * API 23 check shared with the permission request, cookie clearing and page-error handling.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Called from onCreate and on every configuration change the activity handles itself, so the
     * title's maximum width follows the current orientation.
     */
    private void updateTitleWidth() {
        int orientation = getResources().getConfiguration().orientation;
        float portraitWidth = getResources().getDimension(R.dimen.title_width_portrait);
        float landscapeWidth = getResources().getDimension(R.dimen.title_width_landscape);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            portalTitleView.setMaxWidth(HashUtil.dimensionToPixels(activityContext, landscapeWidth));
        } else {
            portalTitleView.setMaxWidth(HashUtil.dimensionToPixels(activityContext, portraitWidth));
        }
    }

    // Maps the saved system policy_control value to the system bar remove mode
    private String getNavigationBarState() {
        // The "Status" preferences hold the policy_control value that applyScreenMode saved, or
        // "null" when none was saved.
        String navState = activityContext.getSharedPreferences("Status", MODE_PRIVATE).getString("pref_key_nav_state", "null");
        Log.d(TAG, "Systembar state is " + navState);
        String state;
        // Only these exact strings map to a mode. "1" means navigation hidden for all apps, "2"
        // status bar hidden, "3" both, and "0" neither. The numbers match the values of
        // systemBarRemoveMode.
        switch (navState) {
            case "immersive.navigation=*":
                state = "1";
                break;
            case "null":
                state = "0";
                break;
            case "immersive.full=*":
                state = "3";
                break;
            case "immersive.status=*":
                state = "2";
                break;
            // Any other saved value, for example one that names particular packages, counts as
            // "0".
            default:
                state = "0";
                break;
        }
        return state;
    }

    /**
     * Compares the device's saved immersive policy, mapped to 0 to 3, with the configured remove
     * mode, and writes a policy_control value through the shell service. Every failure, including
     * a missing service, is only logged.
     */
    private void applyScreenMode() {
        try {
            Log.d(TAG, "Setting EB Screen Mode");
            SharedPreferences statusPrefs = activityContext.getSharedPreferences("Status", MODE_PRIVATE);
            // Reads the current global value through the bound service. Only a value that does not
            // mention this package is saved as the baseline, so the app's own immersive setting is
            // never stored as the original.
            String policy = shellService.executeCommandForResult("settings get global policy_control", "");
            if (!policy.contains("com.honeywell.enterprisebrowser")) {
                Log.d(TAG, policy);
                if (policy != null) {
                    statusPrefs.edit().putString("pref_key_nav_state", policy).commit();
                } else {
                    statusPrefs.edit().putString("pref_key_nav_state", "null");
                }
            }
            // Full-screen mode chooses a value. Otherwise the saved baseline is written back.
            if (settings.fullScreenMode) {
                String navState = getNavigationBarState();
                Log.d(TAG, "nav state is " + navState);
                // When the device already hides exactly what this app wants, the saved baseline is
                // written back unchanged.
                if (navState.equals(settings.systemBarRemoveMode)) {
                    shellService.executeCommand("settings put global policy_control "
                            + statusPrefs.getString("pref_key_nav_state", "null"));
                } else if (navState.equals("0")) {
                    // With nothing hidden by default, only this package gets the requested
                    // immersive mode.
                    switch (settings.systemBarRemoveMode) {
                        case "1":
                            shellService.executeCommand("settings put global policy_control immersive.navigation=com.honeywell.enterprisebrowser");
                            break;
                        case "2":
                            shellService.executeCommand("settings put global policy_control immersive.status=com.honeywell.enterprisebrowser");
                            break;
                        case "3":
                            shellService.executeCommand("settings put global policy_control immersive.full=com.honeywell.enterprisebrowser");
                            break;
                        default:
                            break;
                    }
                } else {
                    // The device hides something different from what the app wants, so both are
                    // combined. For example, with baseline "2" (status hidden for all) and mode
                    // "1", navigation is hidden for this package and status for every app except
                    // this package.
                    switch (settings.systemBarRemoveMode) {
                        case "1":
                            // Mode "1": a baseline of "2" or "3" leads to a combined value and a
                            // return. Baselines "0" and "1" were handled above.
                            if (navState.equals("2")) {
                                shellService.executeCommand("settings put global policy_control immersive.navigation=com.honeywell.enterprisebrowser:immersive.status=*,-com.honeywell.enterprisebrowser");
                                return;
                            }
                            if (navState.equals("3")) {
                                shellService.executeCommand("settings put global policy_control immersive.navigation=*:immersive.status=*,-com.honeywell.enterprisebrowser");
                                return;
                            }
                            // fall through
                        case "2":
                            // Mode "2": a baseline of "1" or "3" leads to a combined value and a
                            // return.
                            if (navState.equals("1")) {
                                shellService.executeCommand("settings put global policy_control immersive.status=com.honeywell.enterprisebrowser:immersive.navigation=*,-com.honeywell.enterprisebrowser");
                                return;
                            }
                            if (navState.equals("3")) {
                                shellService.executeCommand("settings put global policy_control immersive.status=*:immersive.navigation=*,-com.honeywell.enterprisebrowser");
                                return;
                            }
                            break;
                        // Mode "3" falls through to the checks after the switch.
                        case "3":
                            break;
                        // An unknown mode changes nothing.
                        default:
                            return;
                    }
                    // For mode "3": with baseline "1", navigation stays hidden for all apps and
                    // the status bar is hidden for this package; with "2", the reverse. Either way
                    // this package ends up with both bars hidden.
                    if (navState.equals("1")) {
                        shellService.executeCommand("settings put global policy_control immersive.navigation=*:immersive.status=com.honeywell.enterprisebrowser");
                    } else if (navState.equals("2")) {
                        shellService.executeCommand("settings put global policy_control immersive.status=*:immersive.navigation=com.honeywell.enterprisebrowser");
                    }
                }
            } else {
                // Leaving full-screen mode writes the saved baseline back.
                shellService.executeCommand("settings put global policy_control "
                        + statusPrefs.getString("pref_key_nav_state", "null"));
                Log.d(TAG, "Full screen mode Removed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
    }

    private static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private void buildPortalMenu() {
        // A new list replaces the old one, matching the new adapter built below.
        portalTitles = new ArrayList<>();
        portalTitles.clear();

        // Every enabled portal is made visible here. showPortal at the end hides all but the
        // current one.
        if (settings.portalOneHome.enabled) {
            portalTitles.add(settings.portalOneHome.name);
            portalOneView.setVisibility(View.VISIBLE);
        } else {
            portalOneView.setVisibility(View.INVISIBLE);
        }

        if (settings.portalTwoHome.enabled) {
            portalTitles.add(settings.portalTwoHome.name);
            portalTwoView.setVisibility(View.VISIBLE);
        } else {
            portalTwoView.setVisibility(View.INVISIBLE);
        }

        if (settings.portalThreeHome.enabled) {
            portalTitles.add(settings.portalThreeHome.name);
            portalThreeView.setVisibility(View.VISIBLE);
        } else {
            portalThreeView.setVisibility(View.INVISIBLE);
        }

        if (settings.portalFourHome.enabled) {
            portalTitles.add(settings.portalFourHome.name);
            portalFourView.setVisibility(View.VISIBLE);
        } else {
            portalFourView.setVisibility(View.INVISIBLE);
        }

        // The popup lists only enabled portals, in order one to four.
        final ListMenuAdapter menu_adapter = new ListMenuAdapter(this, portalTitles);
        LinearLayout l = (LinearLayout) View.inflate(this, R.layout.popup_menu, null);
        ListView lv_popup = l.findViewById(R.id.lv_popup);
        lv_popup.setAdapter(menu_adapter);
        // A selection is matched by name, not by index, so a duplicate name always selects the
        // earlier portal.
        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (portalTitles.get(i).equalsIgnoreCase(settings.portalOneHome.name)) {
                    Log.i(TAG, "Show Portal 1");
                    // currentPortal changes only after onCreate has finished resetWebViews.
                    if (isPortalSwitchEnabled) {
                        currentPortal = PortalId.Portal1;
                    }

                    // A portal left in ERROR shows the back button. Pressing it clears the error
                    // and steps back in that portal's history.
                    if (portalOneState == PortalState.ERROR) {
                        backButton.setVisibility(View.VISIBLE);
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                backButton.setVisibility(View.GONE);
                                portalOneState = PortalState.FINISH;
                                portalOneView.goBack();
                            }
                        });
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                } else if (portalTitles.get(i).equalsIgnoreCase(settings.portalTwoHome.name)) {
                    Log.i(TAG, "Show Portal 2");
                    if (isPortalSwitchEnabled) {
                        currentPortal = PortalId.Portal2;
                    }

                    if (portalTwoState == PortalState.ERROR) {
                        backButton.setVisibility(View.VISIBLE);
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                backButton.setVisibility(View.GONE);
                                portalTwoState = PortalState.FINISH;
                                portalTwoView.goBack();
                            }
                        });
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                } else if (portalTitles.get(i).equalsIgnoreCase(settings.portalThreeHome.name)) {
                    Log.i(TAG, "Show Portal 3");
                    if (isPortalSwitchEnabled) {
                        currentPortal = PortalId.Portal3;
                    }

                    if (portalThreeState == PortalState.ERROR) {
                        backButton.setVisibility(View.VISIBLE);
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                backButton.setVisibility(View.GONE);
                                portalThreeState = PortalState.FINISH;
                                portalThreeView.goBack();
                            }
                        });
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                } else if (portalTitles.get(i).equalsIgnoreCase(settings.portalFourHome.name)) {
                    Log.i(TAG, "Show Portal 4");
                    if (isPortalSwitchEnabled) {
                        currentPortal = PortalId.Portal4;
                    }

                    if (portalFourState == PortalState.ERROR) {
                        backButton.setVisibility(View.VISIBLE);
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                backButton.setVisibility(View.GONE);
                                portalFourState = PortalState.FINISH;
                                portalFourView.goBack();
                            }
                        });
                    } else {
                        backButton.setVisibility(View.GONE);
                    }
                } else if (isPortalSwitchEnabled && !settings.enhancementEnabled) {
                    // A title that matches no portal falls back to Portal1, but only when the
                    // enhancement portal is disabled.
                    currentPortal = PortalId.Portal1;
                }
                // Selecting a portal always hides the enhancement view and the recents pager and
                // clears the URL bar.
                enhancementView.setVisibility(View.INVISIBLE);
                viewPager.setVisibility(View.INVISIBLE);
                urlInput.setText("");

                // Brings the chosen portal forward and loads its homepage if it has never loaded
                // anything.
                showPortal(currentPortal);
                loadEmptyPortal();
                // The title comes from the clicked entry, which is the name the refresh action
                // later matches.
                currentPortalTitle = String.valueOf(portalTitles.get(i));
                portalTitleView.setText(currentPortalTitle);
                if (portalPopup != null && portalPopup.isShowing()) {
                    portalPopup.dismiss();
                }
            }
        });
        // The popup is rebuilt every time this method runs, so it always reflects the current
        // enabled set.
        portalPopup = PopupHelper.createPopupWindow(this, l);

        // Resolves the title for the current portal. If the current portal has been disabled, the
        // portal resets to Portal1, which is always enabled.
        if (currentPortal == PortalId.Portal1 && settings.portalOneHome.enabled == true) {
            currentPortalTitle = settings.portalOneHome.name;
        } else if (currentPortal == PortalId.Portal2 && settings.portalTwoHome.enabled == true) {
            currentPortalTitle = settings.portalTwoHome.name;
        } else if (currentPortal == PortalId.Portal3 && settings.portalThreeHome.enabled == true) {
            currentPortalTitle = settings.portalThreeHome.name;
        } else if (currentPortal == PortalId.Portal4 && settings.portalFourHome.enabled == true) {
            currentPortalTitle = settings.portalFourHome.name;
        } else if (currentPortal == PortalId.EnhancementPortal) {
            // Do Nothing
        } else {
            currentPortal = PortalId.Portal1;
            currentPortalTitle = settings.portalOneHome.name;
        }
        portalTitleView.setText(currentPortalTitle);
        // Runs once more outside the click handler, so the state after a rebuild is visible
        // immediately.
        showPortal(currentPortal);
        loadEmptyPortal();
    }

    /**
     * Loads a homepage only for the portal in front, only if it is enabled, and only if its
     * WebView has no URL yet, so switching back to a portal keeps its page. An invalid homepage
     * shows invalidURL.html.
     */
    private void loadEmptyPortal() {
        // TextUtils.isEmpty treats both a null URL and an empty URL as never loaded.
        if (settings.portalOneHome.enabled && currentPortal == PortalId.Portal1
                && TextUtils.isEmpty(portalOneView.getUrl())) {
            if (URLUtil.isValidUrl(settings.portalOneHome.homepage)) {
                portalOneView.loadUrl(settings.portalOneHome.homepage);
            } else {
                portalOneView.loadUrl("file:///android_asset/invalidURL.html");
            }
        }

        if (settings.portalTwoHome.enabled && currentPortal == PortalId.Portal2
                && TextUtils.isEmpty(portalTwoView.getUrl())) {
            if (URLUtil.isValidUrl(settings.portalTwoHome.homepage)) {
                portalTwoView.loadUrl(settings.portalTwoHome.homepage);
            } else {
                portalTwoView.loadUrl("file:///android_asset/invalidURL.html");
            }
        }

        if (settings.portalThreeHome.enabled && currentPortal == PortalId.Portal3
                && TextUtils.isEmpty(portalThreeView.getUrl())) {
            if (URLUtil.isValidUrl(settings.portalThreeHome.homepage)) {
                portalThreeView.loadUrl(settings.portalThreeHome.homepage);
            } else {
                portalThreeView.loadUrl("file:///android_asset/invalidURL.html");
            }
        }

        if (settings.portalFourHome.enabled && currentPortal == PortalId.Portal4
                && TextUtils.isEmpty(portalFourView.getUrl())) {
            if (URLUtil.isValidUrl(settings.portalFourHome.homepage)) {
                portalFourView.loadUrl(settings.portalFourHome.homepage);
            } else {
                portalFourView.loadUrl("file:///android_asset/invalidURL.html");
            }
        }
    }

    /**
     * Steps back in the front portal's history when it has any, and otherwise does nothing.
     */
    private void goBackInActivePortal() {
        if (currentPortal == PortalId.Portal1) {
            Log.i(TAG, "onBackPressed: Active Portal 1");
            if (portalOneView.canGoBack()) {
                Log.i(TAG, "onBackPressed: Go Back Portal 1");
                portalOneView.goBack();
            } else {
                Log.i(TAG, "onBackPressed: Portal 1 Can't Go Back -> Super. Just do nothing.");
            }
        } else if (currentPortal == PortalId.Portal2) {
            Log.i(TAG, "onBackPressed: Go Back Portal 2");
            if (portalTwoView.canGoBack()) {
                Log.i(TAG, "onBackPressed: Active Portal 2");
                portalTwoView.goBack();
            } else {
                Log.i(TAG, "onBackPressed: Portal 2 Can't Go Back -> Super. Just do nothing.");
            }
        } else if (currentPortal == PortalId.Portal3) {
            Log.i(TAG, "onBackPressed: Active Portal 3");
            if (portalThreeView.canGoBack()) {
                Log.i(TAG, "onBackPressed: Go Back Portal 3");
                portalThreeView.goBack();
            } else {
                Log.i(TAG, "onBackPressed: Portal 3 Can't Go Back -> Super. Just do nothing.");
            }
        } else if (currentPortal == PortalId.Portal4) {
            Log.i(TAG, "onBackPressed: Active Portal 4");
            if (portalFourView.canGoBack()) {
                Log.i(TAG, "onBackPressed: Go Back Portal 4");
                portalFourView.goBack();
            } else {
                Log.i(TAG, "onBackPressed: Portal 4 Can't Go Back -> Super. Just do nothing.");
            }
        } else if (currentPortal == PortalId.EnhancementPortal) {
            Log.i(TAG, "onBackPressed: Active Portal Enhancement");
            // In the enhancement view, "back" reloads the home page rather than stepping back
            // through history.
            if (enhancementView.canGoBack()) {
                Log.i(TAG, "onBackPressed: Go Back Portal Enhancement");
                loadEnhancementHome();
            } else {
                Log.i(TAG, "onBackPressed: Portal 4 Can't Go Back -> Super. Just do nothing.");
            }
        } else {
            Log.i(TAG, "onBackPressed: No Active Portals -> Super. Just do nothing.");
        }
    }

    /**
     * Builds a password prompt that exits the app when checkExitPassword accepts the input, from
     * either the keyboard action or OK. Cancel only closes the dialog.
     */
    private void showExitPasswordDialog() {
        AlertDialog.Builder alert = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);
        // Create an EditText and set it to be the alert dialog view
        final EditText passwordInput = new EditText(this);

        // Masked text input, with the dots shown by the transformation method below.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);

        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

        passwordInput.setTextSize(24.0f);

        // The 20-character limit means no input from this dialog can reach the 32 or 64 characters
        // that checkExitPassword compares without hashing.
        passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        alert.setTitle(R.string.prompt_exit);
        alert.setView(passwordInput);

        // Check the password when the keyboard action is pressed
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Runs for any editor action, including Done, so the check happens without tapping OK.
            @Override
            public boolean onEditorAction(TextView v, int keyCode,
                                          KeyEvent event) {

                if (checkExitPassword(passwordInput.getText().toString())) {
                    // Removing the task first takes the app out of the recents list before the
                    // process ends.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    }
                    System.exit(0);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
                }
                // Returning false lets the keyboard carry on with its default handling.
                return false;
            }
        });

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (checkExitPassword(passwordInput.getText().toString())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    }
                    System.exit(0);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A null listener makes Cancel simply dismiss the dialog.
        alert.setNegativeButton(R.string.alert_dialog_cancel, null);
        alert.show();
    }


    /**
     * Clears stored WebView databases, then looks up the four portal views again, gives each a
     * fresh client, applies settings and builds the menu. enhancementView must already be
     * assigned, because reinitializeWebViews configures it too. It always returns true.
     */
    private Boolean resetWebViews() {

        try {
            // Deletes the WebView database files by name. Failures of the clears below are only
            // logged.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");

            // Clears saved HTTP auth credentials, so every portal asks again after a restart.
            WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
            WebViewDatabase.getInstance(this).clearUsernamePassword();
            WebViewDatabase.getInstance(this).clearFormData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The views are looked up again here because onCreate calls this before any other
        // reference to them is set.
        portalOneView = findViewById(R.id.activity_main_portal_one);
        portalTwoView = findViewById(R.id.activity_main_portal_two);
        portalThreeView = findViewById(R.id.activity_main_portal_three);
        portalFourView = findViewById(R.id.activity_main_portal_four);

        // Each portal gets its own client numbered 1 to 4, which is the portalId that client uses
        // for state.
        portalOneView.setWebChromeClient(new PortalChromeClient());
        portalOneView.setWebViewClient(new PortalWebViewClient(1));

        portalTwoView.setWebChromeClient(new PortalChromeClient());
        portalTwoView.setWebViewClient(new PortalWebViewClient(2));

        portalThreeView.setWebChromeClient(new PortalChromeClient());
        portalThreeView.setWebViewClient(new PortalWebViewClient(3));

        portalFourView.setWebChromeClient(new PortalChromeClient());
        portalFourView.setWebViewClient(new PortalWebViewClient(4));

        // Applies the current static settings. readSettings must have run first.
        reinitializeWebViews(settings);

        // Loads only the portal in front, and only if it is empty.
        loadEmptyPortal();

        buildPortalMenu();

        return true;
    }

    final File createImageFile() throws IOException {

        // For example, a capture at 14:05:09 produces a name ending in _140509, followed by .jpg,
        // in the public Pictures folder.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Get the dir to save the file
        File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The directory is created if needed. If it cannot be created, createNewFile below throws
        // IOException, and the caller shows a camera error toast.
        pictureDir.mkdirs();

        // The for loop below tries this name first.
        File image = new File(pictureDir, imageFileName + ".jpg");
        // Create the file, numbered when one of that second already exists
        for (int i = 1; !image.createNewFile(); i++) {
            // createNewFile returns false when the file exists, so a second capture in the same
            // second becomes _1, then _2, and so on.
            image = new File(pictureDir, imageFileName + "_" + i + ".jpg");
        }

        // Both fields are kept for onActivityResult.
        pendingImageFile = image;
        // A plain file: URI to the same path is kept even when the camera received a FileProvider
        // URI.
        pendingImageUri = "file:" + image.getAbsolutePath();

        return image;
    }

    /**
     * Builds a fresh BrowserSettings from the default preferences. Every boolean is read in a try
     * block: a ClassCastException, raised when the key holds another type, writes the default
     * back, and all corrections are committed once at the end.
     */
    private BrowserSettings readSettingsFromPrefs() {
        BrowserSettings s = new BrowserSettings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // The editor collects corrections across all reads below and is committed once before
        // returning.
        SharedPreferences.Editor editor = prefs.edit();

        // Storage paths are strings, with "0" meaning internal storage.
        s.appCachePath = prefs.getString("pref_key_storage_app_cache_path", "0");
        s.geolocationPath = prefs.getString("pref_key_storage_geolocation_path", "0");
        try {
            s.geolocationEnabled = prefs.getBoolean("pref_key_location_enable_geolocation", true);
        } catch (ClassCastException e) {
            // Overwrites the value of the wrong type with the default, so the next read succeeds.
            editor.putBoolean("pref_key_location_enable_geolocation", true);
            s.geolocationEnabled = true;
        }

        try {
            s.blockPopups = prefs.getBoolean("pref_key_options_block_popups", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_options_block_popups", true);
            s.blockPopups = true;
        }

        try {
            s.imagesEnabled = prefs.getBoolean("pref_key_options_load_network_images", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_options_load_network_images", true);
            s.imagesEnabled = true;
        }

        try {
            s.pullDownRefresh = prefs.getBoolean("pref_key_options_pull_down_refresh", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_options_pull_down_refresh", false);
            s.pullDownRefresh = false;
        }

        try {
            s.mediaNeedsUserGesture = prefs.getBoolean("pref_key_options_media", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_options_media", true);
            s.mediaNeedsUserGesture = true;
        }

        try {
            s.backKeyToPage = prefs.getBoolean("pref_key_back_key_to_page", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_back_key_to_page", false);
            s.backKeyToPage = false;
        }

        try {
            s.backKeyToExit = prefs.getBoolean("pref_key_back_key_to_exit", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_back_key_to_exit", false);
            s.backKeyToExit = false;
        }

        try {
            s.exitPasswordEnabled = prefs.getBoolean("pref_key_options_exit_pw_enable", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_options_exit_pw_enable", false);
            s.exitPasswordEnabled = false;
        }

        try {
            // With no stored value, the default hash constant is used.
            String passwordString = prefs.getString("pref_key_options_exit_password", BrowserConstants.passwordHash);
            // A 32-character value is treated as an MD5 hash.
            if (passwordString.length() == 32) {
                // An MD5 equal to the hash of the literal checked here is replaced, in memory and
                // in preferences, by BrowserConstants.passwordHash, the same value used when the
                // key is missing.
                if (passwordString.equals(HashUtil.hashString("12345678", "MD5"))) {
                    s.exitPasswordHash = BrowserConstants.passwordHash;
                    editor.putString("pref_key_options_exit_password", BrowserConstants.passwordHash);
                } else {
                    s.exitPasswordHash = passwordString;
                }
            } else if (passwordString.length() == 64) {
                // A 64-character value is kept as a SHA-256 hash.
                s.exitPasswordHash = passwordString;
            } else {
                // Any other length is treated as plain text and hashed with SHA-256 in memory
                // only. The preference keeps the plain value.
                s.exitPasswordHash = HashUtil.hashString(passwordString, "SHA-256");
            }

        } catch (ClassCastException e) {
            // A value of the wrong type is replaced by the default hash constant.
            editor.putString("pref_key_options_exit_password", BrowserConstants.passwordHash);
            s.exitPasswordHash = BrowserConstants.passwordHash;
        }

        s.encoding = prefs.getString("pref_key_options_text_encoding", "UTF-8");  // "UTF-8"

        // Geolocation policy "0" denies, "1" allows, and anything else asks. The value is parsed
        // with Integer.parseInt when a page requests location.
        s.geolocationPolicy = prefs.getString("pref_key_location_access", "2");  // "Always Ask"

        try {
            s.javascriptEnabled = prefs.getBoolean("pref_key_security_javascript", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_security_javascript", true);
            s.javascriptEnabled = true;
        }

        try {
            s.doNotTrack = prefs.getBoolean("pref_key_security_do_not_track", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_security_do_not_track", false);
            s.doNotTrack = false;
        }

        // The SSL error policy uses the same 0, 1 and ask scheme and is parsed with
        // Integer.parseInt in onReceivedSslError.
        s.sslErrorPolicy = prefs.getString("pref_key_security_handle_ssl_errors", "2");  // "Always Ask"

        try {
            s.acceptCookies = prefs.getBoolean("pref_key_cookies_history_accept", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_cookies_history_accept", true);
            s.acceptCookies = true;
        }

        try {
            s.acceptFileSchemeCookies = prefs.getBoolean("pref_key_cookies_history_accept_file_scheme", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_cookies_history_accept_file_scheme", true);
            s.acceptFileSchemeCookies = true;
        }

        try {
            // The clear-on-start flags are checked on every onResume, not only at launch.
            s.clearCacheOnStart = prefs.getBoolean("pref_key_clear_cache_on_start", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_clear_cache_on_start", false);
            s.clearCacheOnStart = false;
        }

        try {
            s.clearCookiesOnStart = prefs.getBoolean("pref_key_clear_cookies_on_start", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_clear_cookies_on_start", false);
            s.clearCookiesOnStart = false;
        }

        try {
            s.fullScreenMode = prefs.getBoolean("pref_key_full_screen_mode", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_full_screen_mode", false);
            s.fullScreenMode = false;
        }

        try {
            // Remove mode "1" to "3" selects navigation, status or both. It is compared with the
            // baseline in applyScreenMode.
            s.systemBarRemoveMode  = prefs.getString("pref_key_systembar_remove_mode", "1");
        } catch (ClassCastException e) {
            editor.putString("pref_key_systembar_remove_mode", "1");
            s.systemBarRemoveMode = "1";
        }

        try {
            s.desktopView = prefs.getBoolean("pref_key_appearance_desktop_view", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_appearance_desktop_view", false);
            s.desktopView = false;
        }

        try {
            s.autoFitPages = prefs.getBoolean("pref_key_appearance_auto_fit_pages", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_appearance_auto_fit_pages", true);
            s.autoFitPages = true;
        }

        // Bar mode "0" shows the custom action bar, "1" builds it but hides it, and any other
        // value uses the swipe-to-show title bar from onCreate.
        s.barMode = prefs.getString("pref_key_appearance_bar_mode", "0");

        try {
            // When this is off, onResume moves the enhancement portal back to Portal1.
            s.enhancementEnabled = prefs.getBoolean("pref_key_enhancement_enable_enhancement", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_enhancement_enable_enhancement", false);
            s.enhancementEnabled = false;
        }

        // Search engine "0" to "2" selects an engine, "3" disables typing in the URL bar, and
        // unknown values fall back to the first engine.
        s.searchEngine = prefs.getString("pref_key_storage_search_engine", "0");

        // The bundled page is loaded directly, without any whitelist check.
        s.enhancementHomeUrl = prefs.getString("pref_key_enhancement_homepage", "file:///android_asset/enhancementHome.html");

        // A comma-separated list, where "0" or empty means no entries. loadWhiteList turns it into
        // whiteListPrefs entries.
        s.whitelist = prefs.getString("pref_key_whitelist_URL_Domain", "0");

        try {
            // homeKeyFlag, read a few lines below, makes onResume show the enhancement portal
            // once; onResume then writes it back to false.
            s.enhancementFlag = prefs.getBoolean("pref_enhancement_flag", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_enhancement_flag", false);
            s.enhancementFlag = false;
        }

        try {
            s.homeKeyFlag = prefs.getBoolean("pref_homekey_flag", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_homekey_flag", false);
            s.homeKeyFlag = false;
        }

        try {
            // Controls whether the enhancement title bar shows a dropdown back to the portals.
            s.switchPortals = prefs.getBoolean("pref_key_switch_portals", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_switch_portals", false);
            s.switchPortals = false;
        }

        // The recents slot counter that recordHistory maintains, starting at 1.
        s.tabCount = prefs.getInt("pref_multitab_counter", 1);

        s.ruleName = prefs.getString("pref_key_create_rule_name", "");

        try {
            s.ruleWifi = prefs.getBoolean("pref_key_WIFI", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_WIFI", true);
            s.ruleWifi = true;
        }

        try {
            s.ruleMobileData = prefs.getBoolean("pref_key_mobile_data", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_mobile_data", true);
            s.ruleMobileData = true;
        }

        // Rule defaults come from BrowserConstants.
        s.ruleUrls = prefs.getStringSet("pref_key_rules_select_URL", BrowserConstants.defaultRuleUrls);

        s.ruleDays = prefs.getStringSet("pref_days_for_rules", BrowserConstants.defaultRuleDays);

        // Accessibility Settings
        try {
            s.enhancementEnableZoom = prefs.getBoolean("pref_key_enhancement_accessibility_enable_zoom", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_enhancement_accessibility_enable_zoom", true);
            s.enhancementEnableZoom = true;
        }

        try {
            s.enhancementZoomControls = prefs.getBoolean("pref_key_enhancement_enable_zoom_controls", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_enhancement_enable_zoom_controls", true);
            s.enhancementZoomControls = true;
        }

        try {
            s.enhancementInitialScale = prefs.getBoolean("pref_key_enhancement_initial_scale", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_enhancement_initial_scale", false);
            s.enhancementInitialScale = false;
        }

        try {
            s.enhancementWideViewport = prefs.getBoolean("pref_key_enhancement_use_wide_viewport", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_enhancement_use_wide_viewport", true);
            s.enhancementWideViewport = true;
        }

        // Stored as a string and parsed to int.
        s.enhancementMinViewportWidth = Integer.parseInt(prefs.getString("pref_key_enhancement_min_viewport_width", "220"));

        // Text scaling is a percentage, so the default of 100 is unscaled.
        s.scalingPercent = prefs.getInt("pref_key_enhancement_text_size_text_scaling", 100);

        s.enhancementMinFontSize = prefs.getInt("pref_key_enhancement_text_size_text_minimum", 1);

        s.defaultFontSize = prefs.getInt("pref_key_enhancement_text_size_text_default", 16);

        try {
            // Enhancement auto-reload follows the same "0", "1", "2" scheme as the portals, in
            // reloadPortals.
            s.enhancementAutoReload = prefs.getString("pref_key_portal_enhancement_auto_reload", "0");
        } catch (ClassCastException e) {
            editor.putString("pref_key_portal_enhancement_auto_reload", "0");
            s.enhancementAutoReload = "0";
        }

        // Portal 1
        s.portalOneHome.enabled = true;

        // Portal one was just forced enabled, so it is always listed and is the fallback wherever
        // a portal is disabled.
        s.portalOneHome.name = prefs.getString("pref_key_portal_one_name", getString(R.string.title_portal_one));

        // A default name in any listed language is reset to the current localized title and
        // written back.
        if (portalOneNames.contains(s.portalOneHome.name)) {
            editor.putString("pref_key_portal_one_name", getString(R.string.title_portal_one));
            s.portalOneHome.name = getString(R.string.title_portal_one);
        } else if (s.portalOneHome.name.length() > 12) {
            // Longer names are cut to 12 characters in memory only, so the preference keeps the
            // full text. For example, "Warehouse Scanner" shows as "Warehouse Sc".
            s.portalOneHome.name = s.portalOneHome.name.substring(0, 12);
        }

        // The default homepage asset depends on what HashUtil.isPhoenixDevice() reports. A stored
        // homepage always wins.
        if (HashUtil.isPhoenixDevice()) {
            s.portalOneHome.homepage = prefs.getString("pref_key_portal_one_homepage", "file:///android_asset/portalOneHomePhoenix.html");
        } else {
            s.portalOneHome.homepage = prefs.getString("pref_key_portal_one_homepage", "file:///android_asset/portalOneHome.html");
        }

        try {
            // Per-portal zoom, viewport and font values feed the portal branch of
            // applyWebViewSettings.
            s.portalOneHome.accessibilityEnableZoom = prefs.getBoolean("pref_key_portal_one_accessibility_enable_zoom", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_one_accessibility_enable_zoom", true);
            s.portalOneHome.accessibilityEnableZoom = true;
        }

        try {
            s.portalOneHome.enableZoomControls = prefs.getBoolean("pref_key_portal_one_enable_zoom_controls", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_one_enable_zoom_controls", true);
            s.portalOneHome.enableZoomControls = true;
        }

        try {
            s.portalOneHome.initialScale = prefs.getBoolean("pref_key_portal_one_initial_scale", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_one_initial_scale", false);
            s.portalOneHome.initialScale = false;
        }

        try {
            // "0" never reloads, "1" reloads on every reloadPortals call, and "2" only on a forced
            // call.
            s.portalOneHome.autoReload = prefs.getString("pref_key_portal_one_auto_reload", "0");
        } catch (ClassCastException e) {
            editor.putString("pref_key_portal_one_auto_reload", "0");
            s.portalOneHome.autoReload = "0";
        }

        try {
            s.portalOneHome.useWideViewport = prefs.getBoolean("pref_key_portal_one_use_wide_viewport", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_one_use_wide_viewport", true);
            s.portalOneHome.useWideViewport = true;
        }

        // Min viewport width is used twice: as the minimum view width and as the initial scale in
        // zoomToInitialScale.
        s.portalOneHome.minViewportWidth = Integer.parseInt(prefs.getString("pref_key_portal_one_min_viewport_width", "220"));

        s.portalOneHome.textZoom = prefs.getInt("pref_key_portal_one_text_size_text_scaling", 100);

        s.portalOneHome.minFontSize = prefs.getInt("pref_key_portal_one_text_size_text_minimum", 1);

        s.portalOneHome.defaultFontSize = prefs.getInt("pref_key_portal_one_text_size_text_default", 16);

        // Portal 2
        try {
            // Portals two to four read the same keys with their own prefix, and unlike portal one
            // they can be disabled.
            s.portalTwoHome.enabled = prefs.getBoolean("pref_key_portal_two_enabled", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_two_enabled", true);
            s.portalTwoHome.enabled = true;
        }

        s.portalTwoHome.name = prefs.getString("pref_key_portal_two_name", getString(R.string.title_portal_two));

        if (portalTwoNames.contains(s.portalTwoHome.name)) {
            editor.putString("pref_key_portal_two_name", getString(R.string.title_portal_two));
            s.portalTwoHome.name = getString(R.string.title_portal_two);
        } else if (s.portalTwoHome.name.length() > 12) {
            s.portalTwoHome.name = s.portalTwoHome.name.substring(0, 12);
        }

        if (HashUtil.isPhoenixDevice()) {
            s.portalTwoHome.homepage = prefs.getString("pref_key_portal_two_homepage", "file:///android_asset/portalTwoHomePhoenix.html");
        } else {
            s.portalTwoHome.homepage = prefs.getString("pref_key_portal_two_homepage", "file:///android_asset/portalTwoHome.html");
        }

        try {
            s.portalTwoHome.accessibilityEnableZoom = prefs.getBoolean("pref_key_portal_two_accessibility_enable_zoom", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_two_accessibility_enable_zoom", true);
            s.portalTwoHome.accessibilityEnableZoom = true;
        }

        try {
            s.portalTwoHome.enableZoomControls = prefs.getBoolean("pref_key_portal_two_enable_zoom_controls", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_two_enable_zoom_controls", true);
            s.portalTwoHome.enableZoomControls = true;
        }

        try {
            s.portalTwoHome.initialScale = prefs.getBoolean("pref_key_portal_two_initial_scale", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_two_initial_scale", false);
            s.portalTwoHome.initialScale = false;
        }

        try {
            s.portalTwoHome.useWideViewport = prefs.getBoolean("pref_key_portal_two_use_wide_viewport", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_two_use_wide_viewport", true);
            s.portalTwoHome.useWideViewport = true;
        }

        try {
            s.portalTwoHome.autoReload = prefs.getString("pref_key_portal_two_auto_reload", "0");
        } catch (ClassCastException e) {
            editor.putString("pref_key_portal_two_auto_reload", "0");
            s.portalTwoHome.autoReload = "0";
        }

        s.portalTwoHome.minViewportWidth = Integer.parseInt(prefs.getString("pref_key_portal_two_min_viewport_width", "220"));

        s.portalTwoHome.textZoom = prefs.getInt("pref_key_portal_two_text_size_text_scaling", 100);

        s.portalTwoHome.minFontSize = prefs.getInt("pref_key_portal_two_text_size_text_minimum", 1);

        s.portalTwoHome.defaultFontSize = prefs.getInt("pref_key_portal_two_text_size_text_default", 16);

        // Portal 3
        try {
            s.portalThreeHome.enabled = prefs.getBoolean("pref_key_portal_three_enabled", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_three_enabled", true);
            s.portalThreeHome.enabled = true;
        }

        s.portalThreeHome.name = prefs.getString("pref_key_portal_three_name", getString(R.string.title_portal_three));

        if (portalThreeNames.contains(s.portalThreeHome.name)) {
            editor.putString("pref_key_portal_three_name", getString(R.string.title_portal_three));
            s.portalThreeHome.name = getString(R.string.title_portal_three);
        } else if (s.portalThreeHome.name.length() > 12) {
            s.portalThreeHome.name = s.portalThreeHome.name.substring(0, 12);
        }

        if (HashUtil.isPhoenixDevice()) {
            s.portalThreeHome.homepage = prefs.getString("pref_key_portal_three_homepage", "file:///android_asset/portalThreeHomePhoenix.html");
        } else {
            s.portalThreeHome.homepage = prefs.getString("pref_key_portal_three_homepage", "file:///android_asset/portalThreeHome.html");
        }

        try {
            s.portalThreeHome.accessibilityEnableZoom = prefs.getBoolean("pref_key_portal_three_accessibility_enable_zoom", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_three_accessibility_enable_zoom", true);
            s.portalThreeHome.accessibilityEnableZoom = true;
        }

        try {
            s.portalThreeHome.enableZoomControls = prefs.getBoolean("pref_key_portal_three_enable_zoom_controls", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_three_enable_zoom_controls", true);
            s.portalThreeHome.enableZoomControls = true;
        }

        try {
            s.portalThreeHome.initialScale = prefs.getBoolean("pref_key_portal_three_initial_scale", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_three_initial_scale", false);
            s.portalThreeHome.initialScale = false;
        }

        try {
            s.portalThreeHome.useWideViewport = prefs.getBoolean("pref_key_portal_three_use_wide_viewport", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_three_use_wide_viewport", true);
            s.portalThreeHome.useWideViewport = true;
        }

        try {
            s.portalThreeHome.autoReload = prefs.getString("pref_key_portal_three_auto_reload", "0");
        } catch (ClassCastException e) {
            editor.putString("pref_key_portal_three_auto_reload", "0");
            s.portalThreeHome.autoReload = "0";
        }

        s.portalThreeHome.minViewportWidth = Integer.parseInt(prefs.getString("pref_key_portal_three_min_viewport_width", "220"));

        s.portalThreeHome.textZoom = prefs.getInt("pref_key_portal_three_text_size_text_scaling", 100);

        s.portalThreeHome.minFontSize = prefs.getInt("pref_key_portal_three_text_size_text_minimum", 1);

        s.portalThreeHome.defaultFontSize = prefs.getInt("pref_key_portal_three_text_size_text_default", 16);

        // Portal 4
        try {
            s.portalFourHome.enabled = prefs.getBoolean("pref_key_portal_four_enabled", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_four_enabled", true);
            s.portalFourHome.enabled = true;
        }

        s.portalFourHome.name = prefs.getString("pref_key_portal_four_name", getString(R.string.title_portal_four));

        if (portalFourNames.contains(s.portalFourHome.name)) {
            editor.putString("pref_key_portal_four_name", getString(R.string.title_portal_four));
            s.portalFourHome.name = getString(R.string.title_portal_four);
        } else if (s.portalFourHome.name.length() > 12) {
            s.portalFourHome.name = s.portalFourHome.name.substring(0, 12);
        }

        if (HashUtil.isPhoenixDevice()) {
            s.portalFourHome.homepage = prefs.getString("pref_key_portal_four_homepage", "file:///android_asset/portalFourHomePhoenix.html");
        } else {
            s.portalFourHome.homepage = prefs.getString("pref_key_portal_four_homepage", "file:///android_asset/portalFourHome.html");
        }

        try {
            s.portalFourHome.accessibilityEnableZoom = prefs.getBoolean("pref_key_portal_four_accessibility_enable_zoom", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_four_accessibility_enable_zoom", true);
            s.portalFourHome.accessibilityEnableZoom = true;
        }

        try {
            s.portalFourHome.enableZoomControls = prefs.getBoolean("pref_key_portal_four_enable_zoom_controls", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_four_enable_zoom_controls", true);
            s.portalFourHome.enableZoomControls = true;
        }

        try {
            s.portalFourHome.initialScale = prefs.getBoolean("pref_key_portal_four_initial_scale", false);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_four_initial_scale", false);
            s.portalFourHome.initialScale = false;
        }

        try {
            s.portalFourHome.useWideViewport = prefs.getBoolean("pref_key_portal_four_use_wide_viewport", true);
        } catch (ClassCastException e) {
            editor.putBoolean("pref_key_portal_four_use_wide_viewport", true);
            s.portalFourHome.useWideViewport = true;
        }

        try {
            s.portalFourHome.autoReload = prefs.getString("pref_key_portal_four_auto_reload", "0");
        } catch (ClassCastException e) {
            editor.putString("pref_key_portal_four_auto_reload", "0");
            s.portalFourHome.autoReload = "0";
        }

        s.portalFourHome.minViewportWidth = Integer.parseInt(prefs.getString("pref_key_portal_four_min_viewport_width", "220"));

        s.portalFourHome.textZoom = prefs.getInt("pref_key_portal_four_text_size_text_scaling", 100);

        s.portalFourHome.minFontSize = prefs.getInt("pref_key_portal_four_text_size_text_minimum", 1);

        s.portalFourHome.defaultFontSize = prefs.getInt("pref_key_portal_four_text_size_text_default", 16);

        // The synchronous commit writes back every correction made above before the settings are
        // used.
        editor.commit();

        return s;
    }

    private void readSettings() {
        Log.i(TAG, "readSettings: ...");
        // Replaces the static settings with a fresh read.
        settings = readSettingsFromPrefs();
    }

    private void showWhiteListDialog() {

        // The items are the stored values. Their order follows getAll and is not sorted.
        Map<String, ?> urlPairs = whiteListPrefs.getAll();
        List<String> urlSrtingList = new ArrayList<>();
        for (Map.Entry m : urlPairs.entrySet()) {
            urlSrtingList.add(m.getValue().toString());
        }

        // The items array is final so the click listener can index it.
        final CharSequence[] items = urlSrtingList.toArray(new CharSequence[urlSrtingList.size()]);
        AlertDialog.Builder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(this);

        builder.setTitle(R.string.pref_key_whiteList_URL_dialog_title);
        builder.setItems(items, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int itemId) {
                        // Choosing an entry switches to the enhancement view and treats the entry
                        // as typed input.
                        urlLoadedFromInput = false;
                        enhancementView.setVisibility(View.VISIBLE);
                        currentPortal = PortalId.EnhancementPortal;
                        portalOneView.setVisibility(View.INVISIBLE);
                        portalTwoView.setVisibility(View.INVISIBLE);
                        portalThreeView.setVisibility(View.INVISIBLE);
                        portalFourView.setVisibility(View.INVISIBLE);
                        viewPager.setVisibility(View.INVISIBLE);

                        urlInput.setHint(null);
                        urlInput.setHint(R.string.title_hint_URL);
                        // The same URL-bar rule as elsewhere: engine "3" disables typing.
                        if (settings.searchEngine.equals("3")) {
                            urlInput.setEnabled(false);
                        } else {
                            urlInput.setEnabled(true);
                        }
                        // The entry is trimmed and lower-cased, then goes through handleTypedUrl,
                        // so it passes the whitelist check and the rule sets.
                        handleTypedUrl(items[itemId].toString().trim().toLowerCase(), urlInput);
                        dialog.dismiss();
                    }
                });
        // A null listener makes this button only close the dialog.
        builder.setNegativeButton(R.string.dialog_negative_add_new_URLS_domain, null);

        builder.show();
    }

    /**
     * Loads urlString in the enhancement view. If a stored rule set lists it, the load is allowed
     * only when that rule permits the active network, today's weekday and the current time. A
     * blocked URL shows the bundled home page and a toast. DNT adds a "DNT: 1" header.
     * recordIntoHistory controls whether an allowed load is recorded.
     */
    public void loadUrlWithRules(String urlString, boolean recordIntoHistory) {
        // A Gson instance decodes each stored rule from JSON.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        RuleSet ruleSet = new RuleSet();
        // Resets the shared flag so a match left from a whitelist check cannot leak into rule
        // matching.
        wildcardMatched = false;

        // Without any stored rules, the URL loads directly, further below.
        if (!ruleSetPrefs.getAll().isEmpty()) {
            Map<String, ?> keys = ruleSetPrefs.getAll();
            boolean ruleMatched = false;
            // The host is lower-case with www removed, the same form a rule's URL list is compared
            // with.
            String host = extractHost(urlString);
            // Stops at the first matching rule, so ruleSet afterwards holds that rule. With no
            // match it holds the last rule examined, which is not used.
            for (Map.Entry<String, ?> ruleName : keys.entrySet()) {
                ruleSet = gson.fromJson(ruleSetPrefs.getString(ruleName.getKey(), ""), RuleSet.class);

                // Only entries ending in % are prefix patterns. For example, "abc%" matches any
                // lower-cased URL that starts with "abc".
                for (String entry : ruleSet.urls) {
                    if (entry.endsWith("%")) {
                        wildcardMatched = urlString.toLowerCase().startsWith(entry.substring(0, entry.length() - 1));
                        if (wildcardMatched) {
                            break;  // Exit the loop after the first match
                        }
                    }
                }

                // Check if the URL or host is in the rule set's list of URLs
                if (ruleSet.urls.contains(urlString.toLowerCase()) || ruleSet.urls.contains(host) || wildcardMatched) {
                    // Matches on the exact lower-cased URL, the host, or a prefix pattern.
                    ruleMatched = true;
                    // The wildcard flag is reset so later whitelist checks start clean.
                    wildcardMatched = false;
                    break;
                }
            }
            if (ruleMatched) {
                ConnectivityManager cm =
                        (ConnectivityManager) getApplicationContext().getSystemService(
                                Context.CONNECTIVITY_SERVICE);

                // Only Wi-Fi and mobile data are recognised. Any other network type, or no
                // network, allows neither.
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                boolean isActiveWiFi = false;
                boolean isActiveMobileData = false;

                if (isConnected) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        isActiveWiFi = true;
                    }

                    if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        isActiveMobileData = true;
                    }
                }
                Log.d(TAG, "isActiveWiFi : " + isActiveWiFi);
                Log.d(TAG, "isActiveMobileData:" + isActiveMobileData);

                //get wifi and mobileData access for current rule
                boolean wifiAccess = isActiveWiFi && ruleSet.wifi;
                // Access needs the active network's type to be allowed by the rule.
                boolean mobileDataAccess = isActiveMobileData && ruleSet.mobileData;

                //get today day range for current rule
                boolean isActiveDayRange;
                // Rule days are stored as three-letter English abbreviations such as "Mon".
                switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        isActiveDayRange = ruleSet.days.contains("Sun");
                        break;
                    case Calendar.MONDAY:
                        isActiveDayRange = ruleSet.days.contains("Mon");
                        break;
                    case Calendar.TUESDAY:
                        isActiveDayRange = ruleSet.days.contains("Tue");
                        break;
                    case Calendar.WEDNESDAY:
                        isActiveDayRange = ruleSet.days.contains("Wed");
                        break;
                    case Calendar.THURSDAY:
                        isActiveDayRange = ruleSet.days.contains("Thu");
                        break;
                    case Calendar.FRIDAY:
                        isActiveDayRange = ruleSet.days.contains("Fri");
                        break;
                    case Calendar.SATURDAY:
                        isActiveDayRange = ruleSet.days.contains("Sat");
                        break;
                    default:
                        isActiveDayRange = false;
                        break;
                }

                // Get the time range from the rule
                boolean isActiveTimeRange;
                // Each entry has the form HH:mm-HH:mm, split at the first hyphen. An empty list
                // means any time of day.
                if (!ruleSet.times.isEmpty()) {
                    isActiveTimeRange = false;
                    for (String time : ruleSet.times) {
                        try {
                            Date osTime = new Date();
                            // Formatting the current time to HH:mm and parsing it back puts it on
                            // the same base date as the parsed range, so only the time of day is
                            // compared.
                            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                            Date startTime = sdf1.parse(time.substring(0, time.indexOf("-")));
                            Date endTime = sdf1.parse(time.substring(time.indexOf("-") + 1));
                            Date currentTime = sdf1.parse(sdf1.format(osTime));
                            // Both ends are inclusive. For example, with "08:00-17:00", 12:30 and
                            // 17:00 are active and 17:01 is not.
                            if ((currentTime.after(startTime) &&
                                    currentTime.before(endTime)) ||
                                    currentTime.equals(startTime) ||
                                    currentTime.equals(endTime)) {
                                isActiveTimeRange = true;
                                break;
                            }
                        } catch (Exception e) {
                            // A malformed entry is skipped and the next range is tried.
                            Log.d(TAG, "applyRuleSetToURL: " + e);
                        }
                    }
                } else {
                    isActiveTimeRange = true;
                }

                // Check if WiFi or mobile data access is allowed and the day and time ranges are active
                if ((!wifiAccess && !mobileDataAccess) ||
                        !isActiveDayRange ||
                        !isActiveTimeRange) {
                    // A blocked URL needs only one failing condition: network, day or time. It
                    // loads the bundled home page instead.
                    enhancementView.loadUrl("file:///android_asset/enhancementHome.html");
                    Toast.makeText(activityContext, R.string.toast_entered_URL_is_blocked, Toast.LENGTH_LONG).show();
                    // Blocked URLs are never recorded in history.
                    recordIntoHistory = false;
                } else if (settings.doNotTrack) {
                    // Create a map of HTTP headers
                    Log.i(TAG, "shouldOverrideUrlLoading: put DNT: " + urlString);
                    // The header goes only on this top-level load.
                    Map<String, String> headers = new HashMap<>();
                    // DNT: 1 - do not track me
                    headers.put("DNT", "1");
                    enhancementView.loadUrl(urlString, headers);
                } else {
                    enhancementView.loadUrl(urlString);
                }
            } else {
                // A URL that no rule lists loads freely, with the same DNT handling.
                if (settings.doNotTrack) {
                    // Create a map of HTTP headers
                    Log.i(TAG, "shouldOverrideUrlLoading: put DNT: " + urlString);
                    Map<String, String> headers = new HashMap<>();
                    // DNT: 1 - do not track me
                    headers.put("DNT", "1");
                    enhancementView.loadUrl(urlString, headers);
                } else {
                    enhancementView.loadUrl(urlString);
                }
            }
        } else {
            // With no rules stored, the URL loads directly.
            if (settings.doNotTrack) {
                // Create a map of HTTP headers
                Log.i(TAG, "shouldOverrideUrlLoading: put DNT: " + urlString);
                Map<String, String> headers = new HashMap<>();
                // DNT: 1 - do not track me
                headers.put("DNT", "1");
                enhancementView.loadUrl(urlString, headers);
            } else {
                enhancementView.loadUrl(urlString);
            }

        }

        // Reload paths pass false so refreshing does not add duplicates.
        if (recordIntoHistory) {
            recordHistory(urlString);
        }

    }


    // Keeps the last four URLs for the multitab view
    public void recordHistory(String urlString) {
        // Keeps up to four URLs in slots "1" to "4" of multitabPrefs. The counter in the default
        // preferences is the next free slot: it grows from 1 to 5 and then stays at 5.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int tabCounter = defaultPrefs.getInt("pref_multitab_counter", 1);
        // Once all four slots are used, the counter stays above 4 and the slots rotate.
        if (tabCounter > 4) {
            // Shifts slot 2 to 1, 3 to 2 and 4 to 3, dropping the oldest URL. For example, with A,
            // B, C, D stored, adding E leaves B, C, D, E.
            for (int i = 1; i <= 3; i++) {
                multitabPrefs.edit().putString(String.valueOf(i),
                        multitabPrefs.getString(String.valueOf(i + 1), "")).apply();
            }
            // The newest URL always goes in slot 4 once the list is full.
            multitabPrefs.edit().putString(String.valueOf(4), urlString.trim()).apply();
        } else {
            // Before the list is full, the URL fills the next slot and the counter advances. For
            // example, the first call writes slot "1" and stores 2.
            multitabPrefs.edit().putString(String.valueOf(tabCounter), urlString.trim()).apply();
            tabCounter += 1;
            defaultPrefs.edit().putInt("pref_multitab_counter", tabCounter).apply();
        }
        // The recents pager is marked stale.
        recentsNeedRefresh = true;
    }

    public String extractHost(String urlString) {
        try {
            // java.net.URI throws URISyntaxException on characters such as spaces, which ends in
            // the null return.
            URI uri = new URI(urlString);
            String host = uri.getHost();
            // Text without a scheme, such as "abc/def", parses with a null host and also returns
            // null.
            if (host != null) {
                host = host.toLowerCase();
                // Remove "www." prefix, if present
                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }
                return host;
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets wildcardMatched when a whitelist entry ending in % is a prefix of the lower-cased URL,
     * and stops at the first match. With no % entries, the flag keeps its previous value.
     */
    public void matchWildcardDomain(String urlString) {
        List<String> wildcardPatterns = new ArrayList<>();
        // % is the only suffix recognised.
        wildcardPatterns.add("%");

        // Whitelist values are already lower-case, so only the URL needs lower-casing.
        Map<String, ?> urlPairs = whiteListPrefs.getAll();
        for (Map.Entry m : urlPairs.entrySet()) {
            String url = m.getValue().toString();
            for (String pattern : wildcardPatterns) {
                if (url.endsWith(pattern)) {
                    // For example, entry "abc%" matches any URL whose lower-cased form starts with
                    // "abc".
                    wildcardMatched = urlString.toLowerCase().startsWith(url.substring(0, url.length() - 1)); // Check if urlString starts with the pattern without the wildcard
                    if (wildcardMatched) {
                        return; // Stop after the first match
                    }
                }
            }
        }
    }


    /**
     * Replaces the whole whitelist with the entries of a comma-separated string, trimmed and
     * lower-cased. For example, " Alpha, beta" stores alpha and beta.
     */
    public void loadWhiteList(String urlString) {
        List<String> urlList = new ArrayList<>();

        // "0" and the empty string mean an empty whitelist.
        if (!(urlString.isEmpty() || urlString.equals("0"))) {
            urlList = Arrays.asList(urlString.split(","));
        }

        // Clearing first removes entries that are no longer in the setting. The synchronous commit
        // makes the clear land before the puts below.
        whiteListPrefs.edit().clear().commit();

        for (String url : urlList) {
            // Each entry is both key and value, so duplicates collapse into one. The checks read
            // the values.
            whiteListPrefs.edit().putString(url.trim().toLowerCase(), url.trim().toLowerCase()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Success needs both a pending camera file and RESULT_OK.
        if ((pendingImageUri != null) && (resultCode == RESULT_OK)) {
            // 123 is the request code openFileChooser uses for the camera intent.
            if (requestCode == 123) {
                // On API 21 and later the stored callback came from onShowFileChooser and takes an
                // array. Older releases use a single Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fileChooserCallback.onReceiveValue(new Uri[]{Uri.parse(pendingImageUri)});
                } else {
                    fileChooserCallback.onReceiveValue(Uri.parse(pendingImageUri));
                }
                // Cleared so the next file input can store a new callback.
                fileChooserCallback = null;
            }
        } else {
            // On cancel or failure, the empty file created for the camera is removed.
            if (pendingImageFile != null) {
                if (pendingImageFile.exists()) {
                    if (pendingImageFile.delete()) {
                        Log.d(TAG, "image file deleted");
                    } else {
                        Log.d(TAG, "Unable to delete image file");
                    }
                }
            }

            // The page always gets an answer, null meaning no file, so the WebView can offer the
            // chooser again.
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // With backKeyToPage, Back navigates inside the front view.
        if (settings.backKeyToPage) {
            goBackInActivePortal();
        } else if (!isSingleAppMode) {
            // In single-app mode Back is swallowed. Otherwise the default handling applies.
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick");
        // Labels are looked up on every click, and menu choices are matched by their text.
        final String aboutString = getString(R.string.action_about);
        final String settingsString = getString(R.string.action_settings);
        final String switchUserString = getString(R.string.action_switch_user);
        final String exportString = getString(R.string.action_export_setting);
        final String logOutString = getString(R.string.action_logout);
        final String exitString = getString(R.string.action_exit);

        // Dispatches on which registered icon was tapped.
        switch (view.getId()) {
            case R.id.iv_dropdown:
            case R.id.tv_webview_name:
                // Tapping the arrow or the title opens the same portal popup.
                portalPopup.showAsDropDown(portalTitleView);
                break;
            case R.id.iv_dropdown_enhancement:
                // The enhancement dropdown opens the same portal popup.
                portalPopup.showAsDropDown(portalTitleView);
                break;
            case R.id.iv_refresh:
                Log.i(TAG, "action_refresh");
                // Refresh hides the retry back button first.
                backButton.setVisibility(View.INVISIBLE);

                Log.d(TAG, "updatePortalList: tv_webview_name.getText().toString().trim(): " + currentPortalTitle);
                // The enhancement view refreshes through the rule sets, without a history entry.
                if (currentPortal.equals(PortalId.EnhancementPortal)) {
                    Log.i("action_home", "Refresh Enhancement Portal");
                    loadUrlWithRules(enhancementView.getOriginalUrl(), false);
                } else {
                    // A portal is chosen by its title, so the first portal with a matching name
                    // reloads.
                    if (currentPortalTitle.equalsIgnoreCase(settings.portalOneHome.name)) {
                        Log.i("action_home", "Refresh Portal 1");
                        portalOneView.reload();
                    } else if (currentPortalTitle.equalsIgnoreCase(settings.portalTwoHome.name)) {
                        Log.i("action_home", "Refresh Portal 2");
                        portalTwoView.reload();
                    } else if (currentPortalTitle.equalsIgnoreCase(settings.portalThreeHome.name)) {
                        Log.i("action_home", "Refresh Portal 3");
                        portalThreeView.reload();
                    } else if (currentPortalTitle.equalsIgnoreCase(settings.portalFourHome.name)) {
                        Log.i("action_home", "Refresh Portal 4");
                        portalFourView.reload();
                    }
                }
                break;
            case R.id.iv_home:
                Log.d(TAG, "Homekey Pressed In " + currentPortal);
                // Home reloads the homepage of the portal in front.
                loadPortal(currentPortal);
                break;
            case R.id.iv_menu:
                // Menu entries are built on every open, from the current login and mode flags.
                final List<String> menuItems = new ArrayList<>();
                // Settings appear only for an admin outside standalone mode.
                if (isAdminLoggedIn && !isStandaloneMode) {
                    Log.i(TAG, "Admin Logged In - Enable Settings");
                    menuItems.add(settingsString);

                    //menu options to export driven by values
                    if (Build.MODEL.contains("CN51") && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        // Export appears only on the same device model and API level for which
                        // onCreate imports the XML file.
                        menuItems.add(exportString);
                    }
                } else {
                    Log.i(TAG, "Admin NOT Logged In - Disable Settings");
                }
                // An enabled exit password adds an Exit entry.
                if (settings.exitPasswordEnabled) {
                    menuItems.add(exitString);
                }
                menuItems.add(aboutString);
                // Standalone mode shows neither Switch User nor Log Out.
                if (!isStandaloneMode) {
                    if (isSingleUserMode) {
                        Log.i(TAG, "Single User Mode - Display Switch User");
                        menuItems.add(switchUserString);
                    } else {
                        Log.i(TAG, "Multiple User Mode - Display Log Out");
                        menuItems.add(logOutString);
                    }
                }
                // The adapter holds the entries in the order they were added, and a click maps
                // back through the same list.
                final ListMenuAdapter menu_adapter = new ListMenuAdapter(this, menuItems);
                LinearLayout l = (LinearLayout) View.inflate(this, R.layout.popup_menu, null);
                ListView lv_popup = l.findViewById(R.id.lv_popup);
                lv_popup.setAdapter(menu_adapter);
                lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The clicked text is compared with each label to pick the action.
                        String st = menuItems.get(i);
                        if (st.contentEquals(settingsString)) {
                            Log.i(TAG, "Clicked on the settings button");
                            openSettings();
                        } else if (st.contentEquals(exportString)) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext);
                            // Export runs only when external storage is mounted. Otherwise the tap
                            // does nothing.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                alertDialog.setMessage(getResources().getString(R.string.export_message,
                                        "Internal storage" + "/EnterpriseBrowser" + File.separator + "EnterpriseBrowser.xml"))
                                        .setTitle(R.string.export_dialog_title)
                                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //create the folder on external storage
                                                File storagePath = new File(BrowserConstants.browserDir);
                                                // The export folder is created if needed, and any
                                                // previous export file is deleted.
                                                if (!storagePath.exists()) {
                                                    storagePath.mkdirs();
                                                }
                                                //Create file to check if file exist
                                                File file = new File(BrowserConstants.browserDir, "EnterpriseBrowser.xml");
                                                if (file.exists()) {
                                                    //Delete existing file if present
                                                    file.delete();
                                                }

                                                //Invoke a service in background to export pref to XML
                                                MediaScannerConnection.scanFile(activityContext, new String[]{
                                                                file.getPath()},
                                                        null,
                                                        new MediaScannerConnection.OnScanCompletedListener() {
                                                            // The export service starts once the media scan
                                                            // callback fires.
                                                            @Override
                                                            public void onScanCompleted(String path, Uri uri) {
                                                                // The service takes the export or import mode from
                                                                // the XML_TYPE extra.
                                                                Intent intent = new Intent(activityContext, IndiviualXmlService.class);
                                                                intent.putExtra("XML_TYPE", "EXPORT");
                                                                // From API 26 a service started this way must be a
                                                                // foreground service.
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                    startForegroundService(intent);
                                                                } else {
                                                                    activityContext.startService(intent);
                                                                }
                                                            }
                                                        });
                                            }
                                        }).setNegativeButton(R.string.alert_dialog_cancel, null).show();
                            }
                        } else if (st.contentEquals(aboutString)) {
                            Log.i(TAG, "Clicked on the about button");
                            openAbout();
                        } else if (st.contentEquals(switchUserString)) {
                            Log.i(TAG, "Clicked on the switch user button");
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.switch_user_activity");
                            // Sends the switch-user request to the matching receivers.
                            broadcastIntent(activityContext, intent);
                            // Only the first Switch User tap waits, behind a modal dialog, for the
                            // completion broadcast.
                            if (showSwitchUserDialog) {
                                final ProgressDialog dialog = new ProgressDialog(activityContext);
                                dialog.setMessage(getString(R.string.please_wait));
                                dialog.setCancelable(false);
                                dialog.show();
                                // Registered on each waiting tap, and it unregisters itself when
                                // it dismisses the dialog.
                                activityContext.registerReceiver(new BroadcastReceiver() {
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // The dismiss and unregister run only while the dialog is
                                        // showing.
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                            showSwitchUserDialog = false;
                                            unregisterReceiver(this);
                                        }
                                    }
                                }, new IntentFilter("android.intent.action.switch_user_activity_complete"));
                            }
                        } else if (st.contentEquals(logOutString)) {
                            Log.i(TAG, "Clicked on the log out button");
                            AlertDialog.Builder alert = new ThemedAlertDialog.ThemedAlertDialogBuilder(activityContext);
                            alert.setTitle(R.string.preferences_log_out);
                            alert.setMessage(R.string.prompt_logout);
                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Standalone mode ends the process. Otherwise the log-out
                                    // broadcast is sent.
                                    if (isStandaloneMode) {
                                        System.exit(0);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.log_out_activity");
                                        broadcastIntent(activityContext, intent);
                                    }
                                }
                            });

                            alert.setNegativeButton(R.string.alert_dialog_cancel, null);
                            alert.show();
                        } else if (st.contentEquals(exitString)) {
                            showExitPasswordDialog();
                        }
                        // The menu popup closes after any choice.
                        if (menuPopup != null && menuPopup.isShowing()) {
                            menuPopup.dismiss();
                        }
                    }
                });
                // A new popup is created on every open.
                menuPopup = PopupHelper.createPopupWindow(this, l);
                menuPopup.showAsDropDown(menuView);
                break;

            case R.id.iv_multitab:
                // The first tap shows the recents pager, and the second hides it and loads the
                // enhancement home.
                if (viewPager.getVisibility() == View.VISIBLE) {
                    viewPager.setVisibility(View.INVISIBLE);
                    loadEnhancementHome();
                    urlLoadedFromInput = true;
                    enhancementView.setVisibility(View.VISIBLE);
                    isMultitabVisible = false;
                } else {
                    // The URL bar is cleared while the pager is showing.
                    viewPager.setVisibility(View.VISIBLE);
                    enhancementView.setVisibility(View.INVISIBLE);
                    urlInput.setText("");
                    isMultitabVisible = true;
                    urlLoadedFromInput = false;
                }
                // The portals are hidden in both directions, and the enhancement portal becomes
                // current.
                portalOneView.setVisibility(View.INVISIBLE);
                portalTwoView.setVisibility(View.INVISIBLE);
                portalThreeView.setVisibility(View.INVISIBLE);
                portalFourView.setVisibility(View.INVISIBLE);
                // Opening or closing the pager marks the recents as stale.
                recentsNeedRefresh = true;
                currentPortal = PortalId.EnhancementPortal;

                urlInput.setHint(null);
                urlInput.setHint(R.string.title_hint_URL);
                if (settings.searchEngine.equals("3")) {
                    urlInput.setEnabled(false);
                } else {
                    urlInput.setEnabled(true);
                }
                // Switching to the enhancement view hides the portal retry button.
                backButton.setVisibility(View.GONE);
                break;
            case R.id.iv_url_whiteList:
                // Opens the list of whitelisted URLs.
                showWhiteListDialog();
                break;
            default:
                break;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only for changes the activity handles itself without being recreated. The title
        // width follows the new orientation.
        updateTitleWidth();
    }

    /**
     * Runs in a fixed order: it imports the XML if needed, reads settings, wires up the views,
     * sets currentPortal, builds the portals, loads the whitelist and rules, then shows or hides
     * the enhancement portal. Later steps depend on fields that earlier steps assign.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Import settings from the XML file on CN51 devices running API 17
        if (Build.MODEL.contains("CN51") &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Imports preferences and rule sets from the XML file before anything reads
            // preferences, and firstRun is then cleared.
            if (firstRun) {
                new PreferenceXmlStore(PreferenceManager.getDefaultSharedPreferences(this),
                        getSharedPreferences("shared_pref_for_RuleSet", MODE_PRIVATE), "EnterpriseBrowser")
                        .loadFromFile(new File(BrowserConstants.configDir + File.separator + "EnterpriseBrowser.xml"));
                firstRun = false;
            }
        }

        // Get the settings so we can set cookie file scheme state before initializing.
        BrowserSettings tmpSettings = readSettingsFromPrefs();

        // The cookie setting is applied before the layout creates any WebView, using the settings
        // read just above.
        if (tmpSettings.acceptFileSchemeCookies) {
            CookieManager.setAcceptFileSchemeCookies(true);
        } else {
            CookieManager.setAcceptFileSchemeCookies(false);
        }


        // Inflating the layout creates the WebViews.
        setContentView(R.layout.activity_main);

        // The recents pager uses the support fragment manager.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        Log.d(TAG, "onCreate: ...");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager
                .CONNECTIVITY_ACTION);
        // Unregistered in onDestroy.
        registerReceiver(networkReceiver, intentFilter);

        try {
            Intent launcherServiceIntent = new Intent();
            launcherServiceIntent.setClassName("com.honeywell.tools.launchersystemservice", "com.honeywell.tools.launchersystemservice.EBOperationService");
            // Binds by explicit component to a service in another package. If the binding fails,
            // shellService stays null and the screen mode is never applied.
            bindService(launcherServiceIntent, shellServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isMarshmallowOrLater()) {
            // Results are not handled here. A denied permission shows up later, for example as a
            // camera error toast.
            requestPermissions(requiredPermissions, 1);
        }

        // Assigned before the dialogs and helpers below need a context.
        activityContext = this;

        //Print the version name and version code
        try {
            PackageInfo pinfo = activityContext.getPackageManager().getPackageInfo(activityContext.getPackageName(), 0);
            String versionName = pinfo.versionName;
            int versionCode = pinfo.versionCode;
            Log.d(TAG, activityContext.getPackageName() + "Version Name: " + versionName + "version Code: " + versionCode);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        // The non-cancelable dialog blocks input until session cookies are cleared.
        initDialog = new ProgressDialog(activityContext);
        initDialog.setCancelable(false);
        initDialog.setTitle(getString(R.string.please_wait));
        initDialog.setMessage(getString(R.string.init_desc));
        initDialog.show();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes session cookies so every launch starts a new session. The callback closes
            // the dialog when the removal finishes.
            CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    if (initDialog != null && initDialog.isShowing()) {
                        initDialog.dismiss();
                    }
                }
            });
        } else {
            // Older releases remove them synchronously and close the dialog after a fixed 3000 ms.
            CookieManager.getInstance().removeSessionCookie();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (initDialog != null && initDialog.isShowing()) {
                        initDialog.dismiss();
                    }
                }
            }, 3000);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing boolean extras read as false, so an admin flag absent from a non-null bundle
            // means not logged in.
            isAdminLoggedIn = bundle.getBoolean("isAdminLoggedIn");
            Log.d(TAG, "Extra: mIsAdminLoggedIn: " + isAdminLoggedIn);
            isSingleUserMode = bundle.getBoolean("mSingleUserMode");
            Log.d(TAG, "Extra: mSingleUserMode: " + isSingleUserMode);
            isSingleAppMode = bundle.getBoolean("mSingleAppMode");
            Log.d(TAG, "Extra: mSingleAppMode: " + isSingleAppMode);
            boolean isOpenedFromLauncher = bundle.getBoolean("isOpenedFromLauncher"); //Flag to distinguish between standalone & managed mode
            // Without the launcher flag, the app runs standalone.
            if (!isOpenedFromLauncher) {
                isStandaloneMode = true;
                Log.d(TAG, "Extra: mStandaloneMode: " + isStandaloneMode);
            }
        } else {
            // No extras at all also means standalone, and the admin flag keeps its default of
            // true.
            isStandaloneMode = true;
            Log.d(TAG, "Extra: mStandaloneMode: " + isStandaloneMode);
        }

        // Fills the static settings used by everything below.
        readSettings();

        // Bar mode "0" or "1" uses the custom title as the action bar's custom view and hides the
        // swipe overlay.
        if (settings.barMode.equalsIgnoreCase("0") || settings.barMode.equalsIgnoreCase("1")) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                LayoutInflater inflator = (LayoutInflater) actionBar.getThemedContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                // The custom view replaces the title and home elements.
                View v = inflator.inflate(R.layout.title_main, null);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
                        | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

                actionBar.setCustomView(v, new ActionBar.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                findViewById(R.id.bar_mode_overlay).setVisibility(View.GONE);

                // Mode "1" builds the bar but keeps it hidden.
                if (settings.barMode.equalsIgnoreCase("1")) {
                    actionBar.hide();
                }
            }
        } else {
            // Any other bar mode hides the action bar and adds a title bar that starts hidden.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            final TitleBarView titleBar = new TitleBarView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ((FrameLayout) findViewById(R.id.container)).addView(titleBar, layoutParams);
            titleBar.setVisibility(View.GONE);

            // The overlay is a touch strip. A right swipe or a tap shows the title bar and hides
            // the strip.
            findViewById(R.id.bar_mode_overlay).setVisibility(View.VISIBLE);
            findViewById(R.id.bar_mode_overlay).setOnTouchListener(new SwipeGestureListener(this) {
                @Override
                public void onSwipeRight() {
                    Log.d(TAG, "You have swipe right...");

                    titleBar.setVisibility(View.VISIBLE);
                    findViewById(R.id.bar_mode_overlay).setVisibility(View.GONE);
                }

                @Override
                public void onTap() {
                    Log.d(TAG, "You have click down...");
                    titleBar.setVisibility(View.VISIBLE);
                    findViewById(R.id.bar_mode_overlay).setVisibility(View.GONE);
                }
            });

            // A left swipe on the title bar hides it again and brings the strip back.
            titleBar.setOnTouchListener(new SwipeGestureListener(this) {
                @Override
                public void onSwipeLeft() {
                    Log.d(TAG, "custom view swipe left..");

                    titleBar.setVisibility(View.GONE);
                    findViewById(R.id.bar_mode_overlay).setVisibility(View.VISIBLE);
                }
            });
        }

        // The progress bar starts hidden until a page load begins.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        backButton = findViewById(R.id.btnBack);

        // Needed by openAbout and released in onDestroy.
        dropdownHelper = new LicenseManager(this);

        dropdownHelper.refreshLicense();
        ImageView dropDown = findViewById(R.id.iv_dropdown);
        refreshView = findViewById(R.id.iv_refresh);
        ImageView home = findViewById(R.id.iv_home);
        menuView = findViewById(R.id.iv_menu);
        portalTitleView = findViewById(R.id.tv_webview_name);

        ImageView dropdownEnhancement = findViewById(R.id.iv_dropdown_enhancement);
        multitabView = findViewById(R.id.iv_multitab);

        whiteListView = findViewById(R.id.iv_url_whiteList);


        // The search action below makes the keyboard show Search, which the editor listener
        // handles.
        urlInput = findViewById(R.id.Url_Main_Page);
        // show a search action on the URL keyboard
        urlInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Every icon goes to onClick, which dispatches by id.
        dropDown.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        home.setOnClickListener(this);
        menuView.setOnClickListener(this);
        portalTitleView.setOnClickListener(this);

        dropdownEnhancement.setOnClickListener(this);
        multitabView.setOnClickListener(this);

        whiteListView.setOnClickListener(this);

        updateTitleWidth();

        // Must be assigned before resetWebViews, which configures it together with the portals.
        enhancementView = findViewById(R.id.activity_main_enhancement_portal);

        // currentPortal must be set before resetWebViews, which loads and shows the current
        // portal.
        if (tmpSettings.enhancementEnabled) {
            currentPortal = PortalId.EnhancementPortal;
        } else {
            currentPortal = PortalId.Portal1;
        }

        // Always true, so portal popup selections change currentPortal from now on.
        isPortalSwitchEnabled = resetWebViews();

        // Whitelist and recents stores are opened here, and loadWhiteList rebuilds the whitelist
        // from the setting on every create.
        whiteListPrefs = getSharedPreferences("shared_pref_for_whitelist_url", MODE_PRIVATE);
        multitabPrefs = getSharedPreferences("shared_pref_for_multitab", MODE_PRIVATE);
        loadWhiteList(tmpSettings.whitelist);

        // Rule sets live in their own preferences file, the same one the XML import writes.
        ruleSetPrefs = getSharedPreferences("shared_pref_for_RuleSet", MODE_PRIVATE);
        ruleSetPrefsEditor = ruleSetPrefs.edit();

        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // On one device model the two WebViews are made focusable in touch mode and given focus.
        if ("VM1A".equals(Build.MODEL) && portalOneView != null && enhancementView != null) {
            portalOneView.setFocusableInTouchMode(true);
            portalOneView.requestFocus();

            enhancementView.setFocusableInTouchMode(true);
            enhancementView.requestFocus();
        }
        // Long-press and text selection are turned off on all views.
        disableLongPress();

        // The keyboard's Search action switches to the enhancement view and handles the typed
        // text.
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    urlLoadedFromInput = false;
                    enhancementView.setVisibility(View.VISIBLE);
                    currentPortal = PortalId.EnhancementPortal;
                    portalOneView.setVisibility(View.INVISIBLE);
                    portalTwoView.setVisibility(View.INVISIBLE);
                    portalThreeView.setVisibility(View.INVISIBLE);
                    portalFourView.setVisibility(View.INVISIBLE);
                    viewPager.setVisibility(View.INVISIBLE);
                    // The text is trimmed before it is checked, so surrounding spaces never reach
                    // the whitelist or search.
                    handleTypedUrl(v.getText().toString().trim(), urlInput);
                    isMultitabVisible = true;
                    if (getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                }
                // Returning true marks every editor action as handled.
                return true;
            }
        });

        // A hardware Enter key does the same as the Search action.
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    urlLoadedFromInput = false;
                    enhancementView.setVisibility(View.VISIBLE);
                    currentPortal = PortalId.EnhancementPortal;
                    portalOneView.setVisibility(View.INVISIBLE);
                    portalTwoView.setVisibility(View.INVISIBLE);
                    portalThreeView.setVisibility(View.INVISIBLE);
                    portalFourView.setVisibility(View.INVISIBLE);
                    viewPager.setVisibility(View.INVISIBLE);
                    handleTypedUrl(urlInput.getText().toString().trim(), urlInput);
                    isMultitabVisible = true;
                    if (getCurrentFocus() != null) {
                        inputMethodManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                    return true;
                }
                // Other keys keep their normal behaviour.
                return false;
            }
        });

        // The id 5 follows the portal ids 1 to 4. The progress bar and back button are overridden
        // here.
        enhancementView.setWebViewClient(new EnhancementWebViewClient(this, 5) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new page hides the back button and restarts the progress bar.
                backButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
                backButton.setVisibility(View.GONE);
                // The base client's own finish handling still runs.
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
                Log.i(TAG, "onReceivedError: An onReceivedError has been received: Desc: " + description + ", URL: " + failingUrl);

                // Only bar mode "1" shows a back button on errors. It steps back and then reloads
                // the enhancement home.
                if (settings.barMode.equals("1")) {
                    // The button is wired only when it is not already visible.
                    if (backButton.getVisibility() == View.GONE && urlInput != null && urlInput.getText() != null) {
                        backButton.setVisibility(View.VISIBLE);
                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View button) {
                                backButton.setVisibility(View.GONE);
                                view.goBack();
                                loadEnhancementHome();
                            }
                        });

                    }
                } else {
                    // In other bar modes, errors show no back button.
                    backButton.setVisibility(View.GONE);
                }
            }
        });

        enhancementView.setWebChromeClient(new EnhancementChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress bar hides at 100 and shows for any other value.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.i(TAG, "onReceivedTitle: Title: " + title);
            }
        });

        // Runs last, once whiteListPrefs and the clients exist.
        showEnhancementPortal(tmpSettings.enhancementEnabled, tmpSettings.switchPortals);
    }

    /**
     * Only forwards to super. All setup is in the single-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {

        // Releases what onCreate acquired: the license helper, the service binding and the network
        // receiver.
        if (dropdownHelper != null) {
            dropdownHelper.release();
        }
        unbindService(shellServiceConnection);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // Clears the static reference so no later code reaches a disconnected service.
        shellService = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        boolean retVal = true;

        // Back key handling depends on backKeyToPage, backKeyToExit, the exit password and
        // single-app mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (settings.backKeyToPage) {
                if (settings.backKeyToExit) {
                    // Tracking lets a held key reach onKeyLongPress. On API 24 and later a
                    // one-second exitRunnable is also posted.
                    event.startTracking();
                    if (isNougatOrLater()) {
                        exitHandler.postDelayed(exitRunnable, 1000);
                    }
                } else {
                    // Back without exit-on-hold navigates inside the front view.
                    goBackInActivePortal();
                }
            } else {
                // Without page navigation, an exit password turns Back into the password prompt.
                if (settings.exitPasswordEnabled) {
                    showExitPasswordDialog();
                } else if (isSingleAppMode) {
                    // Single-app mode passes KEYCODE_UNKNOWN to super, so the press is not treated
                    // as Back.
                    retVal = super.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, event);
                } else {
                    retVal = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            retVal = super.onKeyDown(keyCode, event);
        }
        // Returning true for the handled branches keeps the default Back action from running here.
        return retVal;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyLongPress");
        boolean retVal;

        // Only runs when onKeyDown started tracking, which needs both backKeyToPage and
        // backKeyToExit.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && settings.backKeyToPage && settings.backKeyToExit) {
            if (isNougatOrLater()) {
                // The pending exitRunnable is removed so the exit runs only once.
                exitHandler.removeCallbacks(exitRunnable);
            }
            // Holding Back either asks for the exit password or ends the process.
            if (settings.exitPasswordEnabled) {
                showExitPasswordDialog();
            } else {
                System.exit(0);
            }
            retVal = true;
        } else {
            // All other long presses use the default handling.
            retVal = super.onKeyLongPress(keyCode, event);
        }
        return retVal;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp");

        // Releasing the key before the one-second delay cancels the pending exitRunnable.
        if ((settings.backKeyToPage && settings.backKeyToExit)) {
            if (isNougatOrLater()) {
                exitHandler.removeCallbacks(exitRunnable);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reads the mode extras again, with the same rules as onCreate.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isAdminLoggedIn = bundle.getBoolean("isAdminLoggedIn");
            Log.d(TAG, "Extra: mIsAdminLoggedIn: " + isAdminLoggedIn);
            isSingleUserMode = bundle.getBoolean("mSingleUserMode");
            Log.d(TAG, "Extra: mSingleUserMode: " + isSingleUserMode);
            isSingleAppMode = bundle.getBoolean("mSingleAppMode");
            Log.d(TAG, "Extra: mSingleAppMode: " + isSingleAppMode);
            boolean isOpenedFromLauncher = bundle.getBoolean("isOpenedFromLauncher");
            if (!isOpenedFromLauncher) {
                isStandaloneMode = true;
                Log.d(TAG, "Extra: mStandaloneMode: " + isStandaloneMode);
            }
        } else {
            isStandaloneMode = true;
            Log.d(TAG, "Extra: mStandaloneMode: " + isStandaloneMode);
        }
        // Closes an open menu so the next open rebuilds it with the new flags.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    @Override
    public void onResume() {

        Log.d(TAG, "onResume: ...");

        // Looks up the views again and gives each portal a new client, which also resets each
        // client's error retry count.
        portalOneView = findViewById(R.id.activity_main_portal_one);
        portalTwoView = findViewById(R.id.activity_main_portal_two);
        portalThreeView = findViewById(R.id.activity_main_portal_three);
        portalFourView = findViewById(R.id.activity_main_portal_four);
        enhancementView = findViewById(R.id.activity_main_enhancement_portal);

        urlInput = findViewById(R.id.Url_Main_Page);

        portalOneView.setWebChromeClient(new PortalChromeClient());
        portalOneView.setWebViewClient(new PortalWebViewClient(1));

        portalTwoView.setWebChromeClient(new PortalChromeClient());
        portalTwoView.setWebViewClient(new PortalWebViewClient(2));

        portalThreeView.setWebChromeClient(new PortalChromeClient());
        portalThreeView.setWebViewClient(new PortalWebViewClient(3));

        portalFourView.setWebChromeClient(new PortalChromeClient());
        portalFourView.setWebViewClient(new PortalWebViewClient(4));

        // Reads fresh preferences. The static settings still hold the old values until they are
        // replaced below.
        BrowserSettings newSettings = readSettingsFromPrefs();

        if (!newSettings.enhancementEnabled) {
            // Don't allow the enhancement portal to be active if its flag isn't set
            if (currentPortal == PortalId.EnhancementPortal) {
                // The enhancement portal cannot stay current while its setting is off.
                currentPortal = PortalId.Portal1;
            }
        }

        // Reinitialize the web views with the new settings
        reinitializeWebViews(newSettings);

        // Must run before settings is replaced, because it compares the new homepages with the old
        // ones.
        loadPortalUrls(newSettings);

        // From here on, all code sees the new settings.
        settings = newSettings;

        // Rebuilds the popup and visibility for the new enabled set and names.
        buildPortalMenu();

        // Default preferences, used below to reset the recents counter and the home-key flag.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        // A requested reset wipes everything, including the recents, and then clears the request.
        if (needsCacheReset) {
            // Removes all web storage origins across the WebViews.
            WebStorage.getInstance().deleteAllData();

            clearCookies();

            clearWebViewData(portalOneView);
            clearWebViewData(portalTwoView);
            clearWebViewData(portalThreeView);
            clearWebViewData(portalFourView);
            clearWebViewData(enhancementView);

            // The recents slots are cleared and the counter restarts at 1.
            multitabPrefs.edit().clear().apply();
            prefs.edit().putInt("pref_multitab_counter", 1).apply();

            needsCacheReset = false;
        } else {
            // Without a reset, each clear-on-start option applies independently.
            if (newSettings.clearCacheOnStart) {
                clearWebViewData(portalOneView);
                clearWebViewData(portalTwoView);
                clearWebViewData(portalThreeView);
                clearWebViewData(portalFourView);
                clearWebViewData(enhancementView);
            }

            if (newSettings.clearCookiesOnStart) {
                clearCookies();
            }
        }

        // The home-key flag shows the enhancement portal once, and is then cleared below.
        if (newSettings.homeKeyFlag) {
            showEnhancementPortal(newSettings.enhancementEnabled, newSettings.switchPortals);
        }

        // Listeners are applied again to the looked-up views.
        disableLongPress();

        // Reset the flag back to false
        prefs.edit().putBoolean("pref_homekey_flag", false).apply();
        // super.onResume runs after all the settings work.
        super.onResume();
    }

    /**
     * Only logs and forwards. No browser state is saved in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: ...");
        super.onSaveInstanceState(outState);
    }


    /**
     * A long-click listener that returns true consumes the gesture, so the WebViews show no
     * selection or context menu.
     */
    private void disableLongPress() {
        if (portalOneView != null) {
            portalOneView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            portalOneView.setLongClickable(false);
        }
        if (portalTwoView != null) {
            portalTwoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            portalTwoView.setLongClickable(false);
        }
        if (portalThreeView != null) {
            portalThreeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            portalThreeView.setLongClickable(false);
        }
        if (portalFourView != null) {
            portalFourView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            portalFourView.setLongClickable(false);
        }
        if (enhancementView != null) {
            enhancementView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            enhancementView.setLongClickable(false);
        }
        // The URL bar also refuses long-press and text selection.
        urlInput.setLongClickable(false);
        urlInput.setTextIsSelectable(false);
    }


    private void showBlockedUrlDialog() {
        // With search engine "1", the view first steps back when it has history.
        if (settings.searchEngine.equals("1") && enhancementView.canGoBack()) {
            enhancementView.goBack();
        }

        AlertDialog.Builder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activityContext);

        builder.setTitle(R.string.title_URL_Domain_not_whitelisted);
        builder.setMessage(R.string.dialog_URL_Domain_not_whitelisted);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The neutral button opens the whitelist so the user can pick an allowed address.
        builder.setNeutralButton(R.string.title_show_whitelisted_URL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showWhiteListDialog();
            }
        });
        // Shown on each blocked attempt, with OK simply dismissing it.
        builder.show();
    }

    // Loads the enhancement home page, searching for it when it is not white listed
    private void loadEnhancementHome() {
        // The bundled enhancement page loads directly. Other homepages go through the same
        // whitelist check as typed URLs, and fall back to a search.
        String urlString = settings.enhancementHomeUrl;
        String host;
        if (urlString.equals("file:///android_asset/enhancementHome.html")) {
            enhancementView.loadUrl(settings.enhancementHomeUrl);
        } else if (Patterns.WEB_URL.matcher(urlString.toLowerCase()).matches()) {
            // The host is lower-cased with www removed, for the host check against the whitelist.
            host = extractHost(urlString);
            if (host != null) {
                // Refreshes wildcardMatched before the check below.
                matchWildcardDomain(urlString);

                // The exact comparison uses the homepage as configured, not lower-cased.
                if (!(whiteListPrefs.getAll().containsValue(urlString)) && !wildcardMatched && !(whiteListPrefs.getAll().containsValue(host))) {
                    searchWithEngine(urlString, urlInput);

                } else {
                    // A whitelisted homepage loads through the rule sets without a history entry
                    // and is shown in the URL bar.
                    loadUrlWithRules(urlString, false);
                    urlInput.setText(urlString);
                    wildcardMatched = false;
                    urlLoadedFromInput = true;
                }
            } else {
                // Without a parsable host, the homepage is searched as text.
                searchWithEngine(urlString, urlInput);
            }
        } else {
            // A homepage that fails the URL pattern is searched as text.
            searchWithEngine(urlString, urlInput);
        }
    }

    /**
     * One instance per portal, created in resetWebViews and again in every onResume. It turns page
     * events into that portal's PortalState and handles auth, SSL and DNT for the portal's
     * WebView.
     */
    class PortalWebViewClient extends WebViewClient {

        /**
         * Counts finishes in the error state on API 17. It starts at 0 for every new instance.
         */
        private int errorRetryCount = 0;

        /**
         * 1 to 4, matching Portal1 to Portal4 and portalOneState to portalFourState.
         */
        private final int portalId;

        public PortalWebViewClient(int portalId) {
            this.portalId = portalId;
        }

        /**
         * The retry back button shows only when the portal in front is in ERROR, and it may belong
         * to a different portal than this client.
         */
        private void showErrorRetry() {
            if ((currentPortal == PortalId.Portal1 && portalOneState == PortalState.ERROR)
                    || (currentPortal == PortalId.Portal2 && portalTwoState == PortalState.ERROR)
                    || (currentPortal == PortalId.Portal3 && portalThreeState == PortalState.ERROR)
                    || (currentPortal == PortalId.Portal4 && portalFourState == PortalState.ERROR)) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backButton.setVisibility(View.GONE);
                        // Retry clears this client's portal to FINISH and steps back in its
                        // history.
                        setPortalState(portalId, PortalState.FINISH, true);
                    }
                });
            } else {
                // No error on the front portal hides the button.
                backButton.setVisibility(View.GONE);
            }
        }

        /**
         * With a wide viewport off, zooms the portal out as far as it goes, then sets
         * minViewportWidth as the initial scale percentage. For example, 220 gives 220 percent.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void zoomToInitialScale(int portalId) {
            switch (portalId) {
                case 1:
                    // A wide viewport leaves the zoom alone.
                    if (!settings.portalOneHome.useWideViewport) {
                        // Zoom Out Fully to determine our intial scaling
                        while (portalOneView.zoomOut() == true);
                        // setInitialScale takes a percentage.
                        portalOneView.setInitialScale(settings.portalOneHome.minViewportWidth);
                    }
                    break;

                case 2:
                    if (!settings.portalTwoHome.useWideViewport) {
                        // Zoom Out Fully to determine our intial scaling
                        while (portalTwoView.zoomOut() == true);
                        portalTwoView.setInitialScale(settings.portalTwoHome.minViewportWidth);
                    }
                    break;

                case 3:
                    if (!settings.portalThreeHome.useWideViewport) {
                        // Zoom Out Fully to determine our intial scaling
                        while (portalThreeView.zoomOut() == true);
                        portalThreeView.setInitialScale(settings.portalThreeHome.minViewportWidth);
                    }
                    break;

                case 4:
                    if (!settings.portalFourHome.useWideViewport) {
                        // Zoom Out Fully to determine our intial scaling
                        while (portalFourView.zoomOut() == true);
                        portalFourView.setInitialScale(settings.portalFourHome.minViewportWidth);
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Writes the state field that matches portalId, and optionally steps that portal back.
         * Unknown ids are ignored.
         */
        private void setPortalState(int portalId, PortalState state, boolean goBack) {
            switch (portalId) {
                case 1:
                    portalOneState = state;
                    if (goBack) {
                        portalOneView.goBack();
                    }
                    break;

                case 2:
                    portalTwoState = state;
                    if (goBack) {
                        portalTwoView.goBack();
                    }
                    break;

                case 3:
                    portalThreeState = state;
                    if (goBack) {
                        portalThreeView.goBack();
                    }
                    break;

                case 4:
                    portalFourState = state;
                    if (goBack) {
                        portalFourView.goBack();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            Log.i(TAG, "onPageFinished: url: " + url);
            // Finishing any page hides this shared progress bar.
            progressBar.setVisibility(View.GONE);
            progressBar.setProgress(100);

            // On API 19 the WebView's own error page finishes with this data URL, which is taken
            // as a failure.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                    && url.equals("data:text/html,chromewebdata")) {
                showErrorRetry();
            } else if ((portalId == 1 && portalOneState == PortalState.ERROR) ||
                    (portalId == 2 && portalTwoState == PortalState.ERROR) ||
                    (portalId == 3 && portalThreeState == PortalState.ERROR) ||
                    (portalId == 4 && portalFourState == PortalState.ERROR)) {
                // On API 23 and later, an error state shows the retry button when the page
                // finishes.
                if (isMarshmallowOrLater()) {
                    showErrorRetry();
                } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // On API 17 the retry button also shows, and the second finish in the error
                    // state clears it.
                    showErrorRetry();
                    errorRetryCount++;
                    // For example, after an error the first finish makes the count 1 and the
                    // second makes it 2, which sets FINISH and resets the count to 0.
                    if (errorRetryCount == 2) {
                        setPortalState(portalId, PortalState.FINISH, false);
                        errorRetryCount = 0;
                    }
                }
            }

            // A portal not in ERROR is marked FINISH.
            if ((portalId == 1 && portalOneState != PortalState.ERROR) ||
                    (portalId == 2 && portalTwoState != PortalState.ERROR) ||
                    (portalId == 3 && portalThreeState != PortalState.ERROR) ||
                    (portalId == 4 && portalFourState != PortalState.ERROR)) {
                setPortalState(portalId, PortalState.FINISH, false);
            }

            super.onPageFinished(view, url);
            // Zooming runs after the page has finished, when the content size is known.
            zoomToInitialScale(portalId);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted: url: " + url);
            // A new page hides the retry button and restarts the progress bar.
            backButton.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);

            // On API 17 keep the error state when the page restarts after an error
            if (!((portalId == 1 && portalOneState == PortalState.ERROR) ||
                    (portalId == 2 && portalTwoState == PortalState.ERROR) ||
                    (portalId == 3 && portalThreeState == PortalState.ERROR) ||
                    (portalId == 4 && portalFourState == PortalState.ERROR))
                    || Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // On every API except 17, a new page start replaces any error with LOADING.
                setPortalState(portalId, PortalState.LOADING, false);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
            Log.i(TAG, "onReceivedError: Desc: " + description + ", URL: " + failingUrl);
            // Any received error marks this portal ERROR. onPageFinished and showErrorRetry then
            // react to it.
            setPortalState(portalId, PortalState.ERROR, false);
        }

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
            Log.i(TAG, "onReceivedHttpAuthRequest: Host: " + host + ", Realm: " + realm);
            // Both values are reset so credentials from an earlier request are never reused by
            // accident.
            httpAuthUser = null;
            httpAuthPassword = null;

            // Stored credentials are used only when the handler allows it.
            if (handler.useHttpAuthUsernamePassword() && view != null) {
                String[] cred = view.getHttpAuthUsernamePassword(host, realm);
                // Only a complete username and password pair is accepted.
                if (cred != null && cred.length == 2) {
                    Log.i(TAG, "onReceivedHttpAuthRequest: found a username and password...");

                    httpAuthUser = cred[0];
                    httpAuthPassword = cred[1];
                }
            }

            // Without stored credentials, the user is asked.
            if (httpAuthUser == null || httpAuthPassword == null) {
                Log.i(TAG, "onReceivedHttpAuthRequest: currently no username and password...so prompt for one");

                // A two-field vertical form, with the password field masked.
                final EditText usernameInput = new EditText(activityContext);
                usernameInput.setHint(R.string.username_hint);

                final EditText passwordInput = new EditText(activityContext);
                passwordInput.setHint(R.string.password_hint);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                LinearLayout LL = new LinearLayout(activityContext);
                LL.setOrientation(LinearLayout.VERTICAL);
                LL.addView(usernameInput);
                LL.addView(passwordInput);

                // The dialog is skipped while the activity is finishing or destroyed.
                if (!(isFinishing() || isDestroyed())) {
                    // The title includes this client's portal number.
                    AlertDialog.Builder alert = new ThemedAlertDialog.ThemedAlertDialogBuilder(activityContext)
                            .setTitle(getString(R.string.portal_authentication, portalId))
                            .setView(LL)
                            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    httpAuthUser = usernameInput.getText().toString();
                                    httpAuthPassword = passwordInput.getText().toString();

                                    Log.i(TAG, "onReceivedHttpAuthRequest: httpAuthUsername: " + httpAuthUser);
                                    // Save them back to the webView Database

                                    portalOneView.setHttpAuthUsernamePassword(host, realm, httpAuthUser, httpAuthPassword);
                                    // The credentials are stored through all four views, so every
                                    // portal finds them on the next request.
                                    portalTwoView.setHttpAuthUsernamePassword(host, realm, httpAuthUser, httpAuthPassword);
                                    portalThreeView.setHttpAuthUsernamePassword(host, realm, httpAuthUser, httpAuthPassword);
                                    portalFourView.setHttpAuthUsernamePassword(host, realm, httpAuthUser, httpAuthPassword);

                                    // Answers the pending request with the entered credentials.
                                    handler.proceed(httpAuthUser, httpAuthPassword);

                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel rejects the request, and the page gets the server's
                                    // auth failure.
                                    handler.cancel();
                                    dialog.dismiss();
                                }
                            });

                    alert.show();
                }
            } else {
                Log.i(TAG, "onReceivedHttpAuthRequest: Already have username: " + httpAuthUser + " and password");
                // Stored credentials answer the request without a prompt.
                handler.proceed(httpAuthUser, httpAuthPassword);
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            Log.i(TAG, "onReceivedSslError: handleSslError: " + settings.sslErrorPolicy);
            // The policy string is parsed as an int, with 0 meaning deny, 1 allow and anything
            // else ask.
            int sslErrorPolicy = Integer.parseInt(settings.sslErrorPolicy);

            String currentUrl = view.getUrl();
            String currentError = error.toString();
            Log.i(TAG, "onReceivedSslError: currentUrl: " + currentUrl + ", currentError: " + currentError);

            if (sslErrorPolicy == 0) { // Deny Forever
                Log.i(TAG, "onReceivedSslError: deny_forever");
                // Deny cancels the load and steps back.
                handler.cancel();
                view.goBack();

            } else if (sslErrorPolicy == 1) { // Allow Forever
                Log.i(TAG, "onReceivedSslError: allow_forever");
                // Allow proceeds past every certificate error.
                handler.proceed();

            } else { // 2 - Always Ask
                Log.i(TAG, "onReceivedSslError: always_ask");
                AlertDialog.Builder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activityContext);
                builder.setTitle(R.string.ssl_error);

                // The portal name in the message comes from currentPortal.
                String currentPortalNumber = "One";
                if (currentPortal == PortalId.Portal1) {
                    currentPortalNumber = "One";
                } else if (currentPortal == PortalId.Portal2) {
                    currentPortalNumber = "Two";
                } else if (currentPortal == PortalId.Portal3) {
                    currentPortalNumber = "Three";
                } else if (currentPortal == PortalId.Portal4) {
                    currentPortalNumber = "Four";
                }

                // The message shows the URL and the error text. The dialog is not cancelable, so
                // the handler is always answered through one of its buttons.
                builder.setMessage(getString(R.string.ssl_error_received, currentPortalNumber) +
                        "\n\n: " + currentUrl + "\n\n" + currentError)
                        .setCancelable(false)
                        .setPositiveButton(R.string.proceed_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "onReceivedSslError: Proceed");
                                handler.proceed();
                            }
                        })
                        .setNegativeButton(R.string.button_return, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "onReceivedSslError: Return");
                                handler.cancel();
                                view.goBack();
                            }
                        });
                // The dialog is not shown while the activity is finishing or destroyed.
                if (!(isFinishing() || isDestroyed())) {
                    builder.show();
                }

            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String urlString) {
            Log.i(TAG, "shouldOverrideUrlLoading: urlNewString: " + urlString);
            // With DNT on, the navigation is reloaded with the header and marked as handled.
            if (settings.doNotTrack) {
                // Create a map of HTTP headers
                Log.i(TAG, "shouldOverrideUrlLoading: put DNT: " + urlString);
                Map<String, String> headers = new HashMap<>();
                // DNT: 1 - do not track me
                headers.put("DNT", "1");
                webView.loadUrl(urlString, headers);
                return true;
            }
            // Otherwise the WebView loads the URL itself, without extra headers.
            return false;
        }
    }

    /**
     * Chrome client shared by the portals. It serves file inputs through the camera and answers
     * geolocation prompts according to the configured policy.
     */
    class PortalChromeClient extends WebChromeClient {
        // For Lower Versions
        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {

            // Only accept types that mention "image" start the camera. Other types only store the
            // callback.
            if (!TextUtils.isEmpty(acceptType)) {
                if (acceptType.contains("image")) {
                    // The camera writes into the file created by createImageFile.
                    Intent imageCaptureIntent =
                            new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    try {
                        // From API 24 a file: URI cannot be passed to another app, so a
                        // FileProvider content URI is used.
                        if (isNougatOrLater()) {
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    "com.honeywell.enterprisebrowser.provider",
                                    createImageFile()));
                        } else {
                            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
                        }
                        // The result returns to onActivityResult with code 123.
                        startActivityForResult(imageCaptureIntent, 123);
                    } catch (Exception e) {
                        // Any failure to create the file or the URI shows a camera error toast.
                        Log.d(TAG, "Error while creaing Image URI : " + e.toString());
                        Toast.makeText(activityContext, getText(R.string.toast_camera_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A pending callback is kept. When this is called from onShowFileChooser, the
            // parameter is null and the stored array callback stays.
            if (fileChooserCallback == null) {
                fileChooserCallback = filePathCallback;
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            Log.i(TAG, "onGeolocationPermissionsShowPrompt: origin = " + origin);
            // Parsed from the geolocation policy preference, with 0 meaning deny, 1 allow and
            // anything else ask.
            int geolocationMode = Integer.parseInt(settings.geolocationPolicy);
            if (geolocationMode == 0) { // Deny Forever
                Log.i(TAG, "onGeolocationPermissionsShowPrompt: deny_forever");
                // The last argument false means the answer is not retained, so the next request is
                // decided again.
                callback.invoke(origin, false, false);
            } else if (geolocationMode == 1) { // Allow Forever
                Log.i(TAG, "onGeolocationPermissionsShowPrompt: allow_forever");
                // Allow grants every origin without a prompt.
                callback.invoke(origin, true, false);
            } else { // 2 - Always Ask
                // Ask shows the requesting origin, and the user's choice answers the callback.
                Log.i(TAG, "onGeolocationPermissionsShowPrompt: always_ask");
                AlertDialog.Builder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activityContext);
                builder.setTitle(R.string.location_sharing);
                builder.setMessage(origin + " " + getString(R.string.geolocation_yourlocation))
                        .setCancelable(true)
                        .setPositiveButton(R.string.share_location, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "onGeolocationPermissionsShowPrompt: Share location");
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(R.string.decline_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "onGeolocationPermissionsShowPrompt: Decline");
                                callback.invoke(origin, false, false);
                            }
                        });
                // The prompt is not shown while the activity is finishing or destroyed.
                if (!(isFinishing() || isDestroyed())) {
                    builder.show();
                }
            }
        }

        // For Lollipop and higher versions
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            // Without accept types the chooser is declined, and false hands the request back to
            // the WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && (fileChooserParams == null
                    || fileChooserParams.getAcceptTypes() == null
                    || fileChooserParams.getAcceptTypes().length == 0)) {
                return false;
            }

            // Stored before the type check.
            fileChooserCallback = filePathCallback;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only the first accept type is examined.
                String selectedInputType = fileChooserParams.getAcceptTypes()[0];
                // Non-image inputs show a toast and are declined.
                if (!selectedInputType.contains("image")) {
                    Log.d(TAG, "Not supported input type " + selectedInputType);
                    Toast.makeText(activityContext, getText(R.string.toast_wrong_input_type), Toast.LENGTH_SHORT).show();
                    return false;
                }

                // Reuses the older camera path with a null callback, so the array callback stored
                // above is kept.
                openFileChooser(null, fileChooserParams.getAcceptTypes()[0]);
            }
            // True tells the WebView that onActivityResult will answer the callback.
            return true;
        }
    }

}
