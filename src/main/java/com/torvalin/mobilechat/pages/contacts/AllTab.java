/*
 * Contacts tab that keeps the full list given to setData and filters it by a case-insensitive
 * substring of each name set through setFilter. The result is pushed to the ContactsListView. A
 * tap toggles an item's selection in multi-choice mode and is passed to the contact click listener
 * if one is set. Refresh requests go to the tab refresh listener tagged with the ALL view, and
 * swiping down on the list hides the keyboard.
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

public class AllTab extends AbstractPage {
  private static final String TAG = AllTab.class.getSimpleName();

  /**
   * Stays null until setListener is called; item clicks then only toggle selection.
   */
  private ContactsPage.OnContactClickListener mListener;
  ////////////// PRIVATE VARS /////////////////
  private ContactsTabRefreshListener tabRefreshListener;
  private ContactsListView mContactsListView;
  private List<ChatContactsResponse.ItemContacts> mAllContacts, mSearchContacts;
  /**
   * An empty search string means no filtering, so every contact is shown.
   */
  private String mSearch = "";
  private boolean mMultiChoice = false;

  public AllTab(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, false);
  }

  public AllTab(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, false);
  }

  public AllTab(Context context, boolean multiChoice, ContactsTabRefreshListener tabRefreshListener) {
    super(context);
    init(context, multiChoice);
    // Only this constructor sets the refresh listener; tabs built from XML leave it null, and
    // refreshData then does nothing.
    this.tabRefreshListener = tabRefreshListener;
  }

  @Override
  public String getTitle() {
    return getResources().getString(R.string.title_contacts);
  }

  @Override
  public void show() {
    loadData();
  }

  @Override
  public void refreshData(boolean forceRefresh) {
    if (tabRefreshListener != null) {
      tabRefreshListener.onTabRefresh(ContactsPage.SelectedViewEnum.ALL, forceRefresh);
    }
  }

  @Override
  public void hide() {
    hideProgressBar();
  }

  private void init(Context context, boolean multiChoice) {
    // add view into parent
    LayoutInflater.from(context).inflate(R.layout.tab_contacts_all, this, true);

    mContext = context;
    mMultiChoice = multiChoice;

    // The swipe-refresh setup from the base page runs before the list is looked up.
    initSwipeRefreshLayout();

    mContactsListView = (ContactsListView) findViewById(R.id.contactsListView);
    mContactsListView.setMultiChoice(mMultiChoice);
    // Excludes the list and all of its rows from autofill.
    mContactsListView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

    mContactsListView.setOnScrollListener(new RefreshOnScrollListener());
    mContactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        ChatContactsResponse.ItemContacts item = (ChatContactsResponse.ItemContacts) av.getItemAtPosition(position);

        if (mMultiChoice) {
          // Toggles selection and redraws the rows. The listener below is called after the toggle,
          // so it sees the new selection state.
          if (!item.isSelected()) {
            item.setSelected(true);
          } else {
            item.setSelected(false);
          }
          mContactsListView.refreshViews();
        }

        if (mListener != null) mListener.itemClicked(position, item);
      }
    });
    // The cast requires this tab to be created with an Activity context; any other context throws
    // ClassCastException here.
    mContactsListView.setOnTouchListener(new OnSwipeTouchListener((Activity) mContext) {
      @Override
      public void onSwipeTop() {
      }

      @Override
      public void onSwipeRight() {
      }

      @Override
      public void onSwipeLeft() {
      }

      @Override
      public void onSwipeBottom() {
        // Swiping down on the list hides the soft keyboard. The other swipe directions do nothing.
        KeyboardUtils.hideKeyboard((Activity) mContext);
      }

      @Override
      public void onSwipeLeftCorner() {
      }

      @Override
      public void onSwipeRightCorner() {
      }
    });
  }

  public void setListener(ContactsPage.OnContactClickListener listener) {
    // save the listener for future uses
    mListener = listener;
  }

  public void setData(List<ChatContactsResponse.ItemContacts> list) {
    // save the all contacts list for future uses
    mAllContacts = list;

    // New data is filtered at once with the current search string.
    loadData();
  }

  /**
   * Rebuilds the visible list. An empty filter reuses the mAllContacts list object itself.
   * Otherwise a new list keeps contacts whose upper-cased name contains the upper-cased filter, so
   * "an" matches "Anna" and "Dan". Null items and null or empty names are skipped. When no data
   * has been set, the view is left untouched, but the progress bar is still hidden.
   */
  private void loadData() {
    // reset search contacts list
    mSearchContacts = new ArrayList<ChatContactsResponse.ItemContacts>();

    // check all contacts list
    if (mAllContacts != null) {
      // apply filter

      // check search string
      if (StringUtils.isNullOrEmpty(mSearch)) {
        // set all contacts list to contacts view
        mSearchContacts = mAllContacts;
      } else {
        // loop all contacts list
        for (int i = 0; i < mAllContacts.size(); i++) {
          // check current item name
          if (mAllContacts.get(i) != null && !StringUtils.isNullOrEmpty(mAllContacts.get(i).getName())) {
            // check filter on current item name
            if (mAllContacts.get(i).getName().toUpperCase().contains(mSearch.toUpperCase())) {
              // add current item into filtered list
              mSearchContacts.add(mAllContacts.get(i));
            }
          }
        }
      }

      mContactsListView.updateList(mSearchContacts);
    }

    hideProgressBar();
    invalidate();
  }

  @Override
  public void menuClicked(int selection) {

  }

  public void setFilter(String filter, boolean refresh) {
    // save filter search string
    mSearch = filter;

    // With refresh false, the filter is only stored and is applied on the next show or setData.
    if (refresh) loadData();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }
}
