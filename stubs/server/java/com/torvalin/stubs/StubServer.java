package com.torvalin.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the chat back end: the one host that serves the app's HTTPS requests and its web socket.
 * It keeps the seed data of stubs/seed.json in memory (ChatBackend) and computes every answer from it.
 *
 * <p>One port, loopback only, serves both:
 * <ul>
 * <li>HTTP: POST /XmlRequests.ashx (LOGINMOBILEAPPS, LOGINMOBILEAPPSCOOKIE, TMSFILEDOWNLOAD), POST /UploadHandler.ashx
 * (raw file body, reply headers fID and FileName), GET or POST of the file URL it hands out (UploadHandler.ashx?fid=N,
 * with or without &amp;thumbnail=true).</li>
 * <li>WebSocket (RFC 6455) at /WebSocketServer.ashx: AUTH_TOKEN=, PING, and request JSON answered as
 * {@code <methodId>;<payload>} on one line; pushes {@code 0;MSG¹N¹...} and {@code 0;MSG¹U¹...}.</li>
 * </ul>
 *
 * <p>Java API for tests:
 * <pre>
 *   StubServer server = StubServer.start(Paths.get("stubs/seed.json"), 0, false); // plain http/ws, free loopback port
 *   CvsWebEnvironment env = CvsWebEnvironment.create("http", "ws", null, "127.0.0.1:" + server.port(), "local");
 *   ... NetSingleton / SocketSingleton .setCustomEnvironment(env) ...
 *   server.chat();   // the in-memory state: users, sessions, messages, files, push tokens
 *   server.stop();
 * </pre>
 * {@code start(seed, port, true)} serves TLS with the key made by keytool in {@link #TLS_DIR}.
 *
 * <p>Command line (stubs/run-server.sh): {@code StubServer <seed.json> [port, default 443] [plain]}. It keeps the
 * remember-me cookies (not the sessions) in target-stubserver/cookies.json across restarts.
 *
 * <p>Socket aliases are dispatched through a table. Other alias sets live in their own files of this package:
 * a class named in {@link #ALIAS_SETS} that implements {@link AliasSet} is created once per server start and
 * puts its handlers into the table.
 */
public final class StubServer {

    /** Host names the app's environments use; all resolve to 127.0.0.1 through stubs/hosts. */
    public static final String[] HOSTS = {"mobileweb.chatservice.example", "mobilealpha.appservice.example",
            "mobilebeta.appservice.example", "mobiletest.appservice.example", "mobileweb.appservice.example", "localhost"};
    /** Where the key store and the trust store are written (relative to the working directory). */
    public static final Path TLS_DIR = Paths.get(System.getProperty("stubs.tls.dir", "target-stubserver/tls"));
    public static final String STORE_PASSWORD = "changeit";
    /** Alias sets beside the chat one; a class that is not on the class path is skipped. */
    static final String[] ALIAS_SETS = {"com.torvalin.stubs.JobMapAliases"};

    /** Answers one socket request: the returned text is sent back as {@code <methodId>;<text>}. */
    public interface Handler {
        String handle(Call call) throws Exception;
    }

    /** A group of socket aliases kept in its own file; it may load its own data from {@link #seedDir()}. */
    public interface AliasSet {
        void register(StubServer server, Map<String, Handler> table) throws Exception;
    }

    /** One socket request as the handler sees it. */
    public static final class Call {
        public final StubServer server;
        public final ChatBackend.User user;
        public final JsonObject request;

        Call(StubServer server, ChatBackend.User user, JsonObject request) {
            this.server = server;
            this.user = user;
            this.request = request;
        }

        /** The request's "parameters" object (empty when absent). */
        public JsonObject params() {
            JsonElement p = request.get("parameters");
            return p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
        }

        /** A parameter as text: "" when absent, the JSON text when not a primitive. */
        public String param(String key) {
            JsonElement e = params().get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A parameter holding a list: a JSON array, or one text separated by ',' or ';'. */
        public List<String> list(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = params().get(key);
            if (e != null && e.isJsonArray()) {
                e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
            } else {
                for (String s : param(key).split("[,;]")) if (!s.trim().isEmpty()) out.add(s.trim());
            }
            return out;
        }
    }

    /** An HTTP answer; headers are extra response headers. */
    record Reply(int status, String type, byte[] body, Map<String, String> headers) {
        Reply(int status, String type, byte[] body) {
            this(status, type, body, new LinkedHashMap<>());
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json; charset=utf-8", ChatBackend.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One open web socket. */
    final class Conn {
        final Socket socket;
        final OutputStream out;
        /** The session of the last accepted AUTH_TOKEN or channel subscription. */
        volatile String token;
        final Set<String> channels = ConcurrentHashMap.newKeySet();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /** One unmasked text frame. */
        synchronized void send(String text) {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream frame = new DataOutputStream(bytes);
                frame.write(0x81);
                if (data.length < 126) {
                    frame.write(data.length);
                } else if (data.length < 65536) {
                    frame.write(126);
                    frame.writeShort(data.length);
                } else {
                    frame.write(127);
                    frame.writeLong(data.length);
                }
                frame.write(data);
                out.write(bytes.toByteArray());
                out.flush();
                log("ws > " + text);
            } catch (IOException e) {
                close(socket);
            }
        }
    }

    private final ServerSocket serverSocket;
    private final Path seedDir;
    private final ChatBackend chat;
    private final Map<String, Handler> aliases = new HashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;
    /** Logs every request and frame to stdout: on from the command line, off in tests unless -Dstubs.verbose=true. */
    static volatile boolean verbose = Boolean.getBoolean("stubs.verbose");

    public static StubServer start(Path seed, int port, boolean tls) throws Exception {
        return new StubServer(seed, port, tls);
    }

    private StubServer(Path seed, int port, boolean tls) throws Exception {
        this.seedDir = seed.toAbsolutePath().getParent();
        this.chat = new ChatBackend(seed);
        chat.register(this, aliases);
        for (String name : ALIAS_SETS) {
            Class<?> cls;
            try {
                cls = Class.forName(name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            ((AliasSet) cls.getDeclaredConstructor().newInstance()).register(this, aliases);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = tls ? tlsContext().getServerSocketFactory().createServerSocket(port, 50, loopback)
                : new ServerSocket(port, 50, loopback);
        Thread acceptor = new Thread(this::acceptLoop, "stub-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public ChatBackend chat() {
        return chat;
    }

    /** Folder of the seed file, for alias sets that keep their own data beside it. */
    public Path seedDir() {
        return seedDir;
    }

    public void stop() {
        running = false;
        close(serverSocket);
        for (Socket s : sockets) close(s);
    }

    /** Sends {@code line} to every open socket whose user matches and which subscribed to {@code channel}. */
    public void push(Predicate<ChatBackend.User> to, String channel, String line) {
        for (Conn c : conns) {
            ChatBackend.User u = chat.userForToken(c.token);
            if (u != null && c.channels.contains(channel) && to.test(u)) c.send(line);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                sockets.add(s);
                Thread t = new Thread(() -> serve(s), "stub-server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) log("accept failed: " + e);
            }
        }
    }

    // region HTTP

    private void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            while (running) {
                String head = readHead(in);
                if (head == null) return;
                String[] lines = head.split("\r\n");
                String[] requestLine = lines[0].split(" ");
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    if (colon > 0) headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                }
                String target = requestLine.length > 1 ? requestLine[1] : "/";
                if ("websocket".equalsIgnoreCase(headers.get("Upgrade"))) {
                    webSocket(s, in, target, headers);
                    return;
                }
                byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
                String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
                Map<String, String> query = new HashMap<>();
                if (target.contains("?")) {
                    for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                        String[] kv = pair.split("=", 2);
                        query.put(kv[0].toLowerCase(), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                    }
                }
                log("http " + requestLine[0] + " " + target);
                Reply reply;
                try {
                    reply = chat.http(requestLine[0], path, query, headers, body);
                } catch (Exception e) {
                    log("http failed: " + e);
                    reply = new Reply(500, "text/plain", ("EXCEPTION_SERVERSIDE " + e).getBytes(StandardCharsets.UTF_8));
                }
                StringBuilder h = new StringBuilder("HTTP/1.1 " + reply.status() + (reply.status() < 300 ? " OK" : " Error") + "\r\n");
                h.append("Content-Type: ").append(reply.type()).append("\r\n");
                h.append("Content-Length: ").append(reply.body().length).append("\r\n");
                reply.headers().forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
                boolean close = "close".equalsIgnoreCase(headers.get("Connection"));
                h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                OutputStream out = s.getOutputStream();
                out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
                out.write(reply.body());
                out.flush();
                if (close) return;
            }
        } catch (IOException e) {
            // the peer went away
        } finally {
            sockets.remove(s);
            close(s);
        }
    }

    /** Reads up to the blank line; null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, last4 = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            last4 = (last4 << 8) | b;
            if (last4 == 0x0D0A0D0A) return head.toString(StandardCharsets.ISO_8859_1).trim();
        }
        return null;
    }

    // endregion

    // region WebSocket

    private void webSocket(Socket s, InputStream in, String target, Map<String, String> headers) throws IOException {
        OutputStream out = s.getOutputStream();
        if (!target.startsWith("/WebSocketServer.ashx") || !headers.containsKey("Sec-WebSocket-Key")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                    (headers.get("Sec-WebSocket-Key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        // No protocol and no extension is negotiated, whatever the client offers.
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Conn conn = new Conn(s);
        conns.add(conn);
        log("ws open");
        try {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (running) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return;
                int opcode = b0 & 0x0F;
                long len = b1 & 0x7F;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] payload = in.readNBytes((int) len);
                if (payload.length < len) return;
                if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                if (opcode == 0x8) {
                    synchronized (conn) {
                        out.write(new byte[]{(byte) 0x88, 0});
                    }
                    return;
                } else if (opcode == 0x9) {
                    synchronized (conn) {
                        out.write(0x8A);
                        out.write(payload.length);
                        out.write(payload);
                    }
                } else if (opcode == 0x1 || opcode == 0x0) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        String text = message.toString(StandardCharsets.UTF_8);
                        message.reset();
                        log("ws < " + text);
                        onText(conn, text);
                    }
                }
            }
        } finally {
            conns.remove(conn);
            log("ws closed");
        }
    }

    private void onText(Conn conn, String text) {
        if (text.startsWith("AUTH_TOKEN=")) {
            String token = text.substring("AUTH_TOKEN=".length());
            boolean live = chat.userForToken(token) != null;
            if (live) conn.token = token;
            conn.send(live ? "TOKEN_ACCEPTED" : "EXCEPTION_AUTHENTICATION");
            return;
        }
        if (text.equalsIgnoreCase("PING")) {
            conn.send("PONG");
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            log("unhandled text: " + text);
            return;
        }
        JsonElement id = request.get("methodId");
        if (id == null || id.isJsonNull()) {
            log("request without methodId: " + text);
            return;
        }
        String alias = request.has("alias") && !request.get("alias").isJsonNull() ? request.get("alias").getAsString() : "";
        String token = request.has("authToken") && !request.get("authToken").isJsonNull() ? request.get("authToken").getAsString() : null;
        ChatBackend.User user = chat.userForToken(token);
        String payload;
        if (user == null) {
            payload = "EXCEPTION_AUTHENTICATION";
        } else if (alias.equals("MOBILEAPPVALIDATETOKEN")) {
            payload = "OK";
        } else if (alias.equals("ADDCHANNELCOMM")) {
            Call call = new Call(this, user, request);
            conn.token = token;
            for (String channel : call.param("channelList").split("\u00B9")) if (!channel.isEmpty()) conn.channels.add(channel);
            payload = "OK";
        } else if (aliases.containsKey(alias)) {
            try {
                payload = aliases.get(alias).handle(new Call(this, user, request));
            } catch (Exception e) {
                log(alias + " failed: " + e);
                payload = "EXCEPTION_SERVERSIDE " + e.getMessage();
            }
        } else {
            payload = "EXCEPTION_UNKNOWN_ALIAS " + alias;
        }
        if (payload != null) conn.send(id.getAsString() + ";" + payload.replace('\n', ' ').replace('\r', ' '));
    }

    // endregion

    // region TLS and start

    /** The server key made by keytool on first start, and a trust store holding its certificate. */
    private static SSLContext tlsContext() throws Exception {
        Path keys = TLS_DIR.resolve("server.p12"), trust = TLS_DIR.resolve("truststore.jks"), cert = TLS_DIR.resolve("server.crt");
        if (!Files.exists(keys) || !Files.exists(trust)) {
            Files.createDirectories(TLS_DIR);
            Files.deleteIfExists(keys);
            Files.deleteIfExists(trust);
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
            for (String host : HOSTS) san.append(",dns:").append(host);
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            keytool(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keys.toString(),
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool(keytool, "-exportcert", "-rfc", "-alias", "stub", "-keystore", keys.toString(), "-storepass", STORE_PASSWORD,
                    "-file", cert.toString());
            keytool(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", cert.toString(), "-storetype", "JKS",
                    "-keystore", trust.toString(), "-storepass", STORE_PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys.toFile())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + output);
    }

    static void log(String line) {
        if (verbose) System.out.println("[stub] " + line);
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/seed.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        boolean tls = !(args.length > 2 && args[2].equals("plain"));
        verbose = true;
        StubServer server = start(seed, port, tls);
        server.chat().keepCookiesIn(TLS_DIR.resolveSibling("cookies.json"));
        Path hosts = seed.toAbsolutePath().getParent().resolve("hosts");
        Path trust = TLS_DIR.resolve("truststore.jks").toAbsolutePath();
        String options = "-Djdk.net.hosts.file=" + hosts + (tls ? " -Djavax.net.ssl.trustStore=" + trust
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD : "");
        Files.createDirectories(TLS_DIR);
        Files.writeString(TLS_DIR.resolveSibling("jvm-options.txt"), options + "\n");
        System.out.println("Stand-in chat back end on " + (tls ? "https/wss" : "http/ws") + "://127.0.0.1:" + server.port()
                + " (seed " + seed.toAbsolutePath() + ")");
        System.out.println("hosts file:  " + hosts);
        if (tls) System.out.println("trust store: " + trust + " (password " + STORE_PASSWORD + ")");
        System.out.println("JVM options for a client (also in " + TLS_DIR.resolveSibling("jvm-options.txt").toAbsolutePath() + "):");
        System.out.println("  " + options);
        Thread.currentThread().join();
    }

    // endregion
}
