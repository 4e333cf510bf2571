/*
 * Turns a view's touches into swipe and tap callbacks. onTouch feeds every event to a
 * GestureDetector, whose inner listener sorts flings into vertical or horizontal and calls the
 * matching hook. The public hooks are empty and are meant to be overridden by subclasses.
 * onSwipeDown is private, so downward swipes do nothing unless this class is changed.
 */
package com.honeywell.enterprisebrowser;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 *  SwipeGestureListener: This class handles touch events from an Android view  and determines if they
 *  correspond to specific swipe gestures (left, right, or down). It uses a GestureDetector to detect
 *  various types of touch events, and then calls appropriate callback methods based on the detected gesture.
 *
 */
class SwipeGestureListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeGestureListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureDetector());
    }

    public void onSwipeLeft() {

    }

    private void onSwipeDown() {

    }

    public void onSwipeRight() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onTap() {

    }

    private final class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 250;
        private static final int SWIPE_MIN_OFFSET = 100;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down is what lets the detector go on to report flings and taps for
            // the same gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // A vertical move over 250 px counts as a vertical swipe unless the horizontal move is
            // also over 250 px; such diagonals are discarded.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE) {
                if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE)
                    return result;
                // check vertical swipe
                if (Math.abs(velocityY) < SWIPE_THRESHOLD_VELOCITY) {
                    return result;
                }
                if (e1.getY() - e2.getY() > SWIPE_MIN_OFFSET) {
                    // upward finger movement is ignored
                }
                else if (e2.getY() - e1.getY() > SWIPE_MIN_OFFSET) {
                    onSwipeDown();
                }
            }
            else {
                // The horizontal branch has no 250 px minimum, only the 100 px offset. For
                // example, a fling from x=500 to x=380 at velocityX -800 gives 120, which is over
                // 100, so onSwipeLeft is called.
                if (Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
                    return result;
                }
                if (e1.getX() - e2.getX() > SWIPE_MIN_OFFSET) {
                    // right to left swipe
                    onSwipeLeft();
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_OFFSET) {
                    // left to right swipe
                    onSwipeRight();
                }
            }
            // The base listener returns false, so even a recognised fling is reported as
            // unhandled.
            result = super.onFling(e1, e2, velocityX, velocityY);
            return result;
        }

        public boolean onSingleTapUp(MotionEvent ev) {
            onTap();
            return true;
        }
    }
}
