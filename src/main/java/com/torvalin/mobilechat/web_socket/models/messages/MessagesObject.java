/*
 * Gson wrapper that reads a DataMessages payload from the top-level data key.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessagesObject {

    @Expose
    @SerializedName("data")
    public DataMessages data;

}
