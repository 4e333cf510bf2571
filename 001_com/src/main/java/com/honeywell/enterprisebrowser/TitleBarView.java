/*
 * Title bar that watches touches passing through it for a right-to-left swipe. When it sees one,
 * it hides itself and makes the bar_mode_overlay view of the hosting MainActivity visible.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 *  TitleBarView: This class provides a custom view that acts as a title bar in the browser and
 *  provides swipe gesture support to show the bar mode overlay.
 *
 */
public class TitleBarView extends LinearLayout {

    /**
     * Touch-down coordinates, kept from the down event until the up event.
     */
    private float x1, y1;

    public TitleBarView(Context context) {
        super(context);
        addView(LayoutInflater.from(getContext()).inflate(R.layout.title_main, null));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean eatMode = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = ev.getX();
                y1 = ev.getY();
            // ACTION_DOWN falls through to here with zero deltas, so the swipe test fails and
            // control reaches the default case.
            case MotionEvent.ACTION_UP:
                float x2 = ev.getX();
                float y2 = ev.getY();
                float deltaX = x1 - x2; // > 0, swipe right to left;
                float deltaY = y1 - y2;
                // A swipe needs a mostly horizontal leftward move of more than 100 px: down at
                // (400,50) and up at (250,70) give deltaX 150 and deltaY -20.
                if ((Math.abs(deltaX) > Math.abs(deltaY)) && Math.abs(deltaX) > 100 && deltaX > 0.0f) {
                    Log.d("EBActionBarView", "swipe right to left");
                    setVisibility(View.GONE);
                    ((MainActivity)getContext()).findViewById(R.id.bar_mode_overlay).setVisibility(View.VISIBLE);
                    // After a swipe the event is not intercepted, so child views still receive the
                    // up event.
                    eatMode = false;
                    break;
                }
            default:
                eatMode = super.onInterceptTouchEvent(ev);
        }
        return eatMode;
    }
}
