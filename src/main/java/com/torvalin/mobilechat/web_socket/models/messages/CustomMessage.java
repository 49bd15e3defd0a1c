/*
 * Gson model pairing a group id with a single chat message, under keys groupID and message.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomMessage {

    @Expose
    @SerializedName("groupID")
    public String groupID;

    @Expose
    @SerializedName("message")
    public ItemMessages message;


}
