/*
 * Builds a request with no parameters: the constructor only forwards the session token and the
 * drivers-refresh alias to CvsSocketRequest.
 */
package com.torvalin.cvs_communication.socket.models.request.chat;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/** Fetches the driver of each vehicle. */
public class ChatDriversRefreshRequest extends CvsSocketRequest {

    public ChatDriversRefreshRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_DRIVERS_REFRESH);
    }
}
