/*
 * Shows a selectable contact list under a top bar with Cancel and Done, and hands the picked
 * contacts back to the caller as a JSON string in the "contacts" extra. The caller may pass a JSON
 * array of IDs in "remove_contacts", which goes to the contacts page before it is shown. Each
 * click on a contact re-checks the selection and sets the Done status to match. Each start
 * registers a chat socket listener that forwards incoming chat messages and authentication errors
 * to the parent class.
 */
package com.torvalin.mobilechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketListenerChat;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.pages.contacts.ContactsPage;
import com.torvalin.mobilechat.views.TopNavigationView;
import com.torvalin.mobilechat.web_socket.SocketListenerChatCommon;

@SuppressWarnings({"unchecked"})
public class AddContactActivity extends AbstractActivity {

    private static final String TAG = "AddContactActivity";
    public static final int PICK_MULTIPLE_CONTACT_REQUEST = 1;
    public static final int PICK_ONE_CONTACT_REQUEST = 2;

    private TopNavigationView topNavigationView;
    private LinearLayout llContent;
    private ContactsPage mContactsPage;
    private String[] listRemoveID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        setStatusBarGradiant(this);

        topNavigationView = findViewById(R.id.topNavigationView);
        topNavigationView.setMode(TopNavigationView.CANCEL_DONE);
        topNavigationView.setTitle(getResources().getString(R.string.title_add_contacts));
        // Done starts off because nothing is selected yet.
        topNavigationView.setDoneStatus(false);
        topNavigationView.setListener(new TopNavigationView.ClickListener() {
            @Override
            public void itemClicked(int id) {
                switch (id) {
                    case TopNavigationView.CLICKED_CANCEL: { // close
                        // Cancel returns RESULT_CANCELED with an empty intent, so the caller gets
                        // no "contacts" extra.
                        Intent data = new Intent();
                        setResult(Activity.RESULT_CANCELED, data);
                        finish();
                        break;
                    }
                    case TopNavigationView.CLICKED_DONE: {
                        Intent data = new Intent();
                        // The page's selection is serialized with GsonUtils, so the caller must
                        // parse this extra back from JSON.
                        data.putExtra("contacts", GsonUtils.toJson(mContactsPage.getSelected()));
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    }
                }
            }
        });

        llContent = findViewById(R.id.llContent);
        mContactsPage = new ContactsPage(this, true, true);
        mContactsPage.setListener(new ContactsPage.OnContactClickListener() {
            @Override
            public void itemClicked(int id, ChatContactsResponse.ItemContacts item) {
                // The whole selection is checked rather than the clicked item, so deselecting the
                // last contact turns Done back off; a null selection counts as empty.
                if (mContactsPage.getSelected() != null && mContactsPage.getSelected().size() > 0) {
                    topNavigationView.setDoneStatus(true);
                } else {
                    topNavigationView.setDoneStatus(false);
                }
            }
        });

        // Get the remove Contacts
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("remove_contacts")) {
                // A JSON string array is expected here; without the extra, listRemoveID stays null
                // and that null is passed on to setRemoveIDs.
                listRemoveID = GsonUtils.fromJson(getIntent().getStringExtra("remove_contacts"), String[].class);
            }
        }

        mContactsPage.setRemoveIDs(listRemoveID);
        mContactsPage.show();
        llContent.addView(mContactsPage);
    }

    @Override
    public void setSocketListener() {
        // The parent calls this from onStart, so the listener is added again on every start,
        // together with this activity.
        SocketSingleton.getInstance().addSocketListener(socketListenerChat, this);
    }

    /**
     * socket listener object that handled communication back from the web service
     */
    private final SocketListenerChat socketListenerChat = new SocketListenerChatCommon() {
        @Override
        public void onDataReceived(int operationID, String msg) {
            super.onDataReceived(operationID, msg);
            switch (operationID) {
                // Operation 0 carries incoming chat messages, which the parent splits, stores and
                // reports back. Other IDs get only the base listener's handling from the super
                // call.
                case 0: { // incoming chat message
                    onReceiveChatMessages(msg);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onConnectionError(int errorCode) {
            switch (errorCode) {
                // Only authentication errors are acted on: the parent clears the stored token data
                // and opens LoginActivity in a fresh task. Other codes are ignored here.
                case SocketSingleton.ERROR_EXCEPTION_AUTHENTICATION: {
                    callOnConnectionError(errorCode);
                    break;
                }
            }
        }
    };

}
