/*
 * Drives the Enhancement portal's web view through MainActivity's shared fields. The progress bar
 * and address bar follow page loads, and a load error shows a back button and marks the portal
 * state. Sign-in and certificate prompts follow stored credentials or the settings' policy. Link
 * clicks are sorted so that search-engine pages load in place and are recorded in history, while
 * other URLs go to the activity's whitelist check. The activity's isMultitabVisible and
 * urlLoadedFromInput flags let a navigation skip that check, and onPageFinished clears the first.
 */
package com.honeywell.enterprisebrowser;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

class EnhancementWebViewClient extends MainActivity.PortalWebViewClient {
    final MainActivity activity;

    EnhancementWebViewClient(MainActivity activity, int portalId) {
        // Qualified super call that passes the portal id to PortalWebViewClient's constructor,
        // bound to this activity.
        activity.super(portalId);
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.progressBar.setProgress(100);
        // The home page and the not-whitelisted page are app assets, so the address bar is left
        // empty for them instead of showing a file URL.
        if ((url.equals("file:///android_asset/enhancementHome.html")) || (url.equals("file:///android_asset/notAddedURLInWhiteList.html"))) {
            activity.urlInput.setText("");
        } else {
            activity.urlInput.setText(url);
        }
        // Once a page has loaded, clears the flag that lets a navigation past the whitelist check
        // in shouldOverrideUrlLoading.
        activity.isMultitabVisible = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(0);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.backButton.setVisibility(View.VISIBLE);
        // The portal stays in the ERROR state until the back button is pressed, which sets FINISH
        // and returns to the previous page.
        activity.enhancementPortalState = MainActivity.PortalState.ERROR;
        // A new listener replaces the previous one on each error, so only one back action is bound
        // at a time.
        activity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backButton.setVisibility(View.GONE);
                activity.enhancementPortalState = MainActivity.PortalState.FINISH;
                activity.enhancementView.goBack();
            }
        });
        Log.e(MainActivity.TAG, "Error: " + description);
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: Host: " + host + ", Realm: " + realm);
        // Cleared first, so credentials from an earlier request are never reused unless this host
        // and realm have their own.
        activity.httpAuthUser = null;
        activity.httpAuthPassword = null;
        if ((handler.useHttpAuthUsernamePassword()) && (view != null)) {
            // Returns the pair saved earlier for this host and realm, as [username, password];
            // anything other than two entries counts as none.
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if ((credentials != null) && (credentials.length == 2)) {
                Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: found a username and password...");
                activity.httpAuthUser = credentials[0];
                activity.httpAuthPassword = credentials[1];
            }
        }
        // Saved credentials are sent without asking only when both were found; otherwise a
        // username and password form is built.
        if ((activity.httpAuthUser != null) && (activity.httpAuthPassword != null)) {
            Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: Already have username: " + activity.httpAuthUser + " and password");
            handler.proceed(activity.httpAuthUser, activity.httpAuthPassword);
        } else {
            Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: currently no username and password...so prompt for one");
            final EditText usernameInput = new EditText(activity.activityContext);
            usernameInput.setHint(R.string.username_hint);
            final EditText passwordInput = new EditText(activity.activityContext);
            passwordInput.setHint(R.string.password_hint);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            LinearLayout layout = new LinearLayout(activity.activityContext);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(usernameInput);
            layout.addView(passwordInput);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                new ThemedAlertDialog.ThemedAlertDialogBuilder(activity.activityContext).setTitle("Portal Advanced Enterprise Browser Authentication").setView(layout).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.httpAuthUser = usernameInput.getText().toString();
                        activity.httpAuthPassword = passwordInput.getText().toString();
                        Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: httpAuthUsername: " + activity.httpAuthUser);
                        // Saved on the portal's web view, so the next request for this host and
                        // realm finds them through getHttpAuthUsernamePassword and proceeds
                        // without the form.
                        activity.enhancementView.setHttpAuthUsernamePassword(host, realm, activity.httpAuthUser, activity.httpAuthPassword);
                        handler.proceed(activity.httpAuthUser, activity.httpAuthPassword);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel tells the handler to give up authenticating this request.
                        handler.cancel();
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        Log.i(MainActivity.TAG, "onReceivedSslError: handleSslError: " + MainActivity.settings.sslErrorPolicy);
        // 0 cancels the load, 1 proceeds past the certificate error, and any other value asks the
        // user.
        int sslErrorPolicy = Integer.parseInt(MainActivity.settings.sslErrorPolicy);
        final String currentUrl = view.getUrl();
        String currentError = error.toString();
        Log.i(MainActivity.TAG, "onReceivedSslError: currentUrl: " + currentUrl + ", currentError: " + currentError);
        if (sslErrorPolicy == 0) {
            Log.i(MainActivity.TAG, "onReceivedSslError: deny_forever");
            handler.cancel();
        } else if (sslErrorPolicy == 1) {
            Log.i(MainActivity.TAG, "onReceivedSslError: allow_forever");
            handler.proceed();
        } else {
            Log.i(MainActivity.TAG, "onReceivedSslError: always_ask");
            final ThemedAlertDialog.ThemedAlertDialogBuilder builder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activity.activityContext);
            builder.setTitle(R.string.ssl_error);
            // Not cancelable, so once the dialog shows, the user must choose Proceed or Return,
            // and the handler always gets an answer.
            builder.setMessage("Assailants may be trying to pilfer your data via Portal " + MainActivity.PortalId.EnhancementPortal + "\n\n: " + currentUrl + "\n\n" + currentError).setCancelable(false).setPositiveButton(R.string.proceed_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(MainActivity.TAG, "onReceivedSslError: Proceed");
                    handler.proceed();
                }
            }).setNegativeButton(R.string.button_return, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(MainActivity.TAG, "onReceivedSslError: Return");
                    handler.cancel();
                }
            });
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                builder.show();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d(MainActivity.TAG, "shouldOverrideUrlLoading");
        boolean isOverrided = false;
        if (url.startsWith("http://www.google.com/url?q=")) {
            url = url.substring(28, url.indexOf("&sa="));
        }
        if (url.startsWith("https://www.google.com/url?q=")) {
            url = url.substring(29, url.indexOf("&sa="));
        }
        // Set before any branch is chosen, so every case, including the whitelist one, starts with
        // the target in the address bar.
        activity.urlInput.setText(url);
        // Returning false lets the web view load the URL itself. Yahoo result redirects, a
        // navigation while the multitab view is showing, and one started from the address bar all
        // load directly, and the multitab flag is reset here.
        if (url.startsWith("https://r.search.yahoo.com/") || url.startsWith("http://r.search.yahoo.com/") || activity.isMultitabVisible || activity.urlLoadedFromInput) {
            isOverrided = false;
            activity.isMultitabVisible = false;
        } else if ((url.startsWith("https://www.google.com/search?q=")) && (url.contains("&gbv"))){
            isOverrided = false;
        } else if ((!url.startsWith("http://www.google.com/search?q=")) && (!url.startsWith("https://www.google.com/search?")) && (!url.startsWith("http://www.bing.com/search?q=")) && (!url.startsWith("https://www.bing.com/search?q=")) && (!url.startsWith("http://search.yahoo.com/search?p=")) && (!url.startsWith("https://search.yahoo.com/search"))) {
            isOverrided = true;
            activity.openLinkIfWhiteListed(url.trim(), activity.urlInput);
        } else {
            activity.recordHistory(url);
            isOverrided = false;
        }
        return isOverrided;
    }
}
