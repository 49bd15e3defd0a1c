/*
 * Starts the stub server from stubs/seed.json and logs in over HTTP. It then stores the session in
 * PrefUtils, builds and connects SocketSingleton, and registers the Job and Map socket listeners.
 * Tests pass proxies from listener to the singletons. Each callback becomes an array of method
 * name and arguments on one queue, and awaitCall takes them in order with a 10-second limit. stop
 * must run after each test.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvalin.cvs_communication.CvsWebEnvironment;
import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.socket.models.common.PostResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketListenerMap;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.stubs.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test harness of the Job, FCC and Map APIs: the in-process stub server, user anna logged in over HTTP, the socket
 * connected, and SocketListenerJob and SocketListenerMap registered the way the library's caller registers them.
 * Listeners made by {@link #listener} record each call; {@link #await} takes them in order.
 */
public final class JobMapStub {
    public final StubServer server;
    public final String token;
    /**
     * One queue shared by all recording listeners; element 0 of each array is the method name and
     * the rest are the call's arguments.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();

    public JobMapStub() throws Exception {
        server = StubServer.start(Paths.get("stubs/seed.json"), 0, false);
        // The port actually in use is read back from server.port() and used for both the login URL
        // and the socket environment.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/XmlRequests.ashx").openConnection();
        // Setting doOutput turns the HttpURLConnection request into a POST carrying the body
        // below.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"alias\":\"LOGINMOBILEAPPS\",\"parameters\":{\"txtUsername\":\"anna\",\"txtPassword\":\"anna123\"}}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request; an HTTP error status makes getInputStream
        // throw, which fails setup.
        JsonObject item = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("item");
        token = item.get("authToken").getAsString();
        Context context = RuntimeEnvironment.getApplication();
        // Each field read with get(...).getAsString() must be in the login reply, or the
        // constructor throws.
        PrefUtils.setTokenAuthData(context, token, "", item.get("userid").getAsString(), item.get("chatid").getAsString(), false,
                item.get("ChatName").getAsString(), item.get("UserFirstLastName").getAsString(), item.get("GPSDriverID").getAsString());
        // The environment points both http and ws at the same local host and port.
        new SocketSingleton.Builder().setContext(context).setChannelList("MSG")
                .setEnvironment(CvsWebEnvironment.create("http", "ws", null, "127.0.0.1:" + server.port(), "local")).buildSingleton();
        CountDownLatch connected = new CountDownLatch(1);
        // With a latch, the proxy only counts down on onConnectionSuccess and records nothing, so
        // connection callbacks never reach the calls queue.
        SocketSingleton.getInstance().startWebSocket(listener(SocketSingleton.SocketListener.class, connected), null);
        assertTrue("socket connected", connected.await(10, TimeUnit.SECONDS));
        // Emptying the queue here means a test's first await sees only calls made after setup.
        calls.clear();
        // lastMessage is static, so it is reset here to keep one test's value out of the next.
        SocketListenerMap.lastMessage = "";
        SocketSingleton.getInstance().addSocketListener(new SocketListenerJob(), null);
        SocketSingleton.getInstance().addSocketListener(new SocketListenerMap(), null);
    }

    /** A listener of the given interface whose every call is recorded for {@link #await}. */
    public <T> T listener(Class<T> type) {
        return listener(type, null);
    }

    private <T> T listener(Class<T> type, CountDownLatch connected) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods go elsewhere: equals compares identity, and the rest, such as
            // hashCode and toString, run on the stub itself, so the proxy still works in maps and
            // messages.
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
            if (connected != null) {
                if (method.getName().equals("onConnectionSuccess")) connected.countDown();
                return null;
            }
            // args is null for methods with no arguments, which gives a one-element array holding
            // just the name.
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = method.getName();
            if (args != null) System.arraycopy(args, 0, call, 1, args.length);
            calls.add(call);
            // Returning null suits void callbacks; a listener method returning a primitive would
            // throw NullPointerException through the proxy.
            return null;
        }));
    }

    /** The next recorded call, which must be {@code method}; returns its first argument. */
    public Object await(String method) throws InterruptedException {
        // If the recorded call had no arguments, index 1 is out of bounds and this throws.
        return awaitCall(method)[1];
    }

    /** The next recorded call must be {@code method} with a PostResponse; returns the "ID" of its data.item. */
    public String awaitPosted(String method) throws InterruptedException {
        // Reads data as a map of maps, as the casts require; a reply without item gives a
        // NullPointerException, and one without ID returns null.
        return (String) ((Map<?, ?>) ((Map<?, ?>) ((PostResponse) await(method)).data).get("item")).get("ID");
    }

    public Object[] awaitCall(String method) throws InterruptedException {
        // A null after 10 seconds means no callback came, and the assertion names the method that
        // was awaited.
        Object[] call = calls.poll(10, TimeUnit.SECONDS);
        assertNotNull("no call of " + method, call);
        // The whole recorded call is the failure message, so a mismatch shows which callback
        // arrived instead and with what arguments.
        assertEquals(Arrays.toString(call), method, call[0]);
        return call;
    }

    public void stop() {
        SocketSingleton.getInstance().stopWebSocket(true);
        server.stop();
    }
}
