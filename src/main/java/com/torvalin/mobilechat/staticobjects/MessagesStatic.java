/*
 * Keeps an in-memory, date-sorted copy of the chat messages stored through MessageDaoSingleton and
 * derives a cached list of conversation groups from it. The public save and update methods take a
 * server JSON payload, parse it on an AsyncTask background thread and funnel it into saveMessages.
 * saveMessages writes each row, updates the in-memory list, acknowledges messages not yet acked by
 * this client and rebuilds the groups via sortAndCreateGroup. mMessageList is guarded by
 * MESSAGES_LOCK, and mGroupsList is only replaced by a rebuild or cleared. Per-group draft text is
 * kept separately as a JSON array in chat preferences.
 */
package com.torvalin.mobilechat.staticobjects;

import android.os.AsyncTask;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatSendMessageAckRequest;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;
import com.torvalin.cvs_communication.socket.singleton.chat.AChatMessagesRequestListener;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatMessagesSingleton;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.room_database.Message;
import com.torvalin.mobilechat.room_database.MessageEntity;
import com.torvalin.mobilechat.room_database.Recipient;
import com.torvalin.mobilechat.utils.ChatUtils;
import com.torvalin.mobilechat.utils.DateUtils;
import com.torvalin.mobilechat.utils.L;
import com.torvalin.mobilechat.utils.StringUtils;
import com.torvalin.mobilechat.utils.pref.ChatPrefUtils;
import com.torvalin.mobilechat.web_socket.models.messages.CustomGroup;
import com.torvalin.mobilechat.web_socket.models.messages.MessageTempText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. The first getInstance call loads every stored message on the calling
 * thread, so later calls read the same list and group cache.
 */
public class MessagesStatic {

    /**
     * Width every client or group ID is left-padded to with zeros when building a group key, so
     * IDs of different lengths concatenate into fixed-width segments.
     */
    public static final int MIN_ID_LENGTH = 8;

    /**
     * Messages in ascending DtSend order after each rebuild. Read and written only under
     * MESSAGES_LOCK, except inside sortAndCreateGroup, which is only called while that lock is
     * held.
     */
    private List<Message> mMessageList;

    /**
     * Groups derived from mMessageList by the last sortAndCreateGroup call. getCachedGroupsList
     * and setGroupReadToZero hand out and modify this list directly.
     */
    private List<CustomGroup> mGroupsList;



    private static MessageTempText messageTempText;

    // SINGLETON !!!
    private static final String TAG = "MessagesStatic";


    private static MessagesStatic mInstance;

    /**
     * Monitor shared by every method that reads or replaces mMessageList. It is reentrant, so
     * saveMessages can call convertMessagesToGroups without blocking itself.
     */
    private static final Object MESSAGES_LOCK = new Object();

    private MessagesStatic() {
        // Fills mMessageList and mGroupsList before the instance is published by getInstance.
        getMessagesFromSql();
    }

    /**
     * Synchronized so two threads racing on the first call cannot each construct an instance and
     * load the database twice.
     */
    public static synchronized MessagesStatic getInstance() {
        if (mInstance == null)
            mInstance = new MessagesStatic();
        return mInstance;
    }

