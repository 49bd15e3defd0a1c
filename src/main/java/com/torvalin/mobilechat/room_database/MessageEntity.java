/*
 * Holds one chat message as a table row: its ID, group, chat client, driver, description, text,
 * send time, status and recipient JSON. Message embeds it, and MessageDao_Impl copies each field
 * to and from the messageentity columns. Beyond plain getters and setters, it detects file
 * messages through MessageUtils and builds a description with the driver's name appended.
 */
package com.torvalin.mobilechat.room_database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.mobilechat.utils.MessageUtils;
import com.torvalin.mobilechat.utils.StringUtils;

@Entity
public class MessageEntity {
    /**
     * The primary key, so an insert with an existing MessageID replaces that row rather than
     * adding a second one.
     */
    @PrimaryKey()
    @NonNull
    private String MessageID;
    private String GroupID;
    private String ChatClientID;
    /**
     * Stored as text converted through DBTypeConverters, not as a plain string column.
     */
    private ChatClientType ChatClientType;
    private String DriverID;
    private String DriverName;
    private String ChatDesc;
    private String ChatMessage;
    private String DtSend;
    private String Status;
    /**
     * JSON text of the recipient list; Message parses it on demand and writes it back on
     * setRecipient.
     */
    private String Recipients;

    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    public String getGroupID() {
        return GroupID;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }

    public String getChatClientID() {
        return ChatClientID;
    }

    public void setChatClientID(String chatClientID) {
        ChatClientID = chatClientID;
    }

    public ChatClientType getChatClientType() {
        return ChatClientType;
    }

    public void setChatClientType(ChatClientType chatClientType) {
        ChatClientType = chatClientType;
    }

    public String getDriverID() {
        return DriverID;
    }

    public void setDriverID(String driverID) {
        DriverID = driverID;
    }

    public String getDriverName() {
        return DriverName;
    }

    public void setDriverName(String driverName) {
        DriverName = driverName;
    }

    public String getChatDesc() {
        return ChatDesc;
    }

    public void setChatDesc(String chatDesc) {
        ChatDesc = chatDesc;
    }

    public String getChatMessage() {
        return ChatMessage;
    }

    public void setChatMessage(String chatMessage) {
        ChatMessage = chatMessage;
    }

    public String getDtSend() {
        return DtSend;
    }

    public void setDtSend(String dtSend) {
        DtSend = dtSend;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getRecipients() {
        return Recipients;
    }

    public void setRecipients(String recipients) {
        Recipients = recipients;
    }

    /**
     * Delegates to MessageUtils with the raw ChatMessage, which may be null.
     */
    public boolean startsWithFilePrefix() {
        return MessageUtils.startsWithFilePrefix(ChatMessage);
    }

    /**
     * Yields an ID only for messages that pass the file-prefix check; any other message gives null
     * without calling the extractor.
     */
    public String getFileIDFromMessage() {
        if (startsWithFilePrefix()) {
            return MessageUtils.getFileIDFromFileMessage(ChatMessage);
        }
        return null;
    }

    /**
     * With the flag set and a non-empty DriverName, it appends the name in parentheses: ChatDesc
     * "Room" and DriverName "X" give "Room (X)". Otherwise it returns ChatDesc unchanged. A null
     * ChatDesc is formatted as the text "null", as in "null (X)".
     */
    public String getChatDesc(boolean withDriverName) {
        if (withDriverName && !StringUtils.isNullOrEmpty(DriverName)) {
            return String.format("%s (%s)", ChatDesc, DriverName);
        }
        return ChatDesc;
    }

    /**
     * Same format, but the name comes from the argument rather than the stored DriverName; a null
     * or empty argument returns ChatDesc as is.
     */
    public String getChatDesc(String driverName) {
        if (!StringUtils.isNullOrEmpty(driverName)) {
            return String.format("%s (%s)", ChatDesc, driverName);
        }
        return ChatDesc;
    }

    /**
     * Lists every field except GroupID.
     */
    @Override
    public String toString() {
        return "Message{" +
                "MessageID='" + MessageID + '\'' +
                ", ChatClientID='" + ChatClientID + '\'' +
                ", ChatClientType='" + ChatClientType + '\'' +
                ", DriverID='" + DriverID + '\'' +
                ", DriverName='" + DriverName + '\'' +
                ", ChatDesc='" + ChatDesc + '\'' +
                ", ChatMessage='" + ChatMessage + '\'' +
                ", DtSend='" + DtSend + '\'' +
                ", Status='" + Status + '\'' +
                ", Recipients='" + Recipients + '\'' +
                '}';
    }
}
