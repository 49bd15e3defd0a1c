package com.torvalin.cvs_fragments;

import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the cvs screens. The host CVSActivity asks the visible fragment first when back
 * is pressed; ATabHostFragment tells its pages when they are hidden or shown.
 */
public class CVSFragment extends Fragment {

    protected CVSActivity getHostActivity() {
        return (CVSActivity) getActivity();
    }

    /** Called when this page is hidden in a tab host. */
    public void onPauseFragment() {
    }

    /** Called when this page is shown in a tab host. */
    public void onResumeFragment() {
    }

    /**
     * @return true when the fragment handled back itself, false to let the activity go back.
     */
    public boolean onBackPressed() {
        return false;
    }

    /** Posts to the UI thread; dropped when the fragment has no activity any more. */
    protected void runOnUiThread(Runnable runnable) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(runnable);
    }

    protected boolean isInLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
