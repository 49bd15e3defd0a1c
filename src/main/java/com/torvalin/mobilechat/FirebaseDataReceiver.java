/*
 * Broadcast receiver that only logs what it receives: the intent itself, then each extra key with
 * its value, through Timber.
 */
package com.torvalin.mobilechat;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import timber.log.Timber;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("onReceive: %s", intent);

        // An intent without extras skips the loop, and only the intent line is logged.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                Timber.d("Key: %s, Value: %s", key, value);
            }
        }
    }
}
