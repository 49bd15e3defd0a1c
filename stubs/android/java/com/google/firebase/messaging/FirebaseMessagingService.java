/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), which
 * needs Google Play services. Only the members the app calls. The system starts it with the
 * intent action the manifest declares: a push (action com.google.firebase.MESSAGING_EVENT, its data
 * as string extras) goes to onMessageReceived; a new token (action
 * com.google.firebase.messaging.NEW_TOKEN, extra "token") goes to onNewToken.
 * A notification message (extras gcm.notification.title and gcm.notification.body) that arrives
 * while the app is not in the foreground is shown instead, on the channel the manifest's meta-data
 * com.google.firebase.messaging.default_notification_channel_id names; its tap opens the app's
 * launcher activity with the push's data as extras.
 */
package com.google.firebase.messaging;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TITLE = "gcm.notification.title";
    public static final String EXTRA_BODY = "gcm.notification.body";
    static final String META_CHANNEL = "com.google.firebase.messaging.default_notification_channel_id";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                if (!showNotification(intent.getExtras())) onMessageReceived(new RemoteMessage(intent.getExtras()));
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Shows a notification message while the app is in the background; false when the app is to get it. */
    private boolean showNotification(Bundle extras) {
        String title = extras == null ? null : extras.getString(EXTRA_TITLE);
        String body = extras == null ? null : extras.getString(EXTRA_BODY);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (title == null || body == null || open == null
                || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return false;
        }
        for (Map.Entry<String, String> data : new RemoteMessage(extras).getData().entrySet()) {
            open.putExtra(data.getKey(), data.getValue());
        }
        String channel = null;
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) channel = meta.getString(META_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            // no channel named: the notification goes without one
        }
        int id = (int) SystemClock.uptimeMillis();
        Notification notification = new Notification.Builder(this, channel)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, open,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT))
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
