/*
 * Tests the conversation list of the main screen and the MessagesStatic store behind it. The UI
 * tests run against the stub server, and OtherUser clients send messages that reach the app as
 * pushes or through the list's fetch. The row helper turns a row into one name|message|unread
 * string, so a wait can compare whole rows. The last test feeds a JSON reply straight into
 * MessagesStatic; the chat and message helpers read and build that store's data. Each test gets a
 * fresh PagesTestSupport.
 */
package com.torvalin.mobilechat.pages;

import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.mobilechat.activity.OtherUser;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.ChatActivity;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.listview.GroupsListView;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MessagesPageTest {

    private PagesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PagesTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** A row of the conversation list as the user reads it: "name|last message|unread" ("" when none). */
    private static String row(GroupsListView list, int position) {
        // Inflates a fresh row on each call, so every read reflects the adapter's current data.
        View row = list.getAdapter().getView(position, null, list);
        TextView unread = row.findViewById(R.id.txtUnread);
        return ((TextView) row.findViewById(R.id.txtName)).getText() + "|" + ((TextView) row.findViewById(R.id.txtDesc)).getText()
                + "|" + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "");
    }

    /** A6: each chat with its name, last message (text, file, link), time and unread count, newest first; pushes refresh it, so does a pull. */
    @Test
    public void conversationListShowsEachChatNewestFirst() throws Exception {
        MainActivity activity = support.mainScreen("anna", "anna123");
        MessagesPage page = PagesTestSupport.page(activity, R.id.navigation_messages, MessagesPage.class);
        GroupsListView list = activity.findViewById(R.id.groupsList);
        // Two chats are listed before anyone sends a message.
        waitUntil(() -> list.getCount() == 2);

        OtherUser bor = new OtherUser(support.app, "bor", "bor123");
        OtherUser cene = new OtherUser(support.app, "cene", "cene123");
        bor.say("101", "(!PDV!) report.pdf,7");
        // The file message shows as "File: " plus its name and moves Bor's chat to the top.
        waitUntil(() -> row(list, 0).equals("Bor Zupan|File: report.pdf|2"));
        cene.say("301", "(!WL!)Yard map,https://maps.example/yard");
        // Cene sends to group 301, so the Dispatch group moves to the top, not Cene's own chat,
        // with the link's label as its last message.
        waitUntil(() -> row(list, 0).equals("Dispatch|Yard map|2"));
        assertEquals("Bor Zupan|File: report.pdf|2", row(list, 1));
        View first = list.getAdapter().getView(0, null, list);
        assertFalse(((TextView) first.findViewById(R.id.txtTime)).getText().toString().isEmpty());

        bor.say("101", "On my way");
        PagesTestSupport.pull(page);
        // Asserted right after the pull with no wait, so the row must be current once pull
        // returns.
        assertEquals("Bor Zupan|On my way|3", row(list, 0));
        bor.close();
        cene.close();
    }

    /** A notification's message opens its chat, also when the message reaches the device only with the list's fetch. */
    @Test
    public void notificationMessageOpensItsChat() throws Exception {
        // Bor's message is sent after Anna logs in but before any screen exists, so it can reach
        // the device with the list's fetch when MainActivity starts.
        support.app.logIn("anna", "anna123");
        OtherUser bor = new OtherUser(support.app, "bor", "bor123");
        bor.say("101", "Call me");
        bor.close();
        // 1003 has to be the id the stub server gives this message.
        MobileChatApplication.NotificationMessageID = "1003";

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent chat = PagesTestSupport.started(activity, ChatActivity.class);
        // The opened chat is Bor's, 102.
        assertEquals("102", GsonUtils.fromJson(chat.getStringExtra("group"), CustomGroup.class).IDNoZero);
        // The pending id is cleared once used.
        assertEquals("", MobileChatApplication.NotificationMessageID);
    }

    /** A chat shows its newest message whatever order the messages arrive in, and counts those not read; messages
     *  read stay read after a restart. */
    @Test
    public void chatShowsItsNewestMessageAndCountsTheUnread() throws Exception {
        // Sets the current user's id to 101, the recipient of the messages built below.
        StaticObject.ChatID = "101";
        // The newer message comes first in the reply. Showing "newer" while the older one is
        // stored too shows that the chat's last message follows DtSend.
        String json = "{\"data\":{\"item\":[" + message("12", "2024-05-02T10:00:00", "newer") + ","
                + message("11", "2024-05-01T10:00:00", "older") + "]}}";
        AtomicBoolean saved = new AtomicBoolean();
        // Saving completes through the listener; responseOk sets the flag that waitUntil polls.
        MessagesStatic.getInstance().saveNewMessagesToSql(json, new MessagesStatic.RequestListener() {
            @Override
            public void responseOk() {
                saved.set(true);
            }

            @Override
            public void responseFail() {
            }
        });
        waitUntil(saved::get);
        // Both messages are unread, so the count is 2.
        assertEquals("newer|2", chat());

        // Marking message 11 read drops the count to 1 while the description stays "newer".
        MessagesStatic.getInstance().setMessagesRead(Collections.singletonList(11L));
        assertEquals("newer|1", chat());

        // Clears the private singleton by reflection so that the next getInstance builds a new
        // one.
        Field instance = MessagesStatic.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null); // a new process: the list is read from the stored rows
        assertEquals("newer|1", chat());
    }

    private static String chat() {
        // Reads the first chat; this test stores only chat 102.
        CustomGroup chat = MessagesStatic.getInstance().getGroupsListWithDrivers(null).get(0);
        return chat.Desc + "|" + chat.Unread;
    }

    private static String message(String id, String sent, String text) {
        // Builds one message from 102 to recipient 101 in the JSON shape saveNewMessagesToSql
        // reads; DtSend and the recipient's DtAck both take the given time.
        return "{\"MessageID\":\"" + id + "\",\"ChatClientID\":\"102\",\"ChatClientType\":\"USER\",\"ChatDesc\":\"Bor\","
                + "\"ChatMessage\":\"" + text + "\",\"DtSend\":\"" + sent + "\",\"recipients\":{\"recipient\":"
                + "{\"ChatClientID\":\"101\",\"ChatClientType\":\"USER\",\"ChatDesc\":\"Anna\",\"DtAck\":\"" + sent + "\"}}}";
    }
}
