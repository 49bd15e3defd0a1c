/*
 * Tests the chat screen end to end against an in-process stub server. Before each test the
 * singletons are reset as in a new process, "anna" logs in through the login screen, and a second
 * user, "bor", connects. Bor's say, upload, read and next calls drive and check the traffic from
 * the other side. The helpers open a ChatActivity with a group JSON in its intent, poll the main
 * looper until a given message count appears, read rows through the list adapter, and type into
 * the input field. Teardown closes Bor, anna's socket and Glide before the server stops.
 */
package com.torvalin.mobilechat.activity;

import static com.torvalin.mobilechat.AppTestSupport.nextStarted;
import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.AppTestSupport;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.listview.ContactsListView;
import com.torvalin.mobilechat.listview.MessagesListView;
import com.torvalin.mobilechat.staticobjects.MessageDaoSingleton;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.mobilechat.views.ChatMessageItemView;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The one-to-one chat with client 102. ID is IDNoZero zero-padded to eight digits, and
     * ContactsData lists the single member.
     */
    static final String BOR_CHAT = "{\"ID\":\"00000102\",\"IDNoZero\":\"102\",\"Name\":\"Bor Zupan\","
            + "\"ContactsData\":[{\"id\":\"102\",\"name\":\"Bor Zupan\",\"chatClientType\":\"USER\"}]}";
    /**
     * The group chat 301 with two members, 103 and 102. The test at the title expects messages
     * from 103 to show the sender's name.
     */
    static final String DISPATCH = "{\"ID\":\"00000301\",\"IDNoZero\":\"301\",\"Name\":\"Dispatch\",\"ContactsData\":["
            + "{\"id\":\"103\",\"name\":\"Cene Hribar\",\"chatClientType\":\"USER\"},{\"id\":\"102\",\"name\":\"Bor Zupan\",\"chatClientType\":\"USER\"}]}";
    /**
     * The text expected as the first message when Bor's chat opens; it is also what a long press
     * copies.
     */
    static final String GREETING = "Good morning, Anna. The truck is ready.";
    /**
     * A minimal PDF whose page tree counts two pages, so the preview title can reach "1 / 2".
     */
    static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 200 300] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    private final Context context = RuntimeEnvironment.getApplication();
    private AppTestSupport app;
    /**
     * The second user, connected only after anna has logged in.
     */
    private OtherUser bor;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the server starts, and Bor connects only after anna's log-in has
        // asked for the main screen.
        newProcess();
        app = new AppTestSupport();
        app.logIn("anna", "anna123");
        bor = new OtherUser(app, "bor", "bor123");
    }

    @After
    public void tearDown() {
        // bor is null when setUp failed before Bor was created.
        if (bor != null) bor.close();
        SocketSingleton.getInstance().stopWebSocket(true);
        // Resets Glide's process-wide instance, so image loads from this test do not reach the
        // next one.
        Glide.tearDown();
        app.stop();
    }

    /** The process-wide singletons outlive a test in Robolectric's class loader: start as a new process does. */
    static void newProcess() throws Exception {
        // Clears each static mInstance by reflection, so the next getInstance builds a new object.
        // The notification message id is emptied as well.
        for (Class<?> singleton : new Class<?>[]{MessagesStatic.class, MessageDaoSingleton.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MobileChatApplication.NotificationMessageID = "";
    }

    /** Opens a chat the way the conversation list does, and waits for its first messages. */
    static ChatActivity open(String group, int messages) {
        // The group JSON goes in the "group" extra, and setup runs the activity through create,
        // start and resume. The wait fails after waitUntil's timeout if the count never reaches
        // messages.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("group", group)).setup().get();
        waitUntil(() -> list(chat).getCount() == messages);
        return chat;
    }

    static MessagesListView list(ChatActivity chat) {
        return chat.findViewById(R.id.messagesListView);
    }

    static View row(ChatActivity chat, int position) {
        // With a null convertView, each call inflates and binds a new row, so it reflects current
        // data even for rows that are not laid out.
        return list(chat).getAdapter().getView(position, null, list(chat));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.editText)).setText(text);
    }

    /**
     * Three events over 40 ms, with a move at the midpoint, dispatched through the view's normal
     * touch handling.
     */
    private static void fling(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** A9: a chat shows its messages (also those fetched as it opens) with day splitters, sender names and status. */
    @Test
    public void chatShowsItsMessagesWithDaySplittersSendersAndStatus() throws Exception {
        // Sent before any chat is open, so the message can only arrive through the fetch made as
        // the chat opens, which makes the count 2.
        bor.say("101", "Second line"); // no screen listens yet: the chat fetches it

        ChatActivity chat = open(BOR_CHAT, 2);
        View first = row(chat, 0);
        View second = row(chat, 1);
        assertEquals(GREETING, text(first, R.id.txtMessage));
        assertEquals(View.VISIBLE, first.findViewById(R.id.llDaySpliter).getVisibility());
        // The day splitter shows today's date in the pattern "EEEE, dd.MMM" of the default locale.
        assertEquals(new SimpleDateFormat("EEEE, dd.MMM").format(new Date()), text(first, R.id.txtDate));
        assertEquals("Second line", text(second, R.id.txtMessage));
        // The second message of the same day gets no splitter, and in a one-to-one chat the name
        // line stays hidden.
        assertEquals(View.GONE, second.findViewById(R.id.llDaySpliter).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.txtName).getVisibility());

        type(chat, "Mine");
        chat.findViewById(R.id.imgSend).performClick();
        waitUntil(() -> list(chat).getCount() == 3);
        // Anna's own message becomes the third row and shows the "sent" status text.
        assertEquals(chat.getString(R.string.sent), text(row(chat, 2), R.id.txtStatus));

        // In a group chat the other members' messages carry the sender's name.
        ChatActivity dispatch = open(DISPATCH, 1);
        assertEquals("Cene Hribar", text(row(dispatch, 0), R.id.txtName));
        assertEquals("Meeting at 10 in the yard.", text(row(dispatch, 0), R.id.txtMessage));
    }

    /** A9: an unsent text is kept per chat when leaving it and comes back when that chat opens again. */
    @Test
    public void draftIsKeptPerChat() {
        ChatActivity chat = open(BOR_CHAT, 1);
        type(chat, "Half a thought");

        // Back must start MainActivity and finish the chat; the draft has to be kept at that
        // point.
        chat.findViewById(R.id.imgBack).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(chat));
        assertTrue(chat.isFinishing());
        // Reopening Bor's chat restores the draft, and the Dispatch chat opens with an empty
        // field, so drafts are kept per chat.
        assertEquals("Half a thought", text(open(BOR_CHAT, 1), R.id.editText));
        assertEquals("", text(open(DISPATCH, 1), R.id.editText));
    }

    /** A10: typed text is sent, the field empties, and the other user receives it. */
    @Test
    public void sentTextReachesTheOtherUser() throws Exception {
        ChatActivity chat = open(BOR_CHAT, 1);
        type(chat, "Hello Bor");

        chat.findViewById(R.id.imgSend).performClick();

        // The field is empty right after the click, before any answer.
        assertEquals("", text(chat, R.id.editText));
        // Checks on Bor's side that the next NEW event carries the text.
        bor.next(OtherUser.NEW, "Hello Bor");
        waitUntil(() -> list(chat).getCount() == 2);
        // The row for anna's sent message uses the chat_message_item_view_from layout.
        assertEquals(R.id.chat_message_item_view_from, row(chat, 1).getId());
        assertEquals("Hello Bor", text(row(chat, 1), R.id.txtMessage));
    }

    /** A10: a send that cannot go out (socket down) gives the typed text back. */
    @Test
    public void failedSendKeepsTheText() {
        ChatActivity chat = open(BOR_CHAT, 1);
        // The socket is stopped and polled until it reports disconnected, so the send cannot go
        // out. The typed text must then come back into the field.
        SocketSingleton.getInstance().stopWebSocket(true);
        waitUntil(() -> !SocketSingleton.getInstance().isConnected());
        type(chat, "Still here?");

        chat.findViewById(R.id.imgSend).performClick();

        waitUntil(() -> "Still here?".equals(text(chat, R.id.editText)));
    }

    /** A11: the other user's message appears while the chat is open and is acknowledged to them. */
    @Test
    public void messageFromTheOtherUserAppearsLiveAndIsAcknowledged() throws Exception {
        ChatActivity chat = open(BOR_CHAT, 1);

        // say returns the new message's id, which the acknowledgement check below needs.
        String id = bor.say("101", "Are you there?");

        waitUntil(() -> list(chat).getCount() == 2);
        assertEquals("Are you there?", text(row(chat, 1), R.id.txtMessage));
        // Bor expects an UPDATE naming that MessageID with Status "3".
        bor.next(OtherUser.UPDATE, "\"MessageID\":\"" + id + "\"", "\"Status\":\"3\"");
    }

    /** A12: reading a chat to its end marks the other user's messages read; my message turns "seen" when read. */
    @Test
    public void readingMarksMessagesReadAndTheSenderSeesSeen() throws Exception {
        ChatActivity chat = open(BOR_CHAT, 1);
        // Opening the chat at its end must send Bor an UPDATE for message 1001 with Status "4".
        bor.next(OtherUser.UPDATE, "\"MessageID\":\"1001\"", "\"Status\":\"4\"");

        type(chat, "Read this");
        chat.findViewById(R.id.imgSend).performClick();
        // Bor waits for the new message, takes its id and reads it. Anna's row must then turn to
        // the "seen" text.
        bor.read(OtherUser.id(bor.next(OtherUser.NEW, "Read this")));

        waitUntil(() -> list(chat).getCount() == 2 && chat.getString(R.string.seen).equals(text(row(chat, 1), R.id.txtStatus)));
    }

    /** A13: a camera photo (after the camera permission) is uploaded and sent as a file message. */
    @Test
    public void cameraPhotoIsUploadedAndSentAsAFileMessage() throws Exception {
        ChatActivity chat = open(BOR_CHAT, 1);
        chat.findViewById(R.id.camera_icon).performClick();
        // The camera icon first asks for the camera permission. The test grants it and then
        // delivers the result by calling onRequestPermissionsResult directly.
        ShadowActivity.PermissionsRequest ask = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes a real JPEG to the place the camera intent was told to save to: the last path
        // segment of EXTRA_OUTPUT, inside the external pictures directory.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(chat.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        Files.write(photo.toPath(), jpeg());
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Waits for the file message row and for the local photo file to be removed after the
        // upload.
        waitUntil(() -> list(chat).getCount() == 2 && !photo.exists());
        // Bor must receive text of the form "(!PDV!) " followed by the file name and ",1".
        bor.next(OtherUser.NEW, "(!PDV!) " + photo.getName() + ",1");
        assertEquals(R.id.chat_message_item_file_view_from, row(chat, 1).getId());
    }

    /** A15: people added from the chat header make a chat with the old and the new members. */
    @Test
    public void addedPeopleMakeAChatWithTheOldAndNewMembers() {
        ChatActivity chat = open(BOR_CHAT, 1);
        chat.findViewById(R.id.imgAdd).performClick();
        ShadowActivity.IntentForResult add = shadowOf(chat).getNextStartedActivityForResult();
        // The picker is told to leave out the existing member, 102.
        assertEquals("[\"102\"]", add.intent.getStringExtra("remove_contacts"));

        AddContactActivity picker = Robolectric.buildActivity(AddContactActivity.class, add.intent).setup().get();
        ContactsListView contacts = picker.findViewById(R.id.contactsListView);
        waitUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0);
        // Finds where contact 103 sits in the picker's list and checks that 102 is absent.
        int cene = contacts.getListData().indexOf(contacts.getListData().stream().filter(c -> "103".equals(c.getId())).findFirst().get());
        assertTrue(contacts.getListData().stream().noneMatch(c -> "102".equals(c.getId())));
        // Clicking through the wrapped list picks 103; Done then sets an OK result on the picker.
        contacts.getWrappedList().performItemClick(null, cene, 0);
        picker.findViewById(R.id.txtDone).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result back to the chat, as the system would.
        shadowOf(chat).receiveResult(add.intent, Activity.RESULT_OK, picked);

        // The chat finishes with a new group made of the old and new members. IDNoZero joins the
        // ids with ";", and ID joins their eight-digit padded forms, e.g. 00000102 followed by
        // 00000103.
        assertTrue(chat.isFinishing());
        CustomGroup group = GsonUtils.fromJson(shadowOf(chat).getResultIntent().getStringExtra("group"), CustomGroup.class);
        assertEquals("102;103", group.IDNoZero);
        assertEquals("0000010200000103", group.ID);
    }

    /** A15: people added to a chat whose group carries no contact data make a chat with them. */
    @Test
    public void addedPeopleToAChatWithoutContactDataMakeAChat() {
        // This group has no ContactsData, so the resulting chat holds only the added person, 103.
        ChatActivity chat = open("{\"ID\":\"00000102\",\"IDNoZero\":\"102\",\"Name\":\"Bor Zupan\"}", 1);
        chat.findViewById(R.id.imgAdd).performClick();
        ShadowActivity.IntentForResult add = shadowOf(chat).getNextStartedActivityForResult();

        shadowOf(chat).receiveResult(add.intent, Activity.RESULT_OK, new Intent().putExtra("contacts",
                "[{\"ChatClientID\":\"103\",\"ChatDesc\":\"Cene Hribar\",\"ChatClientType\":\"USER\"}]"));

        assertTrue(chat.isFinishing());
        assertEquals("103", GsonUtils.fromJson(shadowOf(chat).getResultIntent().getStringExtra("group"), CustomGroup.class).IDNoZero);
    }

    /** A chat bubble declared in a layout, with no message yet, inflates empty. */
    @Test
    public void messageBubbleFromALayoutInflates() {
        // An empty attribute set stands in for what inflating a layout passes to the constructor.
        ChatMessageItemView bubble = new ChatMessageItemView(context, Robolectric.buildAttributeSet().build());

        assertEquals("", text(bubble, R.id.txtMessage));
    }

    /** A16: a long press copies a text message; a swipe down hides the keyboard; a swipe from the left edge leaves. */
    @Test
    public void copySwipeDownAndSwipeBack() {
        ChatActivity chat = open(BOR_CHAT, 1);
        MessagesListView list = list(chat);

        // Calls the long-click listener directly on row 0, with no row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(GREETING, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(chat.findViewById(R.id.editText), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // A vertical drag downward, from y 40 to y 300, must hide the soft keyboard.
        fling(list, 150, 40, 150, 300);
        assertTrue(!shadowOf(keyboard).isSoftInputVisible());

        // Starts 3 pixels from the left edge and moves 247 to the right; this must start
        // MainActivity.
        fling(list, 3, 100, 250, 100);
        assertEquals(MainActivity.class.getName(), nextStarted(chat));
    }

    /** A16: a new message while older ones are shown brings the arrow; tapping it scrolls to the end. */
    @Test
    public void arrowShowsANewMessageBelowAndScrollsToIt() throws Exception {
        // Fourteen lines plus the first message make 15, more than fit on the screen.
        for (int i = 0; i < 14; i++) {
            bor.say("101", "Line " + i);
        }
        ChatActivity chat = open(BOR_CHAT, 15);
        MessagesListView list = list(chat);
        // Scrolls to the top and runs the looper, so a later message arrives while older ones are
        // shown.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        View arrow = chat.findViewById(R.id.arrow_scroll_to_bottom);

        bor.say("101", "Something new");
        waitUntil(() -> list.getCount() == 16 && arrow.getVisibility() == View.VISIBLE);

        arrow.performClick();
        // Three seconds of looper time let the scroll finish; position 15 is the 16th, newest
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(15, list.getLastVisiblePosition());
        assertEquals(View.INVISIBLE, arrow.getVisibility());
    }

    /** A8: the chat title opens the chat's details; a member handed back from there makes the chat with them. */
    @Test
    public void titleOpensTheDetailsAndAMemberHandedBackMakesItsChat() {
        ChatActivity chat = open(DISPATCH, 1);

        // The title click must start ContactDetailActivity for a result, with the same group.
        chat.findViewById(R.id.txtTitle).performClick();

        ShadowActivity.IntentForResult details = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ContactDetailActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals("Dispatch", GsonUtils.fromJson(details.intent.getStringExtra("group"), CustomGroup.class).Name);
        shadowOf(chat).receiveResult(details.intent, Activity.RESULT_OK, new Intent().putExtra("contacts",
                "[{\"ChatClientID\":\"103\",\"ChatDesc\":\"Cene Hribar\",\"ChatClientType\":\"USER\"}]"));
        // A single member handed back makes a chat whose ID is that member's eight-digit form.
        assertEquals("00000103", GsonUtils.fromJson(shadowOf(chat).getResultIntent().getStringExtra("group"), CustomGroup.class).ID);
    }

    /** A14: file messages show their info and thumbnail and open in the preview: text, image, unknown type and PDF. */
    @Test
    @Config(qualifiers = "h1500dp")
    public void fileMessagesShowTheirInfoAndOpenInThePreview() throws Exception {
        // The h1500dp qualifier makes the screen tall enough that all five rows are laid out, so
        // getChildAt(i) is row i. Each upload returns an id, which the message text carries after
        // the comma.
        bor.say("101", "(!PDV!) notes.txt," + bor.upload("notes.txt", "first line\nsecond line".getBytes(StandardCharsets.UTF_8)));
        String photo = bor.upload("photo.jpg", jpeg());
        bor.say("101", "(!PDV!) photo.jpg," + photo);
        bor.say("101", "(!PDV!) data.xyz," + bor.upload("data.xyz", new byte[]{1, 2, 3}));
        String pdf = bor.upload("plan.pdf", PDF.getBytes(StandardCharsets.US_ASCII));
        bor.say("101", "(!PDV!) plan.pdf," + pdf);
        ChatActivity chat = open(BOR_CHAT, 5);
        MessagesListView list = list(chat);
        // Binding file rows happens asynchronously, so the test polls until the extension labels,
        // the name without its extension and the image thumbnail have all appeared.
        waitUntil(() -> "TXT".equals(text(list.getChildAt(1), R.id.fileExtensionLabel))
                && "notes".equals(text(list.getChildAt(1), R.id.fileName))
                && "XYZ".equals(text(list.getChildAt(3), R.id.fileExtensionLabel))
                && "PDF".equals(text(list.getChildAt(4), R.id.fileExtensionLabel))
                && thumbnailShown(list.getChildAt(2)));

        list.performItemClick(list.getChildAt(1), 1, 1);
        DocumentPreviewActivity text = preview(chat);
        // The preview shows each line of the text file followed by a newline, including the last
        // one.
        assertEquals("first line\nsecond line\n", text(text, R.id.previewTxtFileView));
        assertEquals("notes", text(text, R.id.txtTitle));

        list.performItemClick(list.getChildAt(2), 2, 2);
        DocumentPreviewActivity image = preview(chat);
        assertEquals(View.VISIBLE, image.findViewById(R.id.previewImagePreview).getVisibility());
        // An image preview titles itself with the upload id plus ".jpg" and the position "1 / 1".
        assertEquals(photo + ".jpg 1 / 1", text(image, R.id.txtTitle));

        list.performItemClick(list.getChildAt(3), 3, 3);
        DocumentPreviewActivity unknown = preview(chat);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.previewNoFile).getVisibility());

        list.performItemClick(list.getChildAt(4), 4, 4);
        DocumentPreviewActivity document = preview(chat);
        assertEquals(View.VISIBLE, document.findViewById(R.id.previewPdfView).getVisibility());
        // The PDF page count appears only after the document loads, hence the wait for "1 / 2".
        waitUntil(() -> (pdf + ".pdf 1 / 2").equals(text(document, R.id.txtTitle)));
    }

    /**
     * A row counts as showing a thumbnail once its picture is something other than the default
     * document icon.
     */
    private static boolean thumbnailShown(View row) {
        Drawable picture = ((ImageView) row.findViewById(R.id.image_placeholder)).getDrawable();
        return picture != null && shadowOf(picture).getCreatedFromResId() != R.drawable.ic_document_message;
    }

    /** The preview the chat asked for, started as the system would. */
    static DocumentPreviewActivity preview(Activity from) {
        // The start can come after background work, so it is polled. Peeking leaves it on
        // Robolectric's list, and getNextStartedActivity then removes it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(DocumentPreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DocumentPreviewActivity.class, intent).setup().get();
    }

    /** A small real JPEG picture. */
    static byte[] jpeg() throws Exception {
        // Encodes a 16x16 RGB image with ImageIO, giving bytes that image decoders accept.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
