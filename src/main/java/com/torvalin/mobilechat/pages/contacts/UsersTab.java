/*
 * Shows the user contacts as a list that can be narrowed by a text search, in either single- or
 * multi-choice mode. The full list arrives through setData. loadData then filters it by name
 * against the current search text and passes the result to the list view. setFilter updates the
 * search text, and its boolean decides whether to reapply it right away or wait for the next show
 * or setData. A request to refresh is not handled here: refreshData hands it, tagged USERS, to the
 * tab refresh listener given at construction. Taps toggle selection in multi-choice mode and are
 * then passed to the click listener.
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
 * UsersTab.
 */
public class UsersTab extends AbstractPage {
    private static final String TAG = "UsersTab";

    private ContactsListView mContactsListView;
    private ContactsPage.OnContactClickListener mListener;
    /**
     * Last list given to setData, kept unfiltered so each new search starts from the full set;
     * null before any data.
     */
    private List<ChatContactsResponse.ItemContacts> mAllContacts;
    /**
     * What the list view was last given: either the full list itself or a filtered copy.
     */
    private List<ChatContactsResponse.ItemContacts> mSearchContacts;
    /**
     * Current search text, where null or empty disables filtering.
     */
    private String mSearch = "";
    private boolean mMultiChoice = false;

    /**
     * Null for tabs built by the XML constructors, which makes refreshData a no-op for them.
     */
    private ContactsTabRefreshListener tabRefreshListener;


    /**
     * Both XML constructors pass false, so multi-choice is available only through the
     * three-argument constructor.
     */
    public UsersTab(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, false);
    }

    public UsersTab(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, false);
    }

    /**
     * The listener is stored after init; init does not depend on it.
     */
    public UsersTab(Context context, boolean multiChoice, ContactsTabRefreshListener tabRefreshListener) {
        super(context);
        init(context, multiChoice);

        this.tabRefreshListener = tabRefreshListener;
    }


    /****************************************************************************************************************/

    public String getTitle()
    {
        // Shares the contacts title resource rather than having a users-specific string.
        return getResources().getString(R.string.title_contacts);
    }

    /****************************************************************************************************************/

    public void show()
    {
        // Rebuilds the shown list from the stored data and search text, picking up any filter
        // stored without reloading.
        loadData();
    }

    @Override
    public void refreshData(boolean forceRefresh) {
        // Delegates the reload to the owner with the USERS tag and the caller's force flag;
        // nothing is fetched here.
        if (tabRefreshListener != null) {
            tabRefreshListener.onTabRefresh(ContactsPage.SelectedViewEnum.USERS, forceRefresh);
        }
    }

    /****************************************************************************************************************/

    public void hide()
    {
        hideProgressBar();
    }

    /****************************************************************************************************************/

    private void init(Context pContext, boolean multiChoice)
    {
        // The users layout is attached directly to this page, so the list view lookup below finds
        // it among this view's children.
        LayoutInflater.from(pContext).inflate(R.layout.tab_contacts_users, this, true);

        mContext = pContext;
        mMultiChoice = multiChoice;
        // Uses the helper from the page base class, called before the list view is configured.
        initSwipeRefreshLayout();

        // Multi-choice mode is pushed to the list view so it can render selection, and its scroll
        // listener comes from the page base class.
        mContactsListView = findViewById(R.id.contactsListView);
        mContactsListView.setMultiChoice(mMultiChoice);
        mContactsListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        mContactsListView.setOnScrollListener(new RefreshOnScrollListener());
        mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The clicked row's backing model object; selection is stored on it, so a selected
                // user stays selected while filters change.
                ChatContactsResponse.ItemContacts itemContacts = (ChatContactsResponse.ItemContacts)adapterView.getItemAtPosition(position);

                // Selection toggles only in multi-choice mode; refreshViews redraws rows to show
                // the new state before the listener runs.
                if(mMultiChoice)
                {
                    if(!itemContacts.isSelected())
                    {
                        itemContacts.setSelected(true);
                    }
                    else
                    {
                        itemContacts.setSelected(false);
                    }
                    mContactsListView.refreshViews();
                }

                // Called in both modes after any toggle, so the listener sees the item's updated
                // selected flag.
                if(mListener != null)
                {
                    mListener.itemClicked(position, itemContacts);
                }
            }
        });
        // Requires an Activity context; any other context makes this cast throw during
        // construction.
        mContactsListView.setOnTouchListener(new OnSwipeTouchListener((Activity)mContext) {
            public void onSwipeRight() {
            }

            public void onSwipeLeft() {
            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {
                // Swiping down over the list hides the keyboard; the other directions are left
                // empty.
                KeyboardUtils.hideKeyboard((Activity)mContext);
            }

            public void onSwipeRightCorner() {
            }

            public void onSwipeLeftCorner() {
            }
        });
    }

    /****************************************************************************************************************/

    public void setListener(ContactsPage.OnContactClickListener pListener)
    {
        this.mListener = pListener;
    }

    /****************************************************************************************************************/

    public void setData(List<ChatContactsResponse.ItemContacts> data)
    {
        // Replaces the stored list and immediately re-runs the current filter over it.
        this.mAllContacts = data;
        loadData();
    }

    /****************************************************************************************************************/

    private void loadData()
    {
        // A fresh empty list, so a search matching nobody clears the view instead of keeping old
        // rows.
        mSearchContacts = new ArrayList<>();

        if (mAllContacts != null)
        {
            // No search text means no copy: the full list object itself is shown.
            if (StringUtils.isNullOrEmpty(mSearch))
            {
                mSearchContacts = mAllContacts;
            }
            else
            {
                for (int i = 0; i < mAllContacts.size(); i++) {
                    // Null entries and entries with no name can never match and are left out.
                    if (mAllContacts.get(i) != null) {
                        if (!StringUtils.isNullOrEmpty(mAllContacts.get(i).getName())) {
                            String contactTitle = mAllContacts.get(i).getName();
                            // Both sides are upper-cased, making the substring test
                            // case-insensitive. Example: search "ann" keeps "Joanna" and "ANNE"
                            // but drops "Jan".
                            if (contactTitle.toUpperCase().contains(mSearch.toUpperCase())) {
                                mSearchContacts.add(mAllContacts.get(i));
                            }
                        }
                    }
                }
            }

            // Only reached when data exists; before the first setData the list view is left as it
            // was.
            mContactsListView.updateList(mSearchContacts);
        }

        // Runs whether or not there was data, so the progress bar does not stay visible on an
        // empty load.
        hideProgressBar();
        invalidate();
    }

    /****************************************************************************************************************/

    public void setFilter(String pFilter, boolean pLoadData)
    {
        // The new text is kept even when pLoadData is false and is applied by the next show or
        // setData.
        mSearch = pFilter;
        if(pLoadData)
        {
            loadData();
        }
    }

    /****************************************************************************************************************/

    @Override
    public void menuClicked(int id)
    {
    }

    /****************************************************************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /****************************************************************************************************************/
    /********************************************************************************************************************/
}
