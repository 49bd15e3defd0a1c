/*
 * Shows contacts in four tab views (all, users, vehicles, groups), all fed from one
 * ContactsViewModel whose LiveData is observed with the hosting activity as lifecycle owner. When
 * a contacts list arrives in onChanged, it is stored under a static lock. loadData then splits it
 * into per-tab lists, and refreshDrivers observes driver data, copies driver name, id and phone
 * onto each contact and its group members, and reloads. In multi-choice mode a "send to" bar marks
 * whole categories as selected, and getSelected collects them. The context must be an Activity
 * that is also a LifecycleOwner and a ViewModelStoreOwner, and a MainActivity for the add-contact
 * menu.
 */
package com.torvalin.mobilechat.pages.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.AddContactActivity;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.pages.AbstractPage;
import com.torvalin.mobilechat.utils.StringUtils;
import com.torvalin.mobilechat.views.TopNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Registered as the observer of the contacts LiveData, and passed to each tab as the refresh
 * callback.
 */
public class ContactsPage extends AbstractPage implements Observer<List<ChatContactsResponse.ItemContacts>>, ContactsTabRefreshListener {
    private static final String TAG = ContactsPage.class.getSimpleName();

    /**
     * Identifies the tab view on screen; mCurrentView is null until init ends with
     * tabClicked(ALL).
     */
    public enum SelectedViewEnum {
        ALL,
        USERS,
        VEHICLE,
        GROUPS
    }

    private ContactsViewModel contactsViewModel;

    private EditText editSearch;
    private ImageView imgSearch;
    private TabLayout tabLayout;
    private LinearLayout mContentLayout;
    private AllTab mAllView;
    private UsersTab mUsersView;
    private VehicleTab mVehicleView;
    private GroupsTab mGroupsView;

    /**
     * Non-null only inside tabClicked while a switch is running; a request arriving then is
     * dropped.
     */
    private SelectedViewEnum mNextView;
    private SelectedViewEnum mCurrentView;
    private TabLayout.Tab mTabAllData;
    private TabLayout.Tab mTabUsersData;
    private TabLayout.Tab mTabVehicleData;
    private TabLayout.Tab mTabGroupsData;

    private LinearLayout llSendTo;
    private TextView txtAllContacts;
    private TextView txtAllVehicle;
    private TextView txtAllGroups;
    /**
     * Codes for the send-to bar; mSendType holds one, and tapping the active button again returns
     * it to SEND_NONE.
     */
    private final int SEND_NONE = 0;
    private final int SEND_ALL = 1;
    private final int SEND_VEHICLES = 2;
    private final int SEND_GROUPS = 3;
    private int mSendType = SEND_NONE;
    private boolean mMultiChoice = false;
    /**
     * Last list delivered by the view model, replaced only under CONTACT_LIST_LOCK; null until the
     * first delivery, so loadData does nothing before then. Its items are changed in place by
     * driver updates and selection.
     */
    private List<ChatContactsResponse.ItemContacts> mContactsList;
    /**
     * Static, so it is shared by every ContactsPage; setListener on one page replaces it for all
     * of them.
     */
    public static OnContactClickListener mListener;
    /**
     * Ids compared case-insensitively in loadData; matching contacts are left out of every tab.
     * Null removes none.
     */
    private String[] mListRemoveIDs;
    /**
     * The driver observer refreshDrivers added last; it is replaced, not added to, on the next call.
     */
    private Observer<List<ChatDriversRefreshResponse.ItemDriver>> mDriversObserver;

