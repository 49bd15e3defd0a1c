package com.torvalin.cvs_fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Host activity of the cvs_fragments tests: the library theme and one fragment in the content view. */
public class TestHostActivity extends CVSActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_CvsFragments);
        super.onCreate(savedInstanceState);
    }

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "shown").commitNow();
    }
}
