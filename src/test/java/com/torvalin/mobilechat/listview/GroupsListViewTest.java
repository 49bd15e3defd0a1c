/*
 * Checks how conversation rows are drawn, with no server involved. Groups are built by hand and
 * given to GroupsListView, and each row is inflated through its adapter into a throwaway parent.
 * It also checks how MessageUtils parses the label out of web-link messages.
 */
package com.torvalin.mobilechat.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.utils.MessageUtils;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsListViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a user-type conversation with only the fields a row shows.
     */
    private static CustomGroup group(String name, String desc, int unread) {
        CustomGroup group = new CustomGroup();
        group.Name = name;
        group.Desc = desc;
        group.Unread = unread;
        group.Type = ChatClientType.USER;
        return group;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A conversation row: last text with its line breaks, a file by name, and the unread count only when there is one. */
    @Test
    public void rowsShowLastMessageAndUnreadCount() {
        GroupsListView list = new GroupsListView(context);
        // The %n in the first description should become a line break. The second description is a
        // file message (name photo.jpg, id 17), which should show by name only.
        list.updateList(List.of(group("Bor", "Hello%nthere", 2), group("Cene", "(!PDV!) photo.jpg,17", 0)));
        FrameLayout parent = new FrameLayout(context);

        // Passing null as convertView makes the adapter inflate a fresh row for each position.
        View first = list.getAdapter().getView(0, null, parent);
        View second = list.getAdapter().getView(1, null, parent);

        assertEquals("Bor", text(first, R.id.txtName));
        assertEquals("Hello\nthere", text(first, R.id.txtDesc));
        assertEquals("2", text(first, R.id.txtUnread));
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtUnread).getVisibility());
        // The file row reads as the localized "file" word, a colon and the name; the id after the
        // comma is not shown.
        assertEquals(context.getString(R.string.file) + ": photo.jpg", text(second, R.id.txtDesc));
        // With zero unread the count view is GONE rather than showing 0.
        assertEquals(View.GONE, second.findViewById(R.id.txtUnread).getVisibility());
    }

    /** A web link's label is the text before its comma; a link without a comma has none. */
    @Test
    public void webLinkLabelNeedsAComma() {
        // The label is the text between the (!WL!) marker and the comma.
        assertEquals("Docs", MessageUtils.getLabelFromWebLinkMessage("(!WL!)Docs,https://docs.example"));
        // Without a comma the result is null, not the whole text.
        assertNull(MessageUtils.getLabelFromWebLinkMessage("(!WL!)Docs"));
    }
}
