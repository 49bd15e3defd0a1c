/*
 * Gson model of one recipient's entry for a message. It holds the client id and type, the group
 * client id, two descriptions, and the acknowledgement and read times, all as raw strings.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecipientData {

    @Expose
    @SerializedName("ChatClientID")
    public String ChatClientID;

    @Expose
    @SerializedName("ChatClientType")
    public String ChatClientType;

    @Expose
    @SerializedName("ChatClientID_Group")
    public String ChatClientID_Group;

    @Expose
    @SerializedName("ChatDesc")
    public String ChatDesc;

    @Expose
    @SerializedName("ChatgroupDesc")
    public String ChatgroupDesc;

    @Expose
    @SerializedName("DtAck")
    public String DtAck;

    @Expose
    @SerializedName("DtRead")
    public String DtRead;

}
