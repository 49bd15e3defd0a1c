/*
 * Acts as a second logged-in chat client against the stub server, so tests can have messages and
 * files come from someone other than the app's user. The constructor logs in over HTTP for an auth
 * token and opens a JDK web socket with this object as its listener. It then runs the handshake in
 * a fixed order: the token frame, token validation, then channel subscription, each waiting for
 * its reply before the next is sent. onText reassembles incoming text frames and queues them, and
 * next drains that queue, so a reply nobody waits for stays queued and is skipped by a later next
 * call.
 */
package com.torvalin.mobilechat.activity;

import com.google.gson.JsonParser;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.AddChannelRequest;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;
import com.torvalin.cvs_communication.socket.models.request.MobileAppValidateTokenRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageReadRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageRequest;
import com.torvalin.mobilechat.AppTestSupport;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The second chat user, on its own JDK web socket to the stub server, as a second phone would be. */
public final class OtherUser implements WebSocket.Listener {
    static final String NEW = "0;MSG\u00B9N\u00B9";
    static final String UPDATE = "0;MSG\u00B9U\u00B9";

    /**
     * Auth token from the login reply, reused in every socket request and in the upload header.
     */
    final String token;
    private final String url;
    private final HttpClient http = HttpClient.newHttpClient();
    /**
     * Whole text frames in arrival order. onText fills it on the socket's thread and next drains
     * it on the test thread.
     */
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    /**
     * Collects the pieces of a text frame that arrives split over several onText calls, until the
     * last piece.
     */
    private final StringBuilder partial = new StringBuilder();
    private final WebSocket socket;

    public OtherUser(AppTestSupport app, String login, String password) throws Exception {
        url = "http://127.0.0.1:" + app.server.port();
        String reply = post("/XmlRequests.ashx", "{\"alias\":\"LOGINMOBILEAPPS\",\"parameters\":{\"txtUsername\":\""
                + login + "\",\"txtPassword\":\"" + password + "\"}}", null);
        // The login reply must hold data.item.authToken; any other shape makes this chain throw
        // and the constructor fail.
        token = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("item").get("authToken").getAsString();
        // Waits at most 10 seconds for the socket handshake; get throws a TimeoutException after
        // that.
        socket = http.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + app.server.port() + "/WebSocketServer.ashx"), this)
                .get(10, TimeUnit.SECONDS);
        // The raw token frame goes first; next then blocks until a frame starting with
        // TOKEN_ACCEPTED arrives and drops any frames before it.
        socket.sendText("AUTH_TOKEN=" + token, true).join();
        next("TOKEN_ACCEPTED");
        // Each request waits for its reply before the next is sent, so when the constructor
        // returns the channel is subscribed and all handshake replies are consumed.
        send(new MobileAppValidateTokenRequest(token));
        next("77;");
        send(new AddChannelRequest(token, new AddChannelRequest.Params("MSG")));
        next("7;");
    }

    private String post(String path, String body, String uploadData) throws Exception {
        return post(path, body.getBytes(StandardCharsets.UTF_8), uploadData);
    }

    private String post(String path, byte[] body, String uploadData) throws Exception {
        // With uploadData the call is an upload: the JSON goes in the fw3_UploadData header, the
        // bytes are the body, and the result is the fID response header, not the body.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + path)).POST(HttpRequest.BodyPublishers.ofByteArray(body));
        if (uploadData != null) request.header("fw3_UploadData", uploadData);
        HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // orElseThrow makes an upload fail when the server sends back no fID header.
        return uploadData == null ? response.body() : response.headers().firstValue("fID").orElseThrow();
    }

    /**
     * Synchronized so that calls from different threads send one frame after another; join waits
     * until the JDK has sent the frame.
     */
    private synchronized void send(CvsSocketRequest request) {
        socket.sendText(GsonUtils.toJson(request), true).join();
    }

    /** Sends a chat message; returns its id from the server's reply. */
    public String say(String recipients, String text) throws InterruptedException {
        ChatSendMessageRequest request = new ChatSendMessageRequest(token, new ChatSendMessageRequest.Params(recipients, text, text));
        // The reply awaited below is the frame starting with "5;", matching this method id.
        request.setMethodId(5);
        send(request);
        // id extracts the new message's MessageID from that reply.
        return id(next("5;"));
    }

    /** Uploads a file the way the app does; returns its file id. */
    public String upload(String name, byte[] content) throws Exception {
        return post("/UploadHandler.ashx", content, "{\"filename\":\"" + name + "\",\"authToken\":\"" + token + "\"}");
    }

    /**
     * Sends a read mark for one message and waits for no reply; messageId must be decimal or
     * Long.valueOf throws NumberFormatException.
     */
    void read(String messageId) {
        send(new ChatSendMessageReadRequest(301, token, new ChatSendMessageReadRequest.Params(
                Collections.singletonList(Long.valueOf(messageId)))));
    }

    /** The next frame starting with the prefix and holding every part; other frames are skipped. */
    String next(String prefix, String... parts) throws InterruptedException {
        // One 20-second deadline covers every skipped frame. Each poll waits only for the time
        // left, and once that is zero or less, poll returns null at once on an empty queue and the
        // loop ends.
        long end = System.currentTimeMillis() + 20_000;
        for (String f; (f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            // With no parts, allMatch over an empty stream is true, so only the prefix counts.
            // Frames that don't match are removed from the queue for good.
            if (f.startsWith(prefix) && Arrays.stream(parts).allMatch(f::contains)) return f;
        }
        throw new AssertionError("no frame " + prefix + " " + Arrays.toString(parts));
    }

    static String id(String push) {
        // Keeps the digits of the first "MessageID":"..." pair; (?s) lets the match span line
        // breaks. For {"MessageID":"1003","a":1} it returns 1003, and a push without a MessageID
        // comes back unchanged because nothing matches.
        return push.replaceAll("(?s).*?\"MessageID\":\"(\\d+)\".*", "$1");
    }

    public void close() {
        // abort drops the connection at once, without a close handshake; frames still queued are
        // never read.
        socket.abort();
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        // Pieces are appended until last is true; only then is the whole frame queued and the
        // builder cleared for the next one.
        partial.append(data);
        if (last) {
            frames.add(partial.toString());
            partial.setLength(0);
        }
        // request(1) asks the JDK for the next message; without it delivery stops after this one.
        // Returning null lets the JDK reuse data at once, which works because it has already been
        // copied into the builder.
        webSocket.request(1);
        return null;
    }
}
