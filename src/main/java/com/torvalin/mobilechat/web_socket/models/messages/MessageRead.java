/*
 * Gson model carrying a list of message ids as Long values, under key msgids.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageRead {

    @Expose
    @SerializedName("msgids")
    public List<Long> msgids;

}