    /**
     * Changes only the Status of an already stored message, taken from the first object in the
     * payload. The listener gets responseOk only when the message exists and the payload's Status
     * is non-empty; any other case gets responseFail.
     */
    public void updateMessageToSql(final String responseMessage, final RequestListener requestListener) {
        // AsyncTask.execute queues the Runnable on the serial background executor. These jobs
        // therefore run one after another in submission order, and listener callbacks arrive on
        // that background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                long ms = System.currentTimeMillis();
                try {

                    JSONArray jsonArray = new JSONArray();
                    // Accepts either a bare object or an array. If the text starts with neither
                    // character, the array stays empty and get(0) throws, which lands in the
                    // catch. An empty string fails at charAt and also lands there.
                    if (responseMessage.trim().charAt(0) == '[')
                        jsonArray = new JSONArray(responseMessage);
                    else if (responseMessage.trim().charAt(0) == '{')
                        jsonArray.put(new JSONObject(responseMessage));
                    JSONObject item = (JSONObject) jsonArray.get(0);
                    // optString yields an empty string when MessageID is absent, so the lookup
                    // then simply finds nothing and the fail branch runs.
                    Message message = MessageDaoSingleton.getInstance().getMessageByID(item.optString("MessageID"));
                    if (message != null) {
                        if (!StringUtils.isNullOrEmpty(item.optString("Status"))) {
                            message.getMessageEntity().setStatus(item.optString("Status"));
                            // Writes only the database row. The in-memory list and groups are left
                            // unchanged until the next rebuild.
                            MessageDaoSingleton.getInstance().addOrUpdateMessage(message);

                            if (requestListener != null) {
                                requestListener.responseOk();
                            }

                        } else {
                            if (requestListener != null) {
                                requestListener.responseFail();
                            }
                        }

                    } else {
                        if (requestListener != null) {
                            requestListener.responseFail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestListener != null) {
                        requestListener.responseFail();
                    }
                }
                // Logs elapsed time at error level whether the update succeeded or failed.
                L.e(TAG, "updateMessageToSql time: " + (System.currentTimeMillis() - ms));
            }
        });
    }

    /**
     * Unwraps the reply to a sent message along the path data, msgsent, data, item. Any missing
     * level throws inside the try and reports responseFail.
     */
    public void saveSendMessagesToSql(final String responseMessage, final RequestListener requestListener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                long ms = System.currentTimeMillis();
                try {

                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject(responseMessage);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    JSONObject msgsent = (JSONObject) data.get("msgsent");
                    JSONObject item = (JSONObject) msgsent.get("data");
                    // The server sends item as a single object for one message and as an array for
                    // several. Both are normalised into one JSONArray for saveMessages.
                    if (item.get("item") instanceof JSONObject) {
                        jsonArray.put(item.get("item"));
                    } else if (item.get("item") instanceof JSONArray) {
                        jsonArray = (JSONArray) item.get("item");
                    }

                    saveMessages(jsonArray, requestListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestListener != null) {
                        requestListener.responseFail();
                    }
                }
                L.e(TAG, "saveNewMessagesToSql time: " + (System.currentTimeMillis() - ms));
            }
        });
    }

    /**
     * Handles a pushed message whose payload is the message object itself, or an array of them,
     * rather than a wrapped reply.
     */
    public void saveNewMessageToSql(final String responseMessage, final RequestListener requestListener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                long ms = System.currentTimeMillis();
                try {

                    JSONArray jsonArray = new JSONArray();
                    if (responseMessage.trim().charAt(0) == '[')
                        jsonArray = new JSONArray(responseMessage);
                    else if (responseMessage.trim().charAt(0) == '{')
                        jsonArray.put(new JSONObject(responseMessage));

                    // The listener is notified by saveMessages on success and by the catch below
                    // on a parse failure, so it receives exactly one callback either way.
                    saveMessages(jsonArray, requestListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestListener != null) {
                        requestListener.responseFail();
                    }
                }
                L.e(TAG, "saveNewMessageToSql time: " + (System.currentTimeMillis() - ms));
            }
        });
    }

    /**
     * Unwraps a batch whose messages sit under data.item.
     */
    public void saveNewMessagesToSql(final String responseMessage, final RequestListener requestListener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                long ms = System.currentTimeMillis();
                try {

                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject(responseMessage);
                    JSONObject data = (JSONObject) jsonObject.get("data");
                    // opt is used here, so a missing item leaves the array empty. saveMessages
                    // then only rebuilds groups and reports responseOk instead of failing.
                    if (data.opt("item") instanceof JSONObject) {
                        jsonArray.put(data.get("item"));
                    } else if (data.opt("item") instanceof JSONArray) {
                        jsonArray = (JSONArray) data.get("item");
                    }

                    L.e(TAG, "saveNewMessagesToSql to array convert: " + (System.currentTimeMillis() - ms));

                    saveMessages(jsonArray, requestListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (requestListener != null) {
                        requestListener.responseFail();
                    }
                }
                L.e(TAG, "saveNewMessagesToSql time: " + (System.currentTimeMillis() - ms));
            }
        });
    }

    /**
     * Populates db.
     * Use RequestListener to know when process has ended
     *
     * @param jsonArray to populate
     * @param requestListener
     * @throws JSONException
     */
    private void saveMessages(final JSONArray jsonArray, final RequestListener requestListener) throws JSONException {
        // A null or empty array skips the whole block and falls through to the rebuild and
        // responseOk at the end.
        if (jsonArray != null && jsonArray.length() > 0) {
            synchronized (MESSAGES_LOCK) {
                if (mMessageList == null)
                    mMessageList = new ArrayList<>();

                // Comma-joined string and numeric list of message IDs this client still has to
                // acknowledge. The string is only tested for emptiness below; the numeric list is
                // what is sent.
                String messageIDs = "";
                List<Long> usableIDs = new ArrayList<>();
                // Overwritten on every item, so after the loop it holds the DtSend of the last
                // array element only.
                String DtSend = null;
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject item = (JSONObject) jsonArray.get(i);

                    DtSend = item.optString("DtSend");

                    // Reuses the stored Message object when one exists for this ID. Its entity is
                    // replaced wholesale below, so no old field values survive except those the
                    // Message holds outside the entity.
                    Message message = MessageDaoSingleton.getInstance().getMessageByID(item.optString("MessageID"));
                    if (message == null)
                        message = new Message();

                    // Items whose MessageID begins with this prefix are skipped entirely: they are
                    // not stored, not listed and not acknowledged.
                    if (!item.optString("MessageID").startsWith("(!PI!)")) {

                        // A message is kept only if this client sent it or appears among its
                        // recipients; the recipient loop can still flip this to true.
                        boolean usable = item.optString("ChatClientID").equalsIgnoreCase(StaticObject.ChatID);

                        MessageEntity messageEntity = new MessageEntity();
                        messageEntity.setMessageID(item.optString("MessageID"));
                        messageEntity.setChatClientID(item.optString("ChatClientID"));
                        messageEntity.setChatClientType(ChatClientType.from(item.optString("ChatClientType")));
                        messageEntity.setDriverID(item.optString("DriverID"));
                        messageEntity.setDriverName(item.optString("DriverName"));
                        messageEntity.setChatDesc(item.optString("ChatDesc"));
                        messageEntity.setChatMessage(item.optString("ChatMessage"));
                        messageEntity.setDtSend(item.optString("DtSend"));
                        messageEntity.setStatus(item.optString("Status"));


                        List<Recipient> recipientList = new ArrayList<>();
                        // get throws when recipients or recipient is absent. That JSONException
                        // propagates to the caller's catch and the listener gets responseFail,
                        // leaving items already processed in this call saved.
                        JSONObject recipients = (JSONObject) item.get("recipients");
                        if (recipients.get("recipient") != null) {
                            JSONArray receivers = new JSONArray();
                            // Like item above, recipient arrives as a lone object for one receiver
                            // or an array for several.
                            if (recipients.get("recipient") instanceof JSONObject) {
                                receivers.put(recipients.get("recipient"));
                            } else if (recipients.get("recipient") instanceof JSONArray) {
                                receivers = (JSONArray) recipients.get("recipient");
                            }

                            for (int j = 0; j < receivers.length(); j++) {
                                JSONObject recipient = (JSONObject) receivers.get(j);
                                if (!usable && recipient.optString("ChatClientID").equalsIgnoreCase(StaticObject.ChatID))
                                    usable = true;

                                Recipient addRecipient = new Recipient();
                                addRecipient.setChatClientID(recipient.optString("ChatClientID"));
                                addRecipient.setChatClientType(ChatClientType.from(recipient.optString("ChatClientType")));
                                addRecipient.setChatClientID_Group(recipient.optString("ChatClientID_Group"));
                                addRecipient.setChatgroupDesc(recipient.optString("ChatgroupDesc"));
                                addRecipient.setChatDesc(recipient.optString("ChatDesc"));
                                addRecipient.setDtAck(recipient.optString("DtAck"));
                                addRecipient.setDtRead(recipient.optString("DtRead"));
                                recipientList.add(addRecipient);

                                // Collects the message for acknowledgement when this client is a
                                // recipient whose DtAck is still empty. Example: MessageID "512"
                                // with this client unacked adds "512" to messageIDs and 512L to
                                // usableIDs.
                                if (addRecipient.getChatClientID().equalsIgnoreCase(StaticObject.ChatID)
                                        && StringUtils.isNullOrEmpty(addRecipient.getDtAck())) {

                                    messageIDs += (StringUtils.isNullOrEmpty(messageIDs) ? "" : ",") + messageEntity.getMessageID();
                                    // Long.parseLong throws NumberFormatException for a
                                    // non-numeric ID. That is not caught here and ends in the
                                    // caller's catch.
                                    usableIDs.add(Long.parseLong(messageEntity.getMessageID()));
                                }
                            }
                        }

                        LinkedHashMap<String, String> groupID = getGroupID(messageEntity, recipientList, null);
                        List<String> ids = new ArrayList<>(groupID.values());
                        // The map returned by getGroupID is a LinkedHashMap filled with groupID
                        // first, so values() index 0 is the zero-padded key.
                        messageEntity.setGroupID(ids.get(0)); // 0 is generated ID. 1 is just for info

                        // Recipients are kept on the entity as one JSON string rather than as
                        // separate rows.
                        messageEntity.setRecipients(GsonUtils.toJson(recipientList));

                        message.setMessageEntity(messageEntity);


                        if (usable) {

                            MessageDaoSingleton.getInstance().addOrUpdateMessage(message);

                            // Replaces the existing list entry for this ID, matched
                            // case-insensitively, or appends a new one, so a resent message never
                            // appears twice.
                            int position = getMessagePositionFromList(message.getMessageEntity().getMessageID());
                            if (position == -1)
                                mMessageList.add(message);
                            else
                                mMessageList.set(position, message);
                        }
                    }
                }

                // Remembers the latest send date, presumably as the point to resume fetching from.
                // It is skipped when the last item had no DtSend, even if earlier ones did.
                if (!StringUtils.isNullOrEmpty(DtSend))
                    ChatPrefUtils.setLastMessageDate(MobileChatApplication.sCntx, DtSend);

                if (!StringUtils.isNullOrEmpty(messageIDs)) {
                    // One-shot listener: it unregisters itself on either the ack reply or an
                    // error, so repeated saves do not pile up listeners.
                    AChatMessagesRequestListener chatMessagesRequestListener = new AChatMessagesRequestListener() {
                        @Override
                        public void onMessageAck(String response) {
                            ChatMessagesSingleton.getInstance().removeListener(this);
                        }

                        @Override
                        public void onResponseError(int methodID, String message) {

                            ChatMessagesSingleton.getInstance().removeListener(this);
                        }
                    };

                    ChatMessagesSingleton.getInstance()
                            .sendMessageAck(new ChatSendMessageAckRequest(StaticObject.mGUID
                                    , new ChatSendMessageAckRequest.Params(usableIDs)), chatMessagesRequestListener, null);
                }

                // Re-sorts the list and rebuilds mGroupsList while still holding the lock, so
                // readers never see the new messages without their groups.
                sortAndCreateGroup();
                if (requestListener != null)
                    requestListener.responseOk();
                // Returning here stops the rebuild and callback after the block from running a
                // second time.
                return;
            }
        }

        sortAndCreateGroup();
        if (requestListener != null)
            requestListener.responseOk();
    }

    /**
     * Builds a fresh group list from mMessageList, one candidate group per message, collapsing
     * messages that share a group ID. When driver data is passed, each contact is enriched with
     * driver name, ID and phone keyed by ChatClientID. The result is never stored in mGroupsList
     * by this method itself.
     */
    public List<CustomGroup> convertMessagesToGroups(List<ChatDriversRefreshResponse.ItemDriver> currentClientDrivers) {
        long ms = System.currentTimeMillis();
        List<CustomGroup> groupsList = new ArrayList<>();
        synchronized (MESSAGES_LOCK) {
            if (mMessageList != null) {
                Map<String, ChatDriversRefreshResponse.ItemDriver> driverNames = new HashMap<>();
                if (currentClientDrivers != null)
                    for (ChatDriversRefreshResponse.ItemDriver itemDriver : currentClientDrivers) {
                        driverNames.put(itemDriver.getChatClientID(), itemDriver);
                    }

                CustomGroup itemGroup;
                // True when this client is a recipient of the current message and has no DtRead
                // for it. This is only evaluated for messages sent by someone else.
                boolean unread;

                // Build a group for every message in the list
                for (Message message : mMessageList) {
                    MessageEntity messageEntity = message.getMessageEntity();
                    itemGroup = new CustomGroup();
                    // Driver names feed into the group name here, so the same messages can yield
                    // different names with and without driver data.
                    LinkedHashMap<String, String> groupID = getGroupID(messageEntity, message.getRecipient(), driverNames);
                    itemGroup.ID = groupID.get("groupID");
                    itemGroup.IDNoZero = groupID.get("groupIDNoZero");
                    itemGroup.Name = groupID.get("name");
                    itemGroup.Desc = messageEntity.getChatMessage();
                    itemGroup.Time = messageEntity.getDtSend();
                    itemGroup.Type = resolveClientType(message);

                    itemGroup.ContactsData = new ArrayList<>();
                    LinkedHashMap<String, String> contactData = new LinkedHashMap<>();

                    unread = false;
                    if (message.getRecipient() != null) {
                        // Add the sender if the message is not from the current client
                        if (!ChatUtils.isCurrentChatClientID(messageEntity.getChatClientID())) {

                            for (Recipient recipient : message.getRecipient()) {
                                if (recipient != null
                                        && recipient.getChatClientID() != null
                                        && recipient.getChatClientID().equalsIgnoreCase(StaticObject.ChatID) && StringUtils.isNullOrEmpty(recipient.getDtRead()))
                                    unread = true;
                            }

                            ChatDriversRefreshResponse.ItemDriver itemDriver = driverNames.get(messageEntity.getChatClientID());

                            // The sender comes first in ContactsData, followed by every recipient
                            // except this client.
                            contactData = new LinkedHashMap<>();
                            contactData.put("id", messageEntity.getChatClientID());
                            contactData.put("name", messageEntity.getChatDesc());
                            contactData.put("chatClientType", messageEntity.getChatClientType() != null ?
                                    messageEntity.getChatClientType().getSerializedValue() : null);

                            if (itemDriver != null) {
                                contactData.put("driverName", itemDriver.getDriverName());
                                contactData.put("driverID", itemDriver.getDriverID());
                                contactData.put("driverPhone", itemDriver.getDriverPhone());
                            }

                            itemGroup.ContactsData.add(contactData);
                        }

                        for (Recipient recipient : message.getRecipient()) {
                            if (recipient != null) {
                                // Do not add the current client to the group contacts
                                if (!ChatUtils.isCurrentChatClientID(recipient.getChatClientID())) {
                                    ChatDriversRefreshResponse.ItemDriver itemDriver = driverNames.get(recipient.getChatClientID());

                                    contactData = new LinkedHashMap<>();
                                    contactData.put("id", recipient.getChatClientID());
                                    contactData.put("name", recipient.getChatDesc());
                                    contactData.put("chatClientType", recipient.getChatClientType() != null ?
                                            recipient.getChatClientType().getSerializedValue() : null);

                                    if (itemDriver != null) {
                                        contactData.put("driverName", itemDriver.getDriverName());
                                        contactData.put("driverID", itemDriver.getDriverID());
                                        contactData.put("driverPhone", itemDriver.getDriverPhone());
                                    }

                                    itemGroup.ContactsData.add(contactData);
                                }

                            }
                        }
                    }
                    // If a group with the same ID already exists, merge into it and carry the unread count
                    int groupPostion = groupExistsByIDInt(groupsList, itemGroup.ID);
                    if (groupPostion == -1) {
                        if (unread)
                            itemGroup.Unread = 1;
                        groupsList.add(itemGroup);
                    } else {
                        if (unread)
                            itemGroup.Unread = groupsList.get(groupPostion).Unread + 1;
                        else
                            itemGroup.Unread = groupsList.get(groupPostion).Unread;


                        groupsList.get(groupPostion).setData(itemGroup);
                    }
                }
            }
        }
        // Logs the build time at error level on every call, including when the list is null and an
        // empty list is returned.
        L.e(TAG, "Time 2: " + (System.currentTimeMillis() - ms));
        return groupsList;
    }

    // Type is defined by list of recipients
    private ChatClientType resolveClientType(Message message) {
        if (message == null)
            return null;

        // The sender is excluded from the recipient count here because it is not this client. Only
        // the other recipients decide whether the chat is a group.
        if (!ChatUtils.isCurrentChatClientID(message.getMessageEntity().getChatClientID())) { // if message NOT from currentClientID
            // If there are no recipients besides the current client then type is from messageEntity,
            // otherwise type=CHAT_GROUP
            List<Recipient> recipients = new ArrayList<>();
            // Assumes getRecipient is non-null in both branches, and non-empty in the else branch
            // where get(0) is read.
            for (Recipient recipient : message.getRecipient()) {
                if (!ChatUtils.isCurrentChatClientID(recipient.getChatClientID())) {
                    recipients.add(recipient);
                }
            }
            if (recipients.isEmpty())
                return message.getMessageEntity().getChatClientType();
            else
                return ChatClientType.CHAT_GROUP;
        } else { // if message is from currentClientID
            // IF recipient list has more than one item then it's group chat
            // ELSE take type from first element in recipients list
            if (message.getRecipient().size() > 1)
                return ChatClientType.CHAT_GROUP;
            else
                return message.getRecipient().get(0).getChatClientType();
        }
    }

    /**
     * Linear scan comparing IDs case-insensitively. Entries whose entity is null are skipped, and
     * -1 is returned for no match or a null list.
     */
    public int getMessagePositionFromList(String messageID) {
        synchronized (MESSAGES_LOCK) {
            if (mMessageList != null)
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).getMessageEntity() != null)
                        if (mMessageList.get(i).getMessageEntity().getMessageID().equalsIgnoreCase(messageID)) {
                            return i;
                        }
                }
            return -1;
        }
    }

    /**
     * Replaces the whole in-memory list with the database contents and rebuilds groups. Callers
     * get the live list reference, not a copy.
     */
    public List<Message> getMessagesFromSql() {
        synchronized (MESSAGES_LOCK) {
            long ms = System.currentTimeMillis();

            mMessageList = new ArrayList<>();
            mMessageList = MessageDaoSingleton.getInstance().getAll();

            sortAndCreateGroup();

            L.e(TAG, "getMessagesFromSql: " + (System.currentTimeMillis() - ms));
            return mMessageList;
        }
    }


    /**
     * Rebuilds the cached groups list
     */
    private void sortAndCreateGroup() {
        // Only reachable with the null list after clear. In that case mGroupsList is left as it
        // is.
        if (mMessageList == null)
            return;

        long ms = System.currentTimeMillis();

        // Oldest first, so each group ends with (and shows) its newest message
        mMessageList.sort(new DateComparator());

        // Fill in groups list
        mGroupsList = convertMessagesToGroups(null);
        L.e(TAG, "sortAndCreateGroup: " + (System.currentTimeMillis() - ms));
    }


    /**
     * Returns the first group whose ID equals groupID ignoring case, or null when there is none or
     * gList is null. A group with a null ID would throw here.
     */
    public CustomGroup groupExistsByID(List<CustomGroup> gList, String groupID) {
        if (gList != null)
            for (int i = 0; i < gList.size(); i++) {
                if (gList.get(i).ID.equalsIgnoreCase(groupID)) {
                    return gList.get(i);
                }
            }
        return null;
    }

    /**
     * Clears Unread on every cached entry matching the ID, ignoring case. Nothing is persisted,
     * and the next rebuild recomputes counts from DtRead.
     */
    public void setGroupReadToZero(String groupID) {
        if (mGroupsList != null)
            for (int i = 0; i < mGroupsList.size(); i++) {
                if (mGroupsList.get(i).ID.equalsIgnoreCase(groupID)) {
                    mGroupsList.get(i).Unread = 0;
                }
            }
    }

    /**
     * For messages the server confirmed this client has read: sets this client's DtRead in the
     * stored rows and in the list, so the rebuilt groups no longer count them as unread.
     */
    public void setMessagesRead(List<Long> messageIDs) {
        // Timestamp for this client's DtRead, in the same pattern style as the server's date
        // strings.
        String dtRead = DateUtils.getFromattedStringFromDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss");
        synchronized (MESSAGES_LOCK) {
            for (Long messageID : messageIDs) {
                // Reloads each message from the database rather than from the list, so the stored
                // row is the source of truth. Unknown IDs or messages without recipients are
                // skipped.
                Message message = MessageDaoSingleton.getInstance().getMessageByID(String.valueOf(messageID));
                if (message == null || message.getRecipient() == null)
                    continue;
                for (Recipient recipient : message.getRecipient())
                    if (ChatUtils.isCurrentChatClientID(recipient.getChatClientID()))
                        recipient.setDtRead(dtRead);
                // The entity keeps recipients as JSON (see saveMessages), so the edited list is
                // handed back through setRecipient before the row is written.
                message.setRecipient(message.getRecipient());
                MessageDaoSingleton.getInstance().addOrUpdateMessage(message);
                // The lock is reentrant, so this nested lookup does not block. The list entry is
                // swapped only if the message is already loaded.
                int position = getMessagePositionFromList(String.valueOf(messageID));
                if (position != -1)
                    mMessageList.set(position, message);
            }
        }
    }

    /**
     * Index form of groupExistsByID over an arbitrary list; convertMessagesToGroups uses it to
     * decide between adding and merging.
     */
    public int groupExistsByIDInt(List<CustomGroup> gList, String groupID) {
        if (gList != null)
            for (int i = 0; i < gList.size(); i++) {
                if (gList.get(i).ID.equalsIgnoreCase(groupID)) {
                    return i;
                }
            }
        return -1;
    }

    /**
     * Same search against the cached mGroupsList, returning -1 when the cache is null.
     */
    public int groupExistsByIDInt(String groupID) {
        if (mGroupsList != null)
            for (int i = 0; i < mGroupsList.size(); i++) {
                if (mGroupsList.get(i).ID.equalsIgnoreCase(groupID)) {
                    return i;
                }
            }
        return -1;
    }

    /**
     * Groups can be like
     * 1
     * 2
     * 1;2
     *
     * Adding order to groups
     * Adding zeros to id if id length < 8
     *
     * @param messageEntity      messageEntity
     * @param recipientList      recipientList
     * @param currentClientDriverNames currentClientDriverNames
     * @return data for contact
     */
    public LinkedHashMap<String, String> getGroupID(MessageEntity messageEntity,
                                                    List<Recipient> recipientList,
                                                    Map<String, ChatDriversRefreshResponse.ItemDriver> currentClientDriverNames) {
        // A null entity yields null rather than an empty map, so callers such as saveMessages that
        // read values() must not pass null.
        if (messageEntity == null) return null;

        LinkedHashMap<String, String> stringMap = new LinkedHashMap<>();

        String name = "";
        List<Integer> idArray = new ArrayList<>();
        // Only the first recipient is consulted for a server group ID. When it has one, the key is
        // that single group and the ChatgroupDesc becomes the name.
        if (!CollectionUtils.isEmpty(recipientList)) {
            Recipient recipient = recipientList.get(0);
            if (!StringUtils.isNullOrEmpty(recipient.getChatClientID_Group())) {
                idArray.add(Integer.parseInt(recipient.getChatClientID_Group()));

            // This check sits inside the group-ID branch, so a group description is used only when
            // a group ID is present too.
            if (!StringUtils.isNullOrEmpty(recipient.getChatgroupDesc()))
                name += (StringUtils.isNullOrEmpty(name) ? "" : ", ") + recipient.getChatgroupDesc();
            }
        }

        // NO GROUPS exist then collect the client IDs of the sender and recipients
        if (idArray.size() == 0) {
            if (!ChatUtils.isCurrentChatClientID(messageEntity.getChatClientID())) {

                // Integer.parseInt throws NumberFormatException for a non-numeric or over-large
                // client ID, and that propagates to the caller.
                idArray.add(Integer.parseInt(messageEntity.getChatClientID()));
                if (!StringUtils.isNullOrEmpty(messageEntity.getChatDesc())) {
                    ChatDriversRefreshResponse.ItemDriver itemDriver = currentClientDriverNames != null ?
                            currentClientDriverNames.get(messageEntity.getChatClientID()) : null;
                    // getChatDesc receives the driver name when one is known for this client,
                    // letting the entity blend it into the displayed name.
                    name += (StringUtils.isNullOrEmpty(name) ? "" : ", ")
                            + messageEntity.getChatDesc(itemDriver != null ? itemDriver.getDriverName() : null);
                }
            }

            if (recipientList != null) {
                for (int i = 0; i < recipientList.size(); i++) {
                    Recipient recipient = recipientList.get(i);
                    if (!ChatUtils.isCurrentChatClientID(recipient.getChatClientID())) {
                        idArray.add(Integer.parseInt(recipient.getChatClientID()));

                        if (!StringUtils.isNullOrEmpty(recipient.getChatDesc())) {
                            ChatDriversRefreshResponse.ItemDriver itemDriver = currentClientDriverNames != null ?
                                    currentClientDriverNames.get(recipient.getChatClientID()) : null;
                            name += (StringUtils.isNullOrEmpty(name) ? "" : ", ")
                                    + recipient.getChatDesc(itemDriver != null ? itemDriver.getDriverName() : null);
                        }
                    }
                }
            }
        }

        // Sorting makes the key independent of who sent the message. A reply from 7 to 42
        // therefore lands in the same group as the message from 42 to 7.
        Collections.sort(idArray, new IntegerComparatorAsc());

        StringBuilder tempIDs = new StringBuilder();
        String IDNoZero = "";

        // Continuing the example: sorted IDs 7 and 42 give groupID 0000000700000042 and
        // groupIDNoZero 7;42.
        for (Integer integer : idArray) {
            tempIDs.append(getZeroLeadingString(String.valueOf(integer)));

            IDNoZero += (StringUtils.isNullOrEmpty(IDNoZero) ? "" : ";") + integer;
        }

        // Insertion order matters: saveMessages reads the first value as the group ID.
        stringMap.put("groupID", tempIDs.toString()); // Id should have leading zero even if it's single groupID
        stringMap.put("groupIDNoZero", IDNoZero);
        stringMap.put("name", name);
        return stringMap;
    }

    /**
     * Left-pads with zeros up to MIN_ID_LENGTH. Example: "123" becomes "00000123"; a string of
     * eight or more characters such as "123456789" is returned unchanged.
     */
    public String getZeroLeadingString(String ID) {

        StringBuilder tempIDs = new StringBuilder();
        int zeros = ID.length() < MIN_ID_LENGTH ? MIN_ID_LENGTH - ID.length() : 0;
        for (int j = 0; j < zeros; j++) {
            tempIDs.append("0");
        }
        tempIDs.append(ID);
        return tempIDs.toString();
    }

    /**
     * Returns the live cached list, creating an empty one after clear or before any rebuild.
     * Changes made by callers affect the cache directly.
     */
    public List<CustomGroup> getCachedGroupsList() {
        if (mGroupsList == null)
            mGroupsList = new ArrayList<>();
        return mGroupsList;
    }

    /**
     * Builds a separate list with driver details and leaves mGroupsList untouched.
     */
    public List<CustomGroup> getGroupsListWithDrivers(List<ChatDriversRefreshResponse.ItemDriver> driverNameList) {
        return convertMessagesToGroups(driverNameList);
    }

    /**
     * After this, sortAndCreateGroup does nothing until a save recreates the list or
     * getMessagesFromSql reloads it. getCachedGroupsList then returns a new empty list.
     */
    public void clear() {
        synchronized (MESSAGES_LOCK) {
            mGroupsList = null;
            mMessageList = null;
        }
    }

    /**
     * Stores unsent draft text per group in preferences as a JSON array, keyed by GroupID compared
     * ignoring case. An empty TempText removes a matching draft. When no entry matches, a new one
     * is appended even if the text is empty.
     */
    public void setTempMessageText(String GroupID, String TempText) {
        long ms = System.currentTimeMillis();
        // The stored array is read on every call, so drafts survive process restarts and need no
        // in-memory state.
        MessageTempText[] arrMessageTempText = GsonUtils.fromJson(ChatPrefUtils.getMessagesTempText(MobileChatApplication.sCntx), MessageTempText[].class);
        List<MessageTempText> messagesTempTextList;
        boolean setArray = false;
        if (arrMessageTempText != null) {
            messagesTempTextList = new ArrayList<>(Arrays.asList(arrMessageTempText));
            boolean exists = false;
            for (int i = 0; i < messagesTempTextList.size(); i++) {
                MessageTempText mf = messagesTempTextList.get(i);
                // Unlike getTempMessageText, this does not guard against a null GroupID on a
                // stored entry.
                if (mf != null && mf.GroupID.toUpperCase().equals(GroupID.toUpperCase())) {
                    exists = true;
                    if (StringUtils.isNullOrEmpty(TempText)) {
                        messagesTempTextList.remove(i);
                    } else {
                        mf.Text = TempText;
                    }
                    setArray = true;
                }
            }
            if (!exists) {
                MessageTempText mf = new MessageTempText();
                mf.GroupID = GroupID;
                mf.Text = TempText;
                messagesTempTextList.add(mf);
                setArray = true;
            }
        } else {
            messagesTempTextList = new ArrayList<>();
            MessageTempText mf = new MessageTempText();
            mf.GroupID = GroupID;
            mf.Text = TempText;
            messagesTempTextList.add(mf);
            setArray = true;
        }
        // Every path through the branches above sets the flag, so the list is written back on each
        // call.
        if (setArray) {
            // Save new preferences
            ChatPrefUtils.setMessagesTempText(MobileChatApplication.sCntx, GsonUtils.toJson(messagesTempTextList));
        }
        L.e(TAG, "setTempMessageText: " + (System.currentTimeMillis() - ms));
    }

    /**
     * Returns the first draft whose GroupID matches ignoring case, or null when none exists or
     * nothing is stored.
     */
    public String getTempMessageText(String GroupID) {
        MessageTempText[] arrMessageTempText = GsonUtils.fromJson(ChatPrefUtils.getMessagesTempText(MobileChatApplication.sCntx), MessageTempText[].class);
        if (arrMessageTempText != null) {
            for (int i = 0; i < arrMessageTempText.length; i++) {
                MessageTempText mft = arrMessageTempText[i];
                if (mft != null && mft.GroupID != null && mft.GroupID.toUpperCase().equals(GroupID.toUpperCase())) {
                    return mft.Text;
                }
            }
        }
        return null;
    }

    /**
     * Plain ascending order on unboxed values; null elements would throw on unboxing.
     */
    public static class IntegerComparatorAsc implements Comparator<Integer> {
        @Override
        public int compare(Integer o1, Integer o2) {
            if (o1 < o2) {
                return -1;
            } else if (o1 > o2) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * oldest first
     */
    private static class DateComparator implements Comparator<Message> {
        @Override
        public int compare(Message o1, Message o2) {
            // Parses both DtSend strings with DateUtils.getDateTime on every comparison, so the
            // sort cost includes that parsing for each pair compared.
            return DateUtils.getDateTime(o1.getMessageEntity().getDtSend()).compareTo(DateUtils.getDateTime(o2.getMessageEntity().getDtSend()));
        }
    }

    /**
     * Completion callback for the save and update methods. It is called from the AsyncTask
     * background thread, so any UI work must be posted to the main thread by the implementer.
     */
    public interface RequestListener {
        void responseOk();
        void responseFail();
    }
}
