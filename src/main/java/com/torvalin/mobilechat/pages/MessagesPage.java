/*
 * Page that lists chat groups. A forced refresh requests messages newer than the stored
 * last-message date, has MessagesStatic save them, and then rebuilds the list; any failure still
 * rebuilds from what is already stored. The list combines MessagesStatic's groups with the driver
 * list held by ContactsViewModel. It is sorted with hashtag groups first and posted to
 * GroupsListView on the UI thread. Each change to the driver list also triggers a rebuild and an
 * update of driver names in stored messages. Tapping a group, or a pending notification message,
 * opens ChatActivity with the group as JSON.
 */
package com.torvalin.mobilechat.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatMessageListRequest;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;
import com.torvalin.cvs_communication.socket.singleton.chat.AChatMessagesRequestListener;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatMessagesSingleton;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.AddContactActivity;
import com.torvalin.mobilechat.activity.ChatActivity;
import com.torvalin.mobilechat.activity.MainActivity;
import com.torvalin.mobilechat.listview.GroupsListView;
import com.torvalin.mobilechat.pages.contacts.ContactsViewModel;
import com.torvalin.mobilechat.room_database.Message;
import com.torvalin.mobilechat.staticobjects.MessageDaoSingleton;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.mobilechat.utils.DateUtils;
import com.torvalin.mobilechat.utils.StringUtils;
import com.torvalin.mobilechat.utils.pref.ChatPrefUtils;
import com.torvalin.mobilechat.views.TopNavigationView;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class MessagesPage extends AbstractPage {

    private static final String TAG = MessagesPage.class.getSimpleName();
    private GroupsListView mGroupsListView;
    /**
     * Written by loadData on whatever thread calls it, read by the UI block that loadData posts,
     * and replaced on every load.
     */
    private List<CustomGroup> groupListWithCurrentDrivers;
    private ContactsViewModel contactsViewModel;

    public MessagesPage(Context context) {
        super(context);
        init(context);
    }

    public MessagesPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MessagesPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_messages);
    }

    @Override
    public void show() {
        Log.e(TAG, "Show messages page");
        // Showing the page always fetches new messages before loading.
        refreshData(true);
    }

    @Override
    public void refreshData(boolean forceRefresh) {
        // With false nothing is fetched; the list is rebuilt from stored data with the driver list
        // the view model already holds.
        if (forceRefresh) {

            // Only messages after this stored date are requested, so each fetch is incremental.
            String lastMessageDate = ChatPrefUtils.getLastMessageDate(MobileChatApplication.sCntx);
            ChatMessageListRequest chatMessageListRequest = new ChatMessageListRequest(StaticObject.mGUID, new ChatMessageListRequest.Params(lastMessageDate));
            ChatMessagesSingleton.getInstance().fetchMessages(chatMessageListRequest, new AChatMessagesRequestListener() {
                @Override
                public void onMessagesFetched(String data) {
                    MessagesStatic.getInstance().saveNewMessagesToSql(data, new MessagesStatic.RequestListener() {
                        @Override
                        public void responseOk() {
                            // Only this success path passes forceRefresh (true here) on to the
                            // view model's getDrivers. The failure paths call loadData(false).
                            loadData(forceRefresh);
                            hideProgressBar();
                        }

                        @Override
                        public void responseFail() {
                            // Saving failed, but the list is still rebuilt from whatever is
                            // already stored.
                            loadData();
                            hideProgressBar();
                        }
                    });
                }

                @Override
                public void onResponseError(int methodID, String message) {
                    ((MainActivity) mContext).hideProgressDialog();
                    loadData();
                    hideProgressBar();
                }
            }, (MainActivity) mContext);
        } else {
            loadData();
            hideProgressBar();
        }
    }

    @Override
    public void menuClicked(int id) {
        switch (id) {

            // Only the contacts button is handled; it opens AddContactActivity.
            case TopNavigationView.CLICKED_CONTACTS:
                Intent intent = new Intent(mContext, AddContactActivity.class);
                ((MainActivity) mContext).startActivityForResult(intent, AddContactActivity.PICK_MULTIPLE_CONTACT_REQUEST);
                break;
        }
    }

    @Override
    public void hide() {
        ((MainActivity) mContext).hideProgressDialog();
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.page_messages, this, true);
        mContext = context;

        // Looked up before the scroll listener is added, since that listener reads
        // mSwipeRefreshLayout directly.
        initSwipeRefreshLayout();

        mGroupsListView = (GroupsListView) findViewById(R.id.groupsList);
        mGroupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes the list the view shows, which a load on another thread may
                // already have replaced in groupListWithCurrentDrivers. The copy takes its name
                // from the cached group with the same ID.
                CustomGroup newGroup = new CustomGroup((CustomGroup) parent.getItemAtPosition(position));
                List<CustomGroup> customGroupList = MessagesStatic.getInstance().getCachedGroupsList();
                // If no cached group has that ID, the copy keeps the name from the list row.
                for (CustomGroup customGroupOld : customGroupList) {
                    if (customGroupOld.ID.equals(newGroup.ID)) {
                        newGroup.Name = customGroupOld.Name;
                        break;
                    }
                }

                Intent intent = new Intent(mContext, ChatActivity.class);
                // The group is passed as a Gson JSON string under the key group.
                intent.putExtra("group", GsonUtils.toJson(newGroup));
                ((MainActivity) mContext).startActivityForResult(intent, ChatActivity.OPEN_CHAT_REQUEST);
            }
        });
        mGroupsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enable pull-to-refresh only when the list is scrolled to the top
                mSwipeRefreshLayout.setEnabled(firstVisibleItem == 0);
            }
        });

        // Obtained through the activity's ViewModelStore, so the instance outlives this view and
        // is shared with anything else that uses that store.
        contactsViewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(ContactsViewModel.class);
        // The observer is bound to the activity's lifecycle, not this view's. LiveData delivers
        // the current value when the observer becomes active and then each later change, and each
        // delivery calls onUpdateDriverNames.
        contactsViewModel.getDrivers(true).observe(((LifecycleOwner) mContext), this::onUpdateDriverNames);

        ((MainActivity) mContext).showProgressDialog(mContext, true, false);
    }

    public void loadData() {
        loadData(false);
    }

    /**
     * Every view change here is posted with runOnUiThread, so this method can run from a
     * background callback.
     */
    public void loadData(boolean forceRefresh) {
        Timber.d("load data");

        // Reads the driver list the view model holds at this moment, without waiting for a pending
        // load.
        groupListWithCurrentDrivers = MessagesStatic.getInstance().getGroupsListWithDrivers(contactsViewModel.getDrivers(forceRefresh).getValue());
        // A null result leaves the shown list as it was and only closes the dialog.
        if (groupListWithCurrentDrivers == null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) mContext).hideProgressDialog();
                }
            });
            return;
        }

        // The list is sorted in place before it is posted, and the view then shares this same list
        // object.
        groupListWithCurrentDrivers.sort(new CustomGroupComparator());
        if (groupListWithCurrentDrivers != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGroupsListView.updateList(groupListWithCurrentDrivers);
                }
            });
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).hideProgressDialog();
            }
        });


        // Open the chat of the group the notification message belongs to
        if (!StringUtils.isNullOrEmpty(MobileChatApplication.NotificationMessageID)) {

            // The message is read from the local database on the calling thread.
            Message message = MessageDaoSingleton.getInstance().getMessageByID(MobileChatApplication.NotificationMessageID);
            if (message != null && message.getMessageEntity() != null) {
                CustomGroup customGroup = null;
                // IDs are matched without regard to case. The loop does not stop at a hit, so the
                // last matching group wins.
                for (int i = 0; i < groupListWithCurrentDrivers.size(); i++) {
                    if (groupListWithCurrentDrivers.get(i).ID.equalsIgnoreCase(message.getMessageEntity().getGroupID())) {
                        customGroup = groupListWithCurrentDrivers.get(i);
                    }
                }

                if (customGroup != null) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("group", GsonUtils.toJson(customGroup));
                    ((MainActivity) mContext).startActivityForResult(intent, ChatActivity.OPEN_CHAT_REQUEST);
                    // Cleared once its chat opens; until then (message or group not loaded yet) later loads try again.
                    MobileChatApplication.NotificationMessageID = "";
                }
            }
        }
    }

    /**
     * Runs on each driver-list change: it rebuilds the list with the drivers the view model holds,
     * then starts renaming drivers in stored messages.
     */
    private void onUpdateDriverNames(List<ChatDriversRefreshResponse.ItemDriver> drivers){
        loadData(false);
        // Registered so the update's subscription is disposed if the page leaves the window first.
        addRxDisposable(MessageDaoSingleton
                .getInstance()
                .updateDriversForMessages(drivers)
                .subscribe((updatedCount, throwable) -> {
                    Timber.d(throwable, "drivers names updated: %s", updatedCount);
                }));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // Groups whose names start with "#" come first by name, the rest by newest time
    private static class CustomGroupComparator implements Comparator<CustomGroup> {
        @Override
        public int compare(CustomGroup firstGroup, CustomGroup secondGroup) {
            boolean isFirstCustomGroupNameStartsWithHashtag = firstGroup.Name.startsWith("#");
            boolean isSecondCustomGroupNameStartsWithHashtag = secondGroup.Name.startsWith("#");
            if (isFirstCustomGroupNameStartsWithHashtag && isSecondCustomGroupNameStartsWithHashtag) {
                // String.compareTo is case-sensitive, so #Zeta sorts before #alpha.
                return firstGroup.Name.compareTo(secondGroup.Name);
            } else if (isFirstCustomGroupNameStartsWithHashtag) {
                return -1;
            } else if (isSecondCustomGroupNameStartsWithHashtag) {
                return 1;
            } else {
                Date date1 = DateUtils.getDateTime(firstGroup.Time);
                Date date2 = DateUtils.getDateTime(secondGroup.Time);
                return date2.compareTo(date1);
            }
        }
    }
}
