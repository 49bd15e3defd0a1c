package com.torvalin.mobilechat.pages;

import com.google.gson.JsonParser;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageRequest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The second user of a two-user test, logged in to the stub server from another run: the same log-in
 * request and socket requests the app sends, on the JDK's HTTP client and web socket.
 */
final class OtherUser implements WebSocket.Listener {
    private final HttpClient http = HttpClient.newHttpClient();
    private final String base;
    private final String token;
    private final WebSocket socket;
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private final StringBuilder partial = new StringBuilder();

    OtherUser(int port, String login, String password) throws Exception {
        base = "http://127.0.0.1:" + port;
        String body = "{\"alias\":\"LOGINMOBILEAPPS\",\"authToken\":\"other\",\"parameters\":{\"txtUsername\":\"" + login
                + "\",\"txtPassword\":\"" + password + "\"}}";
        String reply = http.send(HttpRequest.newBuilder(URI.create(base + "/XmlRequests.ashx"))
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
        token = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("item")
                .get("authToken").getAsString();
        socket = http.newWebSocketBuilder().buildAsync(URI.create("ws://127.0.0.1:" + port + "/WebSocketServer.ashx"), this)
                .get(10, TimeUnit.SECONDS);
    }

    /** Sends a chat message to the chat clients (ids joined by ';') and waits for the server's answer. */
    void send(String recipientIds, String text) throws Exception {
        ChatSendMessageRequest request = new ChatSendMessageRequest(token, new ChatSendMessageRequest.Params(recipientIds, text, text));
        request.setMethodId(5);
        socket.sendText(GsonUtils.toJson(request), true).join();
        long end = System.currentTimeMillis() + 10_000;
        for (String frame; (frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (frame.startsWith("5;{")) return;
        }
        throw new AssertionError("message not sent: " + text);
    }

    /** Uploads a file as the app's upload does; returns the server's file id. */
    String upload(String fileName, byte[] bytes) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + "/UploadHandler.ashx"))
                        .header("fw3_UploadData", "{\"filename\":\"" + fileName + "\",\"authToken\":\"" + token + "\"}")
                        .POST(HttpRequest.BodyPublishers.ofByteArray(bytes)).build(), HttpResponse.BodyHandlers.ofString())
                .headers().firstValue("fID").orElseThrow();
    }

    void close() {
        socket.abort();
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        partial.append(data);
        if (last) {
            frames.add(partial.toString());
            partial.setLength(0);
        }
        webSocket.request(1);
        return null;
    }
}
