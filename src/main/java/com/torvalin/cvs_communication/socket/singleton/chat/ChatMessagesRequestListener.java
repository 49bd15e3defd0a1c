package com.torvalin.cvs_communication.socket.singleton.chat;

import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

/** Each callback gets the server's reply payload as it came. */
public interface ChatMessagesRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onMessageSend(String response);

    void onMessageAck(String response);

    void onMessageRead(String response);

    void onMessagesFetched(String response);
}
