package com.torvalin.mobilechat.pages;

import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torvalin.cvs_communication.StaticObject;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        for (int k = 0; k < 40; k++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(100); }
        System.out.println("DBG count=" + list.getCount() + " msgs=" + MessagesStatic.getInstance().getMessagesFromSql().size());
        for (int i = 0; i < list.getCount(); i++) System.out.println("DBG " + row(list, i) + " " + GsonUtils.toJson(list.getItemAtPosition(i)));
        waitUntil(() -> list.getCount() == 2);

        OtherUser bor = new OtherUser(support.server().port(), "bor", "bor123");
        OtherUser cene = new OtherUser(support.server().port(), "cene", "cene123");
        bor.send("101", "(!PDV!) report.pdf,7");
        waitUntil(() -> row(list, 0).equals("Bor Zupan|File: report.pdf|2"));
        cene.send("301", "(!WL!)Yard map,https://maps.example/yard");
        waitUntil(() -> row(list, 0).equals("Dispatch|Yard map|2"));
        assertEquals("Bor Zupan|File: report.pdf|2", row(list, 1));
        View first = list.getAdapter().getView(0, null, list);
        assertFalse(((TextView) first.findViewById(R.id.txtTime)).getText().toString().isEmpty());

        bor.send("101", "On my way");
        PagesTestSupport.pull(page);
        assertEquals("Bor Zupan|On my way|3", row(list, 0));
        bor.close();
        cene.close();
    }

    /** A tap opens the chat; after reading it the list shows no unread count for it. */
    @Test
    public void unreadCountDropsAfterTheChatIsOpened() {
        MainActivity activity = support.mainScreen("anna", "anna123");
        MessagesPage page = PagesTestSupport.page(activity, R.id.navigation_messages, MessagesPage.class);
        GroupsListView list = activity.findViewById(R.id.groupsList);
        waitUntil(() -> list.getCount() == 2);
        int bor = row(list, 0).startsWith("Bor") ? 0 : 1;
        assertTrue(row(list, bor).endsWith("|1"));

        list.performItemClick(null, bor, 0);
        ShadowActivity.IntentForResult chat = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals("102", GsonUtils.fromJson(chat.intent.getStringExtra("group"), CustomGroup.class).IDNoZero);
        Robolectric.buildActivity(ChatActivity.class, chat.intent).setup();

        page.loadData();
        waitUntil(() -> row(list, bor).equals("Bor Zupan|Good morning, Anna. The truck is ready.|"));
    }

    /** A notification's message opens its chat, also when the message reaches the device only with the list's fetch. */
    @Test
    public void notificationMessageOpensItsChat() throws Exception {
        support.app.logIn("anna", "anna123");
        OtherUser bor = new OtherUser(support.server().port(), "bor", "bor123");
        bor.send("101", "Call me");
        bor.close();
        MobileChatApplication.NotificationMessageID = "1003";

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent chat = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("102", GsonUtils.fromJson(chat.getStringExtra("group"), CustomGroup.class).IDNoZero);
        assertEquals("", MobileChatApplication.NotificationMessageID);
    }

    /** A chat shows its newest message whatever order the messages arrive in. */
    @Test
    public void chatShowsItsNewestMessage() throws Exception {
        StaticObject.ChatID = "101";
        String json = "{\"data\":{\"item\":[" + message("12", "2024-05-02T10:00:00", "newer") + ","
                + message("11", "2024-05-01T10:00:00", "older") + "]}}";
        CountDownLatch saved = new CountDownLatch(1);
        MessagesStatic.getInstance().saveNewMessagesToSql(json, new MessagesStatic.RequestListener() {
            @Override
            public void responseOk() {
                saved.countDown();
            }

            @Override
            public void responseFail() {
            }
        });
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        CustomGroup chat = MessagesStatic.getInstance().getGroupsListWithDrivers(null).get(0);
        assertEquals("newer", chat.Desc);
        assertEquals(2, chat.Unread);
    }

    private static String message(String id, String sent, String text) {
        return "{\"MessageID\":\"" + id + "\",\"ChatClientID\":\"102\",\"ChatClientType\":\"USER\",\"ChatDesc\":\"Bor\","
                + "\"ChatMessage\":\"" + text + "\",\"DtSend\":\"" + sent + "\",\"DtAck\":\"x\",\"recipients\":{\"recipient\":"
                + "{\"ChatClientID\":\"101\",\"ChatClientType\":\"USER\",\"ChatDesc\":\"Anna\",\"DtAck\":\"" + sent + "\"}}}";
    }
}
