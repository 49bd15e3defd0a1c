/*
 * Wraps the base context with ViewPump so views inflated in this activity pass through ViewPump's
 * interceptors.
 */
package com.torvalin.mobilechat.activity;

import android.content.Context;

import com.torvalin.cvs_fragments.CVSActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ChatCVSActivity extends CVSActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
