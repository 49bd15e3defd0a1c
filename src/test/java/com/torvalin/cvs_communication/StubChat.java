/*
 * Runs the stub chat server on loopback and points freshly built network and socket singletons at
 * it, so tests exercise the app's real request and WebSocket code. start must run first in each
 * test. The server and its environment stay in static fields and are reused, while the singletons
 * are rebuilt on the current Robolectric application. authenticate turns Volley's main-thread
 * callbacks into a blocking call by pumping the main looper in await, and Listener records socket
 * events in thread-safe queues for tests to poll.
 */
package com.torvalin.cvs_communication;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.torvalin.cvs_communication.net.ErrorResponse;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.net.models.login.LoginResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketListenerChat;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.stubs.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test fixture: the stub chat server in-process on a free loopback port (plain http/ws), and the app's
 * NetSingleton and SocketSingleton built the way MobileChatApplication builds them, pointed at it.
 */
public final class StubChat {
    /**
     * Two channel names joined by a separator character, passed to the socket builder as its
     * channel list.
     */
    public static final String CHANNELS = "MSG\u00B9MSGUSERCOUNT";
    private static StubServer server;
    private static CvsWebEnvironment env;

    private StubChat() {
    }

    /** Starts the server once and builds both singletons afresh on the current application. */
    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, read back through server.port(); the seed
            // file path is relative to the working directory.
            server = StubServer.start(Paths.get("stubs/seed.json"), 0, false);
            env = CvsWebEnvironment.create("http", "ws", null, "127.0.0.1:" + server.port(), "stub-" + server.port());
        }
        Context app = RuntimeEnvironment.getApplication();
        // The builders are given PRODUCTION and are then repointed at the stub with
        // setCustomEnvironment; without that second step, requests would go to the production
        // host.
        new NetSingleton.Builder().setEnvironment(CvsWebEnvironment.PRODUCTION).setObjectKey("MOBILEAPPS\\MOBILECHAT")
                .setAppName("test").buildSingleton(app);
        NetSingleton.getInstance().setCustomEnvironment(env);
        new SocketSingleton.Builder().setContext(app).setEnvironment(CvsWebEnvironment.PRODUCTION).setChannelList(CHANNELS).buildSingleton();
        SocketSingleton.getInstance().setCustomEnvironment(env);
        return server;
    }

    public static CvsWebEnvironment env() {
        return env;
    }

    /** NetSingleton.authenticate; the reply, or the ErrorResponse of a refused log-in. */
    public static Object authenticate(String user, String password) {
        // A holder is needed because the listener sets the outcome after authenticate returns;
        // null means no answer yet.
        AtomicReference<Object> result = new AtomicReference<>();
        NetSingleton.getInstance().authenticate(RuntimeEnvironment.getApplication(), user, password, true,
                new NetSingleton.RequestListener<LoginResponse>() {
                    @Override
                    public void responseOk(LoginResponse response) {
                        result.set(response);
                    }

                    @Override
                    public void responseFail(VolleyError volleyError, ErrorResponse errorResponse) {
                        result.set(errorResponse);
                    }
                });
        // Volley posts its answer to the main looper, which Robolectric runs only when idled, so
        // waiting without await would never see a result.
        await(() -> result.get() != null);
        return result.get();
    }

    /** Logs in and stores the session as LoginFragment.saveLoginResponseToPref does. */
    public static LoginResponse.Item logIn(String user, String password) {
        // Expects a successful log-in: a refused one yields an ErrorResponse, and this cast then
        // throws ClassCastException.
        LoginResponse.Item item = ((LoginResponse) authenticate(user, password)).data.item;
        // The argument order matches setTokenAuthData: token, cookie, user id, chat id, remember
        // flag, chat name, full name, driver id.
        PrefUtils.setTokenAuthData(RuntimeEnvironment.getApplication(), item.authToken, item.loginCookie, item.userid, item.chatid,
                true, item.ChatName, item.UserFirstLastName, item.GPSDriverID);
        return item;
    }

    /** Logs in and connects the socket with the given listener; fails unless the handshake succeeds. */
    public static void logInAndConnect(String user, String password, Listener listener) throws InterruptedException {
        logIn(user, password);
        SocketSingleton.getInstance().startWebSocket(listener, null);
        // The handshake gets 10 seconds; each success releases one permit, so a second connect in
        // the same test needs a second release.
        assertTrue("no onConnectionSuccess", listener.connected.tryAcquire(10, TimeUnit.SECONDS));
    }

    /** Runs the main looper (Volley delivers there) until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // Each round runs whatever is queued on the main looper, then sleeps 10 ms so server and
        // network threads can progress; past the 10 s deadline the test fails.
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interruption becomes a test failure because await declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
    }

    /** The chat dispatcher as the app registers it, recording connection events and live pushes (id 0). */
    public static class Listener extends SocketListenerChat {
        public final Semaphore connected = new Semaphore(0);
        public final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
        public final BlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
        public final BlockingQueue<String> pushes = new LinkedBlockingQueue<>();

        @Override
        public void onConnectionSuccess() {
            // Each override calls super first, so the app's own dispatching still runs before the
            // event is recorded.
            super.onConnectionSuccess();
            connected.release();
        }

        @Override
        public void onConnectionError(int rawError) {
            super.onConnectionError(rawError);
            errors.add(rawError);
        }

        @Override
        public void onDataSend(String s) {
            super.onDataSend(s);
            sent.add(s);
        }

        @Override
        public void onDataReceived(int methodID, String s) {
            super.onDataReceived(methodID, s);
            // Other method ids still reach super but are not recorded.
            if (methodID == 0) pushes.add(s);
        }
    }
}
