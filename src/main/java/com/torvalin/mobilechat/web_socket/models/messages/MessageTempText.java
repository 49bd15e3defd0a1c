/*
 * Gson model pairing a group id with a text. setData overwrites both fields in place from another
 * instance.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageTempText {

    @Expose
    @SerializedName("GroupID")
    public String GroupID;

    @Expose
    @SerializedName("Text")
    public String Text;

    public MessageTempText() {
    }

    public void setData(MessageTempText messageTempText) {
        this.GroupID = messageTempText.GroupID;
        this.Text = messageTempText.Text;
    }
}
