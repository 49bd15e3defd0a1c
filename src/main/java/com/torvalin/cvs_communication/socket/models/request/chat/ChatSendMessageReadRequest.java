/*
 * Builds a read-receipt request shaped like the ack request but with the read alias. It lets the
 * caller set the method id through setMethodId after the base constructor has run.
 */
package com.torvalin.cvs_communication.socket.models.request.chat;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;
import java.util.List;

/** Marks messages as read by their ids; the caller gives the request id. */
public class ChatSendMessageReadRequest extends CvsSocketRequest {

    @Expose
    public Params parameters;

    public ChatSendMessageReadRequest(int methodId, String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_SEND_MSG_READ);
        this.parameters = parameters;
        // Runs after super and after the parameters assignment, so the caller's id is applied to
        // the fully built base object.
        setMethodId(methodId);
    }

    public static class Params {
        @Expose
        public List<Long> msgids;

        public Params(List<Long> msgids) {
            this.msgids = msgids;
        }
    }
}
