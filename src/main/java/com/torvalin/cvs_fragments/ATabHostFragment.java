package com.torvalin.cvs_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvalin.cvs_fragments.databinding.FragmentTabLayoutBinding;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Base for tabbed screens. Subclasses supply the pages and the tab styling, and choose whether to
 * show the button under the tabs.
 */
public abstract class ATabHostFragment extends CVSFragment implements ViewPager.OnPageChangeListener {

    private List<PageFragment> pagesContent;

    protected FragmentTabLayoutBinding binding;

    private static final String TOOLBAR_ELEVATION_EXTRA = "com.torvalin.cvs_fragments.TOOLBAR_ELEVATION";

    private float toolbarElevation;

    /**
     * Starts at 0 because the pager opens on page 0 without firing onPageSelected.
     */
    private int prevPageIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onCreateView, whose adapter reads this list. It must not be null, since the
        // adapter calls size() on it.
        pagesContent = getPageFragments();
        // After recreation the pager shows the restored page fragments (tagged by
        // FragmentPagerAdapter), not the new instances, so the page hooks must reach those.
        for (int i = 0; i < pagesContent.size(); i++) {
            Fragment restoredPage = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tabs_viewpager + ":" + i);
            if (restoredPage != null) {
                pagesContent.get(i).setContentFragment(restoredPage);
            }
        }

        if (savedInstanceState != null) {
            // Restored so that a recreated fragment still has a value to put back. onResume
            // replaces it whenever an action bar exists.
            toolbarElevation = savedInstanceState.getFloat(TOOLBAR_ELEVATION_EXTRA, 0.0f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final ActionBar actionBar = getHostActivity().getSupportActionBar();
        if (actionBar != null) {
            // Saved before being set to 0 so onPause can put the bar's own elevation back.
            toolbarElevation = actionBar.getElevation();
            actionBar.setElevation(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        final ActionBar actionBar = getHostActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(toolbarElevation);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(TOOLBAR_ELEVATION_EXTRA, toolbarElevation);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentTabLayoutBinding.inflate(inflater, container, false);

        // Uses the child manager because the pages live inside this fragment.
        binding.tabsViewpager.setAdapter(new TabbedFragmentPagerAdapter(getChildFragmentManager()));
        binding.tabs.setupWithViewPager(binding.tabsViewpager);

        customizeTabLayout(binding.tabs);

        if (showBottomButton()) {
            binding.tabsButton.setVisibility(View.VISIBLE);
            customizeTabsBottomButton(binding.tabsButton);
        }

        // Added after the adapter is set. The first page is shown without a page change, so page 0
        // gets no onResumeFragment from here.
        binding.tabsViewpager.addOnPageChangeListener(this);

        return binding.getRoot();
    }

    /**
     * Override in subclass to add custom modifications to the TabLayout
     *
     * @param tabLayout The TabLayout
     */
    protected abstract void customizeTabLayout(TabLayout tabLayout);

    /**
     * Override in subclass to show a button under the tabs. Make sure {@link #customizeTabsBottomButton} has been implemented.
     *
     * @return True if the bottom button should be shown
     */
    protected abstract boolean showBottomButton();

    /**
     * Override in subclass to add custom modifications to the bottom button. Only called when
     * {@link #showBottomButton} returns true.
     *
     * @param button The bottom button under the tabs.
     */
    protected void customizeTabsBottomButton(Button button) {
        // No implementation
    }

    /**
     * Override in subclass to define the pages that populate the tabs
     *
     * @return A {@code List} of {@link PageFragment}
     */
    protected abstract List<PageFragment> getPageFragments();

    /**
     * Returns the button under the tabs. It is only visible when {@link #showBottomButton} returns true.
     *
     * @return The button that is displayed under the tabs.
     */
    protected Button getBottomButton() {
        // Null until onCreateView has run.
        return binding != null ? binding.tabsButton : null;
    }

    private class TabbedFragmentPagerAdapter extends FragmentPagerAdapter {

        TabbedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance, so each page keeps one fragment object for the life of
            // this list.
            return pagesContent.get(position).getContentFragment();
        }

        @Override
        public int getCount() {
            return pagesContent.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagesContent.get(position).getTitle();
        }

    }

    public static class PageFragment {

        private String title;
        private Fragment contentFragment;

        public PageFragment(String title, Fragment contentFragment) {
            this.title = title;
            this.contentFragment = contentFragment;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Fragment getContentFragment() {
            return contentFragment;
        }

        public void setContentFragment(Fragment contentFragment) {
            this.contentFragment = contentFragment;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing to do
    }

    @Override
    public void onPageSelected(int position) {
        // The old index is passed before it is overwritten so that page can be paused. For
        // example, going from 0 to 2 pauses page 0 and resumes page 2.
        onPageSelected(position, prevPageIndex);
        prevPageIndex = position;
    }

    public void onPageSelected(int position, int prevPosition) {
        // Reselecting the same page does nothing. Pages that are not CVSFragment are left alone,
        // and both indices must be valid in pagesContent.
        if (position != prevPosition) {
            Fragment prevPage = pagesContent.get(prevPosition).getContentFragment();
            if (prevPage instanceof CVSFragment) {
                // The visibility hint is set before the page's own pause or resume hook runs.
                prevPage.setUserVisibleHint(false);
                ((CVSFragment)prevPage).onPauseFragment();
            }

            Fragment currentPage = pagesContent.get(position).getContentFragment();
            if (currentPage instanceof CVSFragment) {
                currentPage.setUserVisibleHint(true);
                ((CVSFragment)currentPage).onResumeFragment();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing to do
    }
}
