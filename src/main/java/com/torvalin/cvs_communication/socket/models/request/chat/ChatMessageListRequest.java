/*
 * Wraps a single lastMessageDate in Params and attaches it to a request that carries the messages
 * alias. The Params object is kept by reference, so later changes to it are seen through this
 * request's parameters field.
 */
package com.torvalin.cvs_communication.socket.models.request.chat;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;


/** Fetches the messages sent since a day (yyyy-MM-dd). */
public class ChatMessageListRequest extends CvsSocketRequest {

    @Expose
    public Params parameters;

    public ChatMessageListRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_GET_MESSAGES);
        this.parameters = parameters;
    }

    /**
     * Holds one day as a string; nothing here parses it, so the yyyy-MM-dd form is up to the
     * caller.
     */
    public static class Params {
        @Expose
        public String lastMessageDate;

        public Params(String lastMessageDate) {
            this.lastMessageDate = lastMessageDate;
        }
    }
}
