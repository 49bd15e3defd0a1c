/*
 * Logs a user in over HTTP, opens a JDK web socket to the given URL and takes it through a fixed
 * handshake, waiting for each step's reply before sending the next: raw token, token validation,
 * then the MSG channel. Text parts are joined into whole frames by onText on the socket's thread
 * and queued. next drains that queue on the test's thread until a frame with the wanted prefix
 * arrives.
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

import com.google.gson.JsonParser;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.AddChannelRequest;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;
import com.torvalin.cvs_communication.socket.models.request.MobileAppValidateTokenRequest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second chat user on a plain JDK web socket, so that two users can talk through the stub server. */
final class Peer implements WebSocket.Listener {
    final String token;
    /**
     * Filled by onText on the socket's thread and drained by next on the caller's thread; the
     * blocking queue lets those two threads meet.
     */
    final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private final WebSocket socket;
    /**
     * Holds the parts of one message until the part marked last arrives; only onText touches it.
     */
    private final StringBuilder partial = new StringBuilder();

    Peer(String baseUrl, String socketUrl, String user, String password) throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        String body = "{\"alias\":\"LOGINMOBILEAPPS\",\"authToken\":\"peer\",\"parameters\":{\"txtUsername\":\"" + user
                + "\",\"txtPassword\":\"" + password + "\"}}";
        // Login comes first because the socket handshake needs the authToken this reply carries.
        String reply = http.send(HttpRequest.newBuilder(URI.create(baseUrl + "/XmlRequests.ashx"))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
        // If any level of data.item.authToken is missing, the chained calls fail and the
        // constructor throws.
        token = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("item").get("authToken").getAsString();
        // Passing this makes Peer the listener; the connection must open within 10 seconds or get
        // throws TimeoutException.
        socket = http.newWebSocketBuilder().buildAsync(URI.create(socketUrl), this).get(10, TimeUnit.SECONDS);
        // The first frame is the bare token, not JSON, and no JSON request goes out until a
        // TOKEN_ACCEPTED frame is seen.
        socket.sendText("AUTH_TOKEN=" + token, true);
        next("TOKEN_ACCEPTED");
        send(new MobileAppValidateTokenRequest(token));
        // Frames that arrive before the wanted prefix are dropped, so later tests never see
        // handshake traffic.
        next("77;");
        send(new AddChannelRequest(token, new AddChannelRequest.Params("MSG")));
        next("7;");
    }

    void send(CvsSocketRequest request) {
        // join waits until the frame is handed off, because the JDK WebSocket fails a sendText
        // issued while an earlier one is still outstanding.
        socket.sendText(GsonUtils.toJson(request), true).join();
    }

    /** The next frame starting with the prefix; other frames are skipped. */
    String next(String prefix) throws InterruptedException {
        // One deadline covers the whole search, so skipped frames use up the same budget: a
        // non-matching frame at 4 s leaves about 6 s for the rest.
        long end = System.currentTimeMillis() + 10_000;
        // Once the deadline has passed, poll's wait is zero or negative, so it still returns a
        // frame already queued but ends the loop on the first empty poll.
        for (String f; (f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (f.startsWith(prefix)) return f;
        }
        // An AssertionError makes a missing frame fail the calling test.
        throw new AssertionError("no frame " + prefix);
    }

    void close() {
        // abort drops the connection without a close handshake; frames already queued stay in
        // frames.
        socket.abort();
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        // The JDK delivers a message in parts, each with last false except the final one.
        partial.append(data);
        if (last) {
            frames.add(partial.toString());
            partial.setLength(0);
        }
        // The JDK socket delivers only as many parts as have been requested, so asking for one
        // more after each part keeps delivery going.
        webSocket.request(1);
        return null;
    }
}
