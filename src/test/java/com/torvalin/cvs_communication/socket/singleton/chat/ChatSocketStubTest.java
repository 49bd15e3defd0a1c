/*
 * Runs the chat, push-token, file and permission APIs end to end through the app's singletons
 * against the stub chat server. Before each test anna (chat id 101) is logged in and connected,
 * and after it the socket is stopped. Each call reports through a listener that fills an
 * AtomicReference, and the test waits with StubChat.await before asserting. The message test adds
 * a second client, Peer, logged in as bor, to see pushes from the other side. Where a reply alone
 * would not show a change, server-side state is read back through server.chat().
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonParser;
import com.android.volley.VolleyError;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.StubChat;
import com.torvalin.cvs_communication.net.ErrorResponse;
import com.torvalin.cvs_communication.net.NetSingleton;
import com.torvalin.cvs_communication.net.models.fileupload.FileUploadResponse;
import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatContactsListRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatDriversRefreshRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatMessageListRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageReadRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageRequest;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenRemoveRequest;
import com.torvalin.cvs_communication.socket.models.request.firebase.FirebaseTokenSetRequest;
import com.torvalin.cvs_communication.socket.models.request.tms.TmsGetFileInfoRequest;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatHistoryResponse;
import com.torvalin.cvs_communication.socket.models.response.tms.TmsGetFileInfoResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.cvs_communication.socket.singleton.firebase.AFirebaseRequestListener;
import com.torvalin.cvs_communication.socket.singleton.firebase.FirebaseTokenSingleton;
import com.torvalin.cvs_communication.socket.singleton.tms.ATmsRequestListener;
import com.torvalin.cvs_communication.socket.singleton.tms.TmsSingleton;
import com.torvalin.cvs_communication.socket.models.request.mobile_permissions.MobilePermissionsRequest;
import com.torvalin.cvs_communication.socket.models.response.mobile_permissions.MobilePermissionsResponse;
import com.torvalin.cvs_communication.socket.singleton.mobile_permissions.MobilePermissionsRequestListener;
import com.torvalin.cvs_communication.socket.singleton.mobile_permissions.MobilePermissionsSingleton;
import com.torvalin.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The chat socket APIs through the app's singletons against the stub server, logged in as anna (101). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSocketStubTest {

    /**
     * Anna's listener; nextPush reads its pushes queue.
     */
    private final StubChat.Listener listener = new StubChat.Listener();
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubChat.start();
        // Every test starts logged in as anna with the socket connected, so StaticObject.mGUID
        // holds her token for the requests below.
        StubChat.logInAndConnect("anna", "anna123", listener);
    }

    @After
    public void tearDown() {
        // Stopping the socket after each test keeps the singleton from carrying a connection into
        // the next one.
        SocketSingleton.getInstance().stopWebSocket(true);
    }

    @Test
    public void contactsAndDriversOfTheUser() {
        AtomicReference<ChatContactsResponse> contacts = new AtomicReference<>();
        AtomicReference<ChatDriversRefreshResponse> drivers = new AtomicReference<>();
        // Both fetches are sent before waiting, and the wait ends only when both replies are in.
        ChatContactsSingleton.getInstance().fetchContacts(new ChatContactsListRequest(StaticObject.mGUID), new AChatContactsRequestListener() {
            @Override
            public void onContactsFetched(ChatContactsResponse response) {
                contacts.set(response);
            }
        }, null);
        ChatContactsSingleton.getInstance().fetchDriversRefresh(new ChatDriversRefreshRequest(StaticObject.mGUID), new AChatContactsRequestListener() {
            @Override
            public void onDriversRefreshFetched(ChatDriversRefreshResponse response) {
                drivers.set(response);
            }
        }, null);
        StubChat.await(() -> contacts.get() != null && drivers.get() != null);

        Map<String, ChatContactsResponse.ItemContacts> byId = new HashMap<>();
        // Contacts are indexed by id because the checks below pick entries by id, not by position.
        for (ChatContactsResponse.ItemContacts c : contacts.get().getItemContacts()) byId.put(c.getId(), c);
        assertEquals(ChatClientType.USER, byId.get("102").getType());
        assertEquals("Bor Zupan", byId.get("102").getName(false));
        // getName(true) adds the driver to the vehicle name, here Anna Kovac on entry 201.
        assertEquals("Truck LJ 10-AB (Anna Kovac)", byId.get("201").getName(true));
        ChatContactsResponse.ItemContacts fleet = byId.get("302");
        assertEquals(ChatClientType.VEHICLE_GROUP, fleet.getType());
        // Group 302 must list three members, the first of them a vehicle.
        assertEquals(3, fleet.getMembers().getMemberArray().length);
        assertEquals(ChatClientType.VEHICLE, fleet.getMembers().getMemberArray()[0].getType());

        Map<String, ChatDriversRefreshResponse.ItemDriver> driverOf = new HashMap<>();
        // Driver entries are keyed by chat client id; entry 202 must carry driver Dino Lesar with
        // driver id 503.
        for (ChatDriversRefreshResponse.ItemDriver d : drivers.get().getData().getItems()) driverOf.put(d.getChatClientID(), d);
        assertEquals("Dino Lesar", driverOf.get("202").getDriverName());
        assertEquals("503", driverOf.get("202").getDriverID());
    }

    @Test
    public void messageReachesTheOtherUserAndItsReadStatusTheSender() throws Exception {
        // Second client logged in as bor; the finally block closes it so a failing assertion does
        // not leave it open.
        Peer bor = new Peer(StubChat.env().getUrl(), StubChat.env().getSocketUrl(), "bor", "bor123");
        try {
            // anna -> bor through the app's singleton; bor reads it; anna gets the status push
            AtomicReference<String> sent = new AtomicReference<>();
            ChatMessagesSingleton.getInstance().sendMessage(new ChatSendMessageRequest(StaticObject.mGUID,
                    new ChatSendMessageRequest.Params("102", "Hello Bor", "Hello Bor")), new AChatMessagesRequestListener() {
                @Override
                public void onMessageSend(String response) {
                    sent.set(response);
                }
            }, null);
            StubChat.await(() -> sent.get() != null);
            // The MessageID sits under data, msgsent, data and item of the send reply.
            String id = JsonParser.parseString(sent.get()).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("msgsent")
                    .getAsJsonObject("data").getAsJsonObject("item").get("MessageID").getAsString();
            // Peer frames still carry the id and semicolon, here 0;, while pushes from the app's
            // listener are matched without it in nextPush.
            String push = bor.next("0;MSG\u00B9N\u00B9");
            assertTrue(push, push.contains("\"MessageID\":\"" + id + "\"") && push.contains("Hello Bor"));

            // bor marks the message read with request id 301, and anna must then get a push with
            // the other prefix naming the same MessageID.
            bor.send(new ChatSendMessageReadRequest(301, bor.token, new ChatSendMessageReadRequest.Params(Collections.singletonList(Long.valueOf(id)))));
            assertTrue(nextPush("MSG\u00B9U\u00B9").contains("\"MessageID\":\"" + id + "\""));

            // bor -> anna; anna receives the push and marks it read through the app's singleton
            ChatSendMessageRequest toAnna = new ChatSendMessageRequest(bor.token, new ChatSendMessageRequest.Params("101", "Hi Anna", "Hi Anna"));
            toAnna.setMethodId(5);
            bor.send(toAnna);
            String received = nextPush("MSG\u00B9N\u00B9");
            assertTrue(received, received.contains("Hi Anna"));
            // The greedy pattern keeps the digits of the last MessageID in the push and replaces
            // the whole string with them; if no MessageID matches, the string comes back unchanged
            // and Long.valueOf below fails.
            String replyId = received.replaceAll(".*\"MessageID\":\"(\\d+)\".*", "$1");
            AtomicReference<String> read = new AtomicReference<>();
            // The read receipt takes its request id from nextRequestID(300), and its reply must be
            // plain OK; bor then gets the push naming the reply's MessageID.
            ChatMessagesSingleton.getInstance().sendMessageRead(new ChatSendMessageReadRequest(SocketSingleton.nextRequestID(300), StaticObject.mGUID,
                    new ChatSendMessageReadRequest.Params(Collections.singletonList(Long.valueOf(replyId)))), new AChatMessagesRequestListener() {
                @Override
                public void onMessageRead(String response) {
                    read.set(response);
                }
            }, null);
            StubChat.await(() -> read.get() != null);
            assertEquals("OK", read.get());
            assertTrue(bor.next("0;MSG\u00B9U\u00B9").contains("\"MessageID\":\"" + replyId + "\""));
        } finally {
            bor.close();
        }
    }

    @Test
    public void newMessagesAndHistoryOfTheLastMonth() {
        Calendar cal = Calendar.getInstance();
        // End is tomorrow and start is one month before that, both as yyyy-MM-dd, so the range
        // covers today and the month before it.
        cal.add(Calendar.DATE, 1);
        String end = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
        cal.add(Calendar.MONTH, -1);
        String start = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

        AtomicReference<String> fetched = new AtomicReference<>();
        AtomicReference<ChatHistoryResponse> history = new AtomicReference<>();
        // The message list comes back as a raw JSON string, while the history comes parsed as
        // ChatHistoryResponse.
        ChatMessagesSingleton.getInstance().fetchMessages(new ChatMessageListRequest(StaticObject.mGUID, new ChatMessageListRequest.Params(start)),
                new AChatMessagesRequestListener() {
                    @Override
                    public void onMessagesFetched(String response) {
                        fetched.set(response);
                    }
                }, null);
        ChatHistorySingleton.getInstance().getHistoryList(start, end, new AChatHistoryRequestListener() {
            @Override
            public void onHistoryFetched(ChatHistoryResponse response) {
                history.set(response);
            }
        }, null);
        StubChat.await(() -> fetched.get() != null && history.get() != null);

        assertTrue(fetched.get().startsWith("{\"data\":{\"item\":[") && fetched.get().contains("Good morning, Anna."));
        ChatHistoryResponse.ItemHistory seed = null;
        // Finds the seeded message by its text; if it is missing, seed stays null and the next
        // line fails with a NullPointerException.
        for (ChatHistoryResponse.ItemHistory h : history.get().getData().getItem()) {
            if ("Good morning, Anna. The truck is ready.".equals(h.getChatMessage())) seed = h;
        }
        assertEquals("Bor Zupan", seed.getChatDesc(false));
        // A message without a file has an empty file id, not null.
        assertEquals("", seed.getChatMessageFileID());
        assertEquals("Anna Kovac", seed.getSubItem().getItemArray()[0].getChatDesc(false));
    }

    @Test
    public void pushTokenIsSetAndRemovedAndAnUnknownOneReported() {
        AtomicReference<String> result = new AtomicReference<>();
        // One recorder serves all three calls: each callback writes a prefixed result, and
        // getAndSet(null) clears it so the next wait needs a new reply.
        AFirebaseRequestListener recorder = new AFirebaseRequestListener() {
            @Override
            public void onFirebaseTokenSet(String response) {
                result.set("set:" + response);
            }

            @Override
            public void onFirebaseTokenRemove(String response) {
                result.set("removed:" + response);
            }

            @Override
            public void onResponseError(int requestId, String error) {
                result.set("error:" + error);
            }
        };
        FirebaseTokenSingleton.getInstance().setFirebaseToken(new FirebaseTokenSetRequest(StaticObject.mGUID,
                new FirebaseTokenSetRequest.Params("push-1", "maker", "model")), recorder, null);
        StubChat.await(() -> result.get() != null);
        assertEquals("set:OK", result.getAndSet(null));
        // Besides the OK reply, the server's user record for this token must list push-1, and
        // after removal it must not.
        assertTrue(server.chat().userForToken(StaticObject.mGUID).pushTokens.contains("push-1"));

        FirebaseTokenSingleton.getInstance().removeFirebaseToken(new FirebaseTokenRemoveRequest(StaticObject.mGUID,
                new FirebaseTokenRemoveRequest.Params("push-1")), recorder, null);
        StubChat.await(() -> result.get() != null);
        assertEquals("removed:OK", result.getAndSet(null));
        assertFalse(server.chat().userForToken(StaticObject.mGUID).pushTokens.contains("push-1"));

        // Removing the same token a second time is an error, FIREBASETOKEN_MISSING, delivered
        // through onResponseError.
        FirebaseTokenSingleton.getInstance().removeFirebaseToken(new FirebaseTokenRemoveRequest(StaticObject.mGUID,
                new FirebaseTokenRemoveRequest.Params("push-1")), recorder, null);
        StubChat.await(() -> result.get() != null);
        assertEquals("error:FIREBASETOKEN_MISSING", result.get());
    }

    @Test
    public void uploadedPhotoHasFileInfoAndDownloadsBothWays() throws Exception {
        byte[] bytes = new byte[5000];
        // Random seeded with 3 fills the 5000 bytes, so the content is the same on every run and
        // both downloads can be compared byte for byte.
        new Random(3).nextBytes(bytes);
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), bytes);

        AtomicReference<FileUploadResponse> uploaded = new AtomicReference<>();
        NetSingleton.getInstance().uploadCvsFile(photo.getPath(), error -> {
            throw new AssertionError(error);
        }, uploaded::set);
        StubChat.await(() -> uploaded.get() != null);
        // The upload's fID value is the file id used for the info call and for both downloads.
        String fid = uploaded.get().getfID().getValue();

        AtomicReference<TmsGetFileInfoResponse> info = new AtomicReference<>();
        // The info request takes its id from nextRequestID(200), which lies between 201 and 299.
        TmsSingleton.getInstance().getFileInfo(new TmsGetFileInfoRequest(SocketSingleton.nextRequestID(200), StaticObject.mGUID,
                new TmsGetFileInfoRequest.Params(fid)), new ATmsRequestListener() {
            @Override
            public void onFileInfoFetched(TmsGetFileInfoResponse response) {
                info.set(response);
            }
        }, null);
        StubChat.await(() -> info.get() != null);
        TmsGetFileInfoResponse.Item item = info.get().getData().getItem();
        // The info must report name photo, extension jpg and an image file.
        assertEquals("photo", item.getFileName());
        assertEquals("jpg", item.getFileExt());
        assertTrue(item.fileIsImage());

        assertArrayEquals(bytes, download(null, fid, item.getFileExt()));
        // The first download, by file id, must have left fid.jpg in the app's private images
        // directory; deleting it means the second download, from the server's image URL, has to
        // write the file again.
        assertTrue(new File(app.getDir("images", Context.MODE_PRIVATE), fid + ".jpg").delete());
        assertArrayEquals(bytes, download(StubChat.env().getUrl() + "/" + item.getImgUrl(), fid, item.getFileExt()));
    }

    @Test
    public void mobilePermissionsOfTheUser() {
        // the Job dispatcher routes these replies; here a listener hands them to the singleton the same way
        SocketSingleton.getInstance().addSocketListener(new StubChat.Listener() {
            @Override
            public void onDataReceived(int methodID, String s) {
                // Hands every data frame to MobilePermissionsSingleton.handleResult, so its reply
                // reaches the listener below.
                MobilePermissionsSingleton.getInstance().handleResult(methodID, s);
            }
        }, null);
        AtomicReference<MobilePermissionsResponse> permissions = new AtomicReference<>();
        MobilePermissionsSingleton.getInstance().fetchMobilePermissions(new MobilePermissionsRequest(StaticObject.mGUID),
                new MobilePermissionsRequestListener() {
                    @Override
                    public void onPermissionsFetched(MobilePermissionsResponse response) {
                        permissions.set(response);
                    }

                    @Override
                    public void onResponseError(int requestId, String error) {
                        // Any error reply fails the test at once.
                        throw new AssertionError(error);
                    }
                }, null);
        StubChat.await(() -> permissions.get() != null);

        Map<String, Boolean> allowed = new HashMap<>();
        // Permissions are keyed by name, and HISTORY must be allowed for anna.
        for (MobilePermissionsResponse.Item item : permissions.get().getData().getItems()) allowed.put(item.getPermission(), item.isAllowed());
        assertEquals(Boolean.TRUE, allowed.get("HISTORY"));
    }

    /**
     * Fetches the file by id alone when url is null, otherwise from the given url, and returns the
     * bytes at the path the listener reports.
     */
    private byte[] download(String url, String fid, String ext) throws Exception {
        AtomicReference<String> path = new AtomicReference<>();
        NetSingleton.BitmapRequestListener l = new NetSingleton.BitmapRequestListener() {
            @Override
            public void responseOk(String p) {
                path.set(p);
            }

            @Override
            public void responseFail(VolleyError volleyError, ErrorResponse errorResponse) {
                // A failure also fills path so the wait ends, and reading a path named failed then
                // makes the test fail instead of waiting.
                path.set("failed");
            }
        };
        if (url == null) NetSingleton.getInstance().getFile(app, fid, ext, l);
        else NetSingleton.getInstance().getFile(app, url, fid, ext, l);
        StubChat.await(() -> path.get() != null);
        return Files.readAllBytes(new File(path.get()).toPath());
    }

    /**
     * Takes pushes from anna's listener until one starts with prefix and skips the rest; each poll
     * waits up to 10 seconds, and a timeout fails the test.
     */
    private String nextPush(String prefix) throws InterruptedException {
        for (String s; (s = listener.pushes.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (s.startsWith(prefix)) return s;
        }
        throw new AssertionError("no push " + prefix);
    }
}
