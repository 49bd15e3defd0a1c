/*
 * Lists vehicle contacts that can be narrowed by a search on their names. setData stores the
 * complete list, and loadData builds the visible subset from it with the current search text, then
 * passes that subset to the list view. setFilter sets that text, and reapplies it right away only
 * when asked; show and setData also reapply it. Refreshing is handed off: refreshData calls the
 * tab refresh listener with the VEHICLE tag and the force flag. Taps toggle selection on the item
 * in multi-choice mode and are reported to the click listener. The context must be an Activity for
 * the swipe handling.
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
 * VehicleTab.
 */
public class VehicleTab extends AbstractPage
{
    private static final String TAG = "VehicleTab";

    private ContactsListView mContactsListView;
    private ContactsPage.OnContactClickListener mListener;
    /**
     * Complete list from the last setData; stays null until data is given, and then loadData
     * leaves the list view alone.
     */
    private List<ChatContactsResponse.ItemContacts> mAllContacts;
    /**
     * The list last shown, either the complete list object or a filtered subset built in loadData.
     */
    private List<ChatContactsResponse.ItemContacts> mSearchContacts;
    /**
     * Active search text; an empty or null value shows every vehicle.
     */
    private String mSearch = "";
    private boolean mMultiChoice = false;

    /**
     * Stays null for tabs inflated from XML, so their refresh requests go nowhere.
     */
    private ContactsTabRefreshListener tabRefreshListener;


    /**
     * XML-inflated tabs always use single-choice mode and have no refresh listener.
     */
    public VehicleTab(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, false);
    }

    public VehicleTab(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, false);
    }

    /**
     * Only this constructor enables multi-choice and sets the refresh listener; the listener is
     * stored after init, which does not read it.
     */
    public VehicleTab(Context context, boolean multiChoice, ContactsTabRefreshListener tabRefreshListener) {
        super(context);
        init(context, multiChoice);

        this.tabRefreshListener = tabRefreshListener;
    }

    /****************************************************************************************************************/

    public String getTitle()
    {
        // Uses the shared contacts title string, so the title does not say which tab this is.
        return getResources().getString(R.string.title_contacts);
    }

    /****************************************************************************************************************/

    public void show()
    {
        // Re-runs the filter on the stored list; a filter stored earlier without reloading shows
        // up here.
        loadData();
    }

    @Override
    public void refreshData(boolean forceRefresh) {
        // Passes VEHICLE so the listener knows which tab to reload, along with the caller's force
        // flag.
        if (tabRefreshListener != null) {
            tabRefreshListener.onTabRefresh(ContactsPage.SelectedViewEnum.VEHICLE, forceRefresh);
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
        // The vehicle layout is attached to this page so findViewById below can reach its list
        // view.
        LayoutInflater.from(pContext).inflate(R.layout.tab_contacts_vehicle, this, true);

        mContext = pContext;
        mMultiChoice = multiChoice;
        // Called before the list view is configured; initSwipeRefreshLayout and the scroll
        // listener below come from the page base class.
        initSwipeRefreshLayout();

        // The layout must contain a view with id contactsListView, or the setup calls below fail
        // on null.
        mContactsListView = findViewById(R.id.contactsListView);
        mContactsListView.setMultiChoice(mMultiChoice);
        mContactsListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        mContactsListView.setOnScrollListener(new RefreshOnScrollListener());
        mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // The cast relies on the adapter holding contact items; this is the same object
                // stored in the full list.
                ChatContactsResponse.ItemContacts itemContacts = (ChatContactsResponse.ItemContacts)adapterView.getItemAtPosition(position);

                // In multi-choice mode a tap flips the item's selected flag. Because the flag
                // lives on the shared model object, it survives later filtering.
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

                // The listener is called after any toggle, with the position as reported by the
                // list view in the shown subset.
                if(mListener != null)
                {
                    mListener.itemClicked(position, itemContacts);
                }
            }
        });
        // Casting mContext to Activity throws if the tab was created with another kind of context.
        mContactsListView.setOnTouchListener(new OnSwipeTouchListener((Activity)mContext) {
            public void onSwipeRight() {
            }

            public void onSwipeLeft() {
            }

            public void onSwipeTop() {
            }

            public void onSwipeBottom() {
                // Only a downward swipe does anything here: it hides the soft keyboard.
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
        // Stores the new list by reference and applies the current search to it at once.
        this.mAllContacts = data;
        loadData();
    }

    /****************************************************************************************************************/

    private void loadData()
    {
        // Reset to empty first, so an unmatched search displays nothing rather than stale results.
        mSearchContacts = new ArrayList<>();

        if (mAllContacts != null)
        {
            if (StringUtils.isNullOrEmpty(mSearch))
            {
                // Without search text no filtering is done, and the shown list is the complete
                // list object itself.
                mSearchContacts = mAllContacts;
            }
            else
            {
                for (int i = 0; i < mAllContacts.size(); i++)
                {
                    // Skips null entries so getName is never called on null.
                    if(mAllContacts.get(i) != null)
                    {
                        // Vehicles without a name are excluded from every search result.
                        if(!StringUtils.isNullOrEmpty(mAllContacts.get(i).getName()))
                        {
                            String contactTitle = mAllContacts.get(i).getName();
                            // Case-insensitive: both strings are upper-cased before the substring
                            // check. Example: "tr" matches "Truck 7" and "PATROL" but not "Van".
                            if(contactTitle.toUpperCase().contains(mSearch.toUpperCase()))
                            {
                                mSearchContacts.add(mAllContacts.get(i));
                            }
                        }
                    }
                }
            }

            // Skipped when setData has not supplied a list yet, so the view keeps its previous
            // rows.
            mContactsListView.updateList(mSearchContacts);
        }

        // Hidden unconditionally, including when no data has arrived yet.
        hideProgressBar();
        invalidate();
    }

    /****************************************************************************************************************/

    public void setFilter(String pFilter, boolean pLoadData)
    {
        // Stored immediately; with pLoadData false the list changes only at the next show or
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
