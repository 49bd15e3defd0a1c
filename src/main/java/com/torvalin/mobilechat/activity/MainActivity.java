/*
 * Hosts four pages in one FrameLayout, all created in onCreate and kept in the view tree, with
 * only the current one visible; showPage swaps them and sets the header's title and mode. Socket
 * traffic arrives through socketListenerChat, registered from onCreate and removed in onStop, and
 * new-message statuses reload the messages page. Results from contact pickers, contact details and
 * chats come back to onActivityResult, which first hands them to the shown page, then turns picked
 * contacts into a CustomGroup and opens ChatActivity, whose own result can in turn open another
 * chat.
 */
package com.torvalin.mobilechat.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketListenerChat;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.pages.AbstractPage;
import com.torvalin.mobilechat.pages.HistoryPage;
import com.torvalin.mobilechat.pages.MessagesPage;
import com.torvalin.mobilechat.pages.SettingsPage;
import com.torvalin.mobilechat.pages.contacts.ContactsPage;
import com.torvalin.mobilechat.views.BottomNavigationViewHelper;
import com.torvalin.mobilechat.views.TopNavigationView;
import com.torvalin.mobilechat.web_socket.SocketListenerChatCommon;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import java.util.Arrays;

/**
 * The main screen: the messages, contacts, history and settings pages under one header, switched by
 * the bottom navigation. Header clicks go to the shown page.
 */
public class MainActivity extends AbstractActivity {

    private TopNavigationView topNavigationView;
    private MessagesPage messagesPage;
    private ContactsPage contactsPage;
    private HistoryPage historyPage;
    private SettingsPage settingsPage;
    /**
     * Null until the first showPage call at the end of onCreate; the header listener and
     * onActivityResult check for that.
     */
    private AbstractPage currentPage;

