package com.honeywell.enterprisebrowser;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

class MainActivity$2 extends MainActivity.PortalWebViewClient {
    final MainActivity activity;

    MainActivity$2(MainActivity paramMainActivity, int paramInt) {
        paramMainActivity.super(paramInt);
        activity = paramMainActivity;
    }

    @Override
    public void onPageFinished(WebView paramWebView, String paramString) {
        activity.progressBar.setVisibility(View.GONE);
        activity.progressBar.setProgress(100);
        if ((paramString.equals("file:///android_asset/enhancementHome.html")) || (paramString.equals("file:///android_asset/notAddedURLInWhiteList.html"))) {
            activity.urlInput.setText("");
        } else {
            activity.urlInput.setText(paramString);
        }
        activity.isMultitabVisible = false;
    }

    @Override
    public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(0);
    }

    @Override
    public void onReceivedError(WebView paramWebView, int paramInt, String description, String failingUrl) {
        activity.backButton.setVisibility(View.VISIBLE);
        activity.defaultPortalState = MainActivity.PortalState.ERROR;
        activity.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                activity.backButton.setVisibility(View.GONE);
                activity.defaultPortalState = MainActivity.PortalState.FINISH;
                activity.enhancementView.goBack();
            }
        });
        Log.e(MainActivity.TAG, "Error: " + description);
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: Host: " + host + ", Realm: " + realm);
        activity.httpAuthUser = null;
        activity.httpAuthPassword = null;
        if ((handler.useHttpAuthUsernamePassword()) && (view != null)) {
            String[] arrayOfString = view.getHttpAuthUsernamePassword(host, realm);
            if ((arrayOfString != null) && (arrayOfString.length == 2)) {
                Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: found a username and password...");
                activity.httpAuthUser = arrayOfString[0];
                activity.httpAuthPassword = arrayOfString[1];
            }
        }
        if ((activity.httpAuthUser != null) && (activity.httpAuthPassword != null)) {
            Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: Already have username: " + activity.httpAuthUser + " and password");
            handler.proceed(activity.httpAuthUser, activity.httpAuthPassword);
        } else {
            Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: currently no username and password...so prompt for one");
            final EditText usernameInput = new EditText(activity.appContext);
            usernameInput.setHint(R.string.username_hint);
            final EditText passwordInput = new EditText(activity.appContext);
            passwordInput.setHint(R.string.password_hint);
            int i = 129;
            passwordInput.setInputType(i);
            LinearLayout localLinearLayout = new LinearLayout(activity.appContext);
            localLinearLayout.setOrientation(LinearLayout.VERTICAL);
            localLinearLayout.addView(usernameInput);
            localLinearLayout.addView(passwordInput);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                new ThemedAlertDialog.ThemedAlertDialogBuilder(activity.appContext).setTitle("Portal Advanced Enterprise Browser Authentication").setView(localLinearLayout).setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        activity.httpAuthUser = usernameInput.getText().toString();
                        activity.httpAuthPassword = passwordInput.getText().toString();
                        Log.i(MainActivity.TAG, "onReceivedHttpAuthRequest: httpAuthUsername: " + activity.httpAuthUser);
                        activity.enhancementView.setHttpAuthUsernamePassword(host, realm, activity.httpAuthUser, activity.httpAuthPassword);
                        handler.proceed(activity.httpAuthUser, activity.httpAuthPassword);
                        paramAnonymousDialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        handler.cancel();
                        paramAnonymousDialogInterface.dismiss();
                    }
                }).show();
            }
        }
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
        Log.i(MainActivity.TAG, "onReceivedSslError: handleSslError: " + MainActivity.settings.sslErrorPolicy);
        int i = Integer.parseInt(MainActivity.settings.sslErrorPolicy);
        final String str1 = view.getUrl();
        String str2 = error.toString();
        Log.i(MainActivity.TAG, "onReceivedSslError: currentUrl: " + str1 + ", currentError: " + str2);
        if (i == 0) {
            Log.i(MainActivity.TAG, "onReceivedSslError: deny_forever");
            handler.cancel();
        } else if (i == 1) {
            Log.i(MainActivity.TAG, "onReceivedSslError: allow_forever");
            handler.proceed();
        } else {
            Log.i(MainActivity.TAG, "onReceivedSslError: always_ask");
            final ThemedAlertDialog.ThemedAlertDialogBuilder localThemedAlertDialogBuilder = new ThemedAlertDialog.ThemedAlertDialogBuilder(activity.appContext);
            localThemedAlertDialogBuilder.setTitle(R.string.ssl_error);
            localThemedAlertDialogBuilder.setMessage("Assailants may be trying to pilfer your data via Portal " + MainActivity.PortalId.EnhancementPortal + "\n\n: " + str1 + "\n\n" + str2).setCancelable(false).setPositiveButton(R.string.proceed_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                    Log.i(MainActivity.TAG, "onReceivedSslError: Proceed");
                    handler.proceed();
                }
            }).setNegativeButton(R.string.button_return, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                    Log.i(MainActivity.TAG, "onReceivedSslError: Return");
                    handler.cancel();
                }
            });
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                localThemedAlertDialogBuilder.show();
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
        activity.urlInput.setText(url);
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
