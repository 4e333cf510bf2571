/*
 * Exposes hide and show to JavaScript running in the WebView. show asks the input method manager
 * for the keyboard at once. hide starts a burst of repeated hide requests against the WebView's
 * window token.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 *  KeyboardBridge: A javascript interface that allows JavaScript code running within the WebView
 *  to control the visibility and behavior of the keyboard.
 *
 */
class KeyboardBridge {

    private final WebView webView;
    private final Context context;
    private Handler hideHandler;

    KeyboardBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * The first message hides the keyboard and queues another one 10 ms later. This repeats until
     * the 300 ms runnable clears the queue, so roughly 30 attempts run. The clear at the start
     * lets a new call restart the 300 ms window instead of stacking bursts.
     */
    private void hideKeyboardDelayed(final View view) {
        if (hideHandler == null) {
            // Created once and reused, so it keeps the view passed on the first call.
            hideHandler = new Handler() {
                @Override  //process incoming messages here
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    hideKeyboard(view);
                    sendEmptyMessageDelayed(0, 10);
                }
            };
        }

        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.sendEmptyMessage(0);
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // stop repeating the hide request
                hideHandler.removeCallbacksAndMessages(null);
            }
        }, 300);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    @JavascriptInterface
    public void hide() {
        hideKeyboardDelayed(webView);
    }

    @JavascriptInterface
    public void show() {
        // Show keyboard.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
    }

}
