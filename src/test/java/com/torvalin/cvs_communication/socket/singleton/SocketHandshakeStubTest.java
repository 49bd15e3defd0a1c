/*
 * Runs SocketSingleton against the stub chat server through the connection life cycle. The tests
 * cover a logged-in user connecting, PING frames after the handshake, reconnecting after a stop
 * and restarting the handshake. They also cover authentication errors for an ended session or an
 * unknown token. StubChat.Listener collects the sent frames, the reported error codes and a permit
 * per connection, and each test polls those for up to 10 seconds. tearDown stops the socket so the
 * next test starts disconnected.
 */
package com.torvalin.cvs_communication.socket.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StubChat;
import com.torvalin.cvs_communication.socket.singleton.chat.AChatContactsRequestListener;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatContactsSingleton;
import com.torvalin.stubs.StubServer;
import com.koushikdutta.async.AsyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketHandshakeStubTest {

    private final StubChat.Listener listener = new StubChat.Listener();

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubChat.start();
    }

    @After
    public void tearDown() {
        SocketSingleton.getInstance().stopWebSocket(true);
    }

    @Test
    public void loggedInUserConnectsAndSubscribes() throws Exception {
        // The test passes only if the connection is up and no error code was reported.
        StubChat.logInAndConnect("anna", "anna123", listener);

        assertTrue(SocketSingleton.getInstance().isConnected());
        assertTrue(listener.errors.isEmpty());
    }

    @Test
    public void socketReconnectsWhenTheAppComesBackAndPingsTheServer() throws Exception {
        StubChat.logInAndConnect("anna", "anna123", listener);
        String frame;
        // Skips sent frames until a PING; a poll that times out returns null, which ends the loop
        // and makes the assertion fail.
        do {
            frame = listener.sent.poll(10, TimeUnit.SECONDS);
        } while (frame != null && !frame.equals("PING"));
        assertEquals("PING", frame);

        // Stops with false, waits until the singleton reports itself disconnected, then
        // reconnects; a new permit on connected shows the socket came back.
        SocketSingleton.getInstance().stopWebSocket(false);
        StubChat.await(() -> !SocketSingleton.getInstance().isConnected());
        SocketSingleton.getInstance().reconnectSocket();

        assertTrue(listener.connected.tryAcquire(10, TimeUnit.SECONDS));
        assertTrue(SocketSingleton.getInstance().isConnected());
    }

    @Test
    public void checkBeforeThePongRestartsTheHandshakeAndPingsAgain() throws Exception {
        StubChat.logInAndConnect("anna", "anna123", listener);
        SocketSingleton socket = SocketSingleton.getInstance();
        // Clears earlier frames so only those sent after the restart are examined.
        listener.sent.clear();
        // on the socket's thread, so no PONG comes between the two checks
        AsyncServer.getDefault().run(() -> {
            socket.stopAllTimers();
            socket.checkConnection(false);
            socket.reconnectSocket();
        });
        String frame;
        // The handshake must send its AUTH_TOKEN= frame and then a PING, so the second loop looks
        // only at frames after the token frame.
        do {
            frame = listener.sent.poll(10, TimeUnit.SECONDS);
        } while (frame != null && !frame.startsWith("AUTH_TOKEN="));
        do {
            frame = listener.sent.poll(10, TimeUnit.SECONDS);
        } while (frame != null && !frame.equals("PING"));
        assertEquals("PING", frame);
    }

    @Test
    public void endedSessionForcesAnAuthenticationErrorOnTheNextRequest() throws Exception {
        StubChat.logInAndConnect("anna", "anna123", listener);
        // The sessions end on the server only, so the error shows up on the next request, a
        // contacts list fetch with a listener that overrides nothing.
        server.chat().endSessions("anna");

        ChatContactsSingleton.getInstance().getContactsList(new AChatContactsRequestListener() {
        }, null);

        assertEquals(Integer.valueOf(SocketSingleton.ERROR_EXCEPTION_AUTHENTICATION), listener.errors.poll(10, TimeUnit.SECONDS));
        assertFalse(SocketSingleton.getInstance().isConnected());
    }

    @Test
    public void unknownTokenIsRefusedWithAnAuthenticationError() throws Exception {
        // Stores a token the server does not know, then opens the socket directly without logging
        // in.
        PrefUtils.setTokenAuthData(RuntimeEnvironment.getApplication(), "no-such-session", "", "1", "101", true, "", "", "");
        SocketSingleton.getInstance().startWebSocket(listener, null);

        assertEquals(Integer.valueOf(SocketSingleton.ERROR_EXCEPTION_AUTHENTICATION), listener.errors.poll(10, TimeUnit.SECONDS));
        // No connected permit was released, so the handshake never completed.
        assertEquals(0, listener.connected.availablePermits());
        assertFalse(SocketSingleton.getInstance().isConnected());
    }
}
