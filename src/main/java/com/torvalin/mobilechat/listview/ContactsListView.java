/*
 * Shows a list of ItemContacts in a sticky-header list, where rows are grouped under the
 * upper-cased first letter of each contact's name and the current group's letter stays pinned at
 * the top. As in the group detail list, the caller's list is held by reference: updateList
 * replaces it and notifies the adapter, and refreshViews redraws after in-place changes such as
 * toggling selection. In multi-choice mode each row shows a selected or unselected marker from
 * ItemContacts.isSelected. The view also keeps itself and its children out of autofill.
 */
package com.torvalin.mobilechat.listview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse.ItemContacts;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.utils.StringUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactsListView extends StickyListHeadersListView {

    private static final String TAG = ContactsListView.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * The list is the caller's own object, not a copy, and getListData hands the same reference
     * back.
     */
    private List<ItemContacts> mItemsList;
    private CustomAdapter mCustomAdapter;
    /**
     * False by default, which hides the selection markers.
     */
    private boolean mMultiChoice;

    public ContactsListView(Context context) {
        super(context);
        init(context);
    }

    public ContactsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContactsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);

        mCustomAdapter = new CustomAdapter();
        ContactsListView.this.setAdapter(mCustomAdapter);

    }

    public void updateList(List<ItemContacts> data) {
        // A null list is allowed and shows no rows, because getCount then returns 0.
        mItemsList = data;
        mCustomAdapter.notifyDataSetChanged();
        ContactsListView.this.invalidateViews();
    }

    /**
     * Needed after changing isSelected on items or calling setMultiChoice, since neither notifies
     * the adapter.
     */
    public void refreshViews() {
        mCustomAdapter.notifyDataSetChanged();
        ContactsListView.this.invalidateViews();
    }

    private class CustomAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        @Override
        public int getCount() {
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
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            View item = view;
            // Reuses a recycled row when offered; otherwise inflates a new row with no parent.
            if(item == null) {
                item = LayoutInflater.from(ContactsListView.this.getContext()).inflate(R.layout.contacts_list_view_item, null);
            }

            ItemContacts data = (ItemContacts) this.getItem(position);
            if(data != null) {
                ImageView selectedImg = item.findViewById(R.id.imgSelected);
                // Visibility and drawable are both set on each bind, so a recycled row always
                // matches the current mode and this item's selection.
                if(mMultiChoice) {
                    selectedImg.setVisibility(View.VISIBLE);
                    if(data.isSelected()) {
                        selectedImg.setImageDrawable(getResources().getDrawable(R.drawable.selected_item));
                    } else {
                        selectedImg.setImageDrawable(getResources().getDrawable(R.drawable.unselected_item));
                    }
                } else {
                    selectedImg.setVisibility(View.GONE);
                }


                TextView name = item.findViewById(R.id.txtName);
                // Rows use getName(true), while the header text and header id use getName() with
                // no argument.
                name.setText(data.getName(true));

                ChatClientType type = data.getType();

                // Types other than these three, including null, show the person icon the row is
                // inflated with, not what a recycled row last showed.
                if(type == ChatClientType.USER) {
                    ImageView topImg = item.findViewById(R.id.imgTop);
                    topImg.setImageDrawable(getResources().getDrawable(R.drawable.person));
                } else if(type == ChatClientType.VEHICLE) {
                    ImageView topImg = item.findViewById(R.id.imgTop);
                    topImg.setImageDrawable(getResources().getDrawable(R.drawable.vehicle));
                } else if(type == ChatClientType.VEHICLE_GROUP || type == ChatClientType.CHAT_GROUP) {
                    ImageView topImg = item.findViewById(R.id.imgTop);
                    topImg.setImageDrawable(getResources().getDrawable(R.drawable.group));
                } else {
                    ImageView topImg = item.findViewById(R.id.imgTop);
                    topImg.setImageDrawable(getResources().getDrawable(R.drawable.person));
                }
            }

            return item;
        }


        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            View view;
            // Header views are recycled with a HeaderViewHolder kept in the view's tag, so
            // findViewById runs only when a header is first inflated.
            if (convertView == null) {
                holder = new HeaderViewHolder();
                view = inflater.inflate(R.layout.sticky_header, parent, false);
                holder.text = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }

            // For example the name "maria" gives the header "M"; an empty list or an empty or null
            // name gives a blank header.
            if(mItemsList != null && mItemsList.size() > 0 && !StringUtils.isNullOrEmpty(mItemsList.get(position).getName())) {
                // Concatenating with "" turns the first upper-cased character into a String for
                // setText.
                String headerText = "" + mItemsList.get(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
                holder.text.setText(headerText);
            } else {
                holder.text.setText("");
            }

            return view;
        }

        @Override
        public long getHeaderId(int position) {
            // Must agree with getHeaderView: the id is the character code of the same letter, so
            // 'M' gives 77, and 0 stands for a missing name. The sticky-header library starts a
            // new header wherever the id changes from one row to the next, so a list that is not
            // in name order shows the same letter more than once.
            if(mItemsList != null && mItemsList.size() > 0 && !StringUtils.isNullOrEmpty(mItemsList.get(position).getName())) {
                return mItemsList.get(position).getName().toUpperCase().subSequence(0, 1).charAt(0);
            }else {
                return 0;
            }
        }

        /**
         * Holds the header's TextView so a recycled header can be refilled without another lookup.
         */
        class HeaderViewHolder {
            TextView text;
        }

        class ViewHolder {
            TextView text;
        }
    }

    public List<ItemContacts> getListData() {
        return mItemsList;
    }

    public void setMultiChoice(boolean flag) {
        // Takes effect on a row only when it is next bound, for example after refreshViews.
        this.mMultiChoice = flag;
    }

    @Override
    public void setImportantForAutofill(int mode) {
        // The mode argument is ignored: on API 26 and later autofill is always turned off for this
        // view and its descendants, and on older versions nothing is done because the autofill
        // framework does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }
}
