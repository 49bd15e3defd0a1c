package com.torvalin.cvs_communication.socket.models.request.map;

import com.torvalin.cvs_communication.socket.CvsSocketConst;

/**
 * Vehicle groups. The reply comes back with the fixed id CvsSocketConst.MethodID.REQUEST_MAP_GET_GROUPS.
 */
public class MapGetGroupsRequest extends MapSocketRequest {
    public MapGetGroupsRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.MAP_GET_GROUPS, CvsSocketConst.MethodID.REQUEST_MAP_GET_GROUPS);
    }
}
