/*
 * Gson fills the history reply into nested models: HistoryData holds the message list, each
 * ItemHistory carries its sender and a SubItem of recipients, and SubItem turns the loosely typed
 * recipient field into an ItemRecipient array. fixObject must run before getItemArray, which
 * otherwise returns null. Sender and recipient descriptions both go through withDriver, which
 * appends the driver name when asked.
 */
package com.torvalin.cvs_communication.socket.models.response.chat;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torvalin.cvs_communication.socket.GsonUtils;

import java.util.List;
import java.util.Map;

/** Reply to GetMobileAppMessagesHistory: {"data":{"item":[message...]}}, messages as in GETAPPMESSAGES. */
public class ChatHistoryResponse {
    @Expose
    @SerializedName("data")
    private HistoryData data;

    public HistoryData getData() {
        return data;
    }

    public static class HistoryData {
        @Expose
        @SerializedName("item")
        private List<ItemHistory> item;

        /**
         * Null when the reply had no item field; the list is returned as held, not copied.
         */
        public List<ItemHistory> getItem() {
            return item;
        }
    }

    /** One message with its sender and recipients. */
    public static class ItemHistory {
        @Expose
        @SerializedName("MessageID")
        private String messageID;
        @Expose
        @SerializedName("ChatClientID")
        private String chatClientID;
        @Expose
        @SerializedName("ChatDesc")
        private String chatDesc;
        @Expose
        @SerializedName("DriverName")
        private String driverName;
        @Expose
        @SerializedName("ChatMessage")
        private String chatMessage;
        /** Id of the attached file for a file message, else empty. */
        @Expose
        @SerializedName("ChatMessageFileID")
        private String chatMessageFileID;
        @Expose
        @SerializedName("DtSend")
        private String dtSend;
        @Expose
        @SerializedName("recipients")
        private SubItem subItem;

        public String getMessageID() { return messageID; }
        public String getChatClientID() { return chatClientID; }
        /**
         * With addDriver false, or with no driver name, the plain description comes back.
         */
        public String getChatDesc(boolean addDriver) { return withDriver(chatDesc, driverName, addDriver); }
        public String getChatMessage() { return chatMessage; }
        /**
         * The only setter in ItemHistory; it lets a caller replace the message text after parsing.
         */
        public void setChatMessage(String chatMessage) { this.chatMessage = chatMessage; }
        public String getChatMessageFileID() { return chatMessageFileID; }
        public String getDtSend() { return dtSend; }
        public SubItem getSubItem() { return subItem; }
    }

    /** The recipients: "recipient" arrives as one object or an array of them. */
    public static class SubItem {
        /**
         * Declared as Object so that Gson accepts either a single object or an array; Gson then
         * holds a Map or a List here rather than typed objects.
         */
        @Expose
        @SerializedName("recipient")
        private Object recipient;

        private ItemRecipient[] itemArray;

        public ItemRecipient[] getItemArray() {
            return itemArray;
        }

        /**
         * Re-serializes the raw value with a plain Gson and parses it through GsonUtils into the
         * typed class: a List becomes the array, a Map becomes a one-element array, and anything
         * else, null included, gives an empty array. Each call redoes the conversion from
         * recipient.
         */
        public void fixObject() {
            if (recipient instanceof List<?>) {
                itemArray = GsonUtils.fromJson(new Gson().toJson(recipient), ItemRecipient[].class);
            } else if (recipient instanceof Map<?, ?>) {
                itemArray = new ItemRecipient[]{GsonUtils.fromJson(new Gson().toJson(recipient), ItemRecipient.class)};
            } else {
                // An empty array rather than null, so callers can loop without a null check once
                // fixObject has run.
                itemArray = new ItemRecipient[0];
            }
        }
    }

    public static class ItemRecipient {
        @Expose
        @SerializedName("ChatClientID")
        private String chatClientID;
        @Expose
        @SerializedName("ChatClientID_Group")
        private String chatClientID_Group;
        @Expose
        @SerializedName("ChatgroupDesc")
        private String chatgroupDesc;
        @Expose
        @SerializedName("ChatDesc")
        private String chatDesc;
        @Expose
        @SerializedName("DriverName")
        private String driverName;

        public String getChatClientID() { return chatClientID; }
        public String getChatClientID_Group() { return chatClientID_Group; }
        public String getChatgroupDesc() { return chatgroupDesc; }
        public String getChatDesc(boolean addDriver) { return withDriver(chatDesc, driverName, addDriver); }
    }

    /** "Unit 7" with driver "D1" gives "Unit 7 (D1)" when addDriver is set. */
    private static String withDriver(String desc, String driverName, boolean addDriver) {
        // A null or empty driver name counts as none, so no empty "()" is added; desc itself is
        // not checked.
        if (addDriver && driverName != null && !driverName.isEmpty()) {
            return String.format("%s (%s)", desc, driverName);
        }
        return desc;
    }
}
