/*
 * Holds a recipient as a flat row tied to a message through MessageIDFk, with a numeric ID of its
 * own. ChatClientType is a plain string here rather than the enum used by Recipient, and there are
 * no driver fields. All other members are plain accessors with no checks or conversions.
 */
package com.torvalin.mobilechat.room_database;

public class RecipientDaoObject {

    private long ID;
    private String MessageIDFk;
    private String ChatClientID;
    private String ChatClientID_Group;
    private String ChatgroupDesc;
    private String ChatDesc;
    private String ChatClientType;
    private String DtAck;
    private String DtRead;

    public RecipientDaoObject() {
    }

    public long getID() {
        return ID;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public String getMessageIDFk() {
        return MessageIDFk;
    }

    /**
     * The parameter is named messageID but is stored as the foreign-key field, which links this
     * row to its message.
     */
    public void setMessageIDFk(String messageID) {
        MessageIDFk = messageID;
    }

    public String getChatClientID() {
        return ChatClientID;
    }

    public void setChatClientID(String chatClientID) {
        this.ChatClientID = chatClientID;
    }

    public String getChatClientID_Group() {
        return ChatClientID_Group;
    }

    public void setChatClientID_Group(String chatClientID_Group) {
        this.ChatClientID_Group = chatClientID_Group;
    }

    public String getChatgroupDesc() {
        return ChatgroupDesc;
    }

    public void setChatgroupDesc(String chatgroupDesc) {
        this.ChatgroupDesc = chatgroupDesc;
    }

    public String getChatClientType() {
        return ChatClientType;
    }

    public void setChatClientType(String chatClientType) {
        ChatClientType = chatClientType;
    }

    public String getChatDesc() {
        return ChatDesc;
    }

    public void setChatDesc(String chatDesc) {
        ChatDesc = chatDesc;
    }

    public String getDtAck() {
        return DtAck;
    }

    public void setDtAck(String dtAck) {
        DtAck = dtAck;
    }

    public String getDtRead() {
        return DtRead;
    }

    public void setDtRead(String dtRead) {
        DtRead = dtRead;
    }


    @Override
    public String toString() {
        // Starts with the "Recipient{" prefix and leaves out ID and MessageIDFk, so two rows that
        // differ only in those fields print the same.
        return "Recipient{" + "ChatClientID='" + ChatClientID + '\'' + ", ChatClientID_Group='" + ChatClientID_Group + '\'' + ", ChatgroupDesc='" + ChatgroupDesc + '\'' + ", ChatClientType='" + ChatClientType + '\'' + ", ChatDesc='" + ChatDesc + '\'' + ", DtAck='" + DtAck + '\'' +
                ", DtRead='" + DtRead + '\'' + '}';
    }
}
