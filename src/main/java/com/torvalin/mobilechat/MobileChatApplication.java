/*
 * Application entry point. It builds the Room database, captures the application context in static
 * fields that the rest of the app reads, creates the notification channel, and builds the HTTP and
 * socket singletons against one shared web environment. It observes process-wide lifecycle events
 * to close the socket when the app leaves the foreground and to reconnect it when the app returns.
 * A one-shot locale receiver makes the next resume stop the socket and force a fresh login. Static
 * helpers clear user data on logout and attach user details to Crashlytics.
 */
package com.torvalin.mobilechat;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.room.Room;

import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.activity.LoginActivity;
import com.torvalin.mobilechat.room_database.AppDatabase;
import com.torvalin.mobilechat.staticobjects.MessageDaoSingleton;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.mobilechat.utils.DeviceInfoUtils;
import com.torvalin.mobilechat.utils.FirebaseHelper;
import com.torvalin.mobilechat.utils.pref.ChatPrefUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.TimeUnit;

import com.torvalin.mobilechat.utils.CrashReportingTree;

import timber.log.Timber;

public class MobileChatApplication extends Application implements LifecycleObserver {


    /**
     * Set once in onCreate; db() returns null if called before that.
     */
    private static AppDatabase db;
    private static final String TAG = "MobileChatApplication";
    /**
     * Application context assigned in onCreate; static helpers here and in other classes read it,
     * so it is null until onCreate has run.
     */
    public static Context sCntx;
    /**
     * Read and reset in onStart; setFromBackground is the only writer in this class.
     */
    private static boolean fromBackground;

    public static String NotificationMessageID = "";

    /**
     * Shared by both the NetSingleton and SocketSingleton builders, so HTTP and socket traffic use
     * the same host and paths.
     */
    private final CvsWebEnvironment CHAT_WEB_ENVIRONMENT = CvsWebEnvironment.create("https", "wss", "mobileweb", "chatservice.example", "mobilechat");

    /**
     * Set by languageChangeReceiver and consumed, then reset, by the next onResume.
     */
    private boolean languageChanged = false;

    /**
     * While true, onStop returns early and leaves the socket connected.
     */
    private static boolean cameraLaunched;