    public ContactsPage(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, false, false);
    }

    public ContactsPage(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, false, false);
    }

    /**
     * Used when building the page in code; the two layout constructors always pass false for both
     * flags.
     */
    public ContactsPage(Context context, boolean showTopNavigation, boolean multiChoice) {
        super(context);
        init(context, showTopNavigation, multiChoice);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_contacts);
    }

    /**
     * If the view model already holds a contacts value, only driver data is re-fetched; otherwise
     * contacts are requested. refreshDrivers works on mContactsList, so it does nothing while that
     * field is still null.
     */
    @Override
    public void show() {
        if (this.contactsViewModel.getContacts(false).getValue() != null) {
            refreshDrivers(true);
        } else {
            refreshData(true);
        }
    }

    public void setRemoveIDs(String[] listRemoveIDs) {
        this.mListRemoveIDs = listRemoveIDs;
    }

    /**
     * selectedView is not used: a refresh from any tab reloads the whole contact list.
     */
    @Override
    public void onTabRefresh(SelectedViewEnum selectedView, boolean force) {
        refreshData(force);
    }

    /**
     * The progress bar is shown only once an inherited current page is set. The observe call is
     * posted to the UI thread because LiveData.observe must run on the main thread; re-observing
     * with the same owner and observer adds no second registration.
     */
    @Override
    public void refreshData(boolean force) {
        if (this.mCurrentPage != null) {
            this.showProgressBar();
        }

        ((Activity)this.mContext).runOnUiThread(() -> this.contactsViewModel.getContacts(true).observe((LifecycleOwner)this.mContext, this));
    }

    /**
     * Looks driver entries up by chat client id for every contact and every member of a group
     * contact, then rebuilds the tabs. Example: drivers for id "a" only, contacts "a" and "b": "a"
     * gets that driver's name, id and phone, while the driver fields of "b" are set to null.
     */
    private void refreshDrivers(boolean forceDriverRefresh) {
        synchronized (CONTACT_LIST_LOCK) {
            // The list present at call time is the one updated with driver data
            List<ChatContactsResponse.ItemContacts> contactsList = this.mContactsList;
            if (contactsList != null) {
                // The previous observer is removed on the main thread too, just before its
                // replacement is added, so two quick calls leave one observer.
                ((Activity) this.mContext).runOnUiThread(() -> {
                    if (this.mDriversObserver != null) {
                        this.contactsViewModel.getDrivers(false).removeObserver(this.mDriversObserver);
                    }
                    this.contactsViewModel.getDrivers(forceDriverRefresh)
                    .observe((LifecycleOwner) this.mContext, this.mDriversObserver = responseItem -> {
                        // A null response is treated as empty, so every contact's driver fields
                        // are cleared.
                        Map<String,ChatDriversRefreshResponse.ItemDriver> mapDriverItems = new HashMap<>(null == responseItem ? 0 : responseItem.size());
                        if (null != responseItem) {
                            for (ChatDriversRefreshResponse.ItemDriver driverItem : responseItem) {
                                mapDriverItems.put(driverItem.getChatClientID(), driverItem);
                            }
                        }

                        // Iterates the list captured at call time, even if onChanged has since
                        // stored a newer one.
                        for (ChatContactsResponse.ItemContacts item : contactsList) {
                            ChatDriversRefreshResponse.ItemDriver driverItem = mapDriverItems.get(item.getId());
                            if (null != driverItem) {
                                item.setDriverName(driverItem.getDriverName());
                                item.setDriverID(driverItem.getDriverID());
                                item.setDriverPhone(driverItem.getDriverPhone());
                            } else {
                                item.setDriverName(null);
                                item.setDriverID(null);
                                item.setDriverPhone(null);
                            }

                            // Group members get the same lookup, and storeMemberArrayAsMember runs
                            // after each member is updated.
                            if (null != item.getMembers()) {
                                for (ChatContactsResponse.ItemContacts itemMember : item.getMembers().getMemberArray()) {
                                    driverItem = mapDriverItems.get(itemMember.getId());
                                    if (null != driverItem) {
                                        itemMember.setDriverName(driverItem.getDriverName());
                                        itemMember.setDriverID(driverItem.getDriverID());
                                        itemMember.setDriverPhone(driverItem.getDriverPhone());
                                    } else {
                                        itemMember.setDriverName(null);
                                        itemMember.setDriverID(null);
                                        itemMember.setDriverPhone(null);
                                    }
                                    item.getMembers().storeMemberArrayAsMember();
                                }
                            }
                        }

                        // Re-splits the tabs with the new driver fields; with null it also clears
                        // every contact's selection.
                        this.loadData(null);
                    });
                });
            }
        }
    }

    /**
     * Shows the new list at once without driver data, then forces a driver fetch that reloads the
     * tabs again once it answers.
     */
    @Override
    public void onChanged(List<ChatContactsResponse.ItemContacts> responseItem) {
        synchronized (CONTACT_LIST_LOCK) {
            this.mContactsList = responseItem;
        }

        ((Activity)this.mContext).runOnUiThread(() -> {
            this.loadData(null);
            refreshDrivers(true);
        });
    }

    /**
     * Only the add-contact entry is handled. It starts AddContactActivity through a cast to
     * MainActivity, so the result goes to that activity; onActivityResult here is empty.
     */
    @Override
    public void menuClicked(final int menuID) {
        switch (menuID) {
            // add contact menu entry
            case TopNavigationView.CLICKED_CONTACTS:
                Intent intent = new Intent(this.mContext, AddContactActivity.class);
                ((MainActivity)this.mContext).startActivityForResult(intent, AddContactActivity.PICK_MULTIPLE_CONTACT_REQUEST);
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    @Override
    public void hide() {
        this.hideProgressBar();
    }

    /**
     * The layout must be inflated before any findViewById, and the four tab views must exist
     * before the listeners that use them. The tabs are added before the selection listener, so
     * setup fires no tabClicked; the final tabClicked(ALL) puts the first view on screen.
     */
    private void init(final Context context, boolean showTopNav, boolean multiChoice) {
        LayoutInflater.from(context).inflate(R.layout.page_contacts, this, true);

        this.mContext = context;
        this.mMultiChoice = multiChoice;

        // All four tab views are built once and reused; switching tabs only detaches and
        // re-attaches them.
        this.mAllView = new AllTab(this.mContext, this.mMultiChoice, this);
        this.mUsersView = new UsersTab(this.mContext, this.mMultiChoice, this);
        this.mVehicleView = new VehicleTab(this.mContext, this.mMultiChoice, this);
        this.mGroupsView = new GroupsTab(this.mContext, this.mMultiChoice, this);

        this.tabLayout = findViewById(R.id.tabs);
        this.tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorWhite));

        // Each tab also gets a TextView from R.layout.custom_tab with the same label. getTabAt
        // indexes 0 to 3 follow the order the tabs are added.
        this.mTabAllData = this.tabLayout.newTab();
        this.mTabAllData.setText(getResources().getString(R.string.all));
        this.tabLayout.addTab(this.mTabAllData);
        TextView tabOne = (TextView) LayoutInflater.from(this.mContext).inflate(R.layout.custom_tab, null);
        tabOne.setText(getResources().getString(R.string.all));
        this.tabLayout.getTabAt(0).setCustomView(tabOne);

        this.mTabUsersData = this.tabLayout.newTab();
        this.mTabUsersData.setText(getResources().getString(R.string.users));
        this.tabLayout.addTab(this.mTabUsersData);
        TextView tabTwo = (TextView) LayoutInflater.from(this.mContext).inflate(R.layout.custom_tab, null);
        tabTwo.setText(getResources().getString(R.string.users));
        this.tabLayout.getTabAt(1).setCustomView(tabTwo);

        this.mTabVehicleData = this.tabLayout.newTab();
        this.mTabVehicleData.setText(getResources().getString(R.string.vehicles));
        this.tabLayout.addTab(this.mTabVehicleData);
        TextView tabThree = (TextView) LayoutInflater.from(this.mContext).inflate(R.layout.custom_tab, null);
        tabThree.setText(getResources().getString(R.string.vehicles));
        this.tabLayout.getTabAt(2).setCustomView(tabThree);

        this.mTabGroupsData = this.tabLayout.newTab();
        this.mTabGroupsData.setText(getResources().getString(R.string.groups));
        this.tabLayout.addTab(this.mTabGroupsData);
        TextView tabFour = (TextView) LayoutInflater.from(this.mContext).inflate(R.layout.custom_tab, null);
        tabFour.setText(getResources().getString(R.string.groups));
        this.tabLayout.getTabAt(3).setCustomView(tabFour);

        // Scoped to the activity, so every page in the same activity shares this view model and
        // its LiveData.
        this.contactsViewModel = new ViewModelProvider((ViewModelStoreOwner)this.mContext).get(ContactsViewModel.class);
        // Forces a contacts fetch at construction; the result arrives in onChanged.
        this.contactsViewModel.getContacts(true).observe((LifecycleOwner)this.mContext, this);

        this.mContentLayout = (LinearLayout)findViewById(R.id.container);
        // Starting from null lets the first tabClicked(ALL) pass its inequality check, and
        // changeContentViewTo then has no previous view to hide.
        this.mCurrentView = null;

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == mTabAllData) {
                    tabClicked(SelectedViewEnum.ALL);
                } else if ( tab == mTabUsersData) {
                    tabClicked(SelectedViewEnum.USERS);
                } else if (tab == mTabVehicleData) {
                    tabClicked(SelectedViewEnum.VEHICLE);
                } else if (tab == mTabGroupsData) {
                    tabClicked(SelectedViewEnum.GROUPS);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        this.editSearch = (EditText)findViewById(R.id.editSearch);
        this.editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAllView.setFilter(editSearch.getText().toString(), false);
                mUsersView.setFilter(editSearch.getText().toString(), false);
                mVehicleView.setFilter(editSearch.getText().toString(), false);
                mGroupsView.setFilter(editSearch.getText().toString(), false);
                if (mCurrentView == SelectedViewEnum.ALL) {
                    mAllView.setFilter(editSearch.getText().toString(), true);
                } else if (mCurrentView == SelectedViewEnum.USERS) {
                    mUsersView.setFilter(editSearch.getText().toString(), true);
                } else if (mCurrentView == SelectedViewEnum.VEHICLE) {
                    mVehicleView.setFilter(editSearch.getText().toString(), true);
                } else if (mCurrentView == SelectedViewEnum.GROUPS) {
                    mGroupsView.setFilter(editSearch.getText().toString(), true);
                }
                if (StringUtils.isNullOrEmpty(editSearch.getText().toString())) {
                    imgSearch.setImageDrawable(getResources().getDrawable(R.drawable.search));
                } else {
                    imgSearch.setImageDrawable(getResources().getDrawable(R.drawable.close));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.imgSearch = (ImageView)findViewById(R.id.imgSearch);
        this.imgSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editSearch.setText("");
            }
        });

        this.llSendTo = findViewById(R.id.llSendTo);
        // The send-to bar is only usable when picking several contacts.
        if (mMultiChoice) {
            this.llSendTo.setVisibility(View.VISIBLE);
        } else {
            this.llSendTo.setVisibility(View.GONE);
        }

        this.txtAllContacts = findViewById(R.id.txtAllContacts);
        this.txtAllContacts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button toggles: a first tap selects its category, a second tap on the same
                // button clears it.
                if (mSendType != SEND_ALL) {
                    setSendToSelected(SEND_ALL);
                } else {
                    setSendToSelected(SEND_NONE);
                }
            }
        });
        this.txtAllVehicle = findViewById(R.id.txtAllVehicles);
        this.txtAllVehicle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSendType != SEND_VEHICLES) {
                    setSendToSelected(SEND_VEHICLES);
                } else {
                    setSendToSelected(SEND_NONE);
                }
            }
        });
        this.txtAllGroups = findViewById(R.id.txtAllGroups);
        this.txtAllGroups.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSendType != SEND_GROUPS) {
                    setSendToSelected(SEND_GROUPS);
                } else {
                    setSendToSelected(SEND_NONE);
                }
            }
        });

        tabClicked(SelectedViewEnum.ALL);
    }

    /**
     * Sets the shared static listener and also passes it to each tab.
     */
    public void setListener(OnContactClickListener listener) {
        ContactsPage.mListener = listener;
        this.mAllView.setListener(listener);
        this.mUsersView.setListener(listener);
        this.mVehicleView.setListener(listener);
        this.mGroupsView.setListener(listener);
    }

    /**
     * Returns a new list of contacts whose selected flag is set, or an empty list when none are
     * loaded. The emptiness check runs before the lock is taken.
     */
    public List<ChatContactsResponse.ItemContacts> getSelected() {
        List<ChatContactsResponse.ItemContacts> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(this.mContactsList)) {
            synchronized (CONTACT_LIST_LOCK) {
                for (int i = 0; i < this.mContactsList.size(); i++) {
                    if (this.mContactsList.get(i).isSelected()) {
                        list.add(this.mContactsList.get(i));
                    }
                }
            }
        }

        return list;
    }

    /**
     * Resets all three buttons to the unselected style and then highlights the chosen one. It
     * reloads with the matching type so setSelected marks contacts before the tabs get their
     * lists. Example: SEND_GROUPS loads with VEHICLE_GROUP, which selects VEHICLE_GROUP and
     * CHAT_GROUP contacts and deselects all others. SEND_NONE deselects every contact.
     */
    private void setSendToSelected(int selected) {
        this.mSendType = selected;
        this.txtAllContacts.setBackgroundResource(R.drawable.send_to_contact_unselected);
        this.txtAllVehicle.setBackgroundResource(R.drawable.send_to_contact_unselected);
        this.txtAllGroups.setBackgroundResource(R.drawable.send_to_contact_unselected);
        this.txtAllContacts.setTextColor(getResources().getColor(R.color.colorTextLight));
        this.txtAllVehicle.setTextColor(getResources().getColor(R.color.colorTextLight));
        this.txtAllGroups.setTextColor(getResources().getColor(R.color.colorTextLight));
        if (selected == SEND_ALL) {
            this.txtAllContacts.setBackgroundResource(R.drawable.send_to_selected);
            this.txtAllContacts.setTextColor(getResources().getColor(R.color.colorPrimary));
            loadData(ChatClientType.ALL_CONTACTS);
        } else if (selected == SEND_VEHICLES) {
            this.txtAllVehicle.setBackgroundResource(R.drawable.send_to_selected);
            this.txtAllVehicle.setTextColor(getResources().getColor(R.color.colorPrimary));
            loadData(ChatClientType.VEHICLE);
        } else if (selected == SEND_GROUPS) {
            this.txtAllGroups.setBackgroundResource(R.drawable.send_to_selected);
            this.txtAllGroups.setTextColor(getResources().getColor(R.color.colorPrimary));
            loadData(ChatClientType.VEHICLE_GROUP);
        } else if (selected == SEND_NONE) {
            loadData(null);
        }
        // Tells the listener the selection changed, passing 0 and no item.
        if (ContactsPage.mListener != null) {
            ContactsPage.mListener.itemClicked(0, null);
        }
    }

    /**
     * Ignored when the tab is already shown or a switch is in progress.
     */
    private void tabClicked(SelectedViewEnum tabClicked) {
        if ((tabClicked != mCurrentView) && (mNextView == null)) {
            mNextView = tabClicked;
            if (mCurrentView != tabClicked) {
                changeContentViewTo(tabClicked);
                mNextView = null;
            }
        }
    }

    /**
     * Hides the old view, detaches all four views from the container, selects the matching tab and
     * attaches the new view. mCurrentView is updated before select(), so the onTabSelected that
     * select() triggers calls tabClicked with the current view and returns at once. A view still
     * attached to another parent is detached first, because addView throws for a child that
     * already has a parent.
     */
    private void changeContentViewTo(SelectedViewEnum viewTo) {
        if (viewTo != mCurrentView) {
            if (mCurrentView == SelectedViewEnum.ALL) {
                mAllView.hide();
            } else if (mCurrentView == SelectedViewEnum.USERS) {
                mUsersView.hide();
            } else if (mCurrentView == SelectedViewEnum.VEHICLE) {
                mVehicleView.hide();
            } else if (mCurrentView == SelectedViewEnum.GROUPS) {
                mGroupsView.hide();
            }
            mCurrentView = viewTo;
            mNextView = null;
            mContentLayout.removeView(mAllView);
            mContentLayout.removeView(mUsersView);
            mContentLayout.removeView(mVehicleView);
            mContentLayout.removeView(mGroupsView);
            if (mCurrentView == SelectedViewEnum.ALL) {
                mTabAllData.select();
                if (mAllView.getParent() != null) {
                    ((ViewGroup) mAllView.getParent()).removeView(mAllView);
                }
                this.mAllView.show();
                mContentLayout.addView(mAllView);
            } else if (mCurrentView == SelectedViewEnum.USERS) {
                mTabUsersData.select();
                if (mUsersView.getParent() != null) {
                    ((ViewGroup) mUsersView.getParent()).removeView(mUsersView);
                }
                this.mUsersView.show();
                mContentLayout.addView(mUsersView);
            } else if (mCurrentView == SelectedViewEnum.VEHICLE) {
                mTabVehicleData.select();
                if (mVehicleView.getParent() != null) {
                    ((ViewGroup) mVehicleView.getParent()).removeView(mVehicleView);
                }
                this.mVehicleView.show();
                mContentLayout.addView(mVehicleView);
            } else if (mCurrentView == SelectedViewEnum.GROUPS) {
                mTabGroupsData.select();
                if (mGroupsView.getParent() != null) {
                    ((ViewGroup) mGroupsView.getParent()).removeView(mGroupsView);
                }
                this.mGroupsView.show();
                mContentLayout.addView(mGroupsView);
            }
        }
    }

    /**
     * Static, so one lock guards mContactsList for every ContactsPage instance.
     */
    private static final Object CONTACT_LIST_LOCK = new Object();

    /**
     * The argument is not used; it reloads the tabs, which also clears every selection.
     */
    public void setData(String data) {
        this.loadData(null);
    }

    /**
     * Applies selectOnly through setSelected before building the lists, then gives each tab a new
     * list. setSelected takes the same lock again, which Java monitors allow on the same thread. A
     * kept contact always goes into All, and into at most one of Users, Vehicles or Groups; any
     * other type appears only in All. Example: u1 USER, v1 VEHICLE, g1 CHAT_GROUP with remove ids
     * ["V1"] gives All [u1, g1], Users [u1], Vehicles [], Groups [g1].
     */
    private void loadData(ChatClientType selectOnly) {
        synchronized (CONTACT_LIST_LOCK) {
            if (null == this.mContactsList) {
                return;
            }

            List<ChatContactsResponse.ItemContacts> listAll = new ArrayList<>();
            List<ChatContactsResponse.ItemContacts> listUsers = new ArrayList<>();
            List<ChatContactsResponse.ItemContacts> listVehicles = new ArrayList<>();
            List<ChatContactsResponse.ItemContacts> listGroups = new ArrayList<>();
            this.setSelected(selectOnly);

            for (ChatContactsResponse.ItemContacts contact : this.mContactsList) {
                if (contact.getMembers() != null) {
                    contact.getMembers().fixObject();
                }
                // true when the contact's id is in the removal list
                boolean isRemoved = false;
                if (this.mListRemoveIDs != null) {
                    isRemoved = false;
                    for (int i = 0; i < this.mListRemoveIDs.length; i++) {
                        if (contact.getId().equalsIgnoreCase(this.mListRemoveIDs[i])) {
                            isRemoved = true;
                        }
                    }
                }
                if (!isRemoved) {
                    listAll.add(contact);
                    ChatClientType clientType = contact.getType();
                    if (clientType == ChatClientType.USER) {
                        listUsers.add(contact);
                    }
                    if (clientType == ChatClientType.VEHICLE) {
                        listVehicles.add(contact);
                    }
                    if (clientType == ChatClientType.VEHICLE_GROUP || clientType == ChatClientType.CHAT_GROUP) {
                        listGroups.add(contact);
                    }
                }
            }
            this.mAllView.setData(listAll);
            this.mUsersView.setData(listUsers);
            this.mVehicleView.setData(listVehicles);
            this.mGroupsView.setData(listGroups);
        }
    }

    /**
     * With USER, users keep their flag and everyone else is deselected. VEHICLE selects only
     * vehicles. VEHICLE_GROUP selects vehicle and chat groups, while CHAT_GROUP selects only chat
     * groups. ALL_CONTACTS selects every contact. Null or any other type deselects every contact.
     */
    private void setSelected(ChatClientType selectType) {
        synchronized (CONTACT_LIST_LOCK) {
            if (this.mContactsList == null) {
                return;
            }
            for (int i = 0; i < this.mContactsList.size(); i++) {
                ChatContactsResponse.ItemContacts contact = this.mContactsList.get(i);
                // matching users keep their current selection
                if ((selectType == ChatClientType.USER) && (contact.getType() == selectType)) {
                    continue;
                }
                if (((selectType == ChatClientType.VEHICLE_GROUP) || (selectType == ChatClientType.CHAT_GROUP))
                        && ((contact.getType() == selectType) || (contact.getType() == ChatClientType.CHAT_GROUP))) {
                    contact.setSelected(true);
                } else if ((selectType == ChatClientType.VEHICLE) && (contact.getType() == selectType)) {
                    contact.setSelected(true);
                } else if (selectType == ChatClientType.ALL_CONTACTS)  {
                    contact.setSelected(true);
                } else {
                    contact.setSelected(false);
                }
            }
        }
    }

    /**
     * Shared by the page and its tabs through setListener; setSendToSelected calls it with 0 and a
     * null item.
     */
    public interface OnContactClickListener {
        void itemClicked(int selected, ChatContactsResponse.ItemContacts item);
    }
}
