package com.torvalin.cvs_communication.socket.models.request.map;

import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * The server's current time. The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_CURR_SERVER_TIME.
 */
public class MapGetCurrServerTimeRequest extends MapSocketRequest {
    public MapGetCurrServerTimeRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_CURR_SERVER_TIME, CvsSocketConst.MethodID.REQUEST_MAP_GET_CURR_SERVER_TIME);
    }
}
