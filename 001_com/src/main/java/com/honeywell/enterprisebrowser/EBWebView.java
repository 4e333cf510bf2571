/*
 * Makes a WebView react to vertical swipes by reloading the page or by showing and hiding the
 * activity's action bar. Each constructor runs setup, which keeps the hosting Activity, gets its
 * action bar and exposes a keyboard bridge to page scripts. onOverScrolled records whether the
 * last scroll was clamped vertically, and onTouchEvent reads that flag when the finger lifts,
 * together with where the gesture started and ended. Both behaviours stay off until
 * setPullDownRefresh and setBarModeFlag switch them on.
 */
package com.honeywell.enterprisebrowser;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.webkit.WebView;

public class EBWebView extends WebView {

    private static final String TAG = EBWebView.class.getSimpleName();
    private ActionBar actionBar;
    private float downY;
    private boolean barModeEnabled = false;
    private boolean barVisible = true;
    /**
     * Set by onOverScrolled whenever the vertical scroll was clamped and cleared otherwise; a
     * pull-down reload needs it true.
     */
    private boolean topOverScrolled = false;
    private boolean pullDownRefreshEnabled = false;

    private Context context = null;

    public EBWebView(Context context) {
        super(context);
        setup(context);
    }

    public EBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public EBWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private EBWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        // Casts to Activity, so the view must be created with an Activity context.
        actionBar = ((Activity) getContext()).getActionBar();

        KeyboardBridge keyboardBridge = new KeyboardBridge(context, this);
        // Page scripts reach the bridge as the global object named sip.
        addJavascriptInterface(keyboardBridge, "sip");
    }


    private float getMaxDownY() {
        //Set MaxDownY as 1/4th of the device height

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Integer division drops the remainder: a height of 1921 gives 480.
        float maxDownY = size.y / 4;
        Log.d(TAG, "getMaxDownY:" + maxDownY);

        return maxDownY;
    }

    @Override
    protected void onOverScrolled(int x, int y, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(x, y, clampedX, clampedY);
        Log.d(TAG, "x:" + x + " y:" + y + " clampedX:" + clampedX + " clampedY:" + clampedY);
        if (clampedY) {
            topOverScrolled = true;
        } else {
            topOverScrolled = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                /*Reset this flag to false on every Touch*/
                ((MainActivity) context).urlLoadedFromInput = false;
                break;
            case MotionEvent.ACTION_UP:
                float deltaY = (event.getY() - downY);
                Log.d(TAG, "bPullDownRefresh:" + pullDownRefreshEnabled + " isTopOverScrolled:" + topOverScrolled + " deltaY:" + deltaY + " downY:" + downY);
                // All four checks must pass. On a 1920-pixel-high display the limit is 480, so
                // touching down at 300 and lifting at 450 gives deltaY 150 and reloads, while
                // touching down at 600 does not.
                if (pullDownRefreshEnabled && topOverScrolled && deltaY > 100 && downY < getMaxDownY()) {
                    // Reloads the current URL through the activity's rule-applying loader when
                    // that portal is showing, and loads it directly otherwise.
                    if (((MainActivity) context).currentPortal == MainActivity.PortalId.EnhancementPortal) {
                        ((MainActivity) context).loadUrlWithRules(getUrl(), false);
                    } else {
                        loadUrl(getUrl());
                    }
                }

                if (barModeEnabled) {
                    // A downward swipe shows the bar and an upward one hides it; barVisible
                    // prevents repeat calls, and a deltaY of 0 changes nothing.
                    if (deltaY > 0 && !barVisible) {
                        actionBar.show();
                        barVisible = true;
                    } else if (deltaY < 0 && barVisible) {
                        actionBar.hide();
                        barVisible = false;
                    }
                }

                break;
        }

        // The event always goes on to WebView, so scrolling and taps keep working.
        return super.onTouchEvent(event);
    }

    /**
     * Only "0", in any case, changes the flag, switching bar mode on; any other value leaves it as
     * it was.
     */
    public void setBarModeFlag(String mode) {
        if (mode.equalsIgnoreCase("0")) {
            barModeEnabled = true;
        }
    }

    public void setPullDownRefresh(boolean flag) {
        pullDownRefreshEnabled = flag;
    }


}
