package com.torvalin.cvs_communication.socket.singleton.chat;

import com.torvalin.cvs_communication.socket.models.response.chat.ChatHistoryResponse;

/** Does nothing on each callback; override the ones you need. */
public abstract class AChatHistoryRequestListener implements ChatHistoryRequestListener {
    @Override
    public void onHistoryFetched(ChatHistoryResponse response) {
    }

    @Override
    public void onResponseError(int requestId, String error) {
    }
}
