/*
 * Robolectric tests for MainActivity after a full log-in through AppTestSupport against its test
 * server. They cover the four bottom-navigation pages, log-out, the forced log-in after the server
 * ends the session, and the socket closing and reconnecting with the app's lifecycle. They also
 * cover how results from AddContactActivity and ChatActivity turn into opened chats, how a contact
 * tap opens its details, and how a denied notification permission turns the settings switch back
 * off. Each test gets a fresh AppTestSupport in setUp, which tearDown stops.
 */
package com.torvalin.mobilechat.activity;

import static com.torvalin.mobilechat.AppTestSupport.isShown;
import static com.torvalin.mobilechat.AppTestSupport.nextStarted;
import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.torvalin.cvs_communication.PrefUtils;
import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.AppTestSupport;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.listview.ContactsListView;
import com.torvalin.mobilechat.listview.GroupsListView;
import com.torvalin.mobilechat.pages.MessagesPage;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context. Tests read stored preferences through it and cast it to
     * MobileChatApplication to call its lifecycle methods.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new AppTestSupport();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Logs in first, so the session in StaticObject and the stored token exist before MainActivity
     * is created. The activity is then taken through setup.
     */
    private MainActivity loggedInMainScreen() {
        app.logIn("anna", "anna123");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** A5: four pages under the header, switched by the bottom navigation. */
    @Test
    public void mainScreenSwitchesItsFourPages() {
        MainActivity activity = loggedInMainScreen();

        assertEquals(activity.getString(R.string.title_messages), title(activity));
        GroupsListView conversations = activity.findViewById(R.id.groupsList);
        // The conversations arrive from the server asynchronously, so the test waits for at least
        // one row before checking visibility.
        waitUntil(() -> conversations.getCount() > 0);
        assertTrue(conversations.isShown());

        activity.findViewById(R.id.navigation_contacts).performClick();
        assertEquals(activity.getString(R.string.title_contacts), title(activity));
        // Switching pages hides the messages list rather than leaving it shown under the contacts
        // tabs.
        assertFalse(conversations.isShown());
        assertTrue(isShown(activity, R.id.tabs));

        activity.findViewById(R.id.navigation_history).performClick();
        assertEquals(activity.getString(R.string.title_history), title(activity));
        assertTrue(isShown(activity, R.id.historyListView));

        activity.findViewById(R.id.navigation_settings).performClick();
        assertEquals(activity.getString(R.string.title_settings), title(activity));
        // The settings page shows the logged-in user's first and last name, as the test server
        // returns it for "anna".
        assertEquals("Anna Kovac", ((TextView) activity.findViewById(R.id.txtFirstLastName)).getText().toString());
    }

    /** A19: log out from the settings page drops the session and the push token and shows the log-in. */
    @Test
    public void logOutReturnsToTheLogin() {
        MainActivity activity = loggedInMainScreen();
        // Kept in a local because the push-token check after log-out must look up this session,
        // not whatever StaticObject holds then.
        String session = StaticObject.mGUID;
        // Waits for the token to be registered first; otherwise the emptiness check after log-out
        // would pass without log-out removing anything.
        waitUntil(() -> !app.server.chat().userForToken(session).pushTokens.isEmpty());
        activity.findViewById(R.id.navigation_settings).performClick();

        activity.findViewById(R.id.frmLogout).performClick();

        // Log-out finishes asynchronously, so the test polls until LoginActivity is the next
        // started screen.
        waitUntil(() -> LoginActivity.class.getName().equals(nextStarted(activity)));
        assertEquals("", PrefUtils.getTokenAuthData(context));
        assertTrue(app.server.chat().userForToken(session).pushTokens.isEmpty());
    }

    /** A21: an authentication error from the server logs out and shows the log-in. */
    @Test
    public void authenticationErrorForcesTheLogin() {
        MainActivity activity = loggedInMainScreen();
        // Ends the session on the server only, so the app's next request with its stored token
        // gets an authentication error.
        app.server.chat().endSessions("anna");

        // Child 0 of llContent is the messages page, the page shown first, as the title check in
        // the first test confirms.
        MessagesPage messages = (MessagesPage) ((ViewGroup) activity.findViewById(R.id.llContent)).getChildAt(0);
        // Forces a request to the server so the authentication error actually happens.
        messages.refreshData(true);

        waitUntil(() -> LoginActivity.class.getName().equals(nextStarted(activity)));
        assertEquals("", PrefUtils.getTokenAuthData(context));
    }

    /** A22: the socket closes when the app goes to the background and reconnects when it returns. */
    @Test
    public void socketReconnectsWhenTheAppReturnsToTheFront() {
        loggedInMainScreen();
        MobileChatApplication application = (MobileChatApplication) context;
        assertTrue(SocketSingleton.getInstance().isConnected());

        application.onStop(); // the app's ON_STOP and ON_START, as ProcessLifecycleOwner sends them
        waitUntil(() -> !SocketSingleton.getInstance().isConnected());
        // onStart is only called after the disconnect was seen, so the final wait proves a new
        // connection rather than the old one.
        application.onStart();

        waitUntil(() -> SocketSingleton.getInstance().isConnected());
    }

    /** Contacts chosen for a new chat (request 1) open the chat with them. */
    @Test
    public void chosenContactsOpenANewChat() {
        MainActivity activity = loggedInMainScreen();
        activity.findViewById(R.id.imgContacts).performClick();
        // The contacts button starts AddContactActivity, and reading the shadow's next started
        // intent takes it from the queue.
        Intent addContacts = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), addContacts.getComponent().getClassName());

        ChatContactsResponse.ItemContacts bor = new ChatContactsResponse.ItemContacts();
        bor.setId("102");
        bor.setName("Bor");
        bor.setType(ChatClientType.USER);
        // Feeds a result back for the intent AddContactActivity was started with, so the activity
        // gets it with that request's code. The contacts are a JSON list holding one user, id
        // "102".
        shadowOf(activity).receiveResult(addContacts, Activity.RESULT_OK,
                new Intent().putExtra("contacts", GsonUtils.toJson(Collections.singletonList(bor))));

        ShadowActivity.IntentForResult chat = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChatActivity.class.getName(), chat.intent.getComponent().getClassName());
        // The chat must be started for a result with OPEN_CHAT_REQUEST, so its own result comes
        // back to MainActivity later.
        assertEquals(ChatActivity.OPEN_CHAT_REQUEST, chat.requestCode);
        // A single contact "102" gives a group whose IDNoZero is just "102".
        assertEquals("102", GsonUtils.fromJson(chat.intent.getStringExtra("group"), CustomGroup.class).IDNoZero);

        // A chat that hands back another group (participants added) opens that chat.
        shadowOf(activity).receiveResult(chat.intent, Activity.RESULT_OK,
                new Intent().putExtra("group", "{\"ID\":\"0000010200000103\",\"IDNoZero\":\"102;103\"}"));
        // A group handed back from the chat starts a new chat with that group: "102;103" in the
        // example.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("102;103", GsonUtils.fromJson(next.getStringExtra("group"), CustomGroup.class).IDNoZero);
    }

    /** A chosen contact with an empty id is left out of the new chat's id; the others still make it. */
    @Test
    public void contactWithEmptyIdIsLeftOutOfTheNewChat() {
        ChatContactsResponse.ItemContacts bor = new ChatContactsResponse.ItemContacts();
        bor.setId("102");
        bor.setType(ChatClientType.USER);
        ChatContactsResponse.ItemContacts noId = new ChatContactsResponse.ItemContacts();
        noId.setId("");
        noId.setType(ChatClientType.USER);
        // One-element array so the lambda can store the group it is given.
        CustomGroup[] ready = new CustomGroup[1];

        // The test reads ready[0] right after this call, so it relies on the callback having run
        // before loadOrCreateFromContacts returns.
        CustomGroup.loadOrCreateFromContacts(Arrays.asList(noId, bor), (group, isNewGroup) -> ready[0] = group);

        // With ids "" and "102", the empty one is skipped and IDNoZero is "102" alone, with no
        // separator.
        assertEquals("102", ready[0].IDNoZero);
    }

    /** A tap on a contact opens its details. */
    @Test
    public void contactTapOpensItsDetails() {
        MainActivity activity = loggedInMainScreen();
        activity.findViewById(R.id.navigation_contacts).performClick();
        ContactsListView contacts = activity.findViewById(R.id.contactsListView);
        waitUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        // The returned intent is ignored. The check after the tap reads the next started intent
        // from the shadow.
        nextStarted(activity);

        // Clicks list position 0 on the wrapped list directly, with no row view.
        contacts.getWrappedList().performItemClick(null, 0, 0);

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the tapped contact as a JSON "contact" extra.
        assertNotNull(details.getStringExtra("contact"));
    }

    /** The notification permission answer reaches the settings switch (refused: it turns off again). */
    @Test
    public void refusedNotificationPermissionTurnsTheSwitchOff() {
        MainActivity activity = loggedInMainScreen();
        activity.findViewById(R.id.navigation_settings).performClick();
        // Runs the main looper's queued work so the settings page has set up its switch before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Switch notifications = activity.findViewById(R.id.switchCompat);
        // Notifications start off here, so the tap below asks to turn them on and makes the
        // permission request.
        assertFalse(notifications.isChecked());

        notifications.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Hands back the shadow's recorded request code and permissions with a denied answer, as
        // the system would after the dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // After the denial the switch is back to unchecked.
        assertFalse(notifications.isChecked());
    }
}
