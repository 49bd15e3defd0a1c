package com.torvalin.cvs_fragments;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Base activity of the cvs screens. Back goes first to the visible fragments, the innermost first
 * (e.g. the shown page of a tab host): a child back stack is popped, else a CVSFragment may handle
 * it; only when none does does the activity go back.
 */
public class CVSActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        if (dispatchBackToVisibleFragment(getSupportFragmentManager())) {
            return;
        }
        super.onBackPressed();
    }

    private static boolean dispatchBackToVisibleFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // The last added fragment lies on top.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (!fragment.isVisible() || !fragment.getUserVisibleHint()) {
                continue;
            }
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            if (dispatchBackToVisibleFragment(childFragmentManager)) {
                return true;
            }
            // A screen the fragment stacked on itself (e.g. a picture preview) closes first.
            if (childFragmentManager.getBackStackEntryCount() > 0) {
                childFragmentManager.popBackStack();
                return true;
            }
            if (fragment instanceof CVSFragment && ((CVSFragment) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
