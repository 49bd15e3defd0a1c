/*
 * Feeds text frames straight into SocketSingleton.onStringAvailable, with no server, and records
 * what reaches the listener. A one-line frame of the form id;payload goes to onDataReceived,
 * authentication refusals become error code 1, and anything else is dropped. isResponseSuccess is
 * checked on its own for which payloads count as success.
 */
package com.torvalin.cvs_communication.socket.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.StubChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** How SocketSingleton sorts the server's text frames, and which reply payloads count as success. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketMessageRulesTest {

    private final List<String> data = new ArrayList<>();
    /**
     * Calls super first so StubChat.Listener still does its own bookkeeping, then records
     * id|payload for the assertions.
     */
    private final StubChat.Listener listener = new StubChat.Listener() {
        @Override
        public void onDataReceived(int methodID, String s) {
            super.onDataReceived(methodID, s);
            data.add(methodID + "|" + s);
        }
    };
    private SocketSingleton socket;

    @Before
    public void setUp() {
        // None of these tests opens the socket; frames come only from onStringAvailable.
        new SocketSingleton.Builder().setContext(RuntimeEnvironment.getApplication())
                .setEnvironment(CvsWebEnvironment.create("http", "ws", null, "127.0.0.1:9", "rules")).buildSingleton();
        socket = SocketSingleton.getInstance();
        socket.addSocketListener(listener, null);
    }

    @Test
    public void idAndPayloadGoToTheListenersAndOtherFramesAreDropped() {
        socket.onStringAvailable("12;{\"data\":{\"item\":[]}}");
        // A frame with id 0 is delivered like any other id, with its payload unchanged.
        socket.onStringAvailable("0;MSG\u00B9N\u00B9{\"MessageID\":\"5\"}\u00B8");
        // PONG, a frame without an id and a payload spanning two lines must all be dropped without
        // an error.
        socket.onStringAvailable("PONG");
        socket.onStringAvailable("no id here");
        socket.onStringAvailable("3;two\nlines");

        assertEquals(Arrays.asList("12|{\"data\":{\"item\":[]}}", "0|MSG\u00B9N\u00B9{\"MessageID\":\"5\"}\u00B8"), data);
        assertTrue(listener.errors.isEmpty());
    }

    @Test
    public void refusedTokenOrSessionIsAnAuthenticationError() {
        // DENIED under an id, EXCEPTION_AUTHENTICATION under an id and the bare lower-case word
        // each yield error 1 and deliver no data.
        socket.onStringAvailable("77;DENIED");
        socket.onStringAvailable("5;EXCEPTION_AUTHENTICATION");
        socket.onStringAvailable("exception_authentication");

        assertEquals(Arrays.asList(1, 1, 1), new ArrayList<>(listener.errors));
        assertTrue(data.isEmpty());
    }

    @Test
    public void onlyOkOrADataObjectIsASuccessfulReply() {
        assertTrue(socket.isResponseSuccess("OK"));
        assertTrue(socket.isResponseSuccess("{\"data\":{\"item\":{}}}"));
        // Matching is exact: lower case or a trailing space fails, as do other server codes, JSON
        // without a top-level data object, and null.
        assertFalse(socket.isResponseSuccess("ok"));
        assertFalse(socket.isResponseSuccess("OK "));
        assertFalse(socket.isResponseSuccess("FIREBASETOKEN_MISSING"));
        assertFalse(socket.isResponseSuccess("{\"item\":{}}"));
        assertFalse(socket.isResponseSuccess(null));
    }
}
