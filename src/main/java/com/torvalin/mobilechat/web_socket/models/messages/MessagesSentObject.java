/*
 * Nests a DataMessages payload two levels down, under data and then msgsent. Only the outer data
 * field carries Gson annotations.
 */
package com.torvalin.mobilechat.web_socket.models.messages;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessagesSentObject {

    public class SentDataMessages {
        public class MsgSent{
            DataMessages data;
        }

        MsgSent msgsent;
    }
    @Expose
    @SerializedName("data")
    SentDataMessages data;

}
