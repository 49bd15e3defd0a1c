package com.torvalin.cvs_communication.socket.models.request.chat;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/** Fetches the chat contacts: users, vehicles and groups with their members. */
public class ChatContactsListRequest extends CvsSocketRequest {

    public ChatContactsListRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_GET_CONTACTS);
    }
}
