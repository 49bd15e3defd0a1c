/*
 * Gson model linking a message id to one recipient's data, under keys messageID and recipientData.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomRecipient {

    @Expose
    @SerializedName("messageID")
    public String messageID;

    @Expose
    @SerializedName("recipientData")
    public RecipientData recipientData;

}
