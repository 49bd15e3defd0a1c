/*
 * Displays a searchable list of group contacts inside a page and reports taps and refresh requests
 * outward. setData stores the full list, and loadData derives the visible subset from it using the
 * current search text before handing that subset to the list view. setFilter changes the search
 * text and reapplies it only when asked; otherwise the new text takes effect at the next show or
 * setData. refreshData does not load anything itself; it forwards the request to the tab refresh
 * listener, tagged as the GROUPS tab. The context passed in must be an Activity, because the swipe
 * listener casts it.
 */
package com.torvalin.mobilechat.pages.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.listview.ContactsListView;
import com.torvalin.mobilechat.pages.AbstractPage;
import com.torvalin.mobilechat.utils.KeyboardUtils;
import com.torvalin.mobilechat.utils.OnSwipeTouchListener;
import com.torvalin.mobilechat.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/********************************************************************************************************************/
/**
 * GroupsTab.
 */
public class GroupsTab extends AbstractPage
{
    private static final String TAG = "GroupsTab";

    private ContactsListView mContactsListView;
    private ContactsPage.OnContactClickListener mListener;
    /**
     * Unfiltered list from the last setData; null until data arrives, and while null loadData
     * leaves the list view untouched.
     */
    private List<ChatContactsResponse.ItemContacts> mAllContacts;
    /**
     * Subset currently handed to the list view. It is rebuilt on every loadData call.
     */
    private List<ChatContactsResponse.ItemContacts> mSearchContacts;
    /**
     * Search text; empty or null means no filtering. The default of an empty string shows
     * everything.
     */
    private String mSearch = "";
    private boolean mMultiChoice = false;

    /**
     * Only set by the three-argument constructor, so tabs inflated from XML ignore refreshData.
     */
    private ContactsTabRefreshListener tabRefreshListener;


    /**
     * The XML constructors always start in single-choice mode.
     */
    public GroupsTab(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, false);
    }

    public GroupsTab(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, false);
    }

    /**
     * init runs before the refresh listener is stored, which is fine because init never reads it.
     */
    public GroupsTab(Context context, boolean multiChoice, ContactsTabRefreshListener tabRefreshListener) {
        super(context);
        init(context, multiChoice);

        this.tabRefreshListener = tabRefreshListener;
    }


    /****************************************************************************************************************/

    public String getTitle() {
        // Returns the same contacts title string resource as the other contact tabs.
        return getResources().getString(R.string.title_contacts);
    }

    /****************************************************************************************************************/

    public void show() {
        // Reapplies the current filter to the stored data, so a filter set with refreshList false
        // becomes visible here.
        loadData();
    }

    @Override
    public void refreshData(boolean forceRefresh) {
        // The enum tag tells the listener which tab asked; forceRefresh is passed through
        // unchanged.
        if (tabRefreshListener != null) {
            tabRefreshListener.onTabRefresh(ContactsPage.SelectedViewEnum.GROUPS, forceRefresh);
        }
    }

    /****************************************************************************************************************/

    public void hide() {
        hideProgressBar();
    }

    /****************************************************************************************************************/

    private void init(Context context, boolean multiChoice) {
        // Inflating with attachToRoot true adds the layout's views to this page, so findViewById
        // below can locate the list view.
        LayoutInflater.from(context).inflate(R.layout.tab_contacts_groups, this, true);

        mContext = context;
        mMultiChoice = multiChoice;
        initSwipeRefreshLayout();

        mContactsListView = findViewById(R.id.contactsListView);
        mContactsListView.setMultiChoice(mMultiChoice);
        mContactsListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        mContactsListView.setOnScrollListener(new RefreshOnScrollListener());
        mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is the model object itself, so its selected flag survives filtering:
                // loadData keeps the same object references.
                ChatContactsResponse.ItemContacts itemContacts = (ChatContactsResponse.ItemContacts) adapterView.getItemAtPosition(position);

                // In multi-choice mode a tap flips the selected flag and redraws the rows; the
                // listener is notified in both modes.
                if (mMultiChoice) {
                    if (!itemContacts.isSelected()) {
                        itemContacts.setSelected(true);
                    } else {
                        itemContacts.setSelected(false);
                    }
                    mContactsListView.refreshViews();
                }

                if (mListener != null) {
                    // The position is the one the list view reports, which refers to the currently
                    // shown subset and not to the full list.
                    mListener.itemClicked(position, itemContacts);
                }
            }
        });
        // This cast throws ClassCastException if the tab was built with a non-Activity context.
        mContactsListView.setOnTouchListener(new OnSwipeTouchListener((Activity) mContext) {
            public void onSwipeRight() {
            }

            public void onSwipeLeft() {
            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {
                // A downward swipe over the list dismisses the soft keyboard, for example after
                // typing a search; the other swipe directions do nothing.
                KeyboardUtils.hideKeyboard((Activity) mContext);
            }

            public void onSwipeRightCorner() {
            }

            public void onSwipeLeftCorner() {
            }
        });
    }

    /****************************************************************************************************************/

    public void setListener(ContactsPage.OnContactClickListener listener) {
        this.mListener = listener;
    }

    /****************************************************************************************************************/

    public void setData(List<ChatContactsResponse.ItemContacts> data) {
        // The list is stored by reference and filtered at once with the current search text.
        this.mAllContacts = data;
        loadData();
    }

    /****************************************************************************************************************/

    private void loadData() {
        // Starts empty so that a search with no hits shows an empty list.
        mSearchContacts = new ArrayList<>();

        if (mAllContacts != null) {
            if (StringUtils.isNullOrEmpty(mSearch)) {
                // With no search text, the shown list is the same object as the full list, not a
                // copy.
                mSearchContacts = mAllContacts;
            } else {
                for (int i = 0; i < mAllContacts.size(); i++) {
                    if (mAllContacts.get(i) != null) {
                        if (!StringUtils.isNullOrEmpty(mAllContacts.get(i).getName())) {
                            String contactTitle = mAllContacts.get(i).getName();
                            // Case-insensitive substring match on the name. Example: searching
                            // "ab" keeps "Abby" and "CABLE" but not "Bob". Null items and items
                            // with empty names are skipped.
                            if (contactTitle.toUpperCase().contains(mSearch.toUpperCase())) {
                                mSearchContacts.add(mAllContacts.get(i));
                            }
                        }
                    }
                }
            }

            // Skipped when no data has arrived yet, so the list view keeps whatever it showed
            // before.
            mContactsListView.updateList(mSearchContacts);
        }

        // The progress bar is hidden and the view invalidated even when there is no data.
        hideProgressBar();
        invalidate();
    }

    /****************************************************************************************************************/

    public void setFilter(String filter, boolean refreshList) {
        // With refreshList false only the text is stored; the list changes on the next show or
        // setData.
        mSearch = filter;
        if (refreshList) {
            loadData();
        }
    }

    /****************************************************************************************************************/

    @Override
    public void menuClicked(int id) {
    }

    /****************************************************************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /****************************************************************************************************************/
    /********************************************************************************************************************/
}
