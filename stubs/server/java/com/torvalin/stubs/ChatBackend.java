package com.torvalin.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the chat back end: its data and its rules. Loads the seed file (users with passwords, drivers,
 * vehicles with their drivers, chat groups) into memory and keeps sessions, messages with their recipients and
 * delivery/read dates, uploaded files and push tokens there. Every answer is computed from this state.
 * The HTTP aliases are answered by {@link #http}; the chat socket aliases are put into the server's table by
 * {@link #register}.
 */
public final class ChatBackend implements StubServer.AliasSet {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String UPLOAD_PATH = "UploadHandler.ashx";

    // The seed file's records; field names are its keys.
    public static final class User {
        public String login, password, userid, chatid, name, chatName, driverId;
        Map<String, Boolean> permissions = new LinkedHashMap<>();
        /** Push tokens registered by this user's devices. */
        public final Set<String> pushTokens = new LinkedHashSet<>();
    }

    record Driver(String id, String name, String phone) {
    }

    record Vehicle(String chatid, String name, String driverId) {
    }

    record Group(String chatid, String name, String type, List<String> members) {
    }

    record SeedMessage(String from, String to, String text) {
    }

    static final class Seed {
        List<User> users = new ArrayList<>();
        List<Driver> drivers = new ArrayList<>();
        List<Vehicle> vehicles = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<SeedMessage> messages = new ArrayList<>();
    }

    static final class Recipient {
        final String chatid, groupId;
        String dtAck = "", dtRead = "";

        Recipient(String chatid, String groupId) {
            this.chatid = chatid;
            this.groupId = groupId;
        }
    }

    record Message(long id, String from, String text, String dtSend, List<Recipient> to) {
    }

    record StoredFile(String name, byte[] bytes) {
    }

    private final Seed seed;
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> cookies = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** Where the remember-me cookies are kept across restarts (cookie to user's chat id); null: in memory only. */
    private Path cookieFile;
    private long nextMessageId = 1001;
    private int nextFileId = 1;
    private StubServer server;

    ChatBackend(Path seedFile) throws IOException {
        seed = GSON.fromJson(Files.readString(seedFile), Seed.class);
        for (SeedMessage m : seed.messages) store(user(m.from()), m.to(), m.text());
    }

    @Override
    public void register(StubServer server, Map<String, StubServer.Handler> table) {
        this.server = server;
        table.put("COMMRCPT", c -> contacts(c.user));
        table.put("DRIVERS_REFRESH", c -> drivers());
        table.put("SENDMESSAGE", c -> sendMessage(c.user, c.param("recipientIds"), c.param("chatMessage")));
        table.put("SENDMSGACK", c -> markMessages(c.user, c.list("msgids"), false));
        table.put("SENDMSGREAD", c -> markMessages(c.user, c.list("msgids"), true));
        table.put("GETAPPMESSAGES", c -> messagesSince(c.user, c.param("lastMessageDate")));
        table.put("GetMobileAppMessagesHistory", c -> history(c.user, c.param("dateFrom"), c.param("dateTo"),
                c.param("pageSize"), c.param("page")));
        table.put("CHATADDFBTOKEN", c -> addPushToken(c.user, c.param("firebaseToken")));
        table.put("CHATREMOVEFBTOKEN", c -> removePushToken(c.user, c.param("firebaseToken")));
        table.put("TMSGETFINFO", c -> fileInfo(c.param("fid")));
        table.put("MOBILEPERMISSIONS", c -> permissions(c.user));
    }

    // region sessions and HTTP

    /** Keeps the remember-me cookies in the file (read now, written on each new cookie), as a real back end keeps them. */
    public synchronized void keepCookiesIn(Path file) throws IOException {
        cookieFile = file;
        if (!Files.exists(file)) return;
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
            User user = user(e.getValue().getAsString());
            if (user != null) cookies.put(e.getKey(), user);
        }
    }

    /** The user of a live session, or null. */
    public synchronized User userForToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Ends every session of the user (as the server does when it logs a user out); the remember-me cookie stays. */
    public synchronized void endSessions(String login) {
        sessions.values().removeIf(u -> u.login.equalsIgnoreCase(login));
    }

    synchronized StubServer.Reply http(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
        if (query.containsKey("fid")) return download(query.get("fid"));
        if (path.equals("/" + UPLOAD_PATH) && method.equals("POST")) {
            JsonObject data = JsonParser.parseString(headers.getOrDefault("fw3_UploadData", "{}")).getAsJsonObject();
            if (userForToken(string(data, "authToken")) == null) return error(401, "EXCEPTION_AUTHENTICATION", "Not logged in.");
            String fid = String.valueOf(nextFileId++);
            files.put(fid, new StoredFile(string(data, "filename"), body));
            StubServer.Reply reply = new StubServer.Reply(200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            reply.headers().put("fID", fid);
            reply.headers().put("FileName", string(data, "filename"));
            return reply;
        }
        if (!path.equals("/XmlRequests.ashx") || !method.equals("POST")) return error(404, "NOT_FOUND", path);
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject params = request.has("parameters") ? request.getAsJsonObject("parameters") : new JsonObject();
        switch (string(request, "alias")) {
            case "LOGINMOBILEAPPS": {
                User user = seed.users.stream().filter(u -> u.login.equalsIgnoreCase(string(params, "txtUsername"))
                        && u.password.equals(string(params, "txtPassword"))).findFirst().orElse(null);
                if (user == null) return error(200, "INVALID_LOGIN_USERNAME_PASSWORD", "Wrong user name or password.");
                if (!string(params, "FireBaseToken").isEmpty()) user.pushTokens.add(string(params, "FireBaseToken"));
                return login(user, params.has("chkRemember") && params.get("chkRemember").getAsBoolean());
            }
            case "LOGINMOBILEAPPSCOOKIE": {
                User user = cookies.get(string(params, "loginCookie"));
                return user == null ? error(200, "INVALID_LOGIN_COOKIE", "Please log in again.") : login(user, true);
            }
            case "TMSFILEDOWNLOAD":
                if (userForToken(string(request, "authToken")) == null) return error(401, "EXCEPTION_AUTHENTICATION", "Not logged in.");
                return download(string(params, "fid"));
            default:
                return error(400, "UNKNOWN_ALIAS", string(request, "alias"));
        }
    }

    /** A new session (and, with remember, a remember-me cookie) for the user. */
    private StubServer.Reply login(User user, boolean remember) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        String cookie = "";
        if (remember) {
            cookie = cookies.entrySet().stream().filter(e -> e.getValue() == user).map(Map.Entry::getKey).findFirst()
                    .orElse(UUID.randomUUID().toString());
            if (cookies.put(cookie, user) == null && cookieFile != null) saveCookies();
        }
        JsonObject item = new JsonObject();
        item.addProperty("result", "1");
        item.addProperty("userid", user.userid);
        item.addProperty("chatid", user.chatid);
        item.addProperty("GPSDriverID", user.driverId);
        item.addProperty("ChatName", user.chatName);
        item.addProperty("UserFirstLastName", user.name);
        item.addProperty("authToken", token);
        item.addProperty("loginCookie", cookie);
        return StubServer.Reply.json(200, data(item));
    }

    private void saveCookies() {
        JsonObject kept = new JsonObject();
        cookies.forEach((cookie, user) -> kept.addProperty(cookie, user.chatid));
        try {
            Files.createDirectories(cookieFile.toAbsolutePath().getParent());
            Files.writeString(cookieFile, GSON.toJson(kept));
        } catch (IOException e) {
            System.err.println("stub server: cookies not kept in " + cookieFile + ": " + e);
        }
    }

    private static StubServer.Reply error(int status, String denyCode, String text) {
        JsonObject item = new JsonObject();
        item.addProperty("result", "0");
        item.addProperty("denydesc", denyCode);
        item.addProperty("displayText", text);
        item.addProperty("description", text);
        return StubServer.Reply.json(status, data(item));
    }

    private StubServer.Reply download(String fid) {
        StoredFile file = files.get(fid);
        if (file == null) return error(404, "FILE_NOT_FOUND", "No file " + fid);
        String type = URLConnection.guessContentTypeFromName(file.name());
        return new StubServer.Reply(200, type == null ? "application/octet-stream" : type, file.bytes());
    }

    // endregion

    // region socket aliases

    private synchronized String contacts(User self) {
        JsonArray items = new JsonArray();
        for (User u : seed.users) if (u != self) items.add(contact(u.chatid));
        for (Vehicle v : seed.vehicles) items.add(contact(v.chatid()));
        for (Group g : seed.groups) {
            if (!g.members().contains(self.chatid) && !"VEHICLEGROUP".equals(g.type())) continue;
            JsonObject item = contact(g.chatid());
            JsonArray members = new JsonArray();
            for (String m : g.members()) members.add(contact(m));
            JsonObject membersObject = new JsonObject();
            membersObject.add("member", members);
            item.add("members", membersObject);
            items.add(item);
        }
        return GSON.toJson(data(items));
    }

    private JsonObject contact(String chatid) {
        JsonObject item = new JsonObject();
        item.addProperty("ChatClientID", chatid);
        item.addProperty("ChatDesc", name(chatid));
        item.addProperty("ChatClientType", type(chatid));
        Driver d = driverOf(chatid);
        if (d != null) {
            item.addProperty("DriverID", d.id());
            item.addProperty("DriverName", d.name());
            item.addProperty("DriverPhone", d.phone());
        }
        return item;
    }

    private synchronized String drivers() {
        JsonArray items = new JsonArray();
        for (Vehicle v : seed.vehicles) {
            Driver d = driverOf(v.chatid());
            JsonObject item = new JsonObject();
            item.addProperty("ChatClientID", v.chatid());
            item.addProperty("DriverID", d == null ? "" : d.id());
            item.addProperty("DriverName", d == null ? "" : d.name());
            item.addProperty("DriverPhone", d == null ? "" : d.phone());
            items.add(item);
        }
        return GSON.toJson(data(items));
    }

    /** Stores the message, pushes it to every participant (the sender too) and answers with it. */
    private synchronized String sendMessage(User from, String recipientIds, String text) {
        Message m = store(from, recipientIds, text);
        String json = GSON.toJson(messageJson(m));
        Set<String> participants = m.to().stream().map(r -> r.chatid).collect(Collectors.toSet());
        participants.add(m.from());
        server.push(u -> participants.contains(u.chatid), "MSG", "0;MSG\u00B9N\u00B9" + json + "\u00B8");
        JsonObject msgsent = new JsonObject();
        msgsent.add("msgsent", data(messageJson(m)));
        JsonObject reply = new JsonObject();
        reply.add("data", msgsent);
        return GSON.toJson(reply);
    }

    private Message store(User from, String recipientIds, String text) {
        Message m = new Message(nextMessageId++, from.chatid, text, now(), new ArrayList<>());
        Set<String> seen = new LinkedHashSet<>();
        for (String id : recipientIds.split(";")) {
            id = id.trim();
            Group g = group(id);
            if (g != null) {
                for (String member : g.members()) if (!member.equals(from.chatid) && seen.add(member)) m.to().add(new Recipient(member, g.chatid()));
            } else if (name(id) != null && !id.equals(from.chatid) && seen.add(id)) {
                m.to().add(new Recipient(id, ""));
            }
        }
        if (m.to().isEmpty()) throw new IllegalArgumentException("no known recipient in '" + recipientIds + "'");
        messages.add(m);
        return m;
    }

    /** Sets the user's DtAck (and DtRead) on each message and pushes the new status to its sender. */
    private synchronized String markMessages(User user, List<String> ids, boolean read) {
        for (String id : ids) {
            Message m = messages.stream().filter(x -> String.valueOf(x.id()).equals(id)).findFirst().orElse(null);
            if (m == null) continue;
            boolean changed = false;
            for (Recipient r : m.to()) {
                if (!r.chatid.equals(user.chatid)) continue;
                if (r.dtAck.isEmpty()) {
                    r.dtAck = now();
                    changed = true;
                }
                if (read && r.dtRead.isEmpty()) {
                    r.dtRead = now();
                    changed = true;
                }
            }
            if (changed) {
                JsonObject update = new JsonObject();
                update.addProperty("MessageID", String.valueOf(m.id()));
                update.addProperty("Status", status(m));
                server.push(u -> u.chatid.equals(m.from()), "MSG", "0;MSG\u00B9U\u00B9" + GSON.toJson(update));
            }
        }
        return "OK";
    }

    private synchronized String messagesSince(User user, String date) {
        String from = date.length() >= 10 ? date.substring(0, 10) : "";
        JsonArray items = new JsonArray();
        for (Message m : messages) if (involves(m, user) && m.dtSend().compareTo(from) >= 0) items.add(messageJson(m));
        return GSON.toJson(data(items));
    }

    /** The user's messages from the start date to the end date (whole days), newest first, one page. */
    private synchronized String history(User user, String start, String end, String pageSize, String page) {
        int size = pageSize.isEmpty() ? 200 : Integer.parseInt(pageSize);
        int skip = (page.isEmpty() ? 0 : Integer.parseInt(page) - 1) * size;
        JsonArray items = new JsonArray();
        messages.stream().filter(m -> involves(m, user) && m.dtSend().compareTo(start) >= 0
                        && (end.isEmpty() || m.dtSend().substring(0, 10).compareTo(end) <= 0))
                .sorted(Comparator.comparing((Message m) -> m.dtSend()).reversed())
                .skip(skip).limit(size).forEach(m -> {
                    JsonObject item = messageJson(m);
                    String[] parts = m.text().split(",");
                    boolean file = m.text().startsWith("(!PDV!)") || m.text().startsWith("(!PDU!)");
                    item.addProperty("ChatMessageFileID", file && parts.length > 1 ? parts[1].trim() : "");
                    items.add(item);
                });
        return GSON.toJson(data(items));
    }

    private synchronized String addPushToken(User user, String token) {
        user.pushTokens.add(token);
        return "OK";
    }

    private synchronized String removePushToken(User user, String token) {
        return user.pushTokens.remove(token) ? "OK" : "FIREBASETOKEN_MISSING";
    }

    private synchronized String fileInfo(String fid) {
        StoredFile file = files.get(fid);
        if (file == null) return "FILE_NOT_FOUND " + fid;
        int dot = file.name().lastIndexOf('.');
        JsonObject item = new JsonObject();
        item.addProperty("FileName", dot > 0 ? file.name().substring(0, dot) : file.name());
        item.addProperty("FileExt", dot > 0 ? file.name().substring(dot + 1) : "");
        item.addProperty("ImgUrl", UPLOAD_PATH + "?fid=" + fid);
        return GSON.toJson(data(item));
    }

    private synchronized String permissions(User user) {
        JsonArray items = new JsonArray();
        user.permissions.forEach((name, allowed) -> {
            JsonObject item = new JsonObject();
            item.addProperty("Permission", name);
            item.addProperty("Allowed", allowed);
            items.add(item);
        });
        return GSON.toJson(data(items));
    }

    // endregion

    // region wire shapes

    /** A message as the app reads it (mobilechat MessagesStatic). */
    private JsonObject messageJson(Message m) {
        JsonObject item = new JsonObject();
        item.addProperty("MessageID", String.valueOf(m.id()));
        item.addProperty("ChatClientID", m.from());
        item.addProperty("ChatClientType", type(m.from()));
        Driver d = driverOf(m.from());
        item.addProperty("DriverID", d == null ? "" : d.id());
        item.addProperty("DriverName", d == null ? "" : d.name());
        item.addProperty("ChatDesc", name(m.from()));
        item.addProperty("ChatMessage", m.text());
        item.addProperty("DtSend", m.dtSend());
        item.addProperty("Status", status(m));
        JsonArray recipients = new JsonArray();
        for (Recipient r : m.to()) {
            JsonObject o = new JsonObject();
            o.addProperty("ChatClientID", r.chatid);
            o.addProperty("ChatClientType", type(r.chatid));
            o.addProperty("ChatClientID_Group", r.groupId);
            o.addProperty("ChatgroupDesc", r.groupId.isEmpty() ? "" : name(r.groupId));
            o.addProperty("ChatDesc", name(r.chatid));
            Driver rd = driverOf(r.chatid);
            o.addProperty("DriverName", rd == null ? "" : rd.name());
            o.addProperty("DtAck", r.dtAck);
            o.addProperty("DtRead", r.dtRead);
            recipients.add(o);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("recipient", recipients);
        item.add("recipients", wrapper);
        return item;
    }

    /** "1" sent, "2" delivered to some, "3" delivered to all, "4" read by all recipients. */
    private static String status(Message m) {
        if (m.to().stream().allMatch(r -> !r.dtRead.isEmpty())) return "4";
        if (m.to().stream().allMatch(r -> !r.dtAck.isEmpty())) return "3";
        return m.to().stream().anyMatch(r -> !r.dtAck.isEmpty()) ? "2" : "1";
    }

    private static JsonObject data(JsonElement item) {
        JsonObject inner = new JsonObject();
        inner.add("item", item);
        JsonObject outer = new JsonObject();
        outer.add("data", inner);
        return outer;
    }

    // endregion

    // region seed look-ups

    private boolean involves(Message m, User user) {
        return m.from().equals(user.chatid) || m.to().stream().anyMatch(r -> r.chatid.equals(user.chatid));
    }

    private User user(String chatid) {
        return seed.users.stream().filter(u -> u.chatid.equals(chatid)).findFirst().orElse(null);
    }

    private Vehicle vehicle(String chatid) {
        return seed.vehicles.stream().filter(v -> v.chatid().equals(chatid)).findFirst().orElse(null);
    }

    private Group group(String chatid) {
        return seed.groups.stream().filter(g -> g.chatid().equals(chatid)).findFirst().orElse(null);
    }

    private Driver driverOf(String chatid) {
        Vehicle v = vehicle(chatid);
        return v == null ? null : seed.drivers.stream().filter(d -> d.id().equals(v.driverId())).findFirst().orElse(null);
    }

    /** Display name of a user, vehicle or group; null when the id is unknown. */
    private String name(String chatid) {
        User u = user(chatid);
        if (u != null) return u.name;
        Vehicle v = vehicle(chatid);
        if (v != null) return v.name();
        Group g = group(chatid);
        return g == null ? null : g.name();
    }

    private String type(String chatid) {
        if (user(chatid) != null) return "USER";
        if (vehicle(chatid) != null) return "VEHICLE";
        Group g = group(chatid);
        return g == null ? "" : g.type();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    }

    // endregion
}
