/*
 * Skips the lower log levels and turns each remaining Timber entry into a non-fatal Crashlytics
 * report, with the level, tag and message attached as custom keys.
 */
package com.torvalin.mobilechat.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

/**
 * A {@link Timber.Tree} that reports WARN and ERROR log entries to Firebase Crashlytics.
 */
public class CrashReportingTree extends Timber.Tree {
    private static final String CRASHLYTICS_KEY_PRIORITY = "priority";
    private static final String CRASHLYTICS_KEY_TAG = "tag";
    private static final String CRASHLYTICS_KEY_MESSAGE = "message";

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Only these four levels are dropped, so WARN, ERROR and any other priority value go on to
        // be reported.
        if (priority == Log.VERBOSE || priority == Log.ASSERT || priority == Log.DEBUG || priority == Log.INFO) {
            return;
        }

        // With no throwable, a new Exception carrying the message is made, so the report's stack
        // trace points into this method.
        if (t == null) {
            t = new Exception(message);
        }

        // Crashlytics custom keys are set before recordException so that this report carries them.
        // The next entry then overwrites them.
        FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_PRIORITY, priority);
        FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_TAG, tag);
        FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_MESSAGE, message);

        FirebaseCrashlytics.getInstance().recordException(t);
    }
}
