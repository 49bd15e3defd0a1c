/*
 * Feeds the swipe listener synthetic down, move and up sequences and records each reported
 * direction as one letter. The test checks that a fling is classified by whichever axis moved
 * farther, and in which direction along it.
 */
package com.torvalin.cvs_resources.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnSwipeTouchListenerTest {

    private final StringBuilder swipes = new StringBuilder();
    private final OnSwipeTouchListener listener = new OnSwipeTouchListener(RuntimeEnvironment.getApplication(),
            new OnSwipeTouchListener.OnSwipeCallback() {
                @Override public void onSwipeRight() { swipes.append("R"); }
                @Override public void onSwipeLeft() { swipes.append("L"); }
                @Override public void onSwipeTop() { swipes.append("T"); }
                @Override public void onSwipeBottom() { swipes.append("B"); }
            });

    /**
     * Sends one gesture from (100,100) over 20 ms, with a move at the halfway point, to a new
     * View; dx and dy are the total travel. Because screen y grows downward, a negative dy means
     * an upward fling.
     */
    private void fling(float dx, float dy) {
        View view = new View(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void flingsBecomeSwipesByTheirMainAxis() {
        // 120 across against 30 down is mainly horizontal and positive, so R. 10 across against
        // -150 is mainly vertical and upward, so T. The expected sequence is therefore "RLTB".
        fling(120, 30);
        fling(-120, 0);
        fling(10, -150);
        fling(0, 150);
        assertEquals("RLTB", swipes.toString());
    }
}
