/*
 * Runs a two-page ATabHostFragment subclass in TestHostActivity and checks that tab selection
 * drives the pager and tells the pages when they are paused or resumed. Page counts its
 * onPauseFragment and onResumeFragment calls, Tabs supplies the tab mode, the bottom button and
 * two pages, and page() finds a page through the tag FragmentPagerAdapter gives it. The second
 * test checks that pages restored after the activity is recreated get the calls and are children
 * of the restored host.
 */
package com.torvalin.cvs_fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ATabHostFragmentTest {

    public static class Page extends CVSFragment {
        /**
         * Counters start at zero in every new instance, including pages that are recreated after
         * an activity restart.
         */
        int resumed;
        int paused;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onResumeFragment() {
            resumed++;
        }

        @Override
        public void onPauseFragment() {
            paused++;
        }
    }

    public static class Tabs extends ATabHostFragment {
        @Override
        protected void customizeTabLayout(TabLayout tabLayout) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        @Override
        protected boolean showBottomButton() {
            return true;
        }

        @Override
        protected void customizeTabsBottomButton(Button button) {
            button.setText("Save");
        }

        @Override
        protected List<PageFragment> getPageFragments() {
            // New Page instances on each call, titled "First" and "Second", at positions 0 and 1.
            return Arrays.asList(new PageFragment("First", new Page()), new PageFragment("Second", new Page()));
        }
    }

    private static Page page(Tabs tabs, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // pages are found in the host's child manager without holding references to them.
        return (Page) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabs_viewpager + ":" + position);
    }

    @Test
    public void tabsSwitchPagesAndTellThem() {
        TestHostActivity activity = Robolectric.setupActivity(TestHostActivity.class);
        Tabs tabs = new Tabs();
        activity.show(tabs);
        // Runs pending main-thread work so the pager creates and attaches its pages before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, tabs.binding.tabs.getTabCount());
        assertEquals("Second", tabs.binding.tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, tabs.getBottomButton().getVisibility());
        assertEquals("Save", tabs.getBottomButton().getText().toString());
        // The asserted elevation of 0 shows the tab host flattens the action bar above its tabs.
        assertEquals(0f, activity.getSupportActionBar().getElevation(), 0f);

        // Selecting tab 1 moves the pager to page 1, and the old and new pages each get exactly
        // one call.
        tabs.binding.tabs.getTabAt(1).select();
        assertEquals(1, tabs.binding.tabsViewpager.getCurrentItem());
        assertEquals(1, page(tabs, 0).paused);
        assertEquals(1, page(tabs, 1).resumed);
    }

    @Test
    public void afterRecreationTheShownPagesGetTheCalls() {
        ActivityController<TestHostActivity> controller = Robolectric.buildActivity(TestHostActivity.class).setup();
        controller.get().show(new Tabs());
        // Laid out once, so the pager has added its pages and the recreation restores them.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroys and rebuilds the activity; the fragment manager restores the host and its pages
        // as new instances.
        controller.recreate();
        // TestHostActivity.show adds its fragment under the tag "shown", so the restored host is
        // found by that tag.
        Tabs tabs = (Tabs) controller.get().getSupportFragmentManager().findFragmentByTag("shown");

        tabs.binding.tabs.getTabAt(1).select();
        // The restored page must belong to the restored host, not be an orphan left over from
        // before recreation.
        assertSame(tabs, page(tabs, 1).getParentFragment());
        assertEquals(1, page(tabs, 1).resumed);
        assertEquals(1, page(tabs, 0).paused);
    }
}
