/*
 * Shows a list of ItemContacts in a plain ListView, one row per contact with a type icon, the
 * display name and a send-message label. The list reference is kept in mItemsList and the inner
 * BaseAdapter reads it directly, so updateList swaps the reference and notifies the adapter, while
 * refreshViews redraws after the caller has changed items in place. Taps on a row and on its send
 * label are reported by position to the OnContactClick listener, which can be set or replaced at
 * any time because each click reads mListener when it happens.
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
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse.ItemContacts;
import com.torvalin.mobilechat.R;

import java.util.List;

public class ContactsGroupDetailListView extends ListView {

    private static final String TAG = ContactsGroupDetailListView.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Held by reference and not copied: updateList stores the given list and getListData returns
     * it, so changes made through either are what the adapter reads.
     */
    private List<ItemContacts> mItemsList;
    private CustomAdapter mCustomAdapter;
    /**
     * Public and also set through setListener; while it is null, clicks are ignored.
     */
    public OnContactClick mListener;

    public ContactsGroupDetailListView(Context context) {
        super(context);
        init(context);
    }

    public ContactsGroupDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactsGroupDetailListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so the adapter exists before updateList or refreshViews use
     * it.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);

        mCustomAdapter = new CustomAdapter();
        ContactsGroupDetailListView.this.setAdapter(mCustomAdapter);

    }

    public void updateList(List<ItemContacts> data) {
        // A null list is allowed and shows no rows, because getCount then returns 0.
        mItemsList = data;
        mCustomAdapter.notifyDataSetChanged();
        // invalidateViews makes every visible row be rebuilt through getView.
        ContactsGroupDetailListView.this.invalidateViews();
    }

    public void refreshViews() {
        mCustomAdapter.notifyDataSetChanged();
        ContactsGroupDetailListView.this.invalidateViews();
    }

    public void setListener(OnContactClick listener) {
        this.mListener = listener;
    }

    private class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null until updateList is first called.
            if (mItemsList != null) {
                return mItemsList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mItemsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it does not follow a contact that moves within the
            // list.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View item = view;
            // Reuses a recycled row when the ListView offers one; otherwise inflates a new row
            // with no parent.
            if(item == null) {
                item = LayoutInflater.from(ContactsGroupDetailListView.this.getContext()).inflate(R.layout.contact_group_detail_list_view_item, null);
            }

            ItemContacts data = (ItemContacts) this.getItem(position);
            // A null entry leaves the row as it was inflated or last filled, click listeners
            // included.
            if(data != null) {
                ImageView topImg = item.findViewById(R.id.imgTop);


                // For example VEHICLE selects the vehicle drawable, VEHICLE_GROUP or CHAT_GROUP
                // the group drawable, and any other type or null keeps person; an image is set in
                // every case, so a recycled row never keeps its old icon.
                int imageId = R.drawable.person;
                ChatClientType type = data.getType();
                if(type != null) {
                    switch (data.getType()) {
                        case VEHICLE:
                            imageId = R.drawable.vehicle;
                            break;
                        case VEHICLE_GROUP:
                        case CHAT_GROUP:
                            imageId = R.drawable.group;
                            break;
                        default:
                            imageId = R.drawable.person;
                            break;
                    }
                }

                topImg.setImageResource(imageId);

                TextView name = item.findViewById(R.id.txtName);
                name.setText(data.getName(true));

                // Listeners are set again on each bind, replacing those of the recycled row so
                // that position is this row's current index.
                item.setOnClickListener(clickedView -> {
                    if(mListener != null) {
                        mListener.contactClicked(position);
                    }
                });

                TextView sendMessageTxt = item.findViewById(R.id.txtSendMessage);
                // A tap on the send label goes to sendClicked alone, because the label's own click
                // listener takes the touch before the row's does.
                sendMessageTxt.setOnClickListener(clickedView -> {
                    if(mListener != null) {
                        mListener.sendClicked(position);
                    }
                });
            }

            return item;
        }
    }

    public List<ItemContacts> getListData() {
        return mItemsList;
    }

    /**
     * Both callbacks receive the row position, which indexes the list returned by getListData.
     */
    public interface OnContactClick {
        void contactClicked(int index);
        void sendClicked(int index);
    }
}
