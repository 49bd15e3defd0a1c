/*
 * Drives an OnSwipeTouchListener by hand with made-up touch events and records which of its
 * callbacks each gesture reaches, in order. The swipe helper sends one whole gesture, a down, five
 * moves and an up, straight to onTouch on a new view. The test then compares the recorded names,
 * one per swipe, with the expected sequence.
 */
package com.torvalin.mobilechat.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeTouchListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the anonymous listener below, one name per callback, in call order.
     */
    private final List<String> swipes = new ArrayList<>();
    private final OnSwipeTouchListener listener = new OnSwipeTouchListener(context) {
        @Override public void onSwipeRight() { swipes.add("right"); }
        @Override public void onSwipeLeft() { swipes.add("left"); }
        @Override public void onSwipeTop() { swipes.add("top"); }
        @Override public void onSwipeBottom() { swipes.add("bottom"); }
        @Override public void onSwipeLeftCorner() { swipes.add("leftCorner"); }
        @Override public void onSwipeRightCorner() { swipes.add("rightCorner"); }
    };

    private void swipe(float fromX, float fromY, float toX, float toY) {
        View view = new View(context);
        long t = SystemClock.uptimeMillis();
        // All events of one gesture share the down time t; the moves come every 10 ms and the up
        // comes at t + 60.
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            // Move i lies i/6 of the way along: from x 0 to 600 the moves fall at 100, 200, 300,
            // 400 and 500, and the up lands at 600.
            listener.onTouch(view, MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 6, fromY + (toY - fromY) * i / 6, 0));
        }
        listener.onTouch(view, MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A16: a swipe from the screen's edge is the corner (back) swipe; elsewhere the plain direction. */
    @Test
    public void edgeSwipesAreCornerSwipes() {
        // The edges are the screen's, so the start points are worked out from its width in pixels.
        int width = context.getResources().getDisplayMetrics().widthPixels;

        // Starting 2 px from the left edge, a rightward swipe is expected as leftCorner; starting
        // a third of the way in, the same motion is a plain right.
        swipe(2, 200, width - 20, 210);
        swipe(width / 3f, 200, width - 20, 210);
        // From 2 px inside the right edge, going left: rightCorner.
        swipe(width - 2, 200, 20, 210);
        // Mid-screen, 300 px down and only 5 px right: bottom.
        swipe(width / 2f, 100, width / 2f + 5, 400);

        assertEquals(List.of("leftCorner", "right", "rightCorner", "bottom"), swipes);
    }
}