    @Override
    public void onCreate() {
        super.onCreate();
        // Planted first so that log calls from the following steps already reach this tree.
        Timber.plant(new CrashReportingTree());
        // sCntx is assigned inside this argument, before the later lines pass it on.
        // allowMainThreadQueries lets Room queries run on the UI thread instead of throwing.
        db = Room.databaseBuilder(sCntx = getApplicationContext(), AppDatabase.class, "cvs20")
                .allowMainThreadQueries()
                .build();
        // ProcessLifecycleOwner reports the whole app going to the foreground or background, so
        // the annotated methods below fire once per app transition, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        StaticObject.initWithPersistedData(sCntx);
        createNotificationChannel();
        // On the first launch only, notifications are switched on and the flag is cleared, so a
        // later user choice is not overwritten on the next start.
        if (ChatPrefUtils.getIsFirstLaunch(sCntx)) {
            PrefUtils.setNotificationEnabled(sCntx, true);
            ChatPrefUtils.setIsFirstLaunch(sCntx, false);
        }

        // Runs after StaticObject.initWithPersistedData so that the singletons are built once
        // persisted state is loaded.
        initNetworkCommunication();

        registerReceiver(languageChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    private void createNotificationChannel() {
        // Notification channels exist only on API 26 (O) and later; older devices skip channel
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static AppDatabase db() {
        return db;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Timber.d("on application resume");

        if (languageChanged) {
            languageChanged = false;
            // The socket is closed before the forced login so that no session stays open under the
            // old locale.
            SocketSingleton.getInstance().stopWebSocket(true);

            // A null listener means nothing waits for the unsubscribe result before the login
            // screen opens.
            if (PrefUtils.getNotificationEnabled(this))
                FirebaseHelper.unsubscribeFromNotifications(null);

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("com.torvalin.mobilechat.activity.IS_FORCED_LOGIN_ON_LANGUAGE_CHANGE", true);
            // CLEAR_TASK together with NEW_TASK removes every existing activity, leaving
            // LoginActivity as the only screen. NEW_TASK is also required when starting an
            // activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Re-registered here because the receiver unregisters itself after its first
            // broadcast.
            registerReceiver(languageChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // When the flag is false, every start reconnects the socket. When true, the flag is
        // cleared and this start skips the reconnect, so setting it to true suppresses exactly one
        // reconnect.
        if (!getFromBackground()) {
            StaticObject.saveToLog(sCntx, TAG, "App back from background");
            SocketSingleton.getInstance().reconnectSocket();
        } else {
            StaticObject.saveToLog(sCntx, TAG, "App back from foreground");
            setFromBackground(false);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Keeps the socket open while the camera flag is set; nothing is stopped or logged on this
        // stop.
        if (cameraLaunched) {
            return;
        }
        
        SocketSingleton.getInstance().stopWebSocket(true);

        StaticObject.saveToLog(sCntx, TAG, "App gone to background");
    }

    private final BroadcastReceiver languageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering on the first broadcast means repeated locale changes before the next
            // resume lead to only one forced login.
            unregisterReceiver(this);

            languageChanged = true;
        }
    };


    public static boolean getFromBackground() {
        return fromBackground;
    }

    /**
     * Static setter for the flag that onStart reads to skip one reconnect.
     */
    public static void setFromBackground(boolean fromBackgroundParameter) {
        fromBackground = fromBackgroundParameter;
    }

    /**
     * Protected, so a subclass can override it to build the singletons differently.
     */
    protected void initNetworkCommunication() {
        NetSingleton.Builder builder = new NetSingleton.Builder();
        builder.setEnvironment(CHAT_WEB_ENVIRONMENT)
                .setObjectKey("MOBILEAPPS\\MOBILECHAT")
                .setAppName(getResources().getString(R.string.mobile_chat_app_name))
                .setAppVersionName(BuildConfig.VERSION_NAME)
                .setAppVersionCode(BuildConfig.VERSION_CODE)
                .setDeviceName(DeviceInfoUtils.getDeviceName())
                .buildSingleton(sCntx);

        // Up to 20 connect retries, with the delay capped at 5 minutes, which is 300,000 ms and
        // fits in an int. The channel list string is passed through unchanged.
        new SocketSingleton.Builder().setContext(sCntx)
                .setMaxConnectRetries(20)
                .setMaxConnectRetryDelay((int) TimeUnit.MINUTES.toMillis(5))
                .setEnvironment(CHAT_WEB_ENVIRONMENT)
                .setChannelList("MSG¹MSGUSERCOUNT")
                .buildSingleton();
    }

    /**
     * Attaches the user id and two custom keys to crash reports recorded after this call.
     */
    public static void setCrashlyticsData(String userID, String userName, String email) {
        FirebaseCrashlytics.getInstance().setUserId(userID);
        FirebaseCrashlytics.getInstance().setCustomKey("user_name", userName);
        FirebaseCrashlytics.getInstance().setCustomKey("user_email", email);
    }

    public static void clearAllUserData(final Context context) {
        StaticObject.saveToLog(sCntx, TAG, "clearAllUserData()");

        // With notifications enabled, clearing waits for a successful unsubscribe. On the failure
        // callback no data is cleared and no redirect happens.
        if (PrefUtils.getNotificationEnabled(context)) {
            FirebaseHelper.unsubscribeFromNotifications(new FirebaseHelper.AFirebaseListener() {
                @Override
                public void onNotificationsUnsubscribeSuccess(String notificationsKey) {
                    clearUserDataAndRedirectToLogin(context);
                }

                @Override
                public void onNotificationsUnsubscribeFailure() {
                }
            });
        } else {
            clearUserDataAndRedirectToLogin(context);
        }
    }

    private static void clearUserDataAndRedirectToLogin(Context context) {
        // The socket is stopped before the auth token is cleared, so the open connection ends
        // first.
        SocketSingleton.getInstance().stopWebSocket(true);

        PrefUtils.clearTokenAuthData(context);

        MessagesStatic.getInstance().clear();

        // The stored messages are deleted on an AsyncTask background thread, so LoginActivity may
        // start before the deletion finishes. The in-memory copy is cleared synchronously above.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                MessageDaoSingleton.getInstance().deleteAll();
            }
        });

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Callers must set this back to false after the camera closes; otherwise onStop never stops
     * the socket.
     */
    public static void setCameraLaunched(boolean cameraLaunchedArg) {
        cameraLaunched = cameraLaunchedArg;
    }

    /**
     * Class used to store extra names of fields used in intents
     */
    public static class Extras {
        /**
         * The name of the extra used to hold a chat contact ID
         */
        public static final String CHAT_CONTACT_ID_EXTRA = "chat";
        public static final String CONTACT_EXTRA = "contact";
        public static final String CUSTOM_GROUP_EXTRA = "group";
        public static final String CONTACT_LIST_EXTRA = "contacts";
    }
}