    /**
     * Holds the callback of the pending permission request; it is cleared after the result is
     * delivered, so a result with no stored callback is dropped.
     */
    private ActivityResultCallback<Boolean> postNotificationsPermissionCallback;
    /**
     * Registered in a field initializer, so it runs during construction; the Activity Result API
     * requires registration before the activity is started.
     */
    private final ActivityResultLauncher<String> postNotificationsPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (postNotificationsPermissionCallback != null) {
                    postNotificationsPermissionCallback.onActivityResult(isGranted);
                    postNotificationsPermissionCallback = null;
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBarGradiant(this);

        topNavigationView = findViewById(R.id.topNavigationView);
        // Header clicks carry only an id, which the shown page interprets.
        topNavigationView.setListener(id -> {
            if (currentPage != null) {
                currentPage.menuClicked(id);
            }
        });

        // The pages send their first requests from here, before onStart registers the listener
        // that hands the answers to them.
        setSocketListener();
        messagesPage = new MessagesPage(this);
        contactsPage = new ContactsPage(this, false, false);
        contactsPage.setListener(contactClickListener);
        historyPage = new HistoryPage(this);
        settingsPage = new SettingsPage(this);
        FrameLayout llContent = findViewById(R.id.llContent);
        // Each page fills the whole FrameLayout and they are stacked, so visibility alone decides
        // which one is seen.
        for (AbstractPage page : new AbstractPage[]{messagesPage, contactsPage, historyPage, settingsPage}) {
            page.setVisibility(View.GONE);
            llContent.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottomNavigationView);
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        // Any id other than the three listed falls back to the messages page; returning true lets
        // the bar mark the item as selected.
        bottomNavigationView.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.navigation_contacts) {
                showPage(contactsPage);
            } else if (id == R.id.navigation_history) {
                showPage(historyPage);
            } else if (id == R.id.navigation_settings) {
                showPage(settingsPage);
            } else {
                showPage(messagesPage);
            }
            return true;
        });
        // Without this first call currentPage stays null and the header keeps no title.
        showPage(messagesPage);
    }

    private void showPage(AbstractPage page) {
        // Reselecting the shown page returns early, so its show() isn't run twice.
        if (page == currentPage) {
            return;
        }
        if (currentPage != null) {
            currentPage.hide();
            // A page's mCurrentPage points to itself only while it is shown and is null otherwise.
            currentPage.mCurrentPage = null;
            currentPage.setVisibility(View.GONE);
        }
        currentPage = page;
        page.mCurrentPage = page;
        page.setVisibility(View.VISIBLE);
        topNavigationView.setTitle(page.getTitle());
        // The messages and contacts pages start a new chat from the header (click 5).
        topNavigationView.setMode(page == messagesPage || page == contactsPage ? TopNavigationView.NEW_MESSAGE : TopNavigationView.NONE);
        // show() runs last, after the page is visible and the header is set for it.
        page.show();
    }

    /**
     * Asks for POST_NOTIFICATIONS (API 33+) and reports whether it is granted; below API 33 it is
     * granted without asking.
     */
    public void requestPostNotificationsPermission(ActivityResultCallback<Boolean> callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // The callback runs synchronously, before this method returns.
            callback.onActivityResult(true);
            return;
        }
        // Stored before launching so the result lambda finds it when the answer arrives.
        postNotificationsPermissionCallback = callback;
        postNotificationsPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * As a field initializer this runs during construction, so the listener already exists when
     * onCreate passes it to contactsPage; a null item does nothing.
     */
    private final ContactsPage.OnContactClickListener contactClickListener = (selected, item) -> {
        if (item != null) {
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra(MobileChatApplication.Extras.CONTACT_EXTRA, GsonUtils.toJson(item));
            // The detail screen is started with PICK_ONE_CONTACT_REQUEST, so its result is handled
            // by the same case as picking a single contact.
            startActivityForResult(intent, AddContactActivity.PICK_ONE_CONTACT_REQUEST);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shown page gets every result first, including cancelled ones, before the checks
        // below.
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
        // Cancelled results and results without data stop here.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case AddContactActivity.PICK_MULTIPLE_CONTACT_REQUEST:
            case AddContactActivity.PICK_ONE_CONTACT_REQUEST:
                // Chosen contacts (new chat, or "send" on a member in the contact details).
                if (data.hasExtra(MobileChatApplication.Extras.CONTACT_LIST_EXTRA)) {
                    ChatContactsResponse.ItemContacts[] contacts = GsonUtils.fromJson(
                            data.getStringExtra(MobileChatApplication.Extras.CONTACT_LIST_EXTRA), ChatContactsResponse.ItemContacts[].class);
                    // A missing or unparsable list, or an empty array, opens nothing.
                    if (contacts != null && contacts.length > 0) {
                        // isNewGroup is ignored: the chat opens whether the group was loaded or
                        // created.
                        CustomGroup.loadOrCreateFromContacts(Arrays.asList(contacts),
                                (customGroup, isNewGroup) -> openChat(GsonUtils.toJson(customGroup)));
                    }
                }
                break;
            case ChatActivity.OPEN_CHAT_REQUEST:
                // The chat asks to open another chat (its participants were changed).
                if (data.hasExtra(MobileChatApplication.Extras.CUSTOM_GROUP_EXTRA)) {
                    // The group JSON is passed on unparsed.
                    openChat(data.getStringExtra(MobileChatApplication.Extras.CUSTOM_GROUP_EXTRA));
                }
                break;
        }
    }

    private void openChat(String groupJson) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra(MobileChatApplication.Extras.CUSTOM_GROUP_EXTRA, groupJson);
        // OPEN_CHAT_REQUEST brings the chat's result back to onActivityResult, so one chat can ask
        // for another to be opened.
        startActivityForResult(intent, ChatActivity.OPEN_CHAT_REQUEST);
    }

    @Override
    public void onNewMessageStatusReceived(String msg, boolean isNewMessage) {
        // Every status reloads the whole messages page, whatever isNewMessage is.
        messagesPage.loadData();
    }

    @Override
    public void setSocketListener() {
        SocketSingleton.getInstance().addSocketListener(socketListenerChat, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with setSocketListener; once stopped, this activity gets no socket callbacks until
        // the listener is added again.
        SocketSingleton.getInstance().removeSocketListener(socketListenerChat);
    }

    private final SocketListenerChat socketListenerChat = new SocketListenerChatCommon() {
        @Override
        public void onDataReceived(int type, String message) {
            // The shared handling in the superclass runs for every type before the chat-message
            // case.
            super.onDataReceived(type, message);
            if (type == 0) { // incoming chat message
                onReceiveChatMessages(message);
            }
        }

        @Override
        public void onConnectionError(int error) {
            // All other connection errors are ignored here.
            if (error == 1) { // authentication error
                callOnConnectionError(error);
            }
        }
    };
}
