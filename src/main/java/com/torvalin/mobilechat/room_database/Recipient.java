/*
 * Holds one message recipient in the shape Gson reads and writes, with each field bound to the
 * JSON key named in its annotation. Each field carries Expose, so it takes part when Gson is built
 * to skip fields without that annotation. Most methods are plain accessors. The getChatDesc
 * overloads build a display label by appending a driver name in parentheses when one is present.
 */
package com.torvalin.mobilechat.room_database;

import com.torvalin.cvs_communication.socket.models.common.chat.ChatClientType;
import com.torvalin.mobilechat.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Recipient {

    @Expose
    @SerializedName("ChatClientID")
    private String ChatClientID;
    @Expose
    @SerializedName("ChatClientID_Group")
    private String ChatClientID_Group;
    @Expose
    @SerializedName("ChatgroupDesc")
    private String ChatgroupDesc;
    @Expose
    @SerializedName("ChatClientType")
    private ChatClientType ChatClientType;
    @Expose
    @SerializedName("ChatDesc")
    private String ChatDesc;
    @Expose
    @SerializedName("DriverID")
    private String DriverID;
    @Expose
    @SerializedName("DriverName")
    private String DriverName;
    @Expose
    @SerializedName("DtAck")
    private String DtAck;
    @Expose
    @SerializedName("DtRead")
    private String DtRead;

    public Recipient() {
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

    public ChatClientType getChatClientType() {
        return ChatClientType;
    }

    public void setChatClientType(ChatClientType chatClientType) {
        ChatClientType = chatClientType;
    }

    public String getChatDesc() {
        return ChatDesc;
    }

    /**
     * With addDriver true, ChatDesc "Van 3" and DriverName "D1", the result is "Van 3 (D1)". With
     * addDriver false, or with DriverName null or empty, ChatDesc is returned unchanged. A null
     * ChatDesc is printed by String.format as the text "null" in front of the driver.
     */
    public String getChatDesc(boolean addDriver) {
        if (addDriver && !StringUtils.isNullOrEmpty(DriverName)) {
            return String.format("%s (%s)", ChatDesc, DriverName);
        } else {
            return ChatDesc;
        }
    }

    /**
     * Works like the boolean overload, but the name comes from the argument instead of the
     * DriverName field, so the stored driver is ignored here.
     */
    public String getChatDesc(String driver) {
        if (!StringUtils.isNullOrEmpty(driver)) {
            return String.format("%s (%s)", ChatDesc, driver);
        } else {
            return ChatDesc;
        }
    }

    public void setChatDesc(String chatDesc) {
        ChatDesc = chatDesc;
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
        // Lists every field except DriverID and DriverName.
        return "Recipient{" +
                "ChatClientID='" + ChatClientID + '\'' +
                ", ChatClientID_Group='" + ChatClientID_Group + '\'' +
                ", ChatgroupDesc='" + ChatgroupDesc + '\'' +
                ", ChatClientType='" + ChatClientType + '\'' +
                ", ChatDesc='" + ChatDesc + '\'' +
                ", DtAck='" + DtAck + '\'' +
                ", DtRead='" + DtRead + '\'' +
                '}';
    }
}
