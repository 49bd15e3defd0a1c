/*
 * Shows conversations in a ListView whose inner BaseAdapter reads whatever list was last passed to
 * updateList. getView fills each row with the name, a short text that getDescText derives from the
 * last message, the time, an unread badge hidden at zero, and an icon chosen by client type.
 * Before the first updateList the list is null and the adapter reports zero rows.
 */
package com.torvalin.mobilechat.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.utils.DateUtils;
import com.torvalin.mobilechat.utils.MessageUtils;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import java.util.List;

/**
 * Conversation list: one row per CustomGroup with its name, last message, time and unread count.
 * There are no header rows, so a click position indexes the list given to updateList.
 */
public class GroupsListView extends ListView {

    /**
     * Kept by reference, so changes made to the list elsewhere appear only after another
     * updateList.
     */
    private List<CustomGroup> mItemsList;
    private final CustomAdapter mCustomAdapter = new CustomAdapter();

    public GroupsListView(Context context) {
        super(context);
        init();
    }

    public GroupsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Each constructor calls this, so the adapter is attached however the view is inflated.
        setAdapter(mCustomAdapter);
    }

    public void updateList(List<CustomGroup> data) {
        mItemsList = data;
        mCustomAdapter.notifyDataSetChanged();
    }

    /**
     * The text shown for a last message: a file message shows its file name, a web link its label,
     * other text with its line breaks restored.
     */
    private String getDescText(String desc) {
        if (MessageUtils.startsWithFilePrefix(desc)) {
            // "(!PDV!) name,fileId"
            int comma = desc.lastIndexOf(',');
            // lastIndexOf keeps commas inside the file name; with no comma, or one at index 0, the
            // whole text is used.
            String name = comma > 0 ? desc.substring(0, comma) : desc;
            // Drops the first seven characters, e.g. "(!PDV!) report.pdf,123" becomes "(!PDV!)
            // report.pdf", then "report.pdf" after trimming.
            return getResources().getString(R.string.file) + ": " + name.substring(7).trim();
        }
        // A web link is shown by its label only when a comma follows at least one character;
        // otherwise it falls through to plain text processing.
        if (MessageUtils.isWebLinkMessage(desc) && desc.indexOf(',') > 0) {
            return MessageUtils.getLabelFromWebLinkMessage(desc);
        }
        return MessageUtils.processMessage(desc, true);
    }

    private class CustomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItemsList == null ? 0 : mItemsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field is set on each call, including the badge
            // visibility in both directions.
            View item = convertView;
            if (item == null) {
                item = LayoutInflater.from(getContext()).inflate(R.layout.groups_list_view_item, parent, false);
            }
            CustomGroup group = mItemsList.get(position);

            ((TextView) item.findViewById(R.id.txtName)).setText(group.Name);
            ((TextView) item.findViewById(R.id.txtDesc)).setText(getDescText(group.Desc));
            ((TextView) item.findViewById(R.id.txtTime)).setText(DateUtils.getTimeString(getContext(), group.Time));

            TextView unread = item.findViewById(R.id.txtUnread);
            if (group.Unread > 0) {
                unread.setText(String.valueOf(group.Unread));
                unread.setVisibility(View.VISIBLE);
            } else {
                unread.setVisibility(View.GONE);
            }

            ImageView icon = item.findViewById(R.id.imgTop);
            // VEHICLE and USER get their own icons; any other type, including null, gets the group
            // icon.
            if (group.Type == ChatClientType.VEHICLE) {
                icon.setImageResource(R.drawable.vehicle);
            } else if (group.Type == ChatClientType.USER) {
                icon.setImageResource(R.drawable.person);
            } else {
                icon.setImageResource(R.drawable.group);
            }
            return item;
        }
    }
}
