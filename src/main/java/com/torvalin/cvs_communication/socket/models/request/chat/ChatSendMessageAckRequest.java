/*
 * Sends delivery acknowledgements: Params wraps the id list, and the request stores it under
 * parameters next to the token and ack alias passed to the base class.
 */
package com.torvalin.cvs_communication.socket.models.request.chat;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;
import java.util.List;

/** Acknowledges the delivery of messages by their ids. */
public class ChatSendMessageAckRequest extends CvsSocketRequest {

    @Expose
    public Params parameters;

    public ChatSendMessageAckRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_SEND_MSG_ACK);
        this.parameters = parameters;
    }

    public static class Params {
        @Expose
        public List<Long> msgids;

        /**
         * The list is stored by reference, not copied, so adding ids to it later changes what this
         * request holds.
         */
        public Params(List<Long> msgids) {
            this.msgids = msgids;
        }
    }
}
