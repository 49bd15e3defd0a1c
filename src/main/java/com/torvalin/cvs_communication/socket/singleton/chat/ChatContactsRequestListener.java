/*
 * Callback contract for chat contact requests: one method per reply kind, each receiving its
 * response model, plus the onResponseError it inherits from RequestListener.
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

public interface ChatContactsRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onContactsFetched(ChatContactsResponse response);

    void onDriversRefreshFetched(ChatDriversRefreshResponse response);
}
