package com.torvalin.cvs_communication.socket.models.request.map;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Base of the map requests. They are sent as raw JSON without id bookkeeping and carry a fixed
 * method id (CvsSocketConst.MethodID 60 to 70); the server answers with that id and
 * SocketListenerMap routes the reply by it.
 */
public abstract class MapSocketRequest extends CvsSocketRequest {

    protected MapSocketRequest(String authToken, CvsSocketConst.MethodAlias alias, int methodId) {
        super(authToken, alias);
        setMethodId(methodId);
    }
}
