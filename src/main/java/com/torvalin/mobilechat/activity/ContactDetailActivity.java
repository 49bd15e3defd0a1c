/*
 * Shows the details of one chat contact or group, received as JSON in the "contact" or "group"
 * intent extra, and lets the user start a chat or open a member. onCreate wires the views and
 * decodes the extra into mItemContact. When a group has more than one entry, it builds a member
 * array from the group's ContactsData. It then fills the member list and the driver section and
 * picks one of three layouts through setTypeView. The send buttons pass mItemContact to
 * openChatActivity, which caches a CustomGroup in MessagesStatic and starts ChatActivity for a
 * result. A left-corner swipe or the back button finishes with RESULT_CANCELED, and a member's
 * send action finishes with RESULT_OK.
 */
package com.torvalin.mobilechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.singleton.SocketListenerChat;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.listview.ContactsGroupDetailListView;
import com.torvalin.mobilechat.staticobjects.MessagesStatic;
import com.torvalin.mobilechat.utils.ChatUtils;
import com.torvalin.mobilechat.utils.OnSwipeTouchListener;
import com.torvalin.mobilechat.utils.StringUtils;
import com.torvalin.mobilechat.views.TopNavigationView;
import com.torvalin.mobilechat.views.VehicleDriverItemView;
import com.torvalin.mobilechat.web_socket.SocketListenerChatCommon;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ContactDetailActivity extends AbstractActivity {
    private static final String TAG = "ContactDetailActivity";

    private TopNavigationView topNavigationView;

    private TextView txtFirstLastName;
    /**
     * The contact or group on screen, set in onCreate and read by every send button and list
     * callback; it stays null when the intent carries neither the "contact" nor the "group" extra.
     */
    private ChatContactsResponse.ItemContacts mItemContact;
    private LinearLayout llMain;
    private LinearLayout llUser;
    private LinearLayout llGroup;
    private LinearLayout llVehicle;
    private ContactsGroupDetailListView mContactsGroupDetailListView;
    private TextView txtGroupEmptyDesc;
    private TextView txtVehicleEmptyDesc;
    private FrameLayout frmMain;
    private FrameLayout frmSendMessage;
    private FrameLayout frmSendMessageGroup;
    private FrameLayout frmSendMessageVehicle;
    private LinearLayout llDrivers;
    private ImageView imgAvatarGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);

        setStatusBarGradiant(ContactDetailActivity.this);

        topNavigationView = (TopNavigationView) findViewById(R.id.topNavigationView);
        // In BACK mode the listener reacts only to CLICKED_BACK, which ends the screen through
        // back() with a cancelled result.
        topNavigationView.setMode(TopNavigationView.BACK);
        topNavigationView.setListener(new TopNavigationView.ClickListener() {
            @Override
            public void itemClicked(int value) {
                switch (value) {
                    case TopNavigationView.CLICKED_BACK:
                        back();
                        break;
                }
            }
        });

        llMain = (LinearLayout) findViewById(R.id.llMain);
        // Only the left-corner swipe acts here, calling back() like the navigation back button;
        // the same listener is also attached to llUser, llGroup, llVehicle and the member list so
        // the gesture behaves alike on each of them.
        llMain.setOnTouchListener(new OnSwipeTouchListener(ContactDetailActivity.this) {
            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeLeftCorner() {
                back();
            }

            @Override
            public void onSwipeRightCorner() {

            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }
        });

        llUser = (LinearLayout) findViewById(R.id.llUser);
        llUser.setOnTouchListener(new OnSwipeTouchListener(ContactDetailActivity.this) {
            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeLeftCorner() {
                back();
            }

            @Override
            public void onSwipeRightCorner() {

            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }
        });

        llGroup = (LinearLayout) findViewById(R.id.llGroup);
        llGroup.setOnTouchListener(new OnSwipeTouchListener(ContactDetailActivity.this) {
            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeLeftCorner() {
                back();
            }

            @Override
            public void onSwipeRightCorner() {

            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }
        });

        llVehicle = (LinearLayout) findViewById(R.id.llVehicle);
        llVehicle.setOnTouchListener(new OnSwipeTouchListener(ContactDetailActivity.this) {
            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeLeftCorner() {
                back();
            }

            @Override
            public void onSwipeRightCorner() {

            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }
        });

        frmMain = (FrameLayout) findViewById(R.id.frmMain);

        frmSendMessage = (FrameLayout) findViewById(R.id.frmSendMessage);
        frmSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps the shown contact in a one-element list and serializes it, because
                // openChatActivity takes a JSON array of contacts.
                List<ChatContactsResponse.ItemContacts> mItems = new ArrayList<>();
                mItems.add(mItemContact);
                openChatActivity(GsonUtils.toJson(mItems));
            }
        });

        frmSendMessageGroup = (FrameLayout) findViewById(R.id.frmSendMessageGroup);
        frmSendMessageGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as frmSendMessage; which of the three buttons the user can reach
                // depends on the layout picked by setTypeView and on the buttons hidden in
                // onCreate.
                List<ChatContactsResponse.ItemContacts> mItems = new ArrayList<>();
                mItems.add(mItemContact);
                openChatActivity(GsonUtils.toJson(mItems));
            }
        });

        frmSendMessageVehicle = (FrameLayout) findViewById(R.id.frmSendMessageVehicle);
        frmSendMessageVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the other two send buttons.
                List<ChatContactsResponse.ItemContacts> mItems = new ArrayList<>();
                mItems.add(mItemContact);
                openChatActivity(GsonUtils.toJson(mItems));
            }
        });

        mContactsGroupDetailListView = (ContactsGroupDetailListView) findViewById(R.id.contactsGroupDetailListView);

        mContactsGroupDetailListView.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeLeftCorner() {
                back();
            }

            @Override
            public void onSwipeRightCorner() {
            }

            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeBottom() {
            }
        });

        mContactsGroupDetailListView.setListener(new ContactsGroupDetailListView.OnContactClick() {
            @Override
            public void sendClicked(int position) {
                // position indexes memberArray, which has the same order as the list handed to
                // updateList below. The chosen member goes back to the caller as a one-element
                // JSON array in "contacts" with RESULT_OK, instead of a chat being opened here.
                if (mItemContact.getMembers() != null && mItemContact.getMembers().getMemberArray() != null) {
                    Intent intent = new Intent();
                    List<ChatContactsResponse.ItemContacts> mItems = new ArrayList<>();
                    mItems.add(mItemContact.getMembers().getMemberArray()[position]);
                    intent.putExtra("contacts", GsonUtils.toJson(mItems));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void contactClicked(int position) {
                // Opens a new instance of this screen for the member with plain startActivity, so
                // no result comes back from it.
                Intent intent = new Intent(ContactDetailActivity.this, ContactDetailActivity.class);
                intent.putExtra("contact", GsonUtils.toJson(mItemContact.getMembers().getMemberArray()[position]));
                startActivity(intent);
            }
        });

        llDrivers = (LinearLayout) findViewById(R.id.llDrivers);

        txtFirstLastName = (TextView) findViewById(R.id.txtFirstLastName);

        txtGroupEmptyDesc = (TextView) findViewById(R.id.txtGroupEmptyDesc);

        txtVehicleEmptyDesc = (TextView) findViewById(R.id.txtVehicleEmptyDesc);

        imgAvatarGroup = (ImageView) findViewById(R.id.imgAvatarGroup);

        // Everything below runs only when one of the two extras is present; if both are present,
        // "contact" is used.
        if (getIntent().getExtras() != null && (getIntent().hasExtra("contact") || getIntent().hasExtra("group"))) {
            if (getIntent().hasExtra("contact")) {
                // The "contact" extra is the JSON of one ItemContacts; a non-empty base name
                // becomes both the navigation title and the name text.
                mItemContact = GsonUtils.fromJson(getIntent().getStringExtra("contact"), ChatContactsResponse.ItemContacts.class);
                if (mItemContact != null) {
                    if (!StringUtils.isNullOrEmpty(mItemContact.getBaseName())) {
                        topNavigationView.setTitle(mItemContact.getBaseName());
                        txtFirstLastName.setText(mItemContact.getBaseName());
                    }
                }
            } else if (getIntent().hasExtra("group")) {
                // The "group" extra is CustomGroup JSON, such as the one openChatActivity builds;
                // with null ContactsData onCreate returns here and skips the list, driver and
                // layout setup.
                CustomGroup mCustomGroup = GsonUtils.fromJson(getIntent().getStringExtra("group"), CustomGroup.class);
                if (mCustomGroup.ContactsData == null) {
                    return;
                }

                mItemContact = new ChatContactsResponse.ItemContacts();
                // A group with a single entry is shown as that contact: fillContactData copies the
                // map into mItemContact, and the user and vehicle send buttons are hidden, leaving
                // frmSendMessageGroup.
                if (mCustomGroup.ContactsData.size() == 1) {
                    LinkedHashMap<String, String> item = mCustomGroup.ContactsData.get(0);
                    ChatUtils.fillContactData(mItemContact, item);
                    if (mItemContact != null) {
                        if (!StringUtils.isNullOrEmpty(mItemContact.getBaseName())) {
                            topNavigationView.setTitle(mItemContact.getBaseName());
                            txtFirstLastName.setText(mItemContact.getBaseName());
                        }
                    }

                    frmSendMessage.setVisibility(View.GONE);
                    frmSendMessageVehicle.setVisibility(View.GONE);
                } else {
                    // A group with several entries becomes a VEHICLE_GROUP whose member array has
                    // one slot per ContactsData map, each read by the keys "id", "name" and
                    // "chatClientType".
                    mItemContact.setType(ChatClientType.VEHICLE_GROUP);
                    mItemContact.setMembers(new ChatContactsResponse.MembersObject());
                    mItemContact.getMembers().setMemberArray(new ChatContactsResponse.ItemContacts[mCustomGroup.ContactsData.size()]);

                    for (int i = 0; i < mCustomGroup.ContactsData.size(); i++) {
                        LinkedHashMap<String, String> item = mCustomGroup.ContactsData.get(i);

                        String name = item.get("name");
                        ChatClientType type = ChatClientType.from(item.get("chatClientType"));

                        ChatContactsResponse.ItemContacts mSubContact = new ChatContactsResponse.ItemContacts();
                        mSubContact.setId(item.get("id"));
                        mSubContact.setBaseName(name);
                        mSubContact.setName(name);
                        mSubContact.setType(type);

                        // A vehicle with a driver gets the display name "name (driverName)"; for
                        // example "Van 3" with driver "Driver" gives "Van 3 (Driver)" while the
                        // base name stays "Van 3". The driver id and phone are copied only when
                        // the driver name is non-empty.
                        if (type == ChatClientType.VEHICLE) {
                            String driverName = item.get("driverName");
                            if (!StringUtils.isNullOrEmpty(driverName)) {
                                mSubContact.setName(String.format("%s (%s)", name, driverName));
                                mSubContact.setDriverID(item.get("driverID"));
                                mSubContact.setDriverName(item.get("driverName"));
                                mSubContact.setDriverPhone(item.get("driverPhone"));
                            }
                        }

                        mItemContact.getMembers().getMemberArray()[i] = mSubContact;
                    }

                    // Called only after every slot of the member array has been filled.
                    mItemContact.getMembers().storeMemberArrayAsMember();

                    // The title comes from the group name, and the single-contact name line is
                    // emptied and hidden.
                    topNavigationView.setTitle(mCustomGroup.Name);
                    txtFirstLastName.setText("");
                    txtFirstLastName.setVisibility(View.GONE);

                    frmSendMessageGroup.setVisibility(View.GONE);

                    imgAvatarGroup.setImageDrawable(getResources().getDrawable(R.drawable.avatar_multi));
                }
            }

            // Shared by both branches; fixObject runs before the member array is read. If members
            // exist but the array is null, the empty-group text keeps its layout visibility.
            if (mItemContact.getMembers() != null) {
                mItemContact.getMembers().fixObject();

                if (mItemContact.getMembers().getMemberArray() != null) {
                    ArrayList<ChatContactsResponse.ItemContacts> mItemsList = new ArrayList<ChatContactsResponse.ItemContacts>(Arrays.asList(mItemContact.getMembers().getMemberArray()));
                    mContactsGroupDetailListView.updateList(mItemsList);

                    txtGroupEmptyDesc.setVisibility(View.GONE);
                }
            } else {
                txtGroupEmptyDesc.setVisibility(View.VISIBLE);
            }

            // The driver section gets one row when the contact has a driver name, otherwise it
            // shows its empty text.
            if (!StringUtils.isNullOrEmpty(mItemContact.getDriverName())) {
                VehicleDriverItemView vehicleDriverItemView = new VehicleDriverItemView(this, 0, mItemContact.getDriverName(), mItemContact.getDriverPhone());
                llDrivers.addView(vehicleDriverItemView);

                txtVehicleEmptyDesc.setVisibility(View.GONE);
            } else {
                txtVehicleEmptyDesc.setVisibility(View.VISIBLE);
            }

            // Both branches pass the type on; a null type ends in the user layout inside
            // setTypeView.
            if (mItemContact.getType() != null) {
                setTypeView(mItemContact.getType());
            } else {
                setTypeView(null);
            }
        }
    }

    /**
     * Returns RESULT_CANCELED with an empty Intent, so the caller's onActivityResult gets non-null
     * data with no extras.
     */
    private void back() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * All three layouts are first made INVISIBLE, keeping their space, then exactly one is shown:
     * VEHICLE shows the vehicle layout, VEHICLE_GROUP or CHAT_GROUP the group layout, and USER,
     * null or any other type the user layout.
     */
    private void setTypeView(ChatClientType type) {
        llUser.setVisibility(View.INVISIBLE);
        llGroup.setVisibility(View.INVISIBLE);
        llVehicle.setVisibility(View.INVISIBLE);

        if (type == ChatClientType.USER) {
            llUser.setVisibility(View.VISIBLE);
        } else if (type == ChatClientType.VEHICLE) {
            llVehicle.setVisibility(View.VISIBLE);
        } else if (type == ChatClientType.VEHICLE_GROUP || type == ChatClientType.CHAT_GROUP) {
            llGroup.setVisibility(View.VISIBLE);
        } else {
            llUser.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the JSON array back into contacts and turns them into a cached CustomGroup before
     * opening ChatActivity.
     */
    private void openChatActivity(String jsonArray) {
        ChatContactsResponse.ItemContacts[] items = GsonUtils.fromJson(jsonArray, ChatContactsResponse.ItemContacts[].class);
        List<ChatContactsResponse.ItemContacts> mItems = new ArrayList(Arrays.asList(items));

        List<Integer> ids = new ArrayList<>();
        String ID = "";
        String IDNoZero = "";
        String Name = "";
        // Contacts with an empty id are skipped, names included; names are joined with ", " in the
        // original list order, not in sorted id order.
        for (int i = 0; i < mItems.size(); i++) {
            ChatContactsResponse.ItemContacts item = mItems.get(i);
            if (!StringUtils.isNullOrEmpty(item.getId())) {
                ids.add(Integer.parseInt(item.getId()));
                if (!StringUtils.isNullOrEmpty(item.getName())) {
                    Name += (StringUtils.isNullOrEmpty(Name) ? "" : ", ") + item.getName(false);
                }
            }
        }

        // Sorting makes the same set of contacts give the same group ID in any order. ID joins the
        // zero-padded ids with no separator, while IDNoZero joins the plain ids with ";"; for
        // example ids 42 and 7 sort to 7, 42, so IDNoZero is "7;42".
        Collections.sort(ids, new MessagesStatic.IntegerComparatorAsc());

        for (int i = 0; i < ids.size(); i++) {
            String zeroPaddedId = MessagesStatic.getInstance().getZeroLeadingString(String.valueOf(ids.get(i)));
            ID += zeroPaddedId;

            IDNoZero += (StringUtils.isNullOrEmpty(IDNoZero) ? "" : ";") + ids.get(i);
        }

        CustomGroup mCustomGroup = new CustomGroup();
        mCustomGroup.ID = ID;
        mCustomGroup.IDNoZero = IDNoZero;
        mCustomGroup.Name = Name;
        mCustomGroup.Desc = "";
        mCustomGroup.Time = "";
        mCustomGroup.Type = null;

        // One map per contact, built by loadContactData in the original list order, including
        // contacts skipped above for an empty id.
        mCustomGroup.ContactsData = new ArrayList<LinkedHashMap<String, String>>();

        for (int i = 0; i < mItems.size(); i++) {
            ChatContactsResponse.ItemContacts item = mItems.get(i);
            LinkedHashMap<String, String> contactsMap = ChatUtils.loadContactData(item);

            mCustomGroup.ContactsData.add(contactsMap);
        }

        // A result of -1 means no cached group has this ID, so the group is appended; otherwise
        // the existing entry is updated through setData, keeping one entry per ID.
        int index = MessagesStatic.getInstance().groupExistsByIDInt(mCustomGroup.ID);

        if (index == -1) {
            MessagesStatic.getInstance().getCachedGroupsList().add(mCustomGroup);
        } else {
            MessagesStatic.getInstance().getCachedGroupsList().get(index).setData(mCustomGroup);
        }

        Intent intent = new Intent(ContactDetailActivity.this, ChatActivity.class);
        intent.putExtra("group", GsonUtils.toJson(mCustomGroup));
        // The request code is matched in onActivityResult.
        startActivityForResult(intent, ChatActivity.OPEN_CHAT_REQUEST);
    }

    /**
     * Registers socketListenerChat with the shared socket, passing this activity along with it.
     */
    @Override
    public void setSocketListener() {
        SocketSingleton.getInstance().addSocketListener(socketListenerChat, this);
    }

    /**
     * When ChatActivity returns a "group" extra, another ChatActivity is opened for that group
     * under the same request code, so the chain can continue. Results without data or without
     * "group" leave this screen showing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ChatActivity.OPEN_CHAT_REQUEST) {
            if (data != null && data.getExtras() != null) {
                if (data.hasExtra("group")) {
                    Intent intent = new Intent(ContactDetailActivity.this, ChatActivity.class);
                    intent.putExtra("group", data.getExtras().getString("group"));
                    startActivityForResult(intent, ChatActivity.OPEN_CHAT_REQUEST);
                }
            }
        }
    }

    /**
     * Every received message goes to SocketListenerChatCommon first. Connection errors do not
     * reach the superclass: only the authentication error is forwarded to callOnConnectionError,
     * and other error codes are ignored here.
     */
    private final SocketListenerChat socketListenerChat = new SocketListenerChatCommon() {
        @Override
        public void onDataReceived(int requestId, String message) {
            super.onDataReceived(requestId, message);

            // Only request id 0 gets extra handling here. Other ids are handled only by the
            // superclass.
            switch (requestId) {
                case 0:
                    onReceiveChatMessages(message);
                    break;
            }
        }

        @Override
        public void onConnectionError(int error) {
            switch (error) {
                case SocketSingleton.ERROR_EXCEPTION_AUTHENTICATION:
                    callOnConnectionError(SocketSingleton.ERROR_EXCEPTION_AUTHENTICATION);
                    break;
            }
        }
    };
}
