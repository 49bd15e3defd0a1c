package com.torvalin.mobilechat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatContactsSingleton;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatHistorySingleton;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatMessagesSingleton;
import com.torvalin.cvs_communication.socket.singleton.firebase.FirebaseTokenSingleton;
import com.torvalin.cvs_communication.socket.singleton.mobile_permissions.MobilePermissionsSingleton;
import com.torvalin.cvs_communication.socket.singleton.tms.TmsSingleton;
import com.torvalin.cvs_login.R;
import com.torvalin.mobilechat.activity.LoginActivity;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.staticobjects.MessageDaoSingleton;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.stubs.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import timber.log.Timber;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The stub server in-process (plain http/ws on a free loopback port) and an environment alias for
 * it: a user logs in to it as "login:alias", the way the app picks an environment.
 */
public final class AppTestSupport {

    public final StubServer server;
    public final String alias;

    public AppTestSupport() throws Exception {
        // The process-wide singletons outlive a test in Robolectric's class loader: start each test as a new process.
        for (Class<?> singleton : new Class<?>[]{MessagesStatic.class, MessageDaoSingleton.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MobileChatApplication.NotificationMessageID = "";
        clearPendingSocketRequests();
        server = StubServer.start(Paths.get("stubs/seed.json"), 0, false);
        alias = "stub" + server.port();
        CvsWebEnvironment.create("http", "ws", null, "127.0.0.1:" + server.port(), alias);
    }

    public void stop() {
        Timber.uprootAll(); // each test's Application plants its own crash-reporting tree
        SocketSingleton.getInstance().stopWebSocket(true); // else it reconnects into the next test
        server.stop();
        clearPendingSocketRequests();
    }

    /**
     * Drops the answers the chat socket APIs still wait for. Request ids cycle through 1-99 for the whole
     * process, and Robolectric destroys no activity, so a request left over from another test would take
     * the answer to a new one with the same id.
     */
    private static void clearPendingSocketRequests() {
        try {
            Field pending = BaseSocketCommunicationAPI.class.getDeclaredField("requestListeners");
            pending.setAccessible(true);
            for (Object api : new Object[]{ChatMessagesSingleton.getInstance(), ChatContactsSingleton.getInstance(),
                    ChatHistorySingleton.getInstance(), TmsSingleton.getInstance(), FirebaseTokenSingleton.getInstance(),
                    MobilePermissionsSingleton.getInstance()}) {
                synchronized (api) {
                    ((SparseArray<?>) pending.get(api)).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (network and socket answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the log-in form of LoginFragment and presses the button. */
    public void typeLogin(Activity activity, String login, String password) {
        ((TextView) activity.findViewById(R.id.username_input)).setText(login.isEmpty() ? "" : login + ":" + alias);
        ((TextView) activity.findViewById(R.id.password_input)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
    }

    public static boolean isShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Logs in through the launcher, as a user does, and returns once the main screen is asked for. */
    public ActivityController<LoginActivity> logIn(String login, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        waitUntil(() -> isShown(activity, R.id.login_form));
        typeLogin(activity, login, password);
        waitUntil(() -> MainActivity.class.getName().equals(nextStarted(activity)));
        return controller;
    }

    /** Takes the next started activity off Robolectric's (app-wide) list: its class name, or null. */
    public static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
