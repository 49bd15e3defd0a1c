/*
 * Builds a chat send request whose Params holds three strings: the recipients, the chat text and a
 * separate notification text. The constructor passes the token and the send alias to the base
 * class and stores Params as given.
 */
package com.torvalin.cvs_communication.socket.models.request.chat;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;


/** Sends a chat message to the chat clients listed in recipientIds (ids joined by ';'). */
public class ChatSendMessageRequest extends CvsSocketRequest {

    @Expose
    public Params parameters;

    public ChatSendMessageRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_SEND_MESSAGE);
        this.parameters = parameters;
    }

    public static class Params {
        /**
         * One string rather than a list, so ids 12 and 15 become "12;15".
         */
        @Expose
        public String recipientIds;
        @Expose
        public String chatMessage;
        @Expose
        public String notificationMessage;

        public Params(String recipientIds, String chatMessage, String notificationMessage) {
            this.recipientIds = recipientIds;
            this.chatMessage = chatMessage;
            this.notificationMessage = notificationMessage;
        }
    }
}
