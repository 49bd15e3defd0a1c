/*
 * Empty implementation of ChatContactsRequestListener covering the contacts, drivers refresh and
 * error callbacks.
 */
package com.torvalin.cvs_communication.socket.singleton.chat;

import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;

/** Does nothing on each callback; override the ones you need. */
public abstract class AChatContactsRequestListener implements ChatContactsRequestListener {
    @Override
    public void onContactsFetched(ChatContactsResponse response) {
    }

    @Override
    public void onDriversRefreshFetched(ChatDriversRefreshResponse response) {
    }

    /**
     * Because this body is empty, a subclass that does not override it loses request errors
     * without any notice.
     */
    @Override
    public void onResponseError(int requestId, String error) {
    }
}
