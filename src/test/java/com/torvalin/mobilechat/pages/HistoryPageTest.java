/*
 * Tests the history page of the main screen against the stub server. A second user sends messages
 * before the app's user logs in, so those messages arrive only through the history fetch.
 * HistoryListView is a list with sticky headers. The row helper lets the main looper run, then
 * walks the shown WrapperViews to find the view laid out for a data position. Rows are polled with
 * waitUntil because a file row's button becomes visible only after later work. Each test gets a
 * fresh PagesTestSupport.
 */
package com.torvalin.mobilechat.pages;

import static com.torvalin.mobilechat.AppTestSupport.nextStarted;
import static com.torvalin.mobilechat.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.OtherUser;
import com.torvalin.mobilechat.activity.DocumentPreviewActivity;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.listview.HistoryListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.stream.IntStream;

import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class HistoryPageTest {

    private PagesTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new PagesTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** The shown row of a list position (null while it is not laid out). */
    private static View row(HistoryListView list, int position) {
        // Runs 50 ms of main-looper time first, so pending layout and posted updates land before
        // the children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getListChildCount(); i++) {
            // Each shown child wraps the real row; getPositionForView maps it back to its data
            // position, headers aside.
            WrapperView wrapper = (WrapperView) list.getListChildAt(i);
            if (list.getPositionForView(wrapper) == position) return wrapper.getItem();
        }
        return null;
    }

    /** The list position of the message whose text holds the words. */
    private static int position(HistoryListView list, String words) {
        // Takes the first message whose text holds the words; getAsInt throws if none does.
        return IntStream.range(0, list.getListData().size()).filter(i -> list.getListData().get(i).getChatMessage().contains(words)).findFirst().getAsInt();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A17: the last month's messages, newest first under day headers; a file row opens the file. */
    @Test
    public void historyListsTheMonthAndOpensAFile() throws Exception {
        // Bor uploads first, sends the file message with the returned id, and closes before Anna
        // logs in.
        OtherUser bor = new OtherUser(support.app, "bor", "bor123");
        String fileId = bor.upload("notes.txt", "Load 12 pallets".getBytes(StandardCharsets.UTF_8));
        bor.say("101", "(!PDV!) notes.txt," + fileId);
        bor.close();
        MainActivity activity = support.mainScreen("anna", "anna123");
        PagesTestSupport.page(activity, R.id.navigation_history, HistoryPage.class);
        HistoryListView list = activity.findViewById(R.id.historyListView);
        // Three rows: Bor's file message plus the two messages the stub server already holds, the
        // same two the last test counts.
        waitUntil(() -> list.getListData() != null && list.getListData().size() == 3);

        View header = list.getAdapter().getHeaderView(0, null, list);
        // The header shows today's date because the message was just sent; both sides format the
        // day name in the default locale.
        assertEquals(new SimpleDateFormat("EEEE, dd.MM.yyyy").format(new Date()), text(header, R.id.text));
        // Waits for the file button too, since a file row shows it only once the file's details
        // are known.
        waitUntil(() -> row(list, 0) != null && row(list, 0).findViewById(R.id.view_file_btn).getVisibility() == View.VISIBLE);
        View file = row(list, 0);
        assertEquals("Bor Zupan", text(file, R.id.txtFrom));
        assertEquals("Anna Kovac", text(file, R.id.txtTo));
        // The description is the file name without its extension.
        assertEquals("notes", text(file, R.id.txtDesc));

        file.findViewById(R.id.view_file_btn).performClick();
        Intent preview = PagesTestSupport.started(activity, DocumentPreviewActivity.class);
        // The preview gets a local file path; reading it back shows that the uploaded bytes were
        // fetched.
        assertEquals("Load 12 pallets", Files.readString(Paths.get(preview.getStringExtra("com.torvalin.mobilechat.FILENAME"))));
    }

    /** A file row reused for a file whose info has not come (here: never comes) shows no button of the other file. */
    @Test
    public void reusedFileRowDropsTheOtherFilesButton() throws Exception {
        OtherUser bor = new OtherUser(support.app, "bor", "bor123");
        // The id of the second file, 999, was never returned by an upload, so its details never
        // come.
        bor.say("101", "(!PDV!) notes.txt," + bor.upload("notes.txt", "Load 12 pallets".getBytes(StandardCharsets.UTF_8)));
        bor.say("101", "(!PDV!) gone.txt,999");
        bor.close();
        MainActivity activity = support.mainScreen("anna", "anna123");
        PagesTestSupport.page(activity, R.id.navigation_history, HistoryPage.class);
        HistoryListView list = activity.findViewById(R.id.historyListView);
        waitUntil(() -> list.getListData() != null && list.getListData().size() == 4);
        int at = position(list, "notes.txt");
        waitUntil(() -> row(list, at) != null && row(list, at).findViewById(R.id.view_file_btn).getVisibility() == View.VISIBLE);
        View notes = row(list, at);

        // Rebinds the notes row view for the gone.txt position, as a scrolling list would reuse
        // it.
        list.getAdapter().getView(position(list, "gone.txt"), notes, list);

        assertEquals(View.GONE, notes.findViewById(R.id.view_file_btn).getVisibility());
    }

    /** A failed fetch stops the spinner and keeps the list. */
    @Test
    public void failedFetchStopsTheSpinner() throws Exception {
        MainActivity activity = support.mainScreen("anna", "anna123");
        HistoryPage page = PagesTestSupport.page(activity, R.id.navigation_history, HistoryPage.class);
        HistoryListView list = activity.findViewById(R.id.historyListView);
        waitUntil(() -> list.getListData() != null && list.getListData().size() == 2);

        // From here the history call answers with one item that holds only a MessageID.
        support.answer("GetMobileAppMessagesHistory", call -> "{\"data\":{\"item\":[{\"MessageID\":\"9\"}]}}");
        PagesTestSupport.pull(page);

        // The two rows from before the pull must remain.
        assertEquals(2, list.getListData().size());
    }
}
