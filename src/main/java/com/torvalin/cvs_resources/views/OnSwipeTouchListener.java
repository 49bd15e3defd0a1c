/*
 * Turns finger flings on a view into four directional swipe callbacks. Every touch event given to
 * onTouch is passed to a GestureDetector. When a fling completes, the inner listener compares the
 * start and end points and calls at most one callback. onTouch reports whatever the detector
 * returns, so only a recognised swipe counts as consumed.
 */
package com.torvalin.cvs_resources.views;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    private final OnSwipeCallback swipeCallback;

    public OnSwipeTouchListener(Context context, OnSwipeCallback swipeCallback) {
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.swipeCallback = swipeCallback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum distance in pixels, and minimum speed in pixels per second, for a fling to count
         * as a swipe.
         */
        private static final int SWIPE_THRESHOLD = 20;
        private static final int SWIPE_VELOCITY_THRESHOLD = 20;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false lets the down event pass on to the view's own touch handling.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Without a callback, the fling is left unconsumed.
            if (OnSwipeTouchListener.this.swipeCallback == null) { return false; }

            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger movement wins. For example, diffX = 30 and diffY = -50
                // is vertical, and with enough vertical speed it calls onSwipeTop.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            swipeCallback.onSwipeRight();
                        } else {
                            swipeCallback.onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen Y grows downward, so a positive diffY is a swipe toward the bottom.
                    if (diffY > 0) {
                        swipeCallback.onSwipeBottom();
                    } else {
                        swipeCallback.onSwipeTop();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                Log.e("OnSwipeTouchListener", "", exception);
            }
            return result;
        }
    }

    public interface OnSwipeCallback {
        void onSwipeRight();
        void onSwipeLeft();
        void onSwipeTop();
        void onSwipeBottom();
    }
}
