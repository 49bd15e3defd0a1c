/*
 * Checks how CVSActivity hands the back press to its fragments. BackFragment records each
 * onBackPressed call and returns a flag that says whether it handled the press. The tests show
 * that a visible fragment that handles back keeps the activity open, one that declines lets it
 * finish, and a hidden fragment is never asked, while a child back stack is popped before its
 * parent fragment is consulted.
 */
package com.torvalin.cvs_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CVSActivityTest {

    public static class BackFragment extends CVSFragment {
        /**
         * When true the fragment consumes back; when false the activity goes on with the default
         * handling.
         */
        boolean handlesBack;
        int backCalls;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public boolean onBackPressed() {
            backCalls++;
            return handlesBack;
        }
    }

    /**
     * JUnit makes a new test instance per method, so every test gets its own freshly set-up
     * activity.
     */
    private final TestHostActivity activity = Robolectric.setupActivity(TestHostActivity.class);

    @Test
    public void backGoesToTheVisibleFragmentFirst() {
        BackFragment fragment = new BackFragment();
        fragment.handlesBack = true;
        activity.show(fragment);

        // Handled by the fragment, so the activity keeps running.
        activity.onBackPressed();
        assertEquals(1, fragment.backCalls);
        assertFalse(activity.isFinishing());

        fragment.handlesBack = false;
        // Declined by the fragment, so the default back handling finishes the activity.
        activity.onBackPressed();
        assertEquals(2, fragment.backCalls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiddenFragmentIsNotAskedAndChildBackStackClosesFirst() {
        BackFragment hidden = new BackFragment();
        activity.show(hidden);
        // Hidden right after being shown, so it stays attached but must no longer receive back
        // presses.
        activity.getSupportFragmentManager().beginTransaction().hide(hidden).commitNow();
        BackFragment parent = new BackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent).commitNow();
        // commit() is asynchronous, so the pending transaction is executed before the back stack
        // is relied on.
        parent.getChildFragmentManager().beginTransaction().add(new Fragment(), "child")
                .addToBackStack(null).commit();
        parent.getChildFragmentManager().executePendingTransactions();

        // The child back stack entry is popped first, and the parent's onBackPressed is not called
        // for this press.
        activity.onBackPressed();
        parent.getChildFragmentManager().executePendingTransactions();
        assertEquals(0, parent.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(0, parent.backCalls);

        // With the child stack now empty, the visible parent is asked; the hidden fragment is
        // still skipped.
        activity.onBackPressed();
        assertEquals(1, parent.backCalls);
        assertEquals(0, hidden.backCalls);
    }
}
