/*
 * Gson model of one chat message: its id, sender client and driver, description, text, send time,
 * status and nested recipients. All scalar fields are kept as the raw strings received.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemMessages {

    @Expose
    @SerializedName("MessageID")
    public String MessageID;

    @Expose
    @SerializedName("ChatClientID")
    public String ChatClientID;

    @Expose
    @SerializedName("ChatClientType")
    public String ChatClientType;

    @Expose
    @SerializedName("DriverID")
    public String DriverID;

    @Expose
    @SerializedName("DriverName")
    public String DriverName;

    @Expose
    @SerializedName("ChatDesc")
    public String ChatDesc;

    @Expose
    @SerializedName("ChatMessage")
    public String ChatMessage;

    @Expose
    @SerializedName("DtSend")
    public String DtSend;

    @Expose
    @SerializedName("Status")
    public String Status;

    /**
     * The recipient value inside stays untyped until RecipientsData.fixObject is called on it.
     */
    @Expose
    @SerializedName("recipients")
    public RecipientsData recipients;

    @Override
    public String toString() {
        // Recipients are left out of this text. Null fields print as 'null' inside the quotes, for
        // example MessageID='null'.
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
                '}';
    }

}
