package com.torvalin.mobilechat.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipe callbacks. A horizontal swipe that starts at the left edge of
 * the screen and goes right is a left-corner swipe (the back gesture), one that starts at the right
 * edge and goes left a right-corner swipe; the plain right or left swipe is not reported for them.
 * Touches are never consumed, so the view still scrolls and takes clicks.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /** Pixels of travel and pixels per second, both needed on the dominant axis. */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    /** Width of each corner zone as a share of the screen width. */
    private static final float CORNER_ZONE = 0.1f;

    private final GestureDetector gestureDetector;
    private final int screenWidth;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
        screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onSwipeLeftCorner() {
    }

    public void onSwipeRightCorner() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) {
                return false;
            }
            float diffX = e2.getRawX() - e1.getRawX();
            float diffY = e2.getRawY() - e1.getRawY();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        if (e1.getRawX() <= screenWidth * CORNER_ZONE) {
                            onSwipeLeftCorner();
                        } else {
                            onSwipeRight();
                        }
                    } else {
                        if (e1.getRawX() >= screenWidth * (1 - CORNER_ZONE)) {
                            onSwipeRightCorner();
                        } else {
                            onSwipeLeft();
                        }
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                // Screen y grows downward.
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
