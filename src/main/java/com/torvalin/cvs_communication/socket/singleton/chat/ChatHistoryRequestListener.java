/*
 * Callback contract for chat history: onHistoryFetched receives the response model, and failures
 * arrive through the onResponseError inherited from RequestListener.
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

import com.torvalin.cvs_communication.socket.models.response.chat.ChatHistoryResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

public interface ChatHistoryRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onHistoryFetched(ChatHistoryResponse response);
}
